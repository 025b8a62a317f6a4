/*
 * Checks ConnectControl end to end under Robolectric against a WifiCamera built from a bundled
 * sample H.264 resource. setUp starts the camera, clears ConnectControl's statics and gives the
 * control the camera's id and login. connect() passes a main-looper handler that copies each UI
 * message into ui, and await() polls that list while idling the looper. The tests cover the
 * handshake and live frames, manual recording to an MP4 with video and audio, a frame-rate change
 * seen on both sides, and a wrong password; tearDown stops every connection and then the camera.
 */
package com.DravoMex.CameraAPI.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import camera.WifiCamera;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.xiaomi.smarthome.fastvideo.VideoFrame;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectControlTest {
    private static final String UID = "HLCAMERA000000000001";
    /**
     * Copies of every message delivered to the UI handler, in arrival order; the tests search it
     * by what.
     */
    private final List<Message> ui = new ArrayList<>();
    private WifiCamera camera;
    private ConnectControl control;

    @Before
    public void setUp() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/camera/sample.h264")) {
            camera = new WifiCamera(UID, "admin", "secret", in.readAllBytes());
        }
        camera.start();
        // Static fields outlive a test in the same JVM, so both are reset before instance() is
        // called.
        ConnectControl.mConnectControl = null;
        ConnectControl.isCreatingTutk = false;
        control = ConnectControl.instance();
        control.setP2pID(UID);
        control.setConn_username("admin");
        control.setConn_pwd("secret");
    }

    @After
    public void tearDown() {
        control.stopAllConnection();
        camera.stop();
    }

    private void connect() {
        // Message.obtain copies msg because the looper recycles the original once the callback
        // returns.
        control.startConnectCamera(new Handler(Looper.getMainLooper(), msg -> ui.add(Message.obtain(msg))));
    }

    /** Waits for the count-th UI message of this kind; idling moves Robolectric's clock, which paces the camera. */
    private Message await(int what, int count) throws InterruptedException {
        // Up to 400 rounds of a 20 ms idle plus a 20 ms sleep, which is about 8 s of looper time
        // and 8 s of real time before failing.
        for (int i = 0; i < 400; i++) {
            List<Message> found = new ArrayList<>();
            for (Message m : ui) {
                if (m.what == what) {
                    found.add(m);
                }
            }
            if (found.size() >= count) {
                // count is 1-based: count 3 returns the third message of that kind.
                return found.get(count - 1);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The failure lists every code seen so far, to show where the sequence stopped.
        throw new AssertionError("no message " + what + " after " + whats());
    }

    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message m : ui) {
            whats.add(m.what);
        }
        return whats;
    }

    @Test
    public void handshakeEndsInConnectedAndLiveFramesArrive() throws Exception {
        connect();
        // Each test except the wrong-password one waits for 21002 before acting.
        await(21002, 1);
        assertEquals(2, await(927, 1).arg1);
        // Checked only once 927 has arrived; the order among these codes is not tested.
        assertTrue(whats().containsAll(List.of(520, 524, 525, 530, 535)));
        // Before any change, the frame rate is expected to be 10.
        assertEquals(10, control.getFrameRate());
        Message first = await(25006, 1);
        Message third = await(25006, 3);
        assertTrue(((VideoFrame) first.obj).isIFrame);
        // arg1 must grow between the first and the third frame message.
        assertTrue(third.arg1 > first.arg1);
    }

    @Test
    public void manualRecordLeavesMp4WithVideoAndVolumeScaledAudio() throws Exception {
        connect();
        await(21002, 1);
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoRecorder/c1");
        assertEquals(0, control.startManualRecord(0));
        // Stopping straight after starting yields -1, and no file is written under the given name.
        assertEquals(-1, control.stopManualRecord(dir.getPath(), "empty"));
        assertFalse(new File(dir, "empty.mp4").exists());

        // The registered encoder copies input to output unchanged, so the audio track ends up
        // holding PCM rather than compressed data.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
        assertEquals(0, control.startManualRecord(2));
        // Waits for 25 more frame messages than have arrived so far; for example, with 40 already
        // seen it waits for the 65th.
        await(25006, Collections.frequency(whats(), 25006) + 25);
        assertEquals(0, control.stopManualRecord(dir.getPath(), "c1"));
        Movie movie = MovieCreator.build(new File(dir, "c1.mp4").getPath());
        List<String> handlers = new ArrayList<>();
        for (Track track : movie.getTracks()) {
            handlers.add(track.getHandler());
            assertFalse(track.getSamples().isEmpty());
        }
        // Exactly two tracks, video first and then sound.
        assertEquals(List.of("vide", "soun"), handlers);
        // The pass-through encoder keeps the PCM: each 16-bit sample of the tone is doubled whole.
        ByteBuffer pcm = movie.getTracks().get(1).getSamples().get(0).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        // Stopping at fewer than two bytes skips a trailing odd byte.
        while (pcm.remaining() > 1) {
            short sample = pcm.getShort();
            assertEquals(0, sample % 2);
            peak = Math.max(peak, Math.abs(sample));
        }
        // Together with the evenness check above, the largest magnitude must land above 15000 and
        // at most 16000.
        assertTrue(peak > 15000 && peak <= 16000);
    }

    @Test
    public void frameRateSettingRoundTrips() throws Exception {
        connect();
        await(21002, 1);
        // Setting 15 must return true and be answered by 10007 carrying TRUE and by 25011 with
        // arg1 1; then both the control and the camera must read 15.
        assertTrue(control.func_setFameRate(15));
        assertEquals(Boolean.TRUE, await(10007, 1).obj);
        assertEquals(1, await(25011, 1).arg1);
        assertEquals(15, control.getFrameRate());
        assertEquals(15, camera.getFrameRate());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        control.setConn_pwd("wrong");
        connect();
        assertEquals(-2, await(922, 1).arg1);
        await(928, 1);
        // A refused login must never produce the 21002 that the other tests wait for.
        assertFalse(whats().contains(21002));
    }
}
