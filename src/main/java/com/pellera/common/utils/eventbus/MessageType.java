package com.pellera.common.utils.eventbus;

/**
 * Message type keys for the event bus. The numeric codes are not in order, so check the whole
 * class before adding one. The codes 30, 39, 44 and 46–50 are not used here. Constants whose
 * value equals their own name cannot collide with the numeric codes.
 */
public 	class MessageType {
    /**
     * Unlike the rest of the class, this field is not final. Any code can reassign this shared
     * flag at runtime, and every reader then sees the new value. It starts as "0".
     */
    public static String isBJ = "0";    //是否保存在BJ Adm

    public final static String GO_LOGIN_PAGE = "GO_LOGIN_PAGE";
    public final static String LOGIN_SUCCESS = "LOGIN_SUCCESS";

	//DEM的内部消息定义
	public final static String OPENBLUETOOTHSUCCESS = "1";// 开启成功的消息 
	public final static String CLOSEBLUETOOTH = "2";//系统蓝牙被关闭
	public final static String SEARCHBLUETOOTHTYPE = "3";// 蓝牙正在搜索中
	public final static String SEARCHCOMPLETEDDATA = "4";// 搜索完成

	public final static String CONTENTTYPE = "5";// 蓝牙内容返回	
	public final static String CONTENTSUCCESS = "28";
	public final static String BLUETOOTHCONNECTED = "6";// 蓝牙连接成功。
	public final static String STARTCALL = "7";// 蓝牙设置开始呼叫成功
	public final static String STOPCALL = "8";// 蓝牙设置停止呼叫成功
	public final static String STARTCALLSTATE = "9";// 设备处于正在呼叫的状态
	/**
	 * The keep-alive pair uses 41 and 40, outside the 1–38 run. 41 is the started state.
	 */
	public final static String STARTKEEPALIVED = "41";// 设备处于已经在保持状态
	public final static String STOPKEEPALIVED = "40";// 设备处于没有开启保持模式
	public final static String STOPCALLSTATE = "10";// 设备处于未呼叫的状态
	public final static String STARTKEEPALIVE = "29";// 设备保持连接成功
	public final static String UNBIND = "11";// AMA的蓝牙解绑命令
	public final static String UNBINDSTATE = "12";// AMA发送解绑命令后的蓝牙的状态
	public final static String UNBINDSUCCESS = "13";// AMA的蓝牙解绑成功
	public final static String LANGUAGE = "14";// ADM，环信软件或者AMA设置了显示语言
	public final static String SHOWHINT = "15";// DEM显示Steuerung auf Standby Stellen界面
	public final static String NOSHOWHINT = "16";// DEM隐藏Steuerung auf Standby Stellen界面
	public final static String CANCELALARM = "17";// AMA清空某个主机Alarme并且从BJ发送到DEM
	/**
	 * This has its own code rather than reusing "17", so a handler matching CANCELALARM does not
	 * receive it.
	 */
	public final static String CANCELALARM_MQTT = "45";
	public final static String HOMEFINISH = "18";// ADM返回键消息finish
	public final static String SEARCHTYPE = "19";// DEM来到了主界面
	public final static String FIRSTLOGINHAVEDATA = "20";// 第一次登陆讯中搜Gateway成功
	public final static String SHOWELECTRICITYWARNING = "21";// DEM显示电源覆盖失败的Steuerung auf standby stellen界面
	public final static String CANCELWARNING = "22";// DEM的Steuerung auf standby stellen界面阻止用户使用
	public final static String STARTALARM = "23";// DEM点击Alaem Start.
	public final static String SEND = "24";// 打电话过程中通知MA.
	public final static String RECEIVE = "25";// 来电话过程中通知MA.
	public final static String LIANJIE = "26";// 通话连接成功.
	public final static String NEWCONTENT = "27";// 收到其他的Name.
	public final static String TIMEOUT = "34";// 服务器连接超时。
	public final static String CODERESULT = "33";// 返回二维码的内容。
	public final static String FinishY = "32";// 取消二维码界面。
	public final static String FinishB = "31";// 取消热点界面。
	public final static String DEVICENOPOWER = "36";// 开了热点电量不足。
	public final static String SEARCH = "35";// 开始搜索。
	public final static String SHOWSETTINGICON = "37";// 显示setting界面。
	public final static String TESTCONTENT = "38";// 发送测试数据的结果。
	public final static String CALL = "CALL";//控制主机通话
    public final static String MQTT_DISCONNECT = "MQTT_DISCONNECT";//MQTT断开
    public final static String MQTT_CONNECT_SUCCESS = "MQTT_CONNECT_SUCCESS";//MQTT连接成功
    public static final String GET_HOST_PHONE_LIST = "GET_HOST_PHONE_LIST";//获取主机上自定义的手机号
    public static final String GET_HOST_PHONE_LIST_OK = "GET_HOST_PHONE_LIST_OK";//获取主机上自定义的手机号成功
    public static final String GET_HOST_PHONE_LIST_FAIL = "GET_HOST_PHONE_LIST_FAIL";//获取主机上自定义的手机号失败

