/*
 * Sends one batch of log text to a server as a signed binary POST and reports whether the server's
 * unwrapped reply says OK. The method first checks connectivity and then signs the UTF-8 bytes
 * with a random number through NativeApi. It posts them with a client from HttpClientWrapper and
 * passes the response body and the same number back to NativeApi. Once a client has been obtained,
 * its connection manager is shut down on every path out.
 */
package cn.uc.paysdk.common.utils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.net.HttpClientWrapper;

import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 日志上传服务器工具类
 */
public class LogUploadUtil {

	/**
	 * 批量上传日志信息
	 * 
	 * @param url
	 *            请求地址
	 * @param log
	 *            待上传的日志信息
	 * @return 该批日志信息是否上传成功
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean postLogToRemoteServerByBatch(String url, String log)
			throws ClientProtocolException, IOException {
		if (!APNUtil.isNetworkAvailable(CommonVars.context)) {
			// 网络不可用
			return false;
		} else if (log != null && log.length() == 0) {
			// 本地没有可提交的日志
			return true;
		}
		DefaultHttpClient httpclient = null;
		try {
			HttpPost request = new HttpPost(url);
			Random r = new Random();
			// The value, from 0 to 10000000 inclusive, is passed to validData again below, so one
			// number ties the request to its reply.
			int sign = r.nextInt(10000001);
			byte[] reqBytes = NativeApi.signData(sign,
					log.getBytes("UTF-8"), 1);
			if (reqBytes == null) {
				throw new NullPointerException("sign parameter occur error!");
			}
			ByteArrayEntity bae = new ByteArrayEntity(reqBytes);
			bae.setContentType("binary/octet-stream");
			request.setEntity(bae);
			httpclient = HttpClientWrapper.getSimpleHttpClient();
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				byte[] resbytes = null;
				byte[] b = EntityUtils.toByteArray(response.getEntity());
				try {
					resbytes = NativeApi.validData(sign, b, 1);
				} catch (NoSuchMethodError e) {
					try {
						resbytes = NativeApi.vaildData(sign, b);
					} catch (Throwable e1) {

					}
				} catch (Throwable e) {

				}
				if (resbytes == null || resbytes.length < 1) {
					return false;
				}
				String resStr = new String(resbytes, "UTF-8");
				if (resStr != null) {
					if (resStr.equalsIgnoreCase("fail")) {
						return false;
					}
					// Only OK, ignoring case, is success. Other text and non-200 statuses fall
					// through to false.
					if ("OK".equalsIgnoreCase(resStr)) {
						// 服务器处理完毕该批日志后返回OK，则该批日志上报成功
						return true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return false;
	}

}
