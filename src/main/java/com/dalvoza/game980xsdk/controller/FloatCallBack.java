/*
 * Three commands for a floating view: show it, hide it or reset it.
 */
package com.dalvoza.game980xsdk.controller;

/**
 * FloatActionController 把 show、hide、reset 交给它
 */
public interface FloatCallBack {

    void show();

    void hide();

    void reset();
}
