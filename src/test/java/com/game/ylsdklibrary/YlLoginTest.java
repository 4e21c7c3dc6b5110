/*
 * Drives the YL account flows end to end under Robolectric, the way Unity uses them. Each test
 * calls YlGameSDK, takes the YlGameActivity or SplashActivity that the call starts through
 * Host.launchNext, types into and taps its views, and lets GameServer answer over the network. It
 * then checks the toast, the loading dialog, the session in YlGame, the "yl_user_info" preferences
 * and the one message UnityPlayer recorded. setUp runs before every test and is also called inside
 * tests to act as a restart, so all tests share YlGame's static state and the static account
 * counter.
 */
package com.game.ylsdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.sdk.config.SdkConfig;

import com.norrovia.hogwarts.R;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.norrovia.ylgame.YlGameSDK;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testsupport.Host;

/**
 * Y1-Y9: Unity calls YlGameSDK, the YL screens open in YlGameActivity, a player types and taps,
 * the stand-in answers, and Unity gets the result.
 */
@RunWith(RobolectricTestRunner.class)
public class YlLoginTest {
    /**
     * Static so every register call in the run gets a new name, player1, player2 and so on. Names
     * are built by pre-incrementing, so the first one is "player1".
     */
    private static int accounts;

    /**
     * Rebuilt in every setUp and published as NorroviaDefine.UnityMainActivity; Host.launchNext
     * takes the SDK screens from it.
     */
    private NorroviaMainActivity unity;
    private YlGameSDK yl;

