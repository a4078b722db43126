package app.onu.command3;

 /**
  * Constants are registered by ordinal, which each command stores in id. Inserting,
  * removing or reordering a constant shifts every later ordinal.
  */
 enum CommandId {
    /**
     * BEGIN holds ordinal 0 and no command here registers under it, so no registered command gets
     * ordinal 0.
     */
    BEGIN,

    EG_HEARTBEAT,
    EG_CHECK_PON_TYPE,
    /**
     * EG_GET_DDMI1 and EG_GET_DDMI2 send the same "ponmgr system get ddmi" query. The first yields
     * transmit and receive power, the second temperature, voltage and bias.
     */
    EG_GET_DDMI1,
    EG_GET_DDMI2,
    EG_GET_DEVICE_INFO_ITMSAUTHINFO,
    EG_GET_DEVICE_INFO_EXTENDVER,
    EG_GET_DEVICE_INFO_OPERATOR,
    EG_GET_DEVICE_INFO_SERIALNM,
    EG_REBOOT,
    EG_RESET,
    EG_CLEAR,
    EG_SET_SAVE_DB,
    EG_ACTIVE_PARTITION,
    EG_TFTP_UPDATE_VERSION,
    EG_GET_OPTICAL_STATE,
    /**
     * GPON 专门的注册状态
     */
    G_GET_GPON_REG,
    /**
     * EG_GET_PON_RTX_STATIC2 reads "ponmgr system get ponwanstats" and sums frame counters into
     * WanStatistics.
     */
    EG_GET_PON_RTX_STATIC,
    EG_GET_PON_RTX_STATIC2,
    EG_GET_AREA_CODE,
    EG_SET_AREA_CODE,
    G_SET_GPON_SN,
    /**
     * GPON 独有的命令
     */
    G_GET_GPON_SN,
    G_SET_GPON_PASSWORD,
    G_GET_GPON_PASSWORD,
    EG_SET_CMCC_GPON_ONU_PASSWORD,
    EG_GET_CMCC_GPON_ONU_PASSWORD,
    EG_SET_COMMIT_GPON_ONU,
    E_SET_BASE_MAC,
    E_GET_BASE_MAC,
    EG_GET_XPON_LOID_AUTH_INFO,
    EG_SET_XPON_LOID_AUTH_INFO_LOID,
    EG_SET_XPON_LOID_AUTH_INFO_PWD,
    EG_GET_XPON_LOID_AUTH_STATUS,
    /**
     * GPON 专门的注册状态
     */
    G_GET_AUTHSTATUS,
    E_GET_AUTHSTATUS,
    EG_GET_ENTRY_CWMP,
    EG_GET_ENTRY_DEVICE_ACCOUNT,
    EG_CREATE_WAN,//创建WAN
    EG_DEL_WAN_INSTANCE,//删除WAN
    EG_GET_WAN_INFO,
    EG_WLAN_AP_DIAPALY,//展示ap支持
    EG_WLAN_AP_SET,//设置ap支持
    EG_WLAN_INFO_DISPLAY,//展示ssid
    EG_WLAN_INFO_ADD,//新增ssid
    EG_WLAN_INFO_CHANGE,//修改ssid
    EG_WLAN_WPS_ENABLE_DISPLAY,//显示wps 开关状态
    EG_WLAN_WPS_ENABLE_SET,//设置wps 开关状态
    EG_WLAN_WPS_MODE_DISPLAY,//显示wps 模式
    EG_WLAN_WPS_MODE_SET,//设置wps 模式
    EG_WLAN_WIRELESS_DEVICES_DISPLAY,//显示wlan终端
    EG_WLAN_DHCP_DEVICES_DISPLAY,//显示dhcp终端
    EG_TN_DEVICES_DISPLAY,//显示连接设备
    EG_SFP_MODE_DISPLAY,//显示SFP光口工作模式
    EG_GET_BASE_MAC,//显示MAC地址
    EG_SET_BASE_MAC,//设置MAC地址
    EG_SET_CPE_MANUFACTURERSN,//设置SN号
    EG_SET_CPE_MANUFACTUREROUI,//设置OUI参数
    EG_GET_CPE_MANUFACTUREROUI,//查询OUI参数
    E_GET_PON_INFO_LLID,
    /**
     * EPON是 LLID，GPON是 Gem 端口 和 Tcont 链路
     */
    G_GET_PON_TCONT_COUNT,
    G_GET_PON_TCONT_ALLOCID,
    EG_GET_GEMPORT,
    EG_GET_LLID,
    EG_GET_TCONTS,
    EG_GET_ITMSCONFIG,
    EG_SET_TR069ACS_URL,
    EG_SET_TR069ACS_USERNAME,
    EG_SET_TR069ACS_PASSWORD,
    EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,
    EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,
    EG_SET_ITMSCONFIG_COMMIT,
    EG_MODIFY_TR069_WAN,
    EG_MODIFY_PPPOE_WAN,//修改WAN的PPPOE参数
    EG_MODIFY_VLAN_WAN,//修改WAN的VLAN参数
    EG_MODIFY_NET_INFO_WAN,//设置网络信息
    EG_GET_TR069ACS_REGISTER_OLT,
    EG_GET_TR069ACS_REGISTER_CONN,
    EG_GET_TR069ACS_REGISTER_COMPLETE,
    EG_GET_ACS_REGISTE,
    EG_SET_ACS_REGISTE,
    EG_SET_LANMODE,//设置局域网模式
    EG_GET_LANMODE,//显示局域网模式
    EG_SET_DHCP_STATE,
    EG_GET_DHCP_STATE,
    EG_SET_WAN_DHCP_STATE,
    EG_GET_WAN_DHCP_STATE,

    EG_SET_WAN_DHCP_REALY_STATE,//设置自适应中继状态
    EG_GET_WAN_DHCP_REALY_STATE,//显示自适应中继状态

    G_SET_OMCI_DEBUG,//打开omci调试
    G_SET_PULL_OMCI,//底层抓包
    EG_SET_OPTICAL_MAPPING_TO_LAN_ON,//把附属光口设置为工作在lan口的模式
    EG_SET_OPTICAL_MAPPING_TO_LAN_OFF,//恢复使用光模块操作。

    EG_SET_VOIPBASIC_SIPPROTOCOL,//设置"协议类型"
    EG_SET_VOIPBASIC_REGISTSERVER,//设置"注册服务器地址"
    EG_SET_VOIPBASIC_REGISTSERVER_PORT,//设置"注册服务器端口"
    EG_SET_VOIPBASIC_SIPPROXYADDR,  //设置"代理服务器地址"
    EG_SET_VOIPBASIC_SIPPROXYADDR_PORT,//设置"代理服务器端口"
    EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR,//设置"外出代理服务器地址"
    EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT,//设置"外出代理服务器端口"
    EG_SET_VOIPBASIC_SIPPREPRXSERVER,//设置"SIP活动代理服务器地址"
    EG_SET_VOIPBASIC_SIPAUTHNAME,//设置"SIP注册用户名"
    EG_SET_VOIPBASIC_SIPPASSWORD,//设置"SIP注册密码"
    EG_SET_VOIPBASIC_SIPDISPLAYNAME,//设置"SIP用户名"
    EG_SET_VOIPBASIC_PORTENABLE,//设置"端口使能"
    EG_SET_VOIPBASIC_COMMIT,//提交sip基础信息设置参数
    EG_SET_VOIPADVANCED_SIPDOMAIN,//设置"SIP域名"
    EG_SET_VOIPBASIC_SIPDISPLAYNUMBER,//设置"SIP电话号码"
    EG_SET_VOIPADVANCED_COMMIT,//提交sip高级设置参数
    EG_GET_VOIPBASICCOMMON,//查询sip基础信息设置
    EG_GET_VOIPBASICENTRY0,//查询sip基础信息设置中VoIPBasic_Entry0
    EG_GET_VOIPADVANCEDCOMMON,//查询sip高级信息设置
    EG_SET_VOIPH248_DEVICEID,//Megaco用户数据常规，修改节点设备编号
    EG_SET_VOIPH248_MGPORT,//Megaco用户数据常规，修改节点端口
    EG_SET_VOIPH248_MGCONTROLER,//Megaco用户数据常规，修改主控服务器的地址
    EG_SET_VOIPH248_MGCONTROLER_PORT,//Megaco用户数据常规，修改主控服务器的端口号
    EG_SET_VOIPH248_SBMGCONTROLER,//Megaco用户数据常规，修改备控服务器的地址
    EG_SET_VOIPH248_SBMGCONTROLER_PORT,//Megaco用户数据常规，修改备控服务器的端口号
    EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM,//Megaco用户数据常规，修改虚拟终端编号司令
    EG_SET_VOIDH248_EPHEMERALTERMIDNUM,//Megaco用户数据常规，修改虚拟终端编号偏
    EG_SET_VOIDH248_PHYSICALTERMID,//Megaco用户数据常规，修改物理终端编号前缀
    EG_SET_VOIDH248_COMMIT,//提交megaco信息设置参数
    EG_GET_VOIPH248_COMMON,
    EG_GET_VOIPH248_ENTRY0,
    EG_GET_VOIP_ENABLE,
    EG_GET_VOIP_STATUS,
    /**
     * END stays last, so its ordinal is one past the final command.
     */
    END
}
