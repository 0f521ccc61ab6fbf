/*
 * Builds the inside of a map marker's info window from the ServiceCenter stored in the marker's
 * tag, filling in name, description, address, email and phone, each with a typeface. Because
 * getInfoWindow returns null, the map keeps its default window frame and calls getInfoContents for
 * the content.
 */
package it.zalvanex.bitride.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.utils.BitrideFonts;
import it.zalvanex.bitride.webservices.datamodel.response.ServiceCenter;

public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public CustomInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A fresh view is inflated on every call, and the map draws the returned view as a static
        // image.
        View v = LayoutInflater.from(context).inflate(R.layout.custominfowindow, null);
        // MapFragment tags each marker it adds with its ServiceCenter, so this cast holds for
        // those markers.
        ServiceCenter serviceCenter = (ServiceCenter) marker.getTag();
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) v.findViewById(R.id.tvDescription);
        TextView tvAddress = (TextView) v.findViewById(R.id.tvAddress);
        TextView tvEmail = (TextView) v.findViewById(R.id.tvEmail);
        TextView tvPhone = (TextView) v.findViewById(R.id.tvPhoneNumber);

        tvTitle.setTypeface(BitrideFonts.getRegularTypeface(context));
        // The description is bold; every other field uses the regular typeface.
        tvDesc.setTypeface(BitrideFonts.getBoldTypeface(context));
        tvAddress.setTypeface(BitrideFonts.getRegularTypeface(context));
        tvEmail.setTypeface(BitrideFonts.getRegularTypeface(context));
        tvPhone.setTypeface(BitrideFonts.getRegularTypeface(context));

        tvTitle.setText(serviceCenter.scName);
        tvDesc.setText(serviceCenter.scDescription);
        tvAddress.setText(serviceCenter.scAddress);
        tvEmail.setText(serviceCenter.scEmail);
        tvPhone.setText(serviceCenter.scPhoneNumber);

        return v;
    }
}
