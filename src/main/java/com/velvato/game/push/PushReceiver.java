/*
 * Routes a broadcast by its action to one of four abstract handlers that a subclass supplies,
 * passing along the same context and intent. Actions other than these four, and intents with no
 * action, are ignored.
 */
package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands each broadcast to the method for its action.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is the receiver of equals, so a null action falls through every branch
        // instead of throwing.
        if (KJPushConfig.ACTION_PULL_DATA.equals(action)) {
            onPullData(context, intent);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            onScreenOn(context, intent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            onScreenOff(context, intent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            onNetworkStateChange(context, intent);
        }
    }

    public abstract void onPullData(Context context, Intent intent);

    public abstract void onScreenOn(Context context, Intent intent);

    public abstract void onScreenOff(Context context, Intent intent);

    public abstract void onNetworkStateChange(Context context, Intent intent);
}
