/*
 * Shows the user's favorite stops in a list, with an autocomplete field for picking any stop, all
 * driven by StopFavsViewModel. The agency config list travels in the arguments bundle and becomes
 * the view model's Koin parameters. The view model's viewState switches the screen between
 * loading, favorites and retry. Its events go either to the host Listener or to bottom-sheet
 * dialogs, whose buttons call back into the view model. The host must implement Listener, and
 * views are only reachable between onCreateView and onDestroyView.
 */
package app.stopfavs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravel.univ.R
import com.torravel.univ.databinding.AutocompleteUnivUiStopFavoriteBinding
import com.torravel.univ.databinding.BottomSheetFragmentEditOrDeleteBinding
import com.torravel.univ.databinding.FragmentStopFavsListBinding
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.torravel.univ.lib.ui.stopfavslist.UnivUiStopFavoriteHolder
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import adapters.GenericAdapter
import app.args.ArgsCodec
import app.comparators.StopsFocusComparator
import app.favorites.StopFavsViewModel
import app.favorites.StopFavsViewModel.Action
import app.favorites.StopFavsViewModel.ViewState
import com.torravel.univ.domain.entities.UiStopFavorite
import app.transit.data.TransitConfigContext
import app.viewmodel.EventObserver
import ui.dialog.AutoCompleteHelper
import ui.dialog.ViewStateHelper
import androidx.appcompat.content.res.AppCompatResources
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.dpToPx
import support.util.hideKeyboard
import support.util.hideView
import support.util.showView
import java.util.Comparator

class StopFavsListFragment : Fragment() {

    /**
     * The delegate reads requireArguments() on first access, so arguments must already be set, as
     * newInstance does; otherwise requireArguments throws IllegalStateException.
     */
    private val viewModel: StopFavsViewModel by viewModel { parametersOf(readConfigList(requireArguments())) }
    private val configurationsProvider: TransitConfigContext by inject()

    /**
     * Holds the stops offered as suggestions; setupAutoComplete configures it once per view and
     * setStops refills it on every Success state.
     */
    private val stopsAdapterData = AutoCompleteHelper<UnivUiStop>()
    private val stateHelper = ViewStateHelper()

    private val argsCodec = ArgsCodec()

    private var _binding: FragmentStopFavsListBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentStopFavsListBinding
        get() = _binding!!

    /**
     * Bound to the same root as the main binding, so the retry views are part of this fragment's
     * layout.
     */
    private var _includeRetry: SharedRetryBinding? = null
    private val includeRetry: SharedRetryBinding
        get() = _includeRetry!!

    /**
     * A fragment field rather than a view field, so the same adapter, with its current list, is
     * attached to each new RecyclerView in onViewCreated.
     */
    private val favoritesAdapter by lazy {
        GenericAdapter(
            R.layout.item_stop_favorite,
            UnivUiStopFavoriteHolder::class.java,
            viewModel,
            StopFavoriteDiffCallback()
        )
    }

    private var listener: Listener? = null

    interface Listener {
        fun onStopSelected(stop: UnivUiStop)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context not implementing Listener fails attachment with ClassCastException, so
        // listener is non-null afterwards.
        listener = context as? Listener
        if (listener == null) {
            throw ClassCastException("$context must implement StopFavsListFragment.Listener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStopFavsListBinding.inflate(inflater, container, false)
        // The generated bind throws if the root lacks the retry views' required ids.
        _includeRetry = SharedRetryBinding.bind(binding.root)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping both bindings releases the destroyed views; any later access goes through the
        // throwing getters.
        _binding = null
        _includeRetry = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Retry is wired before the state observer, so an early Empty state already has a working
        // retry action.
        setupRetry(includeRetry, viewModel::retry)

        binding.favoritesRv.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(binding.favoritesRv.context, LinearLayoutManager.VERTICAL))
            adapter = favoritesAdapter
        }

