/*
 * Lists the menu categories by name, with alternating row backgrounds, and supports a search that
 * narrows the shown categories. The list that is displayed and searched is the caller's own list,
 * which this adapter clears and refills. A separate copy taken by updateFilterArray is what
 * searches read from and what an empty search restores. A category is shown if the term occurs in
 * its name, in one of its subcategories' names, or in an item name, in either language.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t2s.main.R;

import java.util.ArrayList;
import java.util.Locale;

import model.Categorymenu;
import model.Items;
import model.Subcategorydata;

import utilities.Utility;

public class CustomMenuadapter extends BaseAdapter {

    private Context context;
    private ArrayList<Categorymenu> menuResponsesFilter;
    /**
     * This is the list passed to the constructor, not a copy, so filter's clear and add calls also
     * change the caller's list.
     */
    private ArrayList<Categorymenu> menuResponses;


    public CustomMenuadapter(Context context,
                             ArrayList<Categorymenu> menuResponses) {
        this.menuResponses = menuResponses;
        updateFilterArray(menuResponses);
        this.context = context;
    }

    /**
     * Takes a fresh copy, so later changes to menuResponses do not affect the copy. This must be
     * called again whenever the full menu changes, or searches keep matching the old copy.
     */
    public void updateFilterArray(ArrayList<Categorymenu> menuResponses) {
        menuResponsesFilter = new ArrayList<>();
        menuResponsesFilter.addAll(menuResponses);
    }

    public int getCount() {
        return this.menuResponses.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Listholder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_inflate,
                    null);
            holder = new Listholder();
            holder.menu_name = convertView
                    .findViewById(R.id.staff_name);
            convertView.setTag(holder);
        } else {
            holder = (Listholder) convertView.getTag();
        }
        // Odd and even rows get different backgrounds; because this is set on every call, recycled
        // rows always match their current position.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.drawable.ripple_lv_odd);
        } else {
            convertView.setBackgroundResource(R.drawable.ripple_lv_even);
        }
        if (menuResponses != null && menuResponses.size() != 0) {
            try {
                // Guards against a position beyond the list's current size.
                if (menuResponses.size() > position) {
                    String name = Utility.replaceSpecialChar((menuResponses
                            .get(position).getName()
                            + " "
                            + menuResponses.get(position)
                            .getSecond_language_name()).trim());
                    holder.menu_name.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    private class Listholder {
        TextView menu_name;

    }

    // Filter Class - search
    public void filter(String searchTerm) {
        // The term must not be null. It is lowercased here, and each name is lowercased below, so
        // matching ignores case.
        searchTerm = searchTerm.toLowerCase(Locale.getDefault());
        menuResponses.clear();
        if (searchTerm.length() == 0) {
            // An empty term restores the full copy, undoing any earlier search.
            menuResponses.addAll(menuResponsesFilter);
        } else {
            menuResponses.clear();
            for (int i = 0; i < menuResponsesFilter.size(); i++) {
                Categorymenu categorymenu = menuResponsesFilter.get(i);
                if (categorymenu.getName().toLowerCase().contains(searchTerm)
                        || categorymenu.getSecond_language_name()
                        .toLowerCase().contains(searchTerm)) {
                    menuResponses.add(categorymenu);
                } else {
                    // The label lets a match on an item deep inside the loop end the subcategory
                    // scan as well, so each category is added at most once. For example, the term
                    // "chick" with an item "Chicken Wings" adds its category once, even if other
                    // items also match.
                    subcategoryLoop:
                    for (int i2 = 0; i2 < categorymenu.getSubcat().size(); i2++) {
                        Subcategorydata subcategorydata = categorymenu
                                .getSubcat().get(i2);

                        if (subcategorydata.getName().toLowerCase()
                                .contains(searchTerm)
                                || subcategorydata.getSecond_language_name()
                                .toLowerCase().contains(searchTerm)) {

                            menuResponses.add(menuResponsesFilter.get(i));
                            break;
                        } else {
                            for (int i3 = 0; i3 < subcategorydata.getItems()
                                    .size(); i3++) {
                                if (subcategorydata.getItems().get(i3)
                                        .getName().toLowerCase()
                                        .contains(searchTerm)
                                        || subcategorydata.getItems().get(i3)
                                        .getSecond_language_name()
                                        .toLowerCase().contains(searchTerm)) {

                                    menuResponses.add(menuResponsesFilter
                                            .get(i));
                                    break subcategoryLoop;
                                }
                            }

                        }

                    }
                }
            }
        }
        // Redraws the rows from the new contents of menuResponses, which getCount also reads.
        notifyDataSetChanged();
    }

}
