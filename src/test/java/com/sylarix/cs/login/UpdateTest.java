/*
 * Drives the in-app update with Robolectric against a local app server whose files folder holds
 * the release and the patch. Each test writes the files the server should offer and builds the
 * login screen so that its update dialog appears. It then confirms the dialog and runs
 * DownLoadService from the intent the dialog started. The login field is set by confirmUpdate, by
 * update through it, or by the test itself, and tearDown destroys that screen. Results are read
 * from the apk in external storage, the install intent, the notification and the failure toast.
 */
package com.sylarix.cs.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sylarix.cs.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import appserver.AppServer;
import io.sigpipe.jbsdiff.Diff;

/** The update: the dialog starts login/DownLoadService, which downloads (or patches) and asks to install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A new folder for each test keeps one test's server state out of the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the server state; the tests put the files to serve under its files folder.
     */
    File state;
    AppServer server;
    /**
     * Kept so tearDown can pause, stop and destroy whichever login screen the test built.
     */
    ActivityController<LoginActivity> login;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the service's download is expected to land; tests compare its bytes with the served
     * release.
     */
    final File apk = new File(Environment.getExternalStorageDirectory(), "easyrecord.apk");

    @Before
    public void setUp() throws Exception {
        state = tmp.newFolder();
        // The server is started on the new folder, so the files a test writes there afterwards are
        // what it serves.
        server = TestHost.startAppServer(state);
        TestHost.grantPermissions();
        // FileProvider caches its roots in a static map; each test has another external storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        login.pause().stop().destroy();
        server.stop();
    }

    /** Starts the app, confirms the update dialog and runs the service it starts; returns the install intent. */
    Intent update() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1, the same values that
        // serviceRestartedWithoutItsIntentStops passes to onStartCommand directly.
        Robolectric.buildService(DownLoadService.class, confirmUpdate()).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll stores the one it
        // finds instead of asking a second time.
        TestHost.waitFor("install", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The apk is handed to the installer as a content URI under the app's own FileProvider
        // authority.
        assertEquals(app.getPackageName() + ".fileprovider", install[0].getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    /** Starts the app and confirms the update dialog; returns the service intent it starts. */
    Intent confirmUpdate() throws Exception {
        // setup() runs create, start and resume, so the login screen's startup work that shows the
        // update dialog begins.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestHost.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button is what starts the download service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        TestHost.waitFor("service", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        Intent service = started[0];
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void downloadsTheApkWithNotificationAndInstallsIt() throws Exception {
        // Any bytes do as the release, because the test only checks that the downloaded file
        // equals what the server holds.
        byte[] release = "the 3.2.0 apk".getBytes("UTF-8");
        Files.write(new File(state, "files/easyrecord-3.2.0.apk").toPath(), release);
        update();
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under id 1000 shows that the service posted one while downloading.
        assertNotNull(shadowOf(nm).getNotification(1000));
    }

    @Test
    public void patchIsMergedWithTheInstalledApkAndMd5Checked() throws Exception {
        // The apk Robolectric reports as installed is the base the patch is applied to.
        File installed = new File(app.getPackageResourcePath());
        byte[] old = Files.readAllBytes(installed.toPath());
        byte[] release = old.clone();
        // Flipping the lowest bit of the middle byte yields a release that differs in one byte
        // (for example 0x41 becomes 0x40), so the patch is small but not empty.
        release[release.length / 2] ^= 1;
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes into the stream a bsdiff patch that turns old into release.
        Diff.diff(old, release, patch);
        // The patch file name runs from the installed version to the release version.
        Files.write(new File(state, "files/3.1.4_to_3.2.0.patch").toPath(), patch.toByteArray());
        // The full release is served as well; its md5 is what the merged file is checked against.
        Files.write(new File(state, "files/easyrecord-3.2.0.apk").toPath(), release);
        update();
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));

        // a release whose md5 the merged file doesn't match: the merged file is thrown away, nothing is installed
        login.pause().stop().destroy();
        // Serving the old bytes as the release changes the expected md5 while the patch still
        // merges to the modified bytes, so the check must fail.
        Files.write(new File(state, "files/easyrecord-3.2.0.apk").toPath(), old);
        // A new login screen and a new service run against the changed server files.
        Robolectric.buildService(DownLoadService.class, confirmUpdate()).create().startCommand(0, 1);
        TestHost.waitFor("failure toast", () -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Null means no install intent was started after the one update() already consumed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }

    @Test
    public void serviceRestartedWithoutItsIntentStops() {
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // A null intent is what the system passes when it restarts a service on its own;
        // START_NOT_STICKY keeps it from being restarted again.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void unreachableDownloadIsReported() throws Exception {
        // One byte is enough because the download fails before the content matters.
        Files.write(new File(state, "files/easyrecord-3.2.0.apk").toPath(), new byte[]{1});
        Intent service = confirmUpdate();
        // The server stops after the dialog was confirmed but before the service runs, so only the
        // download request meets a dead server.
        server.stop();
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        TestHost.waitFor("failure toast", () -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
