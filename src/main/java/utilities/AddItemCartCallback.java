/*
 * Single-method callback passing an add-on selection, cart type and add-on price total.
 */
package utilities;

import model.AddOnSelectionList;

public interface AddItemCartCallback {

    void onSuccess(AddOnSelectionList addOnSelectionList, String cartType, double totalAddonPrice);
}
