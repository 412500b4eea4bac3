/*
 * Keeps a static list of push messages pulled from a server, and on each pull broadcast posts
 * those whose start time has come as system notifications, then starts the next pull. doPullData
 * posts the device id stored in the "data" preferences to the URL stored there, and the response
 * merges new items by id and sorts them with PushItem's own ordering; notifyIcon then consumes
 * items from the front. The same preferences keep the last notify and last pull times, which
 * persist across restarts, so shown items are skipped and pulls stay spaced out.
 */
package com.velvato.game.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.velvato.game.ResUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows pulled messages as notifications and refreshes them from the server at most once per
 * PULL_INTERVAL.
 */
public class MyReceiver extends PushReceiver {

	/**
	 * Its values serve only as notification ids, so a new notification usually gets its own slot
	 * instead of replacing an earlier one.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	/**
	 * Null until the first pull attempt that has a device id; onPullData shows nothing while it is
	 * null, and the network callback locks on it.
	 */
	private static List<PushItem> pushItems = null;


	/**
	 * Looks only at the front item: returns false when the list is empty or that item's time is
	 * still ahead, which stops the caller; otherwise it removes the item and returns true, posting
	 * it only if its time is later than the last notified time.
	 */
	private boolean notifyIcon(Context context) {
		if (pushItems.size() == 0) {
			HaoyueUtils.logUnity("推送消息列表为空");
			return false;
		}

		PushItem pushItem = pushItems.get(0);

		long nowTime = System.currentTimeMillis();

		if (nowTime < pushItem.time) {
				return false;
		}else{
		
				SharedPreferences sp = context.getSharedPreferences("data",
					Context.MODE_PRIVATE);

				long  lastNotifyTime = sp.getLong("last_notify_time", 0);
				
				// Removed before the check below, so an item at or before the last notified time
				// is dropped unseen; with last_notify_time 1000, an item with time 900 is
				// discarded.
				pushItems.remove(0);
				
				if (pushItem.time <= lastNotifyTime){
					return true;
				}

				// 添加推送 图标
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setClass(context, GameActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// Opens GameActivity through its launcher entry, starting it in a new task or
				// bringing its existing task forward.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent, 0);

				
				Notification notification = null;
				Notification.Builder builder = new Notification.Builder(context);

				builder.setContentIntent(contentIntent)
						.setSmallIcon(
								ResUtils.getDrawableResIDByName(context, "app_icon"))// 设置顶部图标
						.setWhen(pushItem.time)
						.setTicker(pushItem.title)
						.setAutoCancel(true)
						.setContentTitle(pushItem.title)
						.setContentText(pushItem.content);

				// build() exists from API 16 and getNotification() covers API 11 to 15; below
				// that, notification stays null and nothing is posted.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.build();
				} else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						notification = builder.getNotification();
					}
				}

				if(notification!=null)
					mNotificationManager.notify(random.nextInt(), notification);

				
				HaoyueUtils.logUnity("notify:" +pushItem.Id+ ","+ lastNotifyTime);

				
				Editor et = sp.edit();

				// Storing the shown item's time makes every item at or before it skip on later
				// calls, even after a restart.
				et.putLong("last_notify_time", pushItem.time);

				et.commit();
				
