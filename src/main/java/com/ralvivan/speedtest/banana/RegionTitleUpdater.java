/*
 * Runnable posted to the UI thread by refreshRegion. It decodes the stored region code (default
 * "999999") and, when the name is non-empty, shows it followed by the PDA speed-test suffix in the
 * activity's tip text. A null or empty name leaves the earlier tip in place.
 */
package com.ralvivan.speedtest.banana;

import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.Prefs;

class RegionTitleUpdater implements Runnable {
    final MultipleFunctionSelectActivity activity;

    RegionTitleUpdater(MultipleFunctionSelectActivity multipleFunctionSelectActivity) {
        this.activity = multipleFunctionSelectActivity;
    }

    @Override
    public void run() {

        String region = Prefs.getPrefString(activity.context, "region", "999999");
        String regionName = RegionControl.describeRegionCode(region);
        if (regionName != null && !"".equals(regionName)) {
            this.activity.versionTipText.setText(regionName + "PDA测速");
        }

    }
}
