package com.ralvivan.support.netmanage.localsocketlib;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

/**
 * The requests of the vendor network service and its answers. Each goes over the socket as one line
 * of JSON.
 */
public final class Protocol {

    private Protocol() {
    }

    public enum OperateType {
        enableEthernet,
        disableEthernet,
        startDHCP,
        stopDHCP,
        startPPPoE,
        stopPPPoE,
        getPppoeState,
        setStatic,
        getNetInfo
    }

    public static class OperateBean {
        private OperateType type;
        private InnerStNetCfgInfo innerStNetCfgInfo;
        private InnerPPPoEAccount innerPpPoEAccount;

        public OperateType getType() {
            return type;
        }

        public void setType(OperateType type) {
            this.type = type;
        }

        public InnerStNetCfgInfo getInnerStNetCfgInfo() {
            return innerStNetCfgInfo;
        }

        public void setInnerStNetCfgInfo(InnerStNetCfgInfo innerStNetCfgInfo) {
            this.innerStNetCfgInfo = innerStNetCfgInfo;
        }

        public InnerPPPoEAccount getInnerPpPoEAccount() {
            return innerPpPoEAccount;
        }

        public void setInnerPpPoEAccount(InnerPPPoEAccount innerPpPoEAccount) {
            this.innerPpPoEAccount = innerPpPoEAccount;
        }
    }

    /**
     * ok tells whether the service did the request; msgCode carries the PPPoE dial result or state.
     */
    public static class OperateResultBean {
        private boolean ok;
        private int msgCode;

        public OperateResultBean(boolean ok, int msgCode) {
            this.ok = ok;
            this.msgCode = msgCode;
        }

        public boolean isOk() {
            return ok;
        }

        public int getMsgCode() {
            return msgCode;
        }
    }
}
