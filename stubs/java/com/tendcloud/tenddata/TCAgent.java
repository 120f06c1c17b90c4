package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * 替身：TalkingData统计SDK，事件只写入logcat（标签 TalkingData），不发送。
 */
public class TCAgent {

	public static void onEvent(Context context, String eventId) {
		Log.i("TalkingData", "onEvent " + eventId);
	}
}
