package it.zalvanex.bikesdk.webservices;

import android.content.Context;

import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.utils.ISO8601DateParser;
import it.zalvanex.bikesdk.webservices.datamodel.BikeAPIModel;
import it.zalvanex.bikesdk.webservices.datamodel.BikeStolenRecallStatus;
import it.zalvanex.bikesdk.webservices.datamodel.request.EmailBodyRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.EolParamsRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.GpsInfoBodyRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.KilometerUpdateRequest;
import it.zalvanex.bikesdk.webservices.datamodel.response.BikeStatusResponse;
import it.zalvanex.bikesdk.webservices.datamodel.response.CommonResponse;
import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Async methods start the request at once and deliver on the Android main thread through a fresh
 * PublishSubject. Sync methods block the calling thread and throw IOException, so they cannot run
 * on the main thread.
 */
@SuppressWarnings("unused")
public class WebServicesManager {
    private ZalvanexWebService webService;
    private static final boolean DEBUG = false;

    public WebServicesManager() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request and response bodies carry pins and e-mail addresses, so they are only logged in debug builds
        interceptor.setLevel(DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Each manager builds its own OkHttpClient, so instances do not share connections.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();

        webService = new Retrofit.Builder()
                .baseUrl(System.getProperty("bitride.server.url", "https://webservice.example") + "/api/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build().create(ZalvanexWebService.class);
    }

    /**
     * Check Bike status for stolen or recall with bluetooth mac address
     * @param macAddress The mac address of the bike
     * @return A Bike status API Object, or null when the response has no body
     * @throws IOException
     */
    public BikeStolenRecallStatus checkBikeStatusWithMacAddressSync(final String macAddress) throws IOException {
        Response<BikeStatusResponse> response = webService.getBikeStatusSync(Bike.purifiedAddress(macAddress)).execute();
        if(response.body() != null) {
            return response.body().getBikeStatus();
        }
        return null;
    }

    /**
     * Check Bike status for stolen or recall with bluetooth mac address
     * @param macAddress The mac address of the bike
     * @return A PublishSubject Object with a Bike status API Object
     */
    public PublishSubject<BikeStolenRecallStatus> checkBikeStatusWithMacAddress(final String macAddress) {
        // The request starts before the caller subscribes. The result is posted to the main
        // thread, so a subscription made on the main thread in the same call still receives it. A
        // later subscriber misses it, because a PublishSubject does not replay.
        final PublishSubject<BikeStolenRecallStatus> publishSubject = PublishSubject.create();
        webService.getBikeStatus(Bike.purifiedAddress(macAddress)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(bikeStatusResponse -> {
            // A server-side error becomes a java.lang.Error carrying the server's message, so
            // subscribers see it through onError rather than onNext.
            if (bikeStatusResponse.isError()) publishSubject.onError(new Error(bikeStatusResponse.getErrorMessage()));
            else {
                publishSubject.onNext(bikeStatusResponse.getBikeStatus());
            }
        }, publishSubject::onError);
        return publishSubject;
    }

    /**
     * Get the info for the End of Line calculator
     * @param bluetoothMacAddress The bluetooth mac address of the bike
     * @return A wrapper Object with the info for the EOL Form
     */
    public EolResponse getEndOfLineInformationsForMacAddress(final String bluetoothMacAddress) throws IOException {
        // Retrofit gives a null body for non-2xx responses, so this returns null then.
        return webService.getEol(Bike.purifiedAddress(bluetoothMacAddress)).execute().body();
    }

    /**
     * Send the final EOL Params
     * @param macAddress Bike Bluetooth Mac Address
     * @param brandModel Brand and Model of the Bike
     * @param price The final price of the EOL
     * @param discount The discount
     * @param dealerCode The code of the dealer
     * @param dealerEmail The dealer email
     * @param dealerName The dealer Name
     * @param destination The destination of EOL
     */
    public PublishSubject<Void> saveEolParams(final String macAddress, final String brandModel, final int price, final int discount, final int dealerCode, final String dealerEmail, final String dealerName, final String destination) {
        // Void subjects signal only completion or error, never onNext.
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        webService.saveEolParamsForBike(new EolParamsRequest(macAddress, brandModel, price, discount, dealerCode, dealerEmail, dealerName, destination))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResponseAPIModel -> {
                    if(loginResponseAPIModel.isError()) publishSubject.onError(new Error(loginResponseAPIModel.getErrorMessage()));
                    else publishSubject.onCompleted();
                }, publishSubject::onError);
        return publishSubject;
    }

    /**
     * Get last registered Bike for this mac address and store its recall flag
     * @return A Bike Object
     */
    public PublishSubject<BikeAPIModel> getLastBike(final Context context, final String macAddress) {
        final PublishSubject<BikeAPIModel> publishSubject = PublishSubject.create();
        webService.getLastBike(macAddress).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(bikeAPIModel -> {
            if (bikeAPIModel.isError()) publishSubject.onError(new Error(bikeAPIModel.getErrorMessage()));
            else {
                publishSubject.onNext(bikeAPIModel);
                // The flag is written after onNext, so main-thread subscribers run before the
                // preference holds the new recall value. An error response leaves the stored flag
                // unchanged.
                new PreferenceController(context).setRecallNeeded(macAddress, bikeAPIModel.isRecall());
            }
        }, publishSubject::onError);
        return publishSubject;
    }

    public BikeAPIModel getLastBikeSync(final String macAddress) throws IOException {
        // Returns null for non-2xx responses, since Retrofit then gives no body.
        return webService.getLastBikeSync(macAddress).execute().body();
    }

    /**
     * Send Current Gps Info to the Api
     * @param latitude Latitude of the position
     * @param longitude Longitude of the position
     * @param source Source from where the Current Location was taken
     * @param timeStamp Time of the current position
     */
    @SuppressWarnings("UnusedReturnValue")
    public PublishSubject<?> sendCurrentGpsInfo(final String macAddress, final double latitude, final double longitude, final GeolocationType source, final Date timeStamp) throws SecurityException {
        final PublishSubject<?> publishSubject = PublishSubject.create();
        // "%f" always writes six decimals, so 45.4642 becomes "45.464200", with a dot in every locale.
        webService.sendGpsInfo(new GpsInfoBodyRequest(macAddress, String.format(Locale.US, "%f", longitude), String.format(Locale.US, "%f", latitude), source, ISO8601DateParser.toString(timeStamp, Locale.getDefault())))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(commonResponseAPIModel -> {
                    if (commonResponseAPIModel.isError()) publishSubject.onError(null);
                    else publishSubject.onCompleted();
                }, publishSubject::onError);
        return publishSubject;
    }

    public boolean sendCurrentGpsInfoSync(final String macAddress, final double latitude, final double longitude, final GeolocationType source, final Date timeStamp) throws IOException {
        Response<CommonResponse> response = webService.sendGpsInfoSync(new GpsInfoBodyRequest(macAddress, String.format(Locale.US, "%f", longitude), String.format(Locale.US, "%f", latitude), source, ISO8601DateParser.toString(timeStamp, Locale.getDefault()))).execute();
        // Returns true only for a 2xx status with a body that does not report an error. Transport
        // failures throw instead of returning false.
        return response.isSuccessful() && response.body() != null && !response.body().isError();
    }

    /**
     * Method for Saving the current bike into the Webservice DB
     * @param macId The mac ID of the bike
     * @param name The name of the bike
     * @param email The e-mail address of its owner
     * @param pin The pin for bike
     * @param firmwareVersion The firmware version of the bike
     */
    public PublishSubject<Void> registerBike(final String macId, final String name, final String email, final String pin, final String firmwareVersion) {
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        webService.saveBike(new BikeAPIModel(name, email, pin, macId, firmwareVersion)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(bikeResponse -> {
            // Any response the converter delivers completes the subject. Only transport or
            // conversion failures reach onError.
            publishSubject.onCompleted();
        }, publishSubject::onError);
        return publishSubject;
    }

    /**
     * Method for Saving the current bike into the Webservice DB
     * @param macId The mac ID of the bike
     * @param name The name of the bike
     * @param email The e-mail address of its owner
     * @param pin The pin for bike
     * @param firmwareVersion The firmware version of the bike
     * @param recall Whether the bike is recalled
     * @param stolen Whether the bike is stolen
     */
    public PublishSubject<Void> registerBike(final Context context, final String macId, final String name, final String email, final String pin, final String firmwareVersion, final boolean recall, final boolean stolen) {
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        webService.saveBike(new BikeAPIModel(name, email, pin, macId, firmwareVersion, recall, stolen))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bikeResponse -> {
                    // A successful registration always clears the stored recall flag, even when
                    // recall is passed as true. Nothing is stored on error.
                    new PreferenceController(context).setRecallNeeded(macId, false);
                    publishSubject.onCompleted();
                }, publishSubject::onError);
        return publishSubject;
    }

    public boolean registerBikeSync(final String macId, final String name, final String email, final String pin, final String firmwareVersion, final boolean recall, final boolean stolen) throws IOException {
        Response<CommonResponse> response = webService.saveBikeSync(new BikeAPIModel(name, email, pin, macId, firmwareVersion, recall, stolen)).execute();
        return response.isSuccessful() && response.body() != null && !response.body().isError();
    }

    /**
     * Get the bike "recall" value and reset the stored recall flag to false
     */
    public PublishSubject<Boolean> isRecall(final Context context, final String macAddress) {
        final PublishSubject<Boolean> publishSubject = PublishSubject.create();
        webService.getLastBike(macAddress).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bike -> {
                    if(bike.isError()) publishSubject.onError(new Error(bike.getErrorMessage()));
                    else {
                        publishSubject.onNext(bike.isRecall());
                        // The recall value is emitted first and the stored flag is cleared
                        // afterwards. The flag is cleared only when the server reports no error.
                        new PreferenceController(context).setRecallNeeded(macAddress, false);
                    }
                }, publishSubject::onError);
        return publishSubject;
    }

