/*
 * Shows the server's copy of the current cart and lets the user change it: swipe to delete a line,
 * tap a line to change its quantity, apply or clear a coupon, edit order instructions and pick a
 * free gift item. Each resume runs a chain: refreshView sends the service type, that success
 * fetches the cart, and handleCartResponse rebuilds the list and the totals footer. Every API call
 * passes this fragment as its callback, and the onRequestSuccess and onRequestErrorForUpdateUI
 * overloads dispatch on the APIRequestEndPoint. The local database rows follow the server:
 * deletions and quantity changes reach them only in the success callbacks. Fields such as
 * selectedItemIdToUpdate, itemQuantity and itemPrice carry values from a request to its callback,
 * so they hold one pending change at a time.
 */
package uifragment;

import adapter.BasketReviewAdapter;
import adapter.SubtotalAdapter;
import adapter.Toppingsadapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import apiinterface.Apiclient;

import swipemenulistview.SwipeMenu;
import swipemenulistview.SwipeMenuCreator;
import swipemenulistview.SwipeMenuItem;
import swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import model.AddOnSelectionList;
import model.Addon_data;
import model.BasketItem;
import model.Basketaddon;
import model.BulkBasketInput;
import model.CartResponse;
import model.Item_addon_cat;
import model.Items;
import model.LocalCartItem;
import model.Responseoutcome;

import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.AddItemCartCallback;
import utilities.AddonDialog;
import utilities.AnalyticsEventLogs;
import utilities.CartItemSyncCallback;
import utilities.GlobalPreferences;
import utilities.MenuNavigationOption;
import utilities.Utility;

/**
 * Acts as the AddItemCartCallback for the addon picker that displayDialog opens, which returns its
 * result through onSuccess. It also overrides the request callbacks of BaseFragment so that each
 * cart request made here reports back to this fragment.
 */
public class BasketFragment extends BaseFragment implements AddItemCartCallback {

    private View view;
    /**
     * addToBasket is the confirm button of the quantity dialog. btn_next and btn_next1 belong to
     * the free-item picker.
     */
    private Button addToBasket, btn_next, btn_next1;
    private RadioButton additional_radio;
    private LinearLayout back_home, lvSubcharges, totalLayout;
    private SwipeMenuListView expand_lv;
    private TextView item_name, total_price, errorTv, warningTv, bogofInfoText, couponText, couponTitle;
    private EditText instructions_ed;
    /**
     * Footer field that shows the applied coupon. Tapping it opens the coupon dialog instead of
     * taking typed input.
     */
    public EditText coupon_ed;
    private CoordinatorLayout coordinator_basket, coordinatorAddons;
    private BasketReviewAdapter basketReviewAdapter;
    private RelativeLayout addon_RL, addon_RL1, coupon_Layout;
    private ListView addon_listview, addon_listview1;
    private LinearLayout footer_layout, freeItemsLL;
    private Button btn_no, btn_less, btn_onburger, btn_onchips, btn_free, btn_onhalf;
    private CheckBox checkbox;

    /**
     * Holds the last addon selection handed back through onSuccess.
     */
    AddOnSelectionList addOnSelectionList;
    private Gson gson;
    private String firstAddonGroup = "";
    /**
     * One map per named freeMenu entry, with the keys name, price, id, index and checked. The
     * picker's SimpleAdapter binds name, price and checked to each row.
     */
    private ArrayList<HashMap<String, Object>> freeMenu_selection_ar = new ArrayList<>();
    /**
     * Emptied before displayDialog builds its rows, so each opening of the picker starts with
     * every row unchecked.
     */
    private LinkedHashMap<String, Addon_data> radio_checked = new LinkedHashMap<>();
    /**
     * Cart identifier from the "resourceid" preference, sent with every cart request. refreshView
     * reads it again on each resume.
     */
    private String resource_id;
    private FrameLayout add_item_layout, bottomLayout;
    private String tk_Host, currencyType;
    /**
     * Coupon, instruction and quantity dialogs. Each is built once in initialize and shown again
     * on demand.
     */
    private Dialog dialog, dialogInstruction, dialogQuantity;
    /**
     * Full-screen picker for the free gift item, built in initializeFreeDialog.
     */
    private Dialog opendialog;
    /**
     * Item id and addon category of the free item last tapped in the picker. addItemToCart sends
     * the id twice.
     */
    private String selected_item_id, selected_item_addonCatId;


    /**
     * couponStr is the code last submitted. An empty value means the coupon is being cleared, and
     * the VALIDATE_COUPON success branch reads it to choose between applying and clearing.
     */
    private String freeMenuStr, couponStr = "";
    /**
     * Free gift candidates parsed from the "freemenu_Ar" preference in initialize. It can be null
     * when that preference yields no JSON.
     */
    ArrayList<Items> freeMenu;


    private String optiongroupid;
    private SimpleAdapter adapter;
    private Toppingsadapter adapter_toppings;
    private TextView quantity_tv, totalprice_tv, itemName;
    /**
     * Local cart rows from the database, keyed as DatabaseOperation returns them. It is reloaded
     * after a reorder import and replaced by the map that updateDatabase returns.
     */
    public static HashMap<String, LocalCartItem> selectedItems = new HashMap<>();

    private Button submitcoupon, cancelcoupon;
    private EditText coupondialoged;

    /**
     * The list behind the basket adapter. handleCartResponse clears and refills this same object,
     * so the adapters built over it stay in step.
     */
    public static ArrayList<BasketItem> basketitem_ar;
    /**
     * basketitem_ar_deleted keeps the one line removed by a swipe, so a DELETE_ITEM error can put
     * it back at selectedGroupPosition.
     */
    private ArrayList<BasketItem> basketitem_ar_deleted, basketitem_ar_edited;
    private ArrayList<Addon_data> item_addon_ar, item_addon_ar_filtered;
    /**
     * Addon options and option groups keyed by id, parsed from host-scoped preferences. They are
     * passed to AddonDialog, and hasAddon checks the groups.
     */
    private HashMap<String, ArrayList<Addon_data>> menu_Options;
    private HashMap<String, Item_addon_cat> menu_OptionGroup;
    private int selectedGroupPosition;
    /**
     * Cart-line id of the line being deleted or re-quantified. The DELETE_ITEM, UPDATE_QUANTITY
     * and BULK_CART callbacks read it to update the local row.
     */
    private String selectedItemIdToUpdate;
    private Integer itemQuantity;
    /**
     * Unit price and working quantity of the quantity dialog. The plus and minus listeners change
     * quantityInt, and every total shown is price_dbl times quantityInt.
     */
    private Double price_dbl;
    private Integer quantityInt;
    private Button plus_Quantity;
    private Button minus_Quantity;
    private String optionsGroupDesc;

    private ImageView clearCoupon;
    private Button cancelInstruction, saveInstruction;
    /**
     * Unrounded total string from the last cart response that carried a total.
     */
    public static String basketFinalAmount = "";
    private EditText instructionDialogEdit;

    private String itemPrice;


    private final int LESS = 0, FREE = 1, ON_CHIPS = 2, ON_BURGER = 3, NO_VALUE = 4,ON_HALF = 5, DEFAULT = 6;
    /**
     * IS_COUPON_ALLOWED is true only when a coupon is saved and at least one line has
     * coupon_allowed "0". It controls couponText, here and in the GET_CART_ITEM error branch.
     */
    boolean IS_COUPON_ALLOWED = false,IS_COUPON_UPDATED = false, novalue = false, lessvalue = false, freevalue = false, onchipsvalue = false, onburgervalue = false, onhalfvalue = false, item_selected = false,isCheckBoxList = false;

