package com.ralvivan.support.openapi.onu.bean;

import app.device.support.onu.bean.OnuBean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p>WAN连接</p>
 */
@DatabaseTable(tableName = "tb_wan")
public class Wan extends OnuBean {

    /**
     * 创建/修改/删除WAN的结果
     */
    public enum ErrorNO {SUCCESS, FAIL, FAIL_SERVICE_MODE_ALREADY_EXISTED, FAIL_WAN_NO_EXIST, FAIL_MORE_THAN_THE_MAXIMUM_LIMIT}

    /**
     * 业务模式，每种业务只建一条WAN
     */
    public enum ServiceModel {TR069, INTERNET, VOIP, IPTV, OTHER}

    /**
     * 连接模式
     */
    public enum NetModel {BRIDGE, DHCP, STATIC, PPPOE}

    /**
     * VLAN模式
     */
    public enum VlanModel {TAG, UNTAG, TRANSPARENT}

    /**
     * 连接状态
     */
    public enum WanState {Connected, Connecting, DisConnected, Disconneting, Nonexistent}

    @DatabaseField(dataType = DataType.STRING)
    private String index;

    @DatabaseField(dataType = DataType.STRING)
    public String name;

    @DatabaseField(dataType = DataType.STRING)
    private String interfaceName;

    @DatabaseField
    private int active;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    public NetModel netModel;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    public ServiceModel serviceModel;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    public VlanModel vlanModel;

    @DatabaseField
    public int vlanID;

    @DatabaseField
    public int multicastVlanID;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public NetInfo netInfo;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PPPoE pppoe;

    @DatabaseField
    public boolean bind;

    private WanState wanState;

    public Wan() {
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    /**
     * 一种业务只有一条WAN，所以业务模式相同即为同一条WAN
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Wan && ((Wan) o).serviceModel == serviceModel;
    }

    @Override
    public int hashCode() {
        return serviceModel == null ? 0 : serviceModel.hashCode();
    }

    @Override
    public String toString() {
        return "Wan{" +
                "index='" + index + '\'' +
                ", name='" + name + '\'' +
                ", netModel=" + netModel +
                ", serviceModel=" + serviceModel +
                ", vlanModel=" + vlanModel +
                ", vlanID=" + vlanID +
                ", multicastVlanID=" + multicastVlanID +
                ", netInfo=" + netInfo +
                ", pppoe=" + pppoe +
                ", bind=" + bind +
                ", wanState=" + wanState +
                '}';
    }

    /**
     * <p>静态IP的地址信息</p>
     */
    @DatabaseTable(tableName = "tb_wanNetInfo")
    public static class NetInfo extends OnuBean {

        @DatabaseField(columnName = "IP", dataType = DataType.STRING)
        public String ip;

        @DatabaseField(columnName = "MASK", dataType = DataType.STRING)
        public String mask;

        @DatabaseField(columnName = "GATEWAY", dataType = DataType.STRING)
        public String gateway;

        @DatabaseField(columnName = "DNS1", dataType = DataType.STRING)
        public String dns1;

        @DatabaseField(columnName = "DNS2", dataType = DataType.STRING)
        public String dns2;

        public NetInfo() {
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getMask() {
            return mask;
        }

        public void setMask(String mask) {
            this.mask = mask;
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getDns1() {
            return dns1;
        }

        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }

        public String getDns2() {
            return dns2;
        }

        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }

        @Override
        public String toString() {
            return "NetInfo{ip='" + ip + "', mask='" + mask + "', gateway='" + gateway
                    + "', dns1='" + dns1 + "', dns2='" + dns2 + "'}";
        }
    }

    /**
     * <p>PPPoE拨号账号</p>
     */
    @DatabaseTable(tableName = "tb_wanPppoe")
    public static class PPPoE extends OnuBean {

        @DatabaseField(columnName = "user", dataType = DataType.STRING)
        public String user;

        @DatabaseField(columnName = "password", dataType = DataType.STRING)
        public String password;

        public PPPoE() {
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        public String toString() {
            return "PPPoE{user='" + user + "'}";
        }
    }
}
