/*
 * Renders a list of add-on options as ListView rows, each a check box with the option's name and a
 * price, and reuses rows through a ViewHolder kept in each row's tag. The option list sets the row
 * count and order. The selectedItems map, keyed by add-on id and held by reference from the
 * caller, decides which rows are checked and what prefix goes before each name. Rows only change
 * after the caller changes these collections and notifies the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.t2s.main.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import model.Addon_data;
import utilities.Utility;

public class Toppingsadapter extends BaseAdapter {
    private ArrayList<Addon_data> addonList;
    private LinkedHashMap<String, Addon_data> selectedItems;
    private String currency;
    private LayoutInflater inflater;

    public Toppingsadapter(Context context, ArrayList<Addon_data> addonList, LinkedHashMap<String, Addon_data> selectedItems,
                           String currency) {
        this.addonList = addonList;
        this.selectedItems = selectedItems;
        // A null currency becomes empty, and getPrice then formats prices through
        // Utility.getRoundPrice instead of putting a symbol in front.
        this.currency = (currency == null) ? "" : currency;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return addonList.size();
    }

    public Object getItem(int position) {
        return addonList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a fresh row; a recycled row brings its holder
        // back through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.inflate_toppings_row, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) view.findViewById(R.id.chk_menu);
            holder.price = (TextView) view.findViewById(R.id.toppingPrice);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Addon_data addon = addonList.get(position);
        // getSecond_language_name never returns null, and trim drops the trailing space left when
        // it is empty.
        String name = Utility.replaceSpecialChar((addon.getName() + " " + addon.getSecond_language_name()).trim());
        // the modifier chosen for this option (No, Less, On chips ...) goes in front of its name
        Addon_data selected = selectedItems.get(addon.getId());
        // The prefix comes from the selected copy in the map, not from the list entry, so an
        // unselected row never shows one.
        String prefix = (selected != null && selected.getPrefix() != null) ? selected.getPrefix() : "";
        holder.checkBox.setText(prefix.isEmpty() ? name : prefix + " " + name);
        // The checked state follows map membership only: any add-on id present in selectedItems
        // shows as checked, even with an empty prefix.
        holder.checkBox.setChecked(selected != null);
        holder.price.setText(getPrice(addon.getPrice()));
        return view;
    }

    /**
     * Zero, negative, null or unparsable prices give an empty string, so free options show no
     * price; e.g. "1.5" with currency "£" gives "£1.50".
     */
    private String getPrice(String price) {
        try {
            double value = Double.parseDouble(price);
            if (value <= 0) {
                return "";
            }
            return currency.isEmpty() ? Utility.getRoundPrice(value) : currency + String.format(Locale.ENGLISH, "%.2f", value);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Caches the row's two child views so getView does not search the layout on every bind.
     */
    private static class ViewHolder {
        private CheckBox checkBox;
        private TextView price;
    }
}
