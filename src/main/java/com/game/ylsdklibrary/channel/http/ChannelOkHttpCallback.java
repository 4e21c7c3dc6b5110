/*
 * Implements HttpListener with empty bodies, so both failures and responses are ignored.
 */
package com.game.ylsdklibrary.channel.http;

import app.http.HttpListener;

public class ChannelOkHttpCallback implements HttpListener {

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onResponse(String response) {

    }
}
