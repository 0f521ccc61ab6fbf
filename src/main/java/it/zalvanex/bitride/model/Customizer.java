/*
 * Static lookups that turn a stored bike, a device name, a device type or a customer value into
 * drawable IDs, a tinted icon bitmap, a color int or a link string. The device-based lookups first
 * settle on a bike or customer and then reuse the customer-based ones: the MAC-address lookup
 * loads the Bike saved for that address and passes it to getLogoResourceIdForBike, the device-type
 * lookup picks a customer for getExtendedLogoResourseIdForCustomer, and getIconTypeForBike tints
 * through colorForCustomer. The class has no fields, so calls share no state.
 */
package it.zalvanex.bitride.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.zalvanex.bikesdk.data_structures.Bike;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bitride.R;
import it.zalvanex.bitride.model.enums.DeviceType;
import it.zalvanex.bitride.utils.BitmapUtils;

import timber.log.Timber;

/**
 * Maps a bike's customer or device type to brand logos, icons, colors and links. Anything
 * unmatched falls back to the Zalvanex entry.
 */
public class Customizer {

    /**
     * Prefers the bike stored in shared preferences under this MAC address; only when none is
     * stored does it guess from the protocol detected in the device name. For example, a name
     * detected as SMARTPED with no stored bike gives icon_flykly.
     */
    public static int getLogoResourceIdForDeviceMacAddressAndName(Context context, String deviceMacAddress, String deviceName) {

        Bike bike = Bike.retrieveFromSharedPreferences(context, deviceMacAddress);

        int logoResourceId;

        if(bike == null) {

            // With no stored bike, only the FlyKly-family protocols get their own logo. Every
            // other protocol keeps the Zalvanex icon.
            SupportedProtocol supportedProtocol = SupportedProtocol.detectProtocol(deviceName);

            logoResourceId = R.drawable.icon_zalvanex;

            switch(supportedProtocol) {

                case FLYKLY:
                case SMARTPED:
                case DEMO_FLYKLY:
                    logoResourceId = R.drawable.icon_flykly;
                    break;
            }


        }
        else {
            // A stored bike is mapped by its customer, not its protocol, so a stored bike whose
            // customer is not FLYKLY gets that customer's logo even on a FlyKly-family protocol.
            logoResourceId = getLogoResourceIdForBike(bike);
        }

        return logoResourceId;
    }

    /**
     * Returns the small icon for the bike's customer; a null bike or a customer with no case below
     * keeps icon_zalvanex.
     */
    public static int getLogoResourceIdForBike(Bike bike) {

        int logoResourceId = R.drawable.icon_zalvanex;

        if(bike != null) {

            switch(bike.getCustomer()) {

                case ZALVANEX:
                    logoResourceId = R.drawable.icon_zalvanex;
                    break;
                case SPARTA:
                    logoResourceId = R.drawable.icon_sparta;
                    break;
                case VITTORIA:
                    logoResourceId = R.drawable.icon_vittoria;
                    break;
                case FLYKLY:
                    logoResourceId = R.drawable.icon_flykly;
                    break;
                case COOPER:
                    logoResourceId = R.drawable.icon_cooper;
                    break;
                case VELLO:
                    logoResourceId = R.drawable.icon_vello;
                    break;
                case KOSTKA:
                    logoResourceId = R.drawable.icon_kotska;
                    break;
                case FIXIE:
                    logoResourceId = R.drawable.icon_fixie;
                    break;
                case ORTLER:
                    logoResourceId = R.drawable.icon_ortler;
                    break;
            }

        }

        return logoResourceId;
    }

    /**
     * SMART_WHEEL always uses the FlyKly logo, whatever the customer. A device type that is not
     * listed uses Zalvanex.
     */
    public static int getExtendedLogoResourceIdForDeviceTypeAndCustomer(DeviceType deviceType, Customer customer) {
        Customer innerCustomer = Customer.ZALVANEX;

        // Example: SMART_PED with SPARTA resolves to SPARTA and gives ext_logo_sparta, while
        // SMART_WHEEL with SPARTA resolves to FLYKLY and gives ext_logo_flykly.
        switch(deviceType) {

            case BIKE:
            case BIKE_PLUS:
            case SMART_PED:
                innerCustomer = customer;
                break;
            case SMART_WHEEL:
                innerCustomer = Customer.FLYKLY;
                break;
        }

        return getExtendedLogoResourseIdForCustomer(innerCustomer);
    }

    /**
     * Returns the wide logo for a customer, defaulting to ext_logo_zalvanex for a customer with no
     * case. COOPER maps to the small icon_cooper drawable rather than an ext_logo resource. A null
     * customer throws NullPointerException at the switch.
     */
    public static int getExtendedLogoResourseIdForCustomer(Customer customer) {

        int logoResourceId = R.drawable.ext_logo_zalvanex;

        switch(customer) {

            case ZALVANEX:
                logoResourceId = R.drawable.ext_logo_zalvanex;
                break;
            case SPARTA:
                logoResourceId = R.drawable.ext_logo_sparta;
                break;
            case VITTORIA:
                logoResourceId = R.drawable.ext_logo_vittoria;
                break;
            case FLYKLY:
                logoResourceId = R.drawable.ext_logo_flykly;
                break;
            case COOPER:
                logoResourceId = R.drawable.icon_cooper;
                break;
            case VELLO:
                logoResourceId = R.drawable.ext_logo_vello;
                break;
            case KOSTKA:
                logoResourceId = R.drawable.ext_logo_kostka;
                break;
            case FIXIE:
                logoResourceId = R.drawable.ext_logo_fixie;
                break;
            case ORTLER:
                logoResourceId = R.drawable.ext_logo_ortler;
                break;
        }

        return logoResourceId;
    }

