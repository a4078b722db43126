package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerPin;

/**
 * Power manager of the ST327, whose power pins are files under /sys/devices/soc.0/xt_dev.68/: "1"
 * switches a pin on, "0" off.
 */
public final class St327Pins extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return Pin.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        Pin.reset();
    }

    @Override
    public PowerPin[] values() {
        return Pin.values();
    }

    enum Pin implements PowerPin {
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

        Pin(String file) {
            this.file = file;
        }

        /**
         * Switches every pin off.
         */
        static void reset() {
            for (Pin pin : values()) {
                pin.setEnabled(false);
            }
        }

        @Override
        public String getTitle() {
            return file;
        }

        @Override
        public String getPath() {
            return "/sys/devices/soc.0/xt_dev.68/" + file;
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
}
