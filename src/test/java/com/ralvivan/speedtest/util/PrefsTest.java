package com.ralvivan.speedtest.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void settingsAndBoxInfoShareOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("999999", Prefs.getPrefString(context, "region", "999999"));
        assertEquals(1, Prefs.getPrefInt(context, "threadnumber", 1));

        Prefs.putPrefInt(context, "threadnumber", 8);
        Prefs.putPrefString(context, "Account", "user");
        assertEquals(8, Prefs.getPrefInt(context, "threadnumber", 1));
        assertEquals("user", Prefs.getPrefString(context, "Account", ""));

        // the ONU box helpers save the box's region there; the screens read it through Prefs
        context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE).edit().putString("region", "510000").commit();
        assertEquals("510000", Prefs.getPrefString(context, "region", "999999"));
    }
}
