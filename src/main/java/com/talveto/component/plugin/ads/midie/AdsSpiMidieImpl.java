/*
 * Serves ad requests by playing a rewarded video through the video SDK, reports the outcome to the
 * caller's callback, and logs a stats event for each attempt and result. init must run first,
 * since it binds the main activity and initializes the SDK. showAds and showPush both route to
 * playVideo. A finished play or a download action counts as success, while an unavailable video or
 * a failed play reports failure.
 */
package com.talveto.component.plugin.ads.midie;

import android.app.Activity;
import android.util.Log;

import com.md.listener.OnPlayListenner;
import com.md.videosdkshell.VideoSdk;
import com.talveto.component.ComponentManager;
import com.talveto.component.ads.IAdsCallback;
import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.stats.talkingdata.StatsCollectorTalkingDataImpl;

public class AdsSpiMidieImpl implements IAdsSpi {

	static String ADLOG = "videoadlog~~~~~";
	
	private Activity activity;

	private void playVideo(final IAdsCallback cb) {
		Boolean isCanPlay = VideoSdk.isCanPlay();
		if(isCanPlay){
			StatsCollectorTalkingDataImpl.onEvent("ads->md");
		
			/**
			 * 激励视频调用方法
			 */
			VideoSdk.playStimulateVideo(false, new OnPlayListenner() {

				@Override
				public void onPlayFinish() {
					//做广告播放结束后逻辑处理
					Log.w(ADLOG, "onPlayFinish~~~~~~");
					cb.callback(true, "", "");
					StatsCollectorTalkingDataImpl.onEvent("ads->md->ok");
				}

				@Override
				public void onPlayFail(String reason) {
					Log.w(ADLOG, "onPlayFail~~~~~~");
					
					handleFailed(cb);
					StatsCollectorTalkingDataImpl.onEvent("ads->md->fail");
				}

				@Override
				public void onDownloadAction() {
					Log.w(ADLOG, "onDownloadAction~~~~~~");
					cb.callback(true, "", "");
					StatsCollectorTalkingDataImpl.onEvent("ads->md->download");
				}

			});
		}else{
			 // When the SDK reports nothing playable, the caller gets failure at once and no stats
			 // event is recorded.
			 handleFailed(cb);
		}
		
	}

	@Override
	public void showAds(IAdsCallback cb) {
		playVideo(cb);
	}
	
	@Override
	public void showPush(IAdsCallback cb) {
		showAds( cb);
	}
	
	@Override
	public void checkRewards(final IAdsCallback cb) {

	}
	

	
	private void handleFailed(IAdsCallback cb) {
		cb.callback(false, "", "");
	}

	@Override
	public void init() {
		
		activity = ComponentManager.getMainActivity();
	
		VideoSdk.init(activity);

	}
}
