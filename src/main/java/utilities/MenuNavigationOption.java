/*
 * Three constants, BACK, FIRST_ADDON and NEXT_ADDON, that name menu navigation moves.
 */
package utilities;

public enum  MenuNavigationOption {
    BACK,
    FIRST_ADDON,
    NEXT_ADDON
}
