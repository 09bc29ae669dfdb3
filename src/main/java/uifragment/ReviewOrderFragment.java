/*
 * Shows the order under review in two requests. onCreateView reads the stored order type, shows it
 * as delivery or collection, hides the address row for collection and requests the cart. When the
 * cart arrives, onRequestSuccess draws its lines, its total rows, the grand total and the
 * instructions. Only for delivery does it then request the address list, whose answer picks and
 * shows one address. The cart's total is also written to the static
 * BasketFragment.basketFinalAmount, which other screens read.
 */
package uifragment;

import adapter.BasketReviewAdapter;
import adapter.SubtotalAdapter;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.t2s.main.R;

import java.util.ArrayList;

import model.Address;
import model.AddressListResponse;
import model.CartResponse;
import model.Subtotal;

import utilities.APIRequestEndPoint;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Review order Screen: the order's lines and totals, its type and address and the special instructions,
 * before the payment is chosen
 */

public class ReviewOrderFragment extends BaseFragment {

    private TextView orderTypeTxt, addressTxt, totalTxt, instructionsTxt;
    private LinearLayout addressLayout, itemsLayout, subtotalLayout, instructionsLayout;
    /**
     * Set in onCreateView before the cart request goes out; onRequestSuccess reads it again to
     * decide whether addresses are fetched.
     */
    private String orderType;

    public static ReviewOrderFragment newInstance() {
        return new ReviewOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_order, container, false);
        parentLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        orderTypeTxt = (TextView) view.findViewById(R.id.orderTypeTxt);
        addressTxt = (TextView) view.findViewById(R.id.addressTxt);
        totalTxt = (TextView) view.findViewById(R.id.totalTxt);
        instructionsTxt = (TextView) view.findViewById(R.id.instructionsTxt);
        addressLayout = (LinearLayout) view.findViewById(R.id.addressLayout);
        itemsLayout = (LinearLayout) view.findViewById(R.id.itemsLayout);
        subtotalLayout = (LinearLayout) view.findViewById(R.id.subtotalLayout);
        instructionsLayout = (LinearLayout) view.findViewById(R.id.instructionsLayout);

        orderType = GlobalPreferences.getString("ordertype");
        // Any stored order type other than "delivery", in any case, is shown as collection and
        // hides the address row.
        boolean isDelivery = orderType.equalsIgnoreCase("delivery");
        orderTypeTxt.setText(getString(isDelivery ? R.string.delivery : R.string.collection));
        addressLayout.setVisibility(isDelivery ? View.VISIBLE : View.GONE);

