/*
 * Maps integer billing result codes to readable text, and every message starts with its code.
 * Non-negative codes come from the store's own set, and codes at or below -1000 are this SDK's own
 * helper errors.
 */
package com.dalvoza.game980xsdk.googlepay;

public class BillingResponseCodes {
    // Billing response codes
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_UNKNOWN = 2;
    public static final int ERROR_HELPER_NULL = -1000;
    public static final int ERROR_HELPER_INIT_FAILED = -1001;
    public static final int ERROR_ASYNC_IN_PROGRESS = -1002;
    public static final int ERROR_SDK_INITIALIZING = -1003;
    public static final int ERROR_VERIFICATION_FAILED = -1004;
    
    public static String getResponseMessage(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        
        String[] iabhelper_msgs = ("-1000:IABHELPER NULL 未初始化,或者正在初始化，请稍后再试" +
                "/-1001:IABHELPER 初始化失败,谷歌账号未登录、或者手机没有谷歌服务框架/-1002:谷歌SDK还有其他进行异步购买操作/-1003:支付SDK正在初始化" +
                "/-1004:Purchase signature verification failed").split("/");
        
        // Helper codes count downward from -1000. For example, -1002 gives index 2, which is the
        // third helper message, while -1005 and lower fall past the table's five entries to the
        // generic helper text.
        if (code <= ERROR_HELPER_NULL) {
            int index = ERROR_HELPER_NULL - code;
            if (index >= 0 && index < iabhelper_msgs.length) {
                return iabhelper_msgs[index];
            } else {
                return String.valueOf(code) + ":Unknown IAB Helper Error";
            }
        } else if (code < 0 || code >= iab_msgs.length) {
            return String.valueOf(code) + ":Unknown";
        } else {
            return iab_msgs[code];
        }
    }
}
