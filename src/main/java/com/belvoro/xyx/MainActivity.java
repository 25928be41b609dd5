/*
 * Hosts a web game inside a WebView behind the DJ_GameProxy SDK, which handles init, login,
 * payment, role reporting and exit. onCreate builds a hidden WebView and a native login screen,
 * reads the game URL from manifest meta-data, registers the SDK user listener and calls appInit,
 * whose success posts showLogin. A successful login appends the user's credentials as query
 * parameters to the game URL and swaps the WebView in as the content view. An SDK logout, an
 * account switch or the page's logout call tears the game down and returns to login. The page
 * calls back through the JsBridge object, and the lifecycle callbacks are forwarded to the proxy.
 */
package com.belvoro.xyx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameProxy;
import com.dj.tools.manager.DJ_InitCallback;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserListener;
import com.belvoro.xyx.bean.OrderInfoBean;
import com.belvoro.xyx.bean.RoleInfoBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Becomes true only inside the appInit success callback.
     */
    public boolean m_isInited=false;
    private WebView m_webview;
    /**
     * Base game URL read from the PRODUCT_URL meta-data in initSdk; it is both the prefix of the
     * login URL and the origin that isGameOrigin compares against.
     */
    private String m_gameUrl;

    private static String TAG = "agent_log";
    /**
     * Current SDK account: set on login success or a successful switch, cleared to null on a
     * successful logout.
     */
    public DJ_User mUser;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        //Hide the navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The WebView must exist before any logout path runs, since logoutGame reads m_webview,
        // and initSdk must set m_gameUrl before appInit can lead to a login that builds the game
        // URL from it.
        initWebView();

        initMainView();

        initSdk();

        //init
        DJ_GameProxy.getInstance().appInit(this, false, new DJ_InitCallback() {
            @Override
            public void onSuccess(String msg) {
                m_isInited=true;
                //启动登陆
                Handler handler = new Handler();
                // Defers showLogin by 10 ms through a Handler on the thread running onCreate, so
                // the login request starts after the init callback returns rather than inside it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延迟执行的代码
                        showLogin();
                    }
                }, 10);

            }
            @Override
            public void onFailed(int code, String msg) {
                Log.d(TAG, "初始化失败");
            }
        });

        // Forwarded after appInit has been requested; savedInstanceState is null on a fresh
        // launch.
        DJ_GameProxy.getInstance().onCreate( savedInstanceState );
    }

    public void initSdk(){
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is required for info.metaData to be filled with the manifest meta-data
            // entries.
            info = this.getPackageManager().getApplicationInfo( this.getPackageName(), PackageManager.GET_META_DATA );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // PRODUCT_URL must be present in the application meta-data; getString returns null for a
        // missing key, which leaves m_gameUrl null and makes isGameOrigin reject every URL.
        m_gameUrl=info.metaData.getString("PRODUCT_URL");
        DJ_GameProxy.getInstance().setUserListener(this, new DJ_UserListener() {
            @Override
            public void onSwitchUser( DJ_User dj_user, int code ) {
                // Code 0 adopts the new account and restarts the game through logoutGame, which
                // reopens login; code 2 is a user cancel; any other code keeps the current
                // session.
                switch(code){
                    case 0:
                        mUser=dj_user;
                        Log.d(TAG, "切换账号成功");
                        logoutGame();
                        break;
                    case 2:
                        Log.d(TAG, "切换账号取消");
                        break;
                    default:
                        Log.d(TAG, "切换账号失败");
                        break;
                }
            }

            @Override
            public void onLogout( int code, Object o ) {
                // Only code 0 counts as success: the account is dropped and logoutGame unloads the
                // game and reopens login.
                switch(code){
                    case 0:
                        mUser=null;
                        Log.d(TAG, "注销成功");
                        logoutGame();
                        break;
                    default:
                        Log.d(TAG, "注销失败");
                        break;
                }
            }
        });
    }

    public void LogoutSdk(){
        Log.d(TAG, "logout ");
    }

    /**
     * Called from onCreate and again by logoutGame after the WebView is detached; each call
     * inflates a fresh layout, so the click and touch listeners are attached to the new button
     * every time.
     */
    public void initMainView(){
        setContentView(R.layout.activity_main);
        final ImageButton login_btn = this.findViewById(R.id.login_btn);
        login_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showLogin();
            }
        } );
        // Adds a press animation on top of the click listener; the listener's own fields keep the
        // press state across events.
        login_btn.setOnTouchListener( new View.OnTouchListener() {
            private boolean isPressed = false;
            private ScaleAnimation scaleUp, scaleDown;
            private float originalScaleX, originalScaleY;

            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                int action = event.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The isPressed guard ignores a repeated DOWN while already pressed, so
                        // the grow animation starts once per press.
                        if (!isPressed) {
                            originalScaleX = login_btn.getScaleX();
                            originalScaleY = login_btn.getScaleY();

                            // 初始化放大动画
                            if (scaleUp == null) {
                                // Built once on the first press and reused; with a scale of 1.0 it
                                // grows to 1.05 around the button centre over 150 ms.
                                scaleUp = new ScaleAnimation(
                                        originalScaleX, originalScaleX * 1.05f, // 缩放5%
                                        originalScaleY, originalScaleY * 1.05f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                scaleUp.setDuration(150); // 动画时长150ms
                                scaleUp.setFillAfter(true); // 保持动画结束后的状态
                            }

                            // 执行放大动画
                            login_btn.startAnimation(scaleUp);
                            isPressed = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // UP and CANCEL both release, so a finger sliding off the button still
                        // restores it.
                        if (isPressed) {
                            // 初始化缩小动画
                            if (scaleDown == null) {
                                // Also built once and reused; setFillAfter keeps the button at the
                                // end state of each animation until the next one starts.
                                scaleDown = new ScaleAnimation(
                                        login_btn.getScaleX(), originalScaleX, // 从放大状态恢复到原始状态
                                        login_btn.getScaleY(), originalScaleY,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                scaleDown.setDuration(150);
                                scaleDown.setFillAfter(true);
                            }

                            // 执行缩小动画
                            login_btn.startAnimation(scaleDown);
                            isPressed = false;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // fires the onClick that calls showLogin.
                return false;
            }
        } );
    }

    /**
     * 初始化WebView
     */
    private void initWebView(){
        // The null check makes this run once; the same WebView is reused for every login and
        // logout cycle.
        if ( m_webview == null )
        {
            m_webview = new WebView( this );

            // 设置WebView属性，能够执行JavaScript脚本
            m_webview.getSettings().setJavaScriptEnabled( true );
            m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
            m_webview.getSettings().setDatabaseEnabled( true );
            m_webview.getSettings().setDomStorageEnabled( true );
            m_webview.getSettings().setLoadWithOverviewMode( true );
            m_webview.setHorizontalScrollBarEnabled( false );//水平不显示小方块
            m_webview.setVerticalScrollBarEnabled( false ); //垂直不显示小方块
            // Kept invisible until goToGame loads a logged-in URL.
            m_webview.setVisibility( View.INVISIBLE );
            // 添加javascript监听
            m_webview.addJavascriptInterface( new JsBridge(), "jsbridge" );


            // 设置Web视图
            m_webview.setWebViewClient( new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url ) {
                    // Navigation to the game's scheme, host and port stays in the WebView; any
                    // other URL is handed to an external app, and a missing handler is only
                    // logged. Returning true in both branches means the WebView never navigates on
                    // its own.
                    if ( isGameOrigin( url ) ) {
                        view.loadUrl( url );
                    } else {
                        try {
                            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                            intent.addCategory( Intent.CATEGORY_BROWSABLE );
                            startActivity( intent );
                        } catch (ActivityNotFoundException e) {
                            Log.d(TAG, "no activity for url " + url);
                        }
                    }
                    return true;
                }
            } );


            //监听js消息
            m_webview.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsAlert( WebView view, String url, String message, final JsResult result ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();

                    Log.d(TAG,"onJsAlert："+message+"  url "+url);

                    return true;
                }
            });
        }
    }


    /**
     * Compares origin only: path and query are ignored, scheme and host are case-insensitive, and
     * ports must match exactly. getPort() is -1 when no port is written, so a URL with an explicit
     * :443 does not match a game URL without one.
     */
    private boolean isGameOrigin(String url){
        if ( m_gameUrl == null || url == null ) {
            return false;
        }
        Uri target = Uri.parse( url );
        Uri game = Uri.parse( m_gameUrl );
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase( game.getScheme() )
                && target.getHost() != null && target.getHost().equalsIgnoreCase( game.getHost() )
                && target.getPort() == game.getPort();
    }

    private void showLogin(){
        goToLogin();
    }


    //进入登录界面
    public void goToLogin(){
        Log.d(TAG, "goToLogin");
        // Blanks the page before login so a previous session's game stops running while the SDK
        // login is shown; the null check covers calls made before initWebView.
        if(m_webview!=null){
            m_webview.setVisibility( View.INVISIBLE );
            m_webview.loadUrl("about:blank");
        }
        //显示登陆界面
        DJ_GameProxy.getInstance().login(this, new DJ_LoginCallBack() {
            @Override
            public void onLoginSuccess( DJ_User dj_user ) {
                mUser = dj_user;
                try {
                    JSONObject loginResponse = new JSONObject();
                    loginResponse.put("userId", mUser.getUserId());
                    loginResponse.put("token", mUser.getToken());
                    loginResponse.put("channel_userid", mUser.getChannelUserId());
                    loginResponse.put("channel_token", mUser.getChannelToken());
                    loginResponse.put("login_url", mUser.getCheckTokenUrl());
                    // The parameters are appended directly after m_gameUrl and a question mark,
                    // each value passed through Uri.encode; for example, a token containing a
                    // space carries it as %20. The v parameter is the current time in
                    // milliseconds, so every login loads a different URL.
                    String url=m_gameUrl+"?";
                    String encodedUserID = Uri.encode( mUser.getUserId() );
                    String encodedToken = Uri.encode( mUser.getToken() );
                    String encodedChannelUserId = Uri.encode( mUser.getChannelUserId() );
                    String encodedChannelToken = Uri.encode( mUser.getChannelToken() );
                    String encodedCheckTokenUrl = Uri.encode( mUser.getCheckTokenUrl() );
                    long timestamp = System.currentTimeMillis();

                    url=url+"userId="+encodedUserID+
                            "&token="+encodedToken+
                            "&channel_userid="+encodedChannelUserId+
                            "&channel_token="+encodedChannelToken+
                            "&login_url="+encodedCheckTokenUrl+
                            "&v="+timestamp;
                    // Switches the activity to the game page; it is reached only when every put
                    // and encode above has completed.
                    goToGame(url);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onLoginFailed(int code, String msg) {
                // Code 2 is a user cancel; neither branch retries, so the login button on the main
                // layout is the way to try again.
                switch (code){
                    case 2:
                        Log.d(TAG,"取消登录");
                        break;
                    default:
                        Log.d(TAG,"登录失败:"+msg);
                        break;
                }

            }
        });
    }




    /**
     * Replaces the login layout with the WebView as the whole content view and makes it visible.
     */
    private void goToGame(String url){
        m_webview.setVisibility( View.VISIBLE );
        m_webview.loadUrl( url );
        setContentView( m_webview );
    }

    private void logoutGame(){
        // The parent is non-null only after goToGame has attached the WebView; in that case the
        // game page is blanked, the WebView detached so goToGame can attach it again, and the
        // login layout restored.
        ViewGroup parent = (ViewGroup) m_webview.getParent();
        if(parent!=null){
            m_webview.setVisibility( View.INVISIBLE );
            m_webview.loadUrl("about:blank");
            parent.removeView( m_webview );
            initMainView();
        }

        // Login reopens in either case, including when the game was never shown.
        showLogin();

    }

    @Override    protected void onStart() {
        super.onStart();
        // This and the following lifecycle, result and state callbacks each forward their
        // arguments to the proxy.
        DJ_GameProxy.getInstance().onStart( this );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
      DJ_GameProxy.getInstance().onRestart( this);    }

    @Override
    protected void onPause() {
        super.onPause();
        DJ_GameProxy.getInstance().onPause( this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DJ_GameProxy.getInstance().onResume( this);
    }

    @Override
    protected void onStop() {
        super.onStop();
       DJ_GameProxy.getInstance().onStop( this);
    }

    @Override
    protected void onDestroy() {
        // The proxy is told before super.onDestroy(), while the activity is still live.
        DJ_GameProxy.getInstance().onDestroy( this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
       DJ_GameProxy.getInstance().onNewIntent( intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      DJ_GameProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DJ_GameProxy.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DJ_GameProxy.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        DJ_GameProxy.getInstance().onRestoreInstanceState(savedInstanceState);
    }


    void showPermissionDenied(){
    }

    /**
     * 退出
     */
    private void exit() {
        // 显示游戏退出界面
        DJ_GameProxy.getInstance().exit(this, new DJ_ExitCallback() {
            // The SDK leaves the decision to the game: OK ends the process with System.exit(0),
            // Cancel only closes the dialog.
            @Override
            public void onGameExit() {
                new AlertDialog.Builder(MainActivity.this).setTitle("退出").setMessage("是否退出游戏?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).show();
            }

            // The channel requires an exit without asking: the activity finishes and the process
            // ends at once.
            @Override
            public void onChannelExit() {
                //渠道要求执行退出操作
                MainActivity.this.finish();
                System.exit(0);
            }
        } );
    }

    //监听返回键
    @Override
    public void onBackPressed() {

        // Both back-handling paths lead to exit(), which lets the SDK choose between its own exit
        // flow and the game's confirmation.
        exit();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        Log.d(TAG,"onkeydown");
        boolean ret = false;
        // Back is consumed here by returning true; other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;

    }


    /**
     * The methods below are invoked from page JavaScript on the WebView's bridge thread, so
     * anything touching views must move to the UI thread.
     */
    class JsBridge{


        /**
         * 注销
         */
        @JavascriptInterface
        public void logout(){
            Log.d(TAG,"logout");
            // logoutGame changes views and the content view, so it is posted to the UI thread.
            MainActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    logoutGame();
                }
            } );

        }

        /**
         * 游戏退出
         */
        @JavascriptInterface
        public void quit(){
            Log.d(TAG,"quit");
            // Logs out of the SDK, closes the activity and ends the process directly from the
            // bridge thread, with no confirmation.
            DJ_GameProxy.getInstance().logout(MainActivity.this, "注销");
            MainActivity.this.finish();
            System.exit(0);
        }

        /**
         * 角色数据上报
         * @param json
         */
        @JavascriptInterface
        public void sendUserInfo(String json){
            Log.d(TAG,"sendUserInfo："+json);

            // sendUserInfoToSdk has no @JavascriptInterface annotation, so pages reach it only
            // through this method.
            sendUserInfoToSdk(json);

        }





        @JavascriptInterface
        public void pay(String json) throws JSONException {
            Log.d(TAG,"pay："+json);

            Gson gson = new Gson();
            // The page's JSON is parsed into OrderInfoBean; a malformed string makes the
            // JSONObject constructor below throw JSONException back to the bridge.
            OrderInfoBean orderInfo=gson.fromJson(json,OrderInfoBean.class);

            JSONObject orderData=new JSONObject(json);

            DJ_PayParams payParams=new DJ_PayParams();
            // amount must be a whole-number string in yuan; it is converted to fen, so "6" becomes
            // 600, while "6.5" makes Integer.valueOf throw NumberFormatException.
            payParams.setAmount(Integer.valueOf(orderInfo.getAmount())*100);////支付金额，单位分
            payParams.setProductId(orderInfo.getProduct_id());////商品id
            payParams.setProductName(orderInfo.getGoods_name());////商品名称
            payParams.setBody(orderInfo.getGoods_desc());////商品描述
            payParams.setCallBackUrl("");
            // The game order id serves as both the app order id and the pass-through info the SDK
            // returns after payment.
            payParams.setAppOrderId(orderInfo.getOrder_id());////游戏内订单号
            payParams.setAppExtInfo(orderInfo.getOrder_id());////游戏透传信息，支付成功后回传

            //开始支付
            DJ_GameProxy.getInstance().startPay(MainActivity.this, payParams, new DJ_PayCallBack() {
                @Override
                public void onPayCallback(int code, String msg) {

                }
            } );


        }

        public void sendUserInfoToSdk(String json){
            Gson gson = new Gson();
            RoleInfoBean roleInfo = gson.fromJson(json, RoleInfoBean.class);

            // Each field of the page's role JSON is copied under the SDK's key name; TypeId
            // carries data_type.
            Map<String,String> roleparams = new HashMap<String,String>();
            roleparams.put("RoleId", roleInfo.getRole_id());//玩家角色ID
            roleparams.put("RoleName", roleInfo.getRole_name());//玩家角色名称
            roleparams.put("RoleLevel", roleInfo.getRole_level());//玩家角色等级
            roleparams.put("ZoneId", roleInfo.getServer_id());//游戏区服ID
            roleparams.put("ZoneName", roleInfo.getServer_name());//游戏区服名称
            roleparams.put("Balance", roleInfo.getMoney_yb());//元宝余额
            roleparams.put("Vip", roleInfo.getVip_level());//VIP等级
            roleparams.put("PartyId", roleInfo.getParty_id());//工会ID
            roleparams.put("PartyName", roleInfo.getParty_name());//工会名称
            roleparams.put("CreateTime", roleInfo.getRole_createtime());//创角时间
            roleparams.put("TypeId", roleInfo.getData_type());
            DJ_GameProxy.getInstance().setRoleData(MainActivity.this,roleparams);

        }

        @JavascriptInterface
        public void openUrl(String title,String url){
            try {
                // Opens PrivacyActivity, looked up by name, with the title and URL as extras; if
                // the class cannot be found, the ClassNotFoundException is rethrown unchecked.
                Class<?> privacyactivity = Class.forName("com.belvoro.xyx.PrivacyActivity");
                Intent intent = new Intent(MainActivity.this,privacyactivity);
                intent.putExtra("title",title);
                intent.putExtra("url",url);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

    }

}
