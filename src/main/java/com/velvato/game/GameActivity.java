/*
 * Forwards the activity's lifecycle, results, permission answers, new intents, focus and
 * configuration changes, and saved state to static GameSDKManager methods. Every override except
 * onBackPressed calls super first, so the platform's own handling has run before the manager's.
 * The activity also publishes itself in the static field This, which getMetaValue hands to
 * GameSDKManager.
 */
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvato.game.sdks.GameSDKManager;

/**
 * The launcher activity: hands its lifecycle to GameSDKManager.
 */
public class GameActivity extends Activity {

    /**
     * Set in onCreate, so it is null until the first onCreate. After that it points at the most
     * recently created instance, because onDestroy does not clear it.
     */
    public static GameActivity This;

    /**
     * Before any onCreate, this hands GameSDKManager a null activity.
     */
    public static String getMetaValue(String key) {
        return GameSDKManager.getMetaValue(This, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before init2, so anything reached during init2 through This or getMetaValue
        // already sees this activity.
        This = this;
        // savedInstanceState is null on a fresh start. When the activity is recreated, it holds
        // what saveInstanceState wrote.
        GameSDKManager.init2(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSDKManager.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSDKManager.restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDKManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSDKManager.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSDKManager.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameSDKManager.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDKManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LoginTest's screenshot test finds the storage permission requested on this activity with
        // request code 1, so the answer to that request arrives here and is passed on.
        GameSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSDKManager.onNewIntent(intent);
    }

    // The game decides what back does (e.g. its quit view), so the activity is not finished here.
    @Override
    public void onBackPressed() {
        GameSDKManager.backPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameSDKManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSDKManager.configurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager writes after super, into the same bundle the platform keeps, and init2
        // receives that bundle when the activity is recreated.
        GameSDKManager.saveInstanceState(outState);
    }
}
