package com.ralvivan.speedtest.activities.onu;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * The ONU form: PON type, the PPPoE account and VLAN of the internet WAN, and the LOID with its
 * password (both may be empty).
 */
final class OnuConfig {
    OnuConst.PonType ponType;
    String pppoeUser;
    String pppoePassword;
    int vlan;
    String loid;
    String loidPassword;
}