    /**
     * Only static fields and the main activity are reset here, not the preferences. So when a test
     * calls setUp again, what the last login saved in yl_user_info stays, and the next login takes
     * the fast-login path.
     */
    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // as after the game ended and a new process started: no session, config read again
        YlGame.onDestroy();
        // Y1 asserts that init sets this again to IndexChannel, so a value left by an earlier test
        // must not survive into it.
        SdkConfig.channelClassName = null;
        // Fixed pay settings that every test starts from, whatever an earlier test or pay-config
        // answer left behind.
        YlGame.payPartnerMark = "sicpay";
        YlGame.payPlatform = "weixin,alipay,union_pay";
        YlGame.keyDownCode = null;
        // setup() creates, starts and resumes the activity, so it can start the SDK's screens.
        unity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        NorroviaDefine.UnityMainActivity = unity;
        // message() requires exactly one recorded message, so anything left from an earlier phase
        // must go before the first SDK call.
        UnityPlayer.clearMessages();
        yl = new YlGameSDK();
        // Every Unity message is addressed to this object name; message() checks the first field
        // of each record against it.
        yl.BindGameObject("YlGameSDK");
    }

    // ---- Y1, Y2 ----

    @Test
    public void initLoadsSettingsAsksPayConfigAndAnswersUnity() throws Exception {
        // Only requests made after this point are searched, so a pay-config request from an
        // earlier init cannot satisfy the check.
        int asked = GameServer.requests.size();
        yl.init("OnInit", "10000", "yl-demo-key");
        // The init screen answers Unity and then finishes itself; the assertions below check both.
        YlGameActivity screen = Host.launchNext(unity);

        // The answer is the exact JSON text, so a change in key order or spacing fails here.
        assertEquals("{\"isSuccess\":true}", message("OnInit"));
        assertTrue(screen.isFinishing());
        assertEquals("com.game.ylsdklibrary.channel.IndexChannel", SdkConfig.channelClassName);
        assertEquals(GameServer.BASE + "yl/user/", SdkConfig.apiUserUrl);
        assertEquals(GameServer.BASE + "yl/pay/", SdkConfig.apiPayUrl);
        assertEquals("10000", SdkConfig.appId);
        // the pay config is asked for at the configured user URL (its answer equals the defaults)
        Host.await(() -> GameServer.requests.subList(asked, GameServer.requests.size()).contains("yl/user/sdk_config"));
    }

    /**
     * This test takes real time: it measures wall-clock time from the call to the moment Unity
     * gets the answer.
     */
    @Test
    public void splashShowsTheAssetForThreeSecondsThenAnswersUnity() {
        // Taken before the call, so the 3000 ms check below covers the whole time the logo is
        // shown.
        long start = System.currentTimeMillis();
        yl.splash("OnSplash");
        SplashActivity splash = Host.launchNext(unity);

        ImageView logo = splash.findViewById(R.id.img_ty_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        // While the logo is still shown, nothing has been sent to Unity yet.
        assertTrue(UnityPlayer.getMessages().isEmpty());

        // The answer must not arrive until at least 3000 ms after the call; it is an empty string.
        Host.await(() -> UnityPlayer.getMessages().size() == 1);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals("", message("OnSplash"));
        Host.await(splash::isFinishing);
    }

    // ---- Y3 ----

    @Test
    public void accountLoginWithItsChecks() throws Exception {
        // Logging in through register, and then out, leaves a saved name but no session. The login
        // call then opens the account page with its fields, not the fast-login page.
        init();
        String name = register("secret1");
        yl.setLogoutCallback("OnLogout");
        yl.logout();
        // Takes the screen that logout opened, and the clear drops its OnLogout message.
        Host.launchNext(unity);
        UnityPlayer.clearMessages();

        // the login page keeps the last account's name
        YlGameActivity screen = openLogin();
        assertEquals(name, text(screen, R.id.et_username));
        // img_btn_u empties the name field, so the login that follows fails the name check.
        tap(screen, R.id.img_btn_u);
        type(screen, R.id.et_password, "secret1");
        tap(screen, R.id.btn_login);
        assertToast(screen, R.string.ylstr_username_check);
        type(screen, R.id.et_username, name);
        // img_btn_p empties the password field; an empty password also gives the
        // ylstr_username_check toast.
        tap(screen, R.id.img_btn_p);
        tap(screen, R.id.btn_login);
        assertToast(screen, R.string.ylstr_username_check);
        // A five-character password is rejected on the device, before any request.
        type(screen, R.id.et_password, "12345");
        tap(screen, R.id.btn_login);
        assertToast(screen, R.string.ylstr_pwd_length_error);

        // the server says no: its message is shown, onLoginFinished(false) tells Unity nothing
        type(screen, R.id.et_password, "wrong-password");
        tap(screen, R.id.btn_login);
        // The server's own message is shown word for word in the toast.
        Host.await(() -> "wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A server refusal is only logged under NorroviaDefine.LogTag; Unity gets no message and
        // the screen stays open.
        assertTrue(ShadowLog.getLogsForTag(NorroviaDefine.LogTag).stream()
                .anyMatch(log -> log.msg.endsWith("login not finished, msg = wrong username or password")));
        assertTrue(UnityPlayer.getMessages().isEmpty());
        assertFalse(screen.isFinishing());

        // the reply breaks off in its body: the loading ends and the failure is shown
        GameServer.failNext("yl/user/login");
        // The password is still wrong here, but the broken reply gives the local
        // ylstr_login_failure text, not the server's message.
        tap(screen, R.id.btn_login);
        Host.await(() -> screen.getString(R.string.ylstr_login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After two failures the same screen still logs in.
        type(screen, R.id.et_password, "secret1");
        tap(screen, R.id.btn_login);
        assertLoggedIn(screen, name, "secret1", R.string.ylstr_login_success);
    }

    @Test
    public void fastLoginWithTheSavedAccountAndChangeAccount() throws Exception {
        // Registering saves the account in the preferences; the restart below keeps them.
        init();
        String name = register("secret2");

        // the game is closed and started again: init, then login finds the saved account
        setUp();
        init();
        YlGameActivity screen = openLogin();
        // The fast-login page shows the saved name in tv_username and has no login button.
        assertEquals(name, text(screen, R.id.tv_username));
        assertNull(screen.findViewById(R.id.btn_login));
        // The automatic login finishes with no tap; assertLoggedIn just waits for Unity's answer.
        assertLoggedIn(screen, name, "secret2", R.string.ylstr_login_success);

        // next start: the player changes account before the automatic login
        setUp();
        init();
        screen = openLogin();
        // Changing account opens the account page with the saved name filled in.
        tap(screen, R.id.tv_fast_change_account);
        assertNotNull(screen.findViewById(R.id.btn_login));
        assertEquals(name, text(screen, R.id.et_username));

        // next start: the automatic login cannot reach the server; the player can still change account
        setUp();
        init();
        // Set before the login call, so the automatic login's own request is the one that breaks.
        GameServer.failNext("yl/user/login");
        YlGameActivity failed = openLogin();
        Host.await(() -> failed.getString(R.string.ylstr_login_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The change-account link still works after the failed automatic login.
        tap(failed, R.id.tv_fast_change_account);
        assertNotNull(failed.findViewById(R.id.btn_login));
    }

    // ---- Y4 ----

    @Test
    public void registerWithEyeTogglesProtocolAndChecks() throws Exception {
        init();
        YlGameActivity screen = openLogin();
        // Moves from the login page to the register page on the same screen.
        tap(screen, R.id.btn_view_reg);

        EditText password = screen.findViewById(R.id.et_password);
        EditText confirm = screen.findViewById(R.id.et_confirm_password);
        // Both password fields start as hidden text; each eye button switches between hidden and
        // visible.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        tap(screen, R.id.img_btn_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(screen, R.id.img_btn_eye);
        assertEquals(hidden, password.getInputType());
        // The confirm field has its own eye button.
        tap(screen, R.id.img_btn_eye_confirm);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, confirm.getInputType());

        tap(screen, R.id.tv_protocol);
        // The protocol link opens a browser through ACTION_VIEW at GameServer.BASE +
        // "yl/protocol".
        Intent protocol = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, protocol.getAction());
        assertEquals(GameServer.BASE + "yl/protocol", protocol.getDataString());

        String name = "player" + (++accounts);
        type(screen, R.id.et_username, name);
        // Only the name is filled in, so the name check fails first.
        tap(screen, R.id.btn_reg);
        assertToast(screen, R.string.ylstr_username_check);
        type(screen, R.id.et_password, "12345");
        type(screen, R.id.et_confirm_password, "12345");
        // Length is checked before the two passwords are compared: equal five-character passwords
        // still get the length toast.
        tap(screen, R.id.btn_reg);
        assertToast(screen, R.string.ylstr_pwd_length_error);
        type(screen, R.id.et_password, "secret3");
        type(screen, R.id.et_confirm_password, "secret4");
        // Passwords of valid length that differ give ylstr_pwd_confirm.
        tap(screen, R.id.btn_reg);
        assertToast(screen, R.string.ylstr_pwd_confirm);

        type(screen, R.id.et_confirm_password, "secret3");
        tap(screen, R.id.btn_reg);
        // A new account is logged in at once; Unity's errorMessage carries ylstr_reg_success, not
        // ylstr_login_success.
        assertLoggedIn(screen, name, "secret3", R.string.ylstr_reg_success);
    }

    // ---- Y5 ----

    @Test
    public void forgotPasswordSendsCodeAndResets() throws Exception {
        init();
        String name = register("secret5");
        YlGameActivity screen = openLogin();
        // register left a saved account, so the login call opens the fast-login page. The
        // forgot-password link is on the account page.
        tap(screen, R.id.tv_fast_change_account);
        tap(screen, R.id.tv_btn_forget_pwd);

        type(screen, R.id.et_username, name);
        // The toast is ylstr_send_success with the name appended.
        tap(screen, R.id.btn_get_code);
        Host.await(() -> (screen.getString(R.string.ylstr_send_success) + name).equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = screen.findViewById(R.id.btn_get_code);
        // After sending, the button turns into a countdown ending in ylstr_send_reset_one and
        // cannot be clicked.
        Host.await(() -> getCode.getText().toString().endsWith(screen.getString(R.string.ylstr_send_reset_one)));
        assertFalse(getCode.isClickable());

        type(screen, R.id.et_pwd, "newpass1");
        type(screen, R.id.et_pwd_2, "newpass2");
        tap(screen, R.id.btn_forget_commit);
        // An empty code is checked before the passwords are compared, even though these two
        // passwords differ.
        assertToast(screen, R.string.ylstr_code_not_empty);
        type(screen, R.id.et_code, "123456");
        tap(screen, R.id.btn_forget_commit);
        assertToast(screen, R.string.ylstr_pwd_confirm);

        // a wrong code: the server's message, and the loading dialog is closed
        type(screen, R.id.et_code, "000000");
        // Both checks on the device now pass, so the request goes out and the server turns down
        // code "000000".
        type(screen, R.id.et_pwd_2, "newpass1");
        tap(screen, R.id.btn_forget_commit);
        Host.await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // GameServer accepts "123456"; after a reset the screen returns to the login page.
        type(screen, R.id.et_code, "123456");
        tap(screen, R.id.btn_forget_commit);
        Host.await(() -> screen.getString(R.string.ylstr_reset_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(screen.findViewById(R.id.btn_login));

        // the new password logs in
        type(screen, R.id.et_username, name);
        type(screen, R.id.et_password, "newpass1");
        tap(screen, R.id.btn_login);
        assertLoggedIn(screen, name, "newpass1", R.string.ylstr_login_success);
    }

    // ---- Y6 ----

    @Test
    public void guestAccountThenEnterGame() throws Exception {
        init();
        YlGameActivity screen = openLogin();

        // the guest endpoint answers without an account: the failure is shown and the login page stays
        GameServer.replyNext("yl/user/guest", "{\"success\":false,\"message\":\"closed\"}");
        // With the one-time reply set, the guest request gets no account and the toast shows
        // ylstr_network_abnormal, not the server's message.
        tap(screen, R.id.yl_tv_guest_login);
        Host.await(() -> screen.getString(R.string.ylstr_network_abnormal).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen.findViewById(R.id.yl_btn_save));
        assertNotNull(screen.findViewById(R.id.btn_login));

        // The second tap gets GameServer's normal reply: a guest page with a filled-in name
        // starting with "guest" and a password.
        tap(screen, R.id.yl_tv_guest_login);
        Host.await(() -> screen.findViewById(R.id.yl_btn_save) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String name = text(screen, R.id.et_username);
        String password = text(screen, R.id.et_password);
        assertTrue(name.startsWith("guest"));
        assertFalse(password.isEmpty());

        // Saving registers the guest account, so Unity's message carries ylstr_reg_success.
        tap(screen, R.id.yl_btn_save);
        assertLoggedIn(screen, name, password, R.string.ylstr_reg_success);

        // the guest account is a real account: it logs in again on the next start
        setUp();
        init();
        assertLoggedIn(openLogin(), name, password, R.string.ylstr_login_success);
    }

    // ---- Y7, Y8 ----

    @Test
    public void logoutClearsTheSessionAndAnswersUnity() throws Exception {
        init();
        String name = register("secret7");
        // The callback must be set before logout, because it names the Unity method of the answer.
        yl.setLogoutCallback("OnLogout");
        yl.logout();
        YlGameActivity screen = Host.launchNext(unity);

        // Logout answers with an empty string, clears the name and token, removes "username" from
        // the preferences and hides the floating button.
        assertEquals("", message("OnLogout"));
        assertTrue(screen.isFinishing());
        assertNull(YlGame.username);
        assertNull(YlGame.accessToken);
        assertFalse(prefs().contains("username"));
        assertEquals(View.GONE, YlGame.mFloatingView.floatButton.getVisibility());
        UnityPlayer.clearMessages();

        // logged out already: a toast, nothing for Unity; the login page keeps the name
        yl.logout();
        screen = Host.launchNext(unity);
        // A second logout only shows ylstr_already_logout and closes its screen.
        assertToast(screen, R.string.ylstr_already_logout);
        assertTrue(screen.isFinishing());
        assertTrue(UnityPlayer.getMessages().isEmpty());
        // "username" is gone from the preferences, yet the account page still fills in the name.
        assertEquals(name, text(openLogin(), R.id.et_username));
    }

    @Test
    public void exitDialogCancelCloseAndExit() throws Exception {
        init();
        String name = register("secret8");
        // Cancel and the close icon both just finish the exit screen: no message to Unity, and the
        // session stays.
        for (int button : new int[]{R.id.btn_cancel, R.id.img_btn_close}) {
            yl.exit("OnExit");
            YlGameActivity screen = Host.launchNext(unity);
            tap(screen, button);
            assertTrue(screen.isFinishing());
        }
        assertTrue(UnityPlayer.getMessages().isEmpty());
        assertEquals(name, YlGame.username);

        yl.exit("OnExit");
        YlGameActivity screen = Host.launchNext(unity);
        // Only the exit button answers OnExit, and it clears the name and password.
        tap(screen, R.id.btn_exit);
        assertEquals("", message("OnExit"));
        assertTrue(screen.isFinishing());
        assertNull(YlGame.username);
        assertNull(YlGame.password);
    }

    // ---- Y9 ----

    @Test
    public void roleCallsWithTheirChecks() throws Exception {
        init();
        // Right after init no one is logged in, so a role call only gives ylstr_already_logout.
        yl.createRole("OnCreateRole", "r1", "Hero", "s1", "Server 1", "1", "0", "1765000000");
        YlGameActivity loggedOut = Host.launchNext(unity);
        assertToast(loggedOut, R.string.ylstr_already_logout);
        assertTrue(loggedOut.isFinishing());
        register("secret9");

        yl.createRole("OnCreateRole", "r1", "Hero", "s1", "Server 1", "1", "0", "1765000000");
        YlGameActivity screen = Host.launchNext(unity);
        assertTrue(screen.isFinishing());
        assertEquals("", message("OnCreateRole"));
        yl.roleLevelUp("OnLevelUp", "r1", "Hero", "s1", "Server 1", "2", "0", "1765000000");
        assertTrue(Host.<YlGameActivity>launchNext(unity).isFinishing());
        yl.enterServer("OnEnterServer", "r1", "Hero", "s1", "Server 1", "2", "0", "1765000000");
        assertTrue(Host.<YlGameActivity>launchNext(unity).isFinishing());
        // enterServer after the level-up leaves level "2" in YlGame.paramsData.
        assertEquals("2", YlGame.paramsData.get("level"));

        // Each row blanks one of the seven role fields, in argument order.
        String[][] empty = {
                {"", "Hero", "s1", "Server 1", "1", "0", "t"}, {"r1", "", "s1", "Server 1", "1", "0", "t"},
                {"r1", "Hero", "", "Server 1", "1", "0", "t"}, {"r1", "Hero", "s1", "", "1", "0", "t"},
                {"r1", "Hero", "s1", "Server 1", "", "0", "t"}, {"r1", "Hero", "s1", "Server 1", "1", "", "t"},
                {"r1", "Hero", "s1", "Server 1", "1", "0", ""}};
        String[] toasts = {
                unity.getString(R.string.ylstr_role_id_role_name_not_empty),
                unity.getString(R.string.ylstr_service_id_service_name_not_empty),
                unity.getString(R.string.ylstr_role_level_not_empty),
                unity.getString(R.string.ylstr_role_create_time) + unity.getString(R.string.ylstr_not_empty)};
        for (int i = 0; i < empty.length; i++) {
            String[] r = empty[i];
            // i / 2 pairs rows to toasts. Rows 0 and 1 (role id, name) give toast 0, and rows 2
            // and 3 (server id, name) give toast 1. Row 4 (level) gives toast 2, and row 5, the
            // sixth field, also gives 4 / 2 = 2, the level toast. Row 6 is capped at 3, the
            // create-time toast.
            String toast = toasts[Math.min(i / 2, 3)];
            yl.createRole("OnCreateRole", r[0], r[1], r[2], r[3], r[4], r[5], r[6]);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            yl.roleLevelUp("OnLevelUp", r[0], r[1], r[2], r[3], r[4], r[5], r[6]);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            yl.enterServer("OnEnterServer", r[0], r[1], r[2], r[3], r[4], r[5], r[6]);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            // Every check fails before any screen is started.
            assertNull(shadowOf(unity).getNextStartedActivity());
        }
    }

    // ---- helpers ----

    private void init() {
        yl.init("OnInit", "10000", "yl-demo-key");
        Host.launchNext(unity);
        // Drops the OnInit answer so the test's first message() sees only its own message.
        UnityPlayer.clearMessages();
    }

    private YlGameActivity openLogin() {
        yl.login("OnLogin");
        // The caller gets the account page or the fast-login page, depending on what the
        // preferences hold.
        return Host.launchNext(unity);
    }

    /** A new account through the register page; the player is logged in with it. */
    private String register(String password) throws Exception {
        // The first call in a run gives "player1"; later tests get later numbers.
        String name = "player" + (++accounts);
        YlGameActivity screen = openLogin();
        tap(screen, R.id.btn_view_reg);
        type(screen, R.id.et_username, name);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_confirm_password, password);
        tap(screen, R.id.btn_reg);
        // The register screen finishes once the account exists and the player is logged in.
        Host.await(screen::isFinishing);
        UnityPlayer.clearMessages();
        return name;
    }

    /** Waits for Unity's login answer and checks the saved session and the closed screen. */
    private void assertLoggedIn(Activity screen, String name, String password, int msg) throws Exception {
        // Exactly one message, the OnLogin answer; message() rejects any other count or method.
        Host.await(() -> UnityPlayer.getMessages().size() == 1);
        JSONObject result = new JSONObject(message("OnLogin"));
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals(name, result.getString("userName"));
        assertEquals(screen.getString(msg), result.getString("errorMessage"));
        // Unity's token is YlGame.accessToken with "server-" in front: a token "abc" is sent as
        // "server-abc".
        assertTrue(result.getString("serverAccessToken").startsWith("server-yl-token-"));
        assertTrue(screen.isFinishing());
        assertEquals(name, YlGame.username);
        assertEquals(password, YlGame.password);
        assertEquals("server-" + YlGame.accessToken, result.getString("serverAccessToken"));
        assertEquals(name, prefs().getString("username", null));
        assertEquals(password, prefs().getString("password", null));
        // The floating button shows only after a login; logout hides it.
        assertEquals(View.VISIBLE, YlGame.mFloatingView.floatButton.getVisibility());
        UnityPlayer.clearMessages();
    }

    /**
     * Fails unless exactly one message was recorded for this object and method, then returns its
     * third field, the payload.
     */
    private String message(String method) {
        List<String[]> messages = UnityPlayer.getMessages();
        assertEquals(1, messages.size());
        assertEquals("YlGameSDK", messages.get(0)[0]);
        assertEquals(method, messages.get(0)[1]);
        return messages.get(0)[2];
    }

    private SharedPreferences prefs() {
        // The SDK keeps the saved name and password in this file.
        return unity.getSharedPreferences("yl_user_info", Activity.MODE_PRIVATE);
    }

    private static void tap(Activity screen, int id) {
        // performClick returns true only if a click listener ran. Idling the main looper then runs
        // the posted work, so toasts and page switches can be seen at once.
        assertTrue(screen.findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text; the checks run on the next tap.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void assertToast(Activity screen, int id) {
        // Compares only the newest toast, so call it right after the tap that shows the toast.
        assertEquals(screen.getString(id), ShadowToast.getTextOfLatestToast());
    }
}
