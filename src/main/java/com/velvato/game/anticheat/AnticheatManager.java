/*
 * Schedules the repeating broadcast that AnticheatCheckReceiver handles and holds the state it
 * reads: the tolerance, the strike count and the last tick time. startWork turns a percentage into
 * a tolerance in milliseconds and starts the alarm once, and the single instance comes from a
 * holder class on first use of create().
 */
package com.velvato.game.anticheat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;

public class AnticheatManager {


	
	public static final long ANTICHEAT_CHECK_INTERVAL = 6000;

	public static final String ACTION_ANTICHEAT_CHECK = "org.rz.anticheat.receiver.check";
	
	private static boolean isRunning=false;


	public static long CheatValue=0;
	public static long CheatCount=0;


	public static long myLastTime=0;
	
	private AlarmManager mAlarmMgr;

 	private AnticheatManager() {   
		
    } 
 	
 	public static class AnticheatManagerHolder {
		private static AnticheatManager instance = new AnticheatManager();
	}

	public static AnticheatManager create() {
		return AnticheatManagerHolder.instance;
	}
	
	
	public void startWork(long cheat)
	{
		CheatValue=cheat;

		if(CheatValue>0)
			CheatValue=ANTICHEAT_CHECK_INTERVAL*cheat/100;
		
		
		HaoyueUtils.logUnity("startCheat:" + cheat+","+CheatValue);
		
		// Only the first call with a positive value schedules alarms. Later calls only change
		// CheatValue, which the receiver reads on each tick.
		if (!isRunning) {
			
			if(mAlarmMgr==null)
			{
				mAlarmMgr = (AlarmManager) (GameActivity.This.getSystemService(Context.ALARM_SERVICE)); 
			}

		    // With myLastTime at 0 the receiver skips the comparison, so the first tick after
		    // starting only records its time.
		    myLastTime=0;
		    CheatCount=0;
			
			if(CheatValue>0) {
				startRequestAlarm();
				isRunning = true;
			}
		} 
	}
	
	 
    
    public void cancelRequestAlarm() {
    	mAlarmMgr.cancel( getOperationIntent()   );    	
	} 
    
	
    private PendingIntent getOperationIntent()
    {    
    	Intent intent = new Intent(ACTION_ANTICHEAT_CHECK);
    	return PendingIntent.getBroadcast( GameActivity.This, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT ); 
    }
    
    private void startRequestAlarm() 
    {
    	// Cancelling first leaves a single alarm; the first tick comes 3 seconds after scheduling,
    	// then one every 6 seconds.
    	cancelRequestAlarm();
    	mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, ANTICHEAT_CHECK_INTERVAL, getOperationIntent()); 
    }
}
