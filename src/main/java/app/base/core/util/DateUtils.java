/*
 * Static time helpers: the current Unix time in whole seconds, and a millisecond timestamp string
 * formatted for display in the device locale.
 */
package app.base.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间戳，单位秒
     */
    public static int getTimeSeconds() {
        // Dividing before the int cast truncates the time to whole seconds.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm
     */
    public static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            // Input that cannot be parsed, including null, gives an empty string rather than an
            // exception.
            return "";
        }
    }
}
