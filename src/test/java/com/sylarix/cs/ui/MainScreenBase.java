package com.sylarix.cs.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;
import unnamed.AppState;
import unnamed.ClickGuard;

/** Starts the app server, logs in as the sample user on the login screen and opens the main screen it starts. */
public abstract class MainScreenBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // The server keeps its state under the temporary folder, so each test starts with fresh
        // data.
        server = TestHost.startAppServer(tmp.getRoot());
        TestHost.grantPermissions();
        // a new process: no tab fragments, no earlier tap
        AppState.fragments.clear();
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", 0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity login() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = controller.get();
        // login() clicks only once, so it waits for updateState to read 0 first.
        TestHost.waitFor("version check", () -> (int) ReflectionHelpers.getField(login, "updateState") == 0);
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("Test1234");
        click(login.findViewById(R.id.btn_login));
        return main(controller);
    }

    /** The main screen the login screen starts; the login screen then goes away. */
    protected MainActivity main(ActivityController<LoginActivity> login) throws Exception {
        // peek leaves the intent in place so the next line can take it.
        TestHost.waitFor("main screen", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        // The login screen is closed before the main screen is built, as a real launch would leave
        // it.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** A user's tap, a few seconds after the last one (the screens refuse taps that come too fast). */
    protected static void click(View view) {
        // Moves the paused main looper's clock 3 s ahead and runs what falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
    }

    /** A finger's tap at the middle of the view as laid out: the view lies on the screen, whole and not empty. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View screen = view.getRootView();
        int w = view.getWidth(), h = view.getHeight();
        // The centre point must lie inside the window, or the events would miss the view.
        assertTrue("on the screen: " + view + " at " + at[0] + "," + at[1], view.isShown() && w > 0 && h > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + w <= screen.getWidth() && at[1] + h <= screen.getHeight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share the same time and point, so the view sees a tap and not a drag.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + w / 2f, at[1] + h / 2f, 0));
        }
        // A view posts its click on ACTION_UP, so the looper must run for the handler to fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment shown(MainActivity main) {
        // Whichever tab is showing sits in this container.
        return main.getSupportFragmentManager().findFragmentById(R.id.ll_fragment_content);
    }
}
