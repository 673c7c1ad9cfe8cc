/*
 * Binds a UnivRoute into a route row, tinting the number badge with the colour its agency config
 * gives. A tap reports the row's adapter position as read at click time, so it follows any moves
 * since the row was bound.
 */
package com.torravel.univ.lib.ui.routeslist

import adapters.GenericAdapter
import android.graphics.Color
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.callbacks.IntListener
import app.transit.data.TransitConfigContext
import com.torravel.univ.databinding.ViewHolderRouteBinding
import com.torravel.univ.domain.entities.UnivRoute
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A route row: its number on a badge in the route colour, and its name. A tap selects the row.
 */
class RouteHolder(itemView: View, listener: IntListener) : GenericAdapter.ItemHolder<UnivRoute>(itemView, listener), KoinComponent {

    private val binding = ViewHolderRouteBinding.bind(itemView)
    private val configs: TransitConfigContext by inject()

    init {
        itemView.setOnClickListener { listener.onIndexClicked(bindingAdapterPosition) }
    }

    override fun bind(item: UnivRoute) {
        val color = configs.resolveContext(item.agencyAndType).colorHexOf(item)
        binding.humanIdText.text = item.humanId
        binding.nameText.text = item.name
        // mutate gives this row its own drawable, so the tint does not spread to views that share
        // it. A colour of "1E88E5" becomes "#1E88E5", and parseColor throws on a value it cannot
        // read.
        DrawableCompat.setTint(binding.humanIdText.background.mutate(), Color.parseColor("#$color"))
    }
}
