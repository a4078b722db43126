package app.onu.command;

/**
 * Each constant's name() becomes the registered name, and its ordinal is stored as id.
 * Renaming, inserting or reordering constants therefore changes both for every command.
 */
enum CommandId {

    /**
     * Keep BEGIN first, since every ordinal counts from it.
     */
    BEGIN,//起始序号

    G_GET_GPON_REG,
    E_GET_EPON_REG,

    EG_GET_PON_STAT,//抓取PON统计信息
    EG_CLR_PON_STAT,//清除PON统计信息

    EG_GET_DEV_INFO,//获取ONU信息

    G_SET_SN_PREFIX_SN_PWD,
    G_GET_SN_PREFIX_SN_PWD,

    G_SET_GPON_SN,//设置GPON SN
    G_GET_GPON_SN,//获取GPON SN

    G_SET_GPON_PASSWORD,//设置GPON密码
    G_GET_GPON_PASSWORD,//获取GPON密码

    EG_GET_BASE_MAC,//获取ONU Mac地址
    EG_SET_BASE_MAC,//设置ONU Mac地址

    EG_SET_LOID_PWD,//设置ONU LOID username/password

    EG_GET_LOID_INFO,//获取LOID的username/password
    EG_GET_LOID_AUTH,//获取LOID认证结果

    E_GET_LOID_AUTH,//获取ONU LOID认证情况
    G_GET_LOID_AUTH,//获取ONU LOID认证情况

    EG_SET_CPE_MANUFACTURER,
    EG_SET_CPE_MANUFACTUREROUI,
    EG_SET_CPE_MODELNAME,
    EG_SET_CPE_PRODUCTCLASS,
    EG_SET_CPE_SN,//设置设备唯一性序列号
    EG_GET_CPE_MANUFACTURER,
    EG_GET_CPE_MANUFACTUREROUI,
    EG_GET_CPE_MODELNAME,
    EG_GET_CPE_PRODUCTCLASS,
    EG_GET_CPE_SN,//获取设备唯一性序列号
    EG_GET_CPE_HARDWAREVERSION,
    EG_GET_CPE_SOFTWAREVERSION,

    EG_GET_TR069_STATUS_INFORM,
    EG_GET_TR069_STATUS_CONNREQSTATE,
    EG_GET_TR069_STATUS_ISSUERESULT,
    EG_GET_TR069_REGISTER_STATUS_RESULT,

    EG_GET_WAN_INFO,//获取WAN信息
    EG_GET_WAN_NAME,//获取配置wan通道的名称
    EG_CREATE_WAN,//设置配置wan通道
    EG_DEL_WAN,//删除wan通道

    EG_RESET,//恢复出厂
    EG_REBOOT,//重启

    E_GET_PON_INFO_LLID,
    G_GET_PON_TCONT_COUNT, //获取GPON alloc id个数
    G_GET_PON_TCONT_ALLOCID,//获取alloc id
    EG_GET_GEMPORT,//gem port 的具体值
    EG_GET_LLID,//epon LLID值
    EG_GET_TCONTS,



    EG_SET_SAVE_DB,//保存db

    EG_GET_TR069ACS_URL,//获取tr069acs url
    EG_GET_TR069ACS_USERNAME,//获取tr069acs username
    EG_GET_TR069ACS_PASSWORD,//获取tr069acs password
    EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME,//获取tr069acs ConnectionRequestUsername
    EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD,//获取tr069acs ConnectionRequestPassword

    EG_SET_TR069ACS_URL,//设置tr069acs url
    EG_SET_TR069ACS_USERNAME,//设置tr069acs username
    EG_SET_TR069ACS_PASSWORD,//设置tr069acs password
    EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,//设置tr069acs ConnectionRequestUsername
    EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,//设置tr069acs ConnectionRequestPassword


    EG_GET_ACCESS_TYPE,//获取access type
    EG_GET_ACS_REGISTER_RESULT,
    EG_GET_ACS_REGISTER_STATUS,//获取mdm注册状态
    EG_SET_ACS_REGISTER,//设置mdm注册

    EG_GET_TEMPERATURE,//获取本ONU的温度值
    EG_GET_LASER_RX,
    EG_GET_LASER_TX,

    EG_GET_VOLTAGE,
    EG_GET_BIAS,

    EG_HEARTBEAT,//命令型心跳
    EG_ACTIVE_PARTITION,//激活分区

    EG_GET_ACTIVE_SHOW,//获取当前激活分区配置

    EG_GET_ACTIVE_SHOW_REAL,

    EG_GET_IS_RESET_CONFIG_BOOT,

    EG_GET_AREA_CODE,
    EG_SET_AREA_CODE,
    EG_GET_FUSE_PON,
    EG_TFTP_UPDATE_VERSION,

    EG_SET_PSP_SET_RDPAWANTYPE,//设置rdpa默认网络类型

    EG_SET_SIMULATION_MODE,
    EG_GET_SIMULATION_MODE,


    G_SET_OMCI_DEBUG,

    G_SET_PULL_OMCI,

    EG_SET_OPTICAL_MAPPING_TO_LAN,
    EG_GET_MAPPING_LAN,

    EG_GET_RATE,

    /**
     * Keep END after every command constant.
     */
    END//结束序号
}
