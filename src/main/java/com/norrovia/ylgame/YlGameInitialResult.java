/*
 * Payload sent to Unity as JSON when SDK initialization finishes.
 */
package com.norrovia.ylgame;

public class YlGameInitialResult {
    public boolean isSuccess;
    public String errorMessage;
}
