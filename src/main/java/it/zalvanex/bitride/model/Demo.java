/*
 * Lazily created singleton that fakes live bike telemetry. The constructor subscribes to a 500 ms
 * RxJava interval, and each tick updates charge, speed, power, distance, mode and temperature,
 * chooses one active fault flag from the elapsed time, writes everything into the shared DataModel
 * instance and publishes that model through ObservableManager as parsed hub data. The first
 * getInstance call starts the stream; the subscription is not kept, and nothing here unsubscribes
 * it.
 */
package it.zalvanex.bitride.model;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.data_models.DataModel;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class Demo {

    private int soc = 100;
    private float slope = 0f;
    private float bikeSpeed = 0;
    private float partialKm = 0f;
    private float firmwareVersion = 7.7f;
    private int motorPower = 0;
    private int temperature = 0;
    private int totalKm = 103;
    private int bikeMode = 0;
    private int commandFeedback1 = 0;
    private int commandFeedback2 = 0;
    private int commandFeedback3 = 0;
    private boolean[] mFaults1 = {false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
    private boolean[] mFaults2 = {false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
    private String faultsString = "";

    private static Demo instance;

    private Demo() {
        // Start time for the fault rotation below, which is measured from construction rather than
        // by counting ticks.
        final long currentTimeMillis = System.currentTimeMillis();
        final Demo demo = this;
        Observable.interval(500, TimeUnit.MILLISECONDS).subscribe(tick -> {

            // soc is an int, so the compound subtraction narrows: 100 - 0.05 = 99.95 becomes 99,
            // and the charge drops one point per tick.
            demo.soc -= 0.05;

            // Reaches 0 on the hundredth tick (50 s) and is reset before anything reads it, so 0
            // is never published.
            if(demo.soc <= 0) {
                demo.soc = 100;
            }

            if(demo.bikeSpeed < 45) {
                // Rises by 3.2 per tick up to 48.0 after fifteen steps, then drops to 0 on the
                // next tick.
                demo.bikeSpeed += 3.2;
            }
            else {
                demo.bikeSpeed = 0;
            }

            if(demo.soc > 50) {
                demo.motorPower -= 5;
            }
            else {
                demo.motorPower += 10;
            }

            // Power falls by 5 per tick above 50 % charge and rises by 10 at or below it, clamped
            // to the range -300 to 300.
            if(demo.motorPower > 300) {
                demo.motorPower = 300;
            }
            else if(demo.motorPower < -300) {
                demo.motorPower = -300;
            }

            // Runs only when soc is a multiple of ten. Example: soc 60 gives totalKm = 60 + 1 + 30
            // = 91 and partialKm = 30 + 0.30 = 30.3, using integer halving.
            if(Math.round(demo.soc) % 10 == 0) {
                demo.totalKm = demo.soc + 1 + (demo.soc/2);
                demo.partialKm = ((demo.soc/2)) + ((demo.soc/2)*0.01f);
            }

            // Ten multiples of ten (100, 90 … 10) occur per 100-tick charge cycle, so bikeMode
            // steps through 0–9 and returns to the same value each cycle.
            if(Math.round(demo.soc) % 10 == 0) {

                demo.bikeMode += 1;

                if(demo.bikeMode >= 10) {
                    demo.bikeMode = 0;
                }
            }

            // Refreshed only while bikeMode is 9 and keeps its last value in other modes. Example:
            // soc 50 gives (50 - 20) * 30 = 900.
            if(demo.bikeMode == 9) {
                if(demo.soc > 20) {
                    demo.commandFeedback1 = (demo.soc - 20) * 30;
                }
                else {
                    demo.commandFeedback1 = 0;
                }
            }

            //  1 >> HHBMS01
            //  2 >> HHBMS02
            //  3 >> EBMSTAOV
            //  4 >> EBMSTAUL
            //  5 >> EBMSTAOC
            //  6 >> EBMSSOFT
            //  7 >> CONFDAER
            //  8 >> WDT_OVER
            //  9 >> MOT01CUR
            //  10 >> MOT01TRM
            //  11 >> MOT01FLT
            //  12 >> MOT01STL
            //  13 >> MOT02CUR
            //  14 >> MOT02TRM
            //  15 >> MOT02FLT
            //  16 >> MOT02STL
            //  17 >> ANWCURNT
            //  18 >> SENSTIMO
            //  19 >> TORSTIMO
            //  20 >> ERR_LEAK
            //  21 >> ERR_LEAK2
            //  22 >> SLIP_D
            //  23 >> SLIP_S
            //  24 >> THROCUR1
            //  25 >> THROCUR2
            //  26 >> THROVAL1
            //  27 >> THROVAL2
            //  28 >> DS18B20
            //  29 >> BUTTST
            //  30 >> ACCESON
            //  31 >> BREKCUR
            //  32 >> TRIM_ERR

            final int index = (int) ((int) (System.currentTimeMillis() - currentTimeMillis)/1000/4) % 28 + 1;

            // Fresh arrays are built on every tick
            boolean[] faults1 = new boolean[16];
            boolean[] faults2 = new boolean[16];

            // Exactly one flag is true per tick: index 1–16 sets faults1[index-1] and 17–28 sets
            // faults2[index-17]. Because index cycles through 1–28 in 4-second steps,
            // faults2[12..15] always stay false. Example: 9 s after construction, 9000/1000/4 = 2,
            // so index is 3 and only faults1[2] is set.
            faults1[0] = (index == 1);
            faults1[1] = (index == 2);
            faults1[2] = (index == 3);
            faults1[3] = (index == 4);
            faults1[4] = (index == 5);
            faults1[5] = (index == 6);
            faults1[6] = (index == 7);
            faults1[7] = (index == 8);
            faults1[8] = (index == 9);
            faults1[9] = (index == 10);
            faults1[10] = (index == 11);
            faults1[11] = (index == 12);
            faults1[12] = (index == 13);
            faults1[13] = (index == 14);
            faults1[14] = (index == 15);
            faults1[15] = (index == 16);

            faults2[0] = (index == 17);
            faults2[1] = (index == 18);
            faults2[2] = (index == 19);
            faults2[3] = (index == 20);
            faults2[4] = (index == 21);
            faults2[5] = (index == 22);
            faults2[6] = (index == 23);
            faults2[7] = (index == 24);
            faults2[8] = (index == 25);
            faults2[9] = (index == 26);
            faults2[10] = (index == 27);
            faults2[11] = (index == 28);
            faults2[12] = (index == 29);
            faults2[13] = (index == 30);
            faults2[14] = (index == 31);
            faults2[15] = (index == 32);


            // Temperature follows speed thresholds. For example, 28.8 gives 66 and 35.2 gives 86,
            // and anything below 28 gives 0.
            if(demo.bikeSpeed >= 33) {
                demo.temperature = 86;
            }
            else if(demo.bikeSpeed >= 28) {
                demo.temperature = 66;
            }
            else {
                demo.temperature = 0;
            }

            // The fixed zeros and the literal string fill the slots this demo does not simulate;
            // the argument order must match DataModel.setData.
            DataModel.instance().setData(demo.soc, 0, 0, demo.slope, demo.bikeSpeed, demo.partialKm, 0, demo.firmwareVersion, demo.motorPower, demo.temperature, demo.totalKm, demo.bikeMode, demo.commandFeedback1, faults1, faults2, demo.commandFeedback2, demo.commandFeedback3, "00000000");

            // Publishes only after setData, so subscribers read the model with this tick's values.
            ObservableManager.getInstance().setObservableHubParsedData(DataModel.instance());
        });
    }

    /**
     * Later calls return the existing instance, so only one interval stream is started.
     */
    public static Demo getInstance() {

        if(instance == null) {
            instance = new Demo();
        }

        return instance;
    }

}
