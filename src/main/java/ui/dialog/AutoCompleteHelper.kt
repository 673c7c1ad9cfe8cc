package ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.alrofen.transit.shared.lib.ui.AutoCompleteAdapter
import java.util.Comparator

/**
 * Set up functionality of auto complete searching
 */
public class AutoCompleteHelper<T> {

    public lateinit var autoCompleteTextView: AutoCompleteTextView
    public lateinit var context: Context
    public lateinit var viewMapper: (View, T) -> View
    public lateinit var toStringConverter: (T) -> String
    private var comparator: Comparator<T>? = null
    /**
     * The suggestion row layout, set by setup and passed to every adapter built by setItems.
     */
    private var layoutRes: Int = 0

    /**
     * Sets up the auto complete view
     *
     * @param context [Context]
     * @param autoCompleteTextView [AutoCompleteTextView]
     * @param failMessage does not match with search criteria message
     * @param layoutRes layout of a suggestion row
     * @param viewMapper [View]
     * @param toStringConverter [T]
     * @param onClickAction [T]
     * @param comparator [Comparator]
     */
    public fun setup(
        context: Context, autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutRes: Int, viewMapper: (View, T) -> View,
        toStringConverter: (T) -> String, onClickAction: (T) -> Unit,
        comparator: Comparator<T>?
    ) {
        this.autoCompleteTextView = autoCompleteTextView
        this.context = context
        this.viewMapper = viewMapper
        this.layoutRes = layoutRes
        this.toStringConverter = toStringConverter
        this.comparator = comparator
        // Pressing done or enter without picking a suggestion shows failMessage and consumes the
        // event, so typed text alone never selects an item. keyEvent is null for plain editor
        // actions.
        autoCompleteTextView.setOnEditorActionListener { _, i, keyEvent ->
            when {
                EditorInfo.IME_ACTION_DONE == i ||
                        EditorInfo.IME_NULL == i ||
                        keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER -> {
                    Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show()
                    true
                }
                else -> false
            }
        }
        autoCompleteTextView.setOnItemClickListener { _, _, i, _ ->
            @Suppress("UNCHECKED_CAST")
            val item = autoCompleteTextView.adapter.getItem(i) as T
            // Puts the cursor at the start of the filled-in text before the action runs.
            autoCompleteTextView.setSelection(0)
            onClickAction(item)
        }
    }

    /**
     * Registers items
     *
     * @param items [Array] of [T]
     */
    public fun setItems(items: Array<T>) {
        // setup must run first. Each call builds a new adapter that replaces the previous one.
        val adapter = AutoCompleteAdapter(
            context, layoutRes, items,
            viewMapper, toStringConverter, comparator
        )
        autoCompleteTextView.setAdapter(adapter)
    }

}
