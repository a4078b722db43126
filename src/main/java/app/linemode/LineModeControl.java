package app.linemode;

/**
 * @Description: dsl,onu等线路模式切换接口
 */

public interface LineModeControl {

    /**
     * 切换dsl模式
     */
    void setXdsl();
    /**
     * 切换测速模式
     */
    void setSpeed();
    /**
     * 切换onu模式
     */
    void setOnu();
    /**
     * 切换fsm模式
     */
    void setFsm();
    /**
     * 切换lan模式
     */
    void setLan();
}
