/*
 * Robolectric tests of the call-end module against a MockWebServer. They check that build sends
 * the config request and schedules the hourly alarm, and that a served config reaches the
 * settings. They also check that DisableDialog turns the switch off or keeps it, and that
 * AlarmReceiver re-opens the switch or starts a new day by its rules. The config client finds the
 * server through the config.server system property. The report listener records each event as
 * action/label/value so whole lists can be compared.
 */
package com.lorratec.callend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorratec.TestSupport;
import com.lorratec.callend.dialog.DisableDialog;
import com.lorratec.callend.init.CallEndSdk;
import com.lorratec.callend.logic.LogicConfigCacheMgr;
import com.lorratec.callend.logic.LogicNetMgr;
import com.lorratec.callend.logic.LogicSettingMgr;
import com.lorratec.callend.receiver.AlarmReceiver;
import com.lorratec.callend.util.PreferenceHelper;
import com.lorratec.callend.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CallEndSdkTest {
    /**
     * One hour in milliseconds, used to turn the hour offsets of the re-open cases into stored
     * times.
     */
    private static final long HOUR = 3_600_000L;

    @Rule
    public MockWebServer server = new MockWebServer();

    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Set before any request, so each test's client points at that test's own server port.
        System.setProperty("config.server", server.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        // Cleared because the static cache outlives a test, and the wait in the served-config test
        // needs it to start null.
        LogicConfigCacheMgr.config = null;
        CallEndSdk.getInstance().initContext(app).pubid("pub-1")
                .report((action, label, value) -> events.add(action + "/" + label + "/" + value));
    }

    @Test
    public void buildFetchesConfigAndSchedulesAlarmThatRunsReceiver() throws Exception {
        // A 404 means no config is applied, so only the request parameters and the alarm are
        // checked.
        server.enqueue(new MockResponse().setResponseCode(404));
        CallEndSdk.getInstance().build();

        // takeRequest blocks until the client's request arrives, so the asynchronous call needs no
        // separate wait.
        RecordedRequest request = server.takeRequest();
        assertEquals("call_end", request.getRequestUrl().queryParameter("module"));
        assertEquals("pub-1", request.getRequestUrl().queryParameter("pubid"));

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // Firing the alarm and idling the looper runs AlarmReceiver. It stamps today's date and
        // reports the switch status, 0 in this test's state.
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utils.getDate(), LogicSettingMgr.getInstance().getDay());
        assertEquals(List.of("call_end_button/status/0"), events);
    }

    @Test
    public void servedConfigLandsInSettingsAndDataLessConfigChangesNothing() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"data\":{\"is_show_inapp_switch\":false,\"is_show_name\":false,\"is_show_close\":false,\"enforce_open\":true}}"));
        LogicNetMgr.getInstance().getConfig();
        // The client answers on OkHttp's thread, so the test waits until the cache has been
        // filled.
        TestSupport.waitUntil(() -> LogicConfigCacheMgr.config != null);

        com.lorratec.callend.bean.Config served = LogicConfigCacheMgr.config;
        assertTrue(served.data.enforce_open);
        assertFalse(LogicSettingMgr.getInstance().getIsShowInappSwitch());
        assertFalse(LogicSettingMgr.getInstance().getIsShowName());
        assertFalse(LogicSettingMgr.getInstance().getIsShowClose());

        // A Config with null data changes nothing: the cache keeps the served object and the flags
        // stay false.
        LogicNetMgr.getInstance().dealWithConfig(new com.lorratec.callend.bean.Config());
        assertSame(served, LogicConfigCacheMgr.config);
        assertFalse(LogicSettingMgr.getInstance().getIsShowName());
    }

    @Test
    public void disableDialogYesTurnsOffAndNoKeepsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new DisableDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yes dismisses the dialog, turns the switch off and stores the close time, which must be
        // within a minute of now.
        dialog.findViewById(R.id.tvYes).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(LogicSettingMgr.getInstance().getIsUsingCallEnd());
        long closeTime = LogicSettingMgr.getInstance().getPreCloseTime();
        assertTrue(System.currentTimeMillis() - closeTime < 60_000);

        new DisableDialog(activity).show();
        // No turns the switch back on but leaves the stored close time unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        assertTrue(LogicSettingMgr.getInstance().getIsUsingCallEnd());
        assertEquals(closeTime, LogicSettingMgr.getInstance().getPreCloseTime());

        // Once the activity is finishing, show no longer brings the dialog up.
        activity.finish();
        DisableDialog late = new DisableDialog(activity);
        late.show();
        assertFalse(late.isShowing());
    }

    @Test
    public void alarmReopensByEachRuleOnlyAfterItsHours() {
        // The rules in hours: 2 since the user closed it, 24 since install for the first forced
        // re-open, and 12 between later ones.
        LogicConfigCacheMgr.config = new Gson().fromJson("{\"data\":{\"enforce_open\":true,"
                + "\"pre_close_time_interval\":2,\"first_auto_enforce_time\":24,\"auto_enforce_time\":12}}",
                com.lorratec.callend.bean.Config.class);
        long now = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now;

        // {hours since the close, since install, since the last forced reopen (-1: none)}
        long[][] notYet = {{0, 0, -1}, {2, 24, 12}, {0, 25, 1}};
        // Each case fails all three rules. For example, {2, 24, 12} sits exactly on each limit, so
        // every rule needs strictly more hours. {0, 25, 1} shows that the install rule no longer
        // applies once a forced re-open has happened.
        for (long[] hours : notYet) {
            assertFalse(reopensAfter(hours, now));
        }
        // Each case passes one rule alone: 3 hours after the close, 25 since install with no
        // earlier re-open, and 13 since the last re-open.
        long[][] each = {{3, 0, -1}, {0, 25, -1}, {0, 0, 13}};
        for (long[] hours : each) {
            assertTrue(reopensAfter(hours, now));
        }

        // With no cached config no rule applies, even 100 hours after each event.
        LogicConfigCacheMgr.config = null;
        assertFalse(reopensAfter(new long[]{100, 100, 100}, now));
    }

    /**
     * Turns the switch off and stores the three times as now minus the given hours. It then runs
     * the receiver and returns whether the switch came back on. A negative third value stores -1,
     * meaning there has been no forced re-open yet.
     */
    private boolean reopensAfter(long[] hours, long now) {
        LogicSettingMgr.getInstance().setIsUsingCallEnd(false);
        PreferenceHelper.setLong("preCloseTime", now - hours[0] * HOUR);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = now - hours[1] * HOUR;
        PreferenceHelper.setLong("preForceOpenCleanTime", hours[2] < 0 ? -1 : now - hours[2] * HOUR);
        new AlarmReceiver().onReceive(app, new Intent());
        return LogicSettingMgr.getInstance().getIsUsingCallEnd();
    }

    @Test
    public void alarmOnNewDayResetsCounterAndReportsSwitch() {
        // An old stored day makes the receiver treat this run as the first of a new day.
        LogicSettingMgr.getInstance().setIsUsingCallEnd(false);
        LogicSettingMgr.getInstance().setDay("2000-01-01");
        LogicSettingMgr.getInstance().setShowTimes(5);

        // On a new day the receiver zeroes the show count, stores today and reports
        // call_end_button/status/1 for the switched-off state.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(0, LogicSettingMgr.getInstance().getShowTimes());
        assertEquals(Utils.getDate(), LogicSettingMgr.getInstance().getDay());
        assertEquals(List.of("call_end_button/status/1"), events);

        // A second run on the same day reports nothing more, so the status goes out at most once a
        // day.
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(1, events.size());
    }
}
