/*
 * Shows a takeaway's menu categories in a list under a collapsing banner header, with a search box
 * that filters the list and a tap that opens the chosen category's subcategories. onCreateView
 * finds the views and reads takeaway details from the arguments or from GlobalPreferences.
 * showMenuDetails then loads menu JSON cached in GlobalPreferences under the host and order type,
 * or downloads it through MenuDecompression first. The JSON is parsed with Gson into menuArray,
 * and setDataToAdapter hands that list to CustomMenuadapter on the UI thread, forcing one fresh
 * download if the list comes back empty. Static flags, reset by newInstance, stop onFragmentResume
 * from loading the menu again once showMenuDetails has run.
 */
package uifragment;

import adapter.CustomMenuadapter;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import model.Categorymenu;
import model.Items;
import model.Responseoutcome;
import model.Subcategorydata;

import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.AnalyticsEventLogs;
import utilities.GlobalPreferences;
import utilities.MenuDecompression;
import utilities.Utility;

/**
 * Uses appInstance and dbOperation from BaseFragment. The list's first row is a header view, so
 * list positions are always one ahead of menuArray indexes.
 */
public class MenuListFragment extends BaseFragment {
    private ListView listview_menu;
    /**
     * Latest search query, set by the search listeners and passed on as "filtertext" when a
     * category is opened. It stays null until the user types or closes the search.
     */
    private String filterText;
    private TextView takeaway_name, takeaway_discount, additionalinfo_tv, deliveryTime, collectionTime;
    private Gson gson;
    private ImageView takeaway_banner;
    private String tk_name, tk_discount, takeaway_info, tk_host, bannerUrl_Str, logoUrl_Str;
    private View view;
    private View banner_transpaent;
    private EditText etSearch;
    private CustomMenuadapter customMenuAdapter;
    /**
     * Subcategories of the most recently tapped category, replaced with a fresh copy by
     * moveToSubcatgory just before the subcategory fragment is added.
     */
    public static ArrayList<Subcategorydata> subCategory;
    private String appType;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    /**
     * Parsed categories shown in the list. The list is created empty in initialize and refilled in
     * place by getMenuAndSetAdpater, so the adapter keeps pointing at the same list object.
     */
    private ArrayList<Categorymenu> menuArray;
    /**
     * Static, so it is shared by every instance. newInstance clears it and initialize sets it,
     * which keeps onFragmentResume from loading before the views exist.
     */
    private static boolean isViewInitialized;
    private CoordinatorLayout coordinator_category;
    private RelativeLayout orderTimeLayout;
    /**
     * Menu JSON last read back from preferences by the download callback.
     */
    private String menuData = "";
    /**
     * Set by the first empty-menu retry in setDataToAdapter, so a second empty result does not
     * start another download.
     */
    private boolean isMenuReloaded;
    private String ordertype;
    /**
     * Static flag set by showMenuDetails and cleared by newInstance. onCreateView and
     * onFragmentResume both check it so the menu is not loaded twice.
     */
    private static boolean isMenuListShown;
    public static ImageView seachIcon;
    /**
     * True unless Utility.isTakeAwayClosed reports the takeaway as closed; it is computed once in
     * initialize.
     */
    private boolean IS_TAKEAWAY_OPEN;

    /**
     * Use this factory method to create a new instance of
     * this fragment .
     *
     * @return A new instance of fragment MenuListFragment.
     */
    public static MenuListFragment newInstance() {
        // Both static flags are reset here so the new instance loads its menu even if an earlier
        // instance already did.
        isMenuListShown = false;
        isViewInitialized = false;
        return new MenuListFragment();
    }