    /**
     * The Handler is created with the fragment. The runnable hides the coupon error text and is
     * posted by startTimer.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            appInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorTv.setVisibility(View.GONE);
                }
            });
        }
    };
    /**
     * Passed to Utility.redirectToTakeaway. forceLoadMenuScreen sets it to false, and it stays
     * false for later calls from onRequestSuccess(Object).
     */
    private boolean RESET_PREFERENCE = true;
    /**
     * Font loaded from assets in initializeFooterView and shared by the instruction and coupon
     * fields.
     */
    Typeface tf;
    private String menuStr,optionGroupNextMove;
    /**
     * isReorderForInstruction lets server comments fill the instructions after a reorder until
     * getUserComments runs. isForceMenuLoadCalled stops a second menu load. offerNewItemAdded
     * picks the BULK_CART path. The buy-one flags come from the last cart response, and
     * isOfferItemAdded is reset on each resume.
     */
    private boolean isMenuGroupHaveNextMove = true, isReorderForInstruction = false, isForceMenuLoadCalled = false, offerNewItemAdded = false,isBuyOneGetOneFree = false, isBuyOneGetOneHalf = false, isOfferItemAdded = false;
    private HashMap<String, String> addon_orders;


    /**
     * No arguments are stored. The fragment reads its state from preferences in initialize.
     */
    public static BasketFragment newInstance() {
        BasketFragment fragment = new BasketFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_basketpage, container, false);
        // initialize must run first: it sets appInstance and creates the views, dialogs and footer
        // that setOnClickListener attaches listeners to.
        initialize();
        setOnClickListener();
        Apiclient.getInstance().getStoreData(appInstance);
        return view;
    }


    /**
     * Builds the totals footer with expand_lv as the layout parent but does not attach it.
     * initialize later adds footer_layout to the list as a footer.
     */
    private void initializeFooterView() {
        View footer_view = appInstance.getLayoutInflater().inflate(R.layout.basket_footer, expand_lv, false);

        footer_layout = (LinearLayout) footer_view.findViewById(R.id.basket_footer_ll);
        lvSubcharges = (LinearLayout) footer_view.findViewById(R.id.total_subcharges);
        lvSubcharges.setVisibility(View.VISIBLE);
        couponText = (TextView) footer_view.findViewById(R.id.couponText);
        bogofInfoText = (TextView) footer_view.findViewById(R.id.bogofInfoText);
        couponTitle = (TextView) footer_view.findViewById(R.id.couponTitle);
        total_price = (TextView) footer_view.findViewById(R.id.total_price);
        freeItemsLL = (LinearLayout) footer_view.findViewById(R.id.freeItemsLL);
        totalLayout = (LinearLayout) footer_view.findViewById(R.id.total);
        // The free gift row stays hidden until a cart response shows that a gift can be chosen.
        freeItemsLL.setVisibility(View.GONE);

        instructions_ed = (EditText) footer_view.findViewById(R.id.instructions_ed);
        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima-nova-regular.ttf");
        instructions_ed.setTypeface(tf);

        coupon_ed = (EditText) footer_view.findViewById(R.id.coupon_ed);
        coupon_ed.setTypeface(tf);

        coupon_Layout = (RelativeLayout) footer_view.findViewById(R.id.coupon_ll);

        clearCoupon = (ImageView) footer_view.findViewById(R.id.clearCoupon);

        // Clearing sends an empty code through validateCoupon. Its success branch sees the empty
        // couponStr, so it wipes the saved coupon and refetches the cart.
        clearCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be reset before the request, because the VALIDATE_COUPON success handler
                // reads couponStr to decide between applying and clearing.
                couponStr = "";
                Apiclient.getInstance().validateCoupon("", resource_id, tk_Host, coordinator_basket, BasketFragment.this, APIRequestEndPoint.VALIDATE_COUPON);
            }
        });

    }

    /**
     * Full-screen, transparent picker that uses the app theme. setStatusBarColor exists only from
     * API 21 (Lollipop), hence the version check.
     */
    private void initializeFreeDialog() {
        //Initialize the popup to get addon options
        opendialog = new Dialog(getActivity(), R.style.MyMaterialTheme);
        opendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        opendialog.setContentView(R.layout.addon_dialog);

        if (opendialog.getWindow() != null) {
            opendialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            opendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                opendialog.getWindow().setStatusBarColor(Color.parseColor(ThemeUtility.themeColor));
            }
        }
        addon_RL = (RelativeLayout) opendialog.findViewById(R.id.addon_RL);
        addon_RL1 = (RelativeLayout) opendialog.findViewById(R.id.addon_RL1);
        addon_listview = (ListView) opendialog.findViewById(R.id.addon_listview);
        item_name = (TextView) opendialog.findViewById(R.id.addon_title);
        // Single-choice mode. The picker also tracks the selection itself through the "checked"
        // key of each row map.
        addon_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        back_home = (LinearLayout) opendialog.findViewById(R.id.back_home);
        btn_next = (Button) opendialog.findViewById(R.id.btn_next);
        btn_next1 = (Button) opendialog.findViewById(R.id.btn_next1);
        coordinatorAddons = (CoordinatorLayout) opendialog.findViewById(R.id.coordinator_addons);


        addon_listview1 = (ListView) opendialog.findViewById(R.id.addon_listview1);
        addon_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        btn_no = (Button) opendialog.findViewById(R.id.btn_no);
        btn_less = (Button) opendialog.findViewById(R.id.btn_less);
        btn_onburger = (Button) opendialog.findViewById(R.id.btn_onburger);
        btn_onchips = (Button) opendialog.findViewById(R.id.btn_onchips);
        btn_free = (Button) opendialog.findViewById(R.id.btn_free);
        btn_onhalf = (Button) opendialog.findViewById(R.id.btn_onhalf);

    }

    /**
     * The coupon dialog can be closed by touching outside it. The submit and cancel listeners are
     * attached each time coupon_ed is tapped, not here.
     */
    private void initializeCouponDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.couponview);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // The window animation is set through the attributes before the dialog is first shown,
            // so it applies to every show.
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_top;
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        submitcoupon = (Button) dialog.findViewById(R.id.submitcouponbutton);
        cancelcoupon = (Button) dialog.findViewById(R.id.cancelcouponbutton);
        coupondialoged = (EditText) dialog.findViewById(R.id.coupon_dialoged);
    }

    /**
     * Instruction editor dialog. Its save and cancel listeners are attached each time the footer
     * instructions field is tapped.
     */
    private void initializeInstructionDialog() {
        dialogInstruction = new Dialog(getActivity());
        dialogInstruction.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInstruction.setContentView(R.layout.instructionview);
        dialogInstruction.setCanceledOnTouchOutside(true);
        if (dialogInstruction.getWindow() != null) {
            dialogInstruction.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_top;
            dialogInstruction.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogInstruction.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        saveInstruction = (Button) dialogInstruction.findViewById(R.id.saveInstructionButton);
        cancelInstruction = (Button) dialogInstruction.findViewById(R.id.cancelInstructionButton);
        instructionDialogEdit = (EditText) dialogInstruction.findViewById(R.id.instructions_ed_dialog);
    }

    /**
     * Quantity editor dialog. quantityDialog refills it and re-attaches its button listeners each
     * time a line is tapped.
     */
    private void initializeQuantityDialog() {
        dialogQuantity = new Dialog(getActivity());
        dialogQuantity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogQuantity.setContentView(R.layout.quantityview);
        dialogQuantity.setCanceledOnTouchOutside(true);
        if (dialogQuantity.getWindow() != null) {
            dialogQuantity.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_top;
            dialogQuantity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogQuantity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        itemName = (TextView) dialogQuantity.findViewById(R.id.itemname);
        quantity_tv = (TextView) dialogQuantity.findViewById(R.id.quantity);
        totalprice_tv = (TextView) dialogQuantity.findViewById(R.id.totalprice_quantity);
        plus_Quantity = (Button) dialogQuantity.findViewById(R.id.plus_quantity);
        minus_Quantity = (Button) dialogQuantity.findViewById(R.id.minus_quantity);
        addToBasket = (Button) dialogQuantity.findViewById(R.id.quantityaddtobasket);
    }


    /**
     * Does nothing when the picker is not showing.
     */
    private void goBackPreviousAddOn() {
        if (opendialog != null && opendialog.isShowing()) {
            opendialog.dismiss();
        }
    }

    /**
     * Order matters: the footer and the free picker are built before the listeners below use
     * freeItemsLL, back_home and opendialog. The remaining dialogs are built before
     * setOnClickListener attaches handlers to their buttons.
     */
    private void initialize() {
        appInstance = BaseActivity.appInstance;
        add_item_layout = (FrameLayout) view.findViewById(R.id.add_item_layout);
        bottomLayout = (FrameLayout) view.findViewById(R.id.bottomLayout);
        coordinator_basket = (CoordinatorLayout) view.findViewById(R.id.ccoordinator_basket);
        expand_lv = (SwipeMenuListView) view.findViewById(R.id.basket_ev);
        errorTv = (TextView) view.findViewById(R.id.errorTextview);
        warningTv = (TextView) view.findViewById(R.id.warningTextview);
        // dbOperation is assigned here, not declared in this class, and selectedItems is loaded
        // from it on the next line.
        dbOperation = DatabaseOperation.getInstance();
        gson = new Gson();
        selectedItems = dbOperation.getSelectedItems();
        resource_id = GlobalPreferences.getString("resourceid");
        tk_Host = GlobalPreferences.getString("takeawayhost");

        TextView takeawayName = (TextView) view.findViewById(R.id.takeawayName);
        currencyType = GlobalPreferences.getString("currencytype");
        String previuscoupon = GlobalPreferences.getString("coupon");
        // The CUSTOMER app type hides the takeaway name header. Any other app type shows the name
        // stored in preferences.
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            takeawayName.setVisibility(View.GONE);
        } else {
            takeawayName.setText(GlobalPreferences.getString("takeawayname"));
            takeawayName.setVisibility(View.VISIBLE);
        }
        initializeFooterView();
        initializeFreeDialog();

        freeMenu = new ArrayList<>();
        item_addon_ar = new ArrayList<>();

        // This local Gson shadows the field for the parsing block below.
        Gson gson = new Gson();

        menu_OptionGroup = new HashMap<>();
        menu_Options = new HashMap<>();

        // Synchronizes on the fragment, the same monitor onSuccess holds while serialising a
        // selection. Gson.fromJson returns null for a null string, so these fields can end up
        // null; hasAddon and displayDialog check for that.
        synchronized (this) {
            Type optionGroupType = new TypeToken<HashMap<String, Item_addon_cat>>() {
            }.getType();
            // The keys are prefixed with the host name, so each takeaway's option groups and
            // options are stored under separate preference keys.
            String menuOptionGnameStr = GlobalPreferences.getString(Utility.getHostName() + "|menu_option_group");
            menu_OptionGroup = gson.fromJson(menuOptionGnameStr, optionGroupType);

            Type addonDType = new TypeToken<HashMap<String, ArrayList<Addon_data>>>() {
            }.getType();
            String menuOptionStr = GlobalPreferences.getString(Utility.getHostName() + "|menu_option");
            menu_Options = gson.fromJson(menuOptionStr, addonDType);


            Type freeMenuType = new TypeToken<ArrayList<Items>>() {
            }.getType();
            // This local freeMenuStr shadows the field of the same name.
            String freeMenuStr = GlobalPreferences.getString("freemenu_Ar");
            freeMenu = gson.fromJson(freeMenuStr, freeMenuType);
        }

        freeItemsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayDialog();
            }
        });

        back_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackPreviousAddOn();
            }
        });

        // Returns true for every key, so the dialog never handles keys itself. Back closes it only
        // on ACTION_DOWN, so the matching ACTION_UP does not act a second time.
        opendialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Dismiss the dialog when the back button is pressed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        goBackPreviousAddOn();
                    }
                }
                return true;
            }
        });


        // A "promo" value of 0 hides the whole coupon section; any other value shows it.
        if (Integer.valueOf(GlobalPreferences.getInt("promo")) == 0) {
            couponTitle.setVisibility(View.GONE);
            coupon_Layout.setVisibility(View.GONE);
        } else {
            couponTitle.setVisibility(View.VISIBLE);
            coupon_Layout.setVisibility(View.VISIBLE);
        }

        initializeInstructionDialog();
        initializeCouponDialog();
        initializeQuantityDialog();

        // Restores the saved coupon into the footer and switches the clear icon to the close
        // image.
        if (previuscoupon != null && !previuscoupon.isEmpty()) {
            coupon_ed.setText(previuscoupon);
            clearCoupon.setImageResource(R.drawable.ic_close_icon);
        }

        // Restores saved instructions. A comment made only of spaces trims to empty and is not
        // restored.
        if (!GlobalPreferences.getString("user_comment").trim().isEmpty()) {
            instructions_ed.setText(GlobalPreferences.getString("user_comment"));

        }


        // The swipe menu has one item, so the menu click listener handles only index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background

                deleteItem.setBackground(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.red_color)));
                // set item width
                deleteItem.setWidth(dp2px());

                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        expand_lv.setMenuCreator(creator);
        // A fresh list at each view creation. The static field is replaced, and handleCartResponse
        // fills this same object later.
        basketitem_ar = new ArrayList<>();
        basketReviewAdapter = new BasketReviewAdapter(appInstance, basketitem_ar, currencyType);
        expand_lv.setAdapter(basketReviewAdapter);
        expand_lv.setScrollingCacheEnabled(false);
        // The footer stays hidden until a cart response with at least one line arrives.
        expand_lv.addFooterView(footer_layout);
        footer_layout.setVisibility(View.GONE);

    }

    private void setOnClickListener() {

        // Navigates back, then loads the menu screen unless onBackPressed has already forced that
        // load.
        add_item_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
                if (!isForceMenuLoadCalled) {
                    forceLoadMenuScreen();
                }
            }
        });

        // Each tap re-attaches the submit and cancel listeners, replacing the earlier ones. The
        // dialog opens pre-filled with the saved coupon and the cursor at the end.
        coupon_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                coupondialoged.setText(GlobalPreferences.getString("coupon"));
                coupondialoged.setSelection(coupondialoged.getText().toString().length());
                submitcoupon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Checks the trimmed code: empty gives the empty-code error, and fewer
                        // than 3 characters gives the minimum-length error. For example, " ab "
                        // trims to "ab" (length 2) and is rejected. A longer code is sent
                        // untrimmed.
                        couponStr = coupondialoged.getText().toString();
                        if (couponStr.trim().isEmpty()) {

                            coupondialoged.setError(getString(R.string.enter_valid_coupon));
                        }else if (couponStr.trim().length() < 3) {
                            coupondialoged.setError(getString(R.string.coupon_min_limit));
                        }else {

                            // The dialog stays open until a reply arrives: the success branch
                            // dismisses it, and so does the VALIDATE_COUPON error branch.
                            Apiclient.getInstance().validateCoupon(couponStr, resource_id, tk_Host, coordinator_basket,BasketFragment.this, APIRequestEndPoint.VALIDATE_COUPON);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                        }
                    }
                });
                cancelcoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                    }
                });
            }
        });


        // Removes the line before the server replies. On DELETE_ITEM success deleteItem drops the
        // local row; on error the saved line is put back at its old position.
        expand_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (Utility.isNetworkconn(getActivity())) {
                            // Called before the removal below, because it reads the line at
                            // position and records that position and the line's id.
                            deleteItemOrAddon("item", basketitem_ar.get(position).getId(), "0", position, basketitem_ar.get(position).getName());
                            basketitem_ar_deleted = new ArrayList<>();
                            basketitem_ar_deleted.add(basketitem_ar.get(position));
                            basketitem_ar.remove(position);

                            // Hides the totals footer once the last line is gone.
                            if (basketitem_ar.size() == 0) {
                                footer_layout.setVisibility(View.GONE);
                            }
                            basketReviewAdapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(coordinator_basket, "Please check your internet connection!", Snackbar.LENGTH_LONG).show();
                        }

                        break;
                }
                return false;
            }
        });


        // Taps on the footer row arrive with a position equal to the list size, hence the bounds
        // check.
        expand_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (basketitem_ar.size() > position) {
                    BasketItem basketItem = basketitem_ar.get(position);
                    if (!basketItem.getFree()) {
                        // When the database says the line's quantity cannot be updated, the user
                        // is asked to reload the menu instead.
                        if (dbOperation.isQuantityUpdateAvailable(basketItem.getId())) {
                            // Only lines with offer "NONE", or offer lines whose price still
                            // equals the menu price, open the quantity dialog.
                            if (basketItem.getOffer().equalsIgnoreCase("NONE") || basketItem.getPrice().equalsIgnoreCase(basketItem.getMenu_price())) {
                                quantityDialog(position);
                            } else {
                                Snackbar.make(coordinator_basket, "This is a offer item", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Utility.show_Confirmation_dialog(getString(R.string.reorder_menu_reload_offer), getString(R.string.okay), getString(R.string.cancel), getActivity(),
                                    new Utility.DialogClick() {
                                        @Override
                                        public void onDialogPositiveClick() {
                                            onBackPressed();
                                            if (!isForceMenuLoadCalled) {
                                                forceLoadMenuScreen();
                                            }
                                        }

                                        @Override
                                        public void onDialogNegativeClick() {

                                        }
                                    });
                        }
                    } else {
                        Snackbar.make(coordinator_basket, "This is a free item", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });


        // The footer field is edited through the dialog. Save writes the trimmed text back to the
        // field only; the preference is written later by getUserComments.
        instructions_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionDialogEdit.setText(instructions_ed.getText().toString());
                instructionDialogEdit.setSelection(instructionDialogEdit.getText().toString().length());
                dialogInstruction.show();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                saveInstruction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String instructions = instructionDialogEdit.getText().toString();
                        instructions_ed.setText(instructions.trim());
                        dialogInstruction.dismiss();

                        InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                    }
                });

                cancelInstruction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInstruction.dismiss();

                        InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                    }
                });
            }
        });

    }

    /**
     * A successful ADD_ITEM_TO_CART with a message hides the free gift option and forces a cart
     * refetch.
     */
    @Override
    public void onRequestSuccess(Object resObj, APIRequestEndPoint apirequest, String msg) {
        super.onRequestSuccess(resObj, apirequest, msg);
        if (apirequest == APIRequestEndPoint.ADD_ITEM_TO_CART) {
            freeItemsLL.setVisibility(View.GONE);
            getCartItemList(true);
        }
    }

    /**
     * Dispatches on the response type first and only then on the endpoint. A BULK_CART reply
     * reaches its branch only when it is neither a Responseoutcome nor a CartResponse.
     */
    @Override
    public void onRequestSuccess(Object resObj, APIRequestEndPoint apirequest) {
        super.onRequestSuccess(resObj, apirequest);
        if (resObj instanceof Responseoutcome) {
            if (apirequest == APIRequestEndPoint.DELETE_ITEM) {
                // Refetches the cart without forcing, then removes the local row. Exceptions from
                // the local delete are printed and do not stop the refresh.
                getCartItemList(false);
                try {
                    deleteItem(selectedItemIdToUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (apirequest == APIRequestEndPoint.VALIDATE_COUPON) {
                // A non-empty code is saved and applied to the cart through UPDATE_CART_COUPON,
                // whose success refetches the cart. An empty code clears the saved coupon and the
                // field, then refetches.
                Utility.showProgress(appInstance);
                if (!couponStr.isEmpty()) {
                    dialog.dismiss();
                    IS_COUPON_UPDATED = true;
                    GlobalPreferences.putString("coupon", couponStr);
                    clearCoupon.setVisibility(View.VISIBLE);
                    clearCoupon.setImageResource(R.drawable.ic_close_icon);

                    coupon_ed.setText(couponStr.toUpperCase());
                    Apiclient.getInstance().updateCartWithCoupon(couponStr, resource_id, tk_Host, coordinator_basket, this, APIRequestEndPoint.UPDATE_CART_COUPON);
                } else {
                    clearCoupon.setVisibility(View.GONE);
                    GlobalPreferences.putString("coupon", "");
                    coupon_ed.setText("");
                    getCartItemList(false);
                }
            } else if(apirequest == APIRequestEndPoint.UPDATE_CART_COUPON){
                // Coupon and service-type updates both end by refetching the cart, which is where
                // the progress indicator shown earlier gets hidden.
                getCartItemList(false);
            } else if (apirequest == APIRequestEndPoint.UPDATE_SERVICE_TYPE) {
                getCartItemList(false);
            } else if (apirequest == APIRequestEndPoint.UPDATE_QUANTITY) {
                // Writes the new quantity and price to the local row before the forced refetch.
                updateDatabase(selectedItemIdToUpdate, itemQuantity, itemPrice);
                getCartItemList(true);
            }
        } else if (resObj instanceof CartResponse) {
            System.out.println("Get Cart");
            CartResponse cart = (CartResponse) resObj;
            handleCartResponse(cart);
        } else if (apirequest == APIRequestEndPoint.BULK_CART) {
            // When offer copies were inserted locally, the returned input is passed to
            // updateLocalDbWithResourceId. Otherwise the pending quantity change is written to the
            // local row.
            BulkBasketInput bulkBasketInput = (BulkBasketInput) resObj;
            if (offerNewItemAdded && bulkBasketInput != null) {
                //Update the resource id
                updateLocalDbWithResourceId(bulkBasketInput);
            } else {
                updateDatabase(selectedItemIdToUpdate, itemQuantity, itemPrice);
            }
            getCartItemList(true);
            appInstance.refreshCart();
        }
    }

    /**
     * Sends CUSTOMER apps to the menu list and other app types back to the takeaway screen, using
     * the current RESET_PREFERENCE.
     */
    @Override
    public void onRequestSuccess(Object responseObj) {
        super.onRequestSuccess(responseObj);
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            Utility.showMenuList();
        } else {
            Utility.redirectToTakeaway(RESET_PREFERENCE);
        }
    }

    /**
     * An invalid customer forces a new login. Every other error is handled by endpoint, and
     * endpoints not listed only hide the progress indicator.
     */
    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestType, String errorMsg) {
        super.onRequestErrorForUpdateUI(apiRequestType, errorMsg);
        Utility.hideProgress();
        if (Utility.getErrorMessage(errorMsg).equalsIgnoreCase(appInstance.getString(R.string.customer_invalid))) {
            showForceLogin();
        } else {

            String previosCoupon = GlobalPreferences.getString("coupon");

            // Shows the free gift option again so the user can retry, since addItemToCart hid it
            // before the request.
            if (apiRequestType == APIRequestEndPoint.ADD_ITEM_TO_CART) {
                freeItemsLL.setVisibility(View.VISIBLE);
            } else if (apiRequestType == APIRequestEndPoint.GET_CART_ITEM) {
                readError(errorMsg);
                // Keeps the coupon hint consistent with the last successful cart: it shows only if
                // that cart set IS_COUPON_ALLOWED and a coupon is still saved.
                if (IS_COUPON_ALLOWED && previosCoupon != null && !previosCoupon.isEmpty()) {
                    couponText.setVisibility(View.VISIBLE);
                } else {
                    couponText.setVisibility(View.GONE);
                }
            } else if (apiRequestType == APIRequestEndPoint.DELETE_ITEM) {
                // Undoes the swipe removal by putting the saved line back at its recorded
                // position.
                basketitem_ar.add(selectedGroupPosition, basketitem_ar_deleted.get(0));
                basketReviewAdapter.notifyDataSetChanged();
            } else if (apiRequestType == APIRequestEndPoint.VALIDATE_COUPON) {
                // Closes the dialog, restores any previously saved coupon into both fields and
                // shows the error text for 3000 ms.
                dialog.dismiss();
                if (previosCoupon != null && !previosCoupon.isEmpty()) {
                    coupon_ed.setText(previosCoupon);
                    coupondialoged.setText(previosCoupon);
                    clearCoupon.setVisibility(View.VISIBLE);
                }
                errorTv.setText(Utility.getErrorMessage(errorMsg));
                errorTv.setVisibility(View.VISIBLE);
                startTimer();
            } else if(apiRequestType == APIRequestEndPoint.UPDATE_CART_COUPON){
                readError(errorMsg);
            }else if (apiRequestType == APIRequestEndPoint.UPDATE_SERVICE_TYPE) {
                readError(errorMsg);
            }
        }
    }


    /**
     * Each call posts another copy of the runnable, and each copy hides the error 3000 ms after
     * its own post.
     */
    private void startTimer() {
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Rebuilds the basket from one server cart. A non-empty cart fills the list, the hints, the
     * errors and the totals; an empty cart clears the server cart and the local table and hides
     * the list.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void handleCartResponse(CartResponse cart) {
        Utility.hideProgress();
        // Clears and refills the same list object rather than replacing it, so every holder of
        // basketitem_ar sees the new lines.
        if (basketitem_ar != null) {
            basketitem_ar.clear();
        }
        if (cart.getBasketItems() != null) {
            basketitem_ar.addAll(cart.getBasketItems());
        }

        if (basketitem_ar != null && basketitem_ar.size() > 0) {
            // A cart built from a past order is copied line by line into the local database. The
            // ordertype preference is then set from the cart type, and IS_REORDER is cleared so
            // the copy runs once.
            if (GlobalPreferences.getBoolean("IS_REORDER")) {
                GlobalPreferences.putBoolean("NAVIGATE_TO_REORDER", true);
                String type = cart.getType();
                isReorderForInstruction = true;

                    /*Insert the items received from the server into the local cart*/
                for (int i = 0; i < basketitem_ar.size(); i++) {
                    BasketItem cartItem = basketitem_ar.get(i);
                    String item_id = cartItem.getId();
                    // The cart-line resource id is looked up in
                    // OrderHistoryFragment.addedReorderItems, keyed by item id.
                    String resource_id = OrderHistoryFragment.addedReorderItems.get(cartItem.getId());
                    String quantity = cartItem.getQuantity();
                    String name = cartItem.getName();
                    String coupon = cartItem.getCoupon_allowed();
                    String itemPrice = cartItem.getPrice();
                    ArrayList<String> addOnQ = new ArrayList<>();
                    String resourceQuery = "";

                    if (cartItem.getBasketaddons() != null && cartItem.getBasketaddons().size() > 0) {
                        for (int j = 0; j < cartItem.getBasketaddons().size(); j++) {
                            Basketaddon basketaddon = cartItem.getBasketaddons().get(j);
                            addOnQ.add(basketaddon.getId());

                        }
                    }
                    // Sorts the addon ids by numeric value and joins them with commas. For
                    // example, ["12","3","7"] becomes "3,7,12", where a plain string sort would
                    // give "12,3,7". Every id must parse as an int, or parseInt throws.
                    if (addOnQ.size() > 0) {
                        Collections.sort(addOnQ, new Comparator<String>() {
                            @Override
                            public int compare(String item_id1, String item_id2) {

                                return Integer.parseInt(item_id1) - Integer.parseInt(item_id2);
                            }
                        });
                        resourceQuery = TextUtils.join(",", addOnQ);
                    }

                    // An offer of "NONE" gives 1, and any named offer gives 0. The value is stored
                    // with the row.
                    int isCouponAllowed = cartItem.getOffer().equalsIgnoreCase("NONE") ? 1 : 0;
                    dbOperation.insert_items(item_id, name, Integer.parseInt(quantity), coupon, resourceQuery, Double.parseDouble(itemPrice), "", 1, resource_id, cartItem.getOffer(), isCouponAllowed);
                }
                selectedItems = dbOperation.getSelectedItems();

                // Passes each local row's id and item id to updateServerSyncStatus.
                for (Map.Entry<String, LocalCartItem> entry : selectedItems.entrySet()) {
                    LocalCartItem item = entry.getValue();
                    dbOperation.updateServerSyncStatus(item.getId(), item.getItem_id());
                }
                // Only a cart type of "collection" keeps collection; any other type is stored as
                // delivery.
                if (type.equalsIgnoreCase("collection")) {
                    GlobalPreferences.putString("ordertype", "collection");
                } else {
                    GlobalPreferences.putString("ordertype", "delivery");
                }
                GlobalPreferences.putBoolean("IS_ORDERTYPE_SELECTED", true);
                appInstance.refreshCart();
                // NAVIGATE_TO_REORDER stays true, so a later onBackPressed takes the reorder path.
                GlobalPreferences.putBoolean("IS_REORDER", false);
            }

            boolean isContainCouponNotAllowed = false;

            // Offer and coupon flags are collected over all lines in one pass. isOfferItemAdded is
            // only ever set true here and is reset in refreshView.
            for (int i = 0; i < basketitem_ar.size(); i++) {
                BasketItem cartItem = basketitem_ar.get(i);

                if (!cartItem.getOffer().equalsIgnoreCase("NONE") && !isOfferItemAdded) {
                    isOfferItemAdded = true;
                }

                // A coupon_allowed value of "0" marks a line that excludes coupons.
                if (cartItem.getCoupon_allowed().equalsIgnoreCase("0")) {
                    isContainCouponNotAllowed = true;
                }

                // Logs each line's quantity, price and name through addToWishList.
                AnalyticsEventLogs.getInStance().addToWishList(cartItem.getQuantity(), cartItem.getPrice(), cartItem.getName());

            }


            if (isOfferItemAdded) {
                bogofInfoText.setVisibility(View.VISIBLE);
                // BufferType.SPANNABLE makes getText return a Spannable, so the cast works. The
                // first character of the hint is then coloured orange.
                bogofInfoText.setText(appInstance.getString(R.string.bogof_info_hint), TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) bogofInfoText.getText();
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appInstance, R.color.offer_orange_color)), 0, 1, 0);
            } else {
                bogofInfoText.setVisibility(View.GONE);
            }

            String previosCoupon = GlobalPreferences.getString("coupon");

            // The coupon hint appears only when a coupon is saved and some line excludes coupons.
            // Its first two characters are coloured.
            if (isContainCouponNotAllowed && previosCoupon != null && !previosCoupon.isEmpty()) {
                IS_COUPON_ALLOWED = true;
                couponText.setVisibility(View.VISIBLE);
                couponText.setText(appInstance.getString(R.string.coupon_code_info_hint), TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) couponText.getText();
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appInstance, R.color.offer_orange_color)), 0, 2, 0);
            } else {
                IS_COUPON_ALLOWED = false;
                couponText.setVisibility(View.GONE);
            }
            boolean isFreeVisible = false;
            String errorMsg = "", warningMsg = "", freeGift = "";
            // Only the first error and the first warning are shown. An empty list makes get(0)
            // throw, which is caught and leaves the message empty.
            try {
                if (cart.getErrors() != null) {
                    errorMsg = cart.getErrors().get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getWarnings() != null) {
                    warningMsg = cart.getWarnings().get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If free_gift is null, the equals call below throws inside its try, so isFreeVisible
            // stays false and the option is hidden.
            try {
                freeGift = cart.getFree_gift();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (freeGift.equals("true") && freeMenu.size() > 0) {
                    freeItemsLL.setVisibility(View.VISIBLE);
                    // The free item option stays only while no free item is in the basket
                    boolean hasFreeItem = false;
                    for (int i = 0; i < basketitem_ar.size(); i++) {
                        // Reads through cart.getBasketItems(), which holds the same lines just
                        // copied into basketitem_ar, so the index matches.
                        boolean isFree = cart.getBasketItems().get(i).getFree();

                        if (isFree) {
                            hasFreeItem = true;
                            break;
                        }
                    }
                    isFreeVisible = !hasFreeItem;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The option shows only when the server reports free_gift "true", freeMenu has entries
            // and no line in the basket is free.
            if (isFreeVisible) {
                freeItemsLL.setVisibility(View.VISIBLE);
            } else {
                freeItemsLL.setVisibility(View.GONE);
            }



            // An error takes precedence over a warning. When both are present, only errorTv is
            // set, and warningTv keeps its previous state.
            if (errorMsg != null && !errorMsg.isEmpty()) {

                errorTv.setVisibility(View.VISIBLE);
                errorTv.setText(errorMsg);
            } else if (warningMsg != null && !warningMsg.isEmpty()) {
                warningTv.setVisibility(View.VISIBLE);
                warningTv.setText(warningMsg);
            } else {
                warningTv.setVisibility(View.GONE);
                errorTv.setVisibility(View.GONE);
            }

            // Two lists, of labels and of values, filled in a fixed order: subtotal, VAT,
            // surcharge, delivery, carry bag, online discount, coupon, collection discount, admin
            // fee. Entries with a missing or empty value are skipped from both lists, so the pairs
            // stay aligned.
            ArrayList<String> totalFooter_meta = new ArrayList<>();
            ArrayList<String> totalFooter_data = new ArrayList<>();

            if (cart.getSub_total() != null && cart.getSub_total().getValue() != null && !cart.getSub_total().getValue().isEmpty()) {
                totalFooter_meta.add(cart.getSub_total().getLabel());
                totalFooter_data.add(cart.getSub_total().getValue());
            }

            try {
                if (cart.getVat() != null && cart.getVat().getValue() != null && !cart.getVat().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getVat().getLabel());
                    totalFooter_data.add(cart.getVat().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getSurcharge() != null && cart.getSurcharge().getValue() != null && !cart.getSurcharge().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getSurcharge().getLabel());
                    totalFooter_data.add(cart.getSurcharge().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getDelivery_charge() != null && cart.getDelivery_charge().getValue() != null && !cart.getDelivery_charge().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getDelivery_charge().getLabel());
                    totalFooter_data.add(cart.getDelivery_charge().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Server comments fill the field only after a reorder, and only while the user has
                // no stored comment.
                if (GlobalPreferences.getString("user_comment").isEmpty() && isReorderForInstruction) {
                    instructions_ed.setText(cart.getComments());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getCarry_bag() != null && cart.getCarry_bag().getValue() != null && !cart.getCarry_bag().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getCarry_bag().getLabel());
                    totalFooter_data.add(cart.getCarry_bag().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getOnline_discount() != null && cart.getOnline_discount().getValue() != null && !cart.getOnline_discount().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getOnline_discount().getLabel());
                    totalFooter_data.add(cart.getOnline_discount().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getCoupon() != null && cart.getCoupon().getValue() != null && !cart.getCoupon().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getCoupon().getLabel());
                    totalFooter_data.add(cart.getCoupon().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getCollection_discount() != null && cart.getCollection_discount().getValue() != null && !cart.getCollection_discount().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getCollection_discount().getLabel());
                    totalFooter_data.add(cart.getCollection_discount().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (cart.getAdmin_fee() != null && cart.getAdmin_fee().getValue() != null && !cart.getAdmin_fee().getValue().isEmpty()) {
                    totalFooter_meta.add(cart.getAdmin_fee().getLabel());
                    totalFooter_data.add(cart.getAdmin_fee().getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cart.getTotal() != null && cart.getTotal().getValue() != null && !cart.getTotal().getValue().isEmpty()) {
                // Shows the total rounded by Utility.getRoundPrice but stores the unrounded
                // string. A value that is not a number makes parseDouble throw.
                total_price.setText(Utility.getRoundPrice(Double.parseDouble(cart.getTotal().getValue())));
                basketFinalAmount = cart.getTotal().getValue();
            }
            // A new adapter over the same list on every response.
            basketReviewAdapter = new BasketReviewAdapter(appInstance, basketitem_ar, currencyType);
            expand_lv.setAdapter(basketReviewAdapter);


            // Old rows are removed first so the totals do not pile up across refreshes.
            lvSubcharges.removeAllViews();
            SubtotalAdapter subtotaladapter = new SubtotalAdapter(totalFooter_meta, totalFooter_data);
            subtotaladapter.addSubTotalView(lvSubcharges);

            footer_layout.setVisibility(View.VISIBLE);
            appInstance.refreshCart();
            // Touching the totals hides the keyboard. Returning false lets the touch go on to
            // other handlers.
            lvSubcharges.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });

            // The edit tooltip appears once: the preference is set before the tooltip is shown.
            if (!GlobalPreferences.getBoolean("IS_SHOWN_EDIT_QUANTITY")) {
                GlobalPreferences.putBoolean("IS_SHOWN_EDIT_QUANTITY", true);
                showToolTip(appInstance.getString(R.string.tap_here_to_edit));
            }

        } else {
            // An empty server cart also clears the server-side cart and deletes the local
            // selected-items table.
            Apiclient.getInstance().clearCart(resource_id, tk_Host, this);
            dbOperation.deleteSelectedItemsTable();
            expand_lv.setVisibility(View.GONE);
        }

        // Read for empty carts too. callInformationConfirm uses them to decide whether to show the
        // offer prompt.
        isBuyOneGetOneFree = cart.isBuy_one_get_one_free();
        isBuyOneGetOneHalf = cart.isBuy_one_get_one_half();


    }

    /**
     * Uses the instructions field's window token, which belongs to the fragment's window.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(instructions_ed.getWindowToken(), 0);

    }

    private void readError(String errorMsg) {
        Utility.checkResponse(coordinator_basket,errorMsg, appInstance);
    }


    /**
     * Records the position and id for the DELETE_ITEM callbacks before sending the request.
     */
    private void deleteItemOrAddon(String type, String id, String itemId, int groupPos, String itemName) {
        this.selectedGroupPosition = groupPos;
        this.selectedItemIdToUpdate = id;
        Apiclient.getInstance().deleteItemAddOn(type, resource_id, tk_Host, id, itemId, coordinator_basket, this, APIRequestEndPoint.DELETE_ITEM);
    }

    private void updateServiceType(String post_Code) {
        // Maps the stored order type to the value the request sends: "delivery" becomes "to", and
        // anything else becomes "collection".
        String orderType = GlobalPreferences.getString("ordertype").equalsIgnoreCase("delivery") ? "to" : "collection";
        Apiclient.getInstance().updateCartWithDeliveryType(orderType, post_Code, resource_id, tk_Host, coordinator_basket, this, APIRequestEndPoint.UPDATE_SERVICE_TYPE);
    }

    private void getCartItemList(boolean isForce) {
        Apiclient.getInstance().getCartItems(tk_Host, resource_id, isForce, this, APIRequestEndPoint.GET_CART_ITEM);
    }

    /**
     * Offer lines with a quantity above 1 are split into extra local rows and synced in bulk.
     * Quantity 0, or any line with offer "NONE", goes through the plain UPDATE_QUANTITY request.
     * An offer line set to exactly 1 sends nothing.
     */
    private void updateQuantity(String item_resource_id, Integer quantity, String offer, String itemPrice) {
        this.itemQuantity = quantity;
        this.selectedItemIdToUpdate = item_resource_id;
        this.itemPrice = itemPrice;
        if (!offer.equalsIgnoreCase("NONE") && quantity != 0) {
            if (quantity > 1) {
                /*Get existing local item*/
                Utility.showProgress(appInstance);
                // Copies the existing local row quantity − 1 times as single-quantity rows. For
                // example, raising an offer line to 3 inserts 2 more rows, each with quantity 1.
                LocalCartItem newItem = dbOperation.getLocalCartItemByResourceID(selectedItemIdToUpdate);
                offerNewItemAdded = true;
                for (int i = 1; i < quantity; i++) {
                    dbOperation.insert_items(newItem.getItem_id(), newItem.getItemName(), 1, newItem.getCoupon(), newItem.getAddOnIds(), newItem.getItemPrice(), newItem.getAddOnData(), 0,
                            "", newItem.getOffer(), 1);
                }
                // Once the local rows are synced, a forced cart refetch rebuilds the list and
                // hides the progress indicator.
                appInstance.checkBasketUpdateAndMove(new CartItemSyncCallback() {
                    @Override
                    public void onCompleteCallSync(boolean isSynced) {
                        if (isSynced) {
                            getCartItemList(true);
                        }
                    }
                });
            }
        } else {
            offerNewItemAdded = false;
            Apiclient.getInstance().updateQuantity(item_resource_id, resource_id, tk_Host, quantity, coordinator_basket, this, APIRequestEndPoint.UPDATE_QUANTITY);
        }

    }


    /**
     * Fills the dialog from the tapped line and re-attaches its listeners, which capture this
     * position. The total is the unit price times the quantity, formatted to 2 decimals with a
     * dot: price "4.50" and quantity 3 show "13.50".
     */
    private void quantityDialog(final int position) {
        dialogQuantity.show();
        quantityInt = Integer.valueOf(basketitem_ar.get(position).getQuantity());
        quantity_tv.setText(String.valueOf(quantityInt));

        price_dbl = Double.valueOf(basketitem_ar.get(position).getPrice());
        totalprice_tv.setText(String.format(getString(R.string.total_price), String.format(Locale.ENGLISH, "%.2f", (Double.valueOf((price_dbl * quantityInt)))) + ""));
        itemName.setText(Utility.replaceSpecialChar(basketitem_ar.get(position).getName()));

        addToBasket.setText(getString(R.string.update_basket));
        addToBasket.setBackgroundResource(R.drawable.nextbtn_green);

        plus_Quantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Raising the quantity again after reaching 0 restores the update label and the
                // green button.
                quantityInt = quantityInt + 1;
                quantity_tv.setText(String.valueOf(quantityInt));
                totalprice_tv.setText(String.format(getString(R.string.total_price), String.format(Locale.ENGLISH, "%.2f", (Double.valueOf((price_dbl * quantityInt)))) + ""));

                addToBasket.setText(getString(R.string.update_basket));
                addToBasket.setBackgroundResource(R.drawable.nextbtn_green);
            }
        });

        minus_Quantity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At 0 the button becomes a red "remove" action. A further press gives −1, which
                // is reset to 0 and leaves the label and button as they were. For example, 1 → 0 →
                // 0.
                quantityInt = quantityInt - 1;
                if (quantityInt > 0) {

                    quantity_tv.setText(String.valueOf(quantityInt));
                } else if (quantityInt == 0) {
                    quantity_tv.setText(String.valueOf(quantityInt));

                    addToBasket.setText(getString(R.string.remove_from_basket));
                    addToBasket.setBackgroundResource(R.drawable.red_color_ripple_btn);


                } else {
                    quantityInt = 0;
                }

                totalprice_tv.setText(String.format(getString(R.string.total_price), String.format(Locale.ENGLISH, "%.2f", (Double.valueOf((price_dbl * quantityInt)))) + ""));

            }
        });

        addToBasket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes either way. A request is sent only when the shown quantity
                // differs from the line's current quantity, compared as strings.
                dialogQuantity.dismiss();

                if (!basketitem_ar.get(position).getQuantity().equalsIgnoreCase(quantity_tv.getText().toString())) {
                    if (Utility.isNetworkconn(appInstance)) {
                        updateQuantity(basketitem_ar.get(position).getId(), quantityInt, basketitem_ar.get(position).getOffer(),basketitem_ar.get(position).getPrice());
                    } else {
                        Snackbar.make(coordinator_basket, "Please check your internet connection!", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

    }

    /**
     * Rebuilds the rows from freeMenu on each opening and re-attaches the list listeners. Entries
     * without a name are left out, and the "index" key keeps each row mapped to its freeMenu
     * entry.
     */
    private void displayDialog() {
        if (freeMenu != null) {
            radio_checked.clear();
            item_name.setText("Select your free item");
            btn_next.setText(getString(R.string.next));
            addon_RL1.setVisibility(View.GONE);
            addon_RL.setVisibility(View.VISIBLE);
            optiongroupid = "";
            firstAddonGroup = "";
            radio_checked = new LinkedHashMap<>();
            freeMenu_selection_ar.clear();
            btn_next.setVisibility(View.GONE);
            item_addon_ar = new ArrayList<>();
            addon_orders= new HashMap<>();

            for (int i = 0; i < freeMenu.size(); i++) {
                HashMap<String, Object> freeMenu_data = new HashMap<String, Object>();
                if (freeMenu.get(i).getName() != null && !freeMenu.get(i).getName().isEmpty()) {
                    freeMenu_data.put("name", freeMenu.get(i).getName());
                    freeMenu_data.put("price", "");
                    freeMenu_data.put("id", freeMenu.get(i).getId());
                    freeMenu_data.put("index", i);
                    if (radio_checked.containsKey(freeMenu.get(i).getId())) {
                        item_selected = true;
                        freeMenu_data.put("checked", true);
                    } else {
                        freeMenu_data.put("checked", false);
                    }
                    freeMenu_selection_ar.add(freeMenu_data);
                }

            }

        }

        // SimpleAdapter binds the Boolean stored under "checked" to the radio button, which is
        // Checkable, and the two strings to the text views.
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), freeMenu_selection_ar,
                R.layout.addon_dialog_inflate,
                new String[]{"name", "price", "checked"}, new int[]{
                R.id.txt_addonname, R.id.txt_addonprice,
                R.id.additional_radio});

        addon_listview.setAdapter(adapter);

        opendialog.show();

        addon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the list leaves out the free items without a name: the row's own index in freeMenu
                int index = (Integer) freeMenu_selection_ar.get(position).get("index");
                freeMenuStr = freeMenu.get(index).getId();
                additional_radio = (RadioButton) view.findViewById(R.id.additional_radio);

                // When the tapped row was not checked, every row is unchecked first. The tapped
                // row is then checked, which keeps a single selection.
                if (!additional_radio.isChecked()) {
                    for (HashMap<String, Object> map : freeMenu_selection_ar) {
                        map.put("checked", false);

                    }
                }
                freeMenu_selection_ar.get(position).put("checked", true);

                adapter.notifyDataSetChanged();
                selected_item_addonCatId = freeMenu.get(index).getItem_addon_cat();
                selected_item_id = freeMenu.get(index).getId();
                // Items with an addon group open AddonDialog, and its result comes back through
                // onSuccess. Items without one are added at once with type "item" and no addon
                // data.
                if (hasAddon(selected_item_addonCatId)) {
                    AddonDialog.getInstance().initDialog(appInstance, BasketFragment.this, menu_OptionGroup, menu_Options);
                    AddonDialog.getInstance().getAddOnListOptionItem(selected_item_addonCatId, MenuNavigationOption.FIRST_ADDON);
                } else {
                    if (opendialog != null && opendialog.isShowing()) {
                        opendialog.dismiss();
                    }
                    addItemToCart("item", "");
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        // Hides a view whose bound value is null. For any other value, returning false lets
        // SimpleAdapter do its normal binding, so the empty "price" string still shows.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (data == null) {
                    view.setVisibility(View.GONE);
                    return true;
                }
                else {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }

            }
        });
    }

    /**
     * Hides the gift option before the request. Its failure shows the option again in the
     * ADD_ITEM_TO_CART error branch. The quantity is fixed at 1.
     */
    private void addItemToCart(String type, String addondata) {
        freeItemsLL.setVisibility(View.GONE);
        Utility.showProgress(appInstance);
        Apiclient.getInstance().addItemToCart(type, resource_id, selected_item_id, tk_Host, addondata, 1, coordinator_basket, this, APIRequestEndPoint.ADD_ITEM_TO_CART, selected_item_id + "");
    }

    /**
     * A row id of 0 or less means no local row matches, and nothing is deleted.
     */
    private void deleteItem(String selected_item_id) {
        int existingRowId = dbOperation.getItemIdByResource(selected_item_id);
        if (existingRowId > 0) {
            dbOperation.deleteSelectedRow(existingRowId);
        }
    }

    /**
     * Updates the local row only when one exists, and replaces selectedItems with the map
     * update_items returns. itemPrice must parse as a double.
     */
    private void updateDatabase(String selected_item_id, Integer quantityInt, String itemPrice) {
        int existingRowId = dbOperation.getItemIdByResource(selected_item_id);
        if (existingRowId > 0) {
            selectedItems = dbOperation.update_items(existingRowId, quantityInt, Double.parseDouble(itemPrice), 1);
        }
    }

    /**
     * Converts 90 dp to pixels for the delete button width. At a density of 2.0 this gives 180 px;
     * any fraction is cut off by the int cast.
     */
    private int dp2px() {
        float dp = 90;
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads the basket each time the fragment comes back into view.
     */
    @Override
    public void onFragmentResume() {
        super.onResume();
        refreshView();
    }

    /**
     * A logged-out user is sent back at once. Otherwise the service-type update starts the chain
     * that ends in handleCartResponse, which hides the progress indicator shown here.
     */
    private void refreshView() {
        if (!Utility.isLoggedIn()) {
            appInstance.backButtonClick();
            return;
        }
        try {
            // Reset so the offer hint reflects only this load.
            isOfferItemAdded = false;
            appInstance.setToolbarTitle(getString(R.string.review_basket));
            try {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Re-read because the cart id may have changed while the fragment was away.
            resource_id = GlobalPreferences.getString("resourceid");
            if (Utility.isNetworkconn(getActivity())) {
                Utility.showProgress(getActivity());
                String orderType = GlobalPreferences.getString("ordertype");
                if (orderType.equalsIgnoreCase("delivery")) {
                    String post_Code = GlobalPreferences.getString("postcode");
                    // A missing or empty postcode is sent as null, as it is for collection orders.
                    if (post_Code != null && !post_Code.isEmpty()) {
                        updateServiceType(post_Code);
                    } else {
                        updateServiceType(null);
                    }
                } else {
                    updateServiceType(null);
                }
            } else {
                Snackbar.make(coordinator_basket, "Please check your internet connection!", Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Saves the trimmed instructions and stops server comments from refilling the field.
     */
    public void getUserComments() {
        isReorderForInstruction = false;
        if (instructions_ed != null) {
            GlobalPreferences.putString("user_comment", instructions_ed.getText().toString().trim());

        }
    }

    /**
     * When the last cart carried a buy-one offer, the user is asked first: the positive choice
     * returns to the menu, and the negative choice continues. Without an offer it continues
     * directly.
     */
    @Override
    public void callInformationConfirm() {

        try {
            if (isBuyOneGetOneFree || isBuyOneGetOneHalf) {
                Utility.showOfferAvail(appInstance, new Utility.DialogClick() {
                    @Override
                    public void onDialogPositiveClick() {
                        onBackPressed();
                        if (!isForceMenuLoadCalled) {
                            forceLoadMenuScreen();
                        }
                    }

                    @Override
                    public void onDialogNegativeClick() {
                        moveToInformationScreen();
                    }
                });
            } else {
                moveToInformationScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Saves the comment before leaving, makes the field unfocusable and hides the keyboard, then
     * pushes InformationFragment on top.
     */
    private void moveToInformationScreen(){
        getUserComments();
        instructions_ed.clearFocus();
        instructions_ed.setFocusableInTouchMode(false);
        instructions_ed.setFocusable(false);

        InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(instructions_ed.getWindowToken(), 0);

        instructions_ed.clearFocus();

        appInstance.addFragmentOnTop(InformationFragment.newInstance());
    }

    /**
     * After a reorder, goes back and reloads the menu. After an order type change, reloads the
     * menu without going back. Otherwise it just goes back. In every case the instructions are
     * saved afterwards.
     */
    @Override
    public void onBackPressed() {
        if (GlobalPreferences.getBoolean("NAVIGATE_TO_REORDER")) {
            appInstance.backButtonClick();
            forceLoadMenuScreen();
            isReorderForInstruction = false;
        } else if (GlobalPreferences.getBoolean("IS_ORDER_TYPE_CHANGED")) {
            forceLoadMenuScreen();
        } else {
            appInstance.backButtonClick();
        }
        getUserComments();
    }

    /**
     * CUSTOMER apps get a new MenuListFragment as the root. Other app types redirect to the
     * takeaway with RESET_PREFERENCE set to false. Either way the flag stops a second forced load.
     */
    private void forceLoadMenuScreen() {
        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
            appInstance.addFragmentAsRoot(MenuListFragment.newInstance());
        } else {
            RESET_PREFERENCE = false;
            Utility.redirectToTakeaway(RESET_PREFERENCE);
        }
        isForceMenuLoadCalled = true;
    }



    /**
     * The tooltip is anchored above the totals footer and closes on a touch inside or outside it,
     * or after 3000 ms.
     */
    public void showToolTip(String message) {
        Tooltip.make(appInstance, new Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayoutHoianStyle)
                .anchor(footer_layout, Tooltip.Gravity.TOP)
                .closePolicy(new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false), 3000)
                .activateDelay(0)
                .showDelay(0)
                .text(message)
                .maxWidth(600)
                .withArrow(false)
                .withOverlay(false)
                .build())
                .show();
    }

    /**
     * Requires two lookups to succeed: the group stored under the item's addon category, and a
     * group stored under that group's own id. For example, key "5" mapping to a group whose id is
     * "5" gives true; a group id with no entry of its own gives false.
     */
    private boolean hasAddon(String item_addon_cat) {
        Item_addon_cat item_addon_catobj = menu_OptionGroup != null ? menu_OptionGroup.get(item_addon_cat) : null;
        return item_addon_catobj != null && menu_OptionGroup.get(item_addon_catobj.getId()) != null;
    }

    /**
     * Serialises the selection only for type "addon" with a non-null list, under the same monitor
     * initialize uses. The request always uses type "array", with empty data otherwise, and the
     * picker closes afterwards.
     */
    @Override
    public void onSuccess(AddOnSelectionList addonSelectionList, String type, double proce) {
        this.addOnSelectionList = addonSelectionList;
        String addondata = "";
        if (type.equalsIgnoreCase("addon") && addOnSelectionList != null) {
            synchronized (this) {
                addondata = gson.toJson(addOnSelectionList);
            }
        }
        addItemToCart("array", addondata);
        if (opendialog != null && opendialog.isShowing()) {
            opendialog.dismiss();
            radio_checked.clear();
        }
    }
}
