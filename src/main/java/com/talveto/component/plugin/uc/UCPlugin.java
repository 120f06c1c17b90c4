/*
 * Connects the component framework to the game SDK and exposes PaySpiUCImpl as its payment
 * service, with no user center. init starts a background thread that sleeps ten seconds and then
 * calls initSDK. initSDK registers the pay-init and SDK-init listeners before calling the SDK's
 * init, then reports the create lifecycle event. The resume, pause and destroy hooks forward the
 * matching lifecycle events to the SDK. onExit hands the exit decision to the SDK's exit flow.
 */
package com.talveto.component.plugin.uc;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.SDKConst;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.iface.open.UCGameSDKStatusCode;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.talveto.component.ComponentManager;
import com.talveto.component.DefaultPlugin;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.usercenter.IUserCenterSpi;

public class UCPlugin extends DefaultPlugin {

    private String LOG_TAG = "UC~~~~~~";
    /**
     * Created with the plugin and linked back to it in the constructor; getPay returns this same
     * instance every time.
     */
    private PaySpiUCImpl paySpi = new PaySpiUCImpl();
    private DefaultPlugin plugin = null;
    
    /**
     * Starts as an empty string and changes only through setUid.
     */
    private String uid = "";
    
	public UCPlugin(){
		paySpi.setPlugin(this);
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getName() {
		return "uc";
	}
	
	@Override
	public void init(){
		// 延迟 10 秒后在后台线程中初始化 SDK。
		super.init();
		Log.d(LOG_TAG, "init++++++++++++++++++");
	    Thread thread = new Thread(new Runnable(){  
            @Override
            public void run() {  
            	try {
					// An interrupt during the ten-second wait skips initSDK entirely, so the SDK
					// is never initialized on that run.
					Thread.sleep(10000);
					initSDK();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
            }  
	    });  
	    thread.start();  
	}
	
	protected void initSDK() {

		// setCallback 相关的接口放在 init 之前执行。

		UCGameSdk.defaultSdk()
				.setCallback(SDKConst.PAY_INIT_LISTENER,
						mInitSdkCallbackListener);

		UCGameSdk.defaultSdk().setCallback(SDKConst.SDK_INIT_LISTENER, new UCCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String msg) {
            	Log.d(LOG_TAG, "init-----callback"); 
                switch (statusCode) {
                    case UCGameSDKStatusCode.SUCCESS:
                    	Log.d(LOG_TAG, "UCGameSDKStatusCode.SUCCESS"); 
                        break;
                    default:
                        String errorMsg = TextUtils.isEmpty(msg) ? "SDK occur error!" : msg;
                        Log.d(LOG_TAG, "AppActivityon:sdkinit msg=" + errorMsg); 
                        break;
                }
            }
        });
		

		try {
			Bundle bundle = new Bundle();
			// Init failures are only logged; the create lifecycle call below still runs
			// afterwards.
			UCGameSdk.defaultSdk().init(ComponentManager.getMainActivity(), bundle);
		} catch (Exception e) {
			Log.e(LOG_TAG, "SDK初始化失败:" + e);
		}

		// Sent right after init, so it reaches the SDK about ten seconds after init() started the
		// thread, not at activity creation.
		UCGameSdk.defaultSdk().lifeCycle(ComponentManager.getMainActivity(), ActivityLifeCycle.LIFE_ON_CREATE);
	}
	
    /**
     * Listener for the pay side's initialization, registered in initSDK before the SDK's init; it
     * only logs the result.
     */
    private SDKCallbackListener mInitSdkCallbackListener = new SDKCallbackListener() {
        @Override
        public void onSuccessful(int status, Response response) {
            Log.d(LOG_TAG, "支付初始化成功，可以调用支付接口了");
        }

        @Override
        public void onErrorResponse(SDKError error) {
            Log.e(LOG_TAG, "支付初始化失败:" + error);
        }
    };

	@Override
	public IUserCenterSpi getUserCenter() {
		return null;
	}

	@Override
	public IPaySpi getPay() {
		return paySpi;
	}
	
	@Override
	public Boolean onExit() {
		UCGameSdk.defaultSdk().exit(ComponentManager.getMainActivity(), new UCCallbackListener<String>(){
			@Override
			public void callback(int statusCode, String data)
			{
				if(UCGameSDKStatusCode.SDK_EXIT == statusCode)
				{
					ComponentManager.getMainActivity().finish();
					System.exit(0);
		        } 
		    }
		});
		// Returning false leaves the exit to the SDK callback. That callback finishes the main
		// activity and ends the process only when the status equals SDK_EXIT; any other status
		// keeps the app running.
		return false;
	}
	
	 
	@Override
	public void onResume() {
		super.onResume();
		// Resume, pause and destroy forward the matching events to the SDK after the base class
		// handles them.
		UCGameSdk.defaultSdk().lifeCycle(ComponentManager.getMainActivity(), ActivityLifeCycle.LIFE_ON_RESUME);	
	}
		
	@Override
	public void onPause() {
		super.onPause();
		UCGameSdk.defaultSdk().lifeCycle(ComponentManager.getMainActivity(), ActivityLifeCycle.LIFE_ON_PAUSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UCGameSdk.defaultSdk().lifeCycle(ComponentManager.getMainActivity(), ActivityLifeCycle.LIFE_ON_DESTROY);
	}
}
