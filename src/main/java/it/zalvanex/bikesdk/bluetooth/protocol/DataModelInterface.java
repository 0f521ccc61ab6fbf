/*
 * Read-only access to the bike's telemetry (charge, speed, slope, distances, power, gears, mode,
 * temperature, fault flags and command feedback), plus java.util.Observer registration so
 * listeners can follow changes. isObserved and isSomeDataArrived report whether listeners exist
 * and whether data has come in.
 */
package it.zalvanex.bikesdk.bluetooth.protocol;

import java.util.Observer;

public interface DataModelInterface {
    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    boolean isObserved();

    float getBoost();

    float getAssistance();

    int getSoc();

    float getSlope();

    float getBikeSpeed();

    int getRearRingGear();

    int getFrontRingGear();

    float getPartialKm();

    int getMotoPower();

    int getTotalKm();

    int getMode();

    boolean[] getFaults1();

    boolean[] getFaults2();

    String getFaultsString();

    int getTemperature();

    boolean isInCharge();

    float getFirmwareVersion();

    int getWheelLength();

    boolean getBikeRegistered();

    boolean getBikeFeedbackOk();

    int getCommandFeedback1();

    int getCommandFeedback2();

    int getCommandFeedback3();

    boolean isSomeDataArrived();

    float getBrake();

}
