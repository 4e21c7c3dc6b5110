/*
 * Drives each of the SDK's library pieces the way its caller would under Robolectric and checks
 * only what can be observed from outside. The pieces are the plugin APK copy and install intent,
 * the stub-and-proxy binder pair, MD5 hex output, the HTTP helpers against GameServer, the lazy
 * initializers, encrypted preferences, fragment switching, the nested radio group, the web view's
 * progress bar and the scroll listener. Each test builds its own objects and shares only the
 * Robolectric application. The HTTP test needs GameServer.start() before its first request.
 */
package com.dalvoza.game980xsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.app.cache.scroll.PauseOnScrollListener;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.sdk.account.ProgressWebView;
import com.dalvoza.game980xsdk.sdk.widget.XRadioGroup;
import com.dalvoza.game980xsdk.utils.ApkInstaller;
import com.dalvoza.game980xsdk.utils.EncryptedPreferences;
import com.dalvoza.game980xsdk.utils.FileUtil;
import com.dalvoza.game980xsdk.utils.FragmentSwitcher;
import com.dalvoza.game980xsdk.utils.HttpUtil;
import com.dalvoza.game980xsdk.utils.Md5Util;
import com.dalvoza.game980xsdk.utils.SharedPrefsUtil;
import com.dalvoza.ipc.PayResultListener2;
import com.dalvoza.ipc.PluginServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/** G19: the 980x library pieces, each as its user drives it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void apkInstallerHandsTheBundledPluginApkToTheInstaller() throws Exception {
        // A plain file named 980SDK takes the path where ApkInstaller needs its folder, so the
        // first call must take the failure branch.
        File blocker = new File(FileUtil.getStorageDir(), "980SDK");
        assertTrue(blocker.createNewFile()); // the folder cannot be made, so the copy fails
        ApkInstaller.installPlugin(app);
        // A failed copy must start no activity at all, rather than an intent pointing at an APK
        // that was never written.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(blocker.delete());

        // With the blocking file gone the same call succeeds, so the only difference between the
        // two runs is whether the folder could be made.
        ApkInstaller.installPlugin(app);

        // getNextStartedActivity consumes the captured intent, and the failed attempt left none,
        // so this is the intent from the second call.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(FileUtil.getStorageDir(), "980SDK/temp.apk"), apk);
        // A byte-for-byte comparison with the asset proves the whole bundled plugin was copied,
        // not an empty or cut-short file. The relative path assumes the working directory is the
        // module root.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/pluginsdk.apk")), Files.readAllBytes(apk.toPath()));
    }

    /** The binder of another process: a call reaches the stub only as a marshalled transaction. */
    private static IBinder remote(Binder stub) {
        // A different Binder wrapping the stub makes queryLocalInterface return null, so
        // asInterface builds a proxy that writes every argument into a Parcel for the stub to read
        // back.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passing the same code, data and reply Parcels on means the stub's written reply,
                // including any exception, travels back through the proxy as it would between
                // processes.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void pluginServerAndPayResultListenerMarshalTheirCallsThroughStubAndProxy() throws Exception {
        // One ordered log shared by both stubs shows the interleaving: the listener's calls must
        // appear right after the pay that triggered them.
        List<String> calls = new ArrayList<>();
        PayResultListener2.Stub game = new PayResultListener2.Stub() {
            public void onSuccess(String result) {
                calls.add("onSuccess " + result);
            }

            public void onFailed(String result) {
                calls.add("onFailed " + result);
            }
        };
        PluginServer.Stub plugin = new PluginServer.Stub() {
            public void launch(String data) {
                calls.add("launch " + data);
            }

            public void pay(String payInfo, PayResultListener2 listener) throws RemoteException {
                // The listener here is rebuilt from the Parcel, so calling it makes a second
                // marshalled transaction back to the game stub.
                calls.add("pay " + payInfo + (listener == null ? " without listener" : ""));
                if (listener != null) {
                    listener.onSuccess("paid " + payInfo);
                    listener.onFailed("refused " + payInfo);
                }
            }
        };
        // Given the stub itself, asInterface finds its own interface and returns the same object
        // with no proxy; only the remote wrapper forces marshalling.
        assertSame(plugin, PluginServer.Stub.asInterface(plugin));

        PluginServer server = PluginServer.Stub.asInterface(remote(plugin));
        server.launch("{\"game\":1}");
        server.pay("order-1", PayResultListener2.Stub.asInterface(remote(game)));
        // A null listener must be written and read as a null binder without failing, and the stub
        // then skips the callbacks.
        server.pay("order-2", null);

        assertEquals(Arrays.asList("launch {\"game\":1}", "pay order-1", "onSuccess paid order-1", "onFailed refused order-1",
                "pay order-2 without listener"), calls);
    }

    /**
     * The upper-case hex must stay 32 characters long. Going through a number would drop the two
     * leading zero nibbles and leave 30.
     */
    @Test
    public void md5KeepsTheLeadingZerosOfTheDigest() {
        // MD5("980x-469") = 00 26 b0 dd ...
        assertEquals("0026B0DDBD65D25239360F17078D3DCB", Md5Util.md5("980x-469"));
    }

    @Test
    public void httpUtilReadsTheServerWithANewlineBeforeEachLine() throws Exception {
        // GameServer must be started before the first request, or there is nothing at BASE to
        // answer.
        GameServer.start();
        // The expected text starts with a newline because httpGet puts one before every line it
        // reads, the first included. A one-line body therefore comes back as a newline plus the
        // body.
        assertEquals("\n{\"ret\":200,\"msg\":\"ok\",\"data\":{\"state\":1}}",
                HttpUtil.httpGet(GameServer.BASE + "v1/game/get-game-pay-state"));

        String reply = HttpUtil.httpPost(GameServer.BASE + "yl/api/reg", "username=httputil&password=secret1");
        assertEquals('\n', reply.charAt(0));
        // Stripping the leading newline leaves JSON that can be parsed, and the registration reply
        // echoes the username sent in the form body.
        assertEquals("httputil", new JSONObject(reply.substring(1)).getString("username"));
    }

    @Test
    public void lazyModesEachRunTheInitializerOnce() throws Exception {
        Class<?> lazyKt = Class.forName("lazy.LazyKt");
        // The three overloads differ only in what they take: nothing extra, a thread-safety mode,
        // or a lock object.
        Method byDefault = lazyKt.getDeclaredMethod("lazy", Function0.class);
        Method byMode = lazyKt.getDeclaredMethod("lazy", LazyThreadSafetyMode.class, Function0.class);
        Method byLock = lazyKt.getDeclaredMethod("lazy", Object.class, Function0.class);
        for (Method m : new Method[]{byDefault, byMode, byLock}) {
            m.setAccessible(true); // LazyKt is package-private
        }
        // A one-element array lets the lambda bump the count. Each value carries its run number,
        // so a second initializer run would show as "value 2".
        int[] runs = {0};
        Function0<String> initializer = () -> "value " + (++runs[0]);

        List<Lazy<?>> lazies = new ArrayList<>();
        lazies.add((Lazy<?>) byDefault.invoke(null, initializer));
        // One lazy per mode in enum order (SYNCHRONIZED, PUBLICATION, NONE), which fixes the
        // middle three expected class names.
        for (LazyThreadSafetyMode mode : LazyThreadSafetyMode.values()) {
            lazies.add((Lazy<?>) byMode.invoke(null, mode, initializer));
        }
        lazies.add((Lazy<?>) byLock.invoke(null, new Object(), initializer));

        List<String> kinds = new ArrayList<>();
        for (Lazy<?> lazy : lazies) {
            // Resetting the counter for each lazy proves that each one runs the initializer
            // exactly once, on the first getValue, and never before it.
            runs[0] = 0;
            kinds.add(lazy.getClass().getSimpleName());
            assertFalse(lazy.isInitialized());
            assertEquals("value 1", lazy.getValue());
            assertEquals("value 1", lazy.getValue());
            assertTrue(lazy.isInitialized());
        }
        // The default and lock overloads give the same synchronized implementation as SYNCHRONIZED
        // mode; PUBLICATION and NONE each map to their own class.
        assertEquals(Arrays.asList("SynchronizedLazyImpl", "SynchronizedLazyImpl", "SafePublicationLazyImpl", "UnsafeLazyImpl",
                "SynchronizedLazyImpl"), kinds);
    }

    @Test
    public void sharedPrefsUtilStoresEncryptedAndReadsBack() {
        // These writes land in the game_980_sdk preferences file, whose raw contents are read
        // further down to check that nothing readable was stored.
        SharedPrefsUtil.putString("game_sdk_username", "player10001");
        SharedPrefsUtil.putInt("coins", 12);
        SharedPrefsUtil.putBoolean("game_sdk_auto_login", true);
        SharedPrefsUtil.putJson("game_sdk_user_info", SharedPrefsUtil.parseJson("{\"id\":10001,\"username\":\"player10001\"}", UserInfo.class));

        assertEquals("player10001", SharedPrefsUtil.getString("game_sdk_username", null));
        assertEquals(12, SharedPrefsUtil.getInt("coins"));
        assertTrue(SharedPrefsUtil.getBoolean("game_sdk_auto_login"));
        assertEquals(10001, SharedPrefsUtil.getObject("game_sdk_user_info", UserInfo.class).getId());
        String stored = app.getSharedPreferences("game_980_sdk", Context.MODE_PRIVATE).getAll().toString();
        // Neither the key prefix nor the username may appear in the raw map, so both keys and
        // values must be stored in transformed form.
        assertFalse(stored, stored.contains("game_sdk") || stored.contains("player10001"));

        SharedPrefsUtil.remove("game_sdk_username");
        assertNull(SharedPrefsUtil.getStringOrNull("game_sdk_username"));
        // A fresh EncryptedPreferences on the same file decodes the int as the string "12". This
        // shows that getAll returns decrypted values as strings and that remove touched only its
        // own key.
        assertEquals("12", new EncryptedPreferences(app, SharedPrefsUtil.prefsName, Context.MODE_PRIVATE).getAll().get("coins"));

        // The value is written in plain form straight to a separate file. reencryptAll must
        // convert it and still read back the original text.
        app.getSharedPreferences("clear_prefs", Context.MODE_PRIVATE).edit().putString("game_sdk_password", "pw-4471").commit();
        EncryptedPreferences clear = new EncryptedPreferences(app, "clear_prefs", Context.MODE_PRIVATE);
        clear.reencryptAll();
        assertEquals("pw-4471", clear.getString("game_sdk_password", null));
        // No log line may carry the plain password, so the conversion must not log the values it
        // rewrites.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("pw-4471"));
        }
    }

    /**
     * A minimal page. PageB subclasses it only so the switcher has two distinct class names to
     * create by name.
     */
    public static class PageA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }
    }

    public static class PageB extends PageA {
    }

    /** A switcher over PageA and PageB in a container that fills the given host. */
    private static FragmentSwitcher switcherOverTwoPages(Activity host) {
        FrameLayout container = new FrameLayout(host);
        // The generated id is how the switcher finds the container to place its fragments in.
        container.setId(View.generateViewId());
        host.setContentView(container);
        // Pages are named by class name, so switchToTag with a class name selects the same page as
        // its index.
        return new FragmentSwitcher(host, container.getId(), new String[]{PageA.class.getName(), PageB.class.getName()});
    }

    @Test
    public void fragmentSwitcherShowsOneFragmentAtATime() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentSwitcher switcher = switcherOverTwoPages(host);

        switcher.switchTo(0);
        // Fragment transactions are committed later, so each switch is followed by
        // executePendingTransactions before any fragment state is read.
        host.getFragmentManager().executePendingTransactions();
        Fragment a = switcher.getCurrentFragment();
        switcher.switchToTag(PageB.class.getName());
        host.getFragmentManager().executePendingTransactions();
        Fragment b = switcher.getCurrentFragment();
        assertTrue(b instanceof PageB && a.isHidden() && !b.isHidden() && b.isAdded());

        // Switching back must reuse the fragment already added, hiding b rather than removing it
        // or creating another PageA.
        switcher.switchTo(0);
        host.getFragmentManager().executePendingTransactions();
        assertSame(a, switcher.getCurrentFragment());
        assertTrue(!a.isHidden() && b.isHidden());
        assertEquals(0, switcher.getCurrentIndex());

        // A second activity gives a fresh switcher, so showFragment is checked with no fragments
        // left over from switchTo.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentSwitcher byIndex = switcherOverTwoPages(second);
        Bundle args = new Bundle();
        args.putInt("page", 1);
        // The bundle becomes the new fragment's arguments, and the later call shows that a null
        // bundle is accepted.
        byIndex.showFragment(0, args);
        second.getFragmentManager().executePendingTransactions();
        Fragment first = byIndex.getCurrentFragment();
        assertTrue(first.isAdded() && !first.isHidden() && first.getArguments().getInt("page") == 1);
        byIndex.showFragment(1, null);
        second.getFragmentManager().executePendingTransactions();
        assertTrue(first.isHidden() && byIndex.getCurrentFragment() instanceof PageB && !byIndex.getCurrentFragment().isHidden());
    }

    @Test
    public void xRadioGroupKeepsOneOfItsNestedButtonsChecked() {
        // Each button sits inside its own LinearLayout, so the group must find and coordinate
        // radio buttons that are not its direct children.
        XRadioGroup group = new XRadioGroup(app);
        RadioButton phone = new RadioButton(app);
        RadioButton email = new RadioButton(app);
        // Fixed ids 1 and 2 are what the listener reports and what check and
        // getCheckedRadioButtonId use.
        phone.setId(1);
        email.setId(2);
        LinearLayout phoneRow = new LinearLayout(app);
        phoneRow.addView(phone);
        LinearLayout emailRow = new LinearLayout(app);
        emailRow.addView(email);
        group.addView(phoneRow);
        group.addView(emailRow);
        List<Integer> checked = new ArrayList<>();
        group.setOnCheckedChangeListener((g, id) -> checked.add(id));

        // Clicking email must uncheck phone and report only the newly checked id, once per change.
        phone.performClick();
        email.performClick();
        assertEquals(Arrays.asList(1, 2), checked);
        assertTrue(!phone.isChecked() && email.isChecked());
        assertEquals(2, group.getCheckedRadioButtonId());
        // A programmatic check fires the listener just as a click does and unchecks the other
        // button.
        group.check(1);
        assertEquals(Arrays.asList(1, 2, 1), checked);
        assertTrue(phone.isChecked() && !email.isChecked());

        // clearCheck leaves no button checked and reports -1 as the checked id.
        group.clearCheck();
        assertFalse(email.isChecked());
        assertEquals(-1, group.getCheckedRadioButtonId());
    }

    @Test
    public void progressWebViewShowsItsBarWhileAPageLoads() {
        ProgressWebView web = new ProgressWebView(app);
        // The progress bar is the web view's first child, found by position.
        View bar = web.getChildAt(0);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Progress below 100 shows the bar, 100 hides it, and a later low value shows it again for
        // the next page.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void pauseOnScrollListenerPausesImageLoadingAsAskedAndForwards() {
        List<String> calls = new ArrayList<>();
        // An ImageLoader subclass that only records calls to pause and resume.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void pause() {
                calls.add("pause");
            }

            @Override
            public void resume() {
                calls.add("resume");
            }
        };
        // The flags ask for pausing on touch scroll but not on fling. The wrapped listener
        // receives every event after this listener's own handling.
        PauseOnScrollListener listener = new PauseOnScrollListener(loader, true, false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                calls.add("state " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                calls.add("scroll " + firstVisibleItem);
            }
        });

        listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScroll(null, 3, 5, 20);
        // Touch scroll (1) pauses, fling (2) changes nothing, and idle (0) resumes. Each event is
        // forwarded right after, in the order received.
        assertEquals(Arrays.asList("pause", "state 1", "state 2", "resume", "state 0", "scroll 3"), calls);
    }
}
