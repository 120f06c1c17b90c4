/*
 * Relaunches the app's own launcher activity, carrying over the incoming data, flags and extras,
 * and closes itself in every case.
 */
package cn.uc.gamesdk.sa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PullupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 获取应用的启动Activity，实现拉起
			Intent entry = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// Builds an explicit intent to the launcher class with NEW_TASK and SINGLE_TOP; if the
			// package has no launch intent, the resulting exception is caught and nothing starts.
			Intent intent = new Intent(this, Class.forName(entry.getComponent().getClassName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Copying is guarded on its own, so a failure here still lets the relaunch go ahead.
			try {
				Intent i = getIntent();
				if (i != null) {
					Uri uri = i.getData();
					if (uri != null) {
						intent.setData(uri);
					}
					// Incoming flags are OR-ed with the ones set above, so neither set is lost.
					intent.setFlags(i.getFlags() | intent.getFlags());
					intent.putExtras(i.getExtras());
				}
			} catch (Throwable thr) {
				thr.printStackTrace();
			}

			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			finish();
		}
	}
}
