/*
 * Sends formatted log events to the remote log endpoint over HTTP. append queues each event on a
 * shared static executor, which runs appendSync off the caller's thread. appendSync formats the
 * event and takes the IP-based URL when UCDNSHelper yields one, otherwise the host-name URL. It
 * then posts once, with no resend. On a transport failure it either requests a fresh IP from UCDNS
 * or reports the failing IP against the host.
 */
package cn.uc.paysdk.log.impl;

import android.text.TextUtils;

import cn.uc.paysdk.common.dns.UCDNSHelper;
import cn.uc.paysdk.common.utils.LogUploadUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

/**
 * 网络Appender
 *
 * 使用网络的方式输出日志
 */
public class NetworkAppender extends FormatterAppender {
	
	/**
	 * Static, so one executor serves every NetworkAppender instance; setExecutor changes it for
	 * all later appends, not for tasks already queued.
	 */
	static Executor sNetworkExecutor = LogContext.NETWORK_EXECUTOR;
    /**
     * 设置日志网络输出使用的线程池
     *
     * @param executor
     */
    static void setExecutor(Executor executor) {
        sNetworkExecutor = executor;
    }

    /**
     * 使用网络的方式记录日志内部实现机制的:使用异步线程池完成后台请求动作
     * 记录日志的动作不影响主线程的运行
     *
     * @param context 日志上下文
     * @param event   日志事件
     */
    @Override
    public void append(final LogContext context, final LogEvent event) {
        // Context and event are captured by the task, so formatting and sending happen later on an
        // executor thread, not at call time.
        sNetworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appendSync(context, event);
            }
        });
    }

    /**
     * 同步发送日志到网络服务器. 该方法需放在SDK内部线程执行
     * 日志可能发送失败,没有进行多次尝试
     * @param context
     * @param event
     */
    @Override
    public void appendSync(LogContext context, LogEvent event) {
        // Empty when no formatter is set, which makes this method send nothing.
        String data = formatLog(context, event);
        // Host of the log URL, kept so that a failing IP can be reported against this host below.
        String firstVisitHost = UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm");
        if (!TextUtils.isEmpty(data)) {
            String ip = UCDNSHelper.replaceHostURLToIpURL("http://log.pay.example:8080/psdk/logv3.htm");
            // 没有可用的IP地址时直接请求域名地址，失败后向UCDNS请求新的IP
            if (TextUtils.isEmpty(ip)) {
                try {
                    LogUploadUtil.postLogToRemoteServerByBatch("http://log.pay.example:8080/psdk/logv3.htm", data);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // The looked-up IP is not used for this event; the failed event is not sent
                    // again.
                    UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm"));
                } catch (IOException e) {
                    e.printStackTrace();
                    UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName("http://log.pay.example:8080/psdk/logv3.htm"));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The helper may return a bare IP; the two-argument overload rebuilds it into a
                // full URL before posting.
                if (UCDNSHelper.isIP(ip)) {
                    ip = UCDNSHelper.replaceHostURLToIpURL("http://log.pay.example:8080/psdk/logv3.htm", ip);
                }
                if (!TextUtils.isEmpty(ip)) {
                    try {
                        LogUploadUtil.postLogToRemoteServerByBatch(ip, data);
                    } catch (ClientProtocolException e) {
                        // A protocol or I/O failure on an IP URL reports that IP to UCDNSHelper as
                        // unusable for the original host.
                        UCDNSHelper.setUnusedIPFromCacheByHostName(firstVisitHost, UCDNSHelper.getHostName(ip));
                        e.printStackTrace();
                    } catch (IOException e) {
                        UCDNSHelper.setUnusedIPFromCacheByHostName(firstVisitHost, UCDNSHelper.getHostName(ip));
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected String formatLog(LogContext context, LogEvent event) {

        // A null formatter yields an empty string rather than null, which appendSync treats as
        // nothing to send.
        return mFormatter == null ? "" : mFormatter.format(context, event);
    }

}
