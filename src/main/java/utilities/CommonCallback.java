/*
 * Single-method callback; DialogManager calls it only when the yes button is pressed.
 */
package utilities;

public interface CommonCallback {
    void onOkClick();
}
