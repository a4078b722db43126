package com.ralvivan.speedtestsdk.bean.netconfig;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * DHCP 的配置信息（无参数）
 */
public class DhcpNetConfig extends SpeedTestOpenApi.Netconfigurate {
}
