package com.talveto.component.plugin.uc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.pay.PayDispatcher;

import com.talveto.component.ComponentManager;
import com.talveto.component.MainActivity;
import com.talveto.component.TestSupport;
import com.talveto.component.pay.IPayCallback;
import com.talveto.component.pay.PayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

	private final List<String> results = new ArrayList<String>();
	private final IPayCallback callback = new IPayCallback() {
		@Override
		public void callback(boolean success, String msg, String extra) {
			results.add(success + "/" + msg);
		}
	};

	@Before
	public void freshPaySdk() {
		// 每个测试如同新进程：支付模块尚未加载
		DexLoader.destroy();
	}

	/**
	 * paid is static in PayDispatcher, so it is reset for later tests.
	 */
	@After
	public void tearDown() {
		PayDispatcher.setPaid(false);
	}

	@Test
	public void payReachesThePayModuleThroughComponentManager() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The delayed init thread is stopped and initSDK is called directly, so the pay module
		// loads within this test. Free space must be registered first.
		TestSupport.stopUcInit();
		TestSupport.registerFreeSpace(activity);
		new UCPlugin().initSDK();
		assertEquals(true, new File(activity.getFilesDir(), "UCPaySDK/jars/ucpay.jar").exists());

		PayInfo info = new PayInfo("金币", 6.0);
		// By default the order is answered as unpaid, which gives "false/failure".
		ComponentManager.pay(info, callback);
		Bundle order = PayDispatcher.getInstance().getLastOrder();
		assertEquals("欢乐盖大楼2", order.getString("app_name"));
		// The amount reaches the order as the string "6.0".
		assertEquals("6.0", order.getString("order_amount"));
		assertEquals("金币", order.getString("product_name"));

		PayDispatcher.setPaid(true);
		ComponentManager.pay(info, callback);

		// 退出支付SDK后，支付直接失败
		SDKCore.exitSDK(activity);
		ComponentManager.pay(info, callback);
		// One result per pay call, in call order.
		assertEquals(Arrays.asList("false/failure", "true/success", "false/failure"), results);
	}
}
