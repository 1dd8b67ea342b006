/*
 * Singleton front end that the game calls to set up the SDK, log in, pay and reach plugins. init
 * stores the user and pay listeners and fetches the submit config, plus the remote SDK config when
 * enabled. Only after those replies does it initialize the user and pay SDKs from SDKContainer and
 * post InitEvent. login and pay check StatusManager state (init success, the logging and paying
 * locks) and DataManager's login flag. They report refusals through UserSDKCallback or
 * PaySDKCallback, and otherwise hand work to the child SDK on the UI thread and post an event on
 * BusProvider. release clears the state in DataManager, OrderManager and StatusManager.
 */
package com.fenmetix.libsupersdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.event.InitEvent;
import com.fenmetix.libsupersdk.event.LoginEvent;
import com.fenmetix.libsupersdk.event.PayEvent;
import com.fenmetix.libsupersdk.event.SubmitSwitchEvent;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.isdk.TaskHandler;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.manager.OrderManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.sdk.SDKContainer;
import com.fenmetix.libsupersdk.sdk.SuperContainer;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.MetaInfMd5Util;
import com.fenmetix.libsupersdk.util.SDKUtil;
import com.fenmetix.libsupersdk.util.ThreadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperSDKInst 
{
	/*#############——构造方法——################################################*/
	private SuperSDKInst(){
		
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads making the first call at
	 * once still share one object.
	 */
	public static synchronized SuperSDKInst instance(){
		if(instance==null){
			instance=new SuperSDKInst();
		}
		return instance;
	}

	/**
	 * Sets the listeners before any network call, so callbacks fired during setup already have
	 * somewhere to go. Steps run as nested callbacks: submit config, then the optional SDK config,
	 * then initSDK. If a reply never arrives, the child SDKs are never initialized.
	 */
	public void init(ISDKListener userListener, ISDKListener payListener) {

		UserSDKCallback.getInstance().setSDKListener(userListener);
		PaySDKCallback.getInstance().setSDKListener(payListener);
		OrderManager.getInstance().initQueryOrder(DataManager.getInstance().getActivity());
		
		//获取推送设置，获取完成后再初始化SDK
		HttpManager.getSubmitConfig(new IInfoListener() {
			
			@Override
			public void onGotInfo(AResData result) {
				// 推送服务参数保存
				DataHelper.instance().setSubmitConfig(result.getData());
				
				Map<String, String> submitConfig = result.getData();
				if(submitConfig != null) {
					// Boolean.parseBoolean gives false for null or any text but "true" (any case),
					// so a missing "sdk_log_switch" turns debug logging off.
					LogUtil.setDebugMode(Boolean.parseBoolean(submitConfig.get("sdk_log_switch")));
				}
		        
		        if(DataManager.getInstance().isEnableRemoteSdkConfig()) {
		        	//获取远程sdk配置，获取完成后再调用init
		            SDKUtil.getSdkConfig(new IInfoListener() {
						
						@Override
						public void onGotInfo(AResData result) {
							// sdk配置参数保存
							DataHelper.instance().setSdkConfig(result.getData());
							
							//调用子sdk初始化方法
					        initSDK();
						}
					});
		        } else {
		        	//调用子sdk初始化方法
			        initSDK();
		        }
			}
		});


	}
	
	/**
	 * Schedules the child SDK setup on the UI thread and the META-INF hashing on a worker thread.
	 * The hashing is kept off the UI thread because it reads files.
	 */
	private void initSDK() {
		//first:调用子sdk的初始化
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                //调用sdk的初始化方法
                if (SDKContainer.instance().getUserSDK() != null && SDKContainer.instance().getPaySDK() != null) {
                    SDKContainer.instance().getUserSDK().init(DataManager.getInstance().getActivity());
                    SDKContainer.instance().getPaySDK().init(DataManager.getInstance().getActivity());
                }

                //post初始化完成事件
                BusProvider.getInstance().post(new InitEvent());
            }
        });

        //second:在工作线程读取META-INF并计算MD5
        ThreadUtil.runOnWorkerThread(new TaskHandler() {
            @Override
            public void run() {
                // The MD5 is only logged here; initMetaInfoMd5 is handed the current activity from
                // DataManager.
                String md5Value = MetaInfMd5Util.initMetaInfoMd5(DataManager.getInstance().getActivity());
                LogUtil.d("META-INF MD5 value:" + md5Value);
            }
        });
	}

    /**
     * With no user SDK, falls back to asking whether the plugin derived from the sdk id subscribes
     * to the function name.
     */
    public boolean isSupported(String func) {
        if (SDKContainer.instance().getUserSDK() != null) {
            return SuperContainer.instance().isSupported(SDKContainer.instance().getUserSDK(), func);
        } else {
            return isSubscribed(func);
        }
    }
	
	/**
	 * Runs on the UI thread. It calls the user SDK if present, then always republishes the same
	 * name and args as a plugin topic.
	 */
	public void call(final String func, final Map<String, String> args) {
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                if (SDKContainer.instance().getUserSDK() != null) {
                    SuperContainer.instance().call(SDKContainer.instance().getUserSDK(), func, args);
                }

                // post wraps the delivery in a further UI-thread task, separate from this one.
                post(func, args);
            }
        });
	}

    public boolean isSubscribed(String topic) {
        // The plugin name comes from the sdk id; id "12" gives "com.fenmetix.supersdk.plugin.12".
        return isSubscribed("com.fenmetix.supersdk.plugin." + DataManager.getInstance().getSdkId(), topic);
        }

    public boolean isSubscribed(String pluginName, String topic) {
        return SuperContainer.instance().isSubscribed(pluginName, topic);
    }

    /**
     * Hands the topic to SuperContainer on the UI thread, whatever thread the caller is on.
     */
    public void post(final String topic, final Map<String, String> args) {
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                SuperContainer.instance().post(topic, args);
            }
        });
    }
	
	/**
	 * synchronized so the init check, the duplicate check and the logging lock happen as one step
	 * against other login callers.
	 */
	public synchronized void login(){
			readyToLogin();
	}
	
	/**
	 * Device info collection and SubmitSwitchEvent happen before the init check, so they occur
	 * even when login is then refused.
	 */
	private void readyToLogin() {
		//收集用于登陆提交的设备信息
    	DataManager.getInstance().initDeviceInfo();
		
		//写入开关信息
		ThreadUtil.runOnUiThread(new TaskHandler() {
			@Override
			public void run() {
				BusProvider.getInstance().post(new SubmitSwitchEvent());
			}
		});
		
		//检测初始化是否成功
		if (!StatusManager.isInitSuccess()) {
			LogUtil.d("[LOGIN]: 必须先初始化，才能调起登录");
			UserSDKCallback.getInstance().loginFail(new ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, "必须先初始化，才能调起登录"));
			return;
		}
		
		//检测当前是否在登录中
		if (StatusManager.isLogging()) {
			LogUtil.d("正在登录，请不要重复点击");
			return;
		}
	
		//锁定登陆状态
		StatusManager.lockLoggingStatus();
		
		LogUtil.d("Login");

        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                //调用子sdk登陆方法
                if (SDKContainer.instance().getUserSDK() != null) {
                    // If there is no user SDK, LoginEvent is still posted, so bus subscribers can
                    // handle the login.
                    SDKContainer.instance().getUserSDK().login();
                }

                //发送登陆事件
                BusProvider.getInstance().post(new LoginEvent());
            }
        });
	}
	
	public boolean isLogin(){
		return DataManager.getInstance().isLogin();
	}
	
	public void release(){
		DataManager.getInstance().reset();
		OrderManager.getInstance().reset();
		StatusManager.resetStatus();
	}
	
	/**
	 * synchronized so the paying check and lock cannot interleave between two pay calls.
	 */
	public synchronized void pay(SSDKPayInfo info) {
		//检测当前是否在支付中
		if(StatusManager.isPaying()) {
    		LogUtil.d("正在支付，请不要重复支付");
    		return;
        }
		
		//锁定支付状态
		StatusManager.lockPayingStatus();
		
		//检测用户是否登陆
		if (!DataManager.getInstance().isLogin()) {
			LogUtil.e("[PAY] 请先登录");

			PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.USER_INFO_NULL, "请先登录"));
			return;
		}
		
		//检测支付信息是否合法
		if(info.getUid() == null || info.getUid().equals("")){
			
			LogUtil.e("[PAY] uid不能为null或空");

			PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.SSDKPAYINFO_INCOMPLETE, "uid不能为null或空"));
			return;
		}
		
		//检测角色等级必须为数字
		try {
			// Only a whole number passes: "12" is accepted, while "12.5", "" or null throw
			// NumberFormatException and end in payFail.
			Integer.parseInt(info.getRoleGrade());
		} catch(NumberFormatException e) {
			LogUtil.e("[PAY] 角色等级必须是整型", e);
			
			PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.PAY_INFO_INCOMPLETE, "角色等级必须是整数"));
			return;
		}
		
		//检测cp_order_id的长度不能超过30
		if (info.getCpOrderId().length() > CP_ORDER_ID_MAX_LENGTH) {
			LogUtil.d("[PAY] cp order id 长度不能超过30");

			PaySDKCallback.getInstance().payFail(
					new ErrorInfo(ErrorAction.PAY_INFO_INCOMPLETE, "cp order id 长度不能超过30"));
			return;
		}

		// Values are copied into final locals so the UI-thread task below can read them.
		final PaymentData paymentData = new PaymentData(info);

		final String isWebPay = info.getIsYCWebPay();
		LogUtil.d("[PAY] isWebPay" + isWebPay);
		final String webPayUrl = info.getYCWebPayUrl();
		final String productId = info.getProductId();
		final String serverId = info.getServerId();
		final String superSdkUid = info.getUid();
		final String paymentName = info.getProductName();
		final String paymentDesc = info.getProductDesc();
		final String appdata = info.getAppData();
		final String orderAmount = info.getOrderAmount();
		final String isVoucherWebPay = info.getIsVoucherWebPay();
		final String extra = info.getExtra();

		paymentData.setSuperSDKUid(info.getUid());

		ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
				//若 isWebPay == true 则启动外部的网页支付
				LogUtil.d("[PAY] isWebPay:" + isWebPay);
				// Only the exact lowercase "true" selects web pay; "TRUE" or "false" goes to the
				// pay SDK branch.
				if(isWebPay.equals("true")){
					LogUtil.d("[PAY] WebPay");

					String orderId;
					String playerId;
					try {
						// appdata must be JSON with orderId and playerId. A bad value is answered
						// as a failed pay.
						JSONObject appDataJsonObject = new JSONObject(appdata);
						orderId = appDataJsonObject.getString("orderId");
						playerId = appDataJsonObject.getString("playerId");
					} catch (JSONException e) {
						PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.PAY_INFO_INCOMPLETE, "app_data 需含 orderId 和 playerId"));
						return;
					}

					String url = webPayUrl ;

					// Each value is passed through Uri.encode so spaces and '&' cannot break the
					// query; "Gold Pack" becomes "Gold%20Pack". Because the string starts with
					// '?', webPayUrl is expected to carry no query of its own.
					String params = String.format("?serverId=%s" +
									"&paymentId=%s" +//product id
									"&playerId=%s" +
									"&superSdkUid=%s" +
									"&serverOrderId=%s" +
									"&paymentName=%s" +
									"&paymentDesc=%s" +
									"&payAmount=%s" +
									"&isVoucherWebPay=%s" +
									"&extra=%s",
							Uri.encode(serverId),
							Uri.encode(productId),
							Uri.encode(playerId),
							Uri.encode(superSdkUid),
							Uri.encode(orderId),
							Uri.encode(paymentName),
							Uri.encode(paymentDesc),
							Uri.encode(orderAmount),
							Uri.encode(isVoucherWebPay),
							Uri.encode(extra));
					url = url + params;
					// ACTION_VIEW with an http(s) URL opens it in whichever app handles links,
					// normally a browser.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					DataManager.getInstance().getActivity().startActivity(intent);
					// The result comes through the game's server, not this SDK, so the lock ends here.
					StatusManager.unlockPayingStatus();
				}else{
					//调用子sdk中账号充值方法
					LogUtil.d("[PAY] post PayEvent");

	                // PayEvent is posted with the same PaymentData even when no pay SDK is
	                // registered, so bus subscribers can take the order.
	                if(SDKContainer.instance().getPaySDK() != null){
	                    SDKContainer.instance().getPaySDK().pay(paymentData);
	                }

					PayEvent event =  new PayEvent();
					event.setPaymentData(paymentData);
					BusProvider.getInstance().post(event);
				}
            }
        });
	}

	/**
	 * The deprecated methods below only delegate to DataManager and keep no state here.
	 */
	@Deprecated
	public Activity getmActivity() {
		return DataManager.getInstance().getActivity();
	}

	@Deprecated
	public boolean isDebug() {
		return DataManager.getInstance().isDebug();
	}

	@Deprecated
	public void setHasExitDialog(boolean hasExitDialog) {
		DataManager.getInstance().setHasExitDialog(hasExitDialog);
	}

	@Deprecated
	public boolean isLandScape() {
		return DataManager.getInstance().isLandScape();
	}

	@Deprecated
	public String getAppChannelId() {
		return DataManager.getInstance().getAppChannelId();
	}
	
	@Deprecated
	public void setServerId(int serverId) {
		// The int is stored as its decimal text, so 7 becomes "7".
		DataManager.getInstance().setServerId(String.valueOf(serverId));
	}
	
	@Deprecated
	public void setSdkReqUrl(String url) {
		// Despite its name, this sets DataManager's login request URL.
		DataManager.getInstance().setLoginReqUrl(url);
	}
	
	/**
	 * Set only by instance(), which guards the creation.
	 */
	private static SuperSDKInst instance; 
	
	//游戏服务器生成的order_id的长度不能超过30
	private static final int CP_ORDER_ID_MAX_LENGTH = 30;
}
