/*
 * Holds one HTTP-DNS request record: host name, success flag and failure reason. The fields are
 * set and read through plain accessors with no checks, and result defaults to false.
 */
package cn.uc.paysdk.common.dns;

/**
 * 一次请求的HTTP-DNS统计：访问的主机、结果、失败原因
 */
public class UCDNSLog {
	private String hostName;
	private boolean result;
	private String reason;

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean getResult() {
		return result;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
