/*
 * Single-method callback invoked with a boolean named isMenuChanged.
 */
package utilities;

public interface CartItemSyncCallback {
    public void onCompleteCallSync(boolean isMenuChanged);
}
