/*
 * Robolectric tests that log in through YlPayTest's shared static setup, open the user centre from
 * the floating button and drive each of its rows the way a player would. openCentre must run first
 * in every test because it sets centre, which row and back both use. row taps a row and takes the
 * YlGameActivity it starts. type and submit fill fields and wait for the resulting toast. back
 * hands a finished screen's result to the centre so its status labels refresh, and the shared
 * static state is reset after each test.
 */
package com.game.ylsdklibrary;

import static com.game.ylsdklibrary.YlPayTest.sdk;
import static com.game.ylsdklibrary.YlPayTest.start;
import static com.game.ylsdklibrary.YlPayTest.unity;
import static com.game.ylsdklibrary.YlPayTest.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovia.hogwarts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testsupport.Host;

/** Y11: after login the floating button opens the user centre; each row's screen as a player uses it. */
@RunWith(RobolectricTestRunner.class)
public class YlUserCentreTest {
    /**
     * Set by openCentre and null before it, so row and back throw a NullPointerException if called
     * first.
     */
    private YlUserIndexActivity centre;

    /** Logged in, the player taps the floating button on the game screen. */
    private void openCentre() throws Exception {
        start("index");
        View button = YlGame.mFloatingView.floatButton;
        // The button must hang directly off the game window's decor view and be visible, otherwise
        // the click below would be one a player could not make.
        assertTrue(button.getParent() == unity.getWindow().getDecorView() && button.getVisibility() == View.VISIBLE);
        button.performClick();
        // The click starts the user centre from unity; launchNext takes that started activity and
        // brings it up.
        centre = Host.launchNext(unity);
        // A fresh account shows its name, "未认证" for real name and "未绑定" for email; the real-name
        // and email tests rely on these to prove the labels change.
        assertEquals("账号：" + YlGame.username, text(centre, R.id.tv_username));
        assertEquals("未认证", text(centre, R.id.tv_is_real));
        assertEquals("未绑定", text(centre, R.id.tv_is_bind_email));
    }

    @After
    public void end() {
        // Clears the static login and SDK state that YlPayTest shares, so the next test logs in
        // from scratch.
        YlPayTest.reset();
    }

    /** Taps a row of the user centre: its screen opens in a YlGameActivity. */
    private YlGameActivity row(int id) {
        centre.findViewById(id).performClick();
        // Every row opens a YlGameActivity; the cast happens through launchNext's return type and
        // fails if a row starts something else.
        return Host.launchNext(centre);
    }

    /** The screen has finished; the user centre gets its result, as Android would hand it over. */
    private void back(YlGameActivity screen) {
        // Asserting this first proves the screen closed itself before its result is delivered.
        assertTrue(screen.isFinishing());
        // The intent names the YlGameActivity the centre started, and the screen's own result code
        // and data go to the centre's onActivityResult, which updates its labels.
        shadowOf(centre).receiveResult(new Intent(centre, YlGameActivity.class), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        // EditText and Button are TextViews too, so this reads inputs and button captions alike.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events, so it works the same for any input field.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void submit(Activity activity, int button, String toast) {
        activity.findViewById(button).performClick();
        // The toast may follow a server round trip, so this polls for it; only the latest toast is
        // compared, so one left from an earlier step with the same text ends the wait at once.
        Host.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) unity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read; with nothing copied getPrimaryClip
        // returns null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void giftsAreListedClaimedCopiedAndShown() throws Exception {
        openCentre();
        YlGameActivity gifts = row(R.id.my_gift);
        // The gift list is filled after a server reply, so the test waits for the list view to
        // exist before reading it.
        Host.await(() -> gifts.findViewById(R.id.lv_gift) != null);
        ListView list = gifts.findViewById(R.id.lv_gift);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Gift 1", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // Claiming hides the claim button and shows the code row with CODE-1 once the reply lands.
        first.findViewById(R.id.bt_get_gift).performClick();
        Host.await(() -> "CODE-1".equals(((TextView) first.findViewById(R.id.tv_code)).getText().toString()));
        assertEquals(View.GONE, first.findViewById(R.id.bt_get_gift).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_action_code).getVisibility());
        first.findViewById(R.id.tv_copy).performClick();
        assertEquals("CODE-1", clipboard());

