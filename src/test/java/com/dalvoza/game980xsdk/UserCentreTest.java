/*
 * Walks a logged-in player through the float window shown over the game activity, the user centre
 * it opens and each screen reached from the centre, all answered by GameServer. Tests log in
 * either through the SDK's login dialog (login) or by writing a saved login straight into
 * GamePrefs (loginAs). They open screens by tapping a row and launching the next started intent
 * through Host.launchNext. Server faults are set up with replyNext or failNext just before the tap
 * they affect, and tapForToast waits for the resulting toast. The looper helpers idle and settle
 * drive countdowns, posted work and late replies; tearDown ends the game activity's lifecycle
 * before it unregisters the SDK.
 */
package com.dalvoza.game980xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.common.GamePrefs;
import com.dalvoza.game980xsdk.sdk.dialog.PackageGiftDialog;
import com.dalvoza.game980xsdk.sdk.widget.FloatMenuView;
import com.dalvoza.game980xsdk.ui.ChangeNickNameActivity;
import com.dalvoza.game980xsdk.ui.ConsumeActivity;
import com.dalvoza.game980xsdk.ui.EmailActivity;
import com.dalvoza.game980xsdk.ui.NameVerifiedActivity;
import com.dalvoza.game980xsdk.ui.PackageGiftActivity;
import com.dalvoza.game980xsdk.ui.PhoneActivity;
import com.dalvoza.game980xsdk.ui.SafeActivity;
import com.dalvoza.game980xsdk.ui.ServiceActivity;
import com.dalvoza.game980xsdk.ui.UpdatePwdActivity;
import com.dalvoza.game980xsdk.ui.UpdatePwdSteupTwoAct;
import com.dalvoza.game980xsdk.ui.UserActivity;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.google.gson.Gson;
import com.norrovia.a980x.A980xSDK;
import com.norrovia.plugin.NorroviaDefine;
import com.norrovia.plugin.NorroviaMainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameServer;
import testsupport.Host;

