/*
 * Holds a result code, a message and a typed payload for the game. toString serializes the whole
 * object through a fresh Gson.
 */
package com.dalvoza.game980xsdk.bean;

import com.google.gson.Gson;

/**
 * 返回给游戏的结果，toString 是它的JSON
 */
public class Json<T> {

    private int ret;
    private String msg;
    private T data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // With Gson's default settings, null fields are skipped, so an unset msg or data is left
        // out of the JSON.
        return new Gson().toJson(this);
    }
}
