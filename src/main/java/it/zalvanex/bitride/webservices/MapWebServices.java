/*
 * Retrofit endpoints for service centers: a paged list wrapped in Response so callers can check
 * HTTP status, and a lookup by numeric id.
 */
package it.zalvanex.bitride.webservices;

import it.zalvanex.bitride.webservices.datamodel.response.CommonResponse;
import it.zalvanex.bitride.webservices.datamodel.response.MapResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MapWebServices {
    /**
     * A null page or pageSize is left out of the query string.
     */
    @GET("ServiceCenters")
    Observable<Response<MapResponse>> getServiceCenterList(@Query("page") Integer page, @Query("pageSize") Integer pageSize);

    @GET("ServiceCenters/{id}")
    Observable<CommonResponse> getServiceCenterById(
            @Path("id") int serviceCenterId);

}
