/*
 * Robolectric tests in which the test plays Unity: it calls the plug-in's SDK entry points and
 * reads what UnityPlayer recorded for the bound game objects. setUp builds NorroviaMainActivity,
 * publishes it as NorroviaDefine.UnityMainActivity, clears the recorded messages and binds a fresh
 * A980xSDK; tearDown takes it back out of NorroviaMainActivity's listeners. Timed screens are
 * advanced by moving the main looper's clock with idle. The two exit tests depend on the custom
 * runner, which makes System.exit inside Game980SDKApplication throw SystemExit instead of ending
 * the JVM.
 */
package com.norrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvoza.android.helper.APaymentUnity;
import com.dalvoza.game980xsdk.app.Game980SDKApplication;
import com.dalvoza.game980xsdk.ui.NameVerifiedActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.norrovia.a980x.A980xSDK;
import com.norrovia.a980x.A980xSplashActivity;
import com.norrovia.nutaku.NutakuSDKExtension;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.norrovia.plugin.UnityDirectCallMethods;
import com.norrovia.tapdb.TapdbMainActivityListener;
import com.nutaku.game.sdk.NutakuSdk;
import com.nutaku.game.sdk.app.NutakuSplashActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import testsupport.Host;

/**
 * Unity's calls into the plug-in layer (U3-U6, U8 splash/overlay/exit, U9 exit), each answered as Unity would see it.
 * The exit jobs end the process with System.exit(0): {@link ExitTrappingRunner} instruments Game980SDKApplication
 * in this class's sandbox and turns that one call into a {@link SystemExit} thrown where the process would end.
 */
@RunWith(UnityLayerTest.ExitTrappingRunner.class)
public class UnityLayerTest {