    /**
     * Flattens every item of every subcategory into one list on a new background thread, copying
     * each item's category and subcategory collection and delivery values onto the item. All items
     * are then inserted with a single insertMenuItem call; for example, a category with two
     * subcategories of three items each gives six rows. A null menu inserts nothing. Because the
     * insert comes after the loops, any exception, such as a null item list, is printed and the
     * whole batch is skipped.
     */
    public static void loadAllTheSubItem(final ArrayList<Categorymenu> menu_Array) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Items> array_items = new ArrayList<>();
                    if (menu_Array != null) {
                        for (int i = 0; i < menu_Array.size(); i++) {
                            String catcollection = menu_Array.get(i).getCollection();
                            String catDelivery = menu_Array.get(i).getDelivery();
                            ArrayList<Subcategorydata> subcatList = menu_Array.get(i).getSubcat();
                            // Categories without a subcategory list add no items.
                            if (subcatList != null)
                                for (int j = 0; j < subcatList.size(); j++) {
                                    String subcollection = subcatList.get(j).getCollection();
                                    String subDelivery = subcatList.get(j).getDelivery();
                                    ArrayList<Items> itemArray = subcatList.get(j).getItems();
                                    for (int k = 0; k < itemArray.size(); k++) {
                                        // The Items objects are changed in place, so the same
                                        // objects held in menu_Array also carry the copied values.
                                        Items items = itemArray.get(k);
                                        items.setCategory_collection(catcollection);
                                        items.setCatgory_delivery(catDelivery);
                                        items.setSubcat_collection(subcollection);
                                        items.setSubcat_delivery(subDelivery);
                                        array_items.add(items);
                                    }
                                }
                        }
                        DatabaseOperation.getInstance().insertMenuItem(array_items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public MenuListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search action appears in the toolbar.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_menulist, container, false);
        setupUI(view);
        // Order matters here: initialize reads the arguments and finds the views that setValues
        // and initCollapsingToolbar use, and showMenuDetails needs the list and coordinator it
        // sets up.
        initialize();
        setValues();
        initCollapsingToolbar();
        // Built over the still-empty menuArray. setDataToAdapter replaces this adapter only when
        // the list has no adapter attached yet.
        customMenuAdapter = new CustomMenuadapter(getActivity(), menuArray);
        // Skipped when the static flag shows a load has already started; onFragmentResume only
        // loads while the flag is still clear.
        if (!isMenuListShown)
            showMenuDetails();
        return view;
    }

    public void showMenuDetails() {
        // Set first so onFragmentResume does not start a second load while this one is running.
        isMenuListShown = true;
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER"))
            appInstance.initializeOrderType();
        GlobalPreferences.putBoolean("IS_ORDER_TYPE_CHANGED", false);
        ordertype = GlobalPreferences.getString("ordertype");
        // The progress indicator shown here is hidden by setDataToAdapter once a menu has been
        // pushed to the list.
        if (GlobalPreferences.getBoolean("IS_ORDERTYPE_SELECTED"))
            Utility.showProgress(appInstance);
        synchronized (this) {
            // When today's date differs from the date stored under this host's
            // LAST_LOCAL_UPDATED_DATE key, Utility.clearMenuPreference runs before the cached menu
            // keys are read below.
            if (!Utility.getCurrentDate().equalsIgnoreCase(GlobalPreferences.getString(Utility.getHostName() + "|LAST_LOCAL_UPDATED_DATE"))) {
                Utility.clearMenuPreference();
            }

        }
        // A forced download flag wins over any cache. Otherwise the cached JSON for the current
        // order type is used when it is non-empty: ordertype "Delivery" in any case reads
        // host|delivery_menu, and any other value, including collection, reads
        // host|collection_menu.
        if (GlobalPreferences.getBoolean("IS_DOWNLOAD_MENU")) {
            callDecompressMenu();
        } else {
            if (ordertype.equalsIgnoreCase("delivery")) {
                String downloadMenu = GlobalPreferences.getString(Utility.getHostName() + "|delivery_menu");
                if (!downloadMenu.isEmpty()) {
                    getMenuAndSetAdpater(downloadMenu);
                } else {
                    callDecompressMenu();
                }

            } else {
                String downloadMenu = GlobalPreferences.getString(Utility.getHostName() + "|collection_menu");
                if (!downloadMenu.isEmpty()) {
                    getMenuAndSetAdpater(downloadMenu);
                } else {
                    callDecompressMenu();
                }

            }
        }
        // Fetches the resource id only when none is stored; onRequestSuccess saves the value from
        // the response.
        if (GlobalPreferences.getString("resourceid").isEmpty())
            getResourceId();
    }

