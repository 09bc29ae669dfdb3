/*
 * Lists the items of an order, each row showing its quantity, name and line total, with the item's
 * add-ons built as nested child rows inside it. getView reuses the row and its ViewHolder but
 * clears and rebuilds the add-on rows on every bind. linePrice multiplies a unit price by the
 * item's quantity, so add-on prices are multiplied by their parent item's quantity as well.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t2s.main.R;

import java.util.ArrayList;
import java.util.Locale;

import model.Basketaddon;
import model.ViewOrderItem;
import utilities.Utility;

public class ViewOrderAdapter extends BaseAdapter {
    private ArrayList<ViewOrderItem> orderItems;
    private String currency;
    private LayoutInflater inflater;

    public ViewOrderAdapter(Activity activity, ArrayList<ViewOrderItem> orderItems, String currency) {
        this.orderItems = orderItems;
        // A null currency becomes empty, which sends linePrice to the Utility formatters instead
        // of a symbol prefix.
        this.currency = (currency == null) ? "" : currency;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return orderItems.size();
    }

    public Object getItem(int position) {
        return orderItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.inflate_view_order_row, parent, false);
            holder = new ViewHolder();
            holder.quantity = (TextView) view.findViewById(R.id.viewOrderQuantity);
            holder.itemName = (TextView) view.findViewById(R.id.viewOrderItemName);
            holder.itemPrice = (TextView) view.findViewById(R.id.viewOrderItemPrice);
            holder.addonsLayout = (LinearLayout) view.findViewById(R.id.viewOrderAddonsLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ViewOrderItem item = orderItems.get(position);
        // A missing or empty quantity counts as one, and this same string feeds both the "Nx"
        // label and every price multiplication on the row.
        String quantity = (item.getQuantity() == null || item.getQuantity().isEmpty()) ? "1" : item.getQuantity();
        holder.quantity.setText(quantity + "x");
        // A null name becomes empty; the second-language getter is never null, and trim drops the
        // spare space when either part is empty.
        holder.itemName.setText(Utility.replaceSpecialChar(((item.getName() == null ? "" : item.getName()) + " "
                + item.getSecond_language_name()).trim()));
        holder.itemPrice.setText(linePrice(item.getPrice(), quantity, true));

        ArrayList<Basketaddon> addons = item.getAddons();
        // Clearing is needed because the row may be recycled from another item; without it that
        // item's add-on rows would stay in place.
        holder.addonsLayout.removeAllViews();
        if (addons != null && !addons.isEmpty()) {
            holder.addonsLayout.setVisibility(View.VISIBLE);
            for (Basketaddon addon : addons) {
                // The parent is passed only for layout parameters; the child is attached by the
                // addView below.
                View addonView = inflater.inflate(R.layout.basket_child, holder.addonsLayout, false);
                TextView addonName = (TextView) addonView.findViewById(R.id.basket_child_addon);
                TextView addonPrice = (TextView) addonView.findViewById(R.id.basket_child_price);
                addonName.setText(((addon.getName() == null ? "" : addon.getName()) + " " + addon.getSecond_language_name()).trim());
                // Add-ons pass showZero false, so a free add-on shows no price; e.g. price "0.50"
                // with quantity "3" shows 1.5 formatted.
                addonPrice.setText(linePrice(addon.getPrice(), quantity, false));
                holder.addonsLayout.addView(addonView);
            }
        } else {
            holder.addonsLayout.setVisibility(View.GONE);
        }
        return view;
    }

    // unit price times quantity; a free add-on shows no price, a free item shows 0.00
    private String linePrice(String price, String quantity, boolean showZero) {
        double value = 0;
        try {
            // A null or non-numeric price or quantity makes the whole product 0; e.g. price "2.50"
            // with quantity "abc" lands in the catch.
            value = Double.parseDouble(price) * Double.parseDouble(quantity);
        } catch (Exception e) {
            value = 0;
        }
        if (value <= 0 && !showZero) {
            return "";
        }
        if (currency.isEmpty()) {
            // With no currency, a non-positive total can only get here with showZero true, and it
            // is shown through Utility.getPrice(0.0).
            return value <= 0 ? Utility.getPrice(0.0) : Utility.getRoundPrice(value);
        }
        // With a currency the total is fixed to two decimals in English digits; e.g. "£" with 2.5
        // × 3 gives "£7.50".
        return currency + String.format(Locale.ENGLISH, "%.2f", value);
    }

    /**
     * Holds the row's views so that binding does not look them up again.
     */
    private static class ViewHolder {
        private TextView quantity, itemName, itemPrice;
        private LinearLayout addonsLayout;
    }
}
