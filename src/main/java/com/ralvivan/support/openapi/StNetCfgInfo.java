/*
 * Holds a network interface's address settings (IP, netmask, gateway and two DNS servers) as five
 * strings and carries them across Android Parcel boundaries. The no-argument and five-argument
 * constructors leave every field non-null by substituting empty strings. The setters and the
 * Parcel constructor do no such substitution, so a field can be null after setX(null) or when the
 * parcel held a null string. writeToParcel and the Parcel constructor share one field order: IP,
 * Netmask, Gateway, DNS1, DNS2.
 */
package com.ralvivan.support.openapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网卡配置数据类，包含IP地址，子网掩码，网关，DNS1，DNS2
 */
public class StNetCfgInfo implements Parcelable {

    /**
     * The Parcelable contract requires this static CREATOR; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<StNetCfgInfo> CREATOR = new Creator<StNetCfgInfo>() {
        @Override
        public StNetCfgInfo createFromParcel(Parcel in) {
            return new StNetCfgInfo(in);
        }

        @Override
        public StNetCfgInfo[] newArray(int size) {
            return new StNetCfgInfo[size];
        }
    };

    private String IP;
    private String Netmask;
    private String Gateway;
    private String DNS1;
    private String DNS2;


    public String getIP() {
        return IP;
    }

    public String getNetmask() {
        return Netmask;
    }

    public String getGateway() {
        return Gateway;
    }

    public String getDNS1() {
        return DNS1;
    }

    public String getDNS2() {
        return DNS2;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setNetmask(String netmask) {
        Netmask = netmask;
    }

    public void setGateway(String gateway) {
        Gateway = gateway;
    }

    public void setDNS1(String DNS1) {
        this.DNS1 = DNS1;
    }

    public void setDNS2(String DNS2) {
        this.DNS2 = DNS2;
    }

    public StNetCfgInfo() {
        this.IP = "";
        this.Netmask = "";
        this.Gateway = "";
        this.DNS1 = "";
        this.DNS2 = "";
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one order without the other shifts
     * every value into the wrong field.
     */
    protected StNetCfgInfo(Parcel in) {
        IP = in.readString();
        Netmask = in.readString();
        Gateway = in.readString();
        DNS1 = in.readString();
        DNS2 = in.readString();
    }

    /**
     * Each null argument becomes "", so passing null for gateway and both DNS values yields three
     * empty strings rather than nulls.
     */
    public StNetCfgInfo(String IP, String netmask, String gateway, String DNS1, String DNS2) {
        if (null != IP) {
            this.IP = IP;
        } else {
            this.IP = "";
        }

        if (null != netmask) {
            Netmask = netmask;
        } else {
            Netmask = "";
        }

        if (null != gateway) {
            Gateway = gateway;
        } else {
            Gateway = "";
        }

        if (null != DNS1) {
            this.DNS1 = DNS1;
        } else {
            this.DNS1 = "";
        }

        if (null != DNS2) {
            this.DNS2 = DNS2;
        } else {
            this.DNS2 = "";
        }
    }

    @Override
    public String toString() {
        // Prints key='value' pairs in field order; a default-constructed instance shows IP='' and
        // so on for all five.
        return "InnerStNetCfgInfo{" +
                "IP='" + IP + '\'' +
                ", Netmask='" + Netmask + '\'' +
                ", Gateway='" + Gateway + '\'' +
                ", DNS1='" + DNS1 + '\'' +
                ", DNS2='" + DNS2 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IP);
        dest.writeString(Netmask);
        dest.writeString(Gateway);
        dest.writeString(DNS1);
        dest.writeString(DNS2);
    }

}
