/*
 * Configures HTTPS for two HTTP stacks. For Apache HttpClient it registers the platform default
 * SSL socket factory for https on port 443 in the scheme registry. For HttpsURLConnection it sets
 * HttpsURLConnection's default factory on the connection.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * https证书设置：使用系统信任的证书
 */
@SuppressWarnings("deprecation")
public class SSLUtils {

	public static void setCertificate(Context context, SchemeRegistry registry, DefaultHttpClient client) {
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	}

	public static void setCertificate(Context context, HttpsURLConnection conn) {
		conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
	}
}
