/*
 * Treats each alarm broadcast as a timing tick, compares the real gap since the previous tick with
 * the scheduled period, and counts a strike when the excess reaches AnticheatManager's tolerance.
 * Any on-time tick resets the strikes, so only two consecutive late ticks while the game is in the
 * foreground report the excess to Unity.
 */
package com.velvato.game.anticheat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.unity3d.player.UnityPlayer;

public class AnticheatCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AnticheatManager.ACTION_ANTICHEAT_CHECK.equals(intent.getAction())) {
			if (AnticheatManager.CheatValue <= 0)
				return;
			long now = System.currentTimeMillis();

			if (AnticheatManager.myLastTime > 0) {
				// Excess over the scheduled period: ticks 6500 ms apart give 6500 - 6000 = 500 ms.
				final long diff = now - AnticheatManager.myLastTime - AnticheatManager.ANTICHEAT_CHECK_INTERVAL;
				if (diff >= AnticheatManager.CheatValue) {
					AnticheatManager.CheatCount++;

					Boolean bForeground = HaoyueUtils.isForeground(GameActivity.This, "com.velvato.game.GameActivity");

					Log.e("Unity", "cheat:" + AnticheatManager.CheatCount + "," + diff + "," + bForeground);

					if ((AnticheatManager.CheatCount > 1) && bForeground) {
						AnticheatManager.CheatCount = 0;
						// 执行unity脚步 作弊
						GameActivity.This.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								UnityPlayer.UnitySendMessage("driver", "OnCheatGet", String.valueOf(diff));
							}
						});
					}
				} else {
					AnticheatManager.CheatCount = 0;
				}
			}

			AnticheatManager.myLastTime = now;
		}
	}

}
