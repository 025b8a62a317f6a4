package camera;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stands in for the external Wi-Fi camera, in this process: reached through the P2P SDK stand-in
 * (com.tutk.IOTC) by its UID, AV account and password. It answers the command protocol ("HL"
 * frames: 10000/10001 XXTEA challenge, 10002/10003 login, 10050-10302 settings) from its own
 * state and, once logged in, streams the given H.264 sample in a loop plus a PCM tone
 * (8 kHz, 16-bit, mono, 640-byte frames) with the 24/32-byte frame headers, paced by the clock.
 */
public class WifiCamera {
    public static final int VIDEO_INFO_SIZE = 32;
    private static final int AUDIO_FRAME_BYTES = 640;
    private static final int AUDIO_FRAME_MS = 40;
    private static final int NO_DATA = -20012;
    private static final byte[] CHALLENGE_KEY = "FFFFFFFFFFFFFFFF".getBytes();
    private static final Map<String, WifiCamera> cameras = new ConcurrentHashMap<>();

    private final String uid;
    private final String account;
    private final String password;
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Boolean> keyFrames = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private volatile int bitRate = 100;
    private volatile int resolution = 3;
    private volatile int frameRate = 10;
    private volatile int bufferSize = 3;
    private volatile boolean osd = true;
    private volatile String apPassword = "";
    private volatile boolean apEncrypted;
    private volatile long clockOffsetMs;

    public WifiCamera(String uid, String account, String password, byte[] h264) {
        this.uid = uid;
        this.account = account;
        this.password = password;
        splitAccessUnits(h264);
    }

    public void start() {
        cameras.put(uid, this);
    }

    public void stop() {
        cameras.remove(uid);
    }

    public static WifiCamera find(String uid) {
        return uid == null ? null : cameras.get(uid);
    }

    public boolean accepts(String account, String password) {
        return this.account.equals(account) && this.password.equals(password);
    }

    public Channel openChannel() {
        return new Channel();
    }

    public int getFrameRate() {
        return frameRate;
    }

    private int clockSeconds() {
        return (int) ((System.currentTimeMillis() + clockOffsetMs) / 1000);
    }

