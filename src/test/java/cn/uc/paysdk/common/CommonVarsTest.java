/*
 * Robolectric tests of CommonVars.initVars. Values from the init Bundle are read into static
 * fields: integration mode, game id, original package name and GUI style. The public key is taken
 * from the config file. The tests also check the default chosen when a value is missing or cannot
 * be parsed.
 */
package cn.uc.paysdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonVarsTest {

	/**
	 * Builds a Bundle with biz_id "JY" plus the given key/value pairs. A later pair with the same
	 * key replaces it, as with biz_id "AP". pairs must have an even length.
	 */
	private static Bundle bundle(String... pairs) {
		Bundle bundle = new Bundle();
		bundle.putString("biz_id", "JY");
		for (int i = 0; i < pairs.length; i += 2) {
			bundle.putString(pairs[i], pairs[i + 1]);
		}
		return bundle;
	}

	@Test
	public void initVarsReadsModeStyleAndPackageWithKeysFromTheConfigFile() {
		Context context = RuntimeEnvironment.getApplication();
		// Mode "1" selects multi integration. Without original_packname, the app's own package
		// name is used.
		assertNull(CommonVars.initVars(context, bundle("integration_mode", "1", "game_id", "123")));
		assertEquals(CommonVars.MODE_MUTIL_INTEGRATION, CommonVars.INTEGRATION_MODE);
		assertEquals("123", CommonVars.GAME_ID);
		assertEquals("com.talveto.component", CommonVars.ORIGINAL_PACKNAME);
		assertEquals("ucpaysdk-public-key", CommonVars.PUBLIC_KEY);

		// An unparsable mode such as "x" falls back to single integration, and an explicit
		// original_packname is used as given.
		CommonVars.initVars(context, bundle("integration_mode", "x", "original_packname", "com.game.orig"));
		assertEquals(CommonVars.MODE_SINGLE_INTEGRATION, CommonVars.INTEGRATION_MODE);
		assertEquals("com.game.orig", CommonVars.ORIGINAL_PACKNAME);
	}

	@Test
	public void guiStyleOnlyForBizAp() {
		Context context = RuntimeEnvironment.getApplication();
		// gui_style 1 is ignored unless the biz id is "AP", so "JY" keeps style 0.
		CommonVars.initVars(context, bundle("gui_style", "1"));
		assertEquals(CommonVars.GUI_STYLE_0, CommonVars.GUI_STYLE);
		CommonVars.initVars(context, bundle("gui_style", "1", "biz_id", "AP"));
		assertEquals(CommonVars.GUI_STYLE_1, CommonVars.GUI_STYLE);
		// An unparsable style under "AP" falls back to style 0.
		CommonVars.initVars(context, bundle("gui_style", "?", "biz_id", "AP"));
		assertEquals(CommonVars.GUI_STYLE_0, CommonVars.GUI_STYLE);
		Bundle noBizId = bundle("gui_style", "1");
		noBizId.remove("biz_id");
		// Without biz_id, style 0 is kept.
		assertNull(CommonVars.initVars(context, noBizId));
		assertEquals(CommonVars.GUI_STYLE_0, CommonVars.GUI_STYLE);
	}
}
