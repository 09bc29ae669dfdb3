/*
 * Shows menu sections as group headers and their items as child rows of an expandable list, with
 * add and remove quantity controls, offer labels and a text filter. Groups and children are read
 * from menu_ar. Each child row reads its quantity from the DatabaseOperation singleton and styles
 * its buttons through updateAddRemoveButton. Taps go to the customButtonListener given to
 * setCustomButtonListner, which must be set before any row is tapped. That listener can hand the
 * CustomTag from a remove tap back to updateView to restyle the row, and filter rebuilds menu_ar
 * from the copy taken in the constructor.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import model.Items;
import model.LocalCartItem;
import model.Subcategorydata;

import themecontroller.ThemeUtility;

import uifragment.SubCategoryFragment;

import utilities.GlobalPreferences;
import utilities.Utility;

public class Customsubcat extends BaseExpandableListAdapter {

    /**
     * Holds the sections the constructor received, copied element by element once; filter always
     * rebuilds the display from this list, so sections given later to repopulateData are not part
     * of it.
     */
    ArrayList<Subcategorydata> menu_ar_filter = new ArrayList<Subcategorydata>();
    /**
     * The displayed list is the caller's own list object, not a copy, so filter's clear and add
     * calls change that list for the caller as well.
     */
    ArrayList<Subcategorydata> menu_ar;
    Context context;
    HashMap<String, LocalCartItem> selectedItems = new HashMap<>();
    customButtonListener customListner;
    DatabaseOperation dbOperation;
    String currencyType;

    public Customsubcat(Context context, ArrayList<Subcategorydata> menu_ar, HashMap<String, LocalCartItem> selectedItems, String currencyType) {
        this.menu_ar = menu_ar;
        this.context = context;
        this.menu_ar_filter.addAll(menu_ar);
        this.selectedItems = selectedItems;
        this.currencyType = currencyType;
        // Kept so that every child bind can look up the stored quantity of its item.
        dbOperation = DatabaseOperation.getInstance();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setCustomButtonListner(customButtonListener customListner) {
        this.customListner = customListner;
    }

    @Override
    public int getGroupCount() {
        return menu_ar != null ? menu_ar.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose item list is null counts as having no children.
        return menu_ar.get(groupPosition).getItems() != null ? menu_ar.get(groupPosition).getItems().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menu_ar.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so once filter changes menu_ar the same id can stand for a
        // different section.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return menu_ar.get(groupPosition).getItems().get(childPosition);

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Binds a section header, then expands its group on every draw so sections are always open;
     * the cast requires the parent to be an ExpandableListView.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Viewholder holder;

        // A holder is created only when a view is inflated and stored in its tag, so a recycled
        // view returns the same holder without repeating the findViewById lookups.
        if (convertView == null) {
            holder = new Viewholder();
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_heading, null);
            holder.heading = convertView.findViewById(R.id.heading);
            holder.heading_desc = convertView.findViewById(R.id.heading_desc);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        // The name and the second-language name are joined by a space and then trimmed, so an
        // empty second name leaves no trailing space, e.g. "Starters" + " " + "" gives "Starters".
        String sectionName = menu_ar.get(groupPosition).getName() + " "
                + menu_ar.get(groupPosition).getSecond_language_name();
        sectionName = Utility.replaceSpecialChar(sectionName.trim());
        holder.heading.setText(sectionName);

        String sectionDesc = menu_ar.get(groupPosition).getDescription() + " "
                + menu_ar.get(groupPosition).getSecond_language_description();
        sectionDesc = Utility.replaceSpecialChar(sectionDesc.trim());
        // The description is trimmed before the empty check, so one made only of spaces hides the
        // view; hiding also clears text a recycled header showed before.
        if (!sectionDesc.isEmpty()) {
            holder.heading_desc.setVisibility(View.VISIBLE);
            holder.heading_desc.setText(Html.fromHtml(sectionDesc));
        } else
            holder.heading_desc.setVisibility(View.GONE);

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Viewholder holder;
        if (convertView == null) {
            holder = new Viewholder();
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.child_row, null);
            holder.childItem = convertView.findViewById(R.id.childItem);
            holder.childitemprice = convertView.findViewById(R.id.childItemprice);
            holder.addItem = convertView.findViewById(R.id.itemAdd);
            holder.removeItem = convertView.findViewById(R.id.itemRemove);
            holder.itemDescription = convertView.findViewById(R.id.itemDescription);
            holder.itemCount = convertView.findViewById(R.id.itemCount);
            holder.offerLayout = convertView.findViewById(R.id.offerLayout);
            holder.offerItem = convertView.findViewById(R.id.offerItem);
            holder.offerStar = convertView.findViewById(R.id.offerStar);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        // The item is fetched on each bind, so a recycled row always reflects the item at its
        // current position.
        Items items = menu_ar.get(groupPosition).getItems()
                .get(childPosition);

        String itemName = items.getName() + " " + items.getSecond_language_name();
        itemName = Utility.replaceSpecialChar(itemName.trim());
        holder.childItem.setText(itemName);
        // The colour is set again on every bind so a recycled row cannot keep another colour.
        holder.childItem.setTextColor(Color.parseColor("#000000"));
        holder.childitemprice.setVisibility(View.VISIBLE);

        // mainPrice stays 0 when the price string does not parse, and the row still binds; the
        // shown price is formatted by Utility.itemPrice from the raw string, so mainPrice only
        // feeds the tag.
        Double mainPrice = 0d;
        try {
            mainPrice = Double.parseDouble(items.getPrice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String itemPrice = Utility.itemPrice(items.getPrice(), "1");
        holder.childitemprice.setText(itemPrice);

        // Trimming first means a description that is only the joining space counts as empty and
        // the view is hidden.
        String itemDesc = (items.getDescription() + " " + items.getSecond_language_description()).trim();
        if (itemDesc.isEmpty()) {
            holder.itemDescription.setVisibility(View.GONE);
        } else {
            itemDesc = Utility.replaceSpecialChar(itemDesc);
            holder.itemDescription.setVisibility(View.VISIBLE);
            holder.itemDescription.setText(itemDesc);
        }

        // The quantity comes from the database by item id on every bind, so the row shows the
        // stored count rather than any value kept in the adapter.
        int itemQuantity = dbOperation.getQuantity(items.getId());

        updateAddRemoveButton(holder, itemQuantity);


        // A new tag is made on each bind and attached to the remove button, so a recycled row
        // always carries the holder, quantity and price of its latest bind.
        final CustomTag tag = new CustomTag();
        tag.viewHolder = holder;
        tag.quantity = itemQuantity;
        tag.price = mainPrice;

        holder.addItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customListner.addItemClickListener(groupPosition, childPosition);
            }
        });

        holder.itemCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView txtView = (TextView) view;
                String addText = txtView.getText().toString();
                // Only acts as an add button while it shows the "add" label
                if (addText.equalsIgnoreCase(context.getString(R.string.add)))
                    customListner.addItemClickListener(groupPosition, childPosition);
            }
        });

        holder.removeItem.setTag(tag);
        holder.removeItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomTag tag = (CustomTag) v.getTag();
                // The tag's quantity is lowered before the listener runs, so the listener gets the
                // new count; e.g. 2 becomes 1, and updateView with that tag shows "1" with remove
                // still visible. At 0 the tap does nothing.
                if (tag.quantity > 0) {
                    tag.quantity--;
                    customListner.removeItemListener(groupPosition, childPosition, tag);
                }
            }
        });

        // "NONE" hides the offer area; "BOGOF" and "BOGOH" set their label; any other value shows
        // the area and leaves offerItem's text unchanged.
        if (items.getOffer().equalsIgnoreCase("NONE")) {
            holder.offerLayout.setVisibility(View.GONE);
        } else {
            holder.offerLayout.setVisibility(View.VISIBLE);
            if (items.getOffer().equalsIgnoreCase("BOGOF")) {
                holder.offerItem.setText(context.getString(R.string.bogof));
            } else if (items.getOffer().equalsIgnoreCase("BOGOH")) {
                holder.offerItem.setText(context.getString(R.string.bogoh));
            }
        }


        return convertView;
    }

    /**
     * One holder type serves both layouts; a header fills only heading and heading_desc, and a row
     * fills only the remaining fields, so the other fields stay null.
     */
    private class Viewholder {
        TextView heading;
        TextView heading_desc;
        TextView childItem, childitemprice, addItem, removeItem, itemCount, itemDescription, offerItem, offerStar;
        RelativeLayout offerLayout;
    }


    public interface customButtonListener {
        void onButtonClickListner(int position, int value);

        void addItemClickListener(int groupPosition, int childPosition);

        void removeItemListener(int groupPosition, int childPosition, CustomTag customTag);

    }

    /**
     * Carries a row's state from a remove tap to updateView; price is the parsed price, or 0 when
     * the string did not parse.
     */
    public class CustomTag {
        public Customsubcat.Viewholder viewHolder;
        public int quantity;
        public double price;
    }

    /**
     * Formats a price by rounding, falling back to the pound sign followed by "0.00" when the
     * rounded string is empty.
     */
    private String itemprice(Double itemPrice) {
        String price = Utility.getRoundPrice(itemPrice);
        if (price.isEmpty())
            price = BaseActivity.appInstance.getString(R.string.pound) + "0.00";
        return price;
    }

    /**
     * Restyles the buttons of the holder stored in the tag, using the tag's quantity.
     */
    public void updateView(CustomTag updateData) {
        updateAddRemoveButton(updateData.viewHolder, updateData.quantity);
    }

    /**
     * The "app_type" preference picks the styling. "FOODHUB" uses drawable resources, any other
     * value uses ThemeUtility drawables. In both, 0 hides remove and shows the add label, and a
     * positive count such as 3 shows "3" with remove visible.
     */
    private void updateAddRemoveButton(Viewholder holder, int itemQuantity) {
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
            if (itemQuantity == 0) {
                holder.removeItem.setVisibility(View.GONE);
                holder.itemCount.setText(context.getString(R.string.add));
                holder.itemCount.setBackgroundResource(R.drawable.rectangle_with_left_corner_bg);
                holder.addItem.setBackgroundResource(R.drawable.greay_bg_right_corner);
                holder.addItem.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.removeItem.setVisibility(View.VISIBLE);
                holder.itemCount.setText(String.valueOf(itemQuantity));
                holder.itemCount.setBackgroundResource(R.drawable.rectangle_green_border);
                holder.addItem.setBackgroundResource(R.drawable.green_bg_right_corner);
                holder.addItem.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            if (itemQuantity == 0) {
                holder.removeItem.setVisibility(View.GONE);
                holder.itemCount.setText(context.getString(R.string.add));
                holder.itemCount.setBackground(ThemeUtility.getRectangleWithLeftCorner(context));
                holder.addItem.setBackground(ThemeUtility.getWhiteBgRightCorner(context));
                holder.addItem.setTextColor(Color.WHITE);
            } else {
                holder.removeItem.setVisibility(View.VISIBLE);
                holder.itemCount.setText(String.valueOf(itemQuantity));
                holder.itemCount.setBackground(ThemeUtility.getRectangleGreenBorder(context));
                holder.addItem.setBackground(ThemeUtility.getGreenBgRightCorner(context));
                holder.addItem.setTextColor(Color.WHITE);
            }
        }

    }

    /**
     * Empty text restores every section. Otherwise a section whose name contains the text is kept
     * whole. A section whose name does not match is replaced by a clone holding only its matching
     * items, e.g. "chick" turns Mains with Chicken Curry and Lamb into a Mains clone with only
     * Chicken Curry. The search text is lowercased with the default locale, but names use
     * toLowerCase() without one.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        menu_ar.clear();
        if (charText.length() == 0) {
            menu_ar.addAll(menu_ar_filter);
        } else {
            menu_ar.clear();
            for (int i = 0; i < menu_ar_filter.size(); i++) {

                ArrayList<Items> items = new ArrayList<>();
                Subcategorydata newsec = null;


                if (menu_ar_filter.get(i)
                        .getName().toLowerCase().contains(charText)) {
                    menu_ar.add(menu_ar_filter.get(i));
                } else {
                    // Keep a copy of the section holding only the matching items
                    for (int k = 0; k < menu_ar_filter.get(i)
                            .getItems().size(); k++) {
                        if ((menu_ar_filter.get(i)
                                .getItems().get(k).getName().toLowerCase()).contains(charText)) {
                            items.add(menu_ar_filter.get(i)
                                    .getItems().get(k));
                            // The clone is made on the first matching item only; if cloning
                            // throws, newsec stays null and the next match tries again, and a
                            // section with no clone is left out.
                            if (newsec == null) {
                                try {
                                    newsec = (Subcategorydata) menu_ar_filter.get(i).clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The reduced item list goes to the clone, not to the section in
                    // menu_ar_filter.
                    if (newsec != null) {
                        newsec.setItems(items);
                        menu_ar.add(newsec);
                    }

                }
            }
        }

        if (charText.isEmpty() && menu_ar.isEmpty() && SubCategoryFragment.isManualSearch) {
            menu_ar.addAll(menu_ar_filter);
        }

        // Redraws the list from the rebuilt menu_ar.
        notifyDataSetChanged();
    }


    /**
     * Replaces the displayed sections and the selection map and redraws; menu_ar_filter is left as
     * it is, so a later filter call still works from the constructor's sections.
     */
    public void repopulateData(ArrayList<Subcategorydata> menu_ar, HashMap<String, LocalCartItem> selectedItems) {
        this.menu_ar = null;
        this.menu_ar = menu_ar;
        this.selectedItems = null;
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }
}
