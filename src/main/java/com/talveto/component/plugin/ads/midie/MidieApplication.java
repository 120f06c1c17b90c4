/*
 * Application subclass that calls loadSDK with itself as context when the process starts.
 */
package com.talveto.component.plugin.ads.midie;

import android.app.Application;
import android.content.Context;

public class MidieApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        loadSDK(this);
    }

    public static void loadSDK(Context context) {
    }
}
