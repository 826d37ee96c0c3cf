/*
 * Robolectric tests of the lock module. They cover build starting LockService, requesting the
 * lock_clean config, setting the 15-minute alarm and preloading ad views. They also cover config
 * handling, the show check against the system lock, downloads into a cache path, the screen-off
 * lock and tap unlock, the gift ad page's timeout, and the socket and listener holders. setUp
 * clears the ScreenLock, LockView and AdSdk statics by reflection, so each test starts with fresh
 * singletons bound to its own application.
 */
package com.lorratec.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorratec.TestSupport;
import com.lorratec.ad.AdSdk;
import com.lorratec.lock.activity.GiftAdActivity;
import com.lorratec.lock.bean.Config;
import com.lorratec.lock.init.ScreenLock;
import com.lorratec.lock.logic.LogicConfigCacheMgr;
import com.lorratec.lock.logic.LogicNetMgr;
import com.lorratec.lock.logic.LogicSettingMgr;
import com.lorratec.lock.service.LockService;
import com.lorratec.lock.util.Constant;
import com.lorratec.lock.view.LockView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The names must match ScreenLock's private fields. A renamed field makes getDeclaredField
        // throw, so every test fails in setUp.
        TestSupport.clearStatic(ScreenLock.class, "instance", "context", "reportListener", "videoRewardedListener");
        TestSupport.clearStatic(LockView.class, "instance");
        TestSupport.clearStatic(AdSdk.class, "instance");
        LogicConfigCacheMgr.config = null;
        System.setProperty("config.server", server.url("/").toString());
        app = RuntimeEnvironment.getApplication();
        // pubid pub-2 is what the build test expects in the request's query.
        ScreenLock.getInstance().initContext(app).pubid("pub-2");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp")
    public void buildStartsServiceFetchesConfigSetsAlarmAndPreloadsAds() throws Exception {
        // A 404 keeps config handling out of this test.
        server.enqueue(new MockResponse().setResponseCode(404));
        ScreenLock.getInstance().isHaveLockGif(true).build();

        assertTrue(Constant.isHaveLockGif);
        // build starts LockService at once, besides scheduling the alarm that starts it again
        // later.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RecordedRequest request = server.takeRequest();
        assertEquals("lock_clean", request.getRequestUrl().queryParameter("module"));
        assertEquals("pub-2", request.getRequestUrl().queryParameter("pubid"));

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(LockService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm's PendingIntent targets the service directly, not a broadcast receiver.
        assertTrue(shadowOf(alarm.operation).isService());

        // The width the preload gives each placement on the 360 dp screen; all four share height
        // 250.
        Object[][] sizes = {{"news_lock1", 324}, {"clean1", 324}, {"wifi_optmize", 360}, {"start_page", 330}};
        for (Object[] size : sizes) {
            ViewGroup.LayoutParams params = AdSdk.shared(app).getAdView((String) size[0]).getLayoutParams();
            assertEquals(size[0] + " width", size[1], params.width);
            assertEquals(250, params.height);
        }
    }

    @Test
    public void configSetsFlagsResetsIndexesAndLockTypeOnlyOnce() throws Exception {
        // The lock and clean blocks turn their switches off, the Wi-Fi block leaves its switch
        // off, and lock_type is "2,1".
        server.enqueue(new MockResponse().setBody(lockConfig(false, "{\"is_show_inapp_switch\":false}", false, "2,1")));
        // Non-zero starting indexes show that applying a config resets them.
        LogicConfigCacheMgr.screenShowTypeIndex = 3;
        LogicConfigCacheMgr.screenShowTypeIndex2 = 4;
        LogicNetMgr.getInstance().getConfig();
        TestSupport.waitUntil(() -> LogicConfigCacheMgr.config != null);

        assertFalse(ScreenLock.getInstance().isShowLockSwitch());
        assertFalse(ScreenLock.getInstance().isShowCleanSwitch());
        assertFalse(ScreenLock.getInstance().isShowWifiSwitch());
        assertEquals(0, LogicConfigCacheMgr.screenShowTypeIndex);
        assertEquals(0, LogicConfigCacheMgr.screenShowTypeIndex2);
        // The first digit of "2,1" becomes the lock type.
        assertEquals(2, LogicSettingMgr.getInstance().getOffLockShowType());

        // A second config with lock_type "3" leaves 2, because the default lock type is set only
        // on the first config.
        LogicNetMgr.getInstance().dealWithConfig(parse(lockConfig(false, "{\"is_show_inapp_switch\":false}", false, "3")));
        assertEquals(2, LogicSettingMgr.getInstance().getOffLockShowType());

        // Without cleanConfig the lock flags before the failure are set, the rest are kept.
        LogicNetMgr.getInstance().dealWithConfig(parse(lockConfig(true, "null", true, "3")));
        assertTrue(ScreenLock.getInstance().isShowLockSwitch());
        assertFalse(ScreenLock.getInstance().isShowCleanSwitch());
        // The Wi-Fi block here says true but the flag stays false, which shows handling stops at
        // the null cleanConfig.
        assertFalse(ScreenLock.getInstance().isShowWifiSwitch());
    }

    private static String lockConfig(boolean lockSwitch, String cleanConfig, boolean wifiSwitch, String lockType) {
        // Builds a response with a lock block, a raw cleanConfig fragment that may be the literal
        // null, and a Wi-Fi block.
        return "{\"data\":{\"lockConfig\":{\"is_show_inapp_switch\":" + lockSwitch + ",\"lock_type\":\"" + lockType
                + "\"},\"cleanConfig\":" + cleanConfig + ",\"wifiConfig\":{\"is_show_inapp_switch\":" + wifiSwitch + "}}}";
    }

    private static Config parse(String json) {
        return new Gson().fromJson(json, Config.class);
    }

    @Test
    public void canShowSomethingOnlyWithoutSystemLockOrWhenNothingShows() {
        KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // isJumpGif alone does not block showing while there is no secure system lock.
        LockView.getInstance().isJumpGif = true;
        assertTrue(ScreenLock.getInstance().isCanShowSomething());

        // With a secure system lock, isJumpGif blocks showing. Clearing it allows showing again,
        // and a showing lock blocks it once more.
        shadowOf(keyguardManager).setIsKeyguardSecure(true);
        assertFalse(ScreenLock.getInstance().isCanShowSomething());
        LockView.getInstance().isJumpGif = false;
        assertTrue(ScreenLock.getInstance().isCanShowSomething());
        LockView.getInstance().lock();
        assertFalse(ScreenLock.getInstance().isCanShowSomething());
    }

    @Test
    public void downloadCachesFileAndReportsFailure() throws Exception {
        // Two queued responses: a body for the first download and a 404 for the second.
        server.enqueue(new MockResponse().setBody("gif-bytes"));
        server.enqueue(new MockResponse().setResponseCode(404));
        LogicNetMgr mgr = LogicNetMgr.getInstance();
        String url = server.url("/a.gif").toString();
        assertFalse(mgr.isExistCache(url, "gif"));

        // The cache path follows from the url and type, so the same pair checks the same file
        // before and after the download.
        String path = mgr.getPathByUrl(url, "gif");
        assertEquals(path, download(url, path));
        assertTrue(mgr.isExistCache(url, "gif"));
        assertEquals("gif-bytes", new String(Files.readAllBytes(new File(path).toPath())));

        String missing = server.url("/missing.gif").toString();
        // A 404 calls onFailure and leaves no cached file.
        assertEquals("failure", download(missing, mgr.getPathByUrl(missing, "gif")));
        assertFalse(mgr.isExistCache(missing, "gif"));
    }

    private static String download(String url, String path) throws Exception {
        // The listener fires on another thread. The future hands its result to the test thread and
        // gives up after ten seconds.
        CompletableFuture<String> result = new CompletableFuture<>();
        LogicNetMgr.getInstance().downLoad2SD(url, path, new LogicNetMgr.DownloadListener() {
            @Override
            public void onSuccess(String path) {
                result.complete(path);
            }

            @Override
            public void onFailure() {
                result.complete("failure");
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void screenOffShowsLockWhenSwitchOnAndTapUnlocks() {
        server.enqueue(new MockResponse().setResponseCode(404));
        ScreenLock.getInstance().build();
        // Set after build, so the lock shows type 2 instead of the default 1.
        LogicSettingMgr.getInstance().setOffLockShowType(2);
        // Creates and starts the very service that build asked for, which registers its screen-off
        // receiver.
        Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        screenOff();
        assertTrue(LockView.getInstance().isHaveLock());
        assertEquals(2, LockView.CURRENT_LOCK_TYPE);
        assertEquals(1, windowManager.getViews().size());
        // Tapping the only overlay window unlocks and removes it.
        windowManager.getViews().get(0).performClick();
        assertFalse(LockView.getInstance().isHaveLock());
        assertTrue(windowManager.getViews().isEmpty());

        // With the switch off, a screen-off adds no window.
        ScreenLock.getInstance().setIsUsingLock(false);
        screenOff();
        assertFalse(LockView.getInstance().isHaveLock());
        assertTrue(windowManager.getViews().isEmpty());
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling lets the broadcast reach the receiver before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void giftAdShowsPlaceholderOnColourAndClosesAfterTimeout() {
        // The extras carry id, colour and a 3000 ms timeout to GiftAdActivity.
        ScreenLock.getInstance().showGiftAd("start_page", Color.BLUE, 3000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GiftAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3000L, intent.getLongExtra("timeout", 0));

        GiftAdActivity activity = Robolectric.buildActivity(GiftAdActivity.class, intent).create().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.BLUE, ((ColorDrawable) page.getBackground()).getColor());
        // Here the ad view is a TextView holding the placement id.
        assertEquals("start_page", ((TextView) page.getChildAt(0)).getText().toString());

        // After 2999 ms the page is still open; the next 1 ms runs the close task, so it closes
        // exactly at the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void socketIsMadeOnceAndListenersThrowUntilSet() throws Exception {
        ScreenLock screenLock = ScreenLock.getInstance();
        // The first getSocket creates a socket and later calls return the same object until
        // setSocket replaces it.
        DatagramSocket made = screenLock.getSocket();
        assertNotNull(made);
        assertSame(made, screenLock.getSocket());
        try (DatagramSocket given = new DatagramSocket()) {
            screenLock.setSocket(given);
            assertSame(given, screenLock.getSocket());
        }
        // Closed by hand, since only the given socket is in try-with-resources.
        made.close();

        assertThrows(RuntimeException.class, ScreenLock::getReportListener);
        ScreenLock.ReportListener listener = (action, label, value) -> { };
        // report(null) keeps the earlier listener, so the chained null call changes nothing.
        screenLock.report(listener).report(null);
        assertSame(listener, ScreenLock.getReportListener());

        // The rewarded listener, like the report listener, throws until it has been set.
        assertThrows(RuntimeException.class, ScreenLock::getVideoRewardedListener);
        ScreenLock.VideoRewardedListener rewarded = () -> { };
        screenLock.videoRewarded(rewarded);
        assertSame(rewarded, ScreenLock.getVideoRewardedListener());
    }
}
