/*
 * Static front for one GameSDKInterface adapter, whose class name comes from the sdk_class_name
 * manifest meta-data and which initInstance creates by reflection. Most calls forward to that
 * adapter: lifecycle and event calls skip it while it is null, but login, auth, logout,
 * switchAccount, quitGame, killGame, pay, userCenter, extFunc and onWindowFocusChanged call it
 * directly, so they need a successful initInstance first. The SDK type and push keys prefer the
 * adapter's values and otherwise fall back to a padded code or manifest entries.
 */
package com.velvato.game.sdks;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvato.game.GameActivity;
import com.velvato.game.push.KJPushManager;
import com.velvato.game.push.MyReceiver;
import com.iflytek.cloud.SpeechUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKManager {

	/**
	 * Created at most once by initInstance and kept for the process; stays null if the named class
	 * can't be loaded or instantiated.
	 */
	private static GameSDKInterface _instance; 
	/**
	 * Returned by getSDKType until setSDKType replaces it.
	 */
	private static String _SDKType ="000064";
	
	public static final String MIPUSH_TAG = "com.xiaomi.mipushdemo";
	public static Application MyApp=null;
	
	/**
	 * Creates the adapter if needed, then runs its init; the adapter's init runs again on every
	 * call.
	 */
	public static void init() {

		initInstance();
		_instance.init();  
    }
	
	public static void init2(Bundle savedInstanceState) {

		initInstance();
		
		// Creates the speech utility on GameActivity.This before the adapter's init2 runs.
		SpeechUtility.createUtility(GameActivity.This, "appid=YOUR_IFLYTEK_APPID");
		
		_instance.init2(savedInstanceState);  
    }
	
	public static void login() {
		
		_instance.login();  
    }
	
	public static void auth(String token) {
		
		_instance.auth(token);  
    }
	
    public static void logout() {
		
		_instance.logout();  
    }
    public static void switchAccount() {
		
		_instance.switchAccount();  
    }
 
    public static void quitGame() {
		
		_instance.quitGame();  
    }
    
    public static void killGame() {
		
		_instance.killGame();  
    }
    
     
    public static void  pay(String payInfo) {
		
		_instance.pay(payInfo);      
	}
  

    /**
     * These forwards check for null, so they do nothing before the adapter exists.
     */
    public static void pause(){
    	if(_instance != null) {
    		_instance.pause();  
    	}
    	
	}
    public static void  resume(){   
    	if(_instance != null) {
    		_instance.resume();  
    	}
     
	}
    
    public static void stop() {
    	if(_instance != null) {
    		_instance.stop();	
    	}
		
	}
	
    public static void  start() {
    	if(_instance != null) {
    		_instance.start();  
    	}
	}
	
    public static void  restart() {
    	if(_instance != null) {
    		_instance.restart();	 
    	}
	}

    public static void  finish() {
    	if(_instance != null) {
    		_instance.finish();	 
    	}
	}

    public static void  destroy() {
    	if(_instance != null) {
    		_instance.destroy();	 
    	}
	}
    
    
    /**
     * handle configuration change
     * @param newConfig
     */
    public static void configurationChanged(Configuration newConfig){ 
    	if(_instance != null) {
    		  _instance.configurationChanged(newConfig); 
    	} 
    }

    /**
     * game save instant
     * @param outState
     */
    public static void  saveInstanceState(Bundle outState){
    	if(_instance != null) {
    		_instance.saveInstanceState(outState);
    	} 
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(_instance != null) {
    		_instance.onActivityResult(requestCode,resultCode,data);
    	}
    }
	
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    	if(_instance != null) {
    		_instance.onRequestPermissionsResult(requestCode,permissions,grantResults);
    	}
	}
    public static void backPressed(){
    	if(_instance != null) {
    		_instance.backPressed(); 
    	} 
    }
	public static void onNewIntent(Intent intent) {
		if(_instance != null) {
    		_instance.onNewIntent(intent);
    		} 
		}
	
	public static void enterScene(String scene){
		if(_instance != null) {
    		_instance.enterScene(scene);;
    		} 
	}

	public static void setGoodsCode(String code) {
		if(_instance != null) {
    		_instance.setGoodsCode(code);
    		} 
		
	}
 
	public static void payFeedback(String location) {
		if(_instance != null) {
    		_instance.payFeedback(location);
    		} 
	}
	public static void createRole(String roleName) {
		if(_instance != null) {
    		_instance.createRole(roleName);
    		} 
	}
	
	public static void roleUpgrade(String roleLevel) {
		if(_instance != null) {
    		_instance.roleUpgrade(roleLevel);
    		} 
	}
	
	public static void uploadScore(String topnid,String score){
		if(_instance != null) {
			_instance.uploadScore(topnid,score);
    		} 
	}
	
	public static void loginStastic(String value){
		if(_instance != null) {
			_instance.loginStastic(value);
    		} 
	}
	

	public static void realNameRegister() {
		if(_instance != null) {
			_instance.realNameRegister();
		}
	}
	
	public static void setUid(String uid){
		if(_instance != null) {
			_instance.setUid(uid);
		}
	}
	
	public static void setSDKType(String SDKType){
		
		// Left-pads with zeros to six characters: "7" gives "00000" + "7" = "000007"; values of
		// six or more characters are kept as they are.
		if(SDKType.length()<6){
			String prev = "000000";
			SDKType = prev.substring(0, 6 - SDKType.length()) + SDKType;
		}
		_SDKType=SDKType;
		
		// A non-empty type from the adapter replaces the padded value.
		if(_instance ==null) initInstance();
			
		if(_instance!=null && _instance.getSdkType()!=""){
			_SDKType=_instance.getSdkType();
		}
		
	}
	public static String getSDKType(){
		return _SDKType;
	}
	/**
	 * The adapter's value wins when it isn't empty; otherwise the mipush_appkey manifest value is
	 * used with every "mipush_" removed, so "mipush_123" gives "123".
	 */
	public static String getPushKey(){
		String temp = "";
		if(_instance != null){
			temp = _instance.getPushKey();
			if(temp!=null&&!temp.isEmpty())
				return temp;
		}
		temp = GameActivity.getMetaValue("mipush_appkey").replace("mipush_", "");
		return temp;
		
	}
	/**
	 * Same precedence as getPushKey, using the mipush_appid manifest value.
	 */
	public static String getPushAppId(){

		String temp="";
		if(_instance != null){
			temp = _instance.getPushAppId();
			if(temp!=null&&!temp.isEmpty())
				return temp;
		}
		
		temp = GameActivity.getMetaValue("mipush_appid").replace("mipush_", "");
		return temp;
		
	}
	public static void userCenter() {
		_instance.userCenter();
	}
	public static void extFunc(String Id,String params){
		// StartPush is handled here and also passed on: params must be JSON with deviceId and
		// pullDataUrl, which start the push pull work with MyReceiver. A JSON error is only
		// logged, and the adapter still gets the call.
		if(Id.equals("StartPush")){
			try{
				JSONObject json=new JSONObject(params);
				
				String deviceId = json.getString("deviceId");
				String pullUrl = json.getString("pullDataUrl");
				
				Log.e("Unity", "StartPush:"+deviceId+","+pullUrl);

				KJPushManager.create().startWork(GameActivity.This.getApplicationContext(),MyReceiver.class,deviceId,pullUrl);
			}catch(JSONException e){
				Log.e("Unity", "payFeedback excetion:"+params);
			}
		}
		_instance.extFunc(Id,params);
	
	}
	public static void onWindowFocusChanged(boolean hasFocus){
		_instance.onWindowFocusChanged(hasFocus);	
	}
	/**
	 * Reads the class name on every call but creates the adapter only while none exists, which
	 * needs a public no-argument constructor for newInstance. A failure to load, create or cast is
	 * logged and returns null, and an existing instance is left as it was.
	 */
	public static GameSDKInterface initInstance(){
		Log.d("Unity", "initInstance now....");
		
	    String sdkClassName=GameActivity .getMetaValue("sdk_class_name");
	    try {
	    	if(_instance==null){
				  Class<?> clazz = Class.forName(sdkClassName);  
		          _instance= (GameSDKInterface) clazz.newInstance(); 
		          }
		          
		        } catch (Exception e) {
		        	Log.d("Unity", "enterScene excetion:"+sdkClassName+","+e.toString());	
		            return null;    
		        }
	    return _instance;
	}
	/**
	 * Returns the application meta-data value for the key as a string, so non-string values go
	 * through toString. It returns an empty string when the package, the meta-data or the key is
	 * missing, and null only when the context or key is null.
	 */
	public static String getMetaValue(Context context, String metaKey) {  
       Bundle metaData = null;  
       String metaValue = null;  
       if (context == null || metaKey == null) {  
           return null;  
       }  
       try {  
           ApplicationInfo ai = context.getPackageManager()  
                   .getApplicationInfo(context.getPackageName(),  
                           PackageManager.GET_META_DATA);  
           if (null != ai) {  
               metaData = ai.metaData;  
           }  
           if (null != metaData) {  
               Object temp = metaData.get(metaKey);
               if(temp!=null)
            	   metaValue=temp.toString();
              
           }  
       } catch (PackageManager.NameNotFoundException e) {  
    	   Log.d("Unity", "get meta:"+metaKey+" error:");
       }  
       if(metaValue != null)
    	   Log.d("Unity", "get meta:"+metaKey+" :"+metaValue);
            
       Log.d("Unity", "get meta:"+metaKey+" :"+metaValue);
    
       return metaValue == null ? "" : metaValue;  
 }  
   private static boolean shouldInit(Application app) {  
       ActivityManager am = ((ActivityManager) app.  
               getSystemService(Context.ACTIVITY_SERVICE));  
       List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();  
       String mainProcessName = app.getPackageName();  
       int myPid = android.os.Process.myPid();  
       for (ActivityManager.RunningAppProcessInfo info : processInfos) {  
           if (info.pid == myPid && mainProcessName.equals(info.processName)) {  
               return true;  
           }  
       }  
       return false;  
   }  	

}
