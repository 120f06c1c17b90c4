package cn.uc.paysdk.face.commons;

/**
 * SDK协议KEY常量定义
 * 定义SDK开放接口协议中出现的字符串key常量
 */
public class SDKProtocolKeys {
	
	/**
	 * 渠道号
	 * 表示渠道号
	 */
	public static final String CHANNEL_ID = "channel_id";
	
	/**
	 * 游戏应用编号
	 * 该编号由合作渠道提供, 由渠道向SDK传递
	 */
	public static final String APP_ID = "app_id";
	
	/**
	 * 游戏应用名
	 * 该名字由合作渠道提供, 由渠道向SDK传递
	 */
	public static final String APP_NAME = "app_name";
	
	/**
	 * 游戏应用标识
	 * 该标识由合作渠道提供, 由渠道向SDK传递
	 */
	public static final String APP_KEY = "app_key";
	
	/**
	 * 游戏ID
	 * 接口服务中用于表示游戏ID
	 */
	public static final String GAME_ID = "game_id";
	
	/**
	 * 计费点ID
	 * 接口服务中用于表示游戏计费点
	 */
	public static final String PAY_CODE = "pay_code";
	
	/**
	 * 支付金额
	 * 接口服务中用于表示支付金额，单位为：“分”(cn)
	 */
	public static final String AMOUNT = "order_amount";
	
	/**
	 * 支付鉴权信息
	 * 支付鉴权信息，由渠道支付SDK提供
	 */
	public static final String SERVICE_TICKET = "service_ticket";
	
	/**
	 * 渠道支付信息
	 * 表示第三方渠道支付信息字符串, 多个参数使用&分隔, 参数名称与取值使用=分隔
	 * channel_code (&amp;) value
	 */
	public static final String PAY_INFO = "pay_info";
	
	/**
	 * 渠道方用户ID(可空)
	 * 接口服务中使用该标识符来表示渠道方的用户
	 */
	public static final String USER_ID = "user_id";
	
	/**
	 * 渠道方订单号
	 * 渠道支付SDK提交
	 */
	public static final String CP_ORDER_ID = "cp_order_id";
	
	/**
	 * 渠道方服务器callback地址(必填)
	 * 支付结果通过该地址通知渠道服务器
	 */
	public static final String NOTIFY_URL = "notify_url";
	
	/**
	 * 商品名称
	 */
	public static final String PRODUCT_NAME = "product_name";
	
	/**
	 * 附加参数(可空)
	 */
	public static final String ATTACH_INFO = "attach_info";
	
	/**
	 * 1:表示启用调试模式
	 * 0:表示不使用调试模式
	 */
	public static final String DEBUG_MODE = "debug_mode";
	
	/**
	 * 启用手机皮肤时，设置该值, 否则显示默认皮肤
	 */
	public static final String GUI_STYLE = "gui_style";
	
	/**
	 * 表示SDK开发包版本
	 */
	public static final String GAME_SDK_VER = "game_sdk_ver";
	/**
	 * 输入期数 需要在商户的实际有效期数上减一；例如，有效期12期时，在产品调起中应写为11
	 */
	public static final String IS_NEXT_CYCLE = "is_next_cycle";
	
	/**
	 * Every key here is a compile-time constant that callers build in. The string value, not the
	 * constant name, is what ends up in the protocol.
	 */
	public static final String BIZ_ID = "biz_id";
	
	/**
	 * 标识本次服务所使用的UC帐号ID
	 */
	public static final String UCID = "ucid";
	/**
	 * 用于标识SDK会话的ID, 在进行相关服务调用时使用
	 */
	public static final String SESSION_ID = "session_id";
	
	/**
	 * Name and value match here. Elsewhere they can differ: AMOUNT is "order_amount" and
	 * TOOLS_DESC is "tools_des". Keep the strings exactly as written.
	 */
	public static final String INTEGRATION_MODE = "integration_mode";
	
	
	/**
	 * 表示原打包包名
	 */
	public static final String ORIGINAL_PACKNAME = "original_packname";
	
	/**
	 * 当前包名的唯一标识符
	 */
	public static final String UTDID = "utdid";
	/**
	 * 工具介绍，用200个字描述清楚，用于营销用工具的文字介绍
	 */
	public static final String TOOLS_DESC = "tools_des";
	
	
	
}
