/*
 * Loads public_key and private_key from a properties file in assets and passes both to the
 * callback, public key first.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets中的支付配置（签名校验用的公钥、私钥）
 */
public class PayConfigUtil {
	private static final String CONFIG_FILE = "UCPaySDK/pay_config.properties";

	public interface LoadCallback {
		void onPublicKeyLoaded(String publicKey);

		void onPrivateKeyLoaded(String privateKey);
	}

	/**
	 * @return 配置文件存在且两个键都有值时返回true
	 */
	public static boolean load(Context context, LoadCallback callback) {
		Properties props = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing file or unreadable properties return false without calling the callback.
			return false;
		}
		String publicKey = props.getProperty("public_key");
		String privateKey = props.getProperty("private_key");
		// Both keys are checked before either callback runs, so the callback receives both keys or
		// neither; an empty value still counts as present.
		if (publicKey == null || privateKey == null) {
			return false;
		}
		callback.onPublicKeyLoaded(publicKey);
		callback.onPrivateKeyLoaded(privateKey);
		return true;
	}
}
