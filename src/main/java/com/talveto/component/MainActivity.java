/*
 * Registers the UC and ads plugins when created, then forwards its lifecycle calls and the back
 * key to ComponentManager.
 */
package com.talveto.component;

import android.app.Activity;
import android.os.Bundle;

import com.talveto.component.plugin.ads.midie.AdsMidiePlugin;
import com.talveto.component.plugin.uc.UCPlugin;

/**
 * 游戏入口Activity：注册渠道和广告插件，并把生命周期、返回键交给ComponentManager
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ComponentManager.setMainActivity(this);
		UCPlugin ucPlugin = new UCPlugin();
		ComponentManager.registerPlugin(ucPlugin);
		ComponentManager.registerPlugin(new AdsMidiePlugin());
		// Only the UC plugin's init is called here; the ads plugin is registered without init.
		ucPlugin.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ComponentManager.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ComponentManager.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ComponentManager.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only if every plugin's onExit agrees; otherwise the back press
		// does nothing, because super is never called.
		if (ComponentManager.onExit()) {
			finish();
		}
	}
}
