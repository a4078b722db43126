package hardware.power;

import hardware.power.api.PowerPin;

/**
 * The power pins of the ST327 V6, files under /sys/senter_ctrl/: "1" switches a pin on, "0" off.
 */
enum PowerSt327V6Pins implements PowerPin {
    _3V3_EN("3v3_en"),
    _5IN1_GPIO("5in1_gpio"),
    _5IN_BAT_EN("5in_bat_en"),
    BACK_5V_EN("back_5v_en"),
    BACK_GPIO1("back_gpio1"),
    BACK_GPIO2("back_gpio2"),
    BAT_BACK_EN("bat_back_en"),
    LAN1_3V3_EN("lan1_3v3_en"),
    OPT_EN("opt_en"),
    UART4_3V3_EN("uart4_3v3_en");

    private final String file;

    PowerSt327V6Pins(String file) {
        this.file = file;
    }

    /**
     * Switches every pin off.
     */
    static void reset() {
        for (PowerSt327V6Pins pin : values()) {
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
