/*
 * Builds the bottom basket bar and the floating cart badge as freshly inflated views, using basket
 * quantity and totals from DatabaseOperation and order type flags from GlobalPreferences.
 * getInstance must be called first because it sets the shared dbOperation used by both builders.
 * The bar's label comes from the checkout step passed in, and its click handler checks closure and
 * order type first, then sends the user to the action for that step.
 */
package utilities;

import static utilities.AppConstants.IS_ORDERTYPE_SELECTED;
import static utilities.AppConstants.ORDER_TYPE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.text.DecimalFormat;

import uifragment.BasketFragment;

public class BottomBasketView {
    private static final BottomBasketView sInstance = new BottomBasketView();
    /**
     * Static and only assigned inside getInstance; since the constructor is private, every caller
     * gets here through getInstance, so it is set before use.
     */
    private static DatabaseOperation dbOperation;
    private String bottomNavigationText = "";
    /**
     * Overwritten by each call to either builder, so it only refers to the most recently built
     * view.
     */
    private View view;

    public static BottomBasketView getInstance() {
        dbOperation = DatabaseOperation.getInstance();

        return sInstance;
    }

    private BottomBasketView() {
    }

    /**
     * Maps the step string to a button label: information and choose_payment show next, review
     * shows confirm, complete shows finish, choose_order_type shows itself, and any other string
     * shows basket.
     */
    public View getBottomBasketView(final String confirmStr) {
        view = ((LayoutInflater) BaseActivity.appInstance.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_basket_inflate, null);
        TextView itemPrice = view.findViewById(R.id.itemPrice);
        TextView confirm = view.findViewById(R.id.confirm);
        if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.information))) {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.next);
        } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.review))) {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.confirm);
        } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.choose_payment))) {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.next);
        } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.complete))) {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.finish);
        } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.choose_order_type))) {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.choose_order_type);
        } else {
            bottomNavigationText = BaseActivity.appInstance.getString(R.string.basket);
        }
        confirm.setText(bottomNavigationText);
        String finalPriceStr;
        int quantity = dbOperation.getQuantity();

        // With an order type chosen and items present, the price prefers
        // BasketFragment.basketFinalAmount and falls back to the database subtotal; for 3 items
        // and an amount of "12.5" the text reads 3, the items string, a bar, the pound string and
        // 12.50.
        if (GlobalPreferences.getBoolean(IS_ORDERTYPE_SELECTED) && quantity > 0) {
            // The final amount must be empty or a number Double.parseDouble accepts, otherwise
            // NumberFormatException is thrown while the view is built.
            finalPriceStr = (!BasketFragment.basketFinalAmount.isEmpty()) ? new DecimalFormat("0.00").format(Double.parseDouble(BasketFragment.basketFinalAmount)) : (new DecimalFormat("0.00").format(dbOperation.getSubTotal()));
            itemPrice.setText(quantity + " " + BaseActivity.appInstance.getString(R.string.items) + " | " + BaseActivity.appInstance.getString(R.string.pound) + finalPriceStr);
            confirm.setVisibility(View.VISIBLE);
        } else if (GlobalPreferences.getBoolean(IS_ORDERTYPE_SELECTED)) {
            // Capitalises only the first letter, so "delivery" shows as "Delivery"; an empty
            // stored order type would make substring(0, 1) throw.
            itemPrice.setText(GlobalPreferences.getString(ORDER_TYPE).substring
                    (0, 1).toUpperCase() +
                    GlobalPreferences.getString(ORDER_TYPE).substring(1));
            confirm.setVisibility(View.GONE);
        } else if (!GlobalPreferences.getBoolean(IS_ORDERTYPE_SELECTED)) {
            itemPrice.setText(bottomNavigationText);
            confirm.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isTakeAwayClosed()) {
                    BaseActivity.appInstance.showTakeAwayClosed();
                } else if (!GlobalPreferences.getBoolean(IS_ORDERTYPE_SELECTED) || dbOperation.getQuantity() <= 0) {
                    BaseActivity.appInstance.showOrderTypeDialog(new BaseActivity.OrderTypeInterface() {
                        @Override
                        public void onOptionSelected() {
                            GlobalPreferences.putBoolean(IS_ORDERTYPE_SELECTED, true);
                        }
                    });
                } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.basket))) {
                    if (AppConstants.mBasketCallback != null) {
                        AppConstants.mBasketCallback.onClicked();
                    }
                    BaseActivity.appInstance.checkBasketUpdateAndMove(null);
                } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.information))) {
                    BaseActivity.appInstance.callInformationConfirm();
                } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.review))) {
                    BaseActivity.appInstance.doCheckOutOperation();
                } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.choose_payment))) {
                    BaseActivity.appInstance.showPaymentDialog();
                } else if (confirmStr.equalsIgnoreCase(BaseActivity.appInstance.getString(R.string.complete))) {
                    BaseActivity.appInstance.callOrderConfirm();
                }
            }
        });
        return view;
    }

    public View getFloatingCartView() {
        view = ((LayoutInflater) BaseActivity.appInstance.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.float_cart_inflate, null);
        // Also stores the count under "quantity" in GlobalPreferences each time the badge is
        // built, so that stored value tracks the latest build.
        TextView basketQuantity = view.findViewById(R.id.basketquantity);
        int quantity = dbOperation.getQuantity();
        GlobalPreferences.putInt("quantity", quantity);
        basketQuantity.setText(String.valueOf(quantity));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.appInstance.checkBasketUpdateAndMove(null);
            }
        });
        return view;
    }
}