    private NorroviaMainActivity activity;
    private A980xSDK a980x;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        // SDK code reaches the Unity activity through this static, so it has to be set before any
        // call.
        NorroviaDefine.UnityMainActivity = activity;
        // Recorded messages are static and outlive a test; clearing them makes unity() show only
        // this test's answers.
        UnityPlayer.clearMessages();
        a980x = new A980xSDK();
        // The bound name is the first part of every message, as in "A980xSDK.OnSplash()".
        a980x.BindGameObject("A980xSDK");
    }

    @After
    public void tearDown() {
        // RemoveListener is static, so without this each test's A980xSDK would stay registered and
        // receive later tests' activity events.
        NorroviaMainActivity.RemoveListener(a980x);
    }

    /** Every message Unity received, one "GameObject.method(message)" a line. */
    private static String unity() {
        StringBuilder text = new StringBuilder();
        for (String[] m : UnityPlayer.getMessages()) {
            // The newline goes only before the second and later messages, so no messages give "",
            // which the tests use to mean Unity was told nothing.
            text.append(text.length() == 0 ? "" : "\n").append(m[0]).append('.').append(m[1]).append('(').append(m[2]).append(')');
        }
        return text.toString();
    }

    private static void idle(long millis) {
        // Runs every task posted to the main looper that falls due within millis of simulated
        // time; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void a980xSplashShowsItsImageThenAnswersUnityAndCloses() {
        a980x.splash("OnSplash");
        A980xSplashActivity splash = Host.launchNext(activity);
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());

        // Nothing is due at once: Unity hears nothing, and the splash stays up until the 2000 ms
        // step.
        idle(0);
        assertEquals("", unity());
        assertFalse(splash.isFinishing());
        idle(2000);
        assertEquals("A980xSDK.OnSplash()", unity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nutakuInitializeAndEachEndOfItsSplashAnswerUnityOnce() {
        NutakuSDKExtension nutaku = NutakuSDKExtension.getInstance();
        nutaku.BindGameObject("NutakuSDK");
        nutaku.initialize("OnInit", "nutaku_config");
        // initialize turns the config name into the XML resource of that name and hands its id to
        // NutakuSdk.
        assertEquals(com.norrovia.hogwarts.R.xml.nutaku_config, NutakuSdk.getConfigResId());

        nutaku.splash("OnComplete");
        NutakuSplashActivity screen = Host.launchNext(activity);
        // Letting SPLASH_MILLIS pass ends the splash normally, which answers OnComplete.
        idle(NutakuSplashActivity.SPLASH_MILLIS);
        assertTrue(screen.isFinishing());

        nutaku.splash("OnCancel");
        screen = Host.launchNext(activity);
        // Back ends it early with OnCancel; the idle that follows checks that the timer gives no
        // second answer.
        screen.onBackPressed();
        idle(NutakuSplashActivity.SPLASH_MILLIS);
        assertTrue(screen.isFinishing());

        // Unity names a config that the app does not ship: the SDK is left without one and its splash fails.
        nutaku.initialize("OnInitAgain", "no_such_config");
        // With no config the splash still closes, answers OnError and shows the SDK's toast.
        nutaku.splash("OnError");
        screen = Host.launchNext(activity);
        idle(NutakuSplashActivity.SPLASH_MILLIS);
        assertTrue(screen.isFinishing());
        assertEquals("Nutaku SDK is not initialized", ShadowToast.getTextOfLatestToast());

        // Five calls give exactly five messages in call order, so each splash answered once, and
        // initialize answers even when the config is missing.
        assertEquals("NutakuSDK.OnInit()\nNutakuSDK.OnComplete()\nNutakuSDK.OnCancel()\nNutakuSDK.OnInitAgain()\nNutakuSDK.OnError()",
                unity());
    }

    @Test
    public void requestOverlayAnswersAtOnceWhenAllowedElseWhenTheSettingsPageReturns() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission there is nothing to ask: no activity starts and the answer comes at
        // once.
        assertTrue(a980x.canDrawOverlays());
        a980x.requestOverlay("OnOverlay");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("A980xSDK.OnOverlay({\"isSuccess\":true})", unity());

        UnityPlayer.clearMessages();
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(a980x.canDrawOverlays());
        a980x.requestOverlay("OnOverlay");
        // Without it, the overlay settings page for this package is started for result with
        // request code 1000, and Unity waits.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(1000, settings.requestCode);
        assertEquals("", unity());

        // The player allows it on the settings page and comes back (the page gives no result code of its own).
        ShadowSettings.setCanDrawOverlays(true);
        // The answer comes from checking canDrawOverlays again: the CANCELED code is ignored and
        // isSuccess is still true.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("A980xSDK.OnOverlay({\"isSuccess\":true})", unity());
    }

    @Test
    public void checkAppExistTellsInstalledPackagesFromOthers() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers the package with Robolectric's package manager so the lookup by name finds it.
        shadowOf(activity.getPackageManager()).installPackage(installed);

        assertTrue(UnityDirectCallMethods.CheckAppExist("com.example.installed"));
        assertFalse(UnityDirectCallMethods.CheckAppExist("com.example.absent"));
    }

    @Test
    public void tapdbListenerRegistersItselfAndReceivesPermissionResults() {
        List<String> received = new ArrayList<>();
        // The subclass calls super first and then records each result; nothing adds it here, so
        // the listener registers itself when constructed, and it is removed below so it does not
        // reach other tests.
        TapdbMainActivityListener tapdb = new TapdbMainActivityListener() {
            @Override
            public void onRequestPermissionsResult(Activity from, int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(from, requestCode, permissions, grantResults);
                received.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
            }
        };
        // The result enters through the activity, which hands it to its listeners; "[0]" in the
        // record is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        NorroviaMainActivity.RemoveListener(tapdb);

        assertEquals(Arrays.asList("1 [android.permission.WRITE_EXTERNAL_STORAGE] [0]"), received);
    }

    @Test
    public void a980xExitFinishesTheSdkScreensAndEndsTheProcess() throws Exception {
        // Must come first: without the instrumentation the exit call would end the test JVM.
        assertExitIsTrapped();
        // An SDK screen is left open to show that exit finishes it.
        NameVerifiedActivity screen = Robolectric.buildActivity(NameVerifiedActivity.class).setup().get();

        // SystemExit propagates out of exit carrying status 0, at the point where the process
        // would end.
        SystemExit exit = assertThrows(SystemExit.class, () -> a980x.exit("OnExit"));
        assertEquals(0, exit.status);
        // The screen was already finishing when the exit call threw.
        assertTrue(screen.isFinishing());
        // The callback comes after exit() in A980xSDK.exit, so the process has ended before Unity would be told.
        assertEquals("", unity());
    }

    @Test
    public void aPaymentUnityExitAsksThenFinishesTheActivitiesAndEndsTheProcess() throws Exception {
        assertExitIsTrapped();
        NameVerifiedActivity screen = Robolectric.buildActivity(NameVerifiedActivity.class).setup().get();

        // exit only asks: a dialog shows, and nothing is finished until the player confirms.
        APaymentUnity.exit(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The right-hand button, looked up by resource name, confirms; the exit throws from inside
        // its click handler.
        SystemExit exit = assertThrows(SystemExit.class,
                () -> dialog.findViewById(ResourceUtil.getId("game_sdk_dialog_right_tv")).performClick());
        assertEquals(0, exit.status);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Confirming dismisses the dialog and finishes both the main activity and the SDK screen
        // before status 0 reaches exit.
        assertTrue(screen.isFinishing());
    }

    /** Fails, rather than letting System.exit end the test JVM, if the trap is not in place. */
    private static void assertExitIsTrapped() throws Exception {
        // Robolectric adds this field to classes it instruments; getDeclaredField throws
        // NoSuchFieldException if it is missing, which fails the test before any exit call.
        assertNotNull(Game980SDKApplication.class.getDeclaredField("__robo_data__"));
    }

    /** Thrown where System.exit(status) would have ended the process. */
    public static final class SystemExit extends RuntimeException {
        /**
         * The status passed to System.exit; the tests expect 0.
         */
        public final int status;

        SystemExit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }

        /**
         * Target of getMethodHandle: it has the same (int)void shape as System.exit, so it fits
         * the call site's type.
         */
        public static void exit(int status) {
            throw new SystemExit(status);
        }
    }

    /** Turns System.exit(status) into {@link SystemExit}; Robolectric makes it again inside the sandbox by this name. */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // Matches calls to System.exit by class and method name.
            super(new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // params[0] is the boxed exit status; the function never returns, it throws.
            return (theClass, value, params) -> {
                throw new SystemExit((Integer) params[0]);
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Looks up SystemExit.exit with the intercepted call's own type, which for System.exit
            // is (int)void.
            return MethodHandles.lookup().findStatic(SystemExit.class, "exit", type);
        }
    }

    /** Robolectric with one more interceptor: System.exit, called from Game980SDKApplication, throws SystemExit. */
    public static class ExitTrappingRunner extends RobolectricTestRunner {
        public ExitTrappingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Copying the list keeps Robolectric's default interceptors and appends this one.
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new ExitInterceptor());
            return interceptors;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Instrumenting Game980SDKApplication routes its System.exit calls through the
            // interceptor; keeping SystemExit out of the sandbox loader makes the exception thrown
            // there the same class the test catches.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass("com.dalvoza.game980xsdk.app.Game980SDKApplication")
                    .doNotAcquireClass(SystemExit.class)
                    .build();
        }
    }
}
