/*
 * Plain holder for one service center's name, contact details, description and coordinates; boxed
 * number types let absent values stay null.
 */
package it.zalvanex.bitride.webservices.datamodel.response;

import java.io.Serializable;

public class ServiceCenter implements Serializable {

    public Integer id;
    public String scAddress;
    public String scDescription;
    public String scEmail;
    public Double scLatitude;
    public Double scLongitude;
    public String scName;
    public String scPhoneNumber;
    public Integer scServiceCenterType;
}