    //传感器配置
    public final static String SENSOR_CONFIG="43";
    public final static String SHOW_TEST_DATA="42";

    /**
     * "51" is the highest numeric code in this class.
     */
    public final static String SWITCH_ALARM_MODE = "51";//开启或关闭布防

    public static final String IS_WORK_CHANGED = "IS_WORK_CHANGED";//是否设置成功

    /**
     * Requests come as triples. The plain key starts the request, and the _OK or _FAIL key carries
     * its outcome.
     */
    public static final String GET_GATEWAY_LIST = "GET_GATEWAY_LIST";//获取主机列表
    public static final String GET_GATEWAY_LIST_FAIL = "GET_GATEWAY_LIST_FAIL";//获取主机列表失败
    public static final String GET_GATEWAY_LIST_OK = "GET_GATEWAY_LIST_OK";//获取主机列表成功

    public static final String GET_USER_INFO = "GET_USER_INFO";//获取用户信息
    public static final String GET_USER_INFO_OK = "GET_USER_INFO_OK";//获取用户信息成功
    public static final String GET_USER_INFO_FAIL = "GET_USER_INFO_FAIL";//获取用户信息失败

    //phone
    public static final String GET_PHONE_LIST = "GET_PHONE_LIST";//获取电话列表
    public static final String GET_PHONE_LIST_OK = "GET_PHONE_LIST_OK";//获取电话列表成功
    public static final String GET_PHONE_LIST_FAIL = "GET_PHONE_LIST_FAIL";//获取电话列表 失败

    //key
    public static final String GET_KEY_LIST = "GET_KEY_LIST";//获取key列表
    public static final String GET_KEY_LIST_OK = "GET_KEY_LIST_OK";//获取key列表成功
    public static final String GET_KEY_LIST_FAIL = "GET_KEY_LIST_FAIL";//获取key列表 失败

    //cluster
    public static final String GET_CLUSTER_LIST = "GET_CLUSTER_LIST";//获取cluster列表
    public static final String GET_CLUSTER_LIST_OK = "GET_CLUSTER_LIST_OK";//获取cluster列表成功
    public static final String GET_CLUSTER_LIST_FAIL = "GET_CLUSTER_LIST_FAIL";//获取cluster列表 失败

    //host
    public static final String GET_HOST_LIST = "GET_HOST_LIST";//获取host列表
    public static final String GET_HOST_LIST_OK = "GET_HOST_LIST_OK";//获取host列表成功
    public static final String GET_HOST_LIST_FAIL = "GET_HOST_LIST_FAIL";//获取host列表 失败

    //alarm
    public static final String GET_ALARM_LIST = "GET_ALARM_LIST";//获取alarm列表
    public static final String GET_ALARM_LIST_OK = "GET_ALARM_LIST_OK";//获取alarm列表成功
    public static final String GET_ALARM_LIST_FAIL = "GET_ALARM_LIST_FAIL";//获取alarm列表 失败

