package it.zalvanex.bikesdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import it.zalvanex.bikesdk.ObservableManager;
import it.zalvanex.bikesdk.bluetooth.protocol.Commander;
import it.zalvanex.bikesdk.data_models.DataModel;

/**
 * The bike protocol: command frames the app sends, telemetry and EOL frames it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** soc 0x050, boost 0x3C, assistance 0x1E, speed 0x07D0/100, trip 0x64/10, brake 0x14, fw 0x4B/10,
     * power 0xFA, temperature 0x19, total 0x4D2, mode 2, faults1 0003, faults2 0001, cf2 0x45. */
    private static final String TELEMETRY = "$00503C1E07D00064144B00FA019004D220000003000100450000kI&&";
    /** Front ring gear 0x2A, wheel length 0x16 and 0x05 (2205), rear ring gear 0x12. */
    private static final String EOL = "$E002A001600050012000\u0013I&&";

    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void commandFrameIsMarkedChecksummedAndPadded() throws Exception {
        BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        ObservableManager.getInstance().getObservableDataSent().subscribe(sent::add);

        Commander.sendPinForAuthentication("7");

        byte[] frame = sent.poll(3, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertEquals(43, frame.length);
        String command = "$GSERV_70007";
        byte crc = 0;
        for (byte b : command.getBytes()) crc ^= b;
        byte[] expected = new byte[43];
        System.arraycopy((command + (char) crc + "A&").getBytes(), 0, expected, 0, command.length() + 3);
        assertArrayEquals(expected, frame);
        assertEquals("SERV_70007", Commander.commandFromByteArray(frame));
    }

    @Test
    public void framesSplitAcrossChunksReachTheDataModelAndBadChecksumsAreDropped() throws Exception {
        BluetoothMessageParserService.getInstance();
        // The parser subscribes on a computation thread: give it the moment it needs.
        Thread.sleep(300);
        ObservableManager data = ObservableManager.getInstance();

        // Noise before a frame, the frame cut in two; then a frame whose speed (40 km/h) does not
        // match its checksum, which changes nothing; then an EOL frame.
        data.setObservableData(("xx" + TELEMETRY.substring(0, 30)).getBytes());
        data.setObservableData((TELEMETRY.substring(30) + TELEMETRY.replace("07D0", "0FA0") + EOL).getBytes());

        DataModel model = DataModel.instance();
        await("frames parsed", () -> model.getWheelLength() > 0);
        assertEquals(20.0f, model.getBikeSpeed(), 0.001f);
        assertEquals(80, model.getSoc());
        assertEquals(7.5f, model.getFirmwareVersion(), 0.001f);
        assertEquals(250, model.getMotoPower());
        assertEquals(1234, model.getTotalKm());
        assertEquals(10.0f, model.getPartialKm(), 0.001f);
        assertEquals(2, model.getMode());
        assertEquals(69, model.getCommandFeedback2());
        assertTrue(model.getFaults1()[0] && model.getFaults1()[1] && !model.getFaults1()[2]);
        assertTrue(model.getFaults2()[0] && !model.getFaults2()[1]);
        assertEquals(2205, model.getWheelLength());
        assertEquals(42, model.getFrontRingGear());
        assertEquals(18, model.getRearRingGear());

        // Stray bytes and an end marker between two frames of one chunk: the frame after them, and
        // later chunks, are still read.
        model.setEolParams(0, 0, 0);
        data.setObservableData((TELEMETRY + "zzI&&zz" + EOL).getBytes());
        await("frame after the stray bytes parsed", () -> model.getWheelLength() == 2205);
    }
}
