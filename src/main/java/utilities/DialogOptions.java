/*
 * Four fixed combinations of green and red for a dialog's buttons.
 */
package utilities;

public enum DialogOptions {
    LEFT_BUTTON_GREEN,
    RIGHT_BUTTON_GREEN,
    BOTH_GREEN,
    BOTH_RED
}
