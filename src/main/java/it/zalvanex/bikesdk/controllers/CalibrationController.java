/*
 * Runs a fixed-length calibration. startCalibrationProcedure sends the start command, then a
 * one-shot Timer waits, exits the service and reports the outcome through the returned subject.
 * The outcome is read from the delegate's data model only at that moment, so the delegate must
 * keep that data current during the wait.
 */
package it.zalvanex.bikesdk.controllers;

import it.zalvanex.bikesdk.bluetooth.protocol.DataModelInterface;
import it.zalvanex.bikesdk.bluetooth.protocol.ProtocolCommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

import rx.subjects.PublishSubject;

public class CalibrationController {

    private ProtocolCommunicationManager protocolCommunicationManager;

    private CalibrationControllerDelegate delegate;

    public static final int CALIBRATION_CONTROLLER_TOTAL_TIME_IN_SECONDS = 35;

    public CalibrationController(ProtocolCommunicationManager protocolCommunicationManager,
                                        CalibrationControllerDelegate delegate)
    {
        this.protocolCommunicationManager = protocolCommunicationManager;
        this.delegate = delegate;
    }

    public PublishSubject<Void> startCalibrationProcedure()
    {
        // A PublishSubject does not replay, so callers must subscribe before the timer fires or
        // they miss the terminal event.
        PublishSubject publishSubject = PublishSubject.create();
        this.protocolCommunicationManager.startCalibration();
        final Timer timer = new Timer();
        // The delay is one second beyond the nominal total: (35 + 1) * 1000 = 36000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task lets the Timer thread end after this single run.
                timer.cancel();

                protocolCommunicationManager.exitService();

                // Errors only when the firmware version is above 6.3 and element 12 of
                // getFaults1() is set. Any other combination completes, including version 6.3 with
                // that element set.
                if(   delegate.getActualData().getFirmwareVersion() > 6.3f
                           && delegate.getActualData().getFaults1()[12]
                        ) {
                    publishSubject.onError(new Error());
                }
                else {
                    publishSubject.onCompleted();
                }
            }
        } , (CALIBRATION_CONTROLLER_TOTAL_TIME_IN_SECONDS + 1) * 1000);

        return publishSubject;
    }

    public interface CalibrationControllerDelegate {
        DataModelInterface getActualData();
    }


}