    /**
     * Send the last distance, rounded up, with the current date
     */
    @SuppressWarnings("UnusedReturnValue")
    public PublishSubject<?> saveLastKm(final String macAddress, final float value) {
        final PublishSubject<?> publishSubject = PublishSubject.create();

        final ArrayList<String> distances = new ArrayList<>();
        final ArrayList<String> dates = new ArrayList<>();
        // The distance is rounded up before sending: 12.1 becomes "13" and 12.0 stays "12". The
        // int cast turns NaN into "0" and clamps anything above Integer.MAX_VALUE to that value.
        distances.add(String.valueOf((int)Math.ceil(value)));
        // The request carries two parallel lists, so each distance needs one date at the same
        // index. Here both lists hold exactly one entry.
        dates.add(ISO8601DateParser.toString(new Date(), Locale.getDefault()));
        webService.sendPartialDistance(new KilometerUpdateRequest(distances, dates, Bike.purifiedAddress(macAddress)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(commonResponseAPIModel -> {
                    // Completes for any delivered response, without looking at the body.
                    publishSubject.onCompleted();
                }, publishSubject::onError);

        return publishSubject;
    }

    public boolean saveLastKmSync(String macAddress, float value) throws IOException {
        final ArrayList<String> distances = new ArrayList<>();
        final ArrayList<String> dates = new ArrayList<>();
        distances.add(String.valueOf((int)Math.ceil(value)));
        dates.add(ISO8601DateParser.toString(new Date(), Locale.getDefault()));
        Response<CommonResponse> response = webService.sendPartialDistanceSync(new KilometerUpdateRequest(distances, dates, Bike.purifiedAddress(macAddress))).execute();
        return response.isSuccessful() && response.body() != null && !response.body().isError();
    }

    public PublishSubject<Void> forgotPin(final String macAddress) {
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        // Completes for any delivered response, without looking at the body.
        webService.forgotPin(macAddress).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
            publishSubject.onCompleted();
        }, publishSubject::onError);
        return publishSubject;
    }

