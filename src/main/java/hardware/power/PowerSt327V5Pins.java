package hardware.power;

import hardware.power.api.PowerPin;

/**
 * The power pins of the ST327 V5, files under /sys/senter_ctrl/: "1" switches a pin on, "0" off.
 */
enum PowerSt327V5Pins implements PowerPin {
    _5IN1_EN("5in1_en"),
    _5IN1_GPIO("5in1_gpio"),
    _5IN_BAT_EN("5in_bat_en"),
    ADSL_5V_EN("adsl_5v_en"),
    ADSL_CL_EN("adsl_cl_en"),
    ADSL_EN("adsl_en"),
    BACK_5V_EN("back_5v_en"),
    BACK_GPIO1("back_gpio1"),
    BACK_GPIO2("back_gpio2"),
    BAT_BACK_EN("bat_back_en"),
    DSL_VBAT_EN("dsl_vbat_en"),
    GPIO_REDLIGHT("gpio_redlight"),
    LAN1_3V3_EN("lan1_3v3_en"),
    ONU_BAT_EN("onu_bat_en"),
    OPT_EN("opt_en"),
    SENTER_ADSL_AUDIO_SE("senter_adsl_audio_sel"),
    SENTER_GPS_EN("senter_gps_en"),
    TRACKER_EN("tracker_en"),
    TRACKER_PWR_EN("tracker_pwr_en"),
    UART_IC_PWR_EN("uart_ic_pwr_en"),
    UART_SEL1("uart_sel1"),
    UART_SEL2("uart_sel2");

    private final String file;

    PowerSt327V5Pins(String file) {
        this.file = file;
    }

    /**
     * Switches every pin off.
     */
    static void reset() {
        for (PowerSt327V5Pins pin : values()) {
            pin.setEnabled(false);
        }
    }

    @Override
    public String getTitle() {
        return file;
    }

    @Override
    public String getPath() {
        return "/sys/senter_ctrl/" + file;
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
