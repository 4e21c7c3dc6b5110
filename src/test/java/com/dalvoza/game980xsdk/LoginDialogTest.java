/*
 * Drives the SDK login dialog the way a player does, under Robolectric and against GameServer.
 * Each test types into fields, taps views, presses back and reads toasts, then checks what reached
 * the game through LoginCallBack, UnityPlayer messages and GamePrefs. setUp starts the server,
 * makes the activity the Unity activity, clears earlier Unity messages and saved credentials, and
 * registers Game as the login listener. tearDown closes any dialog left open with the back key and
 * removes the A980xSDK listener, so a pending login does not carry into the next test. Server
 * results arrive later and are waited for with Host.await.
 */
package com.dalvoza.game980xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvoza.android.helper.APaymentUnity;
import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.controller.GameSDKController;
import com.dalvoza.game980xsdk.sdk.account.ForgotPwdView;
import com.dalvoza.game980xsdk.sdk.account.LoginView;
import com.dalvoza.game980xsdk.sdk.account.OneKeyRegisterView;
import com.dalvoza.game980xsdk.sdk.account.RegisterView;
import com.dalvoza.game980xsdk.sdk.dialog.GameSDKDialog;
import com.norrovia.a980x.A980xSDK;
import com.norrovia.hogwarts.R;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testsupport.Host;

