/*
 * Receives location fixes, provider on/off changes and provider status changes from
 * GpsLocationListener.
 */
package com.ralvivan.speedtest.location;

import android.location.Location;
import android.os.Bundle;

public interface LocationCallback {

    void onLocationUpdated(Location location);

    //0 启用  1 禁用  2~4 对应 onStatusChanged 的状态 0~2
    void onProviderStateChanged(int state);

    /**
     * Called with the raw status before the mapped code reaches onProviderStateChanged.
     */
    void onProviderStatus(String provider,int status,Bundle extra);
}
