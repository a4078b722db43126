/*
 * Switches the line mode by passing one power group per mode to PowerManager2.setGroupState,
 * always with false as the second argument. getInstance builds one shared instance on its first
 * call and returns that same instance afterwards.
 */
package app.linemode;

import hardware.power.api.PowerFactory;
import hardware.power.api.PowerManager2;

/**
 * @Description: 切换dsl,onu等模式
 */

public class LineModeSwitch implements LineModeControl {
    private PowerManager2 switcher;
    private static LineModeSwitch instance;
    /**
     * The constructor is also public, so callers can build other instances, each with its own
     * manager from PowerFactory.create.
     */
    public static LineModeSwitch getInstance(){
        if(instance ==null){
            instance =new LineModeSwitch();
        }
        return instance;
    }

    public LineModeSwitch(){
        switcher = PowerFactory.create();
    }
    @Override
    public void setXdsl() {
        switcher.setGroupState(PowerManager2.PowerGroup.XDSL,false);
    }

    @Override
    public void setSpeed() {
        switcher.setGroupState(PowerManager2.PowerGroup.SPEED,false);
    }

    @Override
    public void setOnu() {
        switcher.setGroupState(PowerManager2.PowerGroup.ONU,false);
    }

    @Override
    public void setFsm() {
        switcher.setGroupState(PowerManager2.PowerGroup.FSM,false);
    }

    @Override
    public void setLan() {
        switcher.setGroupState(PowerManager2.PowerGroup.LAN,false);
    }
}
