/*
 * Carries out a purchase through the pay SDK. pay stores the request and its callback in fields,
 * then builds an Intent holding the app name, the price as a decimal string and the product name.
 * It hands that Intent to SDKCore.pay together with the main activity. The SDK's listener later
 * reports the outcome through whichever callback is stored in the field at that moment. An
 * exception thrown while starting the payment reports failure right away.
 */
package com.talveto.component.plugin.uc;

import android.content.Intent;
import android.util.Log;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.commons.SDKProtocolKeys;

import com.talveto.component.ComponentManager;
import com.talveto.component.DefaultPlugin;
import com.talveto.component.pay.IPayCallback;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.pay.PayInfo;

import java.util.HashMap;

public class PaySpiUCImpl implements IPaySpi {

    private String LOG_TAG = "UC~~~~~~";
    private DefaultPlugin plugin = null;
    private HashMap<String, String> payCode = new HashMap<String, String>();

	private PayInfo payInfo = null;
	/**
	 * Read by the SDK listener when the result arrives, so each pay call overwrites the callback
	 * an earlier, still pending call would have used.
	 */
	private IPayCallback payCallback = null;
    
    @Override
    public void pay(PayInfo info, IPayCallback cb) {
    	
		Log.d(LOG_TAG, "PaySpiUCImpl   ============  start Pay" + info.getProductName());
		payInfo = info;
		payCallback = cb;
		
		Intent intent = new Intent();
		intent.putExtra(SDKProtocolKeys.APP_NAME, "欢乐盖大楼2"); // 请填写您的应用名称，须与 SDK 申请范本所填写内容一致。
		// Double.toString formats the price, so a price of 6 is sent as "6.0".
		intent.putExtra(SDKProtocolKeys.AMOUNT, Double.toString(info.getPrice()));
		intent.putExtra(SDKProtocolKeys.PRODUCT_NAME, info.getProductName());
        try {
            SDKCore.pay(ComponentManager.getMainActivity(), intent, new SDKCallbackListener() {
            	
                @Override
                public void onSuccessful(int status, Response response) {
                	// Only a response of type 101 reports success; any other successful status
                	// produces no callback at all.
                	if (response.getType() == 101) {
                		//支付成功
        				response.setMessage("00");
        				payCallback.callback(true, "success", "");
        				Log.d(LOG_TAG, "SDKCore.pay==SUCCESS");

                    }
                }

                @Override
                public void onErrorResponse(SDKError error) {
                	//支付失败
                	payCallback.callback(false, "failure", "");
                	Log.d(LOG_TAG, "SDKCore.pay==ERROR " + error.getMessage());
                }
            });
        } catch (Exception e) {
            // Covers failures thrown while starting the payment, as opposed to errors the SDK
            // reports later through onErrorResponse.
            e.printStackTrace();
            //支付失败
            payCallback.callback(false, "failure", "");
        }
        
	}
    
	public void setPlugin(DefaultPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public String getName() {
		return "uc";
	}
}