    /**
     * Returns the device-type icon, tinted with the customer color unless the customer is ZALVANEX or
     * FLYKLY. The plain bike icon is decoded first, so it is what gets returned when the bike is
     * null or its type cannot be read.
     */
    public static Bitmap getIconTypeForBike(Context context, Bike bike) {

        // Starts as the bike icon, so BIKE, BIKE_PLUS and any type without a case decode icon_bike
        // again at the second decode.
        int iconResourceId = R.drawable.icon_bike;

        Bitmap myBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_bike);

        if(bike != null) {

            try {

                // Only StringIndexOutOfBoundsException is caught below; any other exception from
                // this block reaches the caller.
                DeviceType deviceType = DeviceType.fromBike(bike);

                switch(deviceType) {

                    case BIKE:
                    case BIKE_PLUS:
                        // Nothing to do here...
                        break;
                    case SMART_PED:
                        iconResourceId = R.drawable.icon_smart_ped;
                        break;
                    case SMART_WHEEL:
                        iconResourceId = R.drawable.icon_smart_wheel;
                        break;
                }

                // Decodes again even for the bike types, so the default bitmap is replaced as soon
                // as the device type is known.
                myBitmap = BitmapFactory.decodeResource(context.getResources(), iconResourceId);

                // A customer with no case here also gets the untinted icon.
                switch (bike.getCustomer()) {

                    case ZALVANEX:
                    case FLYKLY:
                        // Nothing here
                        break;
                    case SPARTA:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.SPARTA));
                        break;
                    case VITTORIA:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.VITTORIA));
                        break;
                    case COOPER:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.COOPER));
                        break;
                    case VELLO:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.VELLO));
                        break;
                    case KOSTKA:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.KOSTKA));
                        break;
                    case FIXIE:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.FIXIE));
                        break;
                    case ORTLER:
                        myBitmap = BitmapUtils.tintImage(myBitmap, colorForCustomer(context, Customer.ORTLER));
                        break;
                }

            } catch (StringIndexOutOfBoundsException e) {
                // After logging, the method returns the last bitmap assigned: the plain bike icon
                // if the type lookup threw, or the untinted type icon if the failure came later.
                Timber.e("Il nome della bici passato non sembra essere conforme agli standard '%s'", bike.getName());
            }
        }

        return myBitmap;
    }

    /**
     * Returns the customer's brand color as a color int from resources. FLYKLY has its own color
     * here, even though getIconTypeForBike never tints for FLYKLY.
     */
    public static int colorForCustomer(Context context, Customer customer) {

        // Default for ZALVANEX and for customers with no case below.
        int color = context.getResources().getColor(R.color.zalvanex_dark_green);

        switch (customer) {


            case ZALVANEX:
                // Nothing here
                break;
            case FLYKLY:
                color = context.getResources().getColor(R.color.flykly_light_blue);
                break;
            case SPARTA:
                color = context.getResources().getColor(R.color.sparta_red);
                break;
            case VITTORIA:
                color = context.getResources().getColor(R.color.vittoria_red);
                break;
            case COOPER:
                color = context.getResources().getColor(R.color.cooper_red);
                break;
            case VELLO:
                color = context.getResources().getColor(R.color.vello_blue);
                break;
            case KOSTKA:
                color = context.getResources().getColor(R.color.kotska_red);
                break;
            case FIXIE:
                color = context.getResources().getColor(R.color.fixie_red);
                break;
            case ORTLER:
                color = context.getResources().getColor(R.color.ortler_black);
                break;
        }

        return color;
    }

    /**
     * Uses the same switch layout as colorForCustomer and the logo lookups. A Customer value added
     * without a case in each of these lookups falls back to the Zalvanex entry in every one of
     * them.
     */
    public static String linkForCustomer(Context context, Customer customer) {

        // Default for ZALVANEX and for customers with no case below.
        String link = context.getString(R.string.customers_zalvanex_link);

        switch (customer) {


            case ZALVANEX:
                // Nothing here
                break;
            case FLYKLY:
                link = context.getString(R.string.customers_flykly_link);
                break;
            case SPARTA:
                link = context.getString(R.string.customers_sparta_link);
                break;
            case VITTORIA:
                link = context.getString(R.string.customers_vittoria_link);
                break;
            case COOPER:
                link = context.getString(R.string.customers_cooper_link);
                break;
            case VELLO:
                link = context.getString(R.string.customers_vello_link);
                break;
            case KOSTKA:
                link = context.getString(R.string.customers_kotska_link);
                break;
            case FIXIE:
                link = context.getString(R.string.customers_fixie_link);
                break;
            case ORTLER:
                link = context.getString(R.string.customers_ortler_link);
                break;
        }

        return link;
    }
}
