/*
 * Hosts a web game page in an X5WebView and connects it to the SFOnlineHelper channel SDK.
 * onCreate starts the SDK, and the SDK's init callback registers the login listener. Ten
 * milliseconds later a message makes init configure the view and load the portal page. The page's
 * script calls QpOpenapi for login, logout, exit, entering the game, role updates, payment and
 * dialogs. These hand SDK and view work to the main thread, and several answer by running the
 * page's getResult function with a tag and a JSON string. Fields hold the login credentials, the
 * current server and the role creation time, which these callbacks share.
 */
package com.fenmelia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dravetor.qipa.R;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Written by the background thread in sendRequestWithHttpClient and read by mTestHandler when
	 * SHOW_RESPONSE arrives.
	 */
	private String response;
	/**
	 * Set to this in onCreate before initSDK, because every SDK call and showNormalDialog pass it
	 * as their Activity.
	 */
	private Activity context;

	/**
	 * Created in onCreate on the main thread, so the runnables QpOpenapi posts to it run on the UI
	 * thread.
	 */
	private Handler handler = null;

	private String TAG = MainActivity.class.getName();
	
	/**
	 * Looked up in onCreate, then configured by init once MSG_INIT_UI is handled.
	 */
	private X5WebView webView;
	private String servername;
	private String serverid;
	/**
	 * Filled by onLoginSuccess and sent back to the page as the login JSON.
	 */
	private String channelId;
	private String userId;
	private String appId;
	private String token;
	
	/**
	 * Set only by updateRole and read by pay, so a payment before any role update sees null here.
	 */
	private String rolecreatetime;
	private static final String URL = "https://portal.example/sdk/game/";
	/**
	 * Base address; sendRequestWithHttpClient appends a query string such as ?app=a&sdk=c&uin=u to
	 * it.
	 */
	private static final String  LoginSuccessURL="http://auth.example/checklogin";
	/**
	 * The what codes that mTestHandler handles.
	 */
	protected static final int SHOW_RESPONSE = 3;
	public static final int MSG_INIT_UI = 1;
	public static final int MSG_OPEN_TEST_URL = 0;
	/**
	 * 初始化网页
	 */
	private Handler mTestHandler = new Handler() {
		// Runs on the main thread, so init and the login reply can touch the view directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_INIT_UI:
				init();
				break;
			case SHOW_RESPONSE:
					// Only an exact "SUCCESS" body passes; anything else shows a dialog and
					// returns before super.handleMessage.
					if(!("SUCCESS".equals(response)) ){
						showNormalDialog("验证失败");
						return;
					}else{
						JSONObject jsonLogin = new JSONObject();
						try {
							jsonLogin.put("userId", userId);
							jsonLogin.put("appId", appId);
							jsonLogin.put("channelId", channelId);
							jsonLogin.put("token", token);
						} catch (Exception e) {

						}
						// The handler already runs on the UI thread, so runOnUiThread runs this at
						// once instead of queuing it.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// A javascript: URL runs the page's getResult; for userId u1 it
								// loads javascript:getResult('login','{"userId":"u1",...}').
								webView.loadUrl("javascript:getResult('login','"+jsonLogin.toString()+"')");
							}
						});
					}
					break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@SuppressWarnings("deprecation")
	private void init() {
		Log.e(TAG, "初始化webview");
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the view follow every link itself instead of handing it to
				// another app.
				return false;
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
		// The page's script reaches the QpOpenapi methods as window.qpopenapi.
		webView.addJavascriptInterface(new QpOpenapi(), "qpopenapi");
		webView.setWebChromeClient(new MyWebChromeClient());//使其可以弹出javascirpt弹窗
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 取消网页缓存
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		// The app cache, database and geolocation stores live in app-private directories made by
		// getDir.
		settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
		settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE)
				.getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		webView.loadUrl(URL);
		// The cookie manager is created and synced after the page load has been started.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		Log.e(TAG, "初始化webview完毕");
	}
	
	/**
	 * The login result does not come back here; it comes through the listener that LoginListener
	 * registers.
	 */
	Runnable runnableUiLogin = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.login(context, "Login");
		}
	};

	
	/**
	 * Both exit callbacks end the process with System.exit(0), but onSDKExit does so only when
	 * exit is true.
	 */
	Runnable runnableUiLogoutGame = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.exit(context,new SFOnlineExitListener(){
				@Override
				public void onNoExiterProvide() {
					Log.e(TAG, "退出了2");
					context.finish();
					System.exit(0);
				}
				@Override
				public void onSDKExit(boolean exit) {
					Log.e(TAG, "退出了1");
					if(exit){
						context.finish();
						System.exit(0);
					}
				}
				
			});
		}
	};

	Runnable runnableUiLogout = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.logout(context, "LoginOut");
		}
	};
	
	/**
	 * Called only from the SDK init callback after a "success" status, so login results before
	 * that have no listener.
	 */
	private void LoginListener(){
		SFOnlineHelper.setLoginListener(context, new SFOnlineLoginListener() {
			@Override
			public void onLoginFailed(String arg0, Object arg1) {
			}
			
			@Override
			public void onLoginSuccess(SFOnlineUser user,Object arg1) {
				//登陆成功
				appId=user.getProductCode();
				channelId=user.getChannelId();
				userId=user.getChannelUserId();
				token=user.getToken();
				// Only logged; for appId a, channelId c and userId u it reads ?app=a&sdk=c&uin=u.
				String loginUrl= "?app="+appId+"&sdk="+channelId+"&uin="+userId;
				Log.e("zkf","登录成功"+loginUrl);
				
				appId=user.getProductCode();
				channelId=user.getChannelId();
				userId=user.getChannelUserId();
				token=user.getToken();
				JSONObject jsonLogin = new JSONObject();
				try {
					jsonLogin.put("userId", userId);
					jsonLogin.put("appId", appId);
					jsonLogin.put("channelId", channelId);
					jsonLogin.put("token", token);
				} catch (Exception e) {

				}
				// The reply must run on the UI thread because the SDK may call this listener from
				// another thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						webView.loadUrl("javascript:getResult('login','"+jsonLogin.toString()+"')");
					}
				});
				
			}
			
			@Override
			public void onLogout(Object arg0) {
				//注销 
				SFOnlineHelper.logout(context, "LoginOut");//注销 
				try {
					Log.e(TAG, "注销");
					webView.reload();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "注销失败"+e.getLocalizedMessage());
				}
			}
		});
	}
	/**
	 * The status is compared ignoring case; any status other than success or fail is ignored, and
	 * nothing is retried.
	 */
	private void	initSDK(){
		//SDK 初始化成功的回调
		SFOnlineHelper.onCreate(context, new SFOnlineInitListener() {
			@Override
			public void onResponse(String status, String statusMsg) {
				// Only a successful init registers the login listener.
				if (status.equalsIgnoreCase("success")) {
					Log.e(TAG, "初始化成功");
					LoginListener();
				} else if (status.equalsIgnoreCase("fail")) {
					Log.e(TAG, "初始化失败");
					//SDK 初始化失败
				}
			}
		});
	}

	/**
	 * Runs the GET on a new thread because Android forbids network access on the main thread.
	 */
	private void sendRequestWithHttpClient(final String linkurl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(LoginSuccessURL+linkurl);
				Log.e(TAG, "链接"+LoginSuccessURL+linkurl);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					Log.e(TAG, "相应码"+httpResponse.getStatusLine().getStatusCode());
					// Only status 200 posts SHOW_RESPONSE; any other status or any exception
					// leaves the page without a login reply.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 请求和响应都成功了
						HttpEntity entity = httpResponse.getEntity();
						// entity中存放的是服务器返回的数据
						response = EntityUtils.toString(entity, "utf-8");
						Log.e(TAG, "response是" + response);
						Message message = new Message();
						message.what = SHOW_RESPONSE;
						// 将服务器返回的结果存放到Message中
						message.obj = response.toString();
						mTestHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	
	
	
	
    /**
     * A null listener on the button means tapping it only dismisses the dialog.
     */
    private void showNormalDialog(String info){
        AlertDialog.Builder normalDialog = 
            new AlertDialog.Builder(context);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(info);
        normalDialog.setNegativeButton("确定", null);
        // 显示
        normalDialog.show();
    }
	
	
	/**
	 * Methods are called from the page's script and pass SDK and view work to the main thread
	 * through handler or runOnUiThread.
	 */
	public class QpOpenapi{
	    
	    /**
	     * Used only by dialog, to show messages with the same look as the page's alerts.
	     */
	    MyWebChromeClient myWebChromeClient= new MyWebChromeClient();
	    
	    @JavascriptInterface
	    @SuppressLint("NewApi")
	    /**
	     * 登录
	     */
	    public void login() {
    		
	    	handler.post(runnableUiLogin);
	    	
	    }
	    
	    @JavascriptInterface
	    @SuppressLint("NewApi")
	    /**
	     * 出游戏
	     */
	    public void out() {
	    	handler.post(runnableUiLogoutGame);
	    }
	    
	    @JavascriptInterface
	    /**
	     * 注销
	     */
	    public void loginout() {
	    	handler.post(runnableUiLogout);
	    }
	    
	    @JavascriptInterface
	    /**
	     * 进入游戏
	     */
	    public void entergame(String results){
	    	// If results cannot be parsed, the catch below logs it and the page still gets status
	    	// 1.
	    	try{
	    		JSONObject data = new JSONObject(results);
	    		if(results==null||("").equals(results)){
	    			Log.e(TAG, "进入游戏错误"+results);
	    			return ;
	    		}else{
	    			Log.e(TAG, "进入游戏"+results);
	    			String roleid = data.getString("roleid");
	    			String rolename = data.getString("rolename");
	    			serverid = data.getString("serverid");
	    			servername = data.getString("servername");
	    			String rolelevel = data.getString("rolelevel");
	    			// Role data goes to the SDK first; the enterServer event follows, with a fixed
	    			// balance, vip level and guild name.
	    			SFOnlineHelper.setRoleData(context,roleid,rolename, rolelevel, serverid, servername);
	    			Log.e("zkf", serverid + "=====" +servername);
	    			JSONObject dataEnter = new JSONObject();
	    			dataEnter.put("roleId", roleid);
	    			dataEnter.put("roleName", rolename);
	    			dataEnter.put("roleLevel", rolelevel);
	    			dataEnter.put("zoneId", serverid);
	    			dataEnter.put("zoneName", servername);
	    			dataEnter.put("balance","0");
	    			dataEnter.put("vip","1");
	    			dataEnter.put("partyName","无帮派");
	    			// Creation and level times are in seconds: 12345678 ms becomes "12345".
	    			dataEnter.put("roleCTime", String.valueOf(System.currentTimeMillis() / 1000));
	    			dataEnter.put("roleLevelMTime", String.valueOf(System.currentTimeMillis() / 1000));
	    			SFOnlineHelper.setData(context,"enterServer",dataEnter.toString());
	    			Log.e(TAG, "进入服务器"+dataEnter.toString());
	    		}
	    	}catch (Exception e) {
	    		Log.e(TAG, "进入游戏异常"+e.getMessage());
			}
	    	// Every path through the try block except the early return reaches this reply, so the
	    	// page gets status 1 even after an error.
	    	JSONObject jsonObject = new JSONObject();
	    	try{
	    		jsonObject.put("status", "1");
	    	}catch(Exception e){
	    		
	    	}
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:getResult('entergame','"+jsonObject.toString()+"')");  
				}
			});
	    	
	    }
	    
	    @JavascriptInterface
	    /**
	     * 支付
	     */
	    public void pay(String results){
	    
	    	// Unlike entergame and updateRole, pay sends no getResult reply; the SDK listener only
	    	// logs.
	    	Log.e(TAG, "支付"+results);
	    	try {
				JSONObject data= new JSONObject(results);
				if(results!=null&&!("").equals(results)){
					//实例化参数
					String cpBill = data.getString("cpbill");//订单号
					String productid= data.getString("productid");//商品id
					String productname= data.getString("productname");//商品名称
					String productdesc= data.getString("productdesc");//商品描述
					String serverid = data.getString("serverid");//服务器id
					String servername = data.getString("servername");//服务器名字
					String roleid= data.getString("roleid");//角色id
					String price = data.getString("price");//原价
					String rolelevel = data.getString("rolelevel");//角色等级
					String extension= data.getString("extension");//透传字段
					String rolename= data.getString("rolename");//角色名称
					
					// price must be a whole number string: "6" gives 6.0 and an amount of 600,
					// while "6.5" throws and is logged by the catch below.
					float intPrice = Integer.valueOf(price);
					Log.e(TAG, "订单号"+cpBill);
					Log.e(TAG, "金额"+intPrice*100);
					Log.e(TAG, "支付商品名字"+productname);
					JSONObject dataEnter = new JSONObject();
	    			dataEnter.put("roleId", roleid);
	    			dataEnter.put("roleName", rolename);
	    			dataEnter.put("roleLevel", rolelevel);
	    			dataEnter.put("zoneId", serverid);
	    			dataEnter.put("zoneName", servername);
	    			dataEnter.put("balance","0");
	    			dataEnter.put("vip","1");
	    			dataEnter.put("partyName","无帮派");
	    			dataEnter.put("roleLevelMTime", String.valueOf(rolecreatetime));
	    			
	    			Log.e(TAG, "上传时间是"+rolecreatetime);
	    			Log.e(TAG, "支付服务器id是"+serverid);
	    			Log.e(TAG, "支付服务器名字名字"+servername);
	    			
					// The amount is passed as an int, 100 times price, together with the product
					// name, 1, the extension field and an empty string.
					SFOnlineHelper.pay(context, (int)(intPrice*100), productname, 1, extension, "", new SFOnlinePayResultListener() {
						
						@Override
						public void onSuccess(String msg) {
							Log.e(TAG, "失败成功");
						}
						@Override
						public void onOderNo(String orderno) {
							Log.e(TAG, "错误"+orderno);
						}
						@Override
						public void onFailed(String msg) {
							Log.e(TAG, "失败"+msg);
						}
					});

				}else{
	    			Log.e(TAG, "支付错误"+results);
					return;
				}	
			} catch (Exception e) {
    			Log.e(TAG, "进入了支付异常"+e.getMessage());
			}
	    }
	    
	    /**
	     * 获取角色信息
	     */
	    @JavascriptInterface
	    public void updateRole(String results){
	    	// Reports the role to the SDK and tells the page the update is done.
	    	Log.e(TAG, "更新角色"+results);
	    	try{
	    		JSONObject 
	    		data = new JSONObject(results);
	    		if(results==null||("").equals(results)){
	    			Log.e(TAG, "更新角色错误"+results);
	    			return ;
	    		}else{
	    			//实例化参数
	    			String roleid = data.getString("roleid");//角色id
	    			String rolename= data.getString("rolename");//角色名称
	    			String rolelevel= data.getString("rolelevel");//角色等级
	    			// Stored for later payments as well as used in this report.
	    			rolecreatetime = data.getString("rolecreatetime");//角色创建时间
	    			serverid = data.getString("serverid");//服务器id
	    			servername = data.getString("servername");//服务器名字
	    			JSONObject dataEnter = new JSONObject();
	    			Log.e(TAG, "角色上报时间"+rolecreatetime);
	    			Log.e(TAG, "服务器ID"+serverid);
	    			Log.e(TAG, "服务器名字"+servername);
	    			try{
	    			dataEnter.put("roleId", roleid);
	    			dataEnter.put("roleName", rolename);
	    			dataEnter.put("roleLevel", rolelevel);
	    			dataEnter.put("zoneId", serverid);
	    			dataEnter.put("zoneName", servername);
	    			dataEnter.put("balance","0");
	    			dataEnter.put("vip","1");
	    			dataEnter.put("partyName","无帮派");
	    			dataEnter.put("roleCTime", String.valueOf(rolecreatetime));
	    			dataEnter.put("roleLevelMTime", String.valueOf(rolecreatetime));
	    			
	    			//糖果 如角色等级大于1 使用levelup 接口 否则使用 createrole接口
	    			if(Integer.valueOf(rolelevel)>1&&rolelevel!=null){
	    				SFOnlineHelper.setData(context, "levelup", dataEnter.toString());
	    				Log.e(TAG, "角色升级"+dataEnter.toString());
	    			}else{
	    				SFOnlineHelper.setData(context, "createrole", dataEnter.toString());
	    				Log.e(TAG, "角色创建"+dataEnter.toString());
	    			}
	    			}catch(JSONException e){
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    	}
	    	catch (Exception e) {
			}
	    	// Sent unless the early return ran, so a failed report still answers the page with
	    	// status 1.
	    	JSONObject jsonObject = new JSONObject();
	    	try{
	    		jsonObject.put("status", "1");
	    	}catch(Exception e){
	    		
	    	}
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:getResult('updaterole','"+jsonObject.toString()+"')");  
				}
			});
	    };
	    
	    /**
	     * 弹出对话框显示信息
	     */
	    @JavascriptInterface
	    public void dialog(String info){
	    	// Goes straight to the custom alert builder, not through the page's alert path.
	    	myWebChromeClient.onJsAlert(webView, info);
	    	
	    };


	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initSDK, because the SDK callbacks use context.
		context = this;
		setContentView(R.layout.sdk_activity_web);
		webView = findViewById(R.id.qp_webview);
		initSDK();
		handler = new Handler();
		// The short delay queues init on the main thread, so the view is set up after onCreate has
		// returned.
		mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each lifecycle callback calls the platform method first, then forwards the same event to
		// the SDK.
		SFOnlineHelper.onDestroy(MainActivity.this);		    
	}
	
	@Override
	public void onPause(){
		super.onPause();
		SFOnlineHelper.onPause(MainActivity.this);
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		SFOnlineHelper.onRestart(MainActivity.this);		    
	}
	
	@Override
	public void onResume(){
		super.onResume();
		SFOnlineHelper.onResume(MainActivity.this);		    
	}
	
	@Override
	public void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(MainActivity.this);	    
	}	
	
    @Override
    public void onBackPressed() {
    	
    	 // super.onBackPressed is not called, so Back only closes the activity through this SDK
    	 // exit flow.
    	 SFOnlineHelper.exit(MainActivity.this,new SFOnlineExitListener(){

			@Override
			public void onNoExiterProvide() {
				
				  
			     // Only a confirm button is given; if the dialog is dismissed otherwise, the
			     // activity stays open.
			     AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			     builder.setTitle("游戏自带退出界面");
			      
			      
			     builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			    	 MainActivity.this.finish();
			      }
			     });
			         
			     
			     builder.show();
			
			}

			@Override
			public void onSDKExit(boolean flag) {
				if(flag){
					// Unlike the page's out call, this only finishes the activity and does not end
					// the process.
					MainActivity.this.finish();
				}
			}
    		
    	});
    } 
}
