/*
 * Registers itself with NorroviaMainActivity on construction and declares the permission-result
 * handler that the activity finds by reflection; the handler's body is empty.
 */
package com.norrovia.tapdb;

import android.app.Activity;

import com.norrovia.plugin.NorroviaMainActivity;

public class TapdbMainActivityListener {
    public TapdbMainActivityListener() {
        NorroviaMainActivity.AddListener(this);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
