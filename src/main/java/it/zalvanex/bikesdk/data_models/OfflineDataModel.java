/*
 * Holds a shared telemetry snapshot that setData can fill in full, as in the other models, or
 * setOfflineData can update step by step by adding travelled meters and setting the speed.
 * Firmware, registration, feedback and charging are constants here rather than read from data. A
 * clock starts in the constructor, and getDuration reports whole seconds since then or since the
 * last startTime. setData, setOfflineData and refresh each mark the model changed and notify
 * observers, while resetSpeed and setEolParams change values without notifying.
 */
package it.zalvanex.bikesdk.data_models;

import android.util.Log;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;

import java.util.Observable;
import java.util.Observer;

public class OfflineDataModel extends Observable implements DataModelInterface {
	
	/**
	 * Epoch milliseconds captured by startTime, which the constructor calls, so the field is set
	 * from construction onward.
	 */
	private long time0;
	private int soc = 0;
	private float slope = 0;
	private float bikespeed = 0, partialkm = 0;
	private int cyclistpower =0, motopower = 0, temperature = 0, totalkm = 0, mode = 0;
	private int commandFeedback1 = 0, commandFeedback2 = 0, commandFeedback3 = 0;
	private boolean[] faults1 = new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false, false,false,false,false};
	private boolean[] faults2 = new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false, false,false,false,false};
	private String faultsString = "";
	private  int wheelLength = 0;
	private  int frontRingGear = 0;
	private  int rearRingGear = 0;
	/**
	 * Static and shared by every OfflineDataModel object; only setData sets it, because
	 * setOfflineData leaves it untouched.
	 */
	private static boolean someDataArrived = false;

	private static OfflineDataModel DataModelSess=null;
	/**
	 * Running total of meters added by setOfflineData. setData never changes it, so the next
	 * setOfflineData recomputes partialkm from this total and replaces the value setData stored.
	 */
	private float partialmeter=0;

	/**
	 * Returns one lazily created model; the public constructor can also create separate objects,
	 * each with its own timer and observers.
	 */
	public static OfflineDataModel instance() {
		if (DataModelSess == null) {
			DataModelSess = new OfflineDataModel();
		}
		return DataModelSess;
	}

	/**
	 * Starting the clock here lets getDuration return a value without a separate startTime call.
	 */
	public OfflineDataModel() {
		this.startTime();
	 }

	public void setData(int soc, float slope, float bikespeed, float partialkm, int cyclistpower,
			int motopower, int temperature, int totalkm, int mode, int feedbackA, boolean[] faults1, boolean[] faults2, int feedbackB, int feedbackC, String errori) {
			
		this.soc =  soc;
		this.slope = slope;
		this.bikespeed = bikespeed;
		this.partialkm = partialkm;
		this.cyclistpower = cyclistpower;
		this.motopower =  motopower;
		this.temperature = temperature;
		this.totalkm = totalkm;
		this.mode = mode;
		this.commandFeedback1 = feedbackA;
		this.commandFeedback2 = feedbackB;
		this.commandFeedback3 = feedbackC;
		// Stored by reference, not copied, so the caller's later changes to these arrays show
		// through getFaults1 and getFaults2.
		this.faults1 = faults1;
		this.faults2 = faults2;
		this.faultsString=errori;

		String  string1 = "dati aggiornati: soc ["+soc + "]" + ", slope [" + slope +
						 "], bikeSpeed: [" + bikespeed + "]"+ ", partialKm [" + partialkm +
							 "], cyclistPower [" + cyclistpower + "], motorpower [" + motopower + "], temperature: [" + temperature
							+ "], totalKm: [" + totalkm + "], mode: [" + mode + "], command feedback: ["
							+ commandFeedback1 + "/"
							+ commandFeedback2 + "/"
							+ commandFeedback3 + "], fault: [";
		// Appends faults1 bits and then faults2 bits as 1 or 0 plus a dash, with no break between
		// the arrays; a null array throws here before observers are notified.
		for(int i=0;i<faults1.length;i++)
			string1 +=(faults1[i]?"1" : "0") +  "-";

		for(int i=0;i<faults2.length;i++)
			string1 +=(faults2[i]?"1" : "0") +  "-";
		Log.d("DATA_MODEL",string1+"]");

		someDataArrived=true;

		// setChanged has to come first or notifyObservers skips the observers; they receive a null
		// argument.
		this.setChanged();
		this.notifyObservers();
	}

	public void setEolParams(int wheelLen, int frontRingGear, int rearRingGear) {
		this.wheelLength = wheelLen;
		this.frontRingGear = frontRingGear;
		this.rearRingGear = rearRingGear;
	}

	public void addObserver(Observer o) {
		super.addObserver(o);
	}

	public void deleteObserver(Observer o) {
		super.deleteObserver(o);
	}

	public int getSoc() { return this.soc; }

	public float getSlope() { return slope; }

	public float getBikeSpeed() {
		return bikespeed;
	}

	@Override
	public boolean getBikeRegistered() {
		// Constant true, as is getBikeFeedbackOk, regardless of any data received.
		return true;
	}

	@Override
	public boolean getBikeFeedbackOk() {
		return true;
	}

	@Override
	public float getFirmwareVersion() {
		// Fixed value returned in place of a stored firmware version; setData has no firmware
		// parameter.
		return 7.4f;
	}

	public float getPartialKm() {
		return partialkm;
	}

	@Override
	public float getAssistance() {
		return 0;
	}

	public int getMotoPower() {
		return motopower;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getTotalKm() {
		return totalkm;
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

	public boolean[] getFaults2() {
		return faults2;
	}

	public String getFaultsString() {
		return faultsString;
	}

	@Override
	public float getBoost() {
		return 0;
	}

	@Override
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

	public boolean isObserved() {
		return (countObservers() > 0);
	}

	public boolean isSomeDataArrived() { return someDataArrived;}

	/**
	 * Constant false, so charging is never reported by this model.
	 */
	public boolean isInCharge() { return false; }

	/**
	 * Does not notify observers; they see the zero on their next read or after refresh.
	 */
	public void resetSpeed() { this.bikespeed = 0; }

	public void setOfflineData(float meters, float bikeSpeed){
		// Example: calls with 250 and then 750 meters bring partialmeter to 1000, so partialkm
		// becomes 1.0; a negative meter value lowers the total.
		partialmeter+=meters;
		this.partialkm = partialmeter/1000;
		this.bikespeed = bikeSpeed;

		this.setChanged();
		this.notifyObservers();
	}

	public void refresh(){
		// Marking the model changed makes observers run even when no value was altered, for
		// example after resetSpeed.
		this.setChanged();
		this.notifyObservers();
	}

	public void startTime(){
		time0=System.currentTimeMillis();
	}

	/** Elapsed time since startTime(), in seconds. */
	public long getDuration(){
		 // Integer division truncates, so 90500 ms gives 90 seconds; the value depends on the
		 // system clock, so a clock set backwards can make it negative.
		 long dur=System.currentTimeMillis()-time0;
			 return dur/1000;
	}

}
