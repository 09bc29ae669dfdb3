/*
 * Single-method callback that BottomBasketView fires, when set, before opening the basket.
 */
package utilities;

public interface BasketCallback {
    public void onClicked();
}