    private void callDecompressMenu() {
        // Once the download reports done, the callback rereads the JSON from GlobalPreferences
        // using the host and the ordertype held at that moment, then parses it. Nothing in this
        // callback reads the download result directly.
        new MenuDecompression(coordinator_category, new MenuDecompression.MenuCallback() {
            @Override
            public void dataDownloaded() {
                if (ordertype.equalsIgnoreCase("delivery"))
                    menuData = GlobalPreferences.getString(Utility.getHostName() + "|delivery_menu");
                else menuData = GlobalPreferences.getString(Utility.getHostName() + "|collection_menu");
                getMenuAndSetAdpater(menuData);
            }
        }).downloadMenu();
    }

    private void getMenuAndSetAdpater(String menuData) {
        // Locks on the fragment so parses started from the cache path and from download callbacks
        // cannot interleave their clear and addAll on menuArray.
        synchronized (this) {
            try {
                Type type = new TypeToken<ArrayList<Categorymenu>>() {
                }.getType();
                // gson is created in initialize; while it is null, nothing is parsed and the list
                // is not updated.
                if (gson != null) {
                    ArrayList<Categorymenu> menuArrays = gson.fromJson(menuData, type);
                    // A null parse, as Gson returns for an empty string, leaves the previous
                    // categories in place.
                    if (menuArrays != null) {
                        menuArray.clear();
                        menuArray.addAll(menuArrays);
                    }
                    setDataToAdapter();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The list is still pushed after a parse error, so the progress indicator is
                // hidden and the empty-menu retry can run.
                setDataToAdapter();
            }
        }


    }

    private void initialize() {
        appInstance = BaseActivity.appInstance;
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        takeaway_name = (TextView) view.findViewById(R.id.takeaway_name_tv);
        takeaway_discount = (TextView) view.findViewById(R.id.takeaway_discount);
        listview_menu = (ListView) view.findViewById(R.id.list_category);
        coordinator_category = (CoordinatorLayout) view.findViewById(R.id.menu_coordinator);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_temp);
        takeaway_banner = (ImageView) view.findViewById(R.id.backdrop);

        banner_transpaent = view.findViewById(R.id.transparent_Layout);
        orderTimeLayout = (RelativeLayout) view.findViewById(R.id.orderTimeLayout);
        deliveryTime = (TextView) view.findViewById(R.id.deliveryTime);
        collectionTime = (TextView) view.findViewById(R.id.collectionTime);

        // This list must exist before any parse runs, because getMenuAndSetAdpater clears and
        // refills it rather than replacing it.
        menuArray = new ArrayList<>();
        gson = new Gson();
        dbOperation = DatabaseOperation.getInstance();

        // The header row is added before any adapter is set on the list. It becomes position 0,
        // which is why click handling subtracts one.
        setHeaderView();
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // When arguments are present they are copied into GlobalPreferences. Without arguments,
        // the last saved takeaway is restored, so a fragment recreated without arguments shows the
        // previous takeaway.
        Bundle bundle_reorder = this.getArguments();
        if (bundle_reorder != null) {
            tk_name = bundle_reorder.getString("takeawayname");
            tk_discount = bundle_reorder.getString("takeawaydiscount");
            tk_host = bundle_reorder.getString("takeawayhost");
            takeaway_info = bundle_reorder.getString("takeaway_info");
            bannerUrl_Str = bundle_reorder.getString("takeaway_banner");
            logoUrl_Str = bundle_reorder.getString("takeaway_logo");
            GlobalPreferences.putString("takeawayname", tk_name);
            GlobalPreferences.putString("takeawaydiscount", tk_discount);
            GlobalPreferences.putString("takeawayhost", tk_host);
            GlobalPreferences.putString("takeaway_info", takeaway_info);
            GlobalPreferences.putString("takeaway_banner", bannerUrl_Str);
            GlobalPreferences.putString("takeaway_logo", logoUrl_Str);
        } else {
            tk_name = GlobalPreferences.getString("takeawayname");
            tk_discount = GlobalPreferences.getString("takeawaydiscount");
            tk_host = GlobalPreferences.getString("takeawayhost");
            takeaway_info = GlobalPreferences.getString("takeaway_info");
            bannerUrl_Str = GlobalPreferences.getString("takeaway_banner");
            logoUrl_Str = GlobalPreferences.getString("takeaway_logo");
        }
        ordertype = GlobalPreferences.getString("ordertype");
        IS_TAKEAWAY_OPEN = !Utility.isTakeAwayClosed();
        appType = GlobalPreferences.getString("app_type");
        // Only the FOODHUB and CASH_AND_CARRY app types show the up arrow; every other type hides
        // it.
        if (appInstance.getSupportActionBar() != null) {
            if (appType.equalsIgnoreCase("FOODHUB") || appType.equalsIgnoreCase("CASH_AND_CARRY")) {
                appInstance.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                appInstance.getSupportActionBar().setHomeButtonEnabled(true);
            } else {
                appInstance.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                appInstance.getSupportActionBar().setHomeButtonEnabled(false);
            }
        }
        takeaway_discount.setVisibility(View.GONE);


        listview_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the info header, not a category
                if (position < 1) {
                    return;
                }
                // Every branch opens the same category, so list position 1 maps to menuArray index
                // 0.
                if (appType.equals("CUSTOMER")) {

                    if (!GlobalPreferences.getBoolean("IS_ORDERTYPE_SELECTED")) {
                        moveToSubcatgory(position - 1);
                    } else {
                        moveToSubcatgory(position - 1);
                    }
                } else {
                    moveToSubcatgory(position - 1);
                }


            }
        });


        // Lets the list take part in nested scrolling inside the CoordinatorLayout, so scrolling
        // it can collapse the app bar.
        ViewCompat.setNestedScrollingEnabled(listview_menu, true);
        // Read by onFragmentResume, which only loads the menu after this point.
        isViewInitialized = true;
    }

    private void setCollectionDeliveryTime() {
        // CASH_AND_CARRY formats the stored times through Utility.getTimeCount. Other app types
        // append a space and the mins string, so a stored delivery_time of "45" goes into
        // R.string.delivery_time as "45" followed by the mins text.
        boolean isStockHub = false;
        String collectionTimes = "";
        String deliveryTimes = "";
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
            isStockHub = true;
        }

        if (isStockHub) {
            collectionTimes = String.format(appInstance.getString(R.string.collection_time), Utility.getTimeCount(GlobalPreferences.getString("collection_time")));
            deliveryTimes = String.format(appInstance.getString(R.string.delivery_time), Utility.getTimeCount(GlobalPreferences.getString("delivery_time")));

        } else {
            collectionTimes = String.format(appInstance.getString(R.string.collection_time), GlobalPreferences.getString("collection_time") + " " + appInstance.getString(R.string.mins));
            deliveryTimes = String.format(appInstance.getString(R.string.delivery_time), GlobalPreferences.getString("delivery_time") + " " + appInstance.getString(R.string.mins));
        }

        String collectionStatus = GlobalPreferences.getString("store_status_collection");

        /*'0' - hide / '1' - show*/
        String showCollection = GlobalPreferences.getString("show_collection");
        // A show flag of "0", or a store status of "closed" in any case, replaces the time text
        // with the closed message. Delivery follows the same rule below.
        if (showCollection.equalsIgnoreCase("0")
                || collectionStatus.equalsIgnoreCase("closed")) {
            collectionTimes = getString(R.string.collection_closed);
        }
        String deliveryStatus = GlobalPreferences.getString("store_status_delivery");

        String showDelivery = GlobalPreferences.getString("show_delivery");

        if (showDelivery.equalsIgnoreCase("0")
                || deliveryStatus.equalsIgnoreCase("closed")) {
            deliveryTimes = getString(R.string.delivery_closed);
        }
        deliveryTime.setText(deliveryTimes);
        collectionTime.setText(collectionTimes);
        // The time row is made visible on every call, after both texts have been set.
        orderTimeLayout.setVisibility(View.VISIBLE);
    }

    private void moveToSubcatgory(int position) {
        // A new list is built on each tap, so the previous category's subcategories are not kept.
        subCategory = new ArrayList<>();
        subCategory.addAll(menuArray.get(position).getSubcat());
        Bundle bundle = new Bundle();
        // The category id, name, current search text and the category's delivery and collection
        // values are passed to SubCategoryFragment in its arguments.
        bundle.putString("categoryid", menuArray.get(position).getId());
        bundle.putString("categoryname", menuArray.get(position).getName());
        bundle.putString("takeawayhost", tk_host);
        bundle.putString("filtertext", filterText);
        bundle.putString("categoryDelivery", menuArray.get(position).getDelivery());
        bundle.putString("categoryCollection", menuArray.get(position).getCollection());
        SubCategoryFragment subCategoryFragment = SubCategoryFragment.newInstance();
        subCategoryFragment.setArguments(bundle);
        appInstance.addFragmentOnTop(subCategoryFragment);
        // Logs a view event with the category name and the takeaway host after the fragment is
        // added.
        AnalyticsEventLogs.getInStance().view_item(menuArray.get(position).getName(), tk_host);

    }

    private void setHeaderView() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated against the list with attachToRoot false so the layout params suit the
        // ListView; addHeaderView does the actual attaching.
        View convertView = inflater.inflate(R.layout.header_takeawaylist_info, listview_menu, false);
        listview_menu.addHeaderView(convertView);
        additionalinfo_tv = (TextView) convertView.findViewById(R.id.tv_takeawayInfo);
    }

    private void setValues() {
        takeaway_name.setText(tk_name);
        // An empty or "0" discount hides the badge. Otherwise the text is set like "15% off" for a
        // stored "15".
        if (tk_discount.trim().isEmpty() || tk_discount.trim().equalsIgnoreCase("0")) {
            takeaway_discount.setVisibility(View.GONE);
        } else {
            takeaway_discount.setText(tk_discount + "% off");
        }

        // The work goes to a new thread that immediately hands it back to the UI thread, so every
        // view change below still runs on the main thread.
        Runnable my_Runnable = new Runnable() {
            @Override
            public void run() {
                appInstance.runOnUiThread(new Runnable() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void run() {
                        // The customer app type never shows the info text. Other types show
                        // takeaway_info, rendered from HTML, when it is non-empty.
                        if (appType.equals("CUSTOMER") || (takeaway_info == null || takeaway_info.isEmpty())) {
                            additionalinfo_tv.setVisibility(View.GONE);
                        } else {

                            additionalinfo_tv.setVisibility(View.VISIBLE);
                            additionalinfo_tv.setText(Html.fromHtml(takeaway_info));
                        }
                        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
                            banner_transpaent.setBackgroundColor(ContextCompat.getColor(appInstance, R.color.banner_transparent));
                        }
                        // A non-empty banner URL is loaded by Picasso, with the default banner as
                        // both placeholder and error image. Without a URL, CASH_AND_CARRY gets its
                        // own no-image picture and tint, and every other type gets the default
                        // banner.
                        if (bannerUrl_Str != null && !bannerUrl_Str.isEmpty()) {

                            Picasso.with(appInstance).load(bannerUrl_Str).placeholder(R.drawable.default_banner).error(R.drawable.default_banner).into(takeaway_banner);
                        } else {
                            if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
                                takeaway_banner.setImageResource(R.drawable.stockhub_noimage);
                                banner_transpaent.setBackgroundColor(ContextCompat.getColor(appInstance, R.color.banner_transparent));
                            } else
                                takeaway_banner.setImageResource(R.drawable.default_banner);
                        }


                    }
                });
            }
        };
        Thread t = new Thread(my_Runnable);
        t.start();


    }


    @Override
    public void onRequestSuccess(Object objResponse, APIRequestEndPoint request) {

        try {
            // Only GET_RESOURCE_ID responses are handled. The stored id stops showMenuDetails from
            // requesting it again.
            if (objResponse instanceof Responseoutcome) {
                if (request == APIRequestEndPoint.GET_RESOURCE_ID) {
                    String resource_id = ((Responseoutcome) objResponse).getResource_id();
                    GlobalPreferences.putString("resourceid", resource_id);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void setDataToAdapter() {

        // Posted to the UI thread so the adapter and views are touched there, whichever thread
        // called this method.
        appInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first call creates and attaches an adapter; later calls hand the new
                    // list to the existing adapter through updateFilterArray.
                    if (listview_menu.getAdapter() == null) {
                        customMenuAdapter = new CustomMenuadapter(getActivity(), menuArray);
                        listview_menu.setAdapter(customMenuAdapter);
                        customMenuAdapter.notifyDataSetChanged();
                    } else {
                        customMenuAdapter.updateFilterArray(menuArray);
                        customMenuAdapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                Utility.hideProgress();
                // An empty list triggers one forced download per fragment instance. isMenuReloaded
                // blocks any further retries, and the persisted IS_DOWNLOAD_MENU flag is set to
                // true.
                if ((menuArray == null || menuArray.size() <= 0) && !isMenuReloaded) {
                    isMenuReloaded = true;
                    GlobalPreferences.putBoolean("IS_DOWNLOAD_MENU", true);
                    callDecompressMenu();
                }
                // Customers who have not chosen an order type see the order-type dialog when
                // ask_postcode_first is "1". A launch from a notification instead clears that flag
                // and returns early, which also skips setCollectionDeliveryTime on this pass.
                if (appType.equalsIgnoreCase("CUSTOMER") && !GlobalPreferences.getBoolean("IS_ORDERTYPE_SELECTED")) {
                    if (GlobalPreferences.getString("ask_postcode_first").equalsIgnoreCase("1")) {
                        if (GlobalPreferences.getBoolean("IS_FROM_NOTIFICATION")) {
                            GlobalPreferences.putBoolean("IS_FROM_NOTIFICATION", false);
                            return;
                        } else {
                            appInstance.showOrderTypeDialog(new BaseActivity.OrderTypeInterface() {
                                @Override
                                public void onOptionSelected() {
                                    // Records the choice, so later refreshes take the branch that
                                    // skips the dialog.
                                    GlobalPreferences.putBoolean("IS_ORDERTYPE_SELECTED", true);

                                }
                            });
                        }
                    }
                }
                setCollectionDeliveryTime();
            }
        });

    }

    private void initCollapsingToolbar() {
        // A single space keeps the expanded toolbar title blank; the takeaway name only appears
        // once the bar is fully collapsed.
        collapsingToolbar.setTitle(" ");
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Measured on the first offset callback; -1 means not measured yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                try {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 down to minus the scroll range, so with a range
                    // of 300 an offset of -300 means fully collapsed.
                    if (scrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle(tk_name);
                        isShow = true;
                        // etSearch is only assigned in onCreateOptionsMenu. Any exception in this
                        // listener, including one from etSearch still being null, is caught and
                        // printed.
                        etSearch.setBackground(ContextCompat.getDrawable(appInstance, android.R.color.transparent));
                        if (appType.equals("CUSTOMER")) {
                            etSearch.setBackground(ThemeUtility.getEditTextBg(appInstance));
                            collapsingToolbar.setContentScrimColor(Color.parseColor(ThemeUtility.toolBarColor));
                            collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor(ThemeUtility.textInToolBar));
                            etSearch.setHintTextColor(Color.parseColor(ThemeUtility.toolBarColor));
                            etSearch.setTextColor(Color.parseColor(ThemeUtility.toolBarColor));
                        } else {
                            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
                            etSearch.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            etSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                        }
                    } else if (isShow) {
                        collapsingToolbar.setTitle(" ");
                        etSearch.setBackground(ContextCompat.getDrawable(appInstance, R.drawable.edittext_bg));
                        etSearch.setHintTextColor(Color.parseColor(ThemeUtility.toolBarColor));
                        etSearch.setTextColor(Color.parseColor(ThemeUtility.toolBarColor));

                        isShow = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint("Search for menu...");

        // The close and search icons are white for FOODHUB and CASH_AND_CARRY and themed dark for
        // other app types. seachIcon is also kept in a public static field.
        ImageView closeButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        seachIcon = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        if (appType.equalsIgnoreCase("FOODHUB") || appType.equalsIgnoreCase("CASH_AND_CARRY")) {
            closeButton.setImageResource(R.drawable.ic_close_white_24dp);
            try {
                seachIcon.setImageResource(R.drawable.ic_search_white_24dp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            closeButton.setImageDrawable(ThemeUtility.getIconCloseBlack(appInstance));
            try {
                seachIcon.setImageDrawable(ThemeUtility.getIconSearchBlack24dp(appInstance));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Ties the SearchView to this activity's searchable configuration. Adjust-pan mode pans
        // the window instead of resizing it when the keyboard opens.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        searchView.clearFocus();
        etSearch = ((EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text));
        etSearch.setBackground(ThemeUtility.getEditTextBg(appInstance));

        etSearch.setTextColor(Color.parseColor(ThemeUtility.toolBarColor));
        etSearch.setHintTextColor(Color.parseColor(ThemeUtility.toolBarColor));

        try {
            // Uses reflection on private framework fields: the search hint icon is shrunk to zero
            // size, and the text field's cursor drawable is replaced. If a field is missing, the
            // exception is caught and the steps after the failure are skipped.
            Field mSearchButtonField = SearchView.class.getDeclaredField("mSearchHintIcon");
            mSearchButtonField.setAccessible(true);
            Drawable mSearchButtonIcon = (Drawable) mSearchButtonField.get(searchView);
            if (mSearchButtonIcon != null) {
                mSearchButtonIcon.setBounds(0, 0, 0, 0);
            }
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");

            if (f != null) {
                f.setAccessible(true);
                f.set(etSearch, R.drawable.cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the stored query and shows the unfiltered list again.
                filterText = "";
                if (customMenuAdapter != null) {
                    customMenuAdapter.filter("");
                }

                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // Submit falls through to the SearchView default, since filtering already happens
                // as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change filters the adapter and records the text, so a category opened
                // next receives it.
                filterText = newText;
                if (customMenuAdapter != null) {
                    customMenuAdapter.filter(newText);
                }

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back key; the search item is consumed with no
        // extra action.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // appType is still null if back is pressed before initialize has run, so it is reread from
        // preferences.
        if (appType == null)
            appType = GlobalPreferences.getString("app_type");
        if (appType != null && (appType.equalsIgnoreCase("FOODHUB") || appType.equalsIgnoreCase("CASH_AND_CARRY"))) {
            // NAVIGATE_TO_REORDER sends the user back to the takeaway screen once and is then
            // cleared.
            if (GlobalPreferences.getBoolean("NAVIGATE_TO_REORDER")) {
                appInstance.showTakeAwayFragment();
                GlobalPreferences.putBoolean("NAVIGATE_TO_REORDER", false);
            } else
                appInstance.backButtonClick();
        } else
            appInstance.backButtonClick();


    }

    @Override
    public void onFragmentResume() {
        // Refreshes appType, then loads the menu only if the views exist and no load has started
        // since newInstance.
        super.onResume();
        appType = GlobalPreferences.getString("app_type");
        if (!isMenuListShown && isViewInitialized) {
            showMenuDetails();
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

    public void getResourceId() {
        // The response comes back through onRequestSuccess tagged GET_RESOURCE_ID. The coordinator
        // view is passed to the client along with the host.
        Apiclient.getInstance().getResourceId(tk_host, coordinator_category, this, APIRequestEndPoint.GET_RESOURCE_ID);
    }

}
