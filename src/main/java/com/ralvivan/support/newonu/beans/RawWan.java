package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * <p>"tcapi show Wan" 中的一个WAN节点</p>
 */
public class RawWan {

    public enum WanMode {Route, Bridge}

    public String pvc;

    public String entry;

    public int ifIndex;

    public boolean dhcpRelay;

    public boolean dhcpEnable;

    public boolean lan1, lan2, lan3, lan4;

    public boolean ssid1, ssid2, ssid3, ssid4;

    public WanMode wanMode;

    public Wan.ServiceModel serviceModel;

    public Wan.VlanModel vlanModel;

    public int vlanID;

    public void setServiceModel(Wan.ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public void setVlanModel(Wan.VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    /**
     * tcapi节点名，例如 PVC0、Entry0 -> Wan_PVC0_Entry0
     */
    public String getWanInterface() {
        return "Wan_" + pvc + "_" + entry;
    }
}
