package com.talveto.component.ads;

import static org.junit.Assert.assertEquals;

import com.talveto.component.MainActivity;
import com.talveto.component.TestSupport;
import com.talveto.component.plugin.ads.midie.AdsSpiMidieImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

	/**
	 * A new test instance is made per test, so results starts empty each time.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();
	private final IAdsCallback callback = new IAdsCallback() {
		@Override
		public void callback(boolean success, String msg, String extra) {
			results.add(success);
		}
	};

	@After
	public void tearDown() throws Exception {
		// Stops the delayed UC init thread, so it cannot outlive this test.
		TestSupport.stopUcInit();
	}

	@Test
	public void videoPlaysAfterStartAndNotAfterDestroy() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		AdsAgent.getInstance().showVideo(callback);
		new AdsSpiMidieImpl().showPush(callback);
		// Each call reports success and logs two TalkingData events: the attempt and its "ok".
		assertEquals(Arrays.asList(true, true), results);
		assertEquals(Arrays.asList("onEvent ads->md", "onEvent ads->md->ok", "onEvent ads->md", "onEvent ads->md->ok"),
				talkingDataEvents());

		// After destroy, showVideo reports failure and logs no event, so the count stays at 4.
		controller.pause().stop().destroy();
		AdsAgent.getInstance().showVideo(callback);
		assertEquals(Arrays.asList(true, true, false), results);
		assertEquals(4, talkingDataEvents().size());
	}

	private static List<String> talkingDataEvents() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
			events.add(item.msg);
		}
		return events;
	}
}
