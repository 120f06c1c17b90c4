/*
 * Robolectric test of the launcher that hands game data to the pay SDK. The Bundle keys gameId,
 * channelId, userId and sid given to PaySdkLauncher end up in the matching CommonVars fields. The
 * init result arrives through an SDKCallbackListener.
 */
package cn.uc.gamesdk.sa.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.talveto.component.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaySdkLauncherTest {

	@Test
	public void initHandsTheGameKeysToThePaySdk() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Registers free space, which the test needs for the pay SDK init to succeed.
		TestSupport.registerFreeSpace(activity);
		Bundle data = new Bundle();
		data.putString("gameId", "123");
		data.putString("channelId", "ch9");
		data.putString("userId", "u1");
		data.putString("sid", "s-1");
		final StringBuilder answer = new StringBuilder();

		PaySdkLauncher launcher = new PaySdkLauncher(data);
		// The pay SDK must report itself available before init is attempted.
		assertTrue(launcher.isAvailable());
		// The listener's answer is checked right after init returns, so the test relies on init
		// calling back before it returns.
		launcher.init(activity, data, new SDKCallbackListener() {
			@Override
			public void onSuccessful(int status, Response response) {
				answer.append("ok");
			}

			@Override
			public void onErrorResponse(SDKError error) {
				// A failure writes its message into the answer, so a failed run shows that message
				// in the assertion below.
				answer.append(error.getMessage());
			}
		});
		assertEquals("ok", answer.toString());
		assertEquals("123", CommonVars.GAME_ID);
		assertEquals("ch9", CommonVars.CHANNEL_ID);
		assertEquals("u1", CommonVars.USER_ID);
		assertEquals("s-1", CommonVars.SESSION_ID);
		// The business id is not in the Bundle and is still expected to be set to "JY".
		assertEquals("JY", CommonVars.GAME_BIZ_ID);
	}
}
