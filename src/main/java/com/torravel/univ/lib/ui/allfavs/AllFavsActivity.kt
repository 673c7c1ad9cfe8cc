/*
 * Lists the favourite stops of every configured agency and lets the user open, rename or delete
 * them. The view model is built with the agency configs and feeds two streams: viewState, which
 * showState turns into progress, retry or the list, and events, which onAction turns into
 * navigation or dialogs. Rows are bound by UnivUiStopFavoriteHolder through a GenericAdapter that
 * also receives the view model. The dialogs hand the user's choice back to the view model instead
 * of changing the list here. onCreate sets binding before it starts observing, since both handlers
 * read it.
 */
package com.torravel.univ.lib.ui.allfavs

import adapters.GenericAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.favorites.AllFavsViewModel
import app.favorites.StopFavsViewModel.Action
import app.favorites.StopFavsViewModel.ViewState
import app.transit.data.TransitConfigContext
import app.stopfavs.StopFavoriteDiffCallback
import app.viewmodel.EventObserver
import base.BaseActivity
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.alrofen.transit.shared.R as SharedR
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import com.google.android.material.textfield.TextInputEditText
import com.torravel.univ.R
import com.torravel.univ.databinding.ActivityAllFavsBinding
import com.torravel.univ.databinding.BottomSheetFragmentEditOrDeleteBinding
import com.torravel.univ.domain.entities.UiStopFavorite
import com.torravel.univ.lib.ui.DefaultSecondLevelActivity
import com.torravel.univ.lib.ui.stopfavslist.UnivUiStopFavoriteHolder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.hideView
import support.util.showView
import ui.dialog.ViewStateHelper

/**
 * The favourite stops of every agency: a tap opens the stop, a long press renames or deletes it.
 */
class AllFavsActivity : BaseActivity() {

    private lateinit var binding: ActivityAllFavsBinding
    private val configs: TransitConfigContext by inject()
    /**
     * Resolved on first use. configs is injected first, so the view model is created with the
     * agency configs as its parameter.
     */
    private val viewModel: AllFavsViewModel by viewModel { parametersOf(configs.agencyConfigs) }
    private val stateHelper = ViewStateHelper()
    /**
     * Lazy, so the view model is not touched while the activity is being constructed; the first
     * access comes in onCreate, when the adapter is attached.
     */
    private val favoritesAdapter by lazy {
        GenericAdapter(R.layout.item_stop_favorite, UnivUiStopFavoriteHolder::class.java, viewModel, StopFavoriteDiffCallback())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllFavsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The retry views come from the shared layout inside the activity's root, and their button
        // calls viewModel.retry through the helper.
        stateHelper.bindRetry(SharedRetryBinding.bind(binding.root), viewModel::retry)
        binding.favoritesRv.layoutManager = LinearLayoutManager(this)
        binding.favoritesRv.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        binding.favoritesRv.adapter = favoritesAdapter

        viewModel.viewState.observe(this) { showState(it) }
        viewModel.events.observe(this, EventObserver { onAction(it) })
    }

    /**
     * Up only finishes this screen and returns to whichever screen started it; returning true
     * marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Using the when as the receiver of exhaustive makes it an expression, so a new ViewState case
     * will not compile until it gets a branch here.
     */
    private fun showState(state: ViewState) {
        when (state) {
            ViewState.Loading -> {
                binding.progressBar.showView()
                stateHelper.showContent()
            }
            // Empty is shown as the error state with its retry view, not as an empty list; the
            // no-favourites text belongs to Success.
            ViewState.Empty -> {
                binding.progressBar.hideView()
                stateHelper.showError()
            }
            is ViewState.Success -> {
                binding.progressBar.hideView()
                favoritesAdapter.submitList(state.uiStopFavorites)
                // A Success with no favourites still shows content, with noFavoritesTv as the
                // message; a later list that has items hides it again.
                if (state.uiStopFavorites.isEmpty()) binding.noFavoritesTv.showView() else binding.noFavoritesTv.hideView()
                stateHelper.showContent()
            }
        }.exhaustive
    }

    /**
     * StopSelected opens the stop's route times in the theme of the stop's own agency, so
     * favourites from different agencies each open in their own theme. The other actions open one
     * of the dialogs below.
     */
    private fun onAction(action: Action) {
        when (action) {
            is Action.StopSelected -> DefaultSecondLevelActivity.startStopRouteTimes(
                this, configs.resolveContext(action.uiStop.agencyAndType).themeId, action.uiStop
            )
            is Action.StopLongPress -> showEditOrDeleteSheet(action.uiStopFavorite, action.isPremium)
            is Action.ShowEditConfirmationDialog -> showEditNameDialog(action.uiStopFavorite)
            is Action.ShowDeleteConfirmationDialog -> showDeleteDialog(action.uiStopFavorite)
        }.exhaustive
    }

    /** Premium users do not see the info text of the sheet. */
    private fun showEditOrDeleteSheet(uiStopFavorite: UiStopFavorite, isPremium: Boolean) {
        val sheet = BottomSheetFragmentEditOrDeleteBinding.inflate(layoutInflater)
        if (isPremium) sheet.infoTv.hideView() else sheet.infoTv.showView()
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(null, sheet.root)
        dialog.show()
        // Each choice closes the sheet and only reports the favourite to the view model; the sheet
        // opens no further dialog itself.
        sheet.editRoot.setOnClickListener {
            dialog.dismiss()
            viewModel.onEditPressed(uiStopFavorite)
        }
        sheet.deleteRoot.setOnClickListener {
            dialog.dismiss()
            viewModel.onDeletePressed(uiStopFavorite)
        }
    }

    /** An empty name clears the custom name. */
    private fun showEditNameDialog(uiStopFavorite: UiStopFavorite) {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.dialog_edit_favorite_name)
            .positiveButton(SharedR.string.ok) {
                // Read when OK is pressed. An empty text becomes null, so clearing the field
                // removes the custom name. "  " is kept as typed, because nothing trims it.
                val name = it.getCustomView().requireViewById<TextInputEditText>(R.id.custom_name_et).text?.toString()
                // Only customName changes: the favourite and its wrapper are copied, and the stop
                // inside is kept as it is.
                viewModel.updateFavorite(uiStopFavorite.copy(favorite = uiStopFavorite.favorite.copy(customName = name?.ifEmpty { null })))
            }
            .negativeButton(SharedR.string.cancel)
        dialog.show()
        // Filled after show from the current name; a null name leaves the field empty.
        dialog.getCustomView().requireViewById<TextInputEditText>(R.id.custom_name_et).setText(uiStopFavorite.favorite.customName)
    }

    private fun showDeleteDialog(uiStopFavorite: UiStopFavorite) {
        // Cancel only closes the dialog, so the favourite is removed only through OK.
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
            .icon(null, AppCompatResources.getDrawable(this, SharedR.drawable.ic_delete))
            .title(SharedR.string.are_you_sure)
            .message(SharedR.string.remove_favorite_question)
            .positiveButton(SharedR.string.ok) { viewModel.removeFavorite(uiStopFavorite) }
            .negativeButton(SharedR.string.cancel)
            .show()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AllFavsActivity::class.java))
        }
    }
}