        // Tied to viewLifecycleOwner so state updates stop with the view, in step with the
        // bindings being cleared.
        viewModel.viewState.observe(viewLifecycleOwner) { handleState(it) }
        // exhaustive makes the when an expression, so adding an Action subtype without a branch
        // here fails compilation.
        viewModel.events.observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                is Action.StopSelected -> listener?.onStopSelected(event.uiStop)
                is Action.StopLongPress -> showEditOrDeleteSheet(
                    event.uiStopFavorite,
                    event.isPremium
                )
                is Action.ShowDeleteConfirmationDialog -> showDeleteDialog(event.uiStopFavorite)
                is Action.ShowEditConfirmationDialog -> showEditNameDialog(event.uiStopFavorite)
            }.exhaustive
        })

        // Each suggestion row is built by viewMapper; toStringConverter puts humanId "42" and name
        // "Main St" into the field as "42 - Main St". The click action casts the activity to
        // AppCompatActivity, which throws for any other host.
        setupAutoComplete(
            context = requireContext(),
            autoCompleteTextView = binding.favAcet,
            failMessage = getString(R.string.univ_select_stop_among_suggested),
            layoutRes = R.layout.autocomplete_univ_ui_stop_favorite,
            viewMapper = { itemView, item ->

                val autoCompleteUnivStopBinding = AutocompleteUnivUiStopFavoriteBinding.bind(itemView)

                val config = configurationsProvider.resolveContext(item.agencyAndType)

                if (config.showHumanId) {
                    // The human id and its separator are shown or hidden together, only when the
                    // agency's config asks for it.
                    autoCompleteUnivStopBinding.humanIdTv.text = item.stop.humanId
                    autoCompleteUnivStopBinding.humanIdTv.showView()
                    autoCompleteUnivStopBinding.firstSeparatorTv.showView()
                } else {
                    autoCompleteUnivStopBinding.humanIdTv.hideView()
                    autoCompleteUnivStopBinding.firstSeparatorTv.hideView()
                }
                autoCompleteUnivStopBinding.nameTv.text = item.stop.name

                autoCompleteUnivStopBinding.routesCg.run {
                    // Clears chips first so mapping the same view again for another stop does not
                    // keep the earlier stop's routes.
                    removeAllViews()
                    for (route in item.routes) {
                        // colorHexOf must return hex without the hash, e.g. "FF0000" becomes
                        // "#FF0000"; Color.parseColor throws IllegalArgumentException on an
                        // unknown format.
                        val hexCode = config.colorHexOf(route)
                        Chip(
                            itemView.context,
                            null,
                            R.attr.stop_item_chip_style
                        ).apply {
                            isClickable = false
                            chipBackgroundColor = ColorStateList.valueOf(Color.parseColor("#$hexCode"))
                            // Fixed chip height of 20dp converted to pixels for this device's
                            // density.
                            val heightInPixels = itemView.context.dpToPx(20f)
                            layoutParams = ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightInPixels)
                            text = route.humanId
                            // this is the Chip, while addView resolves to the ChipGroup receiver
                            // of the surrounding run.
                            addView(this)
                        }
                    }
                }

                autoCompleteUnivStopBinding.agencyIconIv.setImageResource(config.logoId)

                autoCompleteUnivStopBinding.root
            },
            toStringConverter = { "${it.stop.humanId} - ${it.stop.name}" },
            onClickAction = {
                (activity as AppCompatActivity).hideKeyboard()
                viewModel.onStopSelected(it)
            },
            comparator = StopsFocusComparator()
        )
        // The clicked view is passed on, but showInfoDialog does not use it.
        binding.editFab.setOnClickListener { showInfoDialog(it) }
    }

    private fun handleState(state: ViewState) {
        when (state) {
            ViewState.Loading -> showLoading()
            is ViewState.Success -> showFavorites(state.uiStopFavorites, state.allUiStops)
            // Empty leads to the retry view; a Success with no favorites is what shows the
            // no-favorites help.
            ViewState.Empty -> showError()
        }.exhaustive
    }

    private fun showInfoDialog(view: View) {

        // The title is blank spaces rather than empty because AlertDialog hides the title area,
        // and with it the icon, when the title is empty.
        MaterialAlertDialogBuilder(requireContext())
            .setIcon(R.drawable.ic_help)
            .setTitle("  ")
            .setMessage(R.string.univ_stop_favorites_help)
            .setPositiveButton(SharedR.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showDeleteDialog(uiStopFavorite: UiStopFavorite) {

        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
        // Throws NullPointerException if the drawable cannot be resolved.
        val icon = AppCompatResources.getDrawable(requireContext(), SharedR.drawable.ic_delete)!!

        // Only the positive button removes the favorite; cancel just closes the sheet.
        dialog.icon(null, icon)
            .title(SharedR.string.are_you_sure)
            .message(SharedR.string.remove_favorite_question)
            .positiveButton(SharedR.string.ok) { viewModel.removeFavorite(uiStopFavorite) }
            .negativeButton(SharedR.string.cancel)
            .show()
    }

    private fun showEditOrDeleteSheet(uiStopFavorite: UiStopFavorite, isPremium: Boolean) {

        val itemBinding = BottomSheetFragmentEditOrDeleteBinding.inflate(layoutInflater, null, false)
        val infoTv = itemBinding.infoTv

        // The info text is shown only to non-premium users.
        if (isPremium) infoTv.hideView()
        else infoTv.showView()

        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.customView(null, itemBinding.root)
        dialog.show()

        itemBinding.editRoot.setOnClickListener {
            // Edit waits 200 ms before dismissing and notifying the view model, whereas delete
            // below acts at once.
            itemBinding.root.postDelayed(
                {
                    dialog.dismiss()
                    viewModel.onEditPressed(uiStopFavorite)
                },
                200
            )
        }

        itemBinding.deleteRoot.setOnClickListener {
            dialog.dismiss()
            viewModel.onDeletePressed(uiStopFavorite)
        }
    }

    private fun showEditNameDialog(uiStopFavorite: UiStopFavorite) {

        val dialog = MaterialDialog(requireContext(), BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.customView(R.layout.dialog_edit_favorite_name)

        dialog.positiveButton(SharedR.string.ok) {
            // The field is read at click time from the dialog's custom view, so it holds whatever
            // the user typed.
            val text = it.getCustomView().requireViewById<TextInputEditText>(R.id.custom_name_et).text
            // an empty name clears the custom name
            if (text == null || text.isEmpty()) {
                // Null or empty text stores customName as null; whitespace such as "  " is not
                // empty and is saved as the custom name.
                viewModel.updateFavorite(uiStopFavorite.copy(favorite = uiStopFavorite.favorite.copy(customName = null)))
            } else {
                viewModel.updateFavorite(uiStopFavorite.copy(favorite = uiStopFavorite.favorite.copy(customName = text.toString())))
            }
        }

        dialog.negativeButton(SharedR.string.cancel)
        dialog.show()

        // Pre-fills the field with the existing custom name; this runs after show, and with no
        // custom name the field starts empty.
        uiStopFavorite.favorite.customName?.let {
            dialog.getCustomView().requireViewById<TextInputEditText>(R.id.custom_name_et)
                .setText(it)
        }
    }

    /**
     * The edit button's visibility is not touched here or in showError, so it keeps whatever the
     * last Success state set.
     */
    private fun showLoading() {

        // hide rest
        binding.progressBar.showView()
        // The autocomplete input stays hidden until favorites arrive, so no stop can be picked
        // while loading.
        binding.textInputLayout.hideView()

        binding.noFavoritesHelpRootLl.hideView()
        binding.oneFavoriteHelpRootLl.hideView()

        hideRetryView()
    }

    private fun showError() {

        // hide rest
        binding.progressBar.hideView()
        // An error hides both the progress bar and the input, leaving only the retry view.
        binding.textInputLayout.hideView()

        binding.noFavoritesHelpRootLl.hideView()
        binding.oneFavoriteHelpRootLl.hideView()

        showRetryView()
    }

    private fun showFavorites(list: List<UiStopFavorite>, stops: List<UnivUiStop>) {

        // Suggestions are refreshed on every Success, before the favorites list is diffed in.
        setStops(stops.toTypedArray())
        // StopFavoriteDiffCallback decides which rows change when the new list replaces the old
        // one.
        favoritesAdapter.submitList(list)

        binding.progressBar.hideView()
        binding.textInputLayout.showView()

        // which help panel and whether the info button shows depends on the number of favorites
        when (list.size) {
            // 0 favorites shows the no-favorites help, 1 shows the one-favorite help, and 2 or
            // more, e.g. 3, hide both and show the edit button.
            0 -> {
                binding.noFavoritesHelpRootLl.showView()
                binding.oneFavoriteHelpRootLl.hideView()
                binding.editFab.hideView()
            }
            1 -> {
                binding.noFavoritesHelpRootLl.hideView()
                binding.oneFavoriteHelpRootLl.showView()
                binding.editFab.hideView()
            }
            else -> {
                binding.noFavoritesHelpRootLl.hideView()
                binding.oneFavoriteHelpRootLl.hideView()
                binding.editFab.showView()
            }
        }

        hideRetryView()
    }

    /**
     * Used by the view model delegate; must decode the format that buildArguments writes.
     */
    fun readConfigList(args: Bundle): List<UnivAgencyAndType> = argsCodec.fromBundle(args)

    fun buildArguments(configList: List<UnivAgencyAndType>): Bundle = argsCodec.toBundle(configList)

    /**
     * Swaps the state helper back to content, hiding the retry view.
     */
    fun hideRetryView() = stateHelper.showContent()

    fun setStops(array: Array<UnivUiStop>) = stopsAdapterData.setItems(array)

    fun showRetryView() = stateHelper.showError()

    /**
     * The state helper runs action when retry is requested; here that is viewModel.retry.
     */
    fun setupRetry(errorBinding: SharedRetryBinding, action: () -> Unit) = stateHelper.bindRetry(errorBinding, action)

    fun setupAutoComplete(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutRes: Int,
        viewMapper: (view: View, item: UnivUiStop) -> View,
        toStringConverter: (item: UnivUiStop) -> String,
        onClickAction: (item: UnivUiStop) -> Unit,
        comparator: Comparator<UnivUiStop>?
    ) = stopsAdapterData.setup(context, autoCompleteTextView, failMessage, layoutRes, viewMapper, toStringConverter, onClickAction, comparator)

    companion object {
        // Always create the fragment through this; a bare constructor leaves arguments null and
        // the view model's creation throws.
        fun newInstance(configList: List<UnivAgencyAndType>): StopFavsListFragment {
            val fragment = StopFavsListFragment()
            fragment.arguments = fragment.buildArguments(configList)
            return fragment
        }
    }
}
