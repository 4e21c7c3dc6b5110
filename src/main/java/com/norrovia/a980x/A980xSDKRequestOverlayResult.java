/*
 * Outcome of requestOverlay; A980xSDK sets only isSuccess, so errorMessage stays null.
 */
package com.norrovia.a980x;

public class A980xSDKRequestOverlayResult {
    public boolean isSuccess;
    public String errorMessage;
}
