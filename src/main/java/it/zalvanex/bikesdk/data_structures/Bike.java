/*
 * Keeps each bike's settings in the app's default SharedPreferences, one key per field, built from
 * the MAC address with its colons removed plus a fixed suffix. The static helpers scan those keys
 * to test, count, load and list bikes. retrieveFromSharedPreferences and
 * retrieveBikesListFromSharedPreferences create an empty Bike, set its address and fill it through
 * updateFieldsFromSharedPreferences. saveIntoSharedPreferences and deleteFromSharedPreferences
 * write and remove keys with the same suffixes. Loading also turns a pending cached customer into
 * the stored customer and removes the cache key. The name helpers split a bike name at its first
 * underscore, or at its first hyphen if there is none.
 */
package it.zalvanex.bikesdk.data_structures;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import it.zalvanex.bikesdk.PreferenceController;
import it.zalvanex.bikesdk.enums.Customer;
import it.zalvanex.bikesdk.enums.SupportedProtocol;
import it.zalvanex.bikesdk.utils.ISO8601DateParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

public class Bike {

    /**
     * Kept without colons by setAddress and by the static loaders, which purify before assigning;
     * getAddress strips colons again in any case.
     */
    private String address;
    private String email;
    private String pin;
    private String name;
    private String fwVersion;
    private Customer customer;
    private Date registrationDate;
    private float lastTotalKmSent;
    private boolean favourite;
    private boolean stolen;
    private boolean recall;
    /**
     * Pending customer value. On the next load it replaces customer, is written under the customer
     * key, and its own key is removed.
     */
    private Customer cachedCustomer;
    /**
     * The three gear and wheel values load as 0 when their keys are missing.
     */
    private int wheelLength;
    private int frontRingGear;
    private int rearRingGear;
    private String hubSerialNumber;
    /**
     * Written by saveIntoSharedPreferences; the constructor with arguments starts it at 0.
     */
    private int resetKmAttemps;

    /**
     * A full key is the purified address followed by a suffix, e.g. "AA:BB:CC:DD:EE:FF" with the
     * PIN suffix gives "AABBCCDDEEFF_pin_v3". Every method here builds keys the same way, so
     * changing a suffix hides data saved under the old one.
     */
    private static final String SHARED_PREFERENCES_BIKE_PIN_SUFFIX = "_pin_v3";
    private static final String SHARED_PREFERENCES_BIKE_EMAIL_SUFFIX = "_email_v3";
    private static final String SHARED_PREFERENCES_BIKE_NAME_SUFFIX = "_name_v3";
    private static final String SHARED_PREFERENCES_BIKE_FW_VERSION_SUFFIX = "_fwversion_v3";
    private static final String SHARED_PREFERENCES_BIKE_CUSTOMER_SUFFIX = "_customer_v3";
    private static final String SHARED_PREFERENCES_BIKE_REG_DATE_SUFFIX = "_reg_date_v3";
    private static final String SHARED_PREFERENCES_BIKE_FAVOURITE_SUFFIX = "_favourite_v3";
    private static final String SHARED_PREFERENCES_BIKE_LAST_TOTAL_KM_SENT_SUFFIX = "_last_total_km_sent_v3";
    private static final String SHARED_PREFERENCES_BIKE_RECALL_SUFFIX = "_recall_v3";
    private static final String SHARED_PREFERENCES_BIKE_STOLEN_SUFFIX = "_stolen_v3";
    private static final String SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX = "_cache_customer_v3";
    private static final String SHARED_PREFERENCES_BIKE_WHEEL_LENGTH_SUFFIX = "_wheel_length_v3";
    private static final String SHARED_PREFERENCES_BIKE_FRONT_RING_GEAR_SUFFIX = "_front_ring_gear_v3";
    private static final String SHARED_PREFERENCES_BIKE_REAR_RING_GEAR_SUFFIX = "_rear_ring_gear_v3";
    private static final String SHARED_PREFERENCES_BIKE_HUB_SERIAL_NUMBER_SUFFIX = "_hub_serial_number_v3";
    private static final String SHARED_PREFERENCES_BIKE_RESETKM_ATTEMPS = "_resetkm_attemps_v3";


    /**
     * The PIN key marks a saved bike. The null check runs first, so a null address returns false
     * without touching preferences.
     */
    public static boolean areSomeInfosSavedForBikeWithMacAddress(Context context, String address){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        return address != null && sharedPreferences.getString(purifiedAddress(address) + SHARED_PREFERENCES_BIKE_PIN_SUFFIX, null) != null;
    }

