/*
 * Receives results from the ylsdklibrary channel SDK and relays each one to Unity through the
 * inherited BaseUnityPlugin methods. Before each SDK call, YlGameSDK stores a Unity method name in
 * one of the public fields. When the matching callback arrives, its outcome is packed into a
 * result object and sent as JSON to the bound GameObject under that stored name. Logout, exit and
 * splash carry no payload and reach Unity as an empty string.
 */
package com.norrovia.ylgame;

import android.os.Bundle;
import android.util.Log;

import com.norrovia.plugin.BaseUnityPlugin;
import com.norrovia.plugin.NorroviaDefine;
import com.game.ylsdklibrary.channel.SplashCallbackEventListener;

public class GlobalCallbackEventListener extends BaseUnityPlugin
		implements com.game.ylsdklibrary.channel.GlobalCallbackEventListener, SplashCallbackEventListener {

	/**
	 * Each name is read when the callback fires, not when the request is made. A later request of
	 * the same kind therefore overwrites the name that an earlier pending one will use, and a
	 * field never set sends a null method name.
	 */
	public String onInitFinishedMethodName;
	public String onSplashFinishedMethodName;
	public String onLoginFinishedMethodName;
	public String onPayFinishedMethodName;
	public String onLogoutFinishedMethodName;
	public String onExitFinishedMethodName;

	@Override
	public void onInitFinished(boolean isSuccess) {
		YlGameInitialResult resultObject = null;
		try {
			Log.d(NorroviaDefine.LogTag, String.format("%s onInitFinished start", getClass().getSimpleName()));
			resultObject = new YlGameInitialResult();
			resultObject.isSuccess = isSuccess;
			Log.d(NorroviaDefine.LogTag, String.format("%s onInitFinished end", getClass().getSimpleName()));
		} catch (Exception e) {
			Log.e(NorroviaDefine.LogTag, String.format("%s onInitFinished fail", getClass().getSimpleName()), e);
			resultObject = new YlGameInitialResult();
			resultObject.isSuccess = false;
			resultObject.errorMessage = e.getMessage();
		} finally {
			// Placed in finally so Unity is called even when building the result throws; in that
			// case the catch has replaced it with a failure object carrying the exception message.
			DoCallbackToUnityWithObject(onInitFinishedMethodName, resultObject);
		}
	}

	@Override
	public void onLoginFinished(final boolean isSuccess, Bundle bundle) {

		// A failed login is only logged, and Unity receives no callback for it.
		if (!isSuccess) {
			Log.d(NorroviaDefine.LogTag, String.format("%s login not finished, msg = %s", getClass().getSimpleName(), bundle.getString("msg")));
			return;
		}

        YlGameLoginResult resultObject = null;
		try {
			Log.d(NorroviaDefine.LogTag, String.format("%s onLoginFinished start", getClass().getSimpleName()));

			resultObject = new YlGameLoginResult();
			resultObject.isSuccess = isSuccess;
			// msg is copied even on success, so errorMessage can hold the SDK's message on a
			// successful login.
			resultObject.errorMessage = bundle.getString("msg");
			if (isSuccess) {
				resultObject.userName = bundle.getString("username");
                resultObject.serverAccessToken = bundle.getString("server_access_token");
            }
			Log.d(NorroviaDefine.LogTag, String.format("%s onLoginFinished end", getClass().getSimpleName()));
		} catch (Exception e) {
			Log.e(NorroviaDefine.LogTag, String.format("%s onLoginFinished fail", getClass().getSimpleName()), e);
			resultObject = new YlGameLoginResult();
			resultObject.isSuccess = false;
			resultObject.errorMessage = e.getMessage();
		} finally {
			DoCallbackToUnityWithObject(onLoginFinishedMethodName, resultObject);
		}
	}

	@Override
	public void onPayFinished(final boolean isSuccess, Bundle bundle) {
		YlGamePayResult resultObject = null;
		try {
			Log.d(NorroviaDefine.LogTag, String.format("%s onPayFinished start", getClass().getSimpleName()));
			resultObject = new YlGamePayResult();
			resultObject.isSuccess = isSuccess;
			// A null bundle throws here, inside the try, so Unity receives isSuccess false with
			// the exception message.
			resultObject.errorMessage = bundle.getString("msg");
			if (isSuccess) {
				// For a success with trade_no T1 and no msg, Unity receives
				// {"isSuccess":true,"trade_no":"T1"}, because Gson omits null fields by default.
				resultObject.trade_no = bundle.getString("trade_no");
			}
			Log.d(NorroviaDefine.LogTag, String.format("%s onPayFinished end", getClass().getSimpleName()));
		} catch (Exception e) {
			Log.e(NorroviaDefine.LogTag, String.format("%s onPayFinished fail", getClass().getSimpleName()), e);
			resultObject = new YlGamePayResult();
			resultObject.isSuccess = false;
			resultObject.errorMessage = e.getMessage();
		} finally {
			DoCallbackToUnityWithObject(onPayFinishedMethodName, resultObject);
		}
	}

	@Override
	public void onLogoutFinished(boolean isSuccess) {
		// isSuccess is not forwarded: Unity gets the same empty-string call whether or not the
		// logout succeeded.
		withoutResultCallback(onLogoutFinishedMethodName);
	}

	@Override
	public void onExitFinished(boolean isSuccess) {
		withoutResultCallback(onExitFinishedMethodName);
	}

	@Override
	public void onSplashFinished(Boolean isSuccess) {
		withoutResultCallback(onSplashFinishedMethodName);
	}

	public void withoutResultCallback(String methodName) {
		DoCallbackToUnityWithObject(methodName, null);
	}
}
