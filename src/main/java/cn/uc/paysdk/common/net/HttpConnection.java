/*
 * Sends form-encoded POST requests and returns the response body as bytes. getBodyStrByPostEx is
 * the entry point: it picks a request URL through UCDNSHelper and calls getBodyByHttpClientPost.
 * That method packs the parameters as JSON, runs them through NativeApi.signData with a random
 * number, and posts the result as a single "d" field. It then passes the reply and the same number
 * to NativeApi.vaildData. getBodyStrByPost chooses between HttpURLConnectionWrapper and an Apache
 * HttpClient built per request, based on SDK level and APNUtil's proxy check. Outcomes are
 * reported through UCDNSHelper.addStat.
 */
package cn.uc.paysdk.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.dns.UCDNSLog;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.webtools.ParameterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnection {

	private final static String CLASS_NAME = "HttpConnection";
	private static final String HEADER_HOST = "Host";

	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ACCEPT_ENCODING_GZIP = "gzip";
	private static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	/**
	 * Timeouts are in milliseconds: 40 s when APNUtil reports that a proxy is needed, 15 s
	 * otherwise (see getTimeout).
	 */
	private static final int TIMEOUT_CMWAP = 40 * 1000;
	private static final int TIMEOUT = 15 * 1000;

	private static final String CHARSET_UTF8 = "UTF-8";
	private String mUserAgent = "";
	private Context mContext = null;
	private HttpURLConnectionWrapper mHttpURLConn = null;
	private HttpClient mHttpClient = null;

	private boolean mIsCancel = false;

	/**
	 * Holds 500 until an HttpClient response overwrites it with that response's status code.
	 */
	private int mRespCode = 500;

	/**
	 * The wrapper is created once and reused, so its stored response code is that of the last
	 * request it completed.
	 */
	public HttpConnection(Context ctx) {
		mContext = ctx;
		mHttpURLConn = new HttpURLConnectionWrapper();
	}

	/**
	 * Only plain http on port 80 is registered here, then the registry and client are passed to
	 * SSLUtils.setCertificate. Both connect and read timeouts come from getTimeout. An empty ua
	 * keeps the library's default User-Agent, and a null ua throws at ua.length().
	 */
	protected static DefaultHttpClient buildDefaultHttpClient(Context ct,
			String ua) {

		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		final HttpParams params = new BasicHttpParams();
		final ClientConnectionManager connManager = new ThreadSafeClientConnManager(
				params, registry);
		if (ua.length() > 0)
			HttpProtocolParams.setUserAgent(params, ua);

		HttpConnectionParams.setConnectionTimeout(params, getTimeout(ct));
		HttpConnectionParams.setSoTimeout(params, getTimeout(ct));
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(
				connManager, params);

		SSLUtils.setCertificate(ct, registry, defaultHttpClient);

		checkAndSettingProxy(defaultHttpClient, ct);
		// Asks for gzip unless the caller already set Accept-Encoding; the response interceptor
		// below undoes the compression.
		defaultHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING,
							ACCEPT_ENCODING_GZIP);
				}

			}
		});

		// If Content-Encoding lists gzip (any case), the entity is wrapped so
		// EntityUtils.toByteArray later reads decompressed bytes. A response with no entity or no
		// encoding header is left as is.
		defaultHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(
								ACCEPT_ENCODING_GZIP)) {
							response.setEntity(new GzipDecompressingEntity(
									response.getEntity()));
							return;
						}
					}
				}
			}
		});

		return defaultHttpClient;
	}

	/**
	 * The proxy is installed only when a proxy is needed and APNUtil returns a non-null IP; the
	 * port comes from getApnPortInt.
	 */
	private static void checkAndSettingProxy(DefaultHttpClient httpClient,
			Context ctx) {

		if (APNUtil.needSetProxy(ctx)) {
			String host = APNUtil.getApnProxyIP(ctx);
			if (host != null) {
				HttpHost proxy = new HttpHost(host,
						APNUtil.getApnPortInt(ctx));
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	/**
	 * 使用http方式进行数据请求
	 */
	private byte[] getBodyByHttpClientPost(String originalUrl, String reqUrl,
			Map<String, String> para) throws ClientProtocolException,
			IOException, NullPointerException {
		JSONObject json = new JSONObject(para);
		Random rand = new Random();
		// nextInt(10000001) yields 0 to 10000000 inclusive.
		int srand = rand.nextInt(10000000 + 1);
		// the same random value is used to sign the request and validate the response
		byte[] data = NativeApi.signData(srand, json.toString().getBytes(
				CHARSET_UTF8), 0);
		Map<String, String> resultmap = new HashMap<String, String>();
		if (data != null) {
			resultmap.put("d", new String(data, CHARSET_UTF8));
		} else {
			// This NullPointerException is not an IOException. getBodyStrByPostEx's first branch
			// therefore lets it propagate, while its second branch catches it and may retry.
			throw new NullPointerException("sign parameter occur error!");
		}
		byte[] res = getBodyStrByPost(originalUrl, reqUrl, resultmap);
		byte[] resData = null;
		// A null or empty reply, or any Throwable from vaildData, makes this method return null
		// instead of throwing.
		if ((res != null) && (res.length > 0)) {
			try {
				resData = NativeApi.vaildData(srand, res);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		return resData;

	}

	/**
	 * 进行http post请求
	 */
	private byte[] getBodyStrByPost(String originalUrl, String reqUrl,
			Map<String, String> para) throws ClientProtocolException,
			IOException {
		byte[] data = null;
		// Build.VERSION.SDK is a string, so it is parsed. Level 9 and above always use
		// HttpURLConnection. Below 9, a needed proxy or level 7 and below selects HttpClient.
		// Example: level 8 with no proxy goes to HttpURLConnection.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			// getBytes() without a charset encodes with the platform default.
			String paramStr = ParameterUtil.mapToUrl(para);
			data = mHttpURLConn.getBodyStrByPostHttpUrlConnection(mContext,
					reqUrl, paramStr.getBytes());
			return data;
		}
		if (APNUtil.needSetProxy(mContext)) {
			data = getBodyStrByPostHttpClient(originalUrl, reqUrl, para);
			return data;
		}
		if (Integer.parseInt(Build.VERSION.SDK) <= 7) {
			data = getBodyStrByPostHttpClient(originalUrl, reqUrl, para);
		} else {
			String paramStr = ParameterUtil.mapToUrl(para);
			data = mHttpURLConn.getBodyStrByPostHttpUrlConnection(mContext,
					reqUrl, paramStr.getBytes());

		}
		return data;
	}

	/**
	 * 通过HttpClient进行http post请求
	 */
	private byte[] getBodyStrByPostHttpClient(String originalUrl,
			String reqUrl, Map<String, String> para)
			throws ClientProtocolException, IOException {
		byte[] data = null;
		// With no network the request is skipped and null is returned.
		if (APNUtil.isNetworkAvailable(mContext)) {
			try {

				// A fresh client is built for every request and shut down in the finally block.
				mHttpClient = buildDefaultHttpClient(mContext, mUserAgent);
				HttpPost post = new HttpPost(reqUrl);
				post.setHeader("Content-Type",
						CONTENT_TYPE_X_WWW_FORM_URLENCODED);
				// The Host header carries the host name UCDNSHelper takes from originalUrl, which
				// may differ from the host in reqUrl.
				String host = UCDNSHelper.getHostName(originalUrl);
				if (!TextUtils.isEmpty(host)) {
					post.setHeader(HEADER_HOST, host);
				}

				List<NameValuePair> vars = new ArrayList<NameValuePair>();
				if (para != null) {
					for (String key : para.keySet()) {
						vars.add(new BasicNameValuePair(key, para.get(key)));
					}
				}
				post.setEntity(new UrlEncodedFormEntity(vars, CHARSET_UTF8));

				if (!mIsCancel) {
					HttpResponse resp = mHttpClient.execute(post);
					data = EntityUtils.toByteArray(resp.getEntity());
					// The status code is read after the body, so a non-2xx reply still returns its
					// body bytes.
					mRespCode = resp.getStatusLine().getStatusCode();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (mIsCancel) {
					Log.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
					return data;
				}
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				if (mIsCancel) {
					Log.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
					return data;
				}
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mIsCancel) {
					data = null;
				}
				if (mHttpClient != null) {
					mHttpClient.getConnectionManager().shutdown();
				}
				mIsCancel = false;
				mHttpClient = null;
			}
		}
		return data;
	}

	/**
	 * Each getContent call wraps the inner stream in a new GZIPInputStream.
	 */
	private static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}

	/**
	 * Shared by both request paths for connect and read timeouts.
	 */
	public static int getTimeout(Context ctx) {

		int timeout = TIMEOUT;
		if (APNUtil.needSetProxy(ctx)) {
			timeout = TIMEOUT_CMWAP;
		}
		return timeout;
	}

	/**
	 * 扩展的http请求方法
	 */
	public byte[] getBodyStrByPostEx(String originalUrl,
			Map<String, String> para, UCDNSLog ucdnsLog)
			throws ClientProtocolException, IOException {
		byte[] data = null;

		// Two strategies follow. If replaceHostURLToIpURL yields a non-empty URL, that URL is
		// tried once. Otherwise originalUrl is tried first, and on failure a single retry uses an
		// IP from requestUCDNSForIP.
		String reqUrl = UCDNSHelper.replaceHostURLToIpURL(originalUrl);
		if (!TextUtils.isEmpty(reqUrl)) {
			reqUrl = reqUrl.replace("https:", "http:");
			try {
				data = getBodyByHttpClientPost(originalUrl, reqUrl, para);
				UCDNSHelper.addStat(true, reqUrl, ucdnsLog, "");
			} catch (IOException ex) {
				UCDNSHelper.setUnusedIPFromCacheByHostName(
						UCDNSHelper.getHostName(originalUrl),
						UCDNSHelper.getHostName(reqUrl));
				UCDNSHelper.addStat(false, reqUrl, ucdnsLog, ex.getMessage());
				throw ex;
			}

		} else {
			reqUrl = originalUrl;

			try {
				data = getBodyByHttpClientPost(originalUrl, reqUrl, para);
				UCDNSHelper.addStat(true, reqUrl, ucdnsLog, "");
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(CLASS_NAME, " " + e.getMessage());
				String ip = UCDNSHelper.requestUCDNSForIP(UCDNSHelper
						.getHostName(originalUrl));
				if (!TextUtils.isEmpty(ip)) {
					try {
						reqUrl = UCDNSHelper.replaceHostURLToIpURL(originalUrl, ip);
						reqUrl = reqUrl.replace("https:", "http:");
						data = getBodyByHttpClientPost(originalUrl, reqUrl, para);
						UCDNSHelper.addStat(true, reqUrl, ucdnsLog, "");
					} catch (IOException ex) {
						UCDNSHelper.setUnusedIPFromCacheByHostName(
								UCDNSHelper.getHostName(originalUrl),
								UCDNSHelper.getHostName(reqUrl));
						UCDNSHelper
								.addStat(false, reqUrl, ucdnsLog, ex.getMessage());
						throw ex;
					}
				} else if (e instanceof IOException) {
					throw (IOException) e;
				}
			}
		}
		return data;
	}

	/**
	 * Prefers the wrapper's stored code whenever the wrapper exists, falling back to the
	 * HttpClient code.
	 */
	public int getRespCode() {
		if (mHttpURLConn != null) {
			return mHttpURLConn.getHttpRespCode();
		}

		return mRespCode;
	}
}
