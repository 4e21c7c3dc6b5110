/*
 * Response holders for the gift-pack endpoints. The outer class carries ret and wraps the pack
 * list under data.items. GetPackBean carries one claimed pack directly as data, together with a
 * msg. No class has setters, so values only arrive through whatever fills the fields.
 */
package com.dalvoza.game980xsdk.bean;

import java.util.List;

/**
 * 礼包列表、我的礼包接口的返回
 */
public class PackGiftBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Gives the nesting {ret, data: {items: [...]}}; getItems returns null when items was never
     * filled.
     */
    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }
    }

    /**
     * 一个礼包
     */
    public static class ItemsBean {
        private int id;
        // 图标地址
        private String icon;
        private String title;
        private String desc;
        // 礼包码
        private String val;

        public int getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getVal() {
            return val;
        }
    }

    /**
     * 领取礼包接口的返回，data为领到的礼包
     */
    public static class GetPackBean {
        /**
         * Unlike the outer class, this response has msg and places the single pack straight under
         * data, with no items wrapper.
         */
        private int ret;
        private String msg;
        private ItemsBean data;

        public int getRet() {
            return ret;
        }

        public String getMsg() {
            return msg;
        }

        public ItemsBean getData() {
            return data;
        }
    }
}
