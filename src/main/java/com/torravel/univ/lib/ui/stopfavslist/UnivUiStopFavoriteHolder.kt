/*
 * Binds a UiStopFavorite into a favourite-stop row for GenericAdapter. The agency config, resolved
 * from the stop's agencyAndType, picks the name format, the logo and the chip colours. Taps and
 * long presses report the row's current adapter position to the listener.
 */
package com.torravel.univ.lib.ui.stopfavslist

import adapters.GenericAdapter
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import app.callbacks.IntListener
import app.transit.data.TransitConfigContext
import com.google.android.material.chip.Chip
import com.torravel.univ.R
import com.torravel.univ.databinding.ItemStopFavoriteBinding
import com.torravel.univ.domain.entities.UiStopFavorite
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import support.util.hideView
import support.util.showView

/**
 * A favourite stop row: its custom name when it has one, the stop code and name, the agency logo
 * and a chip per route. A tap opens the stop, a long press offers to rename or delete it.
 */
class UnivUiStopFavoriteHolder(itemView: View, listener: IntListener) :
    GenericAdapter.ItemHolder<UiStopFavorite>(itemView, listener), KoinComponent {

    private val binding = ItemStopFavoriteBinding.bind(itemView)
    private val configs: TransitConfigContext by inject()

    init {
        itemView.setOnClickListener { listener.onIndexClicked(bindingAdapterPosition) }
        // Returning true consumes the long press, so no click follows it.
        itemView.setOnLongClickListener { listener.onIndexLongPressed(bindingAdapterPosition); true }
    }

    override fun bind(item: UiStopFavorite) {
        val config = configs.resolveContext(item.uiStop.agencyAndType)
        val customName = item.favorite.customName
        // Null and empty both hide the custom-name line, which matches AllFavsActivity turning an
        // emptied name field into null.
        if (customName.isNullOrEmpty()) binding.customNameTv.hideView() else binding.customNameTv.showView()
        binding.customNameTv.text = customName
        // With showHumanId, humanId "123" and name "Main St" read "123 - Main St"; without it,
        // only the name shows.
        binding.stopNameTv.text = if (config.showHumanId) "${item.uiStop.stop.humanId} - ${item.uiStop.stop.name}" else item.uiStop.stop.name
        binding.agencyIconIv.setImageResource(config.logoId)
        // Rows are recycled, so the chips of the previously bound stop are cleared before one chip
        // per route is added.
        binding.routesCg.removeAllViews()
        for (route in item.uiStop.routes) {
            binding.routesCg.addView(Chip(itemView.context, null, R.attr.stop_item_chip_style).apply {
                isClickable = false
                text = route.humanId
                chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#${config.colorHexOf(route)}"))
            })
        }
    }
}
