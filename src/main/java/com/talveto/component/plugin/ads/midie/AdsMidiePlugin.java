/*
 * Plugs a rewarded-video ad provider into the component framework, and supplies no payment
 * service. The constructor builds and initializes the ad implementation, then init registers it
 * with the shared AdsAgent. onDestroy shuts the video SDK down against the main activity.
 */
package com.talveto.component.plugin.ads.midie;

import com.md.videosdkshell.VideoSdk;
import com.talveto.component.ComponentManager;
import com.talveto.component.DefaultPlugin;
import com.talveto.component.ads.AdsAgent;
import com.talveto.component.pay.IPaySpi;

public class AdsMidiePlugin extends DefaultPlugin {

    private AdsSpiMidieImpl adsSpi = null;

    public AdsMidiePlugin() {
        // adsSpi is assigned before init() runs because init hands it to AdsAgent; reversing the
        // order would register null.
        adsSpi = new AdsSpiMidieImpl();
        adsSpi.init();
        init();
    }

    @Override
    public String getName() {
        return "ads-midie-plugin";
    }

    @Override
    public IPaySpi getPay() {
        return null;
    }

    @Override
    public void init() {
        super.init();
        AdsAgent.getInstance().initVideo(adsSpi);
    }


    @Override
	public void onResume() {
		super.onResume();
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VideoSdk.unInit(ComponentManager.getMainActivity());
	}	
    
    @Override
	public Boolean onExit() {
		super.onExit();
		return true;
	}
}
