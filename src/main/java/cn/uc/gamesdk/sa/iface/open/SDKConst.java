package cn.uc.gamesdk.sa.iface.open;

/**
 * SDK常量定义
 */
public class SDKConst {

    // 1.定义了游戏监听接口的回调方法索引

    // 游戏监听接口：初始化回调接口
    public static final int SDK_INIT_LISTENER = 0;
    // 游戏监听接口：支付流程初始化回调接口
    public static final int PAY_INIT_LISTENER = 1;
    // 游戏监听接口：登录回调接口
    public static final int SDK_LOGIN_LISTENER = 2;

    // 2.参数值定义

    //获取uid参数key
    public static final String PARAM_NICKNAME = "nickname";

    //上报玩家信息

    //上报玩家信息，接口名
    public static final String EXEC_SUBMIT_USERINFO = "exec_submit_userinfo";
    //上报玩家信息，入参JSON
    public static final String KEY_SUBMIT_USERINFO_JSON = "key_submit_userinfo_json";

    //上报棋牌积分信息

    //上报棋牌积分信息，接口名
    public static final String EXEC_UPLOAD_BOARD_DATA = "exec_upload_board_data";
    //上报棋牌积分信息，入参JSON
    public static final String KEY_UPLOAD_BOARD_DATA_JSON = "key_upload_board_data_json";

    //特权接口

    //特权接口接口名
    public static final String EXEC_PRIVILEGE = "exec_privilege";
    //拉起参数
    public static final String PARAM_PULLUP_INFO = "pullup_info";

    //棋牌积分接口

    //拉起棋牌中心接口.入参
    public static final String EXEC_OPEN_BOARD = "exec_open_board";

}
