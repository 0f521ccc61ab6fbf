/*
 * Converts speeds and distances between metric and imperial units and fills text templates with
 * formatted measures. replacePlh builds a placeholder map through buildHashMap and substitutes
 * each key in the template. Values are read as km/h or km and shown in mph or mi with two decimals
 * when IMPERIAL is requested.
 */
package it.zalvanex.bitride.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UnitsUtils {
    /**
     * Kilometres in one statute mile, so 10 km divided by it gives about 6.21 mi.
     */
    public static final double MILE_IN_KM = 1.609344;
    /**
     * Metres per second in one mile per hour, so 10 m/s gives about 22.37 mph.
     */
    public static final double MPH_IN_MS = 0.44704;

    public static double mphFromKmh(double kmh){
        return kmh / MILE_IN_KM;
    }

    public static double kmhFromMs(double ms){
        // One m/s is 3.6 km/h, so 10 m/s gives 36 km/h.
        return ms * 3.6;
    }

    public static double mphFromMs(double ms){
        return ms / MPH_IN_MS;
    }

    public static double miFromKm(double km){
        return km / MILE_IN_KM;
    }

    public enum UnitMeasure{
        IMPERIAL, METRIC
    }

    public enum MeasureType{
        SPEED, DISTANCE
    }

    /**
     * Type picks the unit suffix, and value is read as whole km/h or km.
     */
    public static class MeasureValues{
        private MeasureType type;
        private int value;

        public MeasureValues(MeasureType type, int value) {
            this.type = type;
            this.value = value;
        }

        public MeasureType getType() {
            return type;
        }

        public void setType(MeasureType type) {
            this.type = type;
        }

        public float getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Maps "${A1}", "${A2}" and so on to the formatted values in argument order. An empty array
     * gives an empty map.
     */
    private static HashMap<String, String> buildHashMap(UnitMeasure measure, MeasureValues values[])
    {
        String units;
        String distanceUnits;
        HashMap<String,String> plhHashMap = new HashMap<>();
        String[] constraintSymList = new String[values.length];
        if (measure.equals(UnitMeasure.IMPERIAL)) {
            units = " mph";
            distanceUnits = " mi";
        } else {
            // Dutch locales abbreviate hour as "u".
            if(Locale.getDefault().getLanguage().equals("nl"))
                units = " km/u";
            else
                units = " km/h";
            distanceUnits = " km";
        }

        int idx;

        idx = 0;
        for(MeasureValues mv: values){
            switch(mv.getType()){
                case SPEED: {
                    if (measure.equals(UnitMeasure.IMPERIAL)) {
                        // The default locale sets the decimal separator, so 100 becomes "62.14
                        // mph" or "62,14 mph".
                        constraintSymList[idx] = String.format(Locale.getDefault(), "%.2f", mphFromKmh(mv.value)) + units;
                    }
                    else
                        constraintSymList[idx] = mv.value + units;
                }
                break;
                case DISTANCE: {
                    if (measure.equals(UnitMeasure.IMPERIAL)) {
                        constraintSymList[idx] = String.format(Locale.getDefault(), "%.2f", miFromKm(mv.value)) + distanceUnits;
                    }
                    else
                        constraintSymList[idx] = mv.value + distanceUnits;
                }
                break;
            }
            idx++;
        }

        idx = 1;
        for(String constraintValue: constraintSymList){
            plhHashMap.put("${A" + idx + "}", constraintValue);
            plhHashMap.put("%s", constraintValue);
            idx++;
        }

        return plhHashMap;
    }

    public static String replacePlh(String plhString, UnitMeasure measure, MeasureValues... values)
    {
        String retString = plhString;
        HashMap<String, String> plhHashMap = buildHashMap(measure, values);

        for (Map.Entry<String, String> plhHashItem : plhHashMap.entrySet())
        {
            // Literal matching, not regex, so "$" and braces need no escaping.
            retString = retString.replace(plhHashItem.getKey(), plhHashItem.getValue());
        }

        return retString;
    }
}