    public static boolean areStolenAndRecallCachedForBikeWithMacAddress(Context context, String address){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        // Only the presence of the two keys matters, not their values. saveIntoSharedPreferences
        // always writes both flags, so any bike saved through it passes.
        return sharedPreferences.contains(purifiedAddress(address) + SHARED_PREFERENCES_BIKE_RECALL_SUFFIX) && sharedPreferences.contains(purifiedAddress(address) + SHARED_PREFERENCES_BIKE_STOLEN_SUFFIX);
    }

    /**
     * Counts a bike only when its PIN key holds a value and the loaded bike has a non-empty
     * address, name and PIN. A missing name loads as "", so TextUtils.isEmpty rejects it.
     */
    public static int bikeSavedCount(Context context){
        int count = 0;
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        Map<String, ?> keyMap = sharedPreferences.getAll();
        for(Map.Entry<String, ?> entry : keyMap.entrySet()){
            if(entry.getKey().endsWith(SHARED_PREFERENCES_BIKE_PIN_SUFFIX) && entry.getValue() != null) {
                // Removing the suffix rebuilds the bare address, e.g. "AABBCCDDEEFF_pin_v3"
                // becomes "AABBCCDDEEFF". The key exists, so the returned bike is not null.
                Bike bike = Bike.retrieveFromSharedPreferences(context, entry.getKey().replace(SHARED_PREFERENCES_BIKE_PIN_SUFFIX, ""));
                if(!TextUtils.isEmpty(bike.getAddress()) && !TextUtils.isEmpty(bike.getName()) && !TextUtils.isEmpty(bike.getPin())) count++;
            }
        }
        return count;
    }

    /**
     * Callers may pass the address with or without colons. Returns null when no PIN is stored,
     * otherwise a bike with every field loaded.
     */
    public static Bike retrieveFromSharedPreferences(Context context, String address){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        address = purifiedAddress(address);

        String pin = sharedPreferences.getString(address + SHARED_PREFERENCES_BIKE_PIN_SUFFIX, null);
        if(pin != null) {
            Bike bike = new Bike();
            bike.address = address;
            bike.updateFieldsFromSharedPreferences(context);
            return bike;
        }
        return null;
    }

    /**
     * Metodo che restituisce un arraylist delle {@link Bike} riferite tutte le bici salvate nelle sharedpreferences.
     */
    public static ArrayList<Bike> retrieveBikesListFromSharedPreferences(Context context){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        ArrayList<Bike> bikeArrayList = new ArrayList<>();

        for (Map.Entry<String, ?> item : sharedPreferences.getAll().entrySet()) {
            // Any key containing the name suffix adds a bike. There is no PIN check here, so a
            // bike with only a name key is listed with an empty PIN.
            if (item.getKey().contains(SHARED_PREFERENCES_BIKE_NAME_SUFFIX)) {
                // The address is the text before the first underscore, e.g. "AABBCCDDEEFF_name_v3"
                // gives "AABBCCDDEEFF".
                String macAddress = purifiedAddress(item.getKey().substring(0, item.getKey().indexOf("_")));
                Bike bike = new Bike();
                bike.address = macAddress;
                bike.updateFieldsFromSharedPreferences(context);
                bikeArrayList.add(bike);
            }
        }
        return bikeArrayList;
    }

    /**
     * Only colons are removed: "AA:BB:CC" becomes "AABBCC". A null address is returned as null.
     */
    public static String purifiedAddress(String address){
        if(address != null) return address.replace(":", "");
        return address;
    }

    /**
     * Metodo per recuperare il nome della bici cancellandovi con il device type.
     * (esempio bike.getName() restituisce S316_NOME o S316-NOME ma questo metodo restituisce il suo solo nome NOME.)
     *
     */
    public static String bikeNameWithoutType(String bikeName){
        // An underscore is searched first, so "A-B_C" splits at the underscore and gives "C".
        // bikeName must not be null.
        int indexUnderscore = bikeName.indexOf("_");
        if(indexUnderscore == -1) indexUnderscore = bikeName.indexOf("-");
        // Adding 1 skips the separator: "S316_NOME" has it at 4, so the result starts at 5 and is
        // "NOME". With no separator, -1 + 1 = 0 and the whole name is returned.
        indexUnderscore += 1;
        return bikeName.substring(indexUnderscore);
    }

    /**
     * Metodo per recuperare il device type della bici cancellandovi con il solo nome.
     * (esempio bike.getName() restituisce S316_NOME o S316-NOME ma questo metodo restituisce il suo solo device type S316.)
     *
     */
    public static String deviceTypeWithoutName(String bikeName){
        int indexUnderscore = bikeName.indexOf("_");
        if(indexUnderscore == -1) indexUnderscore = bikeName.indexOf("-");
        // "S316-NOME" has the hyphen at 4, so the result is "S316". A name with no separator is
        // returned whole.
        if(indexUnderscore != -1) return bikeName.substring(0, indexUnderscore);
        return bikeName;
    }

