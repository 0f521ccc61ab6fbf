/*
 * Shows a map of service centers. It forwards the host lifecycle to the MapView; when the map is
 * ready, it centers the camera on the last known location and loads the service-center list from
 * the web service. A successful response is cached to a file and drawn as markers, and on error
 * the cached list, if there is one, is drawn instead. Each marker carries its ServiceCenter as a
 * tag, which CustomInfoWindow reads for the info window and the click handler reads to open the
 * dialer.
 */
package it.zalvanex.bitride.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.LocalPersistance;
import it.zalvanex.bitride.webservices.MapServicesManager;
import it.zalvanex.bitride.webservices.datamodel.response.MapResponse;
import it.zalvanex.bitride.webservices.datamodel.response.ServiceCenter;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;

import timber.log.Timber;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {

    @BindView(R.id.map_mapview) MapView mapView;
    @BindView(R.id.pbLoading) ProgressBar pbLoading;

    private Unbinder unbinder;
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView needs onCreate with the saved state before getMapAsync; the map then calls
        // onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed and the views unbound in onDestroyView, so a recreated view starts fresh.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        mapView.onDestroy();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        // Passed on so the map can release memory when the system asks.
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            // Needs location permission. Without it, the SecurityException caught below skips the
            // camera only.
            googleMap.setMyLocationEnabled(true);

            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Passing false lets a disabled provider be chosen, so the last known location may be
            // old or null.
            String locationProvider = locationManager.getBestProvider(new Criteria(), false);
            Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
            // With no fix the camera stays where the map starts; otherwise it animates to the fix
            // at zoom level 13.
            if (lastKnownLocation != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), 13));
            }
        } catch (SecurityException ex) {
            Timber.w("Errore di permessi durante l'abilitazione della mappa? %s", ex.getLocalizedMessage());
        }

        // Kept so onDestroyView can unsubscribe; the progress bar is hidden on completion, on
        // error or on data, whichever comes.
        subscription = new MapServicesManager().getServiceCenterlist()
                .subscribe(new Observer<MapResponse>() {
                    @Override
                    public void onCompleted() {
                        pbLoading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        // Falls back to the last list cached by a successful load; nothing is
                        // drawn if the cache is null or empty.
                        ArrayList<ServiceCenter> serviceCenters = getMarkerFromCache();

                        if (serviceCenters != null && !serviceCenters.isEmpty()) {
                            loadMarkersOnMap(getMarkerFromCache(), googleMap);
                        }
                    }

                    @Override
                    public void onNext(MapResponse response) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        // Caching before drawing means a later failed request can still show these
                        // markers.
                        cacheMarkers(response.data);
                        loadMarkersOnMap(response.data, googleMap);
                    }
                });

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        googleMap.setOnInfoWindowClickListener( marker -> {
            ServiceCenter serviceCenter = (ServiceCenter)marker.getTag();
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + serviceCenter.scPhoneNumber));
            this.startActivity(callIntent);
        });
    }

    private ArrayList<ServiceCenter> getMarkerFromCache() {
        // Unchecked cast of whatever object the file holds; the caller treats a null result as no
        // cache.
        return (ArrayList<ServiceCenter>)LocalPersistance.readObjectFromFile(getContext(), "cachedmarkers");
    }

    private void cacheMarkers(ArrayList<ServiceCenter> markers) {
        // Writes under the same "cachedmarkers" name that getMarkerFromCache reads.
        LocalPersistance.witeObjectToFile(getContext(), markers, "cachedmarkers");
    }

    private void loadMarkersOnMap(ArrayList<ServiceCenter> serviceCenters, final GoogleMap googleMap) {
        // The adapter is set on each load so that these markers' info windows use the custom
        // layout.
        googleMap.setInfoWindowAdapter(new CustomInfoWindow(this.getContext()));
        for (ServiceCenter serviceCenter : serviceCenters) {
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.position(new LatLng(serviceCenter.scLatitude, serviceCenter.scLongitude));

            // Types 1, 2 and 3 get the headquarter, service-center and dealer icons scaled to
            // 150×150 px without filtering. Any other value leaves the default marker icon.
            switch (serviceCenter.scServiceCenterType) {
                case 1:
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_headquarter)).getBitmap(), 150, 150, false)));
                break;
                case 2: {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_service_center)).getBitmap(), 150, 150, false)));
                    break;
                }
                case 3: {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_marker_zalvanex_dealer)).getBitmap(), 150, 150, false)));
                    break;
                }
            }
            // The tag links the marker back to its ServiceCenter for the info window and the click
            // handler.
            googleMap.addMarker(markerOptions).setTag(serviceCenter);
        }
    }
}
