/*
 * Manages the list of saved bikes and which of them are marked favourite; the favourite flag is
 * stored on each Bike in shared preferences. The first time bikes are seen, getBikeList marks up
 * to two of them as initial favourites. It records their addresses in a separate preferences file
 * under numbered keys, so they are not picked again, and resetInitialFavouriteBikes clears those
 * keys. toggleFavourite keeps the number of favourites within the maximum by unmarking others
 * before it marks a new one.
 */
package it.zalvanex.bitride.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import it.zalvanex.bikesdk.data_structures.Bike;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyDevicesController {

    /**
     * Number of numbered keys, ending in _1 and _2, that record the addresses of initial
     * favourites.
     */
    private final static int INITIAL_FAVOURITES_BIKES_COUNT = 2;
    private final static String INITIAL_FAVOURITES_BIKES_SHARED_PREFERENCES_KEY = "it.zalvanex.bitride.initial_favourites_bikes_key";
    private final static String INITIAL_FAVOURITES_PREFERENCES_FILE_NAME = "it.zalvanex.bitride.favourites_bikes_preferences";
    private final static int MAX_FAVOURITES_BIKES = 2;

    private Context context;

    public MyDevicesController(Context context) {
        this.context = context;
    }

    public List<Bike> getBikeList() {
        List<Bike> savedBikes = Bike.retrieveBikesListFromSharedPreferences(context);
        // Inizia a mettere tra i favoriti le prime due bici nella lista
        if (savedBikes != null && savedBikes.size() > 0) {
            // Number of empty slots among the numbered keys; when both are filled, no bike is
            // marked.
            int remainingInitialFavouriteBikes = remainingInitialFavouriteBikes();
            List<String> initialFavouriteBikesAddresses = initialFavouriteBikesMacAddressess();
            if (remainingInitialFavouriteBikes > 0) {
                // For each free slot, the first bike in list order whose address is not yet
                // recorded is marked and saved, and its address is written under the key numbered
                // by the list's new size. Example: with no slots filled and three bikes, the first
                // two become favourites under keys _1 and _2.
                for (int favouritePosition = 0; favouritePosition < remainingInitialFavouriteBikes; ++favouritePosition) {
                    for (int i = 0; i < savedBikes.size(); ++i) {
                        Bike bike = savedBikes.get(i);
                        if (!initialFavouriteBikesAddresses.contains(bike.getAddress())) {
                            bike.setFavourite(true);
                            bike.saveIntoSharedPreferences(context);
                            initialFavouriteBikesAddresses.add(bike.getAddress());
                            SharedPreferences sp = getPreferenceFile();
                            sp.edit().putString(getKeyForInitialFavouriteBike(initialFavouriteBikesAddresses.size()), bike.getAddress()).apply();
                            break;
                        }
                    }
                }
            }
        }
        // The bikes marked above are the objects in this list, so callers see the new favourite
        // flags.
        return savedBikes;
    }

    public void toggleFavourite(Bike bike) {
        if (bike.isFavourite()) {
            bike.setFavourite(false);
            bike.saveIntoSharedPreferences(context);
        } else {
            List<Bike> savedBikes = Bike.retrieveBikesListFromSharedPreferences(context);
            List<Bike> favouriteBikes = new ArrayList<>();
            for (Bike savedBike : savedBikes) {
                if (savedBike.isFavourite()) {
                    favouriteBikes.add(savedBike);
                }
            }
            // With two or more favourites, enough are unmarked from the end of the list to leave
            // one below the maximum before the new one is added. For example, 3 favourites gives 3
            // - 2 + 1 = 2 removed, leaving 1, and the new bike makes 2.
            if (favouriteBikes.size() >= INITIAL_FAVOURITES_BIKES_COUNT) {
                // Toglie dai favoriti le bici in eccesso, partendo dalle ultime della lista,
                // per fare posto a quella nuova
                int favouritesBikesRemoved = 0;
                for (int i = favouriteBikes.size() - 1; i >= 0; i--) {
                    Bike favouriteBike = favouriteBikes.get(i);
                    if (favouritesBikesRemoved < favouriteBikes.size() - MAX_FAVOURITES_BIKES + 1) {
                        favouriteBike.setFavourite(false);
                        favouriteBike.saveIntoSharedPreferences(context);
                        ++favouritesBikesRemoved;
                    }
                }
            }
            bike.setFavourite(true);
            bike.saveIntoSharedPreferences(context);
        }
    }

    public void resetInitialFavouriteBikes() {
        for (int i = 0; i < INITIAL_FAVOURITES_BIKES_COUNT; ++i) {
            SharedPreferences sp = getPreferenceFile();
            // Only the recorded addresses are removed; favourite flags already saved on the bikes
            // stay as they are.
            sp.edit().remove(getKeyForInitialFavouriteBike(i + 1)).apply();
        }
    }

    private SharedPreferences getPreferenceFile() {
        return context.getSharedPreferences(INITIAL_FAVOURITES_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    private String getKeyForInitialFavouriteBike(int initialFavouriteBikeNumber) {
        // Builds keys made of the base key followed by "_1" or "_2"; the number is formatted with
        // the default locale.
        return String.format(Locale.getDefault(),
                "%s_%d",
                INITIAL_FAVOURITES_BIKES_SHARED_PREFERENCES_KEY,
                initialFavouriteBikeNumber);
    }

    private int remainingInitialFavouriteBikes() {
        int remainingFavouriteBikes = 0;
        for (int i = 0; i < INITIAL_FAVOURITES_BIKES_COUNT; ++i) {
            SharedPreferences sp = getPreferenceFile();
            // An empty or missing entry counts as a free slot.
            String savedBikeMacAddress = sp.getString(getKeyForInitialFavouriteBike(i + 1), "");
            if (savedBikeMacAddress.isEmpty()) {
                ++remainingFavouriteBikes;
            }
        }
        return remainingFavouriteBikes;
    }

    private List<String> initialFavouriteBikesMacAddressess() {
        List<String> initialFavouriteMacAddresses = new ArrayList<>();
        for (int i = 0; i < INITIAL_FAVOURITES_BIKES_COUNT; ++i) {
            SharedPreferences sp = getPreferenceFile();
            String savedBikeMacAddress = sp.getString(getKeyForInitialFavouriteBike(i + 1), "");
            if (!savedBikeMacAddress.isEmpty()) {
                initialFavouriteMacAddresses.add(savedBikeMacAddress);
            }
        }
        return initialFavouriteMacAddresses;
    }

}
