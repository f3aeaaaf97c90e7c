/*
 * Robolectric tests for GameActivity, the Android side of the Cocos2d-x game: each test launches a
 * fresh activity, then drives lifecycle steps and the static calls that the game's JavaScript
 * uses. Results are read through Robolectric shadows: the bridge stub logs every script it is
 * given, so evaluated() shows what reached the engine, and the MobclickAgent stub logs session
 * starts and ends the same way. ChannelActivity plays a channel build that fills the pay, back and
 * key hooks. The static calls are expected to reach the activity launched most recently.
 */
package com.lanrodex.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Holds the fake APK files that pack() writes, and JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start, postCreate, resume and visible, so each test begins with a
        // resumed activity and one Umeng session start logged.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    private ViewGroup gameFrame() {
        // The frame that holds the engine's GL view; the stub view records itself as the static
        // instance when built, so this is the frame of the latest activity.
        return (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
    }

    @Test
    public void startsWithScreenOnGlViewInFrameAndUmengSession() throws IOException {
        // A leftover log file from a previous run; the second launch below is expected to delete
        // it.
        File log = new File(activity.getExternalFilesDir(null), "Logcat.txt");
        assertTrue(log.createNewFile());
        // The first activity is torn down and the log cleared, so the counts below see only the
        // second launch's entries.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        launch();
        assertFalse(log.exists());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content.getChildAt(0), gameFrame());
        // One entry is the session start from onResume; pause adds the session end, making two.
        assertEquals(1, ShadowLog.getLogsForTag("MobclickAgent").size());
        controller.pause();
        assertEquals(2, ShadowLog.getLogsForTag("MobclickAgent").size());
    }

    /** A channel's build of the game: it fills the hooks that the default channel leaves empty. */
    public static class ChannelActivity extends GameActivity {
        /**
         * The last order handed to gameSdkPay, so a test can read what jsSdkPay parsed.
         */
        GameOrderInfo order;
        /**
         * backs counts onKeybackClicked calls and keys counts onKeyDown calls, which shows whether
         * the back key went to the hook or fell through.
         */
        int backs;
        int keys;

        @Override
        public void gameSdkPay(GameOrderInfo orderInfo) {
            order = orderInfo;
        }

        @Override
        public void onKeybackClicked() {
            backs++;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys++;
            // Returning true marks every key that gets here as handled.
            return true;
        }
    }

    @Test
    public void ordersGetNewIdsAndPayReadsTheOrder() {
        // Each call is expected to give a new id, so two calls in a row must differ.
        assertNotEquals(GameActivity.jsSdkGetOrderId(), GameActivity.jsSdkGetOrderId());
        // Launching ChannelActivity makes it the latest activity, so the static jsSdkPay calls
        // below reach its gameSdkPay.
        ChannelActivity channel = Robolectric.setupActivity(ChannelActivity.class);
        GameActivity.jsSdkPay("{\"orderId\":\"A17\",\"price\":6}");
        assertEquals("A17", channel.order.getOrderId());
        // With no orderId key, GameOrderInfo.parse keeps its random UUID, so the id is present but
        // unpredictable.
        GameActivity.jsSdkPay("{\"price\":6}");
        assertFalse(channel.order.getOrderId().isEmpty());
        // parse logs text that is not JSON under GameActivity.TAG with the text in the message,
        // which is what the check below looks for.
        GameActivity.jsSdkPay("not json");
        assertTrue(ShadowLog.getLogsForTag(GameActivity.TAG).stream()
                .anyMatch(item -> item.msg.contains("not json")));
    }

    private void setMetaData(String name, String value) {
        // Writes into Robolectric's mutable package record, so later metaData reads through the
        // package manager see the new value.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }

    /**
     * Makes a one-entry zip serve as the APK and marks the given manifest key QUICK, which is
     * expected to send the channel lookup to ManifestUtil.getChannel on that file.
     */
    private void pack(String channel, String packedEntry) throws IOException {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(packedEntry));
        }
        // ManifestUtil.getChannel opens the file at this path.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        setMetaData(channel, "QUICK");
    }

    @Test
    public void channelsComeFromTheManifest() {
        // Without a QUICK marker, both channels are expected to be the manifest value, DEFAULT in
        // the test manifest.
        assertEquals("DEFAULT", GameActivity.getGameChannel());
        assertEquals("DEFAULT", GameActivity.getUmengChannel());
    }

    @Test
    public void quickChannelsComeFromTheApk() throws IOException {
        pack("GAME_CHANNEL", "META-INF/channel_JFYD172");
        // The APK entry suffix JFYD172 is expected to come back as JFYD1 for the game channel.
        // JFYD150 comes back unchanged, and the Umeng channel keeps JFYD172 as it is.
        assertEquals("JFYD1", GameActivity.getGameChannel());
        pack("GAME_CHANNEL", "META-INF/channel_JFYD150");
        assertEquals("JFYD150", GameActivity.getGameChannel());
        pack("UMENG_CHANNEL", "META-INF/channel_JFYD172");
        assertEquals("JFYD172", GameActivity.getUmengChannel());
        pack("GAME_CHANNEL", "META-INF/MANIFEST.MF");
        // No entry starts with META-INF/channel_, so getChannel returns the empty string and the
        // game channel is empty.
        assertEquals("", GameActivity.getGameChannel());
    }

    @Test
    public void appFactsComeFromTheManifest() {
        // These expected values are the version and label that the test build's manifest gives.
        assertEquals(1, GameActivity.getVersionCode());
        assertEquals("1.0", GameActivity.getVersionName());
        assertEquals("Lanrodex", activity.getGameName());
    }

    @Test
    public void connectionTypeFollowsTheActiveNetwork() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The active network is set to Wi-Fi, then mobile, then none, and each must map to its own
        // connection constant.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(GameActivity.CONNECT_WIFI, GameActivity.getConnectionType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(GameActivity.CONNECT_MOBILE, GameActivity.getConnectionType());
        // A null active network, meaning no connection at all, must give CONNECT_NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(GameActivity.CONNECT_NONE, GameActivity.getConnectionType());
    }

    @Test
    public void goSetConnectionOpensWirelessSettings() {
        GameActivity.goSetConnection();
        // Robolectric records started intents instead of launching them; this takes the latest
        // one.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noticeShowsAWebViewInTheFrameAndHides() {
        // The arguments are x, y, width and height, expected to become the WebView's left and top
        // margins and its size.
        GameActivity.jsShowNotice("http://localhost/notice.html", 10, 20, 300, 200);
        // Posted main-thread work is run here so the notice is in place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The notice is expected as the frame's last child, stacked above the GL view.
        WebView webView = (WebView) gameFrame().getChildAt(gameFrame().getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals("http://localhost/notice.html", shadowOf(webView).getLastLoadedUrl());
        GameActivity.jsHideNotice();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding must detach the WebView from the frame.
        assertNull(webView.getParent());
    }

    @Test
    public void backKeyIsConsumedOtherKeysGoOn() {
        ChannelActivity channel = Robolectric.setupActivity(ChannelActivity.class);
        // Down and up of BACK must both be consumed, and the hook must run once over the pair.
        assertTrue(channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, channel.backs);
        // onKeyDown never sees BACK, and the activity must not finish.
        assertEquals(0, channel.keys);
        assertFalse(channel.isFinishing());
        // Any other key goes on to onKeyDown.
        channel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(1, channel.keys);
    }

    /**
     * Collects the scripts the bridge stub logged, in the order evalString received them.
     */
    private static List<String> evaluated() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    @Test
    public void loginReachesTheEngineWithTheChannelFirstAndQuotesEscaped() {
        // The call passes result 0 with a uid and a token that contains a quote.
        activity.jsCallbackLogin(0, new String[] {"uid7", "to\"ken"});
        // Callbacks are posted, so nothing is evaluated until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The script must read GameSdk.callbackLogin(0,["DEFAULT", "uid7","to\"ken"]); exactly,
        // spacing included: the channel comes first and the token's quote is escaped so it stays
        // inside its JavaScript string.
        assertEquals(List.of("GameSdk.callbackLogin(0,[\"DEFAULT\", \"uid7\",\"to\\\"ken\"]);"), evaluated());
    }

    @Test
    public void twoCallbacksInARowReachTheEngineOnceEachInOrder() {
        activity.jsCallbackPay(1);
        // Both callbacks are queued before the looper runs.
        activity.setIDPLAYBindState("true");
        shadowOf(Looper.getMainLooper()).idle();
        // Each must be evaluated once, in call order; the pay script has no trailing semicolon
        // while the bind-state script has one.
        assertEquals(List.of("GameSdk.callbackPay(1)", "IDPlayManager.setIDPLAYBindState(true);"), evaluated());
    }

    @Test
    public void callbackWhilePausedWaitsForResume() {
        controller.pause();
        activity.jsCallbackPay(0);
        // This advances the looper clock by 2 seconds, yet nothing may be evaluated while the
        // activity is paused.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(evaluated().isEmpty());
        controller.resume();
        // After resume, the waiting callback must arrive within 300 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("GameSdk.callbackPay(0)"), evaluated());
    }

    @Test
    public void sogouCallbackWaitsHalfASecond() {
        // Umeng channel SOGOU is expected to delay callbacks by 500 ms.
        setMetaData("UMENG_CHANNEL", "SOGOU");
        activity.jsCallbackPay(0);
        // At 499 ms nothing has run, and one more millisecond releases the script.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertTrue(evaluated().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("GameSdk.callbackPay(0)"), evaluated());
    }
}
