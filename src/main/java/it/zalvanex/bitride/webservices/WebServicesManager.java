package it.zalvanex.bitride.webservices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.GeolocationType;
import it.zalvanex.bikesdk.utils.ISO8601DateParser;
import it.zalvanex.bikesdk.webservices.datamodel.request.GpsInfoBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.EmailBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.EolParamsRequest;
import it.zalvanex.bitride.webservices.datamodel.request.UserProfileBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.UserRegistrationBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.response.CommonResponse;
import it.zalvanex.bitride.webservices.datamodel.response.EolResponse;
import it.zalvanex.bitride.webservices.datamodel.response.UserDataResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Each method starts its request before returning a PublishSubject. Results are posted to the main
 * thread, so a caller on the main thread that subscribes before yielding receives them, while
 * later subscribers miss them.
 */
public class WebServicesManager {
    private static final boolean DEBUG = false;
    private static final String ZALVANEX_BASE_URL = "https://backend.example/api/app/";
    private ZalvaNexWebServices webService;

    public WebServicesManager() {
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Bodies and headers carry credentials, so they are only logged in debug builds
        logging.setLevel(DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        // Retrofit requires the base URL to end with "/", and the relative paths in
        // ZalvaNexWebServices resolve against it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ZALVANEX_BASE_URL.replace("https://backend.example", System.getProperty("bitride.server.url", "https://backend.example")))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        webService = retrofit.create(ZalvaNexWebServices.class);
    }

    /**
     * Manda una mail per il supporto clienti.
     *
     * @param to      l'email del destinatario
     * @param from    l'email del mittente
     * @param subject l'oggetto della email
     * @param message il messaggio del supporto
     * @param auth    le credenziali per l'auth dell'user (String conformata)
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<CommonResponse> sendSupportEmail(String to, String from, String subject, String message, String auth) {
        final PublishSubject<CommonResponse> observer = PublishSubject.create();

        EmailBodyRequest emailReq = new EmailBodyRequest(to, from, subject, message);
        webService.sendSupportEmail(emailReq, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CommonResponse>>() {
                    @Override
                    public void onCompleted() {
                        observer.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e("Errore durante l'invio della mail");
                        observer.onError(e);
                    }

                    @Override
                    public void onNext(Response<CommonResponse> response) {
                        // A 2xx reply can still carry an error flag in its body. That case fails
                        // with the body's message, while non-2xx replies fail with the HTTP reason
                        // phrase.
                        if (response.isSuccessful()) {
                            if (responseContainsError(response)) {
                                Timber.d("Errore restituito dall'invio della mail:" + response);
                                observer.onError(new Throwable(response.body().getErrorMessage()));
                            } else {
                                Timber.d("Mail inviata correttamente");
                                observer.onNext(response.body());
                            }
                        } else {
                            Timber.e("Errore restituito dall'invio della mail:" + response);
                            observer.onError(new Throwable(response.message()));
                        }
                    }
                });
        return observer;
    }

    /**
     * Effettua la login tramite l'email e la password dell'utente
     *
     * @param email    l'email dell'utente
     * @param password la password dell'utente
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<UserDataResponse> login(String email, String password) {
        final PublishSubject<UserDataResponse> observer = PublishSubject.create();

        // Builds a Basic auth header value from email and password.
        String credentials = Credentials.basic(email, password);
        webService.getUserProfile(credentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        observer.onNext(response.body());
                    } else {
                        String errorMessage;

                        try {
                            // The server's error text is read from the "Message" field of the JSON
                            // error body. If the body cannot be read or parsed, the HTTP reason
                            // phrase is used instead.
                            JsonObject errorBody = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
                            errorMessage = errorBody.get("Message").getAsString();
                        } catch (IOException | RuntimeException e) {
                            Timber.e("Errore durante il decoding del JSON nel corpo dell'errore %s", e.getLocalizedMessage());
                            errorMessage = response.message();
                        }

                        observer.onError(new Exception(errorMessage));
                    }
                }, observer::onError);
        return observer;
    }


    /**
     * Permette di effettuare il reset della password associata ad un utente
     *
     * @param email l'email dell'utente
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<Void> resetPassword(String email) {
        final PublishSubject<Void> observer = PublishSubject.create();
        webService.resetPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (!response.isError()) {
                        observer.onCompleted();
                    } else {
                        observer.onError(new Exception(response.getErrorMessage()));
                    }
                }, e -> observer.onError(new Exception(e.getLocalizedMessage())));
        return observer;
    }

    /**
     * Permette di aggiornare i dati anagrafici dell'utente.
     *
     * @param firstName il nome
     * @param lastName  il cognome
     * @param email     l'indirizzo email
     * @param password  la nuova password
     * @param username  l'username dell'account
     * @param oldPassword la password dell'account
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<Void> updateProfile(String firstName, String lastName, String email, String password,
                                              String username, String oldPassword) {
        final PublishSubject<Void> observer = PublishSubject.create();

        // Sent as Basic auth, with the account's current username and password.
        String credentials = Credentials.basic(username, oldPassword);
        UserProfileBodyRequest body = new UserProfileBodyRequest(firstName, lastName, email, password);
        webService.updateUserProfile(body, credentials)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isError()) {
                        observer.onError(new Exception(response.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, e -> observer.onError(e));

        return observer;
    }


    /**
     * Effettua la registrazione dell'utente.
     *
     * @param name     il nome dell'utente
     * @param surname  il cognome dell'utente
     * @param email    l'email dell'utente
     * @param password la password per effettuare le login
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<Void> registerUser(String name, String surname, String email, String password) {
        final PublishSubject<Void> observer = PublishSubject.create();

        // The registration date comes from the device clock at call time.
        String currentDate = ISO8601DateParser.toString(new Date(), Locale.getDefault());

        UserRegistrationBodyRequest body = new UserRegistrationBodyRequest(name, surname, email, password, currentDate);
        webService.registerUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isError()) {
                        observer.onError(new Exception(response.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, observer::onError);

        return observer;
    }

    /**
     * Richiede il codice di validazione all'indirizzo email fornito.
     *
     * @param forEmail l'indirizzo email sul quale richiedere la validazione
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<Void> requestEmailValidationCode(String forEmail) {
        final PublishSubject<Void> observer = PublishSubject.create();

        webService.requestEmailValidationCode(forEmail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonResponse -> {
                    if (commonResponse.isError()) {
                        observer.onError(new Exception(commonResponse.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, observer::onError);

        return observer;
    }

    /**
     * Permette di verificare la validità di un codice di convalida email.
     *
     * @param email        la mail nella quale è stato inviato il codice
     * @param securityCode il codice da convalidare
     * @return il PublishSubject per l'osservazione del risultato
     */
    public PublishSubject<Void> validateEmailWithCode(String email, String securityCode) {
        final PublishSubject<Void> observer = PublishSubject.create();

        webService.validateCode(email, securityCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isError()) {
                        observer.onError(new Exception(response.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, observer::onError);
        return observer;

    }

    public PublishSubject<Void> saveEolParams(String mac, String firmwareDate, int eolVersion, int iGears,
                                              int levelCount, String nodeFirmwarevers,
                                              String nodeHwvers, String nodeSerial) {
        final PublishSubject<Void> observer = PublishSubject.create();

        EolParamsRequest body = new EolParamsRequest(mac, firmwareDate, eolVersion, iGears, levelCount,
                nodeFirmwarevers, nodeHwvers, nodeSerial);

        webService.saveEolParamsForBike(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isError()) {
                        // Subscribers receive java.lang.Error here, not Exception as in the other
                        // methods.
                        observer.onError(new Error(response.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, observer::onError);

        return observer;
    }


    public PublishSubject<?> sendCurrentGpsInfo(String macAddr, double latitude, double longitude, GeolocationType typeOfGPS, Date occuredOn) throws SecurityException{
        final PublishSubject<?> observer = PublishSubject.create();

        // Coordinates are formatted with "%f", giving six decimals with a dot in every locale.
        GpsInfoBodyRequest requestBody = new GpsInfoBodyRequest(macAddr,
                String.format(Locale.US, "%f", longitude),
                String.format(Locale.US, "%f", latitude),
                typeOfGPS,
                ISO8601DateParser.toString(occuredOn, Locale.getDefault()));

        webService.sendGpsInfo(requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isError()) {
                        observer.onError(new Exception(response.getErrorMessage()));
                    } else {
                        observer.onCompleted();
                    }
                }, observer::onError);
        return observer;
    }

    public void getEndOfLineInformationsForMacAddress(String macAddress, Callback<EolResponse> onResponse) {
        String btMacAddress = Bike.purifiedAddress(macAddress);
        // Plain Retrofit call: on Android, the callback runs on the main thread.
        webService.getEol(btMacAddress).enqueue(onResponse);
    }

    /**
     * A null body counts as no error.
     */
    private boolean responseContainsError(Response<CommonResponse> response) {
        return response.body() != null && response.body().isError();
    }
}
