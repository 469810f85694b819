package com.seldeto.medicalcare.start;

import com.seldeto.medicalcare.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on this machine: the backend stand-in on 127.0.0.1, medicalcare.server pointed at it,
 * then one Robolectric run (AppStartRun) that starts HtkApplication and MainActivity as the launcher does,
 * prints what the first screen shows and writes it to target/start.png.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String app = StubServer.start(0);
        System.setProperty("medicalcare.server", app.substring(0, app.length() - "/app/".length()));
        System.setProperty("medicalcare.apk", app + "files/medicalcare.apk");
        Result result = new JUnitCore().run(AppStartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
