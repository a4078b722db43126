/*
 * Carries the settings of one WAN connection and lets Android pass it between components as a
 * Parcelable. The fields are index and names, net mode, one or more business modes, VLAN mode and
 * IDs, ip, mask, gate and DNS strings, PPPoE login and connection state. writeToParcel and the
 * Parcel constructor walk the fields in the same fixed order, and CREATOR hooks that constructor
 * into the platform's unmarshalling. Strings start empty, the two VLAN numbers start at -1, and
 * the ajv values default to ONU_NET_STATIC, an empty list and ONU_VLAN_TAG.
 */
package com.ralvivan.support.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.ajv;

import java.util.ArrayList;
import java.util.List;

public class BeanOnuWanInstance implements Parcelable {
    private String index = "";       // 实例
    private String instanceName = "";  // 实例名称
    private String name = "";        // 连接名称
    private ajv.k netMode = ajv.k.ONU_NET_STATIC;
    private List<ajv.d> businessMode = new ArrayList<>();// 业务模式，可以包含多个
    private ajv.n vlanMode = ajv.n.ONU_VLAN_TAG;
    /**
     * -1 is the starting value for both VLAN numbers; nothing in this class checks the range of
     * values set later.
     */
    private int vlanID = -1;
    private int multicastVlan = -1;
    private String ip = "";
    private String mask = "";
    private String gate = "";
    private String dns1 = "";
    private String dns2 = "";
    private String pppoeUser = "";
    private String pppoePwd = "";
    private String connState = "";


    @Override
    public String toString() {
        return "BeanOnuWanInstance{" +
                "index='" + index + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", name='" + name + '\'' +
                ", netMode=" + netMode +
                ", businessMode=" + businessMode +
                ", vlanMode=" + vlanMode +
                ", vlanID=" + vlanID +
                ", multicastVlan=" + multicastVlan +
                ", ip='" + ip + '\'' +
                ", mask='" + mask + '\'' +
                ", gate='" + gate + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                ", pppoeUser='" + pppoeUser + '\'' +
                ", pppoePwd='" + pppoePwd + '\'' +
                ", connState='" + connState + '\'' +
                '}';
    }

    public BeanOnuWanInstance() {
    }


    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ajv.k getNetMode() {
        return netMode;
    }

    public void setNetMode(ajv.k netMode) {
        this.netMode = netMode;
    }

    public List<ajv.d> getBusinessMode() {
        return businessMode;
    }

    /**
     * Stores the caller's list by reference, replacing the default empty list; a null argument is
     * kept as null and later handed to writeList as is.
     */
    public void setBusinessMode(List<ajv.d> businessMode) {
        this.businessMode = businessMode;
    }

    public ajv.n getVlanMode() {
        return vlanMode;
    }

    public void setVlanMode(ajv.n vlanMode) {
        this.vlanMode = vlanMode;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlan() {
        return multicastVlan;
    }

    public void setMulticastVlan(int multicastVlan) {
        this.multicastVlan = multicastVlan;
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

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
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

    public String getPppoeUser() {
        return pppoeUser;
    }

    public void setPppoeUser(String pppoeUser) {
        this.pppoeUser = pppoeUser;
    }

    public String getPppoePwd() {
        return pppoePwd;
    }

    public void setPppoePwd(String pppoePwd) {
        this.pppoePwd = pppoePwd;
    }

    public String getConnState() {
        return connState;
    }

    public void setConnState(String connState) {
        this.connState = connState;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special contents such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, because a Parcel carries no
        // field names; swapping the first two writes, for example, would load instanceName into
        // index.
        dest.writeString(this.index);
        dest.writeString(this.instanceName);
        dest.writeString(this.name);
        // Each enum is written as its ordinal, with -1 for null. A null netMode writes -1 and the
        // reader restores null, while ordinal 2 comes back as ajv.k.values()[2].
        dest.writeInt(this.netMode == null ? -1 : this.netMode.ordinal());
        dest.writeList(this.businessMode);
        dest.writeInt(this.vlanMode == null ? -1 : this.vlanMode.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlan);
        dest.writeString(this.ip);
        dest.writeString(this.mask);
        dest.writeString(this.gate);
        dest.writeString(this.dns1);
        dest.writeString(this.dns2);
        dest.writeString(this.pppoeUser);
        dest.writeString(this.pppoePwd);
        dest.writeString(this.connState);
    }

    protected BeanOnuWanInstance(Parcel in) {
        this.index = in.readString();
        this.instanceName = in.readString();
        this.name = in.readString();
        int tmpNetMode = in.readInt();
        // The ordinal indexes the enum's current values(), so sender and receiver need the same
        // constant order; an ordinal past the end of the array throws
        // ArrayIndexOutOfBoundsException.
        this.netMode = tmpNetMode == -1 ? null : ajv.k.values()[tmpNetMode];
        // A fresh list is needed because readList adds into the list it is given, using ajv.d's
        // class loader to resolve the elements.
        this.businessMode = new ArrayList<ajv.d>();
        in.readList(this.businessMode, ajv.d.class.getClassLoader());
        int tmpVlanMode = in.readInt();
        this.vlanMode = tmpVlanMode == -1 ? null : ajv.n.values()[tmpVlanMode];
        this.vlanID = in.readInt();
        this.multicastVlan = in.readInt();
        this.ip = in.readString();
        this.mask = in.readString();
        this.gate = in.readString();
        this.dns1 = in.readString();
        this.dns2 = in.readString();
        this.pppoeUser = in.readString();
        this.pppoePwd = in.readString();
        this.connState = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates a typed array whose slots are null.
     */
    public static final Creator<BeanOnuWanInstance> CREATOR = new Creator<BeanOnuWanInstance>() {
        @Override
        public BeanOnuWanInstance createFromParcel(Parcel source) {
            return new BeanOnuWanInstance(source);
        }

        @Override
        public BeanOnuWanInstance[] newArray(int size) {
            return new BeanOnuWanInstance[size];
        }
    };
}
