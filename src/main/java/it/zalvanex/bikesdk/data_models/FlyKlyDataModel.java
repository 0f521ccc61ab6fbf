/*
 * Keeps a shared telemetry snapshot in which cyclist power is stored, while boost, assistance and
 * brake always read as 0. setData replaces all fields, writes a debug line to the Android log with
 * every value and fault bit, sets the shared arrival flag and notifies java.util.Observable
 * observers. setEolParams stores wheel and gear values without notifying. The derived checks are
 * simpler than in DataModel: feedback depends on commandFeedback2 alone, and charging on
 * faults1[1] alone, with no firmware split.
 */
package it.zalvanex.bikesdk.data_models;

import android.util.Log;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;

import java.util.Observable;
import java.util.Observer;

public class FlyKlyDataModel extends Observable implements DataModelInterface {

    private int soc = 0;
    private float slope = 0, bikeSpeed = 0;
    private float partialKm = 0, fwVersion = 0;
    private int cyclistPower = 0, motoPower = 0, temperature = 0, totalKm = 0, mode = 0;
    private int commandFeedback1 = 0, commandFeedback2 = 0, commandFeedback3 = 0;
    private boolean[] faults1 = new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false, false,false,false,false};
    /**
     * Defaults to eight entries, unlike the sixteen of faults1; getBikeRegistered checks the
     * length, so a short array there yields false rather than an index error.
     */
    private boolean[] faults2 = new boolean[]{false,false,false,false,false,false,false,false};
    private String faultsString="";
    private int wheelLength = 0;
    private int frontRingGear = 0;
    private int rearRingGear = 0;
    /**
     * Static, so every FlyKlyDataModel object shares it; nothing here resets it once setData sets
     * it.
     */
    private static boolean someDataArrived=false;

    private static FlyKlyDataModel sDataModel = null;

    /**
     * Lazily creates one model and returns it on every later call; the implicit public constructor
     * can still make separate objects with their own observers.
     */
    public static FlyKlyDataModel instance() {
        if (sDataModel == null) {
            sDataModel = new FlyKlyDataModel();
        }
        return sDataModel;
    }

    /**
     * Parameters follow a different order from the fields: feedbackA, B and C map to
     * commandFeedback1, 2 and 3, and errori becomes the faults string.
     */
    public void setData(int soc, float slope, float bikeSpeed, float partialKm, float fwVersion, int cyclistPower,
                        int motoPower, int temperature, int totalKm, int mode, int feedbackA,
                        boolean[] faults1, boolean[] faults2, int feedbackB, int feedbackC, String errori) {

        this.soc = soc;
        this.slope = slope;
        this.bikeSpeed = bikeSpeed;
        this.partialKm = partialKm;
        this.fwVersion = fwVersion;
        this.cyclistPower = cyclistPower;
        this.motoPower = motoPower;
        this.temperature = temperature;
        this.totalKm = totalKm;
        this.mode = mode;
        this.commandFeedback1 = feedbackA;
        this.commandFeedback2 = feedbackB;
        this.commandFeedback3 = feedbackC;
        // Stored by reference, so the caller's later changes to these arrays are seen by the
        // getters and by isInCharge and getBikeRegistered.
        this.faults1 = faults1;
        this.faults2 = faults2;
        this.faultsString=errori;
        // The log text is rebuilt on every call and grows by string concatenation, one piece per
        // fault bit.
        String  string1 = "dati aggiornati: soc ["+soc + "]" + ", slope [" + slope +
                "], bikeSpeed: [" + bikeSpeed + "]"+ ", partialKm [" + partialKm +
                "], cyclistPower [" + cyclistPower + "], motor power [" + motoPower + "], temperature: [" + temperature
                + "], totalKm: [" + totalKm + "], mode: [" + mode + "], command feedback: ["
                + commandFeedback1 + "/"
                + commandFeedback2 + "/"
                + commandFeedback3 + "], fault: [";

        // The two arrays are appended with no separator between them: faults1 [true,false] and
        // faults2 [false] give "1-0-0-" before the closing bracket. A null array throws here,
        // after the fields are assigned but before the flag is set or observers hear of it.
        for(int i=0;i<faults1.length;i++)
            string1 +=(faults1[i]?"1" : "0") +  "-";

        for(int i=0;i<faults2.length;i++)
            string1 +=(faults2[i]?"1" : "0") +  "-";
        Log.d("flykly-DATA_MODEL",string1+"]");

        someDataArrived=true;
        // Observable notifies only while the changed flag is set, so setChanged must precede
        // notifyObservers; observers get a null argument.
        this.setChanged();
        this.notifyObservers();
    }

    public void setEolParams(int wheelLen, int frontRingGear, int rearRingGear) {
        this.wheelLength = wheelLen;
        this.frontRingGear = frontRingGear;
        this.rearRingGear = rearRingGear;
    }


    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    public int getSoc() { return this.soc; }

    public float getSlope() { return slope; }

    public float getBikeSpeed() {
        return bikeSpeed;
    }

    public float getPartialKm() {
        return partialKm;
    }
    public int getCyclistpower(){return cyclistPower;}
    /**
     * setData receives no assistance value, so this returns the constant 0, as getBoost and
     * getBrake do.
     */
    @Override
    public float getAssistance() {
        return 0;
    }

    public int getMotoPower() {
        return motoPower;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTotalKm() {
        return totalKm;
    }

    public int getMode() {
        return mode;
    }

    public int getCommandFeedback1() {
        return commandFeedback1;
    }

    public int getCommandFeedback2() {
        return this.commandFeedback2;
    }

    public int getCommandFeedback3() {
        return this.commandFeedback3;
    }

    public boolean[] getFaults1() {
        return faults1;
    }

    public boolean[] getFaults2() { return faults2; }

    public String getFaultsString() { return faultsString; }

    public boolean getBikeRegistered() {
        return getFaults2().length >= 2 && getFaults2()[0] && getFaults2()[1];
    }

    public boolean getBikeFeedbackOk() {
        // Only commandFeedback2 equal to 0 counts as OK, so with the default 0 this is true before
        // any data arrives.
        return getCommandFeedback2()==0;
    }

    public float getBoost() {
        return 0;
    }

    public float getBrake() {
        return 0;
    }

    public int getWheelLength() {
        return wheelLength;
    }

    public int getFrontRingGear() {
        return frontRingGear;
    }

    public int getRearRingGear() {
        return rearRingGear;
    }

    public float getFirmwareVersion() {return fwVersion;}

    @Override
    public boolean isObserved() {
        return (countObservers() > 0);
    }

    @Override
    public int countObservers() {
        // Delegates to Observable; isObserved uses it to report whether at least one observer is
        // registered.
        return super.countObservers();
    }

    public boolean isInCharge() {
            // Reads faults1[1] whatever the firmware version; the 16-entry default keeps the index
            // in range until setData supplies a shorter array.
            return getFaults1()[1];
    }

    public boolean isSomeDataArrived() { return someDataArrived;}
}