        // Only the cart is requested here. The address list is chained from the cart's success, so
        // it is fetched just for delivery and after the cart is drawn.
        Apiclient.getInstance().getCartItems(GlobalPreferences.getString("takeawayhost"), GlobalPreferences.getString("resourceid"),
                true, this, APIRequestEndPoint.GET_CART_ITEM);
        return view;
    }

    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint apiRequestEndPoint) {
        super.onRequestSuccess(result, apiRequestEndPoint);
        try {
            // A response may arrive after the fragment has left its activity. Returning here keeps
            // getString and the view updates below from running while it is detached.
            if (!isAdded()) {
                return;
            }
            if (apiRequestEndPoint == APIRequestEndPoint.GET_CART_ITEM) {
                showCart((CartResponse) result);
                if (orderType.equalsIgnoreCase("delivery")) {
                    Apiclient.getInstance().getCustomerAddressList(false, parentLayout, this, APIRequestEndPoint.GET_ADDRESS_LIST);
                }
            } else if (apiRequestEndPoint == APIRequestEndPoint.GET_ADDRESS_LIST) {
                showAddress(((AddressListResponse) result).getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint requestEndPoint, String error) {
        super.onRequestErrorForUpdateUI(requestEndPoint, error);
        // Only a failed cart load goes to Utility.checkResponse. A failed address load gets just
        // what the base class does, and the address text stays as it was.
        if (requestEndPoint == APIRequestEndPoint.GET_CART_ITEM) {
            Utility.checkResponse(parentLayout, error, appInstance);
        }
    }

    private void showCart(CartResponse cart) {
        // Cleared first, so a repeated cart response replaces the lines instead of appending a
        // second copy.
        itemsLayout.removeAllViews();
        if (cart.getBasketItems() != null) {
            // The adapter is used only to build rows. Each getView call with no convertView makes
            // a fresh row, which is added straight to the LinearLayout.
            BasketReviewAdapter basketReviewAdapter = new BasketReviewAdapter(appInstance, cart.getBasketItems(),
                    GlobalPreferences.getString("currencytype"));
            for (int i = 0; i < basketReviewAdapter.getCount(); i++) {
                itemsLayout.addView(basketReviewAdapter.getView(i, null, itemsLayout));
            }
        }

        ArrayList<String> totalFooter_meta = new ArrayList<>();
        ArrayList<String> totalFooter_data = new ArrayList<>();
        // The fixed order of the total rows. An entry is skipped when it is null or its value is
        // null or empty, so a cart with no coupon and no admin fee yields seven of the nine rows.
        Subtotal[] lines = {cart.getSub_total(), cart.getVat(), cart.getSurcharge(), cart.getDelivery_charge(), cart.getCarry_bag(),
                cart.getOnline_discount(), cart.getCoupon(), cart.getCollection_discount(), cart.getAdmin_fee()};
        for (Subtotal line : lines) {
            if (line != null && line.getValue() != null && !line.getValue().isEmpty()) {
                totalFooter_meta.add(line.getLabel());
                totalFooter_data.add(line.getValue());
            }
        }
        // The two lists stay paired by index, one label for each value.
        new SubtotalAdapter(totalFooter_meta, totalFooter_data).addSubTotalView(subtotalLayout);

        if (cart.getTotal() != null && cart.getTotal().getValue() != null && !cart.getTotal().getValue().isEmpty()) {
            // The total's value is text: parseDouble turns "17.10" into 17.1 for Utility.getPrice
            // to format. A value that is not a number throws into the caller's catch before
            // basketFinalAmount is set.
            totalTxt.setText(Utility.getPrice(Double.parseDouble(cart.getTotal().getValue())));
            // the bottom bar and the payment screen show the total of the order as it now stands (its address may have changed)
            BasketFragment.basketFinalAmount = cart.getTotal().getValue();
            appInstance.refreshCart();
        }

        // The server's comment wins when it has non-blank text; otherwise the locally saved
        // user_comment is used.
        String comments = cart.getComments() != null && !cart.getComments().trim().isEmpty()
                ? cart.getComments() : GlobalPreferences.getString("user_comment");
        instructionsTxt.setText(comments.trim());
        // Text that is blank after trimming hides the whole instructions row.
        instructionsLayout.setVisibility(comments.trim().isEmpty() ? View.GONE : View.VISIBLE);
    }

    // The address the details screen put on the order, picked as it picks it: the chosen delivery address (when one is
    // chosen), else the primary one; failing that the first
    private void showAddress(ArrayList<Address> addresses) {
        // A null or empty list leaves the address text unchanged.
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address deliveryAddress = null;
        // With a stored id of 7 and addresses with ids 3 and 7, the one with id 7 is taken even
        // when 3 is primary. A stored 0 switches the test to is_primary.
        int selectedAddressId = GlobalPreferences.getInt("delivery_address_id");
        for (Address address : addresses) {
            if (selectedAddressId != 0 ? address.getId() == selectedAddressId : address.getIs_primary().equalsIgnoreCase("YES")) {
                deliveryAddress = address;
                break;
            }
        }
        if (deliveryAddress == null) {
            deliveryAddress = addresses.get(0);
        }
        // Builds "flat, house line1\nline2 postcode". For example, flat "2B", house "10", line1
        // "High St", line2 "Leeds" and postcode "LS1 1AA" give "2B, 10 High St\nLeeds LS1 1AA". A
        // null part other than the flat is printed as "null" by string concatenation.
        String flat = deliveryAddress.getFlat() != null && !deliveryAddress.getFlat().isEmpty() ? deliveryAddress.getFlat() + ", " : "";
        addressTxt.setText(flat + deliveryAddress.getHouse_number() + " " + deliveryAddress.getAddress_line1() + "\n"
                + deliveryAddress.getAddress_line2() + " " + deliveryAddress.getPostcode());
    }

    @Override
    public void showPaymentDialog() {
        // Adds the payment screen on top instead of replacing this one.
        appInstance.addFragmentOnTop(PaymentFragment.newInstance());
    }

    @Override
    public void onFragmentResume() {
        try {
            // getString throws when the fragment is not attached; the catch keeps a resume in that
            // state from crashing.
            appInstance.setToolbarTitle(getString(R.string.review_order));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
