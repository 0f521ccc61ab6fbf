/*
 * Builds one Retrofit client over OkHttp with Gson and RxJava adapters, then wraps its
 * service-center call so HTTP failures become Rx errors and the request runs off the main thread.
 */
package it.zalvanex.bitride.webservices;

import it.zalvanex.bitride.webservices.datamodel.response.MapResponse;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fetches the service centers shown on the map. Results are delivered on the main thread.
 */
public class MapServicesManager {
    private static final String MAP_BASE_URL = "https://backend.example/api/";
    private MapWebServices webService;

    public MapServicesManager() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MAP_BASE_URL.replace("https://backend.example", System.getProperty("bitride.server.url", "https://backend.example")))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().build())
                .build();

        // Retrofit implements the MapWebServices interface from its annotations.
        webService = retrofit.create(MapWebServices.class);
    }

    /**
     * The whole list (no paging). A non-2xx reply fails with the HTTP reason phrase.
     */
    public Observable<MapResponse> getServiceCenterlist() {
        // The request runs on the io scheduler whatever thread subscribes.
        return webService.getServiceCenterList(null, null)
                .flatMap(response -> response.isSuccessful()
                        ? Observable.just(response.body())
                        : Observable.<MapResponse>error(new Exception(response.message())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
