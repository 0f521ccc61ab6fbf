/*
 * Host stand-in for the bike's hub, a device that can't be had: a simulated bike that speaks the
 * serial protocol the bike SDK implements (Commander, ProtocolMessageParser, FlyKlyParser). It
 * reads the app's 43-byte "$G<command><xor>A&" blocks, keeps the hub's state and streams
 * 57-character telemetry frames, plus the 25-character EOL frame on request. BikeRadio makes it
 * reachable over Robolectric's Bluetooth shadows.
 */
package stubs.host.bike;

import it.zalvanex.bikesdk.enums.Customer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public class SimulatedBike {

    /**
     * Name prefix before and after registration (the SDK picks the protocol and the device type
     * from it) and the customer the bike's EOL record names.
     */
    public enum Kind {
        GENERIC("Bike", "Bike", Customer.ZALVANEX),
        SPARTA("Bike", "Bike", Customer.SPARTA),
        BIKE_PLUS("Bikep", "Bike+", Customer.ZALVANEX),
        VELLO("Bikep", "Bike+", Customer.VELLO),
        SMARTPED("SmartPed", "SmartPed", Customer.FLYKLY),
        SMART_WHEEL("FlyKly", "FlyKly", Customer.FLYKLY);

        final String prefix, registeredPrefix;
        final Customer customer;

        Kind(String prefix, String registeredPrefix, Customer customer) {
            this.prefix = prefix;
            this.registeredPrefix = registeredPrefix;
            this.customer = customer;
        }
    }

    /** Telemetry pace; the SDK gives up after three 1 s keep-alives without data. */
    static final int FRAME_PERIOD_MS = 500;
    /** The SDK re-enters service at 35 s and reads the calibration fault at 36 s. */
    static final int CALIBRATION_MS = 30_000;
    private static final int COMMAND_BLOCK = 43;
    /** Command feedback 2 when nothing is confirmed: no PIN (< 9999), 0, 1 or 69. */
    private static final int FEEDBACK_NONE = 0xFFFF;
    private static final int MODE_OFF = 0, MODE_BIKEPLUS = 1, MODE_TURBO = 2, MODE_LOCKED = 9;

    private final Kind kind;
    private final String mac;
    private String factoryName;
    private Customer customer;
    private float firmware = 7.5f;
    private String pin, registeredName;
    private final boolean[] faults1 = new boolean[16], faults2 = new boolean[16];
    private float speed;
    private double soc = 80, tripKm, totalKm;
    private boolean charging;
    private int temperature = 25;
    private int mode, modeBeforeLock, boost, assistance, brake;
    private int wheelLength = 2280, frontGear = 42, rearGear = 18;
    private int cf1, cf2 = FEEDBACK_NONE, cf3;
    private boolean streaming, service, lockService;
    private int lockMinutes;
    private long lockedUntil, calibrationEnds, lastTick = System.currentTimeMillis();
    private String pendingType;
    private int[] pendingValues;
    private final List<String> replies = new ArrayList<>();
    /** Number of the current link; a higher number ends the older ones. */
    private int link;

    /** An unregistered bike of that kind, named after its kind and MAC, e.g. "Bikep_EE01". */
    public SimulatedBike(Kind kind, String mac) {
        this.kind = kind;
        this.mac = mac.toUpperCase(Locale.US);
        String tail = this.mac.replace(":", "");
        this.factoryName = kind.prefix + "_" + tail.substring(Math.max(0, tail.length() - 4));
        this.customer = kind.customer;
        this.mode = defaultMode();
    }

    // ── set by whoever attaches it ───────────────────────────────────────────────────────────

    /** The name it advertises while not registered. */
    public synchronized SimulatedBike setFactoryName(String name) {
        factoryName = name;
        return this;
    }

    /** Registered earlier by an app: PIN and name set, both registration flags up. */
    public synchronized SimulatedBike registered(String pin, String name) {
        this.pin = pin;
        registeredName = name;
        faults2[0] = faults2[1] = true;
        return this;
    }

    public synchronized SimulatedBike setFirmware(float firmware) {
        this.firmware = firmware;
        return this;
    }

    public synchronized SimulatedBike setCustomer(Customer customer) {
        this.customer = customer;
        return this;
    }

    /** km/h; a moving bike adds to the trip and total km and spends battery. */
    public synchronized SimulatedBike setSpeed(float speed) {
        advance();
        this.speed = speed;
        return this;
    }

    public synchronized SimulatedBike setBattery(int percent) {
        soc = percent;
        return this;
    }

    /** While charging the battery gains 1 % a minute and the hub raises its charger flag. */
    public synchronized SimulatedBike setCharging(boolean charging) {
        advance();
        this.charging = charging;
        return this;
    }

    public synchronized SimulatedBike setTemperature(int celsius) {
        temperature = celsius;
        return this;
    }

    public synchronized SimulatedBike setKm(double trip, double total) {
        tripKm = trip;
        totalKm = total;
        return this;
    }

    /** Mode 9 is a lock with no end, until the app unlocks it. */
    public synchronized SimulatedBike setMode(int mode) {
        if (mode == MODE_LOCKED && this.mode != MODE_LOCKED) {
            modeBeforeLock = this.mode;
            lockedUntil = Long.MAX_VALUE;
        }
        this.mode = mode;
        return this;
    }

    public synchronized SimulatedBike setEol(int wheelLength, int frontGear, int rearGear) {
        this.wheelLength = wheelLength;
        this.frontGear = frontGear;
        this.rearGear = rearGear;
        return this;
    }

    /** Fault bit k of word 1 or 2 (see FaultType). */
    public synchronized SimulatedBike setFault(int word, int bit, boolean on) {
        (word == 1 ? faults1 : faults2)[bit] = on;
        return this;
    }

    // ── read by the host (replacement server, tests) ─────────────────────────────────────────

    public Kind getKind() {
        return kind;
    }

    public String getMac() {
        return mac;
    }

    /** The advertised name: the factory name, or the registered prefix and name. */
    public synchronized String getName() {
        return registeredName != null ? kind.registeredPrefix + "_" + registeredName : factoryName;
    }

    public synchronized Customer getCustomer() {
        return customer;
    }

    public synchronized float getFirmware() {
        return firmware;
    }

    public synchronized String getPin() {
        return pin;
    }

    public synchronized boolean isRegistered() {
        return faults2[0] && faults2[1];
    }

    public synchronized int getMode() {
        advance();
        return mode;
    }

    public synchronized double getTripKm() {
        advance();
        return tripKm;
    }

    public synchronized double getTotalKm() {
        advance();
        return totalKm;
    }

    public synchronized int[] getEol() {
        return new int[]{wheelLength, frontGear, rearGear};
    }

    /** Boost, brake and assistance as the last settings left them. */
    public synchronized int[] getSettings() {
        return new int[]{boost, brake, assistance};
    }

    // ── the link ─────────────────────────────────────────────────────────────────────────────

    /**
     * Serves one RFCOMM link until it closes, a newer link replaces it or the bike drops it:
     * commands in, telemetry every FRAME_PERIOD_MS once the app enabled communication.
     */
    public void serve(InputStream fromApp, OutputStream toApp, BooleanSupplier open) throws IOException, InterruptedException {
        int myLink;
        synchronized (this) {
            myLink = ++link;
            streaming = false;
            cf2 = FEEDBACK_NONE;
            replies.clear();
        }
        byte[] block = new byte[COMMAND_BLOCK];
        int filled = 0;
        long nextFrame = 0;
        while (open.getAsBoolean()) {
            while (fromApp.available() > 0) {
                int n = fromApp.read(block, filled, COMMAND_BLOCK - filled);
                if (n < 0) return;
                filled += n;
                if (filled == COMMAND_BLOCK) {
                    block(block);
                    filled = 0;
                }
            }
            List<String> out;
            synchronized (this) {
                if (link != myLink) return;
                advance();
                out = new ArrayList<>(replies);
                replies.clear();
                long now = System.currentTimeMillis();
                if (streaming && now >= nextFrame) {
                    out.add(frame());
                    nextFrame = now + FRAME_PERIOD_MS;
                }
            }
            for (String s : out) toApp.write(s.getBytes(StandardCharsets.US_ASCII));
            toApp.flush();
            Thread.sleep(20);
        }
    }

    /** Ends the current link, as the hub does after a factory reset or out of range. */
    public synchronized void dropLink() {
        link++;
        streaming = false;
    }

    /** One zero-padded command block: checked against its XOR checksum, else ignored. */
    private void block(byte[] b) {
        int len = b.length;
        while (len > 0 && b[len - 1] == 0) len--;
        if (len < 6 || b[0] != '$' || b[1] != 'G' || b[len - 2] != 'A' || b[len - 1] != '&') return;
        byte crc = 0;
        for (int i = 0; i < len - 3; i++) crc ^= b[i];
        if (crc != b[len - 3]) return;
        command(new String(b, 2, len - 5, StandardCharsets.US_ASCII));
    }

    synchronized void command(String cmd) {
        long now = System.currentTimeMillis();
        advance();
        switch (cmd) {
            case "SERV_9": // keep-alive
                return;
            case "_ENABLE_COMMUN":
                streaming = true;
                return;
            case "_DISABLE_COMMUN":
                streaming = false;
                return;
            case "_ACK":
                cf2 = FEEDBACK_NONE;
                return;
            case "_GET_EOL":
                replies.add(eolFrame());
                return;
            case "SERV_0":
                service = false;
                calibrationEnds = 0;
                cf3 = 0;
                return;
            case "SERV_1":
                service = true;
                if (cf3 == 0) cf3 = 21;
                return;
            case "SERV_2":
                if (service && pendingType != null) {
                    apply(pendingType, pendingValues);
                    pendingType = null;
                    cf3 = 22;
                }
                return;
            case "SERV_3":
                if (service) {
                    calibrationEnds = now + CALIBRATION_MS;
                    cf3 = 23;
                }
                return;
            case "SERV_5":
                if (lockService && mode != MODE_LOCKED) {
                    modeBeforeLock = mode;
                    mode = MODE_LOCKED;
                    lockedUntil = now + lockMinutes * 60_000L;
                }
                return;
            case "SERV_6":
                if (mode == MODE_LOCKED) mode = modeBeforeLock;
                return;
            case "SERV_A":
                lockService = false;
                cf1 = 0;
                return;
            case "SERV_C":
                if (faults2[0]) {
                    faults2[1] = true;
                    cf2 = okFeedback();
                }
                return;
            case "RESET_KM":
                tripKm = 0;
                return;
            case "RESET_DATA_STORED":
                forget();
                tripKm = totalKm = 0;
                mode = defaultMode();
                wheelLength = 2280;
                frontGear = 42;
                rearGear = 18;
                return;
            case "BT_NAME": // factory reset
                forget();
                dropLink();
                return;
        }
        try {
            if (cmd.startsWith("SERV_4_")) {
                lockMinutes = Integer.parseInt(cmd.substring(7));
                lockService = true;
                cf1 = lockMinutes;
            } else if (cmd.startsWith("SERV_7")) {
                cf2 = pin != null && pin.equals(cmd.substring(6)) ? okFeedback() : FEEDBACK_NONE;
            } else if (cmd.startsWith("SERV_8")) {
                // A bike registered on both sides keeps its PIN.
                if (!isRegistered()) {
                    cf2 = Integer.parseInt(cmd.substring(6));
                    pin = cmd.substring(6);
                }
            } else if (cmd.startsWith("SERV_B") && cmd.endsWith(";")) {
                if (pin != null) {
                    registeredName = cmd.substring(6, cmd.length() - 1);
                    faults2[0] = true;
                    cf2 = 1;
                }
            } else if (cmd.startsWith("BIKE_")) {
                int newMode = Integer.parseInt(cmd.substring(5));
                if (mode != MODE_LOCKED) mode = newMode;
            } else if (cmd.startsWith("VALUES_P") || cmd.startsWith("VALUES_B") || cmd.startsWith("EOL")) {
                String digits = cmd.substring(cmd.startsWith("EOL") ? 3 : 8);
                int[] values = new int[digits.length() / 3];
                for (int i = 0; i < values.length; i++) values[i] = Integer.parseInt(digits.substring(3 * i, 3 * i + 3));
                if (values.length >= (cmd.startsWith("EOL") ? 5 : 10)) {
                    pendingType = cmd.startsWith("EOL") ? "EOL" : "VALUES";
                    pendingValues = values;
                }
            }
        } catch (NumberFormatException ignored) {
            // a malformed value: the hub ignores the command
        }
    }

    /** Settings sent in service, as the SDK reads them back (SettingsAndEolController). */
    private void apply(String type, int[] v) {
        if (type.equals("EOL")) {
            wheelLength = v[0] * 100 + v[3];
            frontGear = v[1];
            rearGear = v[2];
        } else if (kind == Kind.SMARTPED) {
            boost = v[0];
            if (seenFirmware() >= 8.1f) {
                brake = v[2];
                assistance = v[3];
            } else {
                assistance = v[1];
            }
        } else {
            boost = v[0];
            brake = v[1];
            assistance = v[2];
        }
    }

    private void forget() {
        pin = null;
        registeredName = null;
        faults2[0] = faults2[1] = false;
        cf2 = FEEDBACK_NONE;
    }

    private int defaultMode() {
        return kind == Kind.SMARTPED ? MODE_BIKEPLUS : MODE_TURBO;
    }

    /** The firmware as the SDK reads it: tenths from the frame, fixed 5.8 for FlyKly frames. */
    private float seenFirmware() {
        return kind == Kind.SMART_WHEEL ? 5.8f : Math.round(firmware * 10) / 10f;
    }

    private int okFeedback() {
        return seenFirmware() >= 6.3f ? 69 : 0;
    }

    private int motorPower() {
        return speed <= 0 || mode == MODE_OFF || mode == MODE_LOCKED || service ? 0 : Math.min(250, Math.round(speed * 10));
    }

    /** Time passes: distance from speed, battery from motor power or charger, timed procedures. */
    private void advance() {
        long now = System.currentTimeMillis();
        double hours = (now - lastTick) / 3_600_000.0;
        lastTick = now;
        double km = Math.max(0, speed) * hours;
        tripKm += km;
        totalKm += km;
        soc = charging ? Math.min(100, soc + hours * 60) : Math.max(0, soc - motorPower() * hours / 4);
        if (calibrationEnds != 0 && now >= calibrationEnds) {
            faults1[12] = speed > 0;
            calibrationEnds = 0;
            cf3 = service ? 21 : 0;
        }
        if (mode == MODE_LOCKED && now >= lockedUntil) mode = modeBeforeLock;
    }

    /** The 57-character telemetry frame (FlyKly layout for the smart wheel). */
    synchronized String frame() {
        boolean flykly = kind == Kind.SMART_WHEEL;
        boolean[] f1 = faults1.clone(), f2 = faults2.clone();
        if (charging) {
            if (seenFirmware() < 6.3f) f1[1] = true;
            else f2[14] = true;
        }
        StringBuilder f = new StringBuilder("$T")
                .append(hex(Math.round(soc), 3)).append(hex(boost, 2)).append(hex(assistance, 2))
                .append(hex(Math.round(speed * 100), 4)).append(hex((long) (tripKm * 10), 4));
        if (flykly) f.append(hex(speed > 0 ? Math.round(speed * 6) : 0, 4));
        else f.append(hex(brake, 2)).append(hex(Math.round(firmware * 10), 2));
        f.append(hex(motorPower(), 4)).append(hex(temperature, 3)).append(hex((long) totalKm, 5)).append(hex(mode, 1))
                .append(hex(flykly ? rearGear : cf1, 3)).append(bits(f1)).append(bits(f2))
                .append(hex(cf2, 4)).append(hex(cf3, 3)).append('0');
        return f.append(xor(f, 52)).append("I&&").toString();
    }

    /** The 25-character EOL frame: front gear, wheel length as two bytes, rear gear. */
    private String eolFrame() {
        StringBuilder f = new StringBuilder("$EOL").append(hex(frontGear, 2)).append("00")
                .append(hex(wheelLength / 100, 2)).append("00").append(hex(wheelLength % 100, 2)).append("00")
                .append(hex(rearGear, 2)).append("000");
        return f.append(xor(f, 20)).append("I&&").toString();
    }

    private static String hex(long value, int digits) {
        String s = Long.toHexString(value & ((1L << 4 * digits) - 1)).toUpperCase(Locale.US);
        while (s.length() < digits) s = "0" + s;
        return s;
    }

    private static String bits(boolean[] flags) {
        int v = 0;
        for (int k = 0; k < 16; k++) if (flags[k]) v |= 1 << k;
        return hex(v, 4);
    }

    private static char xor(CharSequence s, int count) {
        int crc = 0;
        for (int i = 0; i < count; i++) crc ^= s.charAt(i);
        return (char) crc;
    }
}
