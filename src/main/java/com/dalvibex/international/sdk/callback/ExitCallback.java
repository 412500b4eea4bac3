/*
 * Callback with a single success hook and, unlike InitCallback and PayCallback, no error hook.
 */
package com.dalvibex.international.sdk.callback;

public interface ExitCallback {
    void onSuccess();
}
