/*
 * A callback type whose one method, onDeselect, takes no arguments and returns nothing.
 */
package listener;

public interface DeselectListener {

    void onDeselect();
}
