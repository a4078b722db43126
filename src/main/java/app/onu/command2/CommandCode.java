package app.onu.command2;

/**
 * Command identifiers. Registrations store ordinal() as id and toString() as name, so
 * inserting, removing or reordering entries changes the id of every later entry. Example:
 * BEGIN is 0, so EG_CLR_PON_STAT registers with 4 and G_SET_GPON_SN with 8.
 */
enum CommandCode {
    /**
     * Holds ordinal 0, so the first real command starts at 1.
     */
    BEGIN,
    /**
     * 获取GPON注册状态，这个只有GPON才有
     */
    G_GET_GPON_REG,
    /**
     * 获取EPON注册状态，这个只有EPON才有
     */
    E_GET_EPON_REG,
    /**
     * 获取PON统计信息
     */
    EG_GET_PON_STAT,
    /**
     * <p>清空PON统计信息</p>
     */
    EG_CLR_PON_STAT,


    /**
     * 获取ONU设备信息
     */
    EG_GET_DEV_INFO,

    /**
     * 设置PON sn前缀和sn密码
     */
    G_SET_SN_PREFIX_SN_PWD,

    /**
     * 获取PON sn前缀和sn密码
     */
    G_GET_SN_PREFIX_SN_PWD,
    /**
     * {InternetGatewayDevice.X_CT-COM_UserInfo.SnName}
     * 设置GPON的序列号
     */
    G_SET_GPON_SN,

    /**
     * 获取GPON的序列号
     */
    G_GET_GPON_SN,
    /**
     * {InternetGatewayDevice.X_CT-COM_UserInfo.Password}
     * 设置GPON的PON验证的password参数
     */
    G_SET_GPON_PASSWORD,

    /**
     * 获取GPON的PON验证的password参数
     */
    G_GET_GPON_PASSWORD,
    /**
     * 获取系统基础Mac地址的接口
     */
    EG_GET_BASE_MAC,
    /**
     * 设置系统基础Mac地址
     */
    EG_SET_BASE_MAC,
    /**
     * 设置Loid验证信息（Loid与Password）
     */
    EG_SET_LOID_PWD,
    /**
     * 获取Loid验证信息（Loid与Password）
     */
    EG_GET_LOID_INFO,
    /**
     * Where the entries' notes limit a command to one PON type, it carries G_ (GPON) or E_ (EPON);
     * EG_ appears on entries for both. These three share a name and differ only in that prefix.
     */
    EG_GET_LOID_AUTH,
    E_GET_LOID_AUTH,
    G_GET_LOID_AUTH,
    /**
     * {InternetGatewayDevice.DeviceInfo.Manufacturer}
     * <p>设置设备生产商</p>
     */
    EG_SET_CPE_MANUFACTURER,
    /**
     * {InternetGatewayDevice.DeviceInfo.ManufacturerOUI}
     * 设置生产商的OUI
     */
    EG_SET_CPE_MANUFACTUREROUI,
    /**
     * {InternetGatewayDevice.DeviceInfo.ModelName}
     * <p>设置型号名称</p>
     */
    EG_SET_CPE_MODELNAME,
    /**
     * 设置产品类型
     */
    EG_SET_CPE_PRODUCTCLASS,
    /**
     * 设置设备序列号
     */
    EG_SET_CPE_SN,

    /**
     * <p>获取设备生产商</p>
     */
    EG_GET_CPE_MANUFACTURER,
    /**
     * <p>获取生产商的OUI</p>
     */
    EG_GET_CPE_MANUFACTUREROUI,
    /**
     * <p>获取型号名称</p>
     */
    EG_GET_CPE_MODELNAME,
    /**
     * <p>获取产品类型</p>
     */
    EG_GET_CPE_PRODUCTCLASS,

    /**
     * <p>获取设备序列号</p>
     */
    EG_GET_CPE_SN,

    /**
     * <p>获取硬件版本号</p>
     */
    EG_GET_CPE_HARDWAREVERSION,

