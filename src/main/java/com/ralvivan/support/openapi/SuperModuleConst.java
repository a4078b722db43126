/*
 * Integer codes shared by the open API classes: network configuration types, report and message
 * type codes, the service processes that can be started, and speed-test states, plus one mutable
 * static naming the current process. Code that receives these values compares them numerically, so
 * changing a value changes what it means to every such caller.
 */
package com.ralvivan.support.openapi;

public class SuperModuleConst
{

	
	/**
     * 目前支持有帐号密码的PPoe拨号
     */
    public static final int ConfigNetType_PPPoE = 2;
    /**
     * 目前支持自动获取ip的dhcp
     */
    public static final int ConfigNetType_DHCP = 1;
    /**
     * 目前支持静态ip地址的配置
     */
    public static final int ConfigNetType_Static = 3;
	
   
    //等待升级返回数据
    public static final int SoftWare_Must_UPGRADE = 0; //必须更新
    /**
     * Message code for requesting update agency information.
     */
    public static final int Message_UpdateAgency = 17; // 获取升级代理的信息

	/**
	 * Report codes for module command results and update agency errors run from 225 to 230.
	 */
	public static final int Report_Sort_ModulErr = 225;// 执行命令模块出错，
	public static final int Report_Sort_ModuleTimeOut = 225;// 执行命令模块超时
	public static final int Report_Sort_Protocol_Match_Err = 226;//获取升级代理&&协议匹配失败（协议版本不一样）
	public static final int Report_Sort_AgencyParsingParametersError = 227;//代理参数解析error
	public static final int Report_Sort_Param_Err = 228;
	public static final int Report_Sort_transparentRransfer_LostPackage = 229;
	public static final int Report_Sort_TargetAddress_Unreachable = 230;
	/**
	 * Power on and off failures use codes 74 and 75, apart from the 225–230 range above.
	 */
	public static final int Report_Sort_ModulePowerOnErr = 74;
	public static final int Report_Sort_ModulePowerOffErr = 75;
    
	
    // 透传的结果
    public static final int Report_Sort_TransparentTransfer_Rve = 116;
    
    
    // 网络配置的结果（让PDA连接SuperModule）。
    public static final int Report_NetSet_Result_Fail = 115;
    public static final int Report_NetSet_Result_Success = 114;

    public static final int Report_Net_Romote_Apinfo_Receive = 177; // 接收到远端 AP信息
    public static final int Report_Ap_Connect_State = 179;// 获取远端 AP网络连接状态
    public static final int Report_Ap_Connect_Break = 180;// AP连接断开

    public static final int Report_Ap_Connect_Detail = 91;// ap连接详细信息
    
      
    // 设置休眠时间设置
    public static final int Report_SetSleepTime_Set = 43;

    // 开启的服务模块
    public enum ProcessEnum {  
    	/**
    	 * One constant is passed through SuperModuleOpenApi.iniSuperModlue to ModuleManager.start
    	 * to choose which service module runs.
    	 */
    	OnuSpeedProcess,// onu和测速
        SpeedProcess, // 测速
        RouteProcess,// 路由
        SpeedTestAPBox,  // 测速仪
        Banan113BTProgress,
        Banan113BTONUProgress,
        Banana116,
        BananaCherry  // 热点路由
    }
    /**
     * Mutable and shared by every user of the class, with no locking; it starts as SpeedProcess.
     */
    public static ProcessEnum currentProcess = ProcessEnum.SpeedProcess;
    
    
  //测速状态
    public static final int SpeedTestState_SORT_TESTING_0C = 0;//正在测速
    public static final int SpeedTestState_SORT_TEST_END_0x0C = 1; //测试结束
    public static final int SpeedTestState_SORT_NETNOTCONNECT_0x0C =2;//网络未连接
    public static final int SpeedTestState_SORT_URL_ERR_0x0C=3;//地址错误
    public static final int SpeedTestState_SORT_NETBREAK_0x0C=4;//网络中断
    public static final int SpeedTestState_SORT_OTHER_ERR=6;//其他错误
    public static final int SpeedTestState_SORT_TIMEOUT=18;//超时
    public static final int SpeedTestState_SORT_PLATTRANSERR=19;//平台传输错误
	/**
	 * These three are written in hex: 0x0A is 10, 0xC3 is 195 and 0xA8 is 168.
	 */
	public static final int SpeedTestState_SORT_TEST_REPORT_SERVER_TO_PDA_0x0C=0x0A;//测试结果已经上报至PDA
	public static final int SpeedTestState_SORT_TEST_UPLOAD_PDA_TO_SERVER_0X0C=0xC3;//测试结果已经上报至后台
	public static final int SpeedTestState_SORT_SOTP_TEST_0x0C=0xA8;//停止测试
	
	
    /**
     * Codes 9, 7 and 5 report an unauthorised request, missing speed test information and a JSON
     * error.
     */
    public static final int  Report_Unauthorized = 9;//未授权
    
  //Here sets the message type corresponding to the speed test
  	public static final int  Report_CanntFindSpeedTest = 7; //无法获取测速信息
  	public static final int  Report_JSONErr =	5; //Json信息错误
  	
}