    /**
     * Used by the static loaders, which then set the address and fill the remaining fields from
     * preferences.
     */
    public Bike() {}

    public Bike(String address, String email, String pin, String name, String fwVersion, Customer customer, Date registrationDate, float lastTotalKmSent, boolean favourite, boolean stolen, boolean recall, Customer cachedCustomer, int wheelLength, int frontRingGear, int rearRingGear, String hubSerialNumber) {
        // Goes through setAddress so colons are stripped. The other fields are stored exactly as
        // passed.
        setAddress(address);
        this.email = email;
        this.pin = pin;
        this.name = name;
        this.fwVersion = fwVersion;
        this.customer = customer;
        this.registrationDate = registrationDate;
        this.lastTotalKmSent = lastTotalKmSent;
        this.favourite = favourite;
        this.stolen = stolen;
        this.recall = recall;
        this.cachedCustomer = cachedCustomer;
        this.wheelLength = wheelLength;
        this.frontRingGear = frontRingGear;
        this.rearRingGear = rearRingGear;
        this.hubSerialNumber = hubSerialNumber;
        this.resetKmAttemps = 0;
    }

    public String getAddress() {
        return purifiedAddress(address);
    }

    public void setAddress(String address) {
        this.address = purifiedAddress(address);
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null customer is replaced by ZALVANEX and kept on the object. saveIntoSharedPreferences reads
     * the field itself, so an unset customer is not written unless this getter ran first.
     */
    public Customer getCustomer() {
        if (customer == null)
            this.customer = Customer.ZALVANEX;

        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Worked out from the current name on every call; the protocol itself is never stored.
     */
    public SupportedProtocol getProtocol() {
        return SupportedProtocol.detectProtocol(getName());
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public float getLastTotalKmSent() {
        return lastTotalKmSent;
    }

    public void setLastTotalKmSent(float lastTotalKmSent) {
        this.lastTotalKmSent = lastTotalKmSent;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isStolen() {
        return stolen;
    }

    public void setStolen(boolean stolen) {
        this.stolen = stolen;
    }

    public boolean isRecall() {
        return recall;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public Customer getCachedCustomer() {
        return cachedCustomer;
    }

    public void setCachedCustomer(Customer cachedCustomer) {
        this.cachedCustomer = cachedCustomer;
    }

    public int getWheelLength() {
        return wheelLength;
    }

    public void setWheelLength(int wheelLength) {
        this.wheelLength = wheelLength;
    }

    public int getFrontRingGear() {
        return frontRingGear;
    }

    public void setFrontRingGear(int frontRingGear) {
        this.frontRingGear = frontRingGear;
    }

    public int getRearRingGear() {
        return rearRingGear;
    }

    public void setRearRingGear(int rearRingGear) {
        this.rearRingGear = rearRingGear;
    }

    public String getHubSerialNumber() {
        return hubSerialNumber;
    }

    public void setHubSerialNumber(String hubSerialNumber) {
        this.hubSerialNumber = hubSerialNumber;
    }

    public int getResetKmAttemps() {
        return resetKmAttemps;
    }

    /**
     * Sets the value that getResetKmAttemps returns and that saveIntoSharedPreferences writes.
     */
    public void setDeepResetAttemps(int resetKmAttemps) {
        this.resetKmAttemps = resetKmAttemps;
    }

    /**
     * Delegates to the static helper, so a null name throws here.
     */
    public String getBikeNameWithouthDeviceType(){
        return bikeNameWithoutType(getName());
    }

    public String getDeviceTypeNameWithoutBikeName(){
        return deviceTypeWithoutName(getName());
    }

    /**
     * All writes go through one editor. Null strings and a null customer or date are skipped, so
     * values already stored under those keys stay as they are. Flags, kilometres and gear values
     * are always written.
     */
    public void saveIntoSharedPreferences(Context context){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();

        if (getEmail() != null)
        editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_EMAIL_SUFFIX, getEmail());

        if (getName() != null)
        editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_NAME_SUFFIX, getName());

        if (getFwVersion() != null)
        editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_FW_VERSION_SUFFIX, getFwVersion());

        if (getPin() != null)
        editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_PIN_SUFFIX, getPin());

        // The field is read directly rather than through getCustomer, so no ZALVANEX default is
        // added here. Names are uppercased to match the Customer.valueOf lookups on load.
        if (customer != null)
            editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_CUSTOMER_SUFFIX, customer.name().toUpperCase());

        if (getRegistrationDate() != null)
            editor.putString(getAddress()+ SHARED_PREFERENCES_BIKE_REG_DATE_SUFFIX, ISO8601DateParser.toString(getRegistrationDate(), Locale.getDefault()));

        editor.putBoolean(getAddress() + SHARED_PREFERENCES_BIKE_STOLEN_SUFFIX, isStolen());
        editor.putBoolean(getAddress() + SHARED_PREFERENCES_BIKE_RECALL_SUFFIX, isRecall());
        editor.putBoolean(getAddress() + SHARED_PREFERENCES_BIKE_FAVOURITE_SUFFIX, isFavourite());
        editor.putFloat(getAddress() + SHARED_PREFERENCES_BIKE_LAST_TOTAL_KM_SENT_SUFFIX, getLastTotalKmSent());

        if (cachedCustomer != null)
            editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX, cachedCustomer.name().toUpperCase());

