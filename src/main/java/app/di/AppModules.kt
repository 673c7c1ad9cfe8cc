/*
 * Wires the transit favorites feature into Koin. Data sources are bound as singletons behind their
 * interfaces, and view models are bound as factories. Constructor arguments written as get() are
 * filled by type from other definitions, so each view model draws on the sources declared above.
 * Several remote sources read the Koin property CONTAINER_REMOTE_RESOURCE_BASE_URL, so that
 * property must be loaded before any of them is first resolved. Arguments read with
 * params.elementAt must be passed by the caller in the listed position order.
 */
package app.di

import app.favorites.AllFavsViewModel
import app.favorites.RouteActionViewModel
import app.favorites.RouteDetailViewModel
import app.favorites.RouteListViewModel
import app.favorites.RouteTripPostersViewModel
import app.favorites.StopsMapViewModel
import app.favorites.TripViewModel
import app.favorites.StopFavsViewModel
import app.favorites.StopViewModel
import app.favorites.UnivWidgetConfigViewModel
import app.ui.tabs.TabViewModel
import app.transit.data.ElementsFetcher
import app.transit.data.FavoritesRepository
import app.transit.data.RouteIconRenderer
import app.transit.data.RoutePostersFetcher
import app.transit.data.StopImageSource
import app.transit.data.StopRealtimeSource
import app.transit.data.StopScheduleSource
import app.transit.data.TransitRouteRepository
import app.transit.data.UserWidgetSource
import app.transit.model.RouteType
import com.torravel.univ.domain.entities.UnivAgencyAndId
import com.torravel.univ.domain.entities.UnivAgencyAndType
import com.torravel.univ.domain.entities.UnivUiStop
import com.alrofen.transit.shared.mvp.domain.entities.location.GeoPoint
import favorites.DefaultFavoritesProvider
import favorites.DefaultRoutePostersFetcher
import favorites.DefaultStopImageSource
import favorites.DefaultStopRealtimeSource
import favorites.DefaultStopRoutesScheduledTimesProvider
import favorites.DefaultTransitRouteRepository
import favorites.DefaultUserWidgetSource
import favorites.RemoteResourcesContainerProvider
import favorites.RouteImageRenderer
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val module: Module = module {
    // A single is created on its first request and then shared by every later injection in the
    // same Koin container.
    single<TransitRouteRepository> {
        DefaultTransitRouteRepository(
            get()
        )
    }

    // The arguments after the base URL are resolved by type, so each one needs a matching
    // definition somewhere in the Koin setup.
    single<ElementsFetcher> {
        RemoteResourcesContainerProvider(
            androidContext(),
            getProperty("CONTAINER_REMOTE_RESOURCE_BASE_URL"),
            get(),
            get()
        )
    }

    // This takes the same arguments in the same order as the fetcher above: the context, the
    // shared base URL, then two typed dependencies.
    single<StopScheduleSource> {
        DefaultStopRoutesScheduledTimesProvider(
            androidContext(),
            getProperty("CONTAINER_REMOTE_RESOURCE_BASE_URL"),
            get(),
            get(),
        )
    }

    single<StopRealtimeSource> {
        DefaultStopRealtimeSource(
            androidContext(),
            getProperty("CONTAINER_REMOTE_RESOURCE_BASE_URL"),
            get(),
            get(),
        )
    }

    single<StopImageSource> {
        DefaultStopImageSource(
            androidContext(),
            getProperty("CONTAINER_REMOTE_RESOURCE_BASE_URL"),
            get(),
            get(),
        )
    }

    single<FavoritesRepository> {
        DefaultFavoritesProvider(
            get()
        )
    }

    single<RouteIconRenderer> {
        RouteImageRenderer(
            androidContext(),
            get()
        )
    }

    // This takes only one typed dependency after the base URL.
    single<RoutePostersFetcher> {
        DefaultRoutePostersFetcher(androidContext(), getProperty("CONTAINER_REMOTE_RESOURCE_BASE_URL"), get())
    }

    // This needs only the Android context, so it does not depend on the base URL property.
    single<UserWidgetSource> { DefaultUserWidgetSource(androidContext()) }


    // VIEW MODELS

    factory { RouteActionViewModel() }
    // Each factory returns a new instance on every injection, so screens never share view-model
    // state.
    factory { TabViewModel() }

    // Position 0 is checked only as a List; its element type is not verified here.
    factory { params ->
        RouteListViewModel(
            params.elementAt(0, List::class),
            get()
        )
    }

    // The caller passes the id first and the RouteType second, as in parametersOf(id, type). If
    // they are swapped, the typed lookup at each position fails.
    factory { params ->
        RouteDetailViewModel(
            params.elementAt(0, UnivAgencyAndId::class),
            params.elementAt(1, RouteType::class),
            get(),
            get(),
            get()
        )
    }

    factory { params ->
        RouteTripPostersViewModel(
            params.elementAt(0, UnivAgencyAndId::class),
            params.elementAt(1, RouteType::class),
            get(),
            get(),
            get()
        )
    }

    factory { params ->
        AllFavsViewModel(
            params.elementAt(0, List::class),
            get(),
            get(),
            get(),
            get()
        )
    }

    // The parameters are a list, a GeoPoint, then a Float. TripViewModel below takes the same
    // three in the same order.
    factory { params ->
        StopsMapViewModel(
            params.elementAt(0, List::class),
            params.elementAt(1, GeoPoint::class),
            params.elementAt(2, Float::class),
            get(),
            get()
        )
    }
    factory { params ->
        TripViewModel(
            params.elementAt(0, List::class),
            params.elementAt(1, GeoPoint::class),
            params.elementAt(2, Float::class),
            get(),
            get()
        )
    }

    factory { params ->
        StopFavsViewModel(
            params.elementAt(0, List::class),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Only the stop comes from the caller; the other seven arguments are taken from the container
    // by type.
    factory { params ->
        StopViewModel(
            params.elementAt(0, UnivUiStop::class),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // The agency-and-type value must be passed at position 0; the two remaining arguments come
    // from the container.
    factory { params ->
        UnivWidgetConfigViewModel(
            params.elementAt(0, UnivAgencyAndType::class),
            get(),
            get()
        )
    }
}

// Koin properties that supply the base URL read by the remote resource sources above.
fun remoteResourceProperties(baseUrl: String): Map<String, String> =
    mapOf("CONTAINER_REMOTE_RESOURCE_BASE_URL" to baseUrl)
