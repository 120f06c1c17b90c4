/*
 * Performs a form POST over java.net.HttpURLConnection and returns the response body bytes,
 * storing the status code for getHttpRespCode. Before connecting it sets timeouts from
 * HttpConnection.getTimeout and writes JVM-wide keep-alive and proxy system properties. Those
 * properties therefore affect every HttpURLConnection in the process.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;
import android.os.Build;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.FileUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;

public class HttpURLConnectionWrapper {

	private boolean mIsCancel = false;
	/**
	 * Keeps the last successful status code; a later failed request does not reset it.
	 */
	private int mHttpRespCode = 500;

	private void disableConnectionReuseIfNecessary() {
		// keep-alive is switched off below API level 8
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			// A process-wide property that is never cleared afterwards.
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * 使用HttpURLConnection进行POST请求
	 */
	public byte[] getBodyStrByPostHttpUrlConnection(Context context,
			String reqUrl, byte[] paramBytes) throws ClientProtocolException,
			IOException {
		byte[] res = null;
		// With no network it returns null without opening a connection.
		if (APNUtil.isNetworkAvailable(context)) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(reqUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(HttpConnection.getTimeout(context));
				conn.setReadTimeout(HttpConnection.getTimeout(context));
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				disableConnectionReuseIfNecessary();

				// The proxy properties are set or cleared on every call, so a previous call's
				// proxy does not carry over.
				if (APNUtil.needSetProxy(context)) {
					String host = APNUtil.getApnProxyIP(context);
					if (host != null) {
						System.setProperty("http.proxyHost", host);
						System.setProperty("http.proxyPort",
								String.valueOf(APNUtil.getApnPortInt(context)));
					} else {
						System.clearProperty("http.proxyHost");
						System.clearProperty("http.proxyPort");
					}
				} else {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
				}

				if (conn instanceof HttpsURLConnection) { // https
					SSLUtils.setCertificate(context, (HttpsURLConnection) conn);
					((HttpsURLConnection) conn)
							.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}

				conn.connect();
				if (!mIsCancel) {
					DataOutputStream out = new DataOutputStream(
							conn.getOutputStream());

					out.write(paramBytes);
					out.flush();
					out.close();
					// HttpURLConnection.getInputStream throws for error statuses (400 and above),
					// so the exception propagates and mHttpRespCode keeps its earlier value.
					res = FileUtil.InputStreamTOByte(conn.getInputStream());
					mHttpRespCode = conn.getResponseCode();
					conn.disconnect();
				}
			} finally {
				// Ensures the connection is closed when an exception skips the disconnect above.
				if (conn != null) {
					conn.disconnect();
				}
				mIsCancel = false;
			}
		}
		return res;
	}

	public int getHttpRespCode(){
		return mHttpRespCode;
	}
}
