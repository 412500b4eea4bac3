/*
 * Sets the SDK up once for the whole process. AppUtils.init runs first and stores the application
 * context, which AppUtils.getContext hands to ConfigUtil, MetaConfig, DeviceUtils and
 * FloatImageDownload. AdjustHelper and GooglePayHelper are started next. A lifecycle listener then
 * forwards every activity's resume and pause to AdjustHelper.
 */
package com.dalvibex.international.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalvibex.international.sdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.utils.AdjustHelper;
import com.dalvibex.international.sdk.utils.AppUtils;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any call that uses AppUtils.getContext, which returns null until this
        // runs.
        AppUtils.init(this);
        AdjustHelper.initApplication(this);
        GooglePayHelper.getGoogleAdId();
        // Only resumed and paused have bodies; the interface requires the other callbacks, and
        // they do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Fires for every activity in the app, not only the SDK's own.
                AdjustHelper.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AdjustHelper.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
