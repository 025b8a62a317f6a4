package com.sylarix.cs;

import com.sylarix.cs.common.app.App;

/**
 * The manifest's App as the host runs it. Robolectric calls onTerminate after every test, which a
 * device never does; App.onTerminate ends the process (System.exit), which would end the test run.
 */
public class HostApp extends App {

    /**
     * Left empty so the JVM survives between tests.
     */
    @Override
    public void onTerminate() {
    }
}