    /** One frame per slice NAL, with the parameter sets before it. */
    private void splitAccessUnits(byte[] h264) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 3 < h264.length; i++) {
            if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 1) {
                starts.add(i > 0 && h264[i - 1] == 0 ? i - 1 : i);
                i += 2;
            }
        }
        int frameStart = 0;
        boolean key = false;
        for (int n = 0; n < starts.size(); n++) {
            int s = starts.get(n);
            int type = h264[s + (h264[s + 2] == 1 ? 3 : 4)] & 0x1F;
            key |= type == 5;
            if (type == 1 || type == 5) {
                int end = n + 1 < starts.size() ? starts.get(n + 1) : h264.length;
                frames.add(Arrays.copyOfRange(h264, frameStart, end));
                keyFrames.add(key);
                frameStart = end;
                key = false;
            }
        }
    }

    private static byte[] frame(int code, byte[] payload) {
        byte[] f = new byte[16 + payload.length];
        f[0] = 'H';
        f[1] = 'L';
        putLe(f, 2, 1, 2);
        putLe(f, 4, code, 2);
        putLe(f, 6, payload.length, 2);
        System.arraycopy(payload, 0, f, 16, payload.length);
        return f;
    }

    private static void putLe(byte[] b, int off, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getLe(byte[] b, int off, int bytes) {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            v |= (b[off + i] & 0xFF) << (8 * i);
        }
        return v;
    }

    private static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    /** XXTEA encryption over 32-bit little-endian words. */
    static byte[] xxteaEncrypt(byte[] data, byte[] key) {
        int n = data.length / 4;
        int[] v = new int[n];
        int[] k = new int[4];
        for (int i = 0; i < n; i++) {
            v[i] = getLe(data, i * 4, 4);
        }
        for (int i = 0; i < 4; i++) {
            k[i] = getLe(key, i * 4, 4);
        }
        int delta = 0x9E3779B9;
        int sum = 0;
        int z = v[n - 1];
        for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
            sum += delta;
            int e = (sum >>> 2) & 3;
            for (int p = 0; p < n; p++) {
                int y = v[(p + 1) % n];
                z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
        }
        byte[] out = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            putLe(out, i * 4, v[i], 4);
        }
        return out;
    }

    /** One AV channel: the command stream both ways and, after login, the media streams. */
    public class Channel {
        private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        private byte[] expectedAnswer;
        private volatile boolean video;
        private volatile boolean audio;
        private volatile long streamStart;
        private int videoSent;
        private int audioSent;
        private int lastKeyFrameNo;

        public byte[] toPhone() {
            return replies.poll();
        }

        public void fromPhone(byte[] f) {
            if (f.length < 16 || f[0] != 'H' || f[1] != 'L' || f.length < 16 + getLe(f, 6, 2)) {
                return;
            }
            int code = getLe(f, 4, 2);
            byte[] p = Arrays.copyOfRange(f, 16, 16 + getLe(f, 6, 2));
            if (streamStart == 0 && code != 10000 && code != 10002) {
                return;
            }
            switch (code) {
            case 10000: {
                expectedAnswer = new byte[16];
                random.nextBytes(expectedAnswer);
                byte[] r1 = reverse(xxteaEncrypt(reverse(expectedAnswer), reverse(CHALLENGE_KEY)));
                byte[] payload = new byte[17];
                payload[0] = 1;
                System.arraycopy(r1, 0, payload, 1, 16);
                replies.add(frame(10001, payload));
                break;
            }
            case 10002: {
                boolean ok = expectedAnswer != null && p.length >= 22
                        && Arrays.equals(Arrays.copyOf(p, 16), expectedAnswer);
                expectedAnswer = null;
                String json = "{\"connectionRes\":2}";
                if (ok) {
                    video = p[20] == 1;
                    audio = p[21] == 1;
                    streamStart = System.currentTimeMillis();
                    json = "{\"connectionRes\":1,\"cameraInfo\":{\"videoParm\":{\"bitRate\":\"" + bitRate
                            + "\",\"resolution\":\"" + resolution + "\",\"fps\":\"" + frameRate
                            + "\"},\"basicInfo\":{\"firmware\":\"2.1.5\",\"mac\":\"02:00:00:00:00:01\"},"
                            + "\"channelResquestResult\":{\"video\":\"" + (video ? 1 : 0) + "\",\"audio\":\""
                            + (audio ? 1 : 0) + "\"}}}";
                }
                replies.add(frame(10003, json.getBytes()));
                break;
            }
            case 10050:
                replies.add(frame(10051, new byte[] { (byte) bitRate, (byte) (bitRate >> 8), (byte) resolution,
                        (byte) frameRate, 0, 0 }));
                break;
            case 10052:
                if (getLe(p, 0, 2) != 0) {
                    bitRate = getLe(p, 0, 2);
                }
                if (p[2] != 0) {
                    resolution = p[2];
                }
                if (p[3] != 0) {
                    frameRate = p[3];
                }
                replies.add(frame(10053, new byte[] { 1 }));
                break;
            case 10062:
                apPassword = new String(p, 2, p[1] & 0xFF);
                replies.add(frame(10063, new byte[] { 1 }));
                break;
            case 10064:
                apEncrypted = true;
                break;
            case 10072:
                osd = p[0] == 1;
                replies.add(frame(10073, new byte[] { 1 }));
                break;
            case 10092:
                clockOffsetMs = (getLe(p, 0, 4) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
                replies.add(frame(10093, new byte[] { 1 }));
                break;
            case 10300:
                replies.add(frame(10301, new byte[] { (byte) bufferSize }));
                break;
            case 10302:
                bufferSize = p[0];
                replies.add(frame(10303, new byte[] { 1 }));
                break;
            default:
                break;
            }
        }

        private long elapsed() {
            return System.currentTimeMillis() - streamStart;
        }

        public synchronized int nextVideo(byte[] buf, int bufSize, byte[] info) {
            if (!video || frames.isEmpty() || videoSent >= elapsed() * frameRate / 1000 + 1) {
                return NO_DATA;
            }
            byte[] data = frames.get(videoSent % frames.size());
            boolean key = keyFrames.get(videoSent % frames.size());
            if (data.length > bufSize) {
                return -20001;
            }
            videoSent++;
            if (key) {
                lastKeyFrameNo = videoSent;
            }
            System.arraycopy(data, 0, buf, 0, data.length);
            Arrays.fill(info, 0, VIDEO_INFO_SIZE, (byte) 0);
            info[2] = (byte) (key ? 1 : 0);
            putLe(info, 12, clockSeconds(), 4);
            putLe(info, 16, data.length, 4);
            putLe(info, 20, videoSent, 4);
            putLe(info, 24, resolution, 4);
            putLe(info, 28, lastKeyFrameNo, 4);
            return data.length;
        }

        public synchronized int videoFrameNo() {
            return videoSent;
        }

        public synchronized void skipVideo() {
            videoSent = (int) Math.max(videoSent, elapsed() * frameRate / 1000);
        }

        public synchronized int audioFrames() {
            return audio ? (int) (elapsed() / AUDIO_FRAME_MS - audioSent) : 0;
        }

        public synchronized int nextAudio(byte[] buf, byte[] info) {
            if (audioFrames() <= 0) {
                return NO_DATA;
            }
            int first = audioSent * AUDIO_FRAME_BYTES / 2;
            for (int i = 0; i < AUDIO_FRAME_BYTES / 2; i++) {
                putLe(buf, i * 2, (int) (8000 * Math.sin(2 * Math.PI * 440 * (first + i) / 8000.0)), 2);
            }
            audioSent++;
            Arrays.fill(info, 0, 24, (byte) 0);
            putLe(info, 0, 140, 2);
            info[2] = 0x04;
            putLe(info, 12, clockSeconds(), 4);
            putLe(info, 16, AUDIO_FRAME_BYTES, 4);
            putLe(info, 20, audioSent, 4);
            return AUDIO_FRAME_BYTES;
        }

        public synchronized int audioFrameNo() {
            return audioSent;
        }
    }
}
