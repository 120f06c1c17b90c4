/*
 * Runnable that posts one host name to one DNS server URL and hands the response body to a
 * listener. On success it calls onComplete and returns. Cancellation before sending, a non-200
 * status, an empty body or an exception all end in onError instead. The listener must be set
 * before the thread starts, or no callback is made.
 */
package cn.uc.paysdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.net.HttpClientWrapper;
import cn.uc.paysdk.common.net.UserAgentUtils;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class RequestUCDNSAsyncTask implements Runnable {

	private static final String CLASS_NAME = "RequestUCDNSAsyncTask";
	private String dnsUrl; // dns server url
	private String url; // host name to resolve
	private OnCompleteListener listener;
	/**
	 * Checked only once, before the request is sent; a task cancelled later still finishes and
	 * reports through the listener.
	 */
	private boolean isCancel = false;

	public interface OnCompleteListener {
		void onComplete(RequestUCDNSAsyncTask task, String result);
		void onError(RequestUCDNSAsyncTask task);
	}

	public RequestUCDNSAsyncTask(String dnsUrl,String url) {
		this.dnsUrl = dnsUrl;
		this.url = url;
	}
	
	public void cancel(){
		isCancel = true;
	}
	
	@Override
	public void run() {
		Log.d(CLASS_NAME, "request to ucdns originUrl: " + dnsUrl);
		HttpPost post = null;
		HttpEntity entity = null;
		InputStream is = null;
		try {
			post = new HttpPost(dnsUrl);
			// 从缓存中获取该域名已标记为不可用的IP
			String unusedIP = UCDNSHelper.getUnusedIPFromCacheByHostName(url);
			post.addHeader("User-Agent", UserAgentUtils.getUserAgentWithExtra(CommonVars.context));
			String postStr = "";
			// If the null return, set 1.1.1.1
			//默认ttl 60*10秒(600)
			if (TextUtils.isEmpty(unusedIP)) {
				postStr = "001`d=" + url + "_1.1.1.1_600" +
						"`a=" + APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8" +
					"`v=ugpsdk" + CommonVars.SDK_VERSION;
			} else {
				postStr = "001`d=" + url + "_" + unusedIP.trim() + "_600" +
					"`a=" + APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8" +
					"`v=ugpsdk" + CommonVars.SDK_VERSION;
			}

			Log.d(CLASS_NAME, "request to ucdns data: " + postStr);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			if(!isCancel) {
				post.setEntity(new StringEntity(postStr));
				HttpResponse response = HttpClientWrapper.getHttpClient().execute(post);
				if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 服务器端返回的数据
					entity = response.getEntity();
					is = entity.getContent();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len = 0;
					// Copies the body in 1 KB chunks until read returns 0 or -1; toString then
					// decodes it with the platform default charset.
					while ((len = is.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					String result = out.toString();
					Log.d(CLASS_NAME, "onComplete result: " + result);

					// A 200 response with an empty body does not count as success and falls
					// through to onError.
					if (result != null && !TextUtils.isEmpty(result)) {
						if (listener != null) {
							listener.onComplete(this, result);
							return;
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also runs after onComplete returns, so the callback works on the already-copied
			// string while the stream and entity are released here.
			StreamUtil.close(is);
			FileUtil.closeHttpEntity(entity);
		}
		if (listener != null) {
			listener.onError(this);
		}
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}
}