        editor.putInt(getAddress() + SHARED_PREFERENCES_BIKE_WHEEL_LENGTH_SUFFIX, getWheelLength());
        editor.putInt(getAddress() + SHARED_PREFERENCES_BIKE_FRONT_RING_GEAR_SUFFIX, getFrontRingGear());
        editor.putInt(getAddress() + SHARED_PREFERENCES_BIKE_REAR_RING_GEAR_SUFFIX, getRearRingGear());

        if (getHubSerialNumber() != null)
        editor.putString(getAddress() + SHARED_PREFERENCES_BIKE_HUB_SERIAL_NUMBER_SUFFIX, getHubSerialNumber());

        editor.putInt(getAddress() + SHARED_PREFERENCES_BIKE_RESETKM_ATTEMPS, getResetKmAttemps());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads straight after see the new values.
        editor.apply();
    }

    /**
     * Removing the PIN key makes retrieveFromSharedPreferences return null and bikeSavedCount skip
     * this address. Removing the name key drops the bike from the list method.
     */
    public void deleteFromSharedPreferences(Context context){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();

        // rimozione dalle sharedpreferences
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_PIN_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_EMAIL_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_NAME_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_FW_VERSION_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_CUSTOMER_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_REG_DATE_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_FAVOURITE_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_LAST_TOTAL_KM_SENT_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_RECALL_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_STOLEN_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_WHEEL_LENGTH_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_FRONT_RING_GEAR_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_REAR_RING_GEAR_SUFFIX);
        editor.remove(getAddress() + SHARED_PREFERENCES_BIKE_HUB_SERIAL_NUMBER_SUFFIX);

        editor.apply();
    }

    /**
     * Compares eight fields: address, name, email, PIN and firmware ignoring case, then customer,
     * registration date and kilometres. A null string or date on this bike throws. Customers are
     * compared through getCustomer, so a missing customer counts as ZALVANEX on both sides and
     * that default is stored on both.
     */
    boolean isTheSameOf(Object obj){
        if(obj instanceof Bike){
            Bike bikeObject = (Bike) obj;
            return
                    this.getAddress().equalsIgnoreCase(bikeObject.getAddress()) &&
                    this.getName().equalsIgnoreCase(bikeObject.getName()) &&
                    this.getEmail().equalsIgnoreCase(bikeObject.getEmail()) &&
                    this.getPin().equalsIgnoreCase(bikeObject.getPin()) &&
                    this.getFwVersion().equalsIgnoreCase(bikeObject.getFwVersion()) &&
                    this.getCustomer().equals(bikeObject.getCustomer()) &&
                    this.getRegistrationDate().equals(bikeObject.getRegistrationDate()) &&
                    this.getLastTotalKmSent() == bikeObject.getLastTotalKmSent()
                            ;
        }
        return false;
    }

    public boolean isLastConnectedDevice(Context context) {
        // The stored address is compared ignoring case with the colon-free address, so it matches
        // only if it was saved without colons, as saveAsLastConnectedDevice does.
        return new PreferenceController(context).getLastConnectedBikeAddress().equalsIgnoreCase(getAddress());
    }

    public void saveAsLastConnectedDevice(Context context){
        new PreferenceController(context).saveConnectedBikeAddress(getAddress());
    }

    public boolean customerIsCached(Context context){
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        try{
            // A missing key gives "", which valueOf rejects. valueOf never returns null, so this
            // is true whenever the stored name is a valid Customer and false otherwise.
            Customer cachedCustomer = Customer.valueOf(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX, "").toUpperCase());
            return cachedCustomer != null;
        }catch (IllegalArgumentException e){
            return false;
        }
    }

    /**
     * Metodo per recuperare dalle shared preferences e caricare sull'oggetto tutti i campi.
     *
     */
    private void updateFieldsFromSharedPreferences(Context context){
        // Missing string keys load as "" rather than null. A later save therefore writes those
        // empty strings back instead of skipping them.
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);

        setPin(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_PIN_SUFFIX, ""));
        setEmail(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_EMAIL_SUFFIX, ""));
        setName(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_NAME_SUFFIX, ""));
        setFwVersion(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_FW_VERSION_SUFFIX, ""));
        setLastTotalKmSent(sharedPreferences.getFloat(getAddress() + SHARED_PREFERENCES_BIKE_LAST_TOTAL_KM_SENT_SUFFIX, 0f));
        setFavourite(sharedPreferences.getBoolean(getAddress() + SHARED_PREFERENCES_BIKE_FAVOURITE_SUFFIX, false));
        setStolen(sharedPreferences.getBoolean(getAddress() + SHARED_PREFERENCES_BIKE_STOLEN_SUFFIX, false));
        setRecall(sharedPreferences.getBoolean(getAddress() + SHARED_PREFERENCES_BIKE_RECALL_SUFFIX, false));
        setWheelLength(sharedPreferences.getInt(getAddress() + SHARED_PREFERENCES_BIKE_WHEEL_LENGTH_SUFFIX, 0));
        setFrontRingGear(sharedPreferences.getInt(getAddress() + SHARED_PREFERENCES_BIKE_FRONT_RING_GEAR_SUFFIX, 0));
        setRearRingGear(sharedPreferences.getInt(getAddress() + SHARED_PREFERENCES_BIKE_REAR_RING_GEAR_SUFFIX, 0));
        setHubSerialNumber(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_HUB_SERIAL_NUMBER_SUFFIX, ""));


        // Read before the branch so the warning below can show it, even when the failing value was
        // the cached one.
        String customerName = sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_CUSTOMER_SUFFIX, "");
        Customer customer = null;

        // tentativo di parsing
        try {
            // a cached customer, if present, takes precedence and becomes the current customer
            if(sharedPreferences.contains(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX)){
                // If the cached name is not a valid Customer, valueOf throws before the removal
                // below. The cache key then stays and customer is left null.
                customer = Customer.valueOf(sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX, "").toUpperCase());

                // remove cache customer from shared preferences
                sharedPreferences.edit().remove(getAddress() + SHARED_PREFERENCES_BIKE_CACHE_CUSTOMER_SUFFIX).apply();

                // update customer to shared preferences
                sharedPreferences.edit().putString(getAddress() + SHARED_PREFERENCES_BIKE_CUSTOMER_SUFFIX, customer.name()).apply();
            }else{
                // in this case upper case is necessary because customer values in the enum is uppercase.
                customer = Customer.valueOf(customerName.toUpperCase());
            }

        }catch (IllegalArgumentException e) {
            Timber.w("Errore durante il recupero del valore del customer per la bici " + getAddress() + ", valore: " + customerName);
        }
        // May set null when parsing failed or no key exists; getCustomer later substitutes
        // ZALVANEX.
        setCustomer(customer);

        String regDateValue = "";
        regDateValue = sharedPreferences.getString(getAddress() + SHARED_PREFERENCES_BIKE_REG_DATE_SUFFIX, "");
        // The early return leaves registrationDate null. Every other field is already loaded by
        // this point, so the date must stay the last step or later fields would be skipped.
        if (regDateValue.isEmpty()) {
            return;
        }

        // On either caught exception the warning is logged and the date stays null, so loading
        // still completes.
        try {
            Date regDate = ISO8601DateParser.parse(regDateValue, Locale.getDefault());
            setRegistrationDate(regDate);
        } catch (ParseException ex) {
            Timber.w("Errore durante il recupero del valore della data di registrazione per la bici '%s' - valore data: '%s'", getAddress(), regDateValue);
        } catch (StringIndexOutOfBoundsException ex){
            Timber.w("Errore durante il recupero del valore della data di registrazione per la bici '%s' - valore data: '%s' (2) ", getAddress(), regDateValue);
        }
    }

    @Override
    public String toString() {
        // getCustomer substitutes ZALVANEX for a missing customer, so printing also sets that field.
        return "BIKE:"+getName() + "\nMAC:"+getAddress() +"\nFW:"+getFwVersion()+"\nCUSTOMER:"+getCustomer().name()+"\nHUB_SN:"+getHubSerialNumber()+"\nWL:"+getWheelLength()+"\nFRG:"+getFrontRingGear()+"\nRRG:"+getRearRingGear();
    }
}
