/*
 * Contract for bringing up an ONU session on a chosen PON type, ending or stopping it, and
 * reaching its command module.
 */
package onu.control;

import app.onu.acs.config.OnuOperations;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

public interface OnuSessionController {
    OnuConst.ErrorNO initialize(final OnuConst.PonType ponType, boolean autoRestore, AreaCodeInfo infoHolder);

    boolean release();

    void reset();

    OnuOperations getModule();

}
