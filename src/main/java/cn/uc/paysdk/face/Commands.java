package cn.uc.paysdk.face;

/**
 * SDK命令，entry.xml中按名称把命令映射到模块
 */
public enum Commands {
	/** 支付 */
	PAY
}
