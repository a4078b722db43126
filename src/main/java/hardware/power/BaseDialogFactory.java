package hardware.power;

import hardware.power.api.PowerManager2;

/**
 * Base of the models' power managers: a model without power groups keeps every group as it is and
 * reports each as enabled.
 */
public abstract class BaseDialogFactory implements PowerManager2 {

    @Override
    public void setGroupState(PowerGroup group, boolean enabled) {
    }

    @Override
    public boolean isGroupEnabled(PowerGroup group) {
        return true;
    }
}