    /**
     * <p>获取软件版本号</p>
     */
    EG_GET_CPE_SOFTWAREVERSION,
    /**
     * 获取TR069状态信息（上报数据）
     */
    EG_GET_TR069_STATUS_INFORM,
    /**
     * 获取TR069状态信息（连接请求）
     */
    EG_GET_TR069_STATUS_CONNREQSTATE,
    /**
     * 获取TR069状态信息（下发结果）
     */
    EG_GET_TR069_STATUS_ISSUERESULT,
    /**
     * 获取设备注册ACS的结果
     */
    EG_GET_TR069_REGISTER_STATUS_RESULT,
    /**
     * 获取WAN口的数据内容
     */
    EG_GET_WAN_INFO,
    /**
     * 获取WAN口的名称
     */
    EG_GET_WAN_NAME,
    /**
     * 根据参数创建一个WAN节点
     */
    EG_CREATE_WAN,
    /**
     * 删除一个WAN节点
     */
    EG_DEL_WAN,
    /**
     * 重置用户系统
     */
    EG_RESET,
    /**
     * 重启设备
     */
    EG_REBOOT,
    /**
     * 获取PON接口的llid，这个接口在epon是有效的
     */
    E_GET_PON_INFO_LLID,
    /**
     * 获取PON接口的TCONT个数，这个接口在gpon是有效的
     */
    G_GET_PON_TCONT_COUNT,
    /**
     * 获取PON接口TCONT的AllocId，这个接口在gpon是有效的
     */
    G_GET_PON_TCONT_ALLOCID,
    /**
     * 获取gemport
     */
    EG_GET_GEMPORT,
    /**
     * 获取G/EPON的LLID值
     */
    EG_GET_LLID,
    /**
     * 获取GPON/EPON接口的TCONT值
     */
    EG_GET_TCONTS,
    /**
     * 保存配置
     */
    EG_SET_SAVE_DB,
    /**
     * 获取ONU配置的ACS服务器的URL地址
     */
    EG_GET_TR069ACS_URL,
    /**
     * 获取ONU设置ACS服务器使用的用户名
     */
    EG_GET_TR069ACS_USERNAME,
    /**
     * 获取ONU设置ACS服务器使用的密码
     */
    EG_GET_TR069ACS_PASSWORD,
    /**
     * 获取ONU被ACS服务器唤醒上报信息时使用的用户名
     */
    EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME,
    /**
     * 获取ONU被ACS服务器唤醒上报信息时使用的密码
     */
    EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD,
    /**
     * 设置ONU配置的ACS服务器的URL地址
     */
    EG_SET_TR069ACS_URL,
    /**
     * 设置ONU配置的ACS服务器使用的用户
     */
    EG_SET_TR069ACS_USERNAME,
    /**
     * 设置ONU设置ACS服务器使用的密码
     */
    EG_SET_TR069ACS_PASSWORD,
    /**
     * 设置ONU被ACS服务器唤醒上报信息时使用的用户
     */
    EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,
    /**
     * 设置ONU被ACS服务器唤醒上报信息时使用的密码
     */
    EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,
    /**
     * 判断ONU是E类型还是G类型网络
     */
    EG_GET_ACCESS_TYPE,


    /**
     * 获取注册ACS的结果
     */
    EG_GET_ACS_REGISTER_RESULT,

    /**
     * 获取注册ACS的状态
     */
    EG_GET_ACS_REGISTER_STATUS,

    /**
     * 发起注册ACS
     */
    EG_SET_ACS_REGISTER,
    /**
     * 获取ONU设备的温度
     */
    EG_GET_TEMPERATURE,
    /**
     * 获取光接收功率值
     */
    EG_GET_LASER_RX,
    /**
     * 获取光发送功率值
     */
    EG_GET_LASER_TX,
    /**
     * 获取ONU的供电电压
     */
    EG_GET_VOLTAGE,
    /**
     * 获取偏置电流
     */
    EG_GET_BIAS,

    /**
     * 执行心跳
     */
    EG_HEARTBEAT,

    /**
     * 切换启动分区
     */
    EG_ACTIVE_PARTITION,

    /**
     * 获取当前启动分区信息数据
     */
    EG_GET_ACTIVE_SHOW,

    EG_GET_ACTIVE_SHOW_REAL,

    /**
     * 获取是否重置配置的标志位
     */
    EG_GET_IS_RESET_CONFIG_BOOT,


    /**
     * 获取地区编码
     */
    EG_GET_AREA_CODE,
    /**
     * 设置地区编码
     */
    EG_SET_AREA_CODE,

    /**
     * 获取Pon 口是否正常工作
     */
    EG_GET_FUSE_PON,
    /**
     * TFTP升级
     */
    EG_TFTP_UPDATE_VERSION,

    EG_SET_PSP_SET_RDPAWANTYPE,


    /**
     * 设置模拟类型
     */
    EG_SET_SIMULATION_MODE,

    /**
     * 获取模拟类型
     */
    EG_GET_SIMULATION_MODE,

    /**
     * 进入OMCI的DEBUG模式
     */
    G_SET_OMCI_DEBUG,

    /**
     * 拉取OMCI的数据
     */
    G_SET_PULL_OMCI,

    EG_SET_OPTICAL_MAPPING_TO_LAN,
    /**
     * Registered by GetMappingLanCommand.
     */
    EG_GET_MAPPING_LAN,

    /**
     * Last entry before END. New commands added here leave the ordinals of all earlier entries
     * unchanged.
     */
    EG_GET_RATE,
    /**
     * 预留
     */
    END;
}
