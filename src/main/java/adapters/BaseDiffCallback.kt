package adapters

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares the rows of a [GenericAdapter] list: same item, then same contents.
 */
abstract class BaseDiffCallback<T : Any> : DiffUtil.ItemCallback<T>()
