package com.ralvivan.support.openapi;

import android.content.Context;

import app.location.LocationSwitchFactory;

public class StLocationManager {
    public interface ILocationSwitch {
         /**
          * An enum nested in an interface is implicitly public and static, so it is usable as
          * ILocationSwitch.Mode.
          */
         enum Mode {
            /**
             * High accuracy location
             */
            HighAccuracy,
            /**
             * Low-power location
             */
            BatterySaving,

            /**
             *  Only sensors as source of location information
             */
            SensorsOnly,
            /**
             * Turn off the location service
             */
            Off}
        /**
         * Location service switch
         * @param mode Location mode
         */
        void locationSwitch(Mode mode);
    }

    /**
     * Location service switch
     * @param mode Location mode
     */
    public static void locationSwitch(Context context, ILocationSwitch.Mode mode) {
        // A new switch is built from context on each call and mode is passed through, Off
        // included.
        LocationSwitchFactory.create(context).locationSwitch(mode);
    }
}
