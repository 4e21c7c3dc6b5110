/*
 * Login payload serialized to JSON for Unity, filled from the SDK bundle.
 */
package com.norrovia.ylgame;

public class YlGameLoginResult {
    public boolean isSuccess;
    public String errorMessage;
    public String userName;
    public String serverAccessToken;
}
