/*
 * Base class for a platform SDK adapter: GameSDKManager loads a subclass by name and forwards game
 * and activity events to it. Every hook here does nothing except quitGame, and the three getters
 * return empty strings, which GameSDKManager treats as no value and replaces with its own
 * defaults. A subclass overrides only what its SDK needs.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class GameSDKInterface {
	/**
	 * @category game init
	 */
	public  void init() {
		
	}
	
	public  void init2(Bundle savedInstanceState) {
		
	}
	
	/**
	 * @category login 
	 */
	public void login() {
		
	}
	
	public void auth(String token) {
		
	}
	
	public void logout() {
		
	}
	
	public void switchAccount() {
		
	}
	
	/**
	 * @category payment 
	 */
	public void  pay(String payInfo) {
	
	}
	
	
	/**
	 * @category game quit
	 */
	public void quitGame() {
		// Without an override, quitting goes to the Unity object "driver", which receives
		// ShowQuitView with an empty argument.
		UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
	}
	

	/**
	 * @category game kill
	 */	
	public void killGame() {
		
	}

	/**
	 * @category show user center
	 */
	public void userCenter() {
		
	}

	/**
	 * @category pause resume etc
	 */
	public void pause() {
	}

	public void  resume(){
	}
	
	public void stop() {
	}
	
	public void start() {
	}
	
	public void restart() {
	}

	public void finish() {
	}

	public void destroy() {
		
	}
    public void configurationChanged(Configuration newConfig){ 
        
    }

    public void saveInstanceState(Bundle outState){
        
    }

	

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	
	}

	public void backPressed(){
		
	}

  	    public void onNewIntent(Intent intent){

	}

    public void realNameRegister() {
		
	}
    public void enterScene(String scene) {
		
	}
    
    public void setGoodsCode(String code) {
		
	}

    public void payFeedback(String location) {
  	}
    
    public void createRole(String roleName) {
	}
    
    public void loginStastic(String value) {
   	}
    
    public void roleUpgrade(String roleLevel) {
	}
    
    public void uploadScore(String topnid,String score){}
	    
    public void setUid(String uid){}
    
    public void extFunc(String Id,String params){}
	
    public void onWindowFocusChanged(boolean hasFocus){}
    
    /**
     * An empty result leaves GameSDKManager's type as setSDKType padded it.
     */
    public String getSdkType(){
    	return "";
    }
    /**
     * Empty results here and in getPushAppId make GameSDKManager read the mipush_appkey and
     * mipush_appid manifest values instead.
     */
    public String getPushKey(){
    	return "";
    }
    public String getPushAppId(){
    	return "";
    }
}
