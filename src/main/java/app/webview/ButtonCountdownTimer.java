/*
 * Turns a button into a countdown display. configure must run before start, because both callbacks
 * read buttonRef. The platform's CountDownTimer then calls onTick at each interval and onFinish at
 * the end. While ticking, the button cannot be clicked and shows the remaining seconds plus a
 * suffix. On finish it shows the final text and becomes clickable again. The button is held
 * weakly, and either callback cancels the timer once the button has been collected.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.Button;

import java.lang.ref.WeakReference;

public class ButtonCountdownTimer extends CountDownTimer {

    public int tickBackground;
    public int tickTextColor;
    public String tickSuffix;
    public int finishBackground;
    public int finishTextColor;
    public String finishText; // 倒计时结束后的按钮文字
    public WeakReference<Button> buttonRef;

    public ButtonCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public ButtonCountdownTimer configure(Button btn, String tickSuffix, int tickBackground, int tickTextColor, String finishText, int finishBackground, int finishTextColor) {
        this.buttonRef = new WeakReference<>(btn);
        this.tickSuffix = tickSuffix;
        this.tickBackground = tickBackground;
        this.tickTextColor = tickTextColor;

        this.finishText = finishText;
        this.finishBackground = finishBackground;
        this.finishTextColor = finishTextColor;
        return this;
    }

    @Override
    public void onFinish() {
        if (buttonRef.get() == null) {
            cancel();
            return;
        }
        buttonRef.get().setText(finishText);
        buttonRef.get().setBackgroundResource(finishBackground);
        buttonRef.get().setTextColor(finishTextColor);
        buttonRef.get().setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With 59800 ms left, 59.8 rounds to 60 and minus one gives 59.
        int seconds = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
        if (buttonRef.get() == null) {
            cancel();
            return;
        }
        buttonRef.get().setClickable(false);
        buttonRef.get().setText(String.valueOf(seconds) + this.tickSuffix);
        buttonRef.get().setBackgroundResource(tickBackground);
        buttonRef.get().setTextColor(tickTextColor);
    }
}
