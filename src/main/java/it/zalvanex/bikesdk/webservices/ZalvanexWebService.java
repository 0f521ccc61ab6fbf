/*
 * Retrofit interface declaring the support server's endpoints as relative paths resolved against
 * the Retrofit base URL. Most endpoints are declared twice: a Call variant whose execute() blocks
 * and suits a worker thread, and an RxJava Observable variant for asynchronous use. Devices are
 * identified by the "mac" query parameter or inside the request body.
 */
package it.zalvanex.bikesdk.webservices;

import it.zalvanex.bikesdk.webservices.datamodel.BikeAPIModel;
import it.zalvanex.bikesdk.webservices.datamodel.request.EmailBodyRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.EolParamsRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.GpsInfoBodyRequest;
import it.zalvanex.bikesdk.webservices.datamodel.request.KilometerUpdateRequest;
import it.zalvanex.bikesdk.webservices.datamodel.response.BikeStatusResponse;
import it.zalvanex.bikesdk.webservices.datamodel.response.CommonResponse;
import it.zalvanex.bikesdk.webservices.datamodel.response.EolResponse;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

@SuppressWarnings("unused")
public interface ZalvanexWebService {
	@GET("GetLastBike")
	Call<BikeAPIModel> getLastBikeSync(@Query("mac") String macAddress);

	@GET("GetLastBike")
	Observable<BikeAPIModel> getLastBike(@Query("mac") String macAddress);

	@POST("AddBike")
	Call<CommonResponse> saveBikeSync(@Body BikeAPIModel bikeAPIModel);

	@POST("AddBike")
	Observable<CommonResponse> saveBike(@Body BikeAPIModel bikeAPIModel);

	@GET("BikeStatus")
	Call<BikeStatusResponse> getBikeStatusSync(@Query("mac") String macAddress);

	@GET("BikeStatus")
	Observable<BikeStatusResponse> getBikeStatus(@Query("mac") String macAddress);

	/**
	 * Offered only as a Call, so callers must execute or enqueue it themselves.
	 */
	@GET("GetEOL")
	Call<EolResponse> getEol(@Query("mac") String macAddress);

	@POST("AddKilometer")
	Call<CommonResponse> sendPartialDistanceSync(@Body KilometerUpdateRequest request);

	@POST("AddKilometer")
	Observable<CommonResponse> sendPartialDistance(@Body KilometerUpdateRequest request);

	/**
	 * Wrapping the body in Response lets subscribers read the HTTP status of any reply, where a
	 * plain body Observable signals non-2xx replies as an error; the Authorization header value is
	 * supplied per call.
	 */
	@POST("SendSupportEmail")
	Observable<Response<CommonResponse>> sendEmail(@Body EmailBodyRequest requestBody, @Header("Authorization") String authorization);

	@POST("SendSupportEmail")
	Call<CommonResponse> sendEmailSync(@Body EmailBodyRequest requestBody, @Header("Authorization") String authorization);

	@POST("AddBikeGeolocation")
	Observable<CommonResponse> sendGpsInfo(@Body GpsInfoBodyRequest requestBody);

	@POST("AddBikeGeolocation")
	Call<CommonResponse> sendGpsInfoSync(@Body GpsInfoBodyRequest requestBody);

	/**
	 * Offered only as an Observable, with no blocking variant.
	 */
	@POST("SaveEOLNew")
	Observable<CommonResponse> saveEolParamsForBike(@Body EolParamsRequest eolParams);

	@GET("ForgotPin")
	Observable<CommonResponse> forgotPin(@Query("mac") String macAddress);

	/**
	 * The date goes out as a plain string, so its format is fixed by the caller.
	 */
	@GET("WrongPin")
	Observable<CommonResponse> wrongPin(@Query("mac") String macAddress, @Query("date") String startDate);

	@GET("WrongPin")
	Call<CommonResponse> wrongPinSync(@Query("mac") String macAddress, @Query("date") String startDate);
}
