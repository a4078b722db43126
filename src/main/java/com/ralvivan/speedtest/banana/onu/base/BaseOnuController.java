/*
 * Stores a context and the ONUHelper instance obtained for it, so subclasses reach ONU operations
 * through protected fields.
 */
package com.ralvivan.speedtest.banana.onu.base;

import android.content.Context;

import com.ralvivan.support.openapi.onu.ONUHelper;

public abstract  class BaseOnuController {
    private static final String logTag = "mineTest";

    protected Context context;
    protected ONUHelper onuHelper;


    public BaseOnuController(Context c){
        context = c;
        onuHelper = ONUHelper.getInstance(c);

    }
}
