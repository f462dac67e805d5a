/*
 * Callback for route results; PathFloor calls the PathPOJO form, passing null on failure.
 */
package com.meltatix.cmxsdk.path;

public interface PathAsync {
    void processPath(PathPOJO pathPOJO);

    void processPath(String jsonResponse);
}
