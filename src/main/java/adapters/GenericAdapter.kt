package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.IntListener

/**
 * A list of one row type: each row inflates [layoutRes] into a [holderClass] built with the row view
 * and the [listener] its taps go to.
 */
class GenericAdapter<T : Any, VH : GenericAdapter.ItemHolder<T>>(
    @LayoutRes private val layoutRes: Int,
    private val holderClass: Class<out VH>,
    private val listener: IntListener,
    diff: DiffUtil.ItemCallback<T>,
) : ListAdapter<T, VH>(diff) {

    /**
     * A row of the list. Subclasses keep the constructor (View, IntListener), which the adapter calls.
     */
    abstract class ItemHolder<T>(itemView: View, protected val listener: IntListener) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return holderClass.getConstructor(View::class.java, IntListener::class.java).newInstance(view, listener)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(getItem(position))
}
