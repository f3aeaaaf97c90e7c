/*
 * Connects the Cocos2d-x JavaScript layer to native platform hooks, device queries and a web
 * overlay. Static js* entry points reach the running activity through me, which onCreate sets, so
 * none of them may run before onCreate. The SDK hooks are empty here and take effect only when
 * overridden. Results go back as JavaScript source: each callback builds a call string, wraps it
 * in a Message for mHandler, and the handler evaluates it on the GL thread once rendering is
 * continuous.
 */
package com.lanrodex.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public  class GameActivity extends Cocos2dxActivity {
	/**
	 * Set in onCreate and read by every static method; it stays null until the first onCreate.
	 */
	private static GameActivity me = null;
	//====================================================================
	public static final String TAG = "GameSdk";
    //====================================================================
    public static final int MSG_ID_LOGIN = 1000;
    public static final int MSG_ID_GOLOGIN = 1001;
    public static final int MSG_ID_PAY=1002;
    //====================================================================
    // IDPLAY MSG ID
    public static final int MSG_ID_GET_FRIENDS_LIST = 2005;
    public static final int MSG_ID_INVITE_FRIEND_BY_ID = 2006;
    public static final int MSG_ID_SHOW_BIND_VIEW = 2007;
    public static final int MSG_ID_GET_BIND_REWARDS = 2008;
    public static final int MSG_ID_SET_BIND_STATE = 2009;
    public static final int MSG_ID_CALLBACK_SHARE = 2010;
    public static final int MSG_ID_CALLBACK_YSDK = 2011;
    //====================================================================
    public static final int CONNECT_NONE = 2001;
    public static final int CONNECT_MOBILE = 2002;
    public static final int CONNECT_WIFI = 2003;
    public static final int CONNECT_OTHER = 2004;
	//====================================================================
    private static Message mMsg;
    private static LinearLayout webContainer=null;
    private  static  WebView webview=null;
    /**
     * Parameters of the latest jsShowNotice call, stored statically so its UI-thread runnable can
     * read them; a later call overwrites an earlier one that has not yet run.
     */
    private static int webWidth=0;
    private static int webHeight=0;
    private static int webX=0;
    private static int webY=0;
    private static String webUrl="";
    /**
     * Logcat child process kept so onDestroy can stop it.
     */
    private Process logProcess = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        //-----------------------------------
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
       //-----------------------------------
        boolean isRecordLog = true;
        if (isRecordLog) {
        	recordLog();
        }
        //----------------------------------- 
        GameUmeng.setContext(this);
        GameNative.setContext(this);
       
    }
	
    private void excuteJs(final String js) {
        // Cocos2dxJavascriptJavaBridge.evalString is run inside a Runnable on the GL thread, where
        // the script engine runs, not on the UI thread that handles the messages.
        me.runOnGLThread(new Runnable() {
            
            @Override
            public void run() {
                Log.e(TAG, "excute: " + js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
    
    /**
     * Every script that goes back to JavaScript passes through this handler, which runs on the UI
     * thread because it is built while the activity is created.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Re-post the message until the GL view renders continuously again
            if (Cocos2dxGLSurfaceView.getInstance().getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                Log.e(TAG, msg.what + "wait");
                // A copy is made because a Message that is being dispatched cannot be sent again.
                // The copy is checked again after 300 ms, so a script can wait any number of
                // rounds while the view stays in RENDERMODE_WHEN_DIRTY.
                mMsg = new Message();
                mMsg.what = msg.what;
                mMsg.obj = msg.obj;
                int delay = 300;
                mHandler.sendMessageDelayed(mMsg, delay);
            } else {
                // Every listed id and the default branch do the same thing, so any what value is
                // evaluated. msg.obj must be a String, or the cast fails.
                switch (msg.what) {
                    case MSG_ID_PAY:
                    case MSG_ID_LOGIN:
                    case MSG_ID_GOLOGIN:
                    case MSG_ID_GET_FRIENDS_LIST:
                    case MSG_ID_INVITE_FRIEND_BY_ID:
                    case MSG_ID_SHOW_BIND_VIEW:
                    case MSG_ID_SET_BIND_STATE:
                        excuteJs((String) msg.obj);
                        break;
                    default:
                        excuteJs((String) msg.obj);
                }
            }
		}
	};
	
	/**
	 * Empty hooks. Each one does something only when overridden, so calling them here has no
	 * effect.
	 */
	public void gameSdkInit() { }//初始化
    public void gameSdkLogin() { }//登陆        
    public void gameSdkPay(GameOrderInfo orderInfo) 
	{
		Log.e(TAG, "info str qqqqqqqqqqqqqqqq");
	}//支付
    public void gameSdkSubmitRoleData(String roleInfo) { }//上传用户角色
    public void registerWithAccountID(String accountId) { }//设置id
    public void afterPay(String isOpenSound) { }
    public void gameSdkLogout() { }//注销      
    public void gameSdkExit() { }//退出     
    public void gameSdkShowToolbar() { }//显示工具条
    public void gameSdkHideToolbar() { }//隐藏工具条
    public void onKeybackClicked() { }
    //==============================================================
    public static void jsSdkinit() {me.gameSdkInit();}
    public static void jsSdkLogin() {me.gameSdkLogin();}
    public static void jsSdkLogout() {me.gameSdkLogout();}
    //==============================================================
    public static void jsSdkPay(String info) 
    {
        // Parses the script's order text before handing it to the gameSdkPay hook.
        GameOrderInfo orderInfo = GameOrderInfo.parse(info);
        me.gameSdkPay(orderInfo);
    }
    //================联运=========================================
	
	public static void jsGetFriendsList(){me.getInvitableFriends();}

    public static void jsBindingAccount(String reward) { 
    	Log.e(TAG, "ggggggggggggggggg" + reward);
    	me.showBindingView(reward);
    }//显示帐号绑定

    public static void jsSdkCustomService() { me.showCustomerService(); } //客服
    
    //帐号绑定相关
    public void jsSdkCallBindAcount(){
    	// Posts a fixed script with no arguments that calls IDPlayManager.bindAccount on the
    	// JavaScript side.
    	Message msg = new Message();
    	msg.what =MSG_ID_SHOW_BIND_VIEW;
		msg.obj ="IDPlayManager.bindAccount();";
		Log.e(TAG, "IDPlayManager.bindAccount"+msg.obj);
		mHandler.sendMessage(msg);
    }
    
    /**
     * 统一通过该接口回调给jsb层。
     * @param what：wait接口中的MSG_ID
     * @param script:jsb回调给js的方法
     */
    public void jsGeneralSdkCallback(int what, String script){
    	// Shared path for any callback: the caller supplies both the id and a complete script, and
    	// the script is evaluated without any change.
    	Message msg = new Message();
    	msg.what = what;
		msg.obj = script;
		Log.e(TAG, "IDPlayManager.bindAccount"+msg.obj);
		mHandler.sendMessage(msg);
    }
    public void jsSdkGetBindAcountRewards(){
    	Message msg = new Message();
    	msg.what =MSG_ID_GET_BIND_REWARDS;
		// Fixed script with no arguments, so nothing here needs escaping.
		msg.obj ="IDPlayManager.callbackToGetBindRewards();";
		Log.e(TAG, "IDPlayManager.callbackToGetBindRewards"+msg.obj);
		mHandler.sendMessage(msg);
    }
    
    public static void jsInviteFriendById(String openId){me.gameInviteFriendById(openId);}
    
    public static void jsCallShare(){me.share();}
    
    public void getInvitableFriends(){}
    
    public void share(){}
    
    public void setIDPLAYBindState(String state){
      	  Message msg= new Message();
          msg.what=MSG_ID_SET_BIND_STATE;
          Log.e(TAG, state);
          // state is put into the call unquoted and unescaped, so it must already be a valid
          // JavaScript expression, for example true or a quoted string.
          msg.obj="IDPlayManager.setIDPLAYBindState("+state+");";
          mHandler.sendMessage(msg);
    }
    public void showBindingView(String rewards){}
    
    public void showCustomerService(){}
    
    public void gameInviteFriendById(String openId){}
    //=========================================================================
    public static String jsSdkGetOrderId() {
        // Creates a fresh GameOrderInfo on each call and returns the id that object reports.
        GameOrderInfo orderInfo = new GameOrderInfo();
        return orderInfo.getOrderId();
    }
    //=========================================================================
    public static void jsResetPayState() {}// 重置支付状态
    //=========================================================================
    public static void jsExit() {}// 退出
    
    //=========================================================================
    public static void jsSubmitRoleData(String roleInfo) {
    	Log.e(TAG, "role data=== "+roleInfo);
    	me.gameSdkSubmitRoleData(roleInfo);
    } // 上传用户角色
    
    public static void jsRegisterWithAccountID(String accountId) {
    	Log.e(TAG, "jsRegisterWithAccountID=== "+accountId);
    	me.registerWithAccountID(accountId);
    } // 设置id
    
    public static void  jsAfterPay(String isOpenSound) {
    	Log.e(TAG, "jsAfterPay=== "+isOpenSound);
    	me.afterPay(isOpenSound);
    }
 
    public void jsCallbackLogin(final int resultCode,final String [] data) {
    	
    	// The log reads data[0], so data must hold at least one element.
    	Log.e(TAG, "jsCallbackLogin   "+data[0]);
    	// Builds a JavaScript array literal with the game channel first. For channel X and data
    	// {u1, tok} it gives ["X", "u1","tok"], and the script becomes
    	// GameSdk.callbackLogin(0,["X", "u1","tok"]); for resultCode 0.
    	String loginStr = "[\"" + escapeJsString(getGameChannel()) + "\", ";
    	for(int i=0;i<data.length;i++){
    		// Only the last element is written without a trailing comma.
    		if(i==data.length-1){
        		loginStr = loginStr +  "\""+escapeJsString(data[i]) + "\"" ;
        	}else{
        		loginStr = loginStr +  "\""+escapeJsString(data[i]) + "\","  ;
        	}
    	}
		
    	loginStr = loginStr + "]";
    	Message msg = new Message();
    	msg.what = MSG_ID_LOGIN;
		msg.obj = "GameSdk.callbackLogin("+ resultCode + "," + loginStr + ");";
        Log.e(TAG, "GameSdk.callbackLogin"+msg.obj);
        //=======搜狗平台延迟0.5s===============
        if(getUmengChannel().equals("SOGOU")){
        	mHandler.sendMessageDelayed(msg,500);
        }else{
        	mHandler.sendMessage(msg);
        }
        
    }
    
    public void jsCallbackLogout() {}
    
    public void jsCallbackPay(final int resultCode) {
        Message msg= new Message();
        msg.what=MSG_ID_PAY;
        // Only the numeric result code is sent, so no escaping is needed.
        msg.obj="GameSdk.callbackPay("+resultCode+")";
        
        
        //=======搜狗平台延迟0.5s
        if(getUmengChannel().equals("SOGOU")){
        	mHandler.sendMessageDelayed(msg,500);
        }else{
        	mHandler.sendMessage(msg);
        }
        
        
    } //支付后监听方法
    
    //========================================================================
    public void jsCallbackGetFriendsList(String result){
    	  Message msg= new Message();
          msg.what=MSG_ID_GET_FRIENDS_LIST;
          Log.e(TAG, result);
 
          // result is inserted as raw JavaScript, so it must already be valid source, for example
          // a JSON array.
          msg.obj="IDPlayManager.callbackFriendsList("+result+");";
          mHandler.sendMessage(msg);
    }
    public void jsCallbackInviteFriend(String result){
  	  Message msg= new Message();
        msg.what=MSG_ID_INVITE_FRIEND_BY_ID;
        Log.e(TAG, result);
        // Unlike the friends list, result is quoted and escaped here, so JavaScript receives it as
        // a string.
        msg.obj="IDPlayManager.callbackInviteFriends(\""+escapeJsString(result)+"\");";
        mHandler.sendMessage(msg);
    }
    //=========================================================================
    public void jsCallbackGoLogin(final int resultCode,final String [] data) {
    	String loginStr = "[\"" + escapeJsString(getGameChannel()) + "\", ";
    	for(int i=0;i<data.length;i++){
    		// Every element, including the last, ends with a comma. JavaScript array literals
    		// accept a trailing comma, so ["X", "a","b",] still has three elements.
    		loginStr = loginStr +  "\""+escapeJsString(data[i]) + "\"," ;
    	}
    	loginStr = loginStr + "]";
    	Message msg = new Message();
    	msg.what = MSG_ID_GOLOGIN;
		msg.obj = "GameSdk.goLogin("+ resultCode +  "," + loginStr + ");";
		if(getUmengChannel().equals("SOGOU")){
        	mHandler.sendMessageDelayed(msg,500);
        }else{
        	mHandler.sendMessage(msg);
        }
		
    }
    //==========================================================================
    private static String escapeJsString(String value) {
        // String.valueOf turns a null argument into the text null instead of throwing.
        String s = String.valueOf(value);
        // The extra 16 chars of capacity leave room for a few escapes before the builder has to
        // grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    //==========================================================================
    public  void recordLog() {
        // Writes to the app-specific external files directory. The old file is deleted first, so
        // each launch starts a new log.
        File f = new File(getExternalFilesDir(null), "Logcat.txt");
        String logPath = f.getPath();
        if (f.exists()) {
            f.delete();
        }
        try {
            // The process handle is kept so that onDestroy can stop the capture. If the launch
            // fails, only an error is logged and logProcess stays null.
            logProcess = Runtime.getRuntime().exec("logcat -f" + logPath);
        } catch (IOException e) {
            Log.e("create logfile fail", "===============");
        }
    }
    
    public static int getVersionCode()
    {
        // Stays -1 if the package lookup throws NameNotFoundException.
        int versionCode = -1;
        try
        {
            PackageInfo pInfo = me.getPackageManager().getPackageInfo(me.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }
        catch (NameNotFoundException e)
        {
            Log.e("get version code error", "can not get version code");
        }

        return versionCode;
    }
    public static String getVersionName() {
        // Stays an empty string if the lookup fails.
        String versionName = "";
        try {
            PackageInfo pInfo = me.getPackageManager().getPackageInfo(
                me.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.e("get version name error", "can not get version name");
        }
        return versionName;
    }
    
    public static int getConnectionType() {
        ConnectivityManager conMan = (ConnectivityManager) me.getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Having no active network, or one that is not connected, both give CONNECT_NONE.
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return GameActivity.CONNECT_WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return GameActivity.CONNECT_MOBILE;
            } else {
                return GameActivity.CONNECT_OTHER;
            }
        } else {
            return GameActivity.CONNECT_NONE;
        }
    }
    
    public static void goSetConnection() {
        // Opens the system wireless settings screen on top of the game.
        me.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
    public  static String getGameChannel() {
        String channel = "";
        try {
            ApplicationInfo info = me.getPackageManager().getApplicationInfo(
                me.getPackageName(), PackageManager.GET_META_DATA);
            Log.e("GameSDK", "channel name " + info.metaData.getString("GAME_CHANNEL"));
            // Reads the GAME_CHANNEL meta-data entry from the manifest.
            channel =  info.metaData.getString("GAME_CHANNEL");
            // The value QUICK is replaced by the channel from ManifestUtil. When that channel is
            // not empty, the digits after its first four characters are parsed: ABCD180 gives 180,
            // which is greater than 171 and becomes JFYD1, while ABCD100 stays as it is.
            if (channel.equals("QUICK")) {
                channel = ManifestUtil.getChannel(me);
                if (!channel.equals("")) {
                    if (Integer.parseInt(channel.substring(4)) > 171) {
                        channel = "JFYD1";
                    }
                }
            }
        } catch (NameNotFoundException e) {
            Log.e("GameSDK", "GAME_CHANNEL not found");
        }
        return channel;
    }
    /**
     * Reads UMENG_CHANNEL the same way, with the QUICK lookup but without the numeric cutoff. The
     * callbacks use it to choose the SOGOU delay.
     */
    public static String getUmengChannel() {
        String channel = "";
        try {
            ApplicationInfo info = me.getPackageManager().getApplicationInfo(me.getPackageName(),
                    PackageManager.GET_META_DATA);
            Log.e("GameSDK", "channel name " + info.metaData.getString("UMENG_CHANNEL"));
            channel = info.metaData.getString("UMENG_CHANNEL");
            if (channel.equals("QUICK")) {
                channel = ManifestUtil.getChannel(me);
            }
        } catch (NameNotFoundException e) {
            Log.e("GameSDK", "UMENG_CHANNEL not found");
        }
        return channel;
    }
    //===================================================================
     @Override
    public void onResume() {
    	super.onResume();
    	GameUmeng.onResume();
    }
    @Override
    public void onPause() {
    	super.onPause();
    	GameUmeng.onPause();
    }
    @Override
    protected void onDestroy() {
    	// Stops the logcat process so it does not keep writing after the activity is gone.
    	super.onDestroy();
    	if (logProcess != null) {
    		logProcess.destroy();
    	}
    }
    //========================================================
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
    //========================================================
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed, both down and up, so the default back action never runs
		// here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only the first down event triggers the hook, so holding the key does not fire it
				// again.
				if (event.getRepeatCount() == 0) {
					onKeybackClicked();
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
    //===========================================================================
    public String getGameName(){
    	// labelRes must point to a string resource for getString to resolve it.
    	int gameNameId = this.getApplicationInfo().labelRes;
        return getResources().getString(gameNameId);
    }  
    public static void jsShowNotice(String url,int x,int y,int w,int h){
    	webWidth =w;
    	webHeight=h;
    	webX = x;
    	webY = y;
    	webUrl=url;
    	me. runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			    // mFrameLayout is the root layout that Cocos2dxActivity provides, and the overlay
			    // is added above the game view.
			    FrameLayout fl=me.mFrameLayout; 
			    // Removes any earlier overlay, so only one notice is shown at a time.
			    if (webview != null) {
			        ((ViewGroup)webview.getParent()).removeView(webview);
			    }
			    webview =new WebView(me); 
			    // The WRAP_CONTENT sizes are replaced just below by the exact width and height
			    // passed in.
			    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);          
			    layoutParams.leftMargin = webX;
			    layoutParams.topMargin = webY;
                layoutParams.width = webWidth;
                layoutParams.height = webHeight;
                // Margins count from the top-left corner only because gravity is set to TOP|LEFT.
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;  
                webview.setLayoutParams(layoutParams);
			    // With a plain WebViewClient, links open inside this view instead of passing to
			    // another app.
			    webview.setWebViewClient(new WebViewClient());  
			    fl.addView(webview);
			    webview.loadUrl(webUrl);
			}
		});
    }
    public static void jsHideNotice(){
   	 // Changes the view on the UI thread, as jsShowNotice does, so removal happens after any show
   	 // that was queued earlier.
   	 me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(webview!=null){
            		((ViewGroup)webview.getParent()).removeView(webview);
            	}
            	// Clearing the reference makes a second hide, or the next show, skip the removal.
            	webview=null;
            }
        });
   
   
   }
}
