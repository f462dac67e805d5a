/*
 * Callback that receives the raw response string from PoIService, which may be null.
 */
package com.meltatix.cmxsdk.pointofinterest;

public interface PoIAsync {
    void processPoI(String poi);
}
