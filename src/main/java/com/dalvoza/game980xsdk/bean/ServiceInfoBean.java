/*
 * Customer service info response: a ret status plus data holding working hours, a qq contact and
 * phone numbers grouped under tel.
 */
package com.dalvoza.game980xsdk.bean;

/**
 * 客服信息接口的返回
 */
public class ServiceInfoBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        // 工作时间
        private String worktime;
        private String qq;
        private TelBean tel;

        public String getWorktime() {
            return worktime;
        }

        public String getQq() {
            return qq;
        }

        public TelBean getTel() {
            return tel;
        }
    }

    /**
     * Only the china number is mapped; getChina returns null when it was never filled.
     */
    public static class TelBean {
        private String china;

        public String getChina() {
            return china;
        }
    }
}
