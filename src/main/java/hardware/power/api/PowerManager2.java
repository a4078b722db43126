/*
 * Contract for per-model power control: pins are switched and queried in groups by PowerGroup, and
 * values lists the model's pins. Access to single pins through PinId and reset is deprecated; the
 * shown implementations resolve a PinId by matching its constant name against the model's pin set.
 */
package hardware.power.api;

@SuppressWarnings("unused")
public interface PowerManager2 {
    @Deprecated
    void reset();

    @Deprecated
    PowerPin findPin(PinId pinId);

    void setGroupState(PowerGroup group, boolean enabled);

    boolean isGroupEnabled(PowerGroup group);

    PowerPin[] values();

    /**
     * Models treat some groups as no-ops; ALL covers every pin on its model.
     */
    enum PowerGroup {
        ALL,
        XDSL,
        ONU,
        SPEED,
        LAN,
        FSM,
        TDR,
        SMART_IR,
        RED_LIGHT,
        BAT_BACK
    }

    @Deprecated
    enum PinId {
        XT_VBAT_OUT_EN,
        XT_OUT_5V_EN,
        XT_GPIO_CPU1,
        XT_GPIO_REDLIGHT,
        XT_DSL_VBAT_EN,
        XT_TRACKER_POWER_EN,
        XT_TRACKER_EN,
        XT_ADSL_EN,
        XT_ID_5V_EN,
        XT_ID_GPIO2,
        XT_ID_GPIO1,
        XT_GPIO_SWITCH,
        XT_GPIO_CPU2,
        SCAN_POWER_EN,
        SCAN_START,
        XT_DEMO_OTG_EN,
        XT_LAN_USB_SWITCH,
        XT_LAN_3V3_EN
    }

}
