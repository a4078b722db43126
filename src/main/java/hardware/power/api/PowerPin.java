/*
 * One switchable power pin with a name, display title, file path and on/off state.
 */
package hardware.power.api;

@SuppressWarnings("WeakerAccess")
public interface PowerPin {
    String name();

    String getTitle();

    String getPath();

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
