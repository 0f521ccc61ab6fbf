/*
 * Wraps a list of service centers; data starts null until assigned.
 */
package it.zalvanex.bitride.webservices.datamodel.response;

import java.util.ArrayList;

public class MapResponse {

    public ArrayList<ServiceCenter> data;
}