    public PublishSubject<Void> wrongPin(final String macAddress, final Date date) {
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        // The date is formatted on the calling thread, before the request is scheduled.
        final String dateString = ISO8601DateParser.toString(date, Locale.getDefault());
        webService.wrongPin(Bike.purifiedAddress(macAddress), dateString).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
            if (aVoid.isError()) publishSubject.onError(null);
            else publishSubject.onCompleted();
        }, publishSubject::onError);
        return publishSubject;
    }

    public boolean wrongPinSync(final String macAddress, final Date date) throws IOException {
        String dateString = ISO8601DateParser.toString(date, Locale.getDefault());
        Response<CommonResponse> response = webService.wrongPinSync(Bike.purifiedAddress(macAddress), dateString).execute();
        return response.isSuccessful() && response.body() != null && !response.body().isError();
    }

    /**
     * Send Email with an EmailBodyRequest Object
     * @return Void response that completes when everything is fine
     */
    public PublishSubject<Void> sendEmail(final String recipient, final String sender, final String subject, final String body, final String authorization) {
        final PublishSubject<Void> publishSubject = PublishSubject.create();
        webService.sendEmail(new EmailBodyRequest(recipient, sender, subject, body), authorization)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonResponseAPIModelResponse -> {
                    // This call yields the whole Response, so HTTP error codes arrive here as
                    // items rather than through onError. All three checks must pass before the
                    // call counts as completed.
                    if(commonResponseAPIModelResponse.isSuccessful() && commonResponseAPIModelResponse.body() != null && !commonResponseAPIModelResponse.body().isError()) {
                        publishSubject.onCompleted();
                    } else {
                        // message() is the HTTP status reason, so this text comes from the status
                        // line even when a 2xx body reports the error.
                        publishSubject.onError(new Throwable(commonResponseAPIModelResponse.message()));
                    }
                }, publishSubject::onError);
        return publishSubject;
    }

    public boolean sendEmailSync(String recipient, String sender, String subject, String body, String authorization) throws IOException {
        Response<CommonResponse> response = webService.sendEmailSync(new EmailBodyRequest(recipient, sender, subject, body), authorization).execute();
        return response.isSuccessful() && response.body() != null && !response.body().isError();
    }
}
