/*
 * Mirrors the consumption-record response: ret, plus a data object holding the list of items.
 * Field names copy the reply's snake_case keys because a JSON mapper matches fields by name, so
 * renaming a field would leave it unfilled.
 */
package com.dalvoza.game980xsdk.bean;

import java.util.List;

/**
 * 消费记录接口的返回
 */
public class ConsumeBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ConsumeItemsBean> items;

        public List<ConsumeItemsBean> getItems() {
            // Null when the reply carries no items array.
            return items;
        }
    }

    /**
     * 一条消费记录
     */
    public static class ConsumeItemsBean {
        // 订单号
        private String out_trade_no;
        // 商品名称
        private String subject;
        // 金额
        private String total_amount;
        // 时间
        private String created_at;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getSubject() {
            return subject;
        }

        /**
         * Amount and time are kept as strings, so they are displayed exactly as the server sent
         * them.
         */
        public String getTotal_amount() {
            return total_amount;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
