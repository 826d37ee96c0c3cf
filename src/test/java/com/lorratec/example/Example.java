/*
 * Runs both SDKs end to end inside Robolectric. A MockWebServer dispatcher serves
 * stubs/config/<module>.json for each module's request, and both SDKs are set up and built from
 * one Activity. The test waits until both config caches are filled, then prints the flags they
 * set. Finally it shows DisableDialog and prints its two button texts. It asserts nothing; the
 * printed lines are its output.
 */
package com.lorratec.example;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lorratec.TestSupport;
import com.lorratec.callend.R;
import com.lorratec.callend.dialog.DisableDialog;
import com.lorratec.callend.init.CallEndSdk;
import com.lorratec.lock.init.ScreenLock;
import com.lorratec.lock.logic.LogicSettingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's part: serves each module's config from stubs/config on loopback, starts both SDKs from
 * an Activity, prints the flags that the configs set and shows DisableDialog.
 * Run with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        MockWebServer server = new MockWebServer();
        // A dispatcher rather than queued responses, because the two SDKs may request in either
        // order and each must get its own module's file.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String module = request.getRequestUrl().queryParameter("module");
                try {
                    // The path is relative to the working directory, so the run must start from
                    // the project root; a missing file answers 404.
                    return new MockResponse().setBody(new String(Files.readAllBytes(Paths.get("stubs/config", module + ".json"))));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // Set after start so that the URL carries the port the server actually bound.
        System.setProperty("config.server", server.url("/").toString());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each SDK keeps its own statics, so both need their own initContext, pubid and report
        // before build.
        CallEndSdk.getInstance().initContext(activity).pubid("example")
                .report((action, label, value) -> System.out.println("call-end report: " + action + " " + label + " " + value))
                .build();
        ScreenLock.getInstance().initContext(activity).pubid("example")
                .report((action, label, value) -> System.out.println("screen-lock report: " + action + " " + label + " " + value))
                .build();
        // Both configs arrive on OkHttp's thread. The wait idles the main looper until both caches
        // are non-null, or fails after ten seconds.
        TestSupport.waitUntil(() -> com.lorratec.callend.logic.LogicConfigCacheMgr.config != null
                && com.lorratec.lock.logic.LogicConfigCacheMgr.config != null);

        com.lorratec.callend.logic.LogicSettingMgr callEnd = com.lorratec.callend.logic.LogicSettingMgr.getInstance();
        System.out.println("call-end config: isShowInappSwitch=" + callEnd.getIsShowInappSwitch()
                + " isShowName=" + callEnd.getIsShowName() + " isShowClose=" + callEnd.getIsShowClose());
        ScreenLock lock = ScreenLock.getInstance();
        System.out.println("screen-lock config: isShowLockSwitch=" + lock.isShowLockSwitch()
                + " isShowCleanSwitch=" + lock.isShowCleanSwitch() + " isShowWifiSwitch=" + lock.isShowWifiSwitch()
                + " lockType=" + LogicSettingMgr.getInstance().getOffLockShowType());

        new DisableDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("DisableDialog showing=" + dialog.isShowing() + ": "
                + ((TextView) dialog.findViewById(R.id.tvNo)).getText() + " / "
                + ((TextView) dialog.findViewById(R.id.tvYes)).getText());
        // Shut down by hand, since this server is not held by a JUnit rule.
        server.shutdown();
    }
}
