/*
 * Shows the sub-categories and items of one menu category in an expandable list, and turns taps on
 * that list into writes to the local cart database. retrofit_SubCategory copies the shared
 * sub-category list from MenuListFragment. It keeps only the sub-categories and items offered
 * today, shown online and open for the stored order type, then hands the result to a Customsubcat
 * adapter. Add taps pass through order-type and store-open checks to addItemToBasket. That method
 * either opens AddonDialog, which reports back through onSuccess, or goes straight to
 * retrofit_addItemtocart. Each database write returns a fresh selection map, which is pushed back
 * into the adapter so counts stay current.
 */
package uifragment;

import adapter.Customsubcat;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import model.AddOnSelection;
import model.AddOnSelectionList;
import model.Addon_data;
import model.Item_addon_cat;
import model.Items;
import model.LocalCartItem;
import model.Subcategorydata;

import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.AddItemCartCallback;
import utilities.AddonDialog;
import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.MenuNavigationOption;
import utilities.Utility;

public class SubCategoryFragment extends BaseFragment implements Customsubcat.customButtonListener, AddItemCartCallback {

    /**
     * List the adapter displays; every group and child position received from adapter callbacks is
     * an index into this list.
     */
    public static ArrayList<Subcategorydata> mFilteredSubcategoryList;
    public static boolean isManualSearch = false;
    boolean isItemPresent = false, isItem_Added = false, isMenuLoaded = true;
    /**
     * These five preference values are read once, when the fragment object is built, so changes
     * made later are not seen by checkForDeliveryCollectionOpen or by the order-type comparison in
     * showAddOnOption.
     */
    String storeStatusDelivery = GlobalPreferences.getString("store_status_delivery");
    String storeStatusCollection = GlobalPreferences.getString("store_status_collection");
    String showDelivery = GlobalPreferences.getString("show_delivery");
    String showCollection = GlobalPreferences.getString("show_collection");
    String previousOrderType = GlobalPreferences.getString("ordertype");
    private View rootView;
    private String ordertype, currencyType;
    private ExpandableListView mSubCategoryListView;
    private ArrayList<Subcategorydata> mSubCatrgoryMainList, mSubCatrgorySubList;
    private Bundle extras;
    private Gson gson;
    /**
     * Details of the item last tapped, set by addItemToBasket and read again by onSuccess once the
     * add-on dialog returns, so a new tap before the dialog finishes replaces them.
     */
    private String selItemName, selItemID,
            selItemAddonCatId, selItemOfferType,
            selItemPrice, selItemCoupon;
    /**
     * Cart lines currently in the local database, replaced by the map each database write returns;
     * lines are looked up by item id, or by item id followed by an add-on key.
     */
    private HashMap<String, LocalCartItem> mSelectedLocalCartItem = new HashMap<>();
    private Customsubcat mSubCategoryAdapter;
    /**
     * Result of the last cart lookup in retrofit_addItemtocart (together with isItemPresent), read
     * again by onRequestErrorForUpdateUI to roll back the same line.
     */
    private int quantity_db, id_db;
    private double price_db;
    private AddOnSelectionList addOnSelectionList;
    private EditText mSearchEdt;
    /**
     * Comma-joined add-on ids of the last add-on selection, sorted numerically; used as the second
     * part of a cart line's identity.
     */
    private String selectedAdOnIds = "";
    private CoordinatorLayout mParentLay;
    /**
     * Option groups and options loaded from preferences in initialize and passed unchanged to
     * AddonDialog.
     */
    private HashMap<String, Item_addon_cat> mMenuOptionGroup;
    private HashMap<String, ArrayList<Addon_data>> mMenuOptions;
    private ArrayList<String> selectedAddOnList;
    private String mCategoryName = "";
    private SearchView mSearchView;

    public static SubCategoryFragment newInstance() {
        SubCategoryFragment fragment = new SubCategoryFragment();
        return fragment;
    }

