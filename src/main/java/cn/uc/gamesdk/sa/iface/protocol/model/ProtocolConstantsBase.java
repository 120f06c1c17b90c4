/*
 * Names the keys and codes of the server protocol. A response root carries a "state" object
 * holding "code" and "msg", plus a "data" part, and the remaining strings name the service that a
 * request targets. ResponseData.parseFrom reads the state part through these keys.
 */
package cn.uc.gamesdk.sa.iface.protocol.model;

/**
 * sdk和服务端通信的协议常量
 */
public class ProtocolConstantsBase {

	//返回实体部分
	
	//状态部分
	public static final String RES_STATE = "state";
	/**
	 * "code" and "msg" are looked up inside the "state" object, not at the response root.
	 */
	public static final String RES_STATE_CODE = "code";
	public static final String RES_STATE_MSG = "msg";
	//返回数据部分
	public static final String RES_DATA = "data";
	
	//请求返回-返回码
	public static final int RES_CODE_SUCC = 1; //成功
	/**
	 * ResponseData.success compares only against RES_CODE_SUCC (1), so 10, 98 and 99 all count as
	 * failure there.
	 */
	public static final int RES_CODE_PARAM_ERROR = 10; //参数错误
	public static final int RES_CODE_SYSTEM_BUSY = 98; //系统繁忙
	public static final int RES_CODE_NET_BUSY = 99; //网络繁忙
	
	/********************请求前缀********************/
	
	public final static String EMPTY_JSONOBJ = "{}";
	
	//系统获取安全参数密码
	public static final String SYSTEM_GET_SECURITY_KEY = "system.getSecurityKey";
	//渠道校验
	public static final String SERVICE_BASE_CHANNEL_CHECK = "base.channel.check";
	//获取更新信息
	public static final String SERVICE_UPDATE_MODULE_CHECK = "update.module.check";
	//获取日志采集信息
	public static final String SERVICE_LOG_COLLECT = "sg.log.collect";
	//配置动态变化请求
	public static final String SERVICE_BASE_CONFIG_CHECK = "base.config.check";
	//获取服务端消息
	public static final String SERVICE_MSG_LIST_GET = "msg.list.get";
	//获取资源相关信息
	public static final String SERVICE_RES_PKGINFO_GET = "res.pkginfo.get";
	//棋牌列表查询
	public static final String SERVICE_BOARD_LIST_QUERY = "board.list.query";
	
	/********************API网关********************/
	
	//根据nickname获取uid信息
	public static final String SERVICE_USER_NICKNAME_QUERY = "user.nickname.query";
	//提交用户信息
	public static final String SERVICE_UCID_GAME_GAMEDATA = "ucid.game.gameData";
	
}