    public static final String GET_INFO_BY_PHONE_ID = "GET_INFO_BY_PHONE_ID";//根据phoneId获取这个phone下的下所有数据
    public static final String GET_INFO_BY_PHONE_ID_OK = "GET_INFO_BY_PHONE_ID_OK";//根据phoneId获取这个phone下的所有数据成功
    public static final String GET_INFO_BY_PHONE_ID_FAIL = "GET_INFO_BY_PHONE_ID_FAIL";//根据phoneId获取这个phone下的所有数据失败

    //客户端有更新
    public final static String DOWNLOAD_DONE = "DOWNLOAD_DONE";//客户端pk和mr 下载完毕

    //长按底部导航栏
    public final static String GO_EDIT_STORE = "GO_EDIT_STORE";
    public final static String CHANGE_PHONE_TYPE = "CHANGE_PHONE_TYPE";//设置手机型号

    public final static String SHOW_CLUSTER_EDIT = "SHOW_CLUSTER_EDIT";//显示中继编辑页面

    public final static String SHOW_WAITING = "SHOW_WAITING";//显示等待框
    public final static String DISMISS_WAITING = "DISMISS_WAITING";//关闭等待框


    public final static String CHECK_UPDATE = "CHECK_UPDATE";//检查更新
    public final static String INSTALL_APK = "INSTALL_APK";//自动安装apk
    public final static String REBOOT = "REBOOT";//重启机器

    public final static String RSSI_VALUE = "RSSI_VALUE";
    public final static String RSSI_DISTANCE = "RSSI_DISTANCE";
    
    //蓝牙广播开关
    public final static String BT_GATT_CONNECT_OK = "BT_GATT_CONNECT_OK";//成功连接
    public final static String SET_BT_DISCOVERABLE= "SET_BT_DISCOVERABLE";//hd60 热点连接，PHONE 蓝牙广播
    public final static String OPEN_BT_DISCOVERABLE_SERVICE = "OPEN_BT_DISCOVERABLE_SERVICE";//开起蓝牙热点广播
    public final static String CLOSE_BT_DISCOVERABLE_SERVICE = "CLOSE_BT_DISCOVERABLE_SERVICE";//关闭蓝牙热点广播

    public final static String ENABLE_WIFI= "ENABLE_WIFI";//HD60开启wifi，PHONE发出
    public final static String DISABLE_WIFI= "DISABLE_WIFI";//HD60关闭wifi，PHONE发出
    public final static String ENABLE_BLUETOOTH= "ENABLE_BLUETOOTH";//HD60开启蓝牙，PHONE发出
    public final static String DISABLE_BLUETOOTH = "DISABLE_BLUETOOTH";//HD60关闭蓝牙，PHONE发出

    //BJ发起控制
    public final static String BT_START_SCAN = "BT_START_SCAN";//HD60扫描蓝牙，PHONE发出
    public final static String BT_STOP_SCAN = "BT_STOP_SCAN";//HD60停止扫描蓝牙，PHONE发出
    public final static String BT_BROADCAST_START = "BT_BROADCAST_START";//HD60开启BROADCAST
    public final static String BT_BROADCAST_END = "BT_BROADCAST_END";//HD60关闭BROADCAST

    //HD60扫描返回的结果
    public final static String BT_SCAN_RESULT = "BT_SCAN_RESULT";//HD60扫描结果广播
    public final static String BT_GATT_DISCONNECTED = "BT_GATT_DISCONNECTED";//Gatt连接断开
    public final static String BT_GO_CONNECT_DEVICE = "BT_GO_CONNECT_DEVICE";//GO发送到HD60 让hd60连接device。

    public final static String BT_GO_DISCONNECT_DEVICE = "BT_GO_DISCONNECT_DEVICE";//下命令让HD60 去关闭Gatt
    public final static String DISCONNECT_GATT = "DISCONNECT_GATT";

    //设备返回HD60 并把数据转发
    public final static String BT_SOCKET_RECEIVE = "BT_SOCKET_RECEIVE";//HD60 扫描到数据，就用socket 转发出来
    public final static String BT_SOCKET_CLOSE = "BT_SOCKET_CLOSE";//socket 关闭


    public final static String BT_SOCKET_SEND = "BT_SOCKET_SEND";//GO 接收数据 然后发送给HD60 再在GATT 上面发送出去
}
