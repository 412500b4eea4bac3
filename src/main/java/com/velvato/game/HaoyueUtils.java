/*
 * Small stateless helpers around the Unity player and Android services. The only bridge to Unity
 * is one UnitySendMessage call carrying a JSON object built from a string map, and the file
 * helpers turn failures into an empty string instead of throwing.
 */
package com.velvato.game;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HaoyueUtils {

    /**
     * Sends the login to Unity as driver.OnLoginInfo({"uid":..,"sign":..,"timestamp":..}).
     */
    public static void unitySendLoginInfo(String uid, String sign, String timestamp) {
        Map<String, String> m = new HashMap<>();
        m.put("uid", uid);
        m.put("sign", sign);
        m.put("timestamp", timestamp);
        // The target object is "driver" and the method is "OnLoginInfo"; Unity receives the JSON
        // as a single string argument.
        UnityPlayer.UnitySendMessage("driver", "OnLoginInfo", new JSONObject(m).toString());
    }

    /**
     * True when the top activity of this app's task is the named class.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is asked for, so the list holds at most that one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // False for an empty list or a task with no top activity. The match is an exact string
        // comparison with ComponentName.getClassName().
        return tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static void logUnity(String msg) {
        Log.d("Unity", msg);
    }

    public static String getSDPath() {
        // Any state other than MEDIA_MOUNTED gives an empty string, read-only storage included,
        // since that has its own state value.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The file's text without surrounding whitespace, or "" when it cannot be read.
     */
    public static String readStringFromFile(String path) {
        try {
            // The bytes are decoded as UTF-8 and then trimmed. Any exception, such as a missing
            // file or an invalid path, ends in the empty string below.
            return new String(Files.readAllBytes(Paths.get(path)), "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
