/*
 * Resolves host names to IPs through HTTP DNS servers and rewrites URLs to use those IPs. Two maps
 * guarded by the class lock hold each host's resolved IP and the IP last marked unusable for it.
 * requestUCDNSForIP fills the first map by running three RequestUCDNSAsyncTask threads at once and
 * blocking until one succeeds or all fail. Marking an IP unusable drops the host's resolved entry,
 * forcing a new query that reports that IP.
 */
package cn.uc.paysdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCDNSHelper {
	private static Pattern mIPPattern = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
	private static final String UCDNS_URL_CHINA_TELECOM = System.getProperty("ucdns.url.telecom", "http://203.0.113.1:8080/httpdns/request");
	private static final String UCDNS_URL_CHINA_MOBILE = System.getProperty("ucdns.url.mobile", "http://203.0.113.2:8080/httpdns/request");
	private static final String UCDNS_URL_CHINA_UNICOM = System.getProperty("ucdns.url.unicom", "http://203.0.113.3:8080/httpdns/request");

	/**
	 * Plain HashMaps: every access goes through the static synchronized methods or an explicit
	 * lock on UCDNSHelper.class, which is the same monitor.
	 */
	static Map<String, String> mapIpAddress = new HashMap<String, String>();
	static Map<String, String> mapUnusedIpAddress = new HashMap<String, String>();

	/**
	 * 从URL中获取主机名，解析失败返回空串
	 */
	public static String getHostName(String url) {
		String hostName = "";
		try {
			URL originURL = new URL(url);
			hostName = originURL.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return hostName;
	}

	/**
	 * addStat for UCDNS
	 */
	public static void addStat(boolean result, String url, UCDNSLog ucdnsLog, String reason) {

		if (ucdnsLog != null) {
			try {
				URL originURL = new URL(url);
				ucdnsLog.setHostName(originURL.getHost());
				ucdnsLog.setResult(result);
				ucdnsLog.setReason(reason);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				ucdnsLog.setHostName(url);
				ucdnsLog.setResult(result);
				ucdnsLog.setReason(reason);
			}
		}
	}

	public static synchronized String getIPFromCacheByHostName(String hostName) {
		if(mapIpAddress.containsKey(hostName)) {
			return mapIpAddress.get(hostName);
		}
		return null;
	}

	/**
	 * 获取一个非接口返回,非缓存的IP
	 * 表示HTTPDNS的IP不好访问
	 */
	public static synchronized String getUnusedIPFromCacheByHostName(String hostName) {
		if(mapUnusedIpAddress.containsKey(hostName)) {
			return mapUnusedIpAddress.get(hostName);
		}
		return null;
	}

	public static synchronized void setUnusedIPFromCacheByHostName(String hostName, String ip) {
		if(mapUnusedIpAddress.containsKey(hostName)) {
			mapUnusedIpAddress.remove(hostName);
		}
		// With the resolved entry gone, replaceHostURLToIpURL(String) returns null for this host
		// and requestUCDNSForIP asks the servers again.
		if(mapIpAddress.containsKey(hostName)) {
			mapIpAddress.remove(hostName);
		}
		mapUnusedIpAddress.put(hostName, ip);

	}

	public static boolean isIP(String strIP) {
		if(TextUtils.isEmpty(strIP) || strIP.length() < 7 || strIP.length() > 15) {
			return false;
		}
		Matcher matcher = mIPPattern.matcher(strIP);
		return matcher.find();
	}

	public static String replaceHostURLToIpURL(String urlStr) {
		String targetURLStr = urlStr;
		URL originUrl;
		try {
			originUrl = new URL(urlStr);
		} catch (MalformedURLException e) {
			Log.w("UCDNSHelper", "replaceHostURLToIpURL originUrlStr: " + urlStr);
			e.printStackTrace();
			return null;
		}
		String host = originUrl.getHost();
		if(!isIP(host)) {
			String newIP = getIPFromCacheByHostName(host);
			// Unlike the two-argument overload, this one returns null both for a malformed URL and
			// for a host with no cached IP; if the host is already an IP, the URL comes back
			// unchanged.
			if (newIP == null) {
				return null;
			}
			targetURLStr = targetURLStr.replaceFirst(Pattern.quote(host), newIP);
		}
		return targetURLStr;
	}

	public static String replaceHostURLToIpURL(String urlStr,String replacementIP) {
		String targetURLStr = urlStr;
		if(replacementIP != null){
			URL originUrl;
			try {
				originUrl = new URL(urlStr);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + urlStr + " replacementIP: " + replacementIP);
				e.printStackTrace();
				return targetURLStr;
			}
			String host = originUrl.getHost();
			if(!isIP(host)) {
				targetURLStr = targetURLStr.replaceFirst(Pattern.quote(host), replacementIP);
			}
		}
		return targetURLStr;
	}

	public static URL replaceHostURLToIpURL(URL url) {
		String urlStr = url.toString();
		String targetURL = replaceHostURLToIpURL(urlStr);
		if(targetURL != null && !urlStr.equals(targetURL)){
			try {
				url = new URL(targetURL);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL originUrlStr: " + targetURL);
				e.printStackTrace();
			}
		}
		return url;
	}

	public static URL replaceHostURLToIpURL(URL url,String replacementIP) {
		String urlStr = url.toString();
		String targetURL = replaceHostURLToIpURL(urlStr, replacementIP);
		if(!urlStr.equals(targetURL)){
			try {
				url = new URL(targetURL);
			} catch (MalformedURLException e) {
				Log.w("UCDNSHelper", " replaceHostURLToIpURL targetUrlStr: " + targetURL + " replacementIP: " + replacementIP);
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 同步请求UCDNS
	 * 先从缓存中找，找到直接返回，找不到从UCDNS获取后，再写入缓存
	 */
	public static String requestUCDNSForIP(String hostName) {
		Log.d("UCDNS", "UCDNSHelper# requestUCDNSForIP hostName: " + hostName);
		String newIP = null;

		// Check host name
		if (isIP(hostName)) {
			// A literal IP is not resolved, and null is returned rather than the IP itself.
			newIP = null;
		}
		else {
			newIP = getIPFromCacheByHostName(hostName);
			if (TextUtils.isEmpty(newIP)) {
				final RequestUCDNSAsyncTask task1 = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_TELECOM, hostName);
				final RequestUCDNSAsyncTask task2 = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_MOBILE, hostName);
				final RequestUCDNSAsyncTask task3 = new RequestUCDNSAsyncTask(UCDNS_URL_CHINA_UNICOM, hostName);

				final Object lock = new Object();
				RequestUCDNSAsyncTask.OnCompleteListener listener = new RequestUCDNSAsyncTask.OnCompleteListener() {

					// Counts requests still able to report, with -1 marking a handled success. Two
					// errors take it from 3 to 1, and a later success sets -1 and wakes the
					// caller; three errors reach 0 and wake it. Errors after a success only push
					// it below -1, which never notifies. Both callbacks are synchronized on the
					// listener, so worker threads update it one at a time.
					int mRunningUCDNRequestTaskCount = 3;
					private void addStat(RequestUCDNSAsyncTask task, int result) {
						if (task == task1) {
							Log.d("UCDNS", String.format("UCDNS#Req_1,%d", result));
						} else if (task == task2) {
							Log.d("UCDNS", String.format("UCDNS#Req_2,%d", result));
						} else if (task == task3) {
							Log.d("UCDNS", String.format("UCDNS#Req_3,%d", result));
						}
					}

					@Override
					public synchronized void onComplete(RequestUCDNSAsyncTask task, String result) {
						if (mRunningUCDNRequestTaskCount != -1) {
							mRunningUCDNRequestTaskCount = -1;
							Log.d("UCDNS", "UCDNSHelper# onComplete " + task);
							// The first success cancels the other two; any already sending still
							// call back and end in onError.
							if (task != task1) {
								task1.cancel();
							}
							if (task != task2) {
								task2.cancel();
							}
							if (task != task3) {
								task3.cancel();
							}
							Log.d("UCDNS", "UCDNSHelper# receive: " + result);
							String resultItem[] = result.split("\\|");
							if(resultItem != null && resultItem.length > 0){
								for (String item : resultItem) {
									// Each |-separated item is read as code`name_ip..., so
									// "200`h_X_600" caches X for h. Items with another code, the
									// text "empty", or a value isIP rejects are skipped.
									String[] itemArray = item.split("\\_");
									if (itemArray != null && itemArray.length >= 2) {
										String code[] = itemArray[0].split("\\`");
										if(code != null && code.length == 2 && code[0].equalsIgnoreCase("200")){
											Log.d("UCDNS", "UCDNSHelper# setCache: " + code[1] + " to " + itemArray[1]);
											String ucdnsName = code[1];
											String ip = itemArray[1];
											if(!TextUtils.isEmpty(ip)  && !ip.equalsIgnoreCase("empty") && UCDNSHelper.isIP(ip)) {
												synchronized (UCDNSHelper.class) {
													mapIpAddress.put(ucdnsName, ip);
												}
											}
										}
									}
								}
							}
							addStat(task, 1);
							synchronized (lock) {
								lock.notify();
							}
						}
					}

					@Override
					public synchronized void onError(RequestUCDNSAsyncTask task) {
						mRunningUCDNRequestTaskCount--;
						Log.d("UCDNS", "UCDNSHelper# onError " + task);
						addStat(task, 0);
						if (mRunningUCDNRequestTaskCount == 0) {
							synchronized (lock) {
								lock.notify();
							}
						}
					}
				};
				task1.setOnCompleteListener(listener);
				task2.setOnCompleteListener(listener);
				task3.setOnCompleteListener(listener);

				try {
					// 持锁启动请求，回调的notify只能发生在wait之后
					synchronized (lock) {
						new Thread(task1).start();
						new Thread(task2).start();
						new Thread(task3).start();
						// There is no timeout, so the caller stays blocked until a success or
						// three errors. An interrupt or other exception is only printed, and the
						// cache is read regardless.
						lock.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The cache is keyed by the name echoed in the response, so this finds an IP only
				// if a response named exactly hostName with a valid IP; otherwise null is returned
				// even after a success.
				newIP = UCDNSHelper.getIPFromCacheByHostName(hostName);
			}
		}
		return newIP;
	}

}