/** G1-G5 and the login part of U8/U9: the login dialog as a player uses it, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /** The game's LoginCallBack. */
    static class Game implements LoginCallBack {
        /**
         * Callback names in call order, so a test sees both which callbacks ran and that each ran
         * only once.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set on success; tests poll it with Host.await to know when the login has finished.
         */
        UserInfo user;

        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            user = userInfo;
            events.add("success");
        }

        @Override
        public void onLoginFailed() {
            events.add("failed");
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    }

    private NorroviaMainActivity activity;
    private final Game game = new Game();
    /**
     * Set only by the Unity A980x test; tearDown removes it from the activity's listeners when
     * present.
     */
    private A980xSDK a980x;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        activity = Robolectric.buildActivity(NorroviaMainActivity.class).setup().get();
        NorroviaDefine.UnityMainActivity = activity;
        // Clears messages from earlier tests, so unity() sees only this test's calls.
        UnityPlayer.clearMessages();
        GameSDKController.init(activity);
        GameSDKController.setLoginListener(activity, game);
        // Blank saved credentials give every test an empty login form, which G1 relies on to see
        // its own account saved afterwards.
        GamePrefs.saveUsername("");
        GamePrefs.savePassword("");
    }

    @After
    public void tearDown() {
        // a dialog left open is closed as the player would (back key), which ends the pending login
        for (int i = 0; i < 3 && dialog() != null; i++) {
            // At most three presses: enough to back out of a nested page and then close the
            // dialog, without looping forever if it stays open.
            pressBack();
        }
        if (a980x != null) {
            NorroviaMainActivity.RemoveListener(a980x);
        }
    }

    // ---- helpers: the player's hands ----

    private GameSDKDialog dialog() {
        // Idling first runs queued fragment transactions and posted work, so a dialog just shown
        // or dismissed is seen in its current state.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is added under the empty tag; null here means no dialog is showing.
        return (GameSDKDialog) activity.getFragmentManager().findFragmentByTag("");
    }

    private View current() {
        return dialog().currentView;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        // performClick returns false when no click listener is set, so the assertion catches taps
        // on views that do nothing. Idling then runs whatever the click posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        Dialog window = dialog().getDialog();
        // A full down-and-up pair is sent because a dialog acts on the back key's release.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private View registerPage(int page) {
        // The register tabs are fragments tagged the way FragmentPagerAdapter names them,
        // android:switcher:<pager id>:<position>. The pager id is the hash code of "REGISTER_VP",
        // page 0 is the phone tab and page 1 the account tab.
        int pager = "REGISTER_VP".hashCode();
        Fragment fragment = dialog().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page);
        return fragment.getView();
    }

    private void logIn(String account, String password) {
        type(current(), R.id.game_sdk_user_et, account);
        type(current(), R.id.game_sdk_pwd_et, password);
        tap(current(), R.id.login_txt);
    }

    /**
     * Each recorded message keeps the method name at index 1 and the payload at index 2; this
     * returns the payloads sent to one method, in order.
     */
    private List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        for (String[] message : UnityPlayer.getMessages()) {
            if (message[1].equals(method)) {
                found.add(message[2]);
            }
        }
        return found;
    }

    // ---- G1 ----

    @Test
    public void gameLogsInAndNextTimeFindsTheSavedAccount() {
        GameSDKController.login(activity);
        assertTrue(current() instanceof LoginView);

        // Counting requests before the tap lets joined look at this login's traffic alone.
        int before = GameServer.requests.size();
        logIn("player01", "secret01");
        Host.await(() -> game.user != null);

        assertEquals("[success]", game.events.toString());
        assertEquals(10001, game.user.getId());
        assertEquals("player10001", game.user.getUsername());
        assertEquals("token-10001", GamePrefs.getAccessToken());
        assertTrue(GamePrefs.isLoggedIn());
        assertNull(dialog());
        // The login-log push follows the login reply, so it is awaited on its own rather than
        // checked at once.
        Host.await(() -> joined(before).contains("v1/member/push-login-log?"));
        assertTrue(joined(before).contains("v1/public/login?"));

        // Opening the dialog again shows the account and password saved by the successful login.
        GameSDKController.login(activity);
        assertEquals("player01", text(current(), R.id.game_sdk_user_et));
        assertEquals("secret01", text(current(), R.id.game_sdk_pwd_et));
    }

    /**
     * Joins the paths requested from the given index on, so a contains check can match a path up
     * to its query mark.
     */
    private static String joined(int from) {
        return String.join(" ", GameServer.requests.subList(from, GameServer.requests.size()));
    }

    @Test
    public void loginChecksTheFieldsAndTheCloseIconGivesUp() {
        GameSDKController.login(activity);
        int before = GameServer.requests.size();

        // Each bad entry is refused locally with its own toast: an empty account, an empty
        // password, a 4-character account and a 5-character password.
        logIn("", "secret01");
        assertEquals(string(R.string.game_sdk_account_error), ShadowToast.getTextOfLatestToast());
        logIn("player01", "");
        assertEquals(string(R.string.game_sdk_password_error), ShadowToast.getTextOfLatestToast());
        logIn("play", "secret01");
        assertEquals(string(R.string.game_sdk_account_password_error), ShadowToast.getTextOfLatestToast());
        // A refused account also clears the password field.
        assertEquals("", text(current(), R.id.game_sdk_pwd_et));
        logIn("player01", "short");
        assertEquals(string(R.string.game_sdk_account_password_error), ShadowToast.getTextOfLatestToast());

        // None of the four refused attempts sent a request.
        assertEquals(before, GameServer.requests.size());
        assertTrue(game.events.isEmpty());

        // Closing from the login view counts as giving up, so the game receives onLoginFailed.
        tap(current(), R.id.game_sdk_close_iv);
        assertNull(dialog());
        assertEquals("[failed]", game.events.toString());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndFails() {
        // With APaymentUnity, login results go to the Unity object "Game" as LoginResult messages
        // instead of to LoginCallBack.
        APaymentUnity.init(activity);
        APaymentUnity.setOnLoginListener(activity, "Game");
        APaymentUnity.login(activity);
        // A saved username is set so the refusal can be seen clearing it.
        GamePrefs.saveUsername("player01");

        // replyNext answers only the next login request with this body.
        GameServer.replyNext("v1/public/login", "{\"ret\":403,\"msg\":\"account locked\"}");
        logIn("player01", "secret01");
        Host.await(() -> !unity("LoginResult").isEmpty());

        assertEquals("account locked", ShadowToast.getTextOfLatestToast());
        // The refusal reaches Unity with ret 1002, and the server's msg is shown as the toast.
        assertTrue(unity("LoginResult").get(0).contains("\"ret\":1002"));
        assertEquals("", GamePrefs.getUsername());
        assertEquals("", text(current(), R.id.game_sdk_pwd_et));

        // ret 10001 is the server's "wrong account or password"
        GameServer.replyNext("v1/public/login", "{\"ret\":10001,\"msg\":\"10001\"}");
        logIn("player01", "secret01");
        Host.await(() -> unity("LoginResult").size() == 2);
        // For 10001 the toast is the local account-or-password string, not the msg field.
        assertEquals(string(R.string.game_sdk_account_password_error), ShadowToast.getTextOfLatestToast());

        // an empty answer fails as a refusal does
        GamePrefs.saveUsername("player01");
        GameServer.replyNext("v1/public/login", "");
        // The username saved just before shows that this failure also clears it.
        logIn("player01", "secret01");
        Host.await(() -> unity("LoginResult").size() == 3);
        assertTrue(unity("LoginResult").get(2).contains("\"ret\":1002"));
        assertEquals("", GamePrefs.getUsername());
    }

    // ---- G2 ----

    @Test
    public void playerRegistersOnThePhoneTabWithACodeThenLogsIn() {
        GameSDKController.login(activity);
        // The register entry swaps the dialog's current view to RegisterView, whose first tab is
        // the phone page.
        tap(current(), R.id.game_sdk_register_layout);
        assertTrue(current() instanceof RegisterView);
        View phone = registerPage(0);

        type(phone, R.id.game_sdk_user_et, "13800138000");
        // When the code request succeeds, a toast shows and the button text becomes a countdown
        // that starts at 60.
        tap(phone, R.id.game_sdk_sms_tv);
        Host.await(() -> string(R.string.game_sdk_get_sms_code).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60", text(phone, R.id.game_sdk_sms_tv));

        type(phone, R.id.game_sdk_sms_et, "1234");
        type(phone, R.id.game_sdk_pwd_et, "secret01");
        tap(phone, R.id.game_sdk_register_txt);
        // A successful registration returns to LoginView with the new account filled in, so login
        // is tapped without typing again.
        Host.await(() -> current() instanceof LoginView);
        assertTrue(ShadowToast.showedToast(string(R.string.game_sdk_register_success)));

        assertEquals("13800138000", text(current(), R.id.game_sdk_user_et));
        tap(current(), R.id.login_txt);
        Host.await(() -> game.user != null);
        assertEquals("[success]", game.events.toString());
    }

    @Test
    public void playerRegistersOnTheAccountTabAndGoesBackToLogin() {
        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_register_layout);
        // The account tab's label moves the pager to page 1.
        tap(current(), R.id.game_sdk_account_register_tv);
        View account = registerPage(1);

        type(account, R.id.game_sdk_user_et, "newplayer");
        type(account, R.id.game_sdk_pwd_et, "secret01");
        type(account, R.id.game_sdk_repwd_et, "secret01");
        tap(account, R.id.game_sdk_register_txt);
        Host.await(() -> current() instanceof LoginView);
        assertTrue(ShadowToast.showedToast(string(R.string.game_sdk_register_success)));
        assertEquals("newplayer", text(current(), R.id.game_sdk_user_et));
        // Both account and password are carried back into the login form.
        assertEquals("secret01", text(current(), R.id.game_sdk_pwd_et));

        tap(current(), R.id.game_sdk_register_layout);
        // The back-to-login link on the phone page returns to LoginView directly.
        tap(registerPage(0), R.id.game_sdk_back_login_layout);
        assertTrue(current() instanceof LoginView);
    }

    @Test
    public void registerChecksTheFieldsBeforeAsking() {
        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_register_layout);
        int before = GameServer.requests.size();

        View account = registerPage(1);
        type(account, R.id.game_sdk_user_et, "newplayer");
        type(account, R.id.game_sdk_pwd_et, "secret01");
        type(account, R.id.game_sdk_repwd_et, "secret02");
        tap(account, R.id.game_sdk_register_txt);
        assertEquals(string(R.string.game_sdk_pwd_no_same), ShadowToast.getTextOfLatestToast());
        type(account, R.id.game_sdk_user_et, "new");
        tap(account, R.id.game_sdk_register_txt);
        // The passwords still differ, yet the toast is about length, so a 3-character username is
        // checked before the password match.
        assertEquals(string(R.string.game_sdk_username_length_error), ShadowToast.getTextOfLatestToast());

        View phone = registerPage(0);
        type(phone, R.id.game_sdk_user_et, "13800138000");
        type(phone, R.id.game_sdk_pwd_et, "secret01");
        type(phone, R.id.game_sdk_sms_et, "123");
        tap(phone, R.id.game_sdk_register_txt);
        // A 3-digit code is refused. Then a 7-digit phone number is refused even with a 4-digit
        // code.
        assertEquals(string(R.string.game_sdk_sms_code_error), ShadowToast.getTextOfLatestToast());
        type(phone, R.id.game_sdk_user_et, "1380013");
        type(phone, R.id.game_sdk_pwd_et, "secret01");
        type(phone, R.id.game_sdk_sms_et, "1234");
        tap(phone, R.id.game_sdk_register_txt);
        assertEquals(string(R.string.game_sdk_phone_error), ShadowToast.getTextOfLatestToast());

        // Every refusal above happened before any request was sent.
        assertEquals(before, GameServer.requests.size());
    }

    @Test
    public void aRegisterPageRequestThatEndsAfterTheDialogClosedStillShowsItsToast() {
        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_register_layout);
        View phone = registerPage(0);
        type(phone, R.id.game_sdk_user_et, "13800138000");
        // failNext makes the next code request fail, so its handler runs after the page is already
        // gone.
        GameServer.failNext("v1/public/get-verify");
        closeRightAfterTapping(phone, R.id.game_sdk_sms_tv);
        // The network-busy toast still appears even though the dialog closed before the failure
        // came back.
        Host.await(() -> string(R.string.game_sdk_network_busy_error).equals(ShadowToast.getTextOfLatestToast()));

        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_register_layout);
        View account = registerPage(1);
        type(account, R.id.game_sdk_user_et, "newplayer");
        type(account, R.id.game_sdk_pwd_et, "secret01");
        type(account, R.id.game_sdk_repwd_et, "secret01");
        GameServer.failNext("v1/public/register");
        closeRightAfterTapping(account, R.id.game_sdk_register_txt);
        Host.await(() -> string(R.string.game_sdk_register_net_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The player taps this, then the close icons of the register page and of the login view, before the request ends. */
    private void closeRightAfterTapping(View page, int id) {
        // Resetting toasts ensures the later await sees only a toast shown after this point.
        ShadowToast.reset();
        GameSDKDialog dialog = dialog();
        assertTrue(page.findViewById(id).performClick());
        assertTrue(dialog.currentView.findViewById(R.id.game_sdk_close_iv).performClick());
        // currentView is read again for the second tap because the first tap replaced it with the
        // login view.
        assertTrue(dialog.currentView.findViewById(R.id.game_sdk_close_iv).performClick());
        // the dialog and its pages go now, before the request's end is handled
        activity.getFragmentManager().executePendingTransactions();
        assertNull(dialog());
    }

    // ---- G3 ----

    @Test
    public void oneKeyRegisterSavesAScreenshotAndLogsIn() {
        // Write permission is granted so the one-key flow can save its image of the new account.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_one_register_tv);
        assertTrue(current() instanceof OneKeyRegisterView);
        // The generated account shown on the page is 10 characters long and becomes the saved
        // username.
        String account = text(current(), R.id.game_sdk_user_tv);
        assertEquals(10, account.length());

        tap(current(), R.id.game_sdk_register_txt);
        Host.await(() -> game.user != null);

        // The account-and-password toast confirms the image step ran before login completed.
        assertTrue(ShadowToast.showedToast(string(R.string.game_sdk_account_pwd)));
        assertEquals(account, GamePrefs.getUsername());
        assertEquals("token-10001", GamePrefs.getAccessToken());
        assertNull(dialog());
    }

    // ---- G4 ----

    @Test
    public void playerResetsThePasswordWithACodeAndGoesBackToLogin() {
        GameSDKController.login(activity);
        tap(current(), R.id.game_sdk_forgot_tv);
        assertTrue(current() instanceof ForgotPwdView);

        type(current(), R.id.game_sdk_user_et, "player01");
        tap(current(), R.id.game_sdk_sms_tv);
        // game_sdk_get_success is the toast shown once a code has been sent.
        Host.await(() -> string(R.string.game_sdk_get_success).equals(ShadowToast.getTextOfLatestToast()));

        type(current(), R.id.game_sdk_sms_et, "123");
        type(current(), R.id.game_sdk_pwd_et, "secret02");
        tap(current(), R.id.game_sdk_submit_txt);
        // A 3-digit code is refused locally before any reset request.
        assertEquals(string(R.string.game_sdk_sms_code_error), ShadowToast.getTextOfLatestToast());

        type(current(), R.id.game_sdk_sms_et, "1234");
        type(current(), R.id.game_sdk_pwd_et, "secret02");
        tap(current(), R.id.game_sdk_submit_txt);
        Host.await(() -> current() instanceof LoginView);
        assertTrue(ShadowToast.showedToast(string(R.string.game_sdk_find_pwd_success)));
        // The reset goes out as a forgot-password request carrying a query string.
        assertTrue(GameServer.requests.stream().anyMatch(r -> r.startsWith("v1/public/forgot-password?")));

        tap(current(), R.id.game_sdk_forgot_tv);
        // Reopening the forgot page shows empty fields, so earlier entries are not kept.
        assertEquals("", text(current(), R.id.game_sdk_user_et));
        assertEquals("", text(current(), R.id.game_sdk_pwd_et));
    }

    // ---- G5 ----

    // The exit dialog and its exit button: UnityLayerTest, where System.exit is trapped.
    @Test
    public void logoutTellsTheGame() {
        // Logout reaches the game through onLogout alone, with no dialog involved.
        GameSDKController.logout();
        assertEquals("[logout]", game.events.toString());
    }

    // ---- U8 / U9 ----

    @Test
    public void unityA980xLogsInAndOut() throws Exception {
        // A980xSDK reports each result as a UnityPlayer message to the bound object, under the
        // method names given to init, setLogoutCallback and login.
        a980x = new A980xSDK();
        a980x.BindGameObject("A980xSDK");
        a980x.init("OnInit");
        a980x.setLogoutCallback("OnLogout");
        a980x.login("OnLogin");
        logIn("player01", "secret01");
        Host.await(() -> !unity("OnLogin").isEmpty());

        // The OnLogin payload is JSON with isSuccess and a userInfo object.
        JSONObject result = new JSONObject(unity("OnLogin").get(0));
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals("player10001", result.getJSONObject("userInfo").getString("username"));
        assertEquals(10001, result.getJSONObject("userInfo").getInt("id"));

        a980x.logout();
        // Logout sends exactly one OnLogout message.
        assertEquals(1, unity("OnLogout").size());
    }

    @Test
    public void unityAPaymentGetsLoginResult1001And1003() throws Exception {
        APaymentUnity.init(activity);
        APaymentUnity.setOnLoginListener(activity, "Game");
        APaymentUnity.login(activity);
        logIn("player01", "secret01");
        Host.await(() -> !unity("LoginResult").isEmpty());

        JSONObject result = new JSONObject(unity("LoginResult").get(0));
        // A success is ret 1001, with the username and access token under data.
        assertEquals(1001, result.getInt("ret"));
        assertEquals("player10001", result.getJSONObject("data").getString("username"));
        assertEquals("token-10001", result.getJSONObject("data").getString("access_token"));

        APaymentUnity.logout(activity);
        // Logout adds a second LoginResult, with ret 1003.
        assertEquals(1003, new JSONObject(unity("LoginResult").get(1)).getInt("ret"));
    }
}
