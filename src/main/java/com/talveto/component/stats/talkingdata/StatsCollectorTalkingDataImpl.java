/*
 * Forwards named analytics events to TalkingData's TCAgent, passing the component manager's main
 * activity as context.
 */
package com.talveto.component.stats.talkingdata;

import com.talveto.component.ComponentManager;
import com.tendcloud.tenddata.TCAgent;

/**
 * TalkingData统计
 */
public class StatsCollectorTalkingDataImpl {

	public static void onEvent(String eventId) {
		TCAgent.onEvent(ComponentManager.getMainActivity(), eventId);
	}
}
