/*
 * Builds Apache HttpClient instances for the pay SDK. Both methods read CommonVars.context, so it
 * must be set before either is called. The simple client only gets timeouts from HttpConnection,
 * while getHttpClient leaves the whole setup to HttpConnection, passing the extended user agent.
 */
package cn.uc.paysdk.common.net;

import cn.uc.paysdk.common.CommonVars;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient的创建
 */
@SuppressWarnings("deprecation")
public class HttpClientWrapper {

	/** 只设置超时的HttpClient，用完后由调用者关闭连接管理器 */
	public static DefaultHttpClient getSimpleHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HttpConnection.getTimeout(CommonVars.context));
		// The same timeout bounds both establishing the connection and waiting for data on the
		// socket.
		HttpConnectionParams.setSoTimeout(params, HttpConnection.getTimeout(CommonVars.context));
		return new DefaultHttpClient(params);
	}

	/** 带UA、gzip、证书和接入点代理设置的HttpClient */
	public static HttpClient getHttpClient() {
		return HttpConnection.buildDefaultHttpClient(CommonVars.context,
				UserAgentUtils.getUserAgentWithExtra(CommonVars.context));
	}
}
