/*
 * Retrofit endpoints of the app backend, resolved against the base URL set in WebServicesManager.
 * GetEOL returns a Call that the caller enqueues, and the rest return RxJava Observables.
 * SendSupportEmail and GetUserProfile wrap the Response, so callers can read the HTTP status and
 * error body.
 */
package it.zalvanex.bitride.webservices;

import it.zalvanex.bikesdk.webservices.datamodel.request.GpsInfoBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.EmailBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.EolParamsRequest;
import it.zalvanex.bitride.webservices.datamodel.request.UserProfileBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.request.UserRegistrationBodyRequest;
import it.zalvanex.bitride.webservices.datamodel.response.CommonResponse;
import it.zalvanex.bitride.webservices.datamodel.response.EolResponse;
import it.zalvanex.bitride.webservices.datamodel.response.UserDataResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ZalvaNexWebServices {

    /**
     * The manager passes the address through Bike.purifiedAddress before calling this.
     */
    @GET("GetEOL")
    Call<EolResponse> getEol(
            @Query("mac") String macAddress);

    /**
     * The Authorization header takes a full value, such as the Basic credentials built by the
     * manager.
     */
    @POST("SendSupportEmail")
    Observable<Response<CommonResponse>> sendSupportEmail(
            @Body EmailBodyRequest body,
            @Header("Authorization") String auth);

    @GET("GetUserProfile")
    Observable<Response<UserDataResponse>> getUserProfile(
            @Header("Authorization") String auth);

    /**
     * Returning only the body makes a non-2xx reply arrive as an error on the Observable.
     */
    @POST("UpdateUserProfile")
    Observable<CommonResponse> updateUserProfile(
            @Body UserProfileBodyRequest body,
            @Header("Authorization") String auth);

    @GET("ResetBitridePassword")
    Observable<CommonResponse> resetPassword(
            @Query("Email") String email);

    @POST("AddUser")
    Observable<CommonResponse> registerUser(
            @Body UserRegistrationBodyRequest body);

    @GET("SendCodeToRegisterNewBitrideUser")
    Observable<CommonResponse> requestEmailValidationCode(
            @Query("email") String forEmail);

    /**
     * Both the email and the code travel as query parameters.
     */
    @GET("ValidateCode")
    Observable<CommonResponse> validateCode(
            @Query("email") String email,
            @Query("code") String securityCode);

    @POST("SaveEOLNew")
    Observable<CommonResponse> saveEolParamsForBike(
            @Body EolParamsRequest body
    );

    /**
     * Returns the bike SDK's CommonResponse type, not this app's.
     */
    @POST("AddBikeGeolocation")
    Observable<it.zalvanex.bikesdk.webservices.datamodel.response.CommonResponse> sendGpsInfo(
            @Body GpsInfoBodyRequest body
    );

}
