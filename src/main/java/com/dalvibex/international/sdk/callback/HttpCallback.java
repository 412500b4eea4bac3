/*
 * Request callback; the start and end hooks are optional no-ops, and success and error must be
 * implemented.
 */
package com.dalvibex.international.sdk.callback;

public abstract class HttpCallback {

    public void onHttpStart() {
    }

    public abstract void onHttpSuccess(String data);

    public abstract void onHttpError(String msg);

    public void onHttpEnd() {
    }
}