        // the server has none left for the second gift
        GameServer.replyNext("yl/user/get_gift_code", "{\"success\":false,\"message\":\"none left\"}");
        // getView builds a fresh row for the second gift; its claim gets the overridden reply, and
        // the player sees "礼包已领完", not the server's message.
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_get_gift).performClick();
        Host.await(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping a row opens that gift's detail in the same activity; its validity must read as
        // two "yyyy-MM-dd HH:mm" times joined by " - ".
        list.performItemClick(first, 0, 0);
        assertEquals("Gift 1", text(gifts, R.id.tv_title));
        assertEquals("level 1", text(gifts, R.id.tv_condition));
        assertTrue(text(gifts, R.id.tv_get_expires).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        gifts.findViewById(R.id.img_btn_back).performClick();
        // After going back, a freshly built first row still shows CODE-1, so the claimed code is
        // kept in the list's data and not only in the old row view.
        ListView again = gifts.findViewById(R.id.lv_gift);
        assertEquals("CODE-1", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.tv_code)).getText().toString());
        gifts.findViewById(R.id.btn_cancel_gift).performClick();
        assertTrue(gifts.isFinishing());
    }

    @Test
    public void realNameIsCheckedThenBound() throws Exception {
        openCentre();
        YlGameActivity realName = row(R.id.my_real_name);
        type(realName, R.id.et_identify_code, "11010519491231002X");
        // Each name is rejected: Latin letters, one character and six characters all fall outside
        // two to five Chinese characters; the ID is already set so only the name is at fault.
        for (String name : new String[]{"Li", "张", "张三李四王五"}) {
            // The same toast text repeats each round, so clearing it stops submit from matching
            // the previous one at once.
            ShadowToast.reset();
            type(realName, R.id.et_real_name, name);
            submit(realName, R.id.btn_sure_real_name, "真实姓名须为2-5个汉字");
        }
        type(realName, R.id.et_real_name, "张三");
        // This number differs from the accepted one only in its last character and is refused
        // before any request goes out, as the next assertion checks.
        type(realName, R.id.et_identify_code, "110105194912310021");
        submit(realName, R.id.btn_sure_real_name, "身份证号码不正确");
        assertFalse(GameServer.requests.contains("yl/user/bind_id_card"));
        type(realName, R.id.et_identify_code, "11010519491231002X");
        submit(realName, R.id.btn_sure_real_name, "实名认证成功");
        back(realName);
        // The centre shows "已认证" only after back delivers the screen's result.
        assertEquals("已认证", text(centre, R.id.tv_is_real));
    }

    @Test
    public void passwordIsCheckedThenChanged() throws Exception {
        openCentre();
        String oldToken = YlGame.accessToken;
        YlGameActivity change = row(R.id.my_modify_pwd);
        type(change, R.id.et_old_pwd, "secret1");
        type(change, R.id.et_new_pwd, "secret2");
        type(change, R.id.et_confirm_pwd, "secret3");
        // All three passwords are seven characters long, so only the mismatch is reported.
        submit(change, R.id.btn_sure_change_pwd, "两次输入的新密码不一致");
        type(change, R.id.et_confirm_pwd, "abc");
        // The confirmation "abc" still differs from "secret2", yet the length error is shown, so
        // the length check comes before the match check.
        submit(change, R.id.btn_sure_change_pwd, "密码长度须为6-50位");
        type(change, R.id.et_old_pwd, "wrong12");
        type(change, R.id.et_confirm_pwd, "secret2");
        // "wrong12" passes both local checks, so the request reaches the server and its message is
        // shown as the toast.
        submit(change, R.id.btn_sure_change_pwd, "wrong password");
        type(change, R.id.et_old_pwd, "secret1");
        submit(change, R.id.btn_sure_change_pwd, "密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("secret2", YlGame.password);
        // A successful change stores the new password in YlGame and replaces the access token.
        assertFalse(oldToken.equals(YlGame.accessToken));
    }

    @Test
    public void emailGetsACodeThenIsBound() throws Exception {
        openCentre();
        YlGameActivity email = row(R.id.my_bind_email);
        type(email, R.id.et_email, "not-an-email");
        // An address without the right form is rejected before any code is requested.
        submit(email, R.id.btn_get_email_code, "邮箱格式不正确");
        type(email, R.id.et_email, "player@example.com");
        submit(email, R.id.btn_get_email_code, "验证码已发送至player@example.com");
        // Right after the code is sent, the button turns into a countdown and reads 29 seconds.
        assertEquals("29秒后可重新获取", text(email, R.id.btn_get_email_code));
        type(email, R.id.et_email_code, "000000");
        // The server's message for a wrong code is shown as it is.
        submit(email, R.id.btn_sure_bind_email, "wrong code");
        type(email, R.id.et_email_code, "123456");
        submit(email, R.id.btn_sure_bind_email, "邮箱绑定成功");
        back(email);
        assertEquals("已绑定", text(centre, R.id.tv_is_bind_email));
    }

    @Test
    public void customerServiceIsShownAndCopiedThenThePlayerLogsOut() throws Exception {
        openCentre();
        YlGameActivity service = row(R.id.my_service_info);
        // The service details arrive from the server, so the test waits for the QQ field to fill.
        Host.await(() -> "10001".equals(text(service, R.id.tv_service_qq)));
        assertEquals("400-000-0000", text(service, R.id.tv_service_phone));
        service.findViewById(R.id.yl_tv_qq_copy).performClick();
        assertEquals("10001", clipboard());
        // Each copy replaces the clipboard, so the second read sees only the phone number.
        service.findViewById(R.id.yl_tv_phone_copy).performClick();
        assertEquals("400-000-0000", clipboard());
        service.findViewById(R.id.btn_cancel_service).performClick();
        back(service);

        // Names the Unity method to call when the player logs out.
        sdk.setLogoutCallback("OnLogout");
        YlGameActivity logout = row(R.id.my_switch_change);
        logout.findViewById(R.id.btn_sure_logout).performClick();
        // Confirming logout starts a further activity from this screen; launchNext takes it.
        Host.launchNext(logout);
        // Unity receives OnLogout with an empty message.
        assertEquals("", unityGot("OnLogout"));
        assertNull(YlGame.username);
        assertEquals(View.GONE, YlGame.mFloatingView.floatButton.getVisibility());
        back(logout);
        // The logout result makes the centre finish itself as well.
        assertTrue(centre.isFinishing());
    }
}
