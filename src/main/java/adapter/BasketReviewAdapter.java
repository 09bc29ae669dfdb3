/*
 * Fills a list with the basket lines for a review screen. Each row shows the quantity, the name,
 * the add-ons with their prices multiplied by the quantity, and an offer label with a price. The
 * price display depends on the item's offer and on how its price compares with its menu price.
 * Rows are recycled through a tag-held holder, so every view whose state differs between items is
 * set again on each call.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.ArrayList;

import model.BasketItem;
import model.Basketaddon;

import utilities.GlobalPreferences;
import utilities.Utility;

public class BasketReviewAdapter extends BaseAdapter {
    private ArrayList<BasketItem> mBasketItems;
    private String currency;
    private Context context;
    private LayoutInflater inflater;

    public BasketReviewAdapter(Context context,
                               ArrayList<BasketItem> basketItems, String curency) {
        this.mBasketItems = basketItems;
        this.context = context;
        this.currency = curency;
        this.inflater = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Treats anything that does not parse as a number as zero. For example, "0.00" and "abc" both
     * give true, and "2.50" gives false; a negative value also counts as zero.
     */
    public static boolean checkPriceIsZero(String price) {
        boolean isZero;
        try {
            double value = Double.parseDouble(price);
            if (value <= 0)
                isZero = true;
            else
                isZero = false;
        } catch (Exception e) {
            isZero = true;
        }
        return isZero;
    }


    public int getCount() {
        return mBasketItems.size();
    }

    /**
     * Returns the position itself rather than the BasketItem at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n"})
    public View getView(int position, View view, ViewGroup parent) {
        Listholder holder;
        if (view == null) {
            // A holder is built only for a freshly inflated row; a recycled row reuses the holder
            // stored in its tag.
            view = inflater.inflate(R.layout.basket_group, null);
            holder = new Listholder();

            holder.itemName = view.findViewById(R.id.basketitem_tv);
            holder.itemprice = view.findViewById(R.id.basketitemprice_tv);
            holder.quantity = view.findViewById(R.id.basketitemquantity_tv);
            holder.itemAddonsLayout = view.findViewById(R.id.itemAddonsLayout);
            holder.offerItem = view.findViewById(R.id.offerItem);
            holder.offerStar = view.findViewById(R.id.offerStar);
            holder.offerTitleDisplay = view.findViewById(R.id.offerTitleDisplay);
            view.setTag(holder);
        } else
            holder = (Listholder) view.getTag();

        BasketItem item = mBasketItems.get(position);
        String itemPrice = Utility.itemPrice(item
                .getPrice(), item.getQuantity());
        holder.quantity.setText(item.getQuantity()
                + "x");
        if (item.getFree())
            holder.itemprice.setVisibility(View.GONE);
        else {
            holder.itemprice.setVisibility(View.VISIBLE);
        }

        // The second-language name is appended and the result trimmed, so an empty second name
        // leaves no trailing space.
        String name = Utility.replaceSpecialChar((item.getName() + " " + item.getSecond_language_name()).trim());
        String basketCoupon = GlobalPreferences.getString("coupon");
        // The grey " **" marker appears only when a coupon is stored in preferences and this
        // item's coupon_allowed is "0"; otherwise the plain name is used.
        if (item.getCoupon_allowed().equalsIgnoreCase("0") && basketCoupon != null && !basketCoupon.isEmpty()) {
            String text = name + " **";
            Spannable WordtoSpan = new SpannableString(text);
            WordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseActivity.appInstance, R.color.grey_color)), name.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.itemName.setText(WordtoSpan);
        } else {
            holder.itemName.setText(name);
        }

        if (item.getBasketaddons() != null
                && !item.getBasketaddons().isEmpty()) {
            holder.itemAddonsLayout.setVisibility(View.VISIBLE);
            // Add-on rows are drawn at the line's quantity, so each add-on shows its unit price
            // times that quantity.
            getAddonItems(item.getBasketaddons(),
                    item.getQuantity(), holder.itemAddonsLayout);

        } else {
            holder.itemAddonsLayout.setVisibility(View.GONE);
        }
        if (item.getOffer().equalsIgnoreCase("NONE")) {
            holder.offerTitleDisplay.setVisibility(View.GONE);
            holder.itemprice.setText(itemPrice,
                    TextView.BufferType.NORMAL);

        } else {
            holder.offerTitleDisplay.setVisibility(View.VISIBLE);
            // The star is cleared first because a recycled row may still show one from an earlier
            // item; only the equal-price branch sets it again.
            holder.offerStar.setText("");
            // When the price is free, the row shows the free-offer label and the full menu price,
            // struck through in red. Zero or unparsable prices take this branch.
            if (checkPriceIsZero(item.getPrice())) {
                holder.offerItem.setText(context
                        .getString(R.string.free_offer));
                itemPrice = Utility.itemPrice(item
                        .getMenu_price(), item.getQuantity());
                holder.itemprice.setText(itemPrice,
                        TextView.BufferType.SPANNABLE);
                // The text was set as SPANNABLE, so getText returns a Spannable that can take
                // spans without building a new string.
                Spannable textToSpan = (Spannable) holder.itemprice.getText();
                textToSpan.setSpan(new StrikethroughSpan(), 0,
                        itemPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textToSpan.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        itemPrice.length(), 0);
            } else if (item.getPrice()
                    .equalsIgnoreCase(item.getMenu_price())) {
                holder.offerStar.setText("*");
                if (item.getOffer().equalsIgnoreCase("BOGOF")) {
                    holder.offerItem.setText(context.getString(R.string.bogof));
                } else if (item.getOffer().equalsIgnoreCase("BOGOH")) {
                    holder.offerItem.setText(context.getString(R.string.bogoh));
                }

                holder.itemprice.setText(itemPrice,
                        TextView.BufferType.NORMAL);
            } else {
                // The spans below cover only itemPrice.length() characters, so only the first line
                // (the menu price) is struck and red, and the offer price on the second line keeps
                // the normal style.
                holder.offerItem.setText(context.getString(R.string.off_50));
                itemPrice = Utility.itemPrice(item
                        .getMenu_price(), item.getQuantity());
                // Struck-through menu price above the offer price
                String offerPrice = itemPrice
                        + "\n"
                        + BaseActivity.appInstance
                        .getString(R.string.pound)
                        + item.getPrice();
                holder.itemprice.setText(offerPrice,
                        TextView.BufferType.SPANNABLE);
                Spannable textToSpan = (Spannable) holder.itemprice.getText();
                textToSpan.setSpan(new StrikethroughSpan(), 0,
                        itemPrice.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textToSpan.setSpan(new ForegroundColorSpan(Color.RED), 0,
                        itemPrice.length(), 0);
            }

        }


        return view;
    }

    private void getAddonItems(ArrayList<Basketaddon> mchild,
                               String quantity, LinearLayout mGroupLayout) {
        // The layout may come from a recycled row, so old add-on views are removed before the new
        // ones are added.
        mGroupLayout.removeAllViews();
        for (int i = 0; i < mchild.size(); i++) {
            View view = inflater.inflate(R.layout.basket_child, null);
            TextView addonName = view.findViewById(R.id.basket_child_addon);
            TextView addprice = view.findViewById(R.id.basket_child_price);
            addonName.setText((mchild.get(i).getName() + " " + mchild.get(i)
                    .getSecond_language_name()).trim());
            String price = "";
            try {
                // Both the add-on price and the quantity are parsed as doubles; for example "0.50"
                // and "3" give 1.5 before rounding. If either fails to parse, the price stays
                // empty and the text view keeps its layout default.
                price = Utility
                        .getRoundPrice(Double.parseDouble(mchild.get(i)
                                .getPrice())
                                * Double.parseDouble(quantity));

            } catch (Exception e) {
                price = "";
            }
            if (!price.isEmpty())
                addprice.setText(price);

            mGroupLayout.addView(view);

        }
    }

    private class Listholder {
        private TextView itemName, itemprice, quantity, offerItem, offerStar;
        private LinearLayout itemAddonsLayout;
        private RelativeLayout offerTitleDisplay;

    }


}