/** G6-G14 and G18: after a login, the float window, the user centre it opens and the centre's screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /** A player who registered with a user name only: no phone, no e-mail bound. */
    private static final String UNBOUND = "{\"id\":10001,\"username\":\"oldname1\",\"point\":12,\"access_token\":\"token-10001\"}";

    /**
     * Kept, not just the activity, so that tests can pause, resume and destroy the game to drive
     * the float window.
     */
    private ActivityController<NorroviaMainActivity> controller;
    private NorroviaMainActivity game;
    private A980xSDK sdk;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // setup() runs create, start and resume, so the game is in the foreground when login runs.
        controller = Robolectric.buildActivity(NorroviaMainActivity.class).setup();
        game = controller.get();
        NorroviaDefine.UnityMainActivity = game;
        UnityPlayer.clearMessages();
        sdk = new A980xSDK();
        sdk.BindGameObject("A980xSDK");
        sdk.init("OnInit");
    }

    @After
    public void tearDown() {
        // the game closes: the SDK stops any float window
        controller.pause().stop().destroy();
        // Comes after the lifecycle calls above, so the SDK is still registered while they run.
        NorroviaMainActivity.RemoveListener(sdk);
    }

    /**
     * The newest Unity message of any method; with no messages at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String[] lastMessage() {
        List<String[]> messages = UnityPlayer.getMessages();
        return messages.get(messages.size() - 1);
    }

    /** Unity asks for a login and the player logs in through the SDK's login dialog. */
    private void login() {
        sdk.login("OnLogin");
        // The dialog appears only after the login call has been handled, so the test waits for the
        // newest dialog to be showing before typing into it.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, "game_sdk_user_et", "player10001");
        type(dialog, "game_sdk_pwd_et", "secret123");
        tap(dialog, "login_txt");
        // Login is done once the newest Unity message is the OnLogin answer.
        Host.await(() -> lastMessage()[1].equals("OnLogin"));
    }

    private FloatMenuView floatMenu() {
        // Views added through the WindowManager are tracked by this shadow; scanning them finds
        // the float menu, or null when none has been added.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatMenuView) {
                return (FloatMenuView) view;
            }
        }
        return null;
    }

    /** The player is logged in as this user, saved the way LoginView saves it on success. */
    private static void loginAs(String userJson) {
        // Fills the same GamePrefs entries as a login, with password secret123 (the one the login
        // dialog types) and login state true.
        UserInfo user = new Gson().fromJson(userJson, UserInfo.class);
        GamePrefs.saveUsername(user.getUsername());
        GamePrefs.savePassword("secret123");
        GamePrefs.saveAccessToken(user.getAccess_token());
        GamePrefs.saveLoginState(true);
        GamePrefs.saveUserInfo(user);
    }

    /** The float window's user entry: UserActivity started from the game's activity. */
    private ActivityController<UserActivity> openCentre() {
        // Robolectric only records startActivity, so the recorded intent is used to build and run
        // the centre.
        game.startActivity(new Intent().setClass(game, UserActivity.class));
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(UserActivity.class, intent).setup();
    }

    /** The player taps a row of {@code from}; returns the screen it opened. */
    private static <T extends Activity> T open(Activity from, String rowId) {
        tap(from, rowId);
        return Host.launchNext(from);
    }

    private String str(String name) {
        return game.getString(ResourceUtil.getStringId(name));
    }

    /** The view with this id in an activity, a dialog or a view. */
    private static <T extends View> T view(Object in, String id) {
        int res = ResourceUtil.getId(id);
        // Takes an Activity or a Dialog; anything else is cast to View, so any other type throws
        // ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(res)
                : in instanceof Dialog ? ((Dialog) in).findViewById(res) : ((View) in).findViewById(res);
    }

    private static void tap(Object in, String id) {
        view(in, id).performClick();
    }

    private static void type(Object in, String id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    private static String text(Object in, String id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** The player drags the list down from its top and lets go. */
    private static void pullDown(SwipeRefreshLayout view) {
        // Runs the main-looper tasks already due before the gesture starts.
        idle(0);
        // All events share one down time, and each move is timed at down time plus its y, so the
        // move to y=300 comes 300 ms after the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Nine moves from y=100 to y=900 in steps of 100, dragging 850 pixels below the down at
        // y=50.
        for (int y = 100; y <= 900; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // The release must already have set the refreshing state; the listener is then called by
        // reflection.
        assertTrue(view.isRefreshing());
        // The spinner's animation, run by drawn frames, ends by calling the screen's listener.
        // Robolectric draws no frames, so the listener is called here as that end would.
        try {
            // mListener is the layout's private field holding the screen's refresh listener; if it
            // is missing, the test fails with AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The player taps and the SDK answers with this toast (at once, or when the stand-in has replied). */
    private static void tapForToast(Object activity, String id, String toast) {
        // Reset first so that a toast with the same text from an earlier tap cannot satisfy the
        // wait.
        ShadowToast.reset();
        tap(activity, id);
        Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long sent(String path) {
        // Counts every entry in GameServer.requests that starts with path; the query is part of
        // each entry.
        return GameServer.requests.stream().filter(r -> r.startsWith(path)).count();
    }

    /** Runs the main looper for half a second, while answers on their way come in. */
    private static void settle() {
        // Uses a wall-clock deadline, so the wait lasts half a real second however fast the looper
        // runs.
        long end = System.currentTimeMillis() + 500;
        Host.await(() -> System.currentTimeMillis() > end);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs everything that falls due;
        // idle(0) runs only what is due now, while idle(60000) lets a 60-second countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String fail(String msg) {
        // A refusal reply with ret 10001; screens show its msg as the toast. msg is inserted
        // unescaped, so it must not contain quotes.
        return "{\"ret\":10001,\"msg\":\"" + msg + "\"}";
    }

    @Test
    public void floatWindowAsksForOverlayShowsHidesAndStopsOnSwitchAccount() {
        // Registered before the login so that the switch-account logout at the end reaches Unity
        // as OnLogout.
        sdk.setLogoutCallback("OnLogout");
        login();
        // no overlay permission yet: the SDK opens its settings page with request code 20000
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(20000, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + game.getPackageName(), request.intent.getDataString());
        assertNull(floatMenu());

        // the player allows it and comes back to the game
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, the RESULT_OK return lets the SDK add the float window, and
        // idle(500) runs the looper far enough for it to appear.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(500);
        FloatMenuView menu = floatMenu();
        assertTrue(menu.isAttachedToWindow());

        // Pausing the game detaches the window and resuming attaches it again; idle(0) runs the
        // posted work between the steps.
        controller.pause();
        idle(0);
        assertFalse(menu.isAttachedToWindow());
        controller.resume();
        idle(0);
        assertTrue(menu.isAttachedToWindow());

        // the icon opens the menu; its entries open the consume history and the user centre
        View items = view(menu, "game_sdk_item_layout");
        tap(menu, "game_sdk_iv_float");
        assertEquals(View.VISIBLE, items.getVisibility());
        tap(menu, "game_sdk_consume_layout");
        // The consume entry starts its screen from the game activity, not from the menu.
        assertEquals(ConsumeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        tap(menu, "game_sdk_user_layout");
        // The user entry's UserActivity is launched for real so that its switch-account row can be
        // tapped.
        UserActivity centre = Host.launchNext(game);

        // switch account logs out: the window goes, Unity hears of the logout
        tap(centre, "game_sdk_switch_account_tv");
        assertTrue(centre.isFinishing());
        idle(0);
        assertFalse(menu.isAttachedToWindow());
        assertEquals("OnLogout", lastMessage()[1]);
    }

    @Test
    public void refusedOverlayShowsNoWindow() {
        login();
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // Cancelling leaves canDrawOverlays false, so after the same wait no window exists.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle(500);
        assertNull(floatMenu());
    }

    @Test
    public void userCentreShowsTheServersUserAndOpensItsScreens() {
        loginAs(UNBOUND);
        UserActivity centre = openCentre().get();
        // the saved copy has another name and nothing bound; the server's copy (get-user-info) replaces it
        Host.await(() -> text(centre, "game_sdk_phone_tv").equals("138 0013 8000"));
        assertEquals("player@example.com", text(centre, "game_sdk_email_tv"));
        assertEquals("ID-10001", text(centre, "game_sdk_user_id_tv"));
        assertEquals("player10001", text(centre, "game_sdk_user_tv"));
        // The coin count is shown in float form, e.g. 12 as "12.0".
        assertEquals("12.0", text(centre, "game_sdk_platform_coin"));

        // Each row id is paired with the screen its tap must start; getNextStartedActivity takes
        // each intent, so every check sees only its own tap.
        Object[][] rows = {{"game_sdk_change_iv", ChangeNickNameActivity.class}, {"game_sdk_phone_layout", PhoneActivity.class},
                {"game_sdk_safe_layout", EmailActivity.class}, {"game_sdk_update_layout", UpdatePwdActivity.class},
                {"game_sdk_package_layout", PackageGiftActivity.class}, {"game_sdk_consume_layout", ConsumeActivity.class},
                {"game_sdk_service_layout", ServiceActivity.class}};
        for (Object[] entry : rows) {
            tap(centre, (String) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
        // The real-name row opens no screen; it only shows this toast.
        tapForToast(centre, "game_sdk_real_name_layout", "暂未开放");
        tap(centre, "game_sdk_back_game_layout");
        assertTrue(centre.isFinishing());
    }

    @Test
    public void changeNickname() {
        loginAs(UNBOUND);
        ChangeNickNameActivity screen = open(openCentre().get(), "game_sdk_change_iv");
        // An empty name only prompts, before any request is made.
        tapForToast(screen, "game_sdk_change_username_tv", str("game_sdk_edit_user"));
        type(screen, "game_sdk_user_et", "abc");
        // A three-letter name fails the local length check; the count below shows that neither
        // refusal reached the server.
        tapForToast(screen, "game_sdk_change_username_tv", str("game_sdk_username_length_error"));
        assertEquals(0, sent("v1/member/change-username"));

        type(screen, "game_sdk_user_et", "newname1");
        // Only the next change request is refused, and the retry on the same screen gets the
        // default success.
        GameServer.replyNext("v1/member/change-username", fail("name taken"));
        tapForToast(screen, "game_sdk_change_username_tv", "name taken");
        // A refusal keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        tapForToast(screen, "game_sdk_change_username_tv", str("game_sdk_update_success"));
        assertTrue(screen.isFinishing());
        // the stand-in cannot read the encrypted name: it answers its own user, which the SDK saves
        assertEquals("player10001", GamePrefs.getUserInfo().getUsername());
    }

    @Test
    public void bindPhoneThenUnbindIt() {
        // The phone tip masks the middle four digits, so 13800138000 becomes 138****8000; the
        // e-mail tip shows the address as it is.
        bindThenUnbind("game_sdk_phone_layout", "phone", "13800138000", "138****8000", UserInfo::getTel);
    }

    @Test
    public void bindEmailThenUnbindIt() {
        bindThenUnbind("game_sdk_safe_layout", "email", "player@example.com", "player@example.com", UserInfo::getEmail);
    }

    /**
     * G9/G10 for a player with nothing bound: bind the phone (or e-mail) with a code, then, from the
     * user centre again, unbind it with a code sent to it.
     */
    private void bindThenUnbind(String row, String kind, String address, String tipAddress, Function<UserInfo, String> saved) {
        loginAs(UNBOUND);
        // The controller is kept so the centre can be paused and resumed after binding, which
        // refreshes its rows.
        ActivityController<UserActivity> centre = openCentre();
        Activity bind = open(centre.get(), row);
        // With nothing bound, the screen shows its bind part and hides the unbind part.
        assertEquals(View.VISIBLE, view(bind, "game_sdk_bind_layout").getVisibility());
        assertEquals(View.GONE, view(bind, "game_sdk_unbind_layout").getVisibility());

        // Sending with an empty address only prompts, and the prompt is the phone text for both
        // kinds.
        tapForToast(bind, "game_sdk_sms_tv", str("game_sdk_phone_input"));
        // The field id is built from kind, giving game_sdk_phone_et or game_sdk_email_et.
        type(bind, "game_sdk_" + kind + "_et", address);
        GameServer.replyNext("v1/public/get-verify", fail("too often"));
        tapForToast(bind, "game_sdk_sms_tv", "too often");
        // A refused send leaves the send button clickable for another try.
        assertTrue(view(bind, "game_sdk_sms_tv").isClickable());
        // a reply that cannot be read fails the send; the button works again
        GameServer.replyNext("v1/public/get-verify", "garbled");
        tap(bind, "game_sdk_sms_tv");
        // A garbled reply shows no awaited toast, so the test waits for the button to become
        // clickable again.
        Host.await(() -> view(bind, "game_sdk_sms_tv").isClickable());
        tapForToast(bind, "game_sdk_sms_tv", str("game_sdk_get_success"));
        // A successful send starts a 60-second countdown on the button, which stays unclickable
        // until idle(60000) runs it out and the send label returns.
        assertEquals("60", text(bind, "game_sdk_sms_tv"));
        assertFalse(view(bind, "game_sdk_sms_tv").isClickable());
        idle(60000);
        assertEquals(str("game_sdk_sms_code"), text(bind, "game_sdk_sms_tv"));
        assertTrue(view(bind, "game_sdk_sms_tv").isClickable());

        // Binding without a code only prompts.
        tapForToast(bind, "game_sdk_bind_tv", str("game_sdk_edit_sms_code"));
        type(bind, "game_sdk_sms_et", "123456");
        GameServer.replyNext("v1/member/bind-info", fail("wrong code"));
        // A refused bind shows the screen's own fail text, not the server's msg.
        tapForToast(bind, "game_sdk_bind_tv", str("game_sdk_bind_" + kind + "_fail"));
        tapForToast(bind, "game_sdk_bind_tv", str("game_sdk_bind_" + kind + "_success"));
        assertTrue(bind.isFinishing());
        // On success the bound value is saved into the user in GamePrefs.
        assertEquals(address, saved.apply(GamePrefs.getUserInfo()));

        // back in the user centre, the row shows what is bound now and leads to unbinding it
        centre.pause().resume();
        // The pause and resume above refresh the centre, so the same row now opens the screen in
        // its unbind state.
        Activity bound = open(centre.get(), row);
        assertEquals(View.VISIBLE, view(bound, "game_sdk_unbind_layout").getVisibility());
        assertEquals(address, text(bound, "game_sdk_" + kind + "_tv"));
        // opening the unbind screen sends a code; the first reply cannot be read, so the player sends again
        GameServer.replyNext("v1/public/get-verify", "garbled");
        // The unbind screen sends a code as soon as it opens; after the garbled reply the button
        // becomes clickable again, and the tap below sends a second time.
        Activity unbind = open(bound, "game_sdk_unbind_tv");
        Host.await(() -> view(unbind, "game_sdk_sms_tv").isClickable());
        tap(unbind, "game_sdk_sms_tv");
        // the tip says where the code went; the send button counts down beside it
        Host.await(() -> view(unbind, "game_sdk_sms_tip_tv").getVisibility() == View.VISIBLE);
        // The tip format is filled with tipAddress, which is masked for a phone.
        assertEquals(String.format(str("game_sdk_get_" + kind + "_tip"), tipAddress), text(unbind, "game_sdk_sms_tip_tv"));
        assertEquals("60", text(unbind, "game_sdk_sms_tv"));

        tapForToast(unbind, "game_sdk_unbind_tv", str("game_sdk_edit_sms_code"));
        type(unbind, "game_sdk_sms_et", "123456");
        GameServer.replyNext("v1/member/un-bind-info", fail("wrong code"));
        tapForToast(unbind, "game_sdk_unbind_tv", str("game_sdk_unbind_fail"));
        tapForToast(unbind, "game_sdk_unbind_tv", str("game_sdk_unbind_success"));
        // After unbinding, the screen returns to UserActivity with FLAG_ACTIVITY_CLEAR_TOP set,
        // checked by masking that one bit.
        Intent back = shadowOf(unbind).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void changePassword() {
        sdk.setLogoutCallback("OnLogout");
        // Logs in through the dialog with password secret123, which is the old password typed
        // below.
        login();
        UserActivity centre = openCentre().get();
        UpdatePwdActivity screen = open(centre, "game_sdk_update_layout");
        // Fields are checked in order: old, new and repeat are each required, then length, then
        // match; every failure only prompts.
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_edit_opwd"));
        type(screen, "game_sdk_opwd_et", "secret123");
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_edit_npwd"));
        type(screen, "game_sdk_pwd_et", "newpass1");
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_edit_vpwd"));
        type(screen, "game_sdk_rpwd_et", "newp");
        // The repeat "newp" has four characters and fails the length check, and that check also
        // clears all three fields.
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_pwd_length_error"));
        assertEquals("", text(screen, "game_sdk_opwd_et") + text(screen, "game_sdk_pwd_et") + text(screen, "game_sdk_rpwd_et"));
        type(screen, "game_sdk_opwd_et", "secret123");
        type(screen, "game_sdk_pwd_et", "newpass1");
        type(screen, "game_sdk_rpwd_et", "newpass2");
        // Different new and repeat values are refused locally, so no change request has been sent.
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_pwd_no_same"));
        assertEquals(0, sent("v1/member/change-password"));

        type(screen, "game_sdk_rpwd_et", "newpass1");
        GameServer.replyNext("v1/member/change-password", fail("wrong old password"));
        // The server's refusal msg is shown and the screen stays open.
        tapForToast(screen, "game_sdk_update_pwd_tv", "wrong old password");
        assertFalse(screen.isFinishing());
        tapForToast(screen, "game_sdk_update_pwd_tv", str("game_sdk_update_pwd_success"));
        // every SDK screen closes and the player is logged out
        assertTrue(screen.isFinishing());
        assertTrue(centre.isFinishing());
        assertEquals("OnLogout", lastMessage()[1]);
    }

    @Test
    public void consumeHistoryPagesRefreshesAndShowsEmpty() {
        login();
        ConsumeActivity screen = open(openCentre().get(), "game_sdk_consume_layout");
        ListView list = view(screen, "game_sdk_consume_lv");
        // Page 1 holds 20 orders, and its first row is order-1 with subject "Coins 1" and amount
        // 100.
        Host.await(() -> list.getCount() == 20);
        assertEquals(View.GONE, view(screen, "game_sdk_empty_view").getVisibility());
        assertEquals("Coins 1", text(list.getChildAt(0), "game_sdk_consume_subject_tv"));
        assertEquals("100", text(list.getChildAt(0), "game_sdk_consume_amount_tv"));
        assertEquals("order-1", text(list.getChildAt(0), "game_sdk_consume_order_tv"));

        // scrolling to the end loads page 2, the last 5 orders
        list.setSelection(19);
        // Selecting row 19, the last of 20, reaches the end and loads page 2 with 5 more rows, 25
        // in all.
        Host.await(() -> list.getCount() == 25);
        // pull to refresh starts again from page 1, and the next scroll loads page 2 again
        SwipeRefreshLayout refresh = view(screen, "game_sdk_consume_refresh");
        // The list is scrolled back to its top first, because the drag only refreshes from the
        // top.
        list.setSelection(0);
        pullDown(refresh);
        Host.await(() -> list.getCount() == 20 && !refresh.isRefreshing());
        list.setSelection(19);
        Host.await(() -> list.getCount() == 25);
        // Only the last four order requests are compared, so any earlier ones in the list do not
        // matter.
        List<String> pages = GameServer.requests.stream().filter(r -> r.startsWith("v1/order/index"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("v1/order/index?page=1", "v1/order/index?page=2", "v1/order/index?page=1",
                "v1/order/index?page=2"), pages.subList(pages.size() - 4, pages.size()));

        // a refused refresh keeps the list; a player with no orders sees the empty view
        GameServer.replyNext("v1/order/index", fail("busy"));
        list.setSelection(0);
        pullDown(refresh);
        Host.await(() -> !refresh.isRefreshing());
        // The refused refresh stops the spinner and leaves the 25 loaded rows in place.
        assertEquals(25, list.getCount());
        // so does a refresh that fails on the way, and the spinner stops
        GameServer.failNext("v1/order/index");
        list.setSelection(0);
        pullDown(refresh);
        Host.await(() -> !refresh.isRefreshing());
        assertEquals(25, list.getCount());
        // An empty first page on a new consume screen shows the empty view and hides the refresh
        // layout.
        GameServer.replyNext("v1/order/index", "{\"ret\":200,\"msg\":\"ok\",\"data\":{\"items\":[]}}");
        ConsumeActivity none = open(openCentre().get(), "game_sdk_consume_layout");
        // The loading dialog closing marks that the reply has been handled.
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, view(none, "game_sdk_empty_view").getVisibility());
        assertEquals(View.GONE, view(none, "game_sdk_consume_refresh").getVisibility());

        // back on the first screen: a later page that comes back empty is the end, and scrolling
        // to the end again asks for no page
        list.setSelection(0);
        // Back on the first screen's list, a refresh brings it to 20 rows again.
        pullDown(refresh);
        Host.await(() -> list.getCount() == 20 && !refresh.isRefreshing());
        // Page 2 now comes back empty, which marks the end of the list.
        GameServer.replyNext("v1/order/index", "{\"ret\":200,\"msg\":\"ok\",\"data\":{\"items\":[]}}");
        list.setSelection(19);
        // settle gives the empty reply time to land; scrolling up and back to row 19 after that
        // must ask for no page, so the count stays 20.
        settle();
        list.setSelection(0);
        idle(0);
        list.setSelection(19);
        settle();
        assertEquals(20, list.getCount());
    }

    /** The gift list on page {@code page} of the gift centre's pager. */
    private static ListView giftList(PackageGiftActivity screen, int page) {
        // The pager is the gift layout's first child; its page 0 holds the gift list and page 1 my
        // gifts, each with its own list view.
        ViewGroup pager = (ViewGroup) ((ViewGroup) view(screen, "game_sdk_pack_gift_layout")).getChildAt(0);
        return view(pager.getChildAt(page), "game_sdk_package_gift_lv");
    }

    @Test
    public void giftCentreListsClaimsAndCopiesAGift() {
        login();
        PackageGiftActivity screen = open(openCentre().get(), "game_sdk_package_layout");
        ListView gifts = giftList(screen, 0);
        // Three gifts are on the first page; idle(0) then runs the pending layout so that
        // getChildAt returns the rows.
        Host.await(() -> gifts.getCount() == 3);
        idle(0);
        View first = gifts.getChildAt(0);
        assertEquals("Gift 1", text(first, "game_sdk_gift_title_tv"));
        assertEquals("Gift 1 for new players", text(first, "game_sdk_gift_desc_tv"));

        GameServer.replyNext("v1/pack/get-pack", fail("all claimed"));
        // The refused claim shows the server's msg; the second tap gets the default reply and
        // opens a PackageGiftDialog.
        tapForToast(first, "game_sdk_gift_get_tv", "all claimed");
        tap(first, "game_sdk_gift_get_tv");
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof PackageGiftDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Gift 1", text(dialog, "game_sdk_pack_name_tv"));
        assertEquals("KEY-1", text(dialog, "game_sdk_pack_key_tv"));
        // tapping the key copies it and closes the dialog
        tapForToast(dialog, "game_sdk_pack_key_tv", str("game_sdk_pack_key_copy"));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The key is the text of the first clip item.
        assertEquals("KEY-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        // my gifts: the claimed gift with its key
        tap(screen, "game_sdk_my_gift_tv");
        // Tapping my gifts moves the pager to page 1, which loads the one claimed gift.
        ListView mine = giftList(screen, 1);
        Host.await(() -> mine.getCount() == 1);
        idle(0);
        assertEquals("KEY-1", text(mine.getChildAt(0), "game_sdk_gift_key_tv"));
        // The selected tab is drawn in the selected title color.
        assertEquals(screen.getColor(ResourceUtil.getColorId("gift_title_selected_color")),
                ((TextView) view(screen, "game_sdk_my_gift_tv")).getCurrentTextColor());
    }

    @Test
    public void customerServiceShowsContactsDialsAndOpensQq() {
        login();
        ServiceActivity screen = open(openCentre().get(), "game_sdk_service_layout");
        // The contact info arrives from GameServer after the screen opens, so the test waits for
        // the phone text.
        Host.await(() -> text(screen, "game_sdk_call_phone").equals("400-000-0000"));
        assertEquals("9:00-18:00", text(screen, "game_sdk_service_time_tv"));

        // Tapping the number opens the dialer with a tel: URI; it does not place a call.
        tap(screen, "game_sdk_call_phone");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        // Without the chat app only a toast appears; once its package is installed through the
        // package-manager shadow, the same tap starts a chat intent for uin 10001.
        tapForToast(screen, "game_sdk_chat_service_layout", str("game_sdk_qq_no_install"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(screen.getPackageManager()).installPackage(qq);
        tap(screen, "game_sdk_chat_service_layout");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(screen).getNextStartedActivity().getDataString());

        // refused: the screen shows no contact
        GameServer.replyNext("v1/public/contact-info", fail("busy"));
        ServiceActivity refused = open(openCentre().get(), "game_sdk_service_layout");
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused contact request leaves the phone text empty once the loading dialog has
        // closed.
        assertEquals("", text(refused, "game_sdk_call_phone"));
    }

    @Test
    public void screensThatOnlyShowThemselves() {
        // These screens are built directly, with no login and no extras, and only their fixed
        // content is checked.
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // The label is the first child of the first child of the content view.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) safe.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(str("game_sdk_lbl_not_open"), label.getText().toString());
        NameVerifiedActivity named = Robolectric.buildActivity(NameVerifiedActivity.class).setup().get();
        assertEquals(str("game_sdk_name_auth"), text(named, "game_sdk_title_tv"));
        // The content layout has a single child, so the screen shows nothing but its title.
        assertEquals(1, ((ViewGroup) view(named, "game_sdk_content_layout")).getChildCount());
        UpdatePwdSteupTwoAct step = Robolectric.buildActivity(UpdatePwdSteupTwoAct.class).setup().get();
        assertEquals(str("game_sdk_item_update_pwd"), text(step, "game_sdk_title_tv"));
        assertEquals(1, ((ViewGroup) view(step, "game_sdk_content_layout")).getChildCount());
    }
}
