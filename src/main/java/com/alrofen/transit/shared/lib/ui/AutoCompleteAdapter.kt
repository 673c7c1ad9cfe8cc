/*
 * Adapter and Filter for an AutoCompleteTextView. The Filter matches the whole items array in
 * performFiltering, which Android's Filter runs off the UI thread. publishResults then swaps the
 * result into suggestions, which getCount, getItem and getView read.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.annotation.LayoutRes

/**
 * Suggestions of an AutoCompleteTextView: the [items] whose text ([toStringConverter]) contains what
 * was typed, ignoring case, in [comparator] order. Each row inflates [layoutRes] and is filled by
 * [viewMapper]; a picked row puts its text into the field.
 */
class AutoCompleteAdapter<T>(
    context: Context,
    @LayoutRes private val layoutRes: Int,
    private val items: Array<T>,
    private val viewMapper: (View, T) -> View,
    private val toStringConverter: (T) -> String,
    private val comparator: Comparator<T>?,
) : BaseAdapter(), Filterable {

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so no rows show until the first filter pass publishes.
     */
    private var suggestions: List<T> = emptyList()

    override fun getCount(): Int = suggestions.size

    override fun getItem(position: Int): T = suggestions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        viewMapper(convertView ?: inflater.inflate(layoutRes, parent, false), suggestions[position])

    override fun getFilter(): Filter = filter

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank constraint becomes an empty query, which every text contains, so all
            // items match. For example, " Ab " searches for "Ab" ignoring case.
            val query = constraint?.toString().orEmpty().trim()
            val matches = items.filter { toStringConverter(it).contains(query, ignoreCase = true) }
            // With a null comparator, matches keep the order of items.
            val sorted = comparator?.let { matches.sortedWith(it) } ?: matches
            return FilterResults().apply { values = sorted; count = sorted.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            suggestions = results.values as List<T>
            // When nothing matches, the data set is invalidated instead of reported as changed.
            if (results.count > 0) notifyDataSetChanged() else notifyDataSetInvalidated()
        }

        @Suppress("UNCHECKED_CAST")
        override fun convertResultToString(resultValue: Any?): CharSequence = toStringConverter(resultValue as T)
    }
}
