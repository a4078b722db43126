/*
 * Holds the current ONU type, PON type and readiness flags in one shared instance reached through
 * getInstance(), which creates and resets it on the first call.
 */
package onu.device;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * ONU的状态
 */
public class OnuState {
    /**
     * These defaults match what reset() restores.
     */
    private OnuConst.OnuType onuType = OnuConst.OnuType.UnKnown;
    private OnuConst.PonType ponType = OnuConst.PonType.GPON;

    private boolean boxReady = false;
    private boolean channelReady = false;
    private boolean destroyed = false;
    private boolean simulating = false;

    /**
     * Created lazily by getInstance() and never replaced, so every caller sees the same state.
     */
    private static OnuState instance = null;

    public static OnuState getInstance() {
        if (instance == null) {
            instance = new OnuState();
            instance.reset();
        }

        return instance;
    }

    public OnuConst.OnuType getOnuType() {
        return onuType;
    }

    public void setOnuType(OnuConst.OnuType onuType) {
        this.onuType = onuType;
    }

    public void setPonType(OnuConst.PonType ponType) {
        this.ponType = ponType;
    }

    public void setDestroyed(boolean destroyed){
        this.destroyed = destroyed;
    }

    public OnuConst.PonType getPonType() {
        return ponType;
    }

    public void setSimulating(boolean simulating) {
        this.simulating = simulating;
    }

    /**
     * Restores the type defaults and clears the box, channel and destroyed flags, but leaves
     * simulating unchanged. It returns this, so calls can be chained.
     */
    public OnuState reset() {
        setOnuType(OnuConst.OnuType.UnKnown);
        setPonType(OnuConst.PonType.GPON);
        setBoxReady(false);
        setChannelReady(false);
        setDestroyed(false);
        return this;
    }

    public void setChannelReady(boolean channelReady) {
        this.channelReady = channelReady;
    }

    public void setBoxReady(boolean boxReady) {
        this.boxReady = boxReady;
    }

    public boolean isDestroyed(){
        return destroyed;
    }

    public boolean isSimulating(){
        return simulating;
    }

    public boolean isChannelReady() {
        return channelReady;
    }

    public boolean isBoxReady() {
        return boxReady;
    }
}
