/*
 * Shows a scrollable list of routes and an autocomplete search over the same routes, for the
 * agency and type configurations passed in the fragment's arguments. Each view state from the view
 * model decides which of the progress bar, search FAB, search field, list and error views are
 * visible. A Success state feeds the routes to both the list adapter and the search helper.
 * Picking a search suggestion goes through viewModel.selectRoute, and the resulting navigation
 * event is passed to the host activity. View bindings exist only between onCreateView and
 * onDestroyView.
 */
package routelist

import adapters.GenericAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.favorites.RouteListViewModel
import app.sorting.RouteSorter
import app.transit.data.TransitConfigContext
import app.viewmodel.EventObserver
import app.args.ArgsCodec
import com.torravel.univ.R
import com.torravel.univ.databinding.FragmentRouteListBinding
import com.torravel.univ.databinding.ViewHolderRouteBinding
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivRoute
import com.torravel.univ.lib.ui.routeslist.RouteHolder
import com.alrofen.transit.shared.databinding.SharedRetryBinding
import com.alrofen.transit.shared.mvp.domain.entities.exhaustive
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import support.util.hideKeyboard
import support.util.hideView
import support.util.showView
import ui.dialog.AutoCompleteHelper
import ui.dialog.ViewStateHelper

class RouteListFragment: Fragment() {

    /**
     * The host activity implements this, and it receives the route carried by each RouteSelected
     * navigation event.
     */
    interface RouteListListener{
        fun onRouteSelected(route: UnivRoute)
    }

    private val argsCodec = ArgsCodec()
    /**
     * Non-null only from onCreateView until onDestroyView, so every binding!! use below assumes
     * the view currently exists.
     */
    private var binding: FragmentRouteListBinding? = null
    private var retryBinding: SharedRetryBinding? = null
    private var listener: RouteListListener? = null
    private val stateHelper = ViewStateHelper()
    private val searchHelper = AutoCompleteHelper<UnivRoute>()

    companion object {
        // Stores the config list in the arguments bundle. The view model factory decodes that
        // bundle when viewModel is first used, so a fragment built any other way needs equivalent
        // arguments.
        fun newInstance(configList: List<UnivAgencyAndType>): RouteListFragment{
            return RouteListFragment().apply {
                arguments = encodeArgs(configList)
            }
        }
    }

