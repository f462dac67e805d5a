/*
 * Callback that receives a task's string result when it finishes.
 */
package com.lanretec.nview.vertical.common;

public interface AsyncResponse {
    void processFinish(String output);
}
