/*
 * Describes a terminal attached to the ONU, as listed by IConfigure.getTnDevices, and can be
 * passed between Android components through a Parcel. writeToParcel and the Parcel constructor
 * must handle the six fields in the same order, ip, mac, vendor, model, url, wireless; otherwise
 * reading yields shifted values.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>有线终端设备</p>
 */
public final class TnDevice implements Parcelable {

    public String ip;

    public String mac;

    public String vendor;

    public String model;

    public String url;

    //无线终端 true
    public boolean wireless;

    public TnDevice() {

    }

    /**
     * The boolean is rebuilt from one byte: any non-zero byte gives true.
     */
    protected TnDevice(Parcel in) {
        ip = in.readString();
        mac = in.readString();
        vendor = in.readString();
        model = in.readString();
        url = in.readString();
        wireless = in.readByte() != 0;
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<TnDevice> CREATOR = new Creator<TnDevice>() {
        @Override
        public TnDevice createFromParcel(Parcel in) {
            return new TnDevice(in);
        }

        @Override
        public TnDevice[] newArray(int size) {
            return new TnDevice[size];
        }
    };

    /**
     * Zero, because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(vendor);
        dest.writeString(model);
        dest.writeString(url);
        // Parcel has no plain boolean write here, so it goes out as a byte: 1 for true, 0 for
        // false.
        dest.writeByte((byte) (wireless ? 1 : 0));
    }
}
