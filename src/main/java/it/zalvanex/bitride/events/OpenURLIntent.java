/*
 * Plain holder for one URL string. It is not an Android Intent.
 */
package it.zalvanex.bitride.events;

public class OpenURLIntent {

    private String url;

    public OpenURLIntent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