				return true;
			}
	}


	/**
	 * An id already in the list is ignored, so repeated pulls that return the same items don't
	 * duplicate them; the check is a linear scan.
	 */
	private void AddPushItem(PushItem pushItem) {
		for (int i = 0; i < pushItems.size(); i++) {
			if (pushItems.get(i).Id == pushItem.Id) {
				return;
			}
		}

		 
		pushItems.add(pushItem);
	}

	private String getDeviceId(Context context) {

		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		String deviceId = sp.getString("android_device_id", "");

		if (deviceId.isEmpty()) {
			String deviceFile = HaoyueUtils.getSDPath() + "/" + "deviveid";

			deviceId = HaoyueUtils.readStringFromFile(deviceFile);
			HaoyueUtils.logUnity("deviceId file:" + deviceId);

			if (deviceId != null && !deviceId.isEmpty()) {
				Editor et = sp.edit();

				et.putString("android_device_id", deviceId);

				et.commit();
			}
		}

		if (deviceId == null) {
			deviceId = "";
		}

		return deviceId;
	}

	private void doPullData(Context context) {

		final SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);

		long lastPullTime = sp.getLong("last_pull_time", 0);

		long nowTime = System.currentTimeMillis();

		// Rate limit: returns until PULL_INTERVAL has passed since the last recorded pull.
		if (nowTime < (lastPullTime + KJPushConfig.PULL_INTERVAL)) {
			return;
		}

		
		// An empty id returns below before last_pull_time is written, so the next broadcast tries
		// again.
		String deviceId = sp.getString("android_device_id", "");
		HaoyueUtils.logUnity("deviceId:" + deviceId);

		final String pullUrl = sp.getString("pull_data_url", "");

		HaoyueUtils.logUnity("pullUrl:" + pullUrl);

		if (deviceId == null || deviceId.isEmpty()) {
			HaoyueUtils.logUnity("deviceid为空");
			return;
		}

		// The list is created only here, so items can arrive only after a pull that had a device
		// id.
		if(pushItems==null)
			pushItems = new ArrayList<PushItem>();
		
		Editor et = sp.edit();

		// Recorded before the request goes out, so broadcasts that arrive while it is in flight
		// don't start a second one.
		et.putLong("last_pull_time", nowTime);

		et.commit();
		
		RequestBody requestBody = new FormBody.Builder().add("imei", deviceId)
				.build();

		ApiHttpClient.asyncPostRequest(pullUrl, requestBody, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				HaoyueUtils.logUnity("onFailure:");
				e.printStackTrace();
				
				Editor et = sp.edit();

				// Zero clears the rate limit, so the next pull broadcast retries at once.
				et.putLong("last_pull_time", 0);

				et.commit();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {

					// Expects a JSON array of objects with id, title, content and startTime;
					// startTime is in seconds and becomes milliseconds, so 1500 turns into
					// 1500000. A missing or non-numeric field ends parsing through the catch
					// below.
					JSONArray jsonArray = new JSONArray(response.body()
							.string());

					int iSize = jsonArray.length();

					HaoyueUtils.logUnity("getsucc:" + String.valueOf(iSize));

					synchronized (pushItems) {
						for (int i = 0; i < iSize; i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);

							PushItem pushItem = new PushItem();
							pushItem.Id = Long.parseLong(jsonObj.get("id")
									.toString());
							pushItem.title = jsonObj.get("title").toString();
							pushItem.content = jsonObj.get("content").toString();
							pushItem.time = Long.parseLong(jsonObj.get("startTime")
									.toString()) * 1000L;

							AddPushItem(pushItem);
						}

						// Sorting after the merge puts items in PushItem's order, which notifyIcon
						// relies on by reading only the front.
						Collections.sort(pushItems);
					}

				} catch (Exception e) {
					HaoyueUtils.logUnity("push_exp1:" + e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onScreenOn(Context context, Intent intent) {

	}

	@Override
	public void onScreenOff(Context context, Intent intent) {

	}

	@Override
	public void onPullData(Context context, Intent intent) {

		HaoyueUtils.logUnity("onPullData:------------------");

		if (pushItems != null) {

			// The pull's answer fills and sorts the list on OkHttp's thread.
			synchronized (pushItems) {
				// At most ten items are shown per broadcast; the loop stops at the first item that
				// isn't due yet or when the list runs out.
				for (int i = 0; i < 10; i++)
					if (!notifyIcon(context)) {
						break;
					}
			}
		}
		
		// The pull is asynchronous and starts after showing, so items it fetches are shown on a
		// later broadcast.
		doPullData(context);
	}

	@Override
	public void onNetworkStateChange(Context context, Intent intent) {
	}

	private String readFromFile(Context context) {
		String content = "";

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String foldername = Environment.getExternalStorageDirectory().getPath();
			File targetFile = new File(foldername + "/push.txt");

			try {
				if (targetFile.exists()) {
					InputStream in = new BufferedInputStream(
						new FileInputStream(targetFile));
				
					BufferedReader br = new BufferedReader(
						new InputStreamReader(in, "UTF-8"));

					while (true) {
						String tmp = br.readLine();
						if (tmp == null) {
						    break;
						}
						content += tmp;
					}

					br.close();
					in.close();
				}
				
			} catch (Exception e) {
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}


		return content;
	}
}
