/*
 * Connects a Unity game to the Baidu game SDK: Unity calls the public methods (init, login, pay,
 * logout, exit, showUpdataDialog), and results return through UnityPlayer.UnitySendMessage to the
 * game object and method names each call stored. SDK initialisation runs once per process, guarded
 * by the static isInitSuccess flag, and starts from onCreate or from init. A successful login
 * registers the account-switch and session-invalid listeners and shows the float view; those
 * listeners reuse the stored init and login targets, so init and login must already have run. The
 * update flow goes from the dialog to a background download, then to installApk or a failure toast
 * posted through the handler.
 */
package com.dravidor.bball.baidu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.dravidor.bball.baidu.utils.Utils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity
{
	
	Context mContext = null;
	
	/**
	 * Hold the arguments of the latest pay call so that buildOrderInfo can read them.
	 */
	private String payMoney = "";
	private String zoneId = "";
	private String initCallback;
	private String initGameobject;
	private String loginGameobject;
	private String loginCallback;
	private String exitCallback;
	private String exitGameobject;
	private Button getVersion;
	
	private ActivityAdPage mActivityAdPage;
    private ActivityAnalytics mActivityAnalytics;
    /**
     * Static, so it lasts across activity instances in one process; it is set only in the SDK init
     * success callback.
     */
    private static boolean isInitSuccess = false;
    
    //sdk的appId Key
    private int appId = 0;
    private String appKey = "YOUR_APP_KEY";
    private boolean isDebug = false;
    
    private final String TAG = this.getClass().getName();

    /**
     * Codes for the handler's switch; a what value with no case there, such as UPDATA_CLIENT, is
     * ignored.
     */
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int SDCARD_NOMOUNTED = 3;
    private final int DOWN_ERROR = 4;
    
    /**
     * Kept from showUpdataDialog so that downLoadApk and installApk can read them after the dialog
     * closes.
     */
    private String downloadUrl = "";
    private String cancelDownloadCallback = "";
	private String cancelDownloadCallObjectName = "";
	private String oldVersion = "";
	private String newVersion = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivityAnalytics = new ActivityAnalytics(this);
        mActivityAdPage = new ActivityAdPage(this, new ActivityAdPage.Listener() {
            @Override
            public void onClose() {
            }
        });
        
        System.out.println("=====bball 00000000=======初始化");
        // Skips SDK init when an earlier instance in this process already succeeded.
        if(!isInitSuccess){
        	firstInit();
        }
    }
    
    @Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
    }
    
    private void firstInit(){
    	// Built from the current fields, so credentials that init set before this call are the
    	// ones used.
    	final BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        mBDGameSDKSetting.setAppID(appId);
        mBDGameSDKSetting.setAppKey(appKey);
        mBDGameSDKSetting.setDomain(isDebug ? BDGameSDKSetting.Domain.DEBUG : BDGameSDKSetting.Domain.RELEASE);
        mBDGameSDKSetting.setOrientation(Utils.getOrientation(this));
        
        System.out.println(this + "========bball 888888888====初始化");
        // 1. 初始化应用信息
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BDGameSDK.init(MainActivity.this, mBDGameSDKSetting, new IResponse<Void>() {
						@Override
						public void onResponse(int resultCode, String resultDesc, Void extraData) {
							System.out.println(resultCode+"============bball 初始化-----"+resultDesc);
							// Only code 0 sets isInitSuccess; any other code is just logged, so a
							// later init call runs firstInit again.
							switch (resultCode) {
							case 0:
								System.out.println("========bball 初始化成功");
								BDGameSDK.getAnnouncementInfo(MainActivity.this);
								isInitSuccess = true;
								// Null when the init came from onCreate before Unity called init;
								// Unity then learns of success from its own init call, which sees
								// the flag and replies at once.
								if(initGameobject != null){
									unitySendMessage(initGameobject, initCallback, "112501");
								}
								break;
							case -10:
								System.out.println("=======bball 初始化失败");
							default:
								// 初始化失败
								System.out.println("=======bball 初始化启动失败");
								break;
							}
						}
					});
			}
		});
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("bball", "hashCode: "+hashCode());
		System.out.println("bball hashCode: "+hashCode());
	}
    
	/**
	 * Stores the Unity target and credentials, then on the UI thread either answers "112501" at
	 * once or runs firstInit with the new credentials.
	 */
	public void init(String gameObject,String initCallback,int appId,String appKey,boolean isDebug) {
		initGameobject = gameObject;
		this.initCallback = initCallback;
		this.appId = appId;
		this.appKey = appKey;
		this.isDebug = isDebug;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isInitSuccess){
					System.out.println("========nnnnnnn====bball初始化成功==="+isInitSuccess);
					unitySendMessage(initGameobject, MainActivity.this.initCallback,"112501");
				}else{
					firstInit();
				}
			}
		});
		System.out.println(gameObject+"========nnnnnnn====bball初始化==="+initCallback);
    }
	
	//登陆
	public void login(String gameObject, final String loginCallback) {
		System.out.print("====登陆==bball login=====");
		
		// Stored so that logout and the session-invalid listener can log in again with the same
		// Unity target.
		loginGameobject = gameObject;
		this.loginCallback = loginCallback;
		BDGameSDK.login(new IResponse<Void>(){ 
				@Override
				public void onResponse(int resultCode, String resultDesc, Void extraData) {
					String resStr= "";
					String hint="";
					System.out.println(resultCode+"----login------222---"+resultDesc);
					// Maps the SDK code to a Unity string: -20 gives "160105", 0 gives
					// "112501|token|uid", and any other code gives "112500"; for example, token
					// "abc" and uid "42" give "112501|abc|42".
					switch (resultCode) {
						case -20:
							resStr= "160105";
							hint = "取消登录";
							break;
						case 0:
							hint = "登录成功";
							// Runs on every successful login, including logins started by logout
							// or session loss, so the listeners are registered again each time.
							initWindow();
							resStr = "112501"+"|"+getLoginAccessToken()+"|"+getLoginUid();
							System.out.println("===登录成功===resStr==="+resStr);
							break;
						default:
							resStr= "112500";
							hint = "登录失败";
							break;
					}
					System.out.println("====bball sdk login 结果---------" + hint + "	result: " + resStr);
					unitySendMessage(loginGameobject, MainActivity.this.loginCallback,resStr);
					Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_LONG).show();
				}
			}
		);
    }
	
	private void initWindow(){
		setSuspendWindowChangeAccountListener();
		setSessionInvalidListener();
		BDGameSDK.showFloatView(this);
	}
	
	private String getLoginUid(){
		System.out.println("===登录用户 UID======");
		return BDGameSDK.getLoginUid();
	}
	
	private String getLoginAccessToken(){
		System.out.println("===登录用户 AccessToken======");
		return BDGameSDK.getLoginAccessToken();
	}
	
	//支付
	
	public void pay(String money,String zoneId){
		// Nothing is sent to Unity from pay; the outcome is shown only as a toast.
		System.out.println(money+"===bball 支付======"+zoneId);
		payMoney = money;
		this.zoneId = zoneId;
		PayOrderInfo payOrderInfo = buildOrderInfo();
		if (payOrderInfo != null) {
			BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
				@Override
				public void onResponse(int resultCode, String resultDesc,
						PayOrderInfo extraData) {
					String resultStr = "";
					// Codes not listed leave resultStr empty, so an empty toast is shown.
					switch (resultCode) {
						case 0:
							resultStr = "支付成功:"+resultDesc;
							break;
						case -31:
							resultStr = "支付失败：" + resultDesc;
							break;
						case -30:
							resultStr = "取消支付";
							break;
						case -32:
							resultStr = "订单已经提交，支付结果未知";
							break;
					}
					Toast.makeText(getApplicationContext(), resultStr,Toast.LENGTH_LONG).show();
				}

			});
		}
	}
	
	private PayOrderInfo buildOrderInfo() {
		// A random UUID gives each order its own cooperator serial.
		String orderSerial = UUID.randomUUID().toString();
		String goodsName = "钻石";
		String price = payMoney;
		String zoneId = this.zoneId;
		// An empty price becomes "0"; the price must otherwise be an integer count of cents, for
		// example "600" for 600 cents, because "6.00" makes Long.parseLong throw
		// NumberFormatException out of pay.
		if (TextUtils.isEmpty(price)) {
			price = "0";
		}
		
		PayOrderInfo payOrderInfo = new PayOrderInfo();
		payOrderInfo.setCooperatorOrderSerial(orderSerial);
		payOrderInfo.setProductName(goodsName);
		payOrderInfo.setTotalPriceCent(Long.parseLong(price));
		payOrderInfo.setRatio(1);
		// The zone id travels with the order as its ext info.
		payOrderInfo.setExtInfo(zoneId);
		return payOrderInfo;
	}
	
	//注销
	
	public void logout(){
		System.out.println("===注销===bball logout()===");
		// Logs in again at once with the last login target; if login was never called, both values
		// are null.
		BDGameSDK.logout();
		login(loginGameobject,loginCallback);
	}
	
	private void setSuspendWindowChangeAccountListener() {
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				String resStr= "";
				// Code 0 sends "1|token|uid" and -21 sends "2" to the fixed method "changeAccount"
				// on initGameobject; other codes do nothing.
				switch (resultCode) {
					case 0:
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
						resStr = "1"+"|"+getLoginAccessToken()+"|"+getLoginUid();
						System.out.println("===切换账号成功======"+resStr);
						unitySendMessage(initGameobject, "changeAccount",resStr);
						break;
					case -21:
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
						resStr = "2";
						unitySendMessage(initGameobject, "changeAccount",resStr);
						break;
				}
			}
		});
	}
	
	private void setSessionInvalidListener() {
		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				// Only code 0 starts a new login; other codes are ignored.
				switch (resultCode) {
				case 0:
					login(loginGameobject,loginCallback);
					break;
				}
			}
		});
	}
	
	//退出
	public void exit(String gameObject, String callback) {
		System.out.println(gameObject+"========exit()======" + callback);
		
		exitGameobject = gameObject;
		exitCallback = callback;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unity gets "112107" only when the SDK calls onGameExit.
				BDGameSDK.gameExit(MainActivity.this, new OnGameExitListener() {
					@Override
					public void onGameExit() {
						System.out.println(exitGameobject+"========onGameExit()======" + exitCallback);

						unitySendMessage(exitGameobject, exitCallback, "112107");

					}
				});
			}
		});
	}
	
	
	  @Override
	    public void finish() {
	        super.finish();
		    // Removes the float view that initWindow showed after login.
		    BDGameSDK.closeFloatView(this);
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	        // Both objects are created in onCreate, so they exist in every lifecycle callback that
	        // follows.
	        mActivityAdPage.onResume();
	        mActivityAnalytics.onResume();
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	        mActivityAdPage.onStop();
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        mActivityAdPage.onPause();
	        mActivityAnalytics.onPause();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        mActivityAdPage.onDestroy();
	    }
	    
	    
	    public void showUpdataDialog(final String downloadUrl,final String cancelDownloadCallObjectName,final String cancelDownloadCallback,
	    		final String oldVersion,final String newVersion) {
	    	// Fields hold the values for the later download and install; the dialog itself uses
	    	// the final parameters.
	    	this.downloadUrl = downloadUrl;
	    	this.cancelDownloadCallback = cancelDownloadCallback;
	    	this.cancelDownloadCallObjectName = cancelDownloadCallObjectName;
	    	this.oldVersion = oldVersion;
	    	this.newVersion = newVersion;
	    	
	    	System.out.println("downloadUrl======:"+downloadUrl);
	    	System.out.println("cancelDownloadCallback======:"+cancelDownloadCallback);
	    	System.out.println("cancelDownloadCallObjectName======:"+cancelDownloadCallObjectName);
	    	
	    	runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builer = new AlertDialog.Builder(MainActivity.this);
			        builer.setTitle("BT战争版本升级");
			        builer.setMessage("【建议在wifi环境下载】\n 当前版本:"+oldVersion+" 最新版本:"
			        		+newVersion);
			        // Not cancelable, so the dialog closes only through one of its two buttons.
			        builer.setCancelable(false);
			        //点退出游戏时通知游戏取消下载
			        builer.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// "2" tells Unity that the player declined the update.
			            	unitySendMessage(cancelDownloadCallObjectName, cancelDownloadCallback,"2");
			            }
			        });
			        builer.setPositiveButton("更新版本", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                Log.i(TAG, "下载apk更新");
			                downLoadApk();
			            }
			        });
			        AlertDialog dialog = builer.create();
			        dialog.show();
				}
			});
			
	    }
	    
	    protected void downLoadApk() {
            // Passed to DownLoadManager with the URL; it cannot be cancelled, so the player waits
            // for the download to finish or fail.
            final ProgressDialog pd; // 进度条对话框
            pd = new ProgressDialog(MainActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在下载更新...");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            // Downloads off the main thread; on any exception the dialog is dismissed and
            // DOWN_ERROR goes to the handler, so the toast is shown on the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = DownLoadManager.getFileFromServer(downloadUrl, pd);
                        // Waits three seconds after the download before starting the install.
                        sleep(3000);
                        installApk(file);
                        pd.dismiss(); // 结束掉进度条对话框
                    } catch (Exception e) {
                        pd.dismiss();
                    	Message msg = new Message();
                        msg.what = DOWN_ERROR;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
	    
	    /**
	     * Created without a Looper argument, so it binds to the thread that constructs the
	     * activity, which is the main thread.
	     */
	    Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case UPDATA_NONEED:
                    Toast.makeText(getApplicationContext(), "不需要更新",
                            Toast.LENGTH_SHORT).show();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
                            Toast.LENGTH_LONG).show();
                    break;
                case DOWN_ERROR:
                    // 下载apk失败
                    Toast.makeText(getApplicationContext(), "下载新版本失败",
                            Toast.LENGTH_LONG).show();
                    break;
                }
            }
        };
	    
	    protected void installApk(File file) {
	        // ACTION_VIEW with the package-archive MIME type hands the downloaded file to the
	        // system installer.
	        Intent intent = new Intent();
	        // 执行动作
	        intent.setAction(Intent.ACTION_VIEW);
	        // 执行的数据类型
	        intent.setDataAndType(Uri.fromFile(file),
	                "application/vnd.android.package-archive");
	        startActivity(intent);
	        // "1" tells Unity the install was started; this runs on the download thread.
	        unitySendMessage(cancelDownloadCallObjectName, cancelDownloadCallback, "1");
	    }
	    
	    private void unitySendMessage(String objectName, String callback, String param) {
			// Calls the named method on the named Unity game object with a single string argument.
			UnityPlayer.UnitySendMessage(objectName, callback, param);
		}
}
