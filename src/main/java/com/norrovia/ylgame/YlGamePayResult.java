/*
 * Payment payload serialized to JSON for Unity; trade_no is set only on success.
 */
package com.norrovia.ylgame;

public class YlGamePayResult {
    public boolean isSuccess;
    public String errorMessage;
    public String trade_no;
}
