package com.ralvivan.support.openapi;

import com.ralvivan.support.util.BusyBox;

public class StBusyboxUtil {
    /**
     * @param host 域名或者IP地址
     * @param timeout 超时时间
     * @return true 为能ping通，即网络可达。false 为ping不通。
     */
    static public boolean ping(String host,int timeout){
        // The result comes straight from BusyBox.isHostReachable; timeout is passed unchanged.
        return BusyBox.isHostReachable(host,timeout);
    }
}
