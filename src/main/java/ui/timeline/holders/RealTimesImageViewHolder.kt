/*
 * Loads a real-time departure image from raw bytes with Glide and passes those same bytes to a
 * callback when the row or its button is tapped.
 */
package ui.timeline.holders

import android.view.View
import com.torravel.univ.databinding.ViewHolderRealTimesImageItemBinding
import com.bumptech.glide.Glide
import items.BaseItem
import items.RealTimesImageItem

internal class RealTimesImageViewHolder(
    itemView: View,
    private val onRealTimesImagePressed: (image: ByteArray) -> Unit
) : ItemViewHolder(itemView) {
    override fun bind(baseItem: BaseItem) {
        val binding = ViewHolderRealTimesImageItemBinding.bind(itemView)
        val image = (baseItem as RealTimesImageItem).image
        Glide.with(itemView).asBitmap().load(image).into(binding.realTimeDepartureImage)

        // Listeners are replaced on each bind, so a recycled row reports its current image.
        binding.root.setOnClickListener {
            onRealTimesImagePressed(image)
        }

        binding.goToSiteButton.setOnClickListener {
            onRealTimesImagePressed(image)
        }
    }
}
