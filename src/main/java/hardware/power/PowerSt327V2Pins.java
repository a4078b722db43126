package hardware.power;

import hardware.power.api.PowerPin;

/**
 * The power pins of the ST327 V2, files under /sys/devices/soc.0/xt_dev.72/: "1" switches a pin on, "0" off.
 */
enum PowerSt327V2Pins implements PowerPin {
    XT_OUT_5V_EN("xt_out_5v_en"),
    XT_ID_GPIO2("xt_id_gpio2"),
    XT_ADSL_EN("xt_adsl_en"),
    XT_TRACKER_EN("xt_tracker_en"),
    XT_VBAT_OUT_EN("xt_vbat_out_en"),
    XT_GPIO_CPU2("xt_gpio_cpu2"),
    XT_GPIO_REDLIGHT("xt_gpio_redlight"),
    XT_GPIO_CPU1("xt_gpio_cpu1"),
    XT_DSL_VBAT_EN("xt_dsl_vbat_en"),
    XT_GPIO_SWITCH("xt_gpio_switch"),
    XT_TRACKER_POWER_EN("xt_tracker_power_en"),
    XT_ID_5V_EN("xt_id_5v_en"),
    XT_ID_GPIO1("xt_id_gpio1");

    private final String file;

    PowerSt327V2Pins(String file) {
        this.file = file;
    }

    /**
     * Switches every pin off.
     */
    static void reset() {
        for (PowerSt327V2Pins pin : values()) {
            pin.setEnabled(false);
        }
    }

    @Override
    public String getTitle() {
        return file;
    }

    @Override
    public String getPath() {
        return "/sys/devices/soc.0/xt_dev.72/" + file;
    }

    @Override
    public void setEnabled(boolean enabled) {
        FileIo.writeFile(enabled ? "1" : "0", getPath());
    }

    @Override
    public boolean isEnabled() {
        return "1".equals(FileIo.readFile(getPath()).trim());
    }
}
