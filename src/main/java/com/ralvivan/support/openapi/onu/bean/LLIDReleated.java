package com.ralvivan.support.openapi.onu.bean;

/**
 * <p>TCONT/LLID/GEM端口数</p>
 */
public final class LLIDReleated {

    public String TCONTS;
    public String LLID;
    public String GEMPORT;
}
