package cn.uc.paysdk.common.webtools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * https请求相关
 */
public class HttpsRequest {

	/** 接受任何主机名：按IP访问(HTTP-DNS)时证书主机名与请求地址不一致 */
	public static class TrustAnyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
}