    /**
     * Koin creates this lazily with the decoded config list as its parameter, and requireArguments
     * throws if the fragment has no arguments.
     */
    private val viewModel: RouteListViewModel by viewModel { parametersOf(decodeArgs(requireArguments())) }
    private val configurationsProvider: TransitConfigContext by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails at attach time instead of silently
        // dropping route selections.
        listener = context as? RouteListListener
        if(listener == null) {
            throw ClassCastException("$context must implement RouteListFragmentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRouteListBinding.inflate(inflater,container,false)
        // The retry views are bound from the same root, so the retry layout has to be part of the
        // route list layout.
        retryBinding = SharedRetryBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        retryBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindRetry(retryBinding!!, viewModel::retry)
        with(binding!!.recyclerView){
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
            addItemDecoration(DividerItemDecoration(binding!!.recyclerView.context,RecyclerView.VERTICAL))
            // Starting a drag swaps the search field for the FAB, and the FAB click handler below
            // swaps them back. Other scroll states change nothing.
            addOnScrollListener(object: RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when(newState){
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            binding!!.textInputLayout.hideView()
                            binding!!.searchFab.showView()
                        }
                    }
                }
            })
            // The adapter is a fragment-level lazy value, so the same instance, with its submitted
            // list, is reattached each time the view is recreated.
            adapter = this@RouteListFragment.adapter
        }

        binding!!.searchFab.setOnClickListener { binding!!.textInputLayout.showView(); binding!!.searchFab.hideView() }
        // The dropdown reuses the route row layout. Each suggestion's id label is tinted with the
        // route's configured color, with '#' prepended for Color.parseColor, and mutate keeps that
        // tint off other views sharing the drawable.
        setupSearch(
            requireContext(),
            binding!!.lineAcet,
            "Selecciona una línea entre las sugeridas",
            R.layout.view_holder_route,
            viewMapper = { itemView, r ->
                val holderBinding = ViewHolderRouteBinding.bind(itemView)
                val color = configurationsProvider.resolveContext(r.agencyAndType).colorHexOf(r)
                holderBinding.humanIdText.text = r.humanId
                holderBinding.nameText.text = r.name
                DrawableCompat.setTint(holderBinding.humanIdText.background.mutate(), Color.parseColor("#$color"))
                return@setupSearch itemView
            },
            toStringConverter = { r -> "${r.humanId} - ${r.name}" },
            onClickAction = { route ->
                (activity as AppCompatActivity).hideKeyboard()
                viewModel.selectRoute(route)

            },
            comparator = RouteSorter()
        )
        viewModel.viewState.observe(viewLifecycleOwner, this::onViewStateChanged)
        // The host learns of a selection only through this event, not straight from the search
        // click.
        viewModel.navigationEventsLiveData.observe(viewLifecycleOwner, EventObserver{ event ->
            when(event){
                is RouteListViewModel.NavigationEvent.RouteSelected -> {
                    listener?.onRouteSelected(event.route)
                }
            }.exhaustive
        })
    }

    /**
     * Maps each of the three view states to one visibility setup, with the when used as an
     * expression over all of them.
     */
    private fun onViewStateChanged(viewState: RouteListViewModel.ViewState) = when(viewState){
        is RouteListViewModel.ViewState.Success -> showRoutes(viewState.routes)
        RouteListViewModel.ViewState.Loading -> showLoading()
        RouteListViewModel.ViewState.Empty -> showEmptyState()
    }.exhaustive

    /**
     * An empty result is shown through the error state, with progress and both search controls
     * hidden.
     */
    private fun showEmptyState(){
        binding!!.progressBar.hideView()
        binding!!.searchFab.hideView()
        binding!!.textInputLayout.hideView()
        showErrorState()
    }

    /**
     * Hides both search controls while loading, and uses showContent instead of the error state.
     */
    private fun showLoading(){
        binding!!.progressBar.showView()
        binding!!.searchFab.hideView()
        binding!!.textInputLayout.hideView()
        showContent()
    }

    /**
     * The same routes feed the list and the search suggestions, and the search starts collapsed
     * behind the FAB.
     */
    private fun showRoutes(routes: List<UnivRoute>){
        adapter.submitList(routes)
        setItems(routes.toTypedArray())
        binding!!.progressBar.hideView()
        binding!!.searchFab.showView()
        binding!!.textInputLayout.hideView()
        showContent()
    }

    /**
     * Built on first use, after the view model is reachable; it takes the view model and the route
     * diff rules.
     */
    private val adapter by lazy {
        GenericAdapter(
            R.layout.view_holder_route,
            RouteHolder::class.java,
            viewModel,
            RouteDiffCallback()
        )
    }

    fun setItems(items: Array<UnivRoute>){
        searchHelper.setItems(items)
    }

    fun showErrorState() = stateHelper.showError()

    fun bindRetry(binding: SharedRetryBinding, onRetryPressedAction: () -> Unit) = stateHelper.bindRetry(binding, onRetryPressedAction)

    fun setupSearch(
        context: Context,
        autoCompleteTextView: AutoCompleteTextView,
        failMessage: String,
        layoutRes: Int,
        viewMapper: (View, UnivRoute) -> View,
        toStringConverter: (UnivRoute) -> String,
        onClickAction: (UnivRoute) -> Unit,
        comparator: Comparator<UnivRoute>?
    ) = searchHelper.setup(context, autoCompleteTextView, failMessage, layoutRes, viewMapper, toStringConverter, onClickAction, comparator)

    /**
     * Encoding and decoding share one ArgsCodec, so the bundle written here is exactly what
     * decodeArgs reads back for the view model.
     */
    fun encodeArgs(configList: List<UnivAgencyAndType>): Bundle = argsCodec.toBundle(configList)

    fun decodeArgs(bundle: Bundle): List<UnivAgencyAndType> = argsCodec.fromBundle(bundle)

    fun showContent() = stateHelper.showContent()
}
