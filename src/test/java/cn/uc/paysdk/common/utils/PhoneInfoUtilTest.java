package cn.uc.paysdk.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoUtilTest {

	@Test
	public void operatorFromMncCode() {
		// The full MCC+MNC code is mapped. A code that is not recognised gives 0, not an
		// exception.
		assertEquals(PhoneInfoUtil.CHINA_MOBILE, PhoneInfoUtil.getOperatorByMnc("46007"));
		assertEquals(PhoneInfoUtil.CHINA_UNICOM, PhoneInfoUtil.getOperatorByMnc("46001"));
		assertEquals(PhoneInfoUtil.CHINA_TELECOM, PhoneInfoUtil.getOperatorByMnc("46011"));
		assertEquals(0, PhoneInfoUtil.getOperatorByMnc("abc"));
	}

	@Test
	public void mccMncAndOperatorFromTheSim() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM operator set, both parts are empty strings.
		assertArrayEquals(new String[] { "", "" }, PhoneInfoUtil.getMccMnc(context));
		shadowOf(tm).setSimOperator("46002");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// The first three digits are the MCC and the rest are the MNC: "46002" gives "460" and
		// "02".
		assertArrayEquals(new String[] { "460", "02" }, PhoneInfoUtil.getMccMnc(context));
		assertEquals("46002", PhoneInfoUtil.getOperator(context));
	}
}