    public SubCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInstance.supportInvalidateOptionsMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize must run before retrofit_SubCategory, because the filtering depends on the
        // lists, the ordertype value and the list view it creates.
        rootView = inflater.inflate(R.layout.fragment_subcategory, container, false);
        setupUI(rootView);
        initialize();
        retrofit_SubCategory();

        return rootView;
    }

    private void initialize() {

        appInstance = BaseActivity.appInstance;
        mSubCategoryListView = (ExpandableListView) rootView.findViewById(R.id.subcategory_menu);
        mParentLay = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_subcat);
        gson = new Gson();
        dbOperation = DatabaseOperation.getInstance();
        // The adapter is seeded from the cart as stored now, so items already in the basket show
        // their counts at once.
        mSelectedLocalCartItem = dbOperation.getSelectedItems();
        mSubCatrgoryMainList = new ArrayList<>();
        mSubCatrgorySubList = new ArrayList<>();
        mFilteredSubcategoryList = new ArrayList<>();
        mSubCategoryListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        // ordertype is read once here; every filter in daysofweek and daysofweek_items compares
        // against this value.
        ordertype = GlobalPreferences.getString("ordertype");
        currencyType = GlobalPreferences.getString("currencytype");
        extras = getArguments();
        if (extras != null) {
            mCategoryName = extras.getString("categoryname");
        }
        appInstance.supportInvalidateOptionsMenu();
        setActionBar(appInstance.mToolbar);
        mMenuOptionGroup = new HashMap<>();
        mMenuOptions = new HashMap<>();

        synchronized (this) {

            Type optionGroupType = new TypeToken<HashMap<String, Item_addon_cat>>() {
            }.getType();
            // Both maps are stored as JSON under keys prefixed with the host name; Gson returns
            // null for an empty stored string, which hasAddon treats as no add-ons.
            mMenuOptionGroup = gson.fromJson(GlobalPreferences.getString(Utility.getHostName() + "|menu_option_group"), optionGroupType);


            Type optionsType = new TypeToken<HashMap<String, ArrayList<Addon_data>>>() {
            }.getType();
            mMenuOptions = gson.fromJson(GlobalPreferences.getString(Utility.getHostName() + "|menu_option"), optionsType);

        }
        if (!isMenuLoaded) {
            Utility.showProgress(appInstance);
        }

    }

    @Override
    public void onButtonClickListner(final int position, final int listenerPosition) {
        // Both add callbacks lead into the same flow, so a button tap and an add-item tap behave
        // identically.
        showAddOnOption(position, listenerPosition);
    }

    @Override
    public void addItemClickListener(final int groupPosition, final int childPosition) {
        showAddOnOption(groupPosition, childPosition);
    }

    @Override
    public void removeItemListener(int groupPosition, int childPosition, Customsubcat.CustomTag tag) {
        // The stored basket total is cleared before the cart changes, as retrofit_addItemtocart
        // also does.
        BasketFragment.basketFinalAmount = "";
        selItemName = mFilteredSubcategoryList.get(groupPosition).getItems().get(childPosition).getName();
        selItemID = mFilteredSubcategoryList.get(groupPosition).getItems().get(childPosition).getId();
        String selItemOfferType = mFilteredSubcategoryList.get(groupPosition).getItems().get(childPosition).getOffer();
        // One entry per cart line of this item; more than one means the item is in the cart with
        // different add-on sets, so this screen cannot tell which line to reduce.
        ArrayList itemListToBeRemoved = dbOperation.getAddOnIdsOfItem(selItemID);

        if (itemListToBeRemoved.size() > 1) {
            Utility.show_Confirmation_dialog(getString(R.string.have_addon_added),
                    getString(R.string.basket), getString(R.string.cancel), getActivity(), new Utility.DialogClick() {
                        @Override
                        public void onDialogPositiveClick() {
                            // Sends the user to the basket, where a single line can be chosen.
                            appInstance.checkBasketUpdateAndMove(null);
                        }

                        @Override
                        public void onDialogNegativeClick() {

                        }
                    });
        } else {
            int quantity;
            // Only items with offer type NONE keep the adapter's new quantity; any other offer
            // type is written as quantity 0.
            if (selItemOfferType.equalsIgnoreCase("NONE")) {
                quantity = tag.quantity;

            } else {
                quantity = 0;
            }

            // The row is updated from the tag before the database write; the database map replaces
            // the adapter data at the next repopulate.
            mSubCategoryAdapter.updateView(tag);
            String localCartItemId = "";
            // With no add-on line recorded the cart line is keyed by item id alone; otherwise the
            // key is the item id followed by the first recorded add-on entry.
            if (itemListToBeRemoved.size() == 0) {
                if (mSelectedLocalCartItem.get(selItemID) != null) {
                    localCartItemId = mSelectedLocalCartItem.get(selItemID).getId() + "";
                    mSelectedLocalCartItem = dbOperation.update_items(Integer.parseInt(localCartItemId), quantity, tag.price, 0);
                }
            } else {
                if (mSelectedLocalCartItem.get(selItemID + (String) itemListToBeRemoved.get(0)) != null) {
                    LocalCartItem line = mSelectedLocalCartItem.get(selItemID + (String) itemListToBeRemoved.get(0));
                    localCartItemId = line.getId() + "";
                    // The stored price is divided back to a unit price before writing, so a line
                    // holding 3 units at 12.0 is written with 4.0.
                    mSelectedLocalCartItem = dbOperation.update_items(Integer.parseInt(localCartItemId), quantity, line.getItemPrice() / line.getQuantity(), 0);
                }
            }
            isItem_Added = false;
            appInstance.refreshCart();
            // refresh cart
        }

    }

    private void showAddOnOption(final int groupPosition, final int childPosition) {
        // Only the customer app checks postcode and store status; any other app name adds the item
        // straight away.
        if (AppConstants.getAppName().equals("CUSTOMER")) {
            // The item proceeds without asking for a postcode when the postcode is asked up front,
            // when the order type is not delivery, or when a postcode is already stored.
            if (GlobalPreferences.getString("ask_postcode_first").equalsIgnoreCase("1") ||
                    !GlobalPreferences.getString("ordertype").equalsIgnoreCase("delivery") ||
                    !GlobalPreferences.getString("postcode").isEmpty()) {
                checkForDeliveryCollectionOpen(groupPosition, childPosition);
            } else {
                appInstance.showPostCodeAskDialog(new BaseActivity.OrderTypeInterface() {
                    @Override
                    public void onOptionSelected() {
                        GlobalPreferences.putBoolean("IS_ORDERTYPE_SELECTED", true);
                        // The tap only continues if the dialog left the order type as it was when
                        // the fragment was built; a changed order type stops the add.
                        if (previousOrderType.equalsIgnoreCase(GlobalPreferences.getString("ordertype"))) {
                            checkForDeliveryCollectionOpen(groupPosition, childPosition);
                        }
                    }
                });
            }
        } else {
            addItemToBasket(groupPosition, childPosition);
        }

    }

    private void checkForDeliveryCollectionOpen(int groupPosition, int childPosition) {

        // The order type is read fresh here, while the open and show flags are the values captured
        // at construction.
        String currentOrderType = GlobalPreferences.getString("ordertype");


        // Checks run in a fixed order: both services closed, then both hidden, then the service of
        // the current order type unavailable; only when none applies is the item added.
        if (storeStatusDelivery.equalsIgnoreCase("closed") && storeStatusCollection.equalsIgnoreCase("closed")) {
            Utility.alertDialogShow(appInstance, GlobalPreferences.getString("online_closed_message"));
        } else if (showDelivery.equalsIgnoreCase("0") && showCollection.equalsIgnoreCase("0")) {
            // When both services are hidden, the message depends on whether the store reports
            // itself online.
            if (GlobalPreferences.getString("online").equalsIgnoreCase("true")) {
                Utility.alertDialogShow(appInstance, getString(R.string.delivery_collection_closed));
            } else {
                Utility.alertDialogShow(appInstance, GlobalPreferences.getString("online_closed_message"));
            }
        } else if (currentOrderType.equalsIgnoreCase("delivery") && (
                showDelivery.equalsIgnoreCase("0") || storeStatusDelivery.equalsIgnoreCase("closed"))) {
            Utility.show_Confirmation_dialog(String.format(getString(R.string.either_closed),
                    getString(R.string.delivery)), getString(R.string.okay), getString(R.string.cancel), appInstance, new Utility.DialogClick() {
                @Override
                public void onDialogPositiveClick() {
                    // Accepting switches the menu to collection; the tapped item is not added in
                    // this path.
                    appInstance.updateMenuBasedOnOrderType("collection");
                }

                @Override
                public void onDialogNegativeClick() {
                }
            });
        } else if (currentOrderType.equalsIgnoreCase("collection") && (
                showCollection.equalsIgnoreCase("0") || storeStatusCollection.equalsIgnoreCase("closed"))) {
            Utility.show_Confirmation_dialog(String.format(getString(R.string.either_closed),
                    getString(R.string.collection)), getString(R.string.okay), getString(R.string.cancel), appInstance, new Utility.DialogClick() {
                @Override
                public void onDialogPositiveClick() {
                    // Accepting calls updatePostCode; the tapped item is not added in this path
                    // either.
                    appInstance.updatePostCode();
                }

                @Override
                public void onDialogNegativeClick() {

                }

            });

        } else {
            // Marks the order type as chosen before the item is written to the cart.
            GlobalPreferences.putBoolean("IS_ORDERTYPE_SELECTED", true);
            addItemToBasket(groupPosition, childPosition);
        }


    }



    private void addItemToBasket(final int groupPosition, final int childPosition) {
        // Fields are copied from the tapped item because the add-on path finishes later in
        // onSuccess, which has no positions to look the item up again.
        final Items items = mFilteredSubcategoryList.get(groupPosition).getItems().get(childPosition);
        selItemAddonCatId = items.getItem_addon_cat();
        selItemID = items.getId();
        selItemName = items.getName();
        selItemOfferType = items.getOffer();
        selItemPrice = items.getPrice();
        selItemCoupon = items.getCoupon_allowed();

        // Items whose add-on category resolves to a known group go through the add-on dialog,
        // starting at its first add-on step; all others are added directly.
        if (hasAddon(selItemAddonCatId)) {
            AddonDialog.getInstance().initDialog(appInstance, this, mMenuOptionGroup, mMenuOptions);
            AddonDialog.getInstance().getAddOnListOptionItem(selItemAddonCatId, MenuNavigationOption.FIRST_ADDON);
        } else {
            double selItemPriceDouble = 0;
            // A price that does not parse leaves the item at 0.0 rather than stopping the add.
            try {
                selItemPriceDouble = selItemPriceDouble + Double.parseDouble(selItemPrice);
            } catch (Exception exp) {
            }
            // The "item" cart type marks a line with no add-ons, so its lookup and insert use an
            // empty add-on key.
            String cartType = "item";
            retrofit_addItemtocart(cartType, selItemID, selItemName, selItemPriceDouble, selItemOfferType);
        }
    }

    private void retrofit_SubCategory() {

        // Nothing is built when MenuListFragment has no sub-category list; in that case the
        // adapter is only created later in onFragmentResume.
        if (mSubCatrgoryMainList != null && MenuListFragment.subCategory != null) {
            mSubCatrgoryMainList.addAll(MenuListFragment.subCategory);
            if (mSubCatrgoryMainList != null) {
                // First pass: keeps only the sub-categories offered today for the current order
                // type, collecting them in mSubCatrgorySubList.
                daysofweek(mSubCatrgoryMainList);
            }
            // The filtered list is filled in the same order as mSubCatrgorySubList, so index i
            // refers to the same sub-category in both lists while items are pruned.
            mFilteredSubcategoryList.addAll(mSubCatrgorySubList);
            if (mSubCatrgorySubList != null) {
                // Second pass: removes items that are not offered today from the sub-categories
                // kept above.
                daysofweek_items(mSubCatrgorySubList);
            }
            if (mFilteredSubcategoryList.size() > 0) {
                mSubCategoryAdapter = new Customsubcat(getActivity(), mFilteredSubcategoryList, mSelectedLocalCartItem, currencyType);
                mSubCategoryListView.setAdapter(mSubCategoryAdapter);
                mSubCategoryAdapter.notifyDataSetChanged();
                mSubCategoryAdapter.setCustomButtonListner(this);

            } else {
                // An empty result still gets an adapter, so search and the resume refresh have
                // something to work on.
                Utility.hideProgress();
                Snackbar.make(mParentLay, "No sub category to show", Snackbar.LENGTH_LONG).show();
                mSubCategoryAdapter = new Customsubcat(getActivity(), mFilteredSubcategoryList, mSelectedLocalCartItem, currencyType);
                mSubCategoryListView.setAdapter(mSubCategoryAdapter);
                mSubCategoryAdapter.notifyDataSetChanged();
                mSubCategoryAdapter.setCustomButtonListner(this);
            }
        }

    }

    @Override
    public void onRequestSuccess(Object mResponse, APIRequestEndPoint endPoint, String itemId) {
        super.onRequestSuccess(mResponse, endPoint, itemId);
    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint endPoint, String errorMsg, String itemId) {
        super.onRequestErrorForUpdateUI(endPoint, errorMsg, itemId);

        // Only a failed add-to-cart request triggers a rollback of the local line.
        if (endPoint == APIRequestEndPoint.ADD_ITEM_TO_CART) {

                try {
                    Utility.checkResponse(mParentLay, errorMsg, appInstance);
                    mSelectedLocalCartItem.clear();
                    String selItemIddb = "";
                    // The line is found by the item id and the add-on key of the last add, so
                    // selectedAdOnIds must still hold the value set by that add.
                    int localItemCartId = dbOperation.getItemIdByAddOn(itemId, selectedAdOnIds);

                    if(localItemCartId > 0) {
                        selItemIddb =  String.valueOf(localItemCartId);
                    }

                    // a line added just now goes (quantity 0), one that was there keeps its quantity from before
                    if (!selItemIddb.isEmpty()) {
                        mSelectedLocalCartItem = dbOperation.update_items(Integer.parseInt(selItemIddb), isItemPresent ? quantity_db : 0, price_db, 0);
                    } else {
                        // With no matching line, the map is simply reloaded from the database.
                        mSelectedLocalCartItem = dbOperation.getSelectedItems();
                    }
                    // The adapter is only refreshed when one is attached to the list.
                    if (mSubCategoryListView.getAdapter() != null) {
                        mSubCategoryAdapter.repopulateData(mFilteredSubcategoryList, mSelectedLocalCartItem);
                        mSubCategoryAdapter.notifyDataSetChanged();
                        mSubCategoryAdapter.setCustomButtonListner(this);

                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
        }
    }

    /**
     * Add item to cart
     */
    private void retrofit_addItemtocart(String cartType, String selItemID, String selItemName, double selItemPriceDouble, String selItemOfferType) {

        BasketFragment.basketFinalAmount = "";
        String addonJson = "";
        LocalCartItem cartItem = null;
        // Add-on ids are gathered only for lines that carry add-ons; for plain items
        // selectedAdOnIds keeps its value but is not used as a key.
        if (!cartType.equalsIgnoreCase("item")) {
            selectedAddOnList = new ArrayList<>();
            if (addOnSelectionList != null) {
                addonJson = new Gson().toJson(addOnSelectionList);
                if (!addonJson.isEmpty()) {
                    ArrayList<AddOnSelection> addOnSelections = addOnSelectionList.getAddons();
                    for (int i = 0; i < addOnSelections.size(); i++) {
                        selectedAddOnList.add(addOnSelections.get(i).getId());
                    }
                    // Ids must parse as integers; sorting numerically turns selections 10, 2, 5
                    // into "2,5,10", so the same set always yields the same key whatever the order
                    // of selection.
                    Collections.sort(selectedAddOnList, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return Integer.parseInt(o1) - Integer.parseInt(o2);
                        }
                    });
                    selectedAdOnIds = TextUtils.join(",", selectedAddOnList);
                }
            }

        }

        //Manually search database who item has addon and addon id.
        if (selItemOfferType.equalsIgnoreCase("NONE")) {
            if (cartType.equalsIgnoreCase("item")) {
                cartItem = dbOperation.getCartItem(selItemID, "");
            } else {
                cartItem = dbOperation.getCartItem(selItemID, selectedAdOnIds);
            }
        } else {
            isItemPresent = false;
        }

        // The lookup result is stored in fields so that onRequestErrorForUpdateUI can later
        // restore this exact line.
        if (cartItem != null) {
            isItemPresent = true;
            quantity_db = cartItem.getQuantity();
            price_db = cartItem.getItemPrice();
            id_db = cartItem.getId();
        } else {
            isItemPresent = false;
        }

        String addOnIds = cartType.equalsIgnoreCase("item") ? "" : selectedAdOnIds;
        if (isItemPresent) {
            // An existing line is raised by one and written with this add's price; for example, a
            // line of 2 becomes 3.
            mSelectedLocalCartItem = dbOperation.update_items(id_db, quantity_db + 1, selItemPriceDouble, 0);
        } else {
            // A new line starts at quantity 1 and stores the add-on key and the JSON of the add-on
            // selection with it.
            mSelectedLocalCartItem = dbOperation.insert_items(selItemID, selItemName, 1, selItemCoupon, addOnIds, selItemPriceDouble, addonJson, 0, "", selItemOfferType, 1);
        }

        if (mSubCategoryListView.getAdapter() != null) {

            mSubCategoryAdapter.repopulateData(mFilteredSubcategoryList, mSelectedLocalCartItem);
            mSubCategoryAdapter.notifyDataSetChanged();
            mSubCategoryAdapter.setCustomButtonListner(this);
            // isItem_Added is set only when the adapter was refreshed; onFragmentResume and
            // removals set it back to false.
            isItem_Added = true;

        }

        // The activity's cart display is refreshed after every add, whichever branch wrote the
        // line.
        appInstance.refreshCart();

    }

    private void daysofweek(ArrayList<Subcategorydata> mSubcategoryList) {
        // Weekday comes from the device calendar, so the menu shown follows the device's clock and
        // time zone.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Each case reads that weekday's flag from every sub-category and passes it to
        // filterSubcatDC; only the getter differs between cases.
        switch (day) {
            case Calendar.SUNDAY:
                // Current day is Sunday
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getSunday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.MONDAY:
                // Current day is Monday
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getMonday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.TUESDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getTuesday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.WEDNESDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getWednesday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.THURSDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getThursday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.FRIDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getFriday(), mSubcategoryList.get(i));
                }
                break;
            case Calendar.SATURDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    filterSubcatDC(mSubcategoryList.get(i).getSaturday(), mSubcategoryList.get(i));
                }
                break;
        }
    }

    /**
     * Appends the sub-category to mSubCatrgorySubList only when today's flag and show_online are
     * both "1" and the flag for the current order type is "1"; any other order type keeps nothing.
     */
    private void filterSubcatDC(String currentDayFlag, Subcategorydata mSubcategoryData) {
        String delivery, collection, showOnline;
        delivery = mSubcategoryData.getDelivery();
        collection = mSubcategoryData.getCollection();
        showOnline = mSubcategoryData.getShow_online();

        if (currentDayFlag.equalsIgnoreCase("1") && showOnline.equalsIgnoreCase("1")) {
            if (ordertype.equalsIgnoreCase("delivery") && (delivery.equalsIgnoreCase("1"))) {
                mSubCatrgorySubList.add(mSubcategoryData);
            } else if (ordertype.equalsIgnoreCase("collection") && collection.equalsIgnoreCase("1")) {
                mSubCatrgorySubList.add(mSubcategoryData);
            }
        }
    }

    /**
     * Items are visited from the last index down, so a removal at j does not move the items still
     * to be visited at lower positions.
     */
    private void daysofweek_items(ArrayList<Subcategorydata> mSubcategoryList) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.SUNDAY:
                // Current day is Sunday
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getSunday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.MONDAY:
                // Current day is Monday
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getMonday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.TUESDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getTuesday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.WEDNESDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getWednesday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.THURSDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getThursday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.FRIDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getFriday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
            case Calendar.SATURDAY:
                for (int i = 0; i < mSubcategoryList.size(); i++) {
                    if (mSubcategoryList.get(i).getItems() != null) {
                        for (int j = mSubcategoryList.get(i).getItems().size() - 1; j >= 0; j--) {
                            filterItemDC(mSubcategoryList.get(i).getItems().get(j).getSaturday(), mSubcategoryList, i, j);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Item rules are the reverse of the sub-category rules: an item is dropped only when a flag is
     * explicitly "0" or show_online is not "1", so a blank delivery flag still keeps an item in a
     * delivery order.
     */
    private void filterItemDC(String currentDayFlag, ArrayList<Subcategorydata> mSubcategoryList, int mainPos, int subPos) {
        String delivery, collection, showOnline;
        delivery = mSubcategoryList.get(mainPos).getItems().get(subPos).getDelivery();
        collection = mSubcategoryList.get(mainPos).getItems().get(subPos).getCollection();
        // show_online is read through mFilteredSubcategoryList while the other flags come from the
        // parameter; both refer to the same sub-category at mainPos.
        showOnline = mFilteredSubcategoryList.get(mainPos).getItems().get(subPos).getShow_online();
        if (currentDayFlag.equalsIgnoreCase("0") || !showOnline.equalsIgnoreCase("1")) {
            mFilteredSubcategoryList.get(mainPos).getItems().remove(subPos);
        } else {
            if (ordertype.equalsIgnoreCase("delivery") && delivery.equalsIgnoreCase("0")) {
                mFilteredSubcategoryList.get(mainPos).getItems().remove(subPos);
            } else if (ordertype.equalsIgnoreCase("collection") && collection.equalsIgnoreCase("0")) {
                mFilteredSubcategoryList.get(mainPos).getItems().remove(subPos);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The search icon is published through MenuListFragment.seachIcon so code there can reach
        // the same view.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewMenuItem = menu.findItem(R.id.search);
        mSearchView = (SearchView) searchViewMenuItem.getActionView();
        mSearchView.setQueryHint("Search for menu...");
        ImageView closeButton = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        MenuListFragment.seachIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        // FOODHUB builds use white icons; other builds take theme-tinted black icons.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
            closeButton.setImageResource(R.drawable.ic_close_white_24dp);
            MenuListFragment.seachIcon.setImageResource(R.drawable.ic_search_white_24dp);
        } else {
            closeButton.setImageDrawable(ThemeUtility.getIconCloseBlack(appInstance));
            MenuListFragment.seachIcon.setImageDrawable(ThemeUtility.getIconSearchBlack24dp(appInstance));
        }
        // Searchable info is attached only when the system search service is available.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            mSearchView.setSearchableInfo(info);
        }

        // Pan mode keeps the list under the keyboard instead of resizing it while the search field
        // is in use.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mSearchView.clearFocus();

        mSearchEdt = (EditText) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        mSearchEdt.setBackground(ContextCompat.getDrawable(appInstance, R.drawable.edittext_bg));
        mSearchEdt.setTextColor(Color.parseColor(ThemeUtility.toolBarColor));
        mSearchEdt.setHintTextColor(Color.parseColor(ThemeUtility.toolBarColor));

        // The cursor drawable is set through a private TextView field by reflection; if the field
        // cannot be reached, the stack trace is printed and the default cursor stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(mSearchEdt, R.drawable.cursor); // Custom cursor drawable for the search field
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search filters with an empty string, which restores the full list,
                // and brings the header text back.
                if (mSubCategoryAdapter != null) {
                    mSubCategoryAdapter.filter("");
                }
                appInstance.headerText.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // The header text is hidden while the query field has focus and shown again when it loses
        // it.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    appInstance.headerText.setVisibility(View.GONE);
                } else {
                    appInstance.headerText.setVisibility(View.VISIBLE);
                }
            }
        });

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke filters the adapter, and returning true marks the change as
                // handled here.
                if (mSubCategoryAdapter != null) {
                    mSubCategoryAdapter.filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's own handling.
                return false;
            }

        };
        mSearchView.setOnQueryTextListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The search item is consumed here without further action.
            case R.id.search:
                return true;
            case android.R.id.home:
                appInstance.backButtonClick();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onFragmentResume() {
        // The adapter is rebuilt from a fresh database read, so changes made on other screens (for
        // example the basket) show when the user returns; any exception, such as a call before the
        // views exist, is only printed.
        try {
            appInstance.setToolbarTitle(mCategoryName);
            isItem_Added = false;
            mSelectedLocalCartItem = dbOperation.getSelectedItems();
            mSubCategoryAdapter = new Customsubcat(getActivity(), mFilteredSubcategoryList, mSelectedLocalCartItem, currencyType);
            mSubCategoryListView.setAdapter(mSubCategoryAdapter);
            mSubCategoryAdapter.notifyDataSetChanged();
            mSubCategoryAdapter.setCustomButtonListner(this);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    /**
     * Check to see if item has addon group and options
     *
     * @param selItemAddonCatId
     */
    private boolean hasAddon(String selItemAddonCatId) {
        // Returns true only when the item's add-on category id maps to a group and a second lookup
        // by that group's own id also finds an entry; a null group map means no add-ons.
        if (mMenuOptionGroup == null) {
            return false;
        }
        Item_addon_cat addonCat = mMenuOptionGroup.get(selItemAddonCatId);
        if (addonCat == null || mMenuOptionGroup == null || mMenuOptionGroup.get(addonCat.getId()) == null) {
            return false;
        } else
            return true;
    }


    /**
     * Called by AddonDialog when the user confirms add-ons; the add-on selection is stored first,
     * so retrofit_addItemtocart can build the add-on key from it.
     */
    @Override
    public void onSuccess(AddOnSelectionList addOnSelList, String cartType, double totalPriceWithAddOn) {
        addOnSelectionList = addOnSelList;
        // Resetting the key makes a confirmation with no add-on list produce an empty key instead
        // of the previous one.
        selectedAdOnIds = "";
        double totalPrice = 0;
        try {
            // Line price is base price plus add-on total, e.g. "5.50" and 1.20 give 6.70; if the
            // base price does not parse, the add-on total is skipped too and the price stays 0.0.
            totalPrice = totalPrice + Double.parseDouble(selItemPrice);
            totalPrice = totalPrice + totalPriceWithAddOn;
        } catch (Exception e) {

        }
        retrofit_addItemtocart(cartType, selItemID, selItemName, totalPrice, selItemOfferType);
    }
}
