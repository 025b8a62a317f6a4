package com.sylarix.cs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

/** The host's part in tests: the app server on loopback, permissions, and waiting on the main looper. */
public final class TestHost {

    private TestHost() {
    }

    /** Starts the app server stand-in on a free port and points the app's setting at it. */
    public static AppServer startAppServer(File stateDir) throws Exception {
        AppServer server = new AppServer(stateDir);
        int port = server.start(0);
        // The app reads its server from this property, so it must be set before a screen starts.
        // Keep the trailing slash.
        System.setProperty("app.server.url", "http://127.0.0.1:" + port + "/");
        return server;
    }

    /** Grants what the manifest asks for, as the user would at the host's prompt. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Runs the main looper until the condition holds; replies from real threads arrive meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // nanoTime is monotonic, so wall-clock changes don't move the 15 s deadline.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs everything due now without advancing the clock. The sleep below gives worker
            // threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The last SMS code the server logged for a phone number. */
    public static String smsCode(File stateDir, String phone) throws Exception {
        // Returns null when no line matches. Every line is scanned, so the last code logged wins.
        String code = null;
        List<String> lines = Files.readAllLines(new File(stateDir, "server.log").toPath());
        Matcher m;
        for (String line : lines) {
            m = Pattern.compile("SMS to " + phone + " \\(\\w+\\): (\\S+)").matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
