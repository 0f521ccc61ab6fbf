/*
 * Holds the latest bike telemetry in one shared DataModel reached through instance(), and passes
 * each update to java.util.Observable observers. setData overwrites every telemetry field in one
 * call, marks the model as changed and notifies observers. setEolParams stores the three wheel and
 * gear values without notifying anyone. Readers use plain getters plus derived checks for
 * registration, feedback, charging and slope grade. Several of these checks switch their rule on
 * the stored firmware version, so before the first setData they evaluate the zero defaults;
 * isSomeDataArrived tells whether setData has run.
 */
package it.zalvanex.bikesdk.data_models;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class DataModel extends Observable implements DataModelInterface {
	private int soc = 0;
	private float slope = 0, boost = 0, assistance = 0, brake = 0;
	private float speed = 0, partialKm = 0, fwVersion = 0;
	private int motoPower = 0, temperature = 0, totalKm = 0, mode = 0;
	private int commandFeedback1 = 0, commandFeedback2 = 0, commandFeedback3 = 0;
	/**
	 * Default of sixteen false flags until setData replaces the array; isInCharge reads index 1 of
	 * this array when the firmware is below 6.3.
	 */
	private boolean[] faults1 = new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false, false,false,false,false};
	/**
	 * isInCharge reads index 14 here from firmware 6.3 on, so a replacement array needs at least
	 * 15 entries for that read.
	 */
	private boolean[] faults2 = new boolean[]{false,false,false,false,false,false,false,false,false,false,false,false, false,false,false,false};
	private String faultsString="";
	private int wheelLength = 0;
	private int frontRingGear = 0;
	private int rearRingGear = 0;
	/**
	 * Static, so the flag is shared by every DataModel object; once setData sets it, nothing in
	 * this class clears it.
	 */
	private static boolean someDataArrived=false;

	private static DataModel dataModel = null;

	/**
	 * Creates the model on the first call and returns that same object afterwards. The implicit
	 * constructor is still public, so an object made with new is a separate model with its own
	 * observers, though it shares someDataArrived.
	 */
	public static DataModel instance() {
		if (dataModel == null) {
			dataModel = new DataModel();
		}
		return dataModel;
	}

	/**
	 * Parameters are not in field order: feedbackA, feedbackB and feedbackC go to
	 * commandFeedback1, 2 and 3, and errori becomes the faults string.
	 */
	public void setData(int soc, float boost, float assistance, float slope,
			float speed, float partialKm, float brake, float fwVersion,
			int motoPower, int temperature, int totalKm, int mode,
			int feedbackA, boolean[] faults1, boolean[] faults2,int feedbackB,int feedbackC,String errori) {
			
		this.soc = soc;
		this.boost = boost;
		this.assistance = assistance;
		this.slope = slope;
		this.speed = speed;
		this.partialKm = partialKm;
		this.brake = brake;
		this.fwVersion = fwVersion;
		this.motoPower = motoPower;
		this.temperature = temperature;
		this.totalKm = totalKm;
		this.mode = mode;
		this.commandFeedback1 = feedbackA;
		this.commandFeedback2 = feedbackB;
		this.commandFeedback3 = feedbackC;
		// The arrays are stored by reference, not copied, so later writes by the caller to them
		// show through getFaults1, getFaults2 and the derived checks.
		this.faults1 = faults1;
		this.faults2 = faults2;
		this.faultsString=errori;

         someDataArrived=true;
		// setChanged must come first, because Observable only calls each observer's update while
		// the changed flag is set and then clears it; update receives a null argument.
		this.setChanged();
		this.notifyObservers();
	}

	/**
	 * Only stores the values; observers are not notified and see them on their next read.
	 */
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

	public int getSoc() {
		return this.soc;
	}

	public float getSlope() {
		return slope;
	}

	public float getBoost() {
		return boost;
	}

	public float getAssistance() {
		return assistance;
	}

	public float getBrake() {
		return brake;
	}

	public float getBikeSpeed() {
		return speed;
	}

	public float getPartialKm() {
		return partialKm;
	}

	public float getFirmwareVersion() {
		return fwVersion;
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
		// True only when faults2 has at least two entries and its first two are both set; the
		// length check turns a short array into false, but a null array still throws.
		return getFaults2().length >= 2 && getFaults2()[0] && getFaults2()[1];
	}

	public boolean getBikeFeedbackOk() {
		// Example: firmware 7.0 with commandFeedback2 69 gives true, 7.0 with 0 gives false, and
		// 6.0 with 0 gives true; with the zero defaults before any data, the result is true.
		return (getFirmwareVersion()>=6.3F && getCommandFeedback2()==69)||(getFirmwareVersion()<6.3F && getCommandFeedback2()==0);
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

	public boolean isInCharge() {
		// A faults2 array shorter than 15 entries makes the firmware 6.3+ branch throw an index
		// error.
		if(getFirmwareVersion()<6.3F)
			return getFaults1()[1];
		else
			return getFaults2()[14];
	}

	public boolean isSomeDataArrived() { return someDataArrived;}

	/** Converts the slope angle in degrees to a percentage grade. */
	public String getSlopeValue() {
		// Example: a stored slope of 45 becomes π/4 radians, tan gives 1.0, times 100 rounds to
		// 100 and returns "100"; a negative slope gives a negative grade.
		double angle = getSlope();
		angle = (angle * Math.PI) / 180;
		double percentual = Math.tan(angle) * 100;
		return String.format(Locale.ENGLISH, "%d", Math.round(percentual));
	}

	private void LogUpdate(){
		// Builds one line with every field, then appends each fault bit as 1 or 0 followed by a
		// dash, first faults1 and then faults2.
		String log="data update: soc ["+soc + "]"
				+ ", slope [" + slope + "]"
				+ ", speed: [" + speed + "]"
				+ ", partialKm [" + partialKm + "]"
				+ ", fwVersion [" + fwVersion + "]"
				+ ", motor power [" + motoPower + "]"
				+ ", temperature: [" + temperature + "]"
				+ ", total km: [" + totalKm + "]"
				+ ", mode: [" + mode + "]"
				+ ", command feedback1: [" + commandFeedback1 + "]"
				+ ", command feedback2: [" + commandFeedback2 + "]"
				+ ", command feedback3: [" + commandFeedback3 + "]";
				log+=", faults: [fault1 ";
		for(boolean fault:faults1)
			log+=(fault?"1":"0") +"-";
			log+=" ]fault2:[";
		for(boolean fault:faults2)
			log+=(fault?"1":"0")+ "-";
			log+="]";

	}

}
