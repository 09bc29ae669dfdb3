/*
 * Shows the logged-in customer's name, phone, email and delivery address, lets the customer switch
 * between delivery and collection, and runs the checkout step. Each resume reads store-status
 * flags from preferences and requests the profile and address list, and onRequestSuccess fills the
 * views from the replies. A switch of order type goes through onCheckedChanged, which checks store
 * availability with validateCart, then checkOrders finds cart items not sold for that type and
 * clearOrders or alertClearOrders asks whether to remove them. Checkout repeats these checks; for
 * delivery it looks up the postcode first, whose success sends updateCart, and the UPDATE_CUSTOMER
 * reply records any order-type change and opens the review screen. The chosen type lives both in
 * the order_type field and in the "ordertype" preference, and several methods read the preference
 * rather than the field.
 */
package uifragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import model.Address;
import model.AddressListResponse;
import model.Items;
import model.LocalCartItem;
import model.UserData;

import themecontroller.CustomSegmentGroup;
import themecontroller.ThemeUtility;

import utilities.APIRequestEndPoint;
import utilities.CartItemSyncCallback;
import utilities.DialogOptions;
import utilities.GlobalPreferences;
import utilities.Utility;

/**
 * Listens to its own segment group for order-type changes and to its two button layouts for
 * clicks, and holds the address and customer details that the checkout request is built from.
 */
public class InformationFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private FrameLayout edit_btn_layout, change_btn_layout;
    private LinearLayout personal_info_layout, address_info_layout, wholeAddressDetailLayout;
    private TextView nameTxt, phoneTxt, emailTxt, addressTxt, postCodeTxt, cityTxt;
    private LinearLayout address_details_layout;
    private TextView change_address_txt;
    /**
     * Passed to Utility.redirectToTakeaway when the whole cart is cleared in an app type other
     * than CUSTOMER; nothing in the class reassigns it.
     */
    private static boolean RESET_PREFERENCE = true;
    /**
     * Address used for delivery, chosen from the GET_ADDRESS_LIST reply; it is null when the
     * customer has no saved address, and checkout then asks for one instead of sending the order.
     */
    private Address primaryAddress;
    /**
     * Cached by updateCustomerInfo from preferences so the checkout request can send them without
     * reading the views back.
     */
    private String firstName, lastName, phoneNumber;
    /**
     * The four store-status strings are read in onFragmentResume and compared by validateCart
     * against "open", "closed" and "0", so validateCart depends on a resume having run first.
     */
    String tkHost, showCollection, showDelivery, storeStatusDelivery, storeStatusCollection;
    private CoordinatorLayout coordinator_address;
    private TextView takeawayNameTxt;
    private TextView takeawayNameValue;
    /**
     * Set by changeview to "to" for delivery or "collection" for collection, and passed unchanged
     * to updateCart.
     */
    private String sending;
    String user_comments, resource_id;
    private RadioButton deliveryBtn, collectionBtn;
    private boolean isGetAddressApiCalled = false;
    private CustomSegmentGroup segments;
    /**
     * Order type currently shown on screen; changeview keeps it in step with the "ordertype"
     * preference.
     */
    private String order_type;
    /**
     * Order type read when the view was built; updateOrderTypeChange compares it with order_type
     * to decide the IS_ORDER_TYPE_CHANGED flag.
     */
    private String initialOrderType = "";

    String customer_id;


    public InformationFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state comes from preferences and the network replies.
     */
    public static InformationFragment newInstance() {
        InformationFragment fragment = new InformationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up and listeners attached before the view is returned, so the later
        // lifecycle and network callbacks can use the fields.
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        setupUI(view);
        initialize(view);
        return view;
    }

    /**
     * Binds every view, wires the click and segment listeners, applies the saved order type and
     * caches the preference values needed for the cart update request.
     */
    private void initialize(View view) {

        appInstance = BaseActivity.appInstance;
        dbOperation = DatabaseOperation.getInstance();

        coordinator_address = (CoordinatorLayout) view.findViewById(R.id.coordinate_address);
        segments = (CustomSegmentGroup) view.findViewById(R.id.segmenttype);
        deliveryBtn = (RadioButton) view.findViewById(R.id.deliverybtn_address);
        collectionBtn = (RadioButton) view.findViewById(R.id.collectionbtn_address);
        edit_btn_layout = (FrameLayout) view.findViewById(R.id.edit_profile_btn_layout);
        change_btn_layout = (FrameLayout) view.findViewById(R.id.change_btn_layout);
        wholeAddressDetailLayout = (LinearLayout) view.findViewById(R.id.addressDetailLayout);
        address_info_layout = (LinearLayout) view.findViewById(R.id.address_info_layout);
        address_details_layout = (LinearLayout) view.findViewById(R.id.address_details_layout);
        personal_info_layout = (LinearLayout) view.findViewById(R.id.personal_info_layout);
        nameTxt = (TextView) view.findViewById(R.id.nameValue);

        phoneTxt = (TextView) view.findViewById(R.id.phoneValue);
        emailTxt = (TextView) view.findViewById(R.id.emailValue);
        takeawayNameTxt = (TextView) view.findViewById(R.id.takeawayNameTxt);
        takeawayNameValue = (TextView) view.findViewById(R.id.takeawayNameValue);

        addressTxt = (TextView) view.findViewById(R.id.addressValue);
        postCodeTxt = (TextView) view.findViewById(R.id.postcodeValue);
        cityTxt = (TextView) view.findViewById(R.id.cityValue);
        change_address_txt = (TextView) view.findViewById(R.id.change_address_txt);


        edit_btn_layout.setOnClickListener(this);
        change_btn_layout.setOnClickListener(this);
        segments.setOnCheckedChangeListener(this);


        // Both fields start from the same preference; only order_type moves afterwards, which is
        // how a change of type is detected later.
        order_type = GlobalPreferences.getString("ordertype");
        initialOrderType = GlobalPreferences.getString("ordertype");

        // Any value other than "delivery" in any letter case, an empty string included, sets up
        // the collection view and writes "collection" back to the preference.
        changeview(order_type);


        user_comments = GlobalPreferences.getString("user_comment");
        resource_id = GlobalPreferences.getString("resourceid");
        tkHost = GlobalPreferences.getString("takeawayhost");
        customer_id = GlobalPreferences.getString("customer_id");


        // Tapping the address block acts like the Change or Add address button.
        address_details_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateAddressViewClick();
            }
        });

        // Tapping the personal details opens the same profile screen as the edit button.
        personal_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInstance.addFragmentOnTop(ProfileFragment.newInstance());
            }
        });

    }

    @Override
    public void onRequestErrorForUpdateUI(APIRequestEndPoint apiRequestEndPoint, String errorMessage) {
        super.onRequestErrorForUpdateUI(apiRequestEndPoint, errorMessage);
        // A reply whose message equals the customer_invalid text sends the user to log in again;
        // any other error unlocks the toggle that checkout locked, and only a postcode lookup
        // failure is shown as a snackbar.
        String error = Utility.getErrorMessage(errorMessage);
        if (error.equalsIgnoreCase(appInstance.getString(R.string.customer_invalid))) {
            showForceLogin();
        } else {
            updateToggleButton(true);
            if (apiRequestEndPoint == APIRequestEndPoint.POST_CODE_LOOK_UP) {
                showSnackBar(coordinator_address, errorMessage);
            }
        }
    }

    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint apiRequestEndPoint) {
        try {
            // Replies can arrive after the fragment is detached, when getString and the views can
            // no longer be used, so they are dropped.
            if (!isAdded()) {
                return;
            }
            if (apiRequestEndPoint == APIRequestEndPoint.GET_ADDRESS_LIST) {
                ArrayList<Address> addressArrayList = new ArrayList<>();
                isGetAddressApiCalled = true;
                AddressListResponse addressListResponse = (AddressListResponse) result;

                // When the list is null or empty, addressArrayList stays the new empty list, so
                // the size stored below is 0.
                if (addressListResponse.getData() != null && addressListResponse.getData().size() > 0) {
                    primaryAddress = null;
                    addressArrayList = addressListResponse.getData();
                    // A stored delivery_address_id of 0 means no address was picked, and the
                    // primary one ("YES") is used instead; for example id 0 with addresses A (NO)
                    // and B (YES) gives B.
                    int selectedAddressId = GlobalPreferences.getInt("delivery_address_id");
                    for (int i = 0; i < addressArrayList.size(); i++) {
                        if (selectedAddressId != 0) {
                            if (addressArrayList.get(i).getId() == selectedAddressId) {
                                primaryAddress = addressArrayList.get(i);
                                break;
                            }
                        } else {
                            if (addressArrayList.get(i).getIs_primary().equalsIgnoreCase("YES")) {
                                primaryAddress = addressArrayList.get(i);
                                break;
                            }
                        }
                    }

                    // Falls back to the first address when the stored id is not in the list or no
                    // address is marked primary, e.g. stored id 7 with ids 3 and 5 gives id 3.
                    if (primaryAddress == null) {
                        primaryAddress = addressArrayList.get(0);
                    }

                    // The address block and its label are only adjusted while delivery is
                    // selected; in collection mode the whole address section is hidden by
                    // changeview.
                    if (deliveryBtn.isChecked()) {
                        address_details_layout.setVisibility(View.VISIBLE);
                        change_address_txt.setText(getString(R.string.change));
                    }

                } else {
                    primaryAddress = null;
                    if (deliveryBtn.isChecked()) {
                        address_details_layout.setVisibility(View.GONE);
                        change_address_txt.setText(getString(R.string.add_address));
                    }
                }
                // The count is handed to the address selection and add-address screens as
                // "AddressSize".
                GlobalPreferences.putInt("address_list_size", addressArrayList.size());

                if (primaryAddress != null) {

                    // The shop name row is shown only in a CASH_AND_CARRY app and only when the
                    // address has a non-empty shop name.
                    if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY")) {
                        if (primaryAddress.getShop_name() != null && !primaryAddress.getShop_name().isEmpty()) {
                            takeawayNameTxt.setVisibility(View.VISIBLE);
                            takeawayNameValue.setVisibility(View.VISIBLE);
                        } else {
                            takeawayNameTxt.setVisibility(View.GONE);
                            takeawayNameValue.setVisibility(View.GONE);
                        }
                    } else {
                        takeawayNameTxt.setVisibility(View.GONE);
                        takeawayNameValue.setVisibility(View.GONE);
                    }

                    takeawayNameValue.setText(primaryAddress.getShop_name());
                    // House number and first line are joined with a space, e.g. "12" and "High
                    // Street" show "12 High Street"; the second line goes in the city field.
                    addressTxt.setText(primaryAddress.getHouse_number() + " " + primaryAddress.getAddress_line1());
                    postCodeTxt.setText(primaryAddress.getPostcode());
                    cityTxt.setText(primaryAddress.getAddress_line2());

                } else {
                    // Without an address the fields are blanked so values from an earlier reply do
                    // not remain.
                    takeawayNameValue.setText("");
                    addressTxt.setText("");
                    postCodeTxt.setText("");
                    cityTxt.setText("");
                }
                // The address section stays hidden until the first address list reply arrives.
                wholeAddressDetailLayout.setVisibility(View.VISIBLE);
            } else if (apiRequestEndPoint == APIRequestEndPoint.GET_PROFILE) {
                UserData userData = (UserData) result;
                // Stores the fresh profile through LoginFragment, then updateCustomerInfo
                // refreshes the views and cached name and phone from preferences.
                LoginFragment.UpdateUserData(userData);

                updateCustomerInfo();
            } else if (apiRequestEndPoint == APIRequestEndPoint.UPDATE_CUSTOMER) {
                // Ends the checkout chain: the progress shown in doCheckOutOperation is hidden,
                // the order-type change is recorded, and the review screen opens.
                Utility.hideProgress();
                updateOrderTypeChange();
                appInstance.addFragmentOnTop(ReviewOrderFragment.newInstance());
            } else if (apiRequestEndPoint == APIRequestEndPoint.POST_CODE_LOOK_UP) {
                // Second step of delivery checkout: the postcode passed the lookup, so it is saved
                // and the cart update is sent with the full delivery address; an empty email is
                // sent as null.
                order_type = GlobalPreferences.getString("ordertype");
                if (primaryAddress != null) {
                    GlobalPreferences.putString("postcode", primaryAddress.getPostcode());
                }
                String email = emailTxt.getText().toString();
                String emailVal = null;
                if (!email.isEmpty()) {
                    emailVal = email;
                }
                // The reply to this request comes back to this method as UPDATE_CUSTOMER.
                Apiclient.getInstance().updateCart(order_type, user_comments, resource_id, tkHost, customer_id,
                        primaryAddress.getHouse_number(), primaryAddress.getFlat(),
                        primaryAddress.getAddress_line1(), primaryAddress.getAddress_line2(),
                        primaryAddress.getPostcode(), phoneNumber, sending, firstName, lastName, emailVal, coordinator_address, this,
                        APIRequestEndPoint.UPDATE_CUSTOMER);
            }
        } catch (Exception ex) {
            // Exceptions in any branch are printed and swallowed, leaving the screen as it was.
            ex.printStackTrace();
        }
    }

    /**
     * store availability checks for the given order type
     */
    private boolean validateCart(String orderType) {
        // The first two checks reject the switch whatever type was asked for: both sides closed
        // shows the store's online_closed_message, and both open but both hidden shows a generic
        // message.
        if (storeStatusDelivery.equalsIgnoreCase("closed") && storeStatusCollection.equalsIgnoreCase("closed")) {
            Utility.alertDialogShow(appInstance, GlobalPreferences.getString("online_closed_message"));
            return false;
        } else if (storeStatusDelivery.equalsIgnoreCase("open") && storeStatusCollection.equalsIgnoreCase("open")
                && showDelivery.equals("0") && showCollection.equals("0")) {
            Utility.alertDialogShow(appInstance, getString(R.string.delivery_collection_closed));
            return false;
        } else if (orderType.equals("delivery") && (showDelivery.equals("0")
                || storeStatusDelivery.equals("closed"))) {
            // Delivery is hidden or closed: the dialog offers OK or cancel, and OK switches to
            // collection; false is returned at once, so the caller reverts the toggle before the
            // user answers.
            Utility.show_Confirmation_dialog(String.format(getString(R.string.either_closed), getString(R.string.delivery)),
                    getString(R.string.okay), getString(R.string.cancel), appInstance,
                    new Utility.DialogClick() {
                        @Override
                        public void onDialogPositiveClick() {
                            changeOrderTypeView("collection");
                        }

                        @Override
                        public void onDialogNegativeClick() {

                        }
                    });
            return false;
        } else if (orderType.equals("collection") && (showCollection.equals("0") ||
                storeStatusCollection.equals("closed"))) {
            // Collection is hidden or closed: the dialog has only OK, with an empty negative
            // label, and OK switches to delivery.
            Utility.show_Confirmation_dialog(String.format(getString(R.string.either_closed), getString(R.string.collection)),
                    getString(R.string.okay), "", appInstance,
                    new Utility.DialogClick() {
                        @Override
                        public void onDialogPositiveClick() {
                            changeOrderTypeView("delivery");
                        }

                        @Override
                        public void onDialogNegativeClick() {

                        }
                    });
            return false;
        }
        // Reached when the requested side is open and shown, e.g. "delivery" with
        // store_status_delivery "open" and show_delivery "1".
        return true;
    }

    private void changeOrderTypeView(String orderType) {
        // The switch is applied only when no cart item is unavailable for the new type; otherwise
        // clearOrders asks before anything changes.
        ArrayList<Integer> unAvailableItems = checkOrders(orderType);
        int unAvailableItemsSize = unAvailableItems.size();

        if (orderType.equals("delivery")) {
            if (unAvailableItemsSize == 0) {
                // changeview writes the preference; the address block then shows the current
                // address or an add-address prompt.
                changeview("delivery");

                if (primaryAddress == null) {
                    address_details_layout.setVisibility(View.GONE);
                    change_address_txt.setText(getString(R.string.add_address));
                } else {
                    GlobalPreferences.putString("postcode", primaryAddress.getPostcode());
                    address_details_layout.setVisibility(View.VISIBLE);
                    change_address_txt.setText(getString(R.string.change));
                }
            } else {
                // Items are unavailable, so the view stays on the old type until the user confirms
                // removal.
                clearOrders(orderType, unAvailableItems, unAvailableItemsSize);
            }
        } else {
            if (unAvailableItemsSize == 0) {
                changeview("collection");
                GlobalPreferences.putString("ordertype", "collection");
            } else {
                clearOrders(orderType, unAvailableItems, unAvailableItemsSize);
            }
        }
    }

    private void clearOrders(final String orderType, final ArrayList<Integer> unAvailableItems,
                             final int unAvailableItemsSize) {
        // BasketFragment.selectedItems was just reloaded by checkOrders, so equal sizes mean every
        // cart item is unavailable and the whole cart must go.
        if (unAvailableItemsSize == BasketFragment.selectedItems.size()) {
            alertClearOrders(String.format(getString(R.string.all_items), orderType), orderType);
        } else {
            // Some items only: the message gets the count and the type, e.g. 2 of 5 items for
            // "delivery" formats some_items with "2" and "delivery".
            Utility.show_Confirmation_dialog
                    (String.format(getString(R.string.some_items), String.valueOf(unAvailableItemsSize), orderType), getString(R.string.okay),
                            getString(R.string.cancel), appInstance, new Utility.DialogClick() {
                                @Override
                                public void onDialogPositiveClick() {

                                    // On OK each unavailable cart row is removed by its id before
                                    // the order type is switched.
                                    for (int i = 0; i < unAvailableItemsSize; i++) {
                                        dbOperation.clearUnAvailabelItemFromCart(unAvailableItems.get(i));
                                    }
                                    if (orderType.equalsIgnoreCase("delivery")) {
                                        changeview("delivery");

                                        if (primaryAddress == null) {
                                            address_details_layout.setVisibility(View.GONE);
                                            change_address_txt.setText(getString(R.string.add_address));
                                        } else {
                                            address_details_layout.setVisibility(View.VISIBLE);
                                            GlobalPreferences.putString("postcode", primaryAddress.getPostcode());
                                        }
                                    } else {
                                        changeview("collection");
                                        GlobalPreferences.putString("ordertype", orderType);
                                    }
                                    // The basket is synced after the removals; the callback
                                    // ignores the result.
                                    appInstance.checkBasketUpdateAndMove(new CartItemSyncCallback() {
                                        @Override
                                        public void onCompleteCallSync(boolean success) {

                                        }
                                    });
                                }

                                @Override
                                public void onDialogNegativeClick() {
                                    // Cancel re-checks the button of the other type, putting the
                                    // toggle back on the previous order type.
                                    if (orderType.equalsIgnoreCase("delivery")) {
                                        collectionBtn.setChecked(true);
                                    } else {
                                        deliveryBtn.setChecked(true);
                                    }

                                }
                            });
        }

    }

    /**
     * asks whether to clear the whole cart when no item is available for the order type
     */
    private void alertClearOrders(String dialogMsg, final String type) {
        // Offers to empty the whole cart, used when no cart item is sold for the chosen type.
        Utility.showConfirmDialog(appInstance, getString(R.string.hey_there), dialogMsg,
                getString(R.string.no),
                getString(R.string.yes), true, DialogOptions.LEFT_BUTTON_GREEN, new Utility.DialogClick() {
                    @Override
                    public void onDialogPositiveClick() {
                        // Confirming saves the new type, wipes the local cart table, clears the
                        // server cart and leaves the screen: the menu list in a CUSTOMER app,
                        // otherwise the takeaway screen.
                        if (type.equalsIgnoreCase("delivery")) {
                            GlobalPreferences.putString("ordertype", "delivery");
                        } else {
                            GlobalPreferences.putString("ordertype", "collection");
                        }
                        dbOperation.deleteSelectedItemsTable();
                        Apiclient.getInstance().clearCart(resource_id, tkHost, InformationFragment.this);

                        if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
                            Utility.showMenuList();
                        } else {
                            Utility.redirectToTakeaway(RESET_PREFERENCE);
                        }
                    }

                    @Override
                    public void onDialogNegativeClick() {
                        // Declining restores the toggle to the type the user came from.
                        if (type.equalsIgnoreCase("delivery")) {
                            collectionBtn.setChecked(true);
                        } else {
                            deliveryBtn.setChecked(true);
                        }
                    }
                });
    }

    /**
     * check whether there are cart items not available for the given order type
     *
     * @return ids of the cart items not available for the order type
     */
    private ArrayList<Integer> checkOrders(String orderType) {
        // Returns the cart-row ids, not menu ids, of items the menu marks as unavailable for
        // orderType; an empty list means the switch can go ahead.
        ArrayList<Integer> unCheckedItems = new ArrayList<>();
        try {
            Items menu = null;
            // Reloads the shared basket map from the database, which clearOrders then compares
            // this list's size against.
            BasketFragment.selectedItems = dbOperation.getSelectedItems();
            LocalCartItem menuItem = null;

            Iterator<Map.Entry<String, LocalCartItem>> iterator = BasketFragment.selectedItems.entrySet().iterator();
            while (iterator.hasNext()) {
                HashMap.Entry<String, LocalCartItem> entry = iterator.next();
                menuItem = entry.getValue();

                // A reordered item is looked up by its reorder id, any other item by its item id.
                String reOrderId = menuItem.getReorderId();
                if (reOrderId == null || reOrderId.isEmpty()) {
                    menu = dbOperation.
                            getMenuItem(menuItem.getItem_id());
                } else {
                    menu = dbOperation.
                            getMenuItem(reOrderId);
                }

                // Cart items with no matching menu record are not counted as unavailable.
                if (menu != null) {
                    if (orderType.equalsIgnoreCase("delivery")) {
                        // An item is out if its category, subcategory or own delivery flag is "0";
                        // e.g. category "1", subcategory "0", item "1" lists it. Any type other
                        // than "delivery" is checked against the collection flags.
                        if (menu.getCatgory_delivery().equalsIgnoreCase("0") ||
                                menu.getSubcat_delivery().equalsIgnoreCase("0") ||
                                menu.getDelivery().equalsIgnoreCase("0")) {
                            unCheckedItems.add(menuItem.getId());
                        }
                    } else {
                        if (menu.getCategory_collection().equalsIgnoreCase("0") ||
                                menu.getSubcat_collection().equalsIgnoreCase("0") ||
                                menu.getCollection().equalsIgnoreCase("0")) {
                            unCheckedItems.add(menuItem.getId());
                        }
                    }
                }
            }

        } catch (Exception e) {
            // On an exception the ids collected so far are returned, so a failure part-way yields
            // a shorter list.
            e.printStackTrace();
        }
        return unCheckedItems;
    }


    /**
     * Sets the field, the sending value and the checked button, shows or hides the address section
     * and Change button, and writes the preference; any value other than "delivery" means
     * collection.
     */
    private void changeview(String orderType) {
        if (orderType.equalsIgnoreCase("delivery")) {
            sending = "to";
            order_type = "delivery";
            deliveryBtn.setChecked(true);
            address_info_layout.setVisibility(View.VISIBLE);
            change_btn_layout.setVisibility(View.VISIBLE);
            GlobalPreferences.putString("ordertype", "delivery");
        } else {
            GlobalPreferences.putString("ordertype", "collection");
            sending = "collection";
            order_type = "collection";
            collectionBtn.setChecked(true);
            address_info_layout.setVisibility(View.GONE);
            change_btn_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentResume() {
        try {
            // A logged-out user is sent back before any request is made.
            if (!Utility.isLoggedIn()) {
                appInstance.backButtonClick();
                return;
            }
            // These four values must be read here before validateCart can run from the toggle or
            // from checkout.
            storeStatusDelivery = GlobalPreferences.getString("store_status_delivery");
            storeStatusCollection = GlobalPreferences.getString("store_status_collection");
            showDelivery = GlobalPreferences.getString("show_delivery");
            showCollection = GlobalPreferences.getString("show_collection");

            // Only one side is greyed out per resume: when delivery is unavailable the collection
            // check is skipped.
            if (storeStatusDelivery.equalsIgnoreCase("closed") || showDelivery.equals("0")) {
                // Passing false unchecks, disables and makes the button unclickable in one call.
                disableButtons(deliveryBtn, false);
                deliveryBtn.setBackground(ThemeUtility.getGreyBgLeftCorner(appInstance));
            } else if (storeStatusCollection.equalsIgnoreCase("closed") || showCollection.equals("0")) {
                disableButtons(collectionBtn, false);
                collectionBtn.setBackground(ThemeUtility.getGreyBgRightCorner(appInstance));
            }

            if (Utility.isLoggedIn()) {
                appInstance.setToolbarTitle(getString(R.string.information));
                // The toggle is unlocked, cached details are shown at once, and the profile and
                // address requests go out; their replies refill the views in onRequestSuccess.
                updateToggleButton(true);
                updateCustomerInfo();
                appInstance.getStoreData(appInstance);
                Apiclient.getInstance().getProfile(coordinator_address, this, APIRequestEndPoint.GET_PROFILE);
                Apiclient.getInstance().getCustomerAddressList(true, coordinator_address, this, APIRequestEndPoint.GET_ADDRESS_LIST);
            } else {
                appInstance.backButtonClick();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The preference still holds the old type, so action is taken only when the checked button
        // differs from it; re-checking the current type, as the cancel paths do, is ignored.
        String ordertype = GlobalPreferences.getString("ordertype");
        if (ordertype.equalsIgnoreCase("collection") && checkedId == R.id.deliverybtn_address) {
            if (validateCart("delivery")) {
                changeOrderTypeView("delivery");
            } else {
                // Availability check failed, so the collection button is checked again and the
                // screen stays on collection.
                collectionBtn.setChecked(true);
            }
        } else if (ordertype.equalsIgnoreCase("delivery") && checkedId == R.id.collectionbtn_address) {
            if (validateCart("collection")) {
                changeOrderTypeView("collection");
            } else {
                deliveryBtn.setChecked(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The edit button opens the profile screen; the Change button goes to address selection or
        // add-address.
        int id = v.getId();
        if (id == R.id.edit_profile_btn_layout) {
            appInstance.addFragmentOnTop(ProfileFragment.newInstance());
        } else if (id == R.id.change_btn_layout) {
            navigateAddressViewClick();
        }
    }

    private void navigateAddressViewClick() {
        // The label reads "change" only after an address was found, so it decides between choosing
        // among saved addresses and adding the first one.
        if (change_address_txt.getText().toString().equalsIgnoreCase(getString(R.string.change))) {
            moveToDeliveryAddressSelection();
        } else {
            moveToAddAddress();
        }
    }

    private void moveToDeliveryAddressSelection() {
        Bundle bun = new Bundle();
        // The stored address count from the last list reply is passed as "AddressSize".
        bun.putInt("AddressSize", GlobalPreferences.getInt("address_list_size"));
        DeliveryAddressSelectionFragment deliveryAddressSelectionFragment = DeliveryAddressSelectionFragment.newInstance();
        deliveryAddressSelectionFragment.setArguments(bun);
        appInstance.addFragmentOnTop(deliveryAddressSelectionFragment);
    }


    private void moveToAddAddress() {
        Bundle bun = new Bundle();
        // "FROM" carries the information title so the add-address screen knows where it was opened
        // from.
        bun.putString("FROM", getString(R.string.information));
        bun.putInt("AddressSize", GlobalPreferences.getInt("address_list_size"));
        AddAddressFragment addAddressFragment = AddAddressFragment.newInstance();
        addAddressFragment.setArguments(bun);
        appInstance.addFragmentOnTop(addAddressFragment);
    }

    /**
     * Refreshes the contact views and the cached name and phone from preferences.
     */
    private void updateCustomerInfo() {
        emailTxt.setText(GlobalPreferences.getString("email"));
        firstName = GlobalPreferences.getString("firstname");
        lastName = GlobalPreferences.getString("surname");
        String name = firstName + " " + lastName;
        // Trimming drops the joining space when a part is empty, e.g. "Ann" and "" show "Ann";
        // both empty leave the name blank, which checkout rejects.
        nameTxt.setText(name.trim());
        phoneNumber = GlobalPreferences.getString("phone");
        phoneTxt.setText(phoneNumber);
    }

    @Override
    public void doCheckOutOperation() {
        try {
            // Uses the order_type field here while validateCart below reads the preference;
            // changeview keeps the two equal.
            ArrayList<Integer> unAvailableItems = checkOrders(order_type);
            int unAvailableItemsSize = unAvailableItems.size();

            if (unAvailableItemsSize == 0) {
                // The toggle is locked while checkout runs; each dialog and the error callback
                // unlock it again.
                updateToggleButton(false);
                if (validateCart(GlobalPreferences.getString("ordertype"))) {
                    // An empty phone stops checkout with a prompt; both dialog buttons only unlock
                    // the toggle.
                    if (phoneNumber != null && phoneNumber.isEmpty()) {
                        Utility.showConfirmDialog(appInstance, getString(R.string.hey_there),
                                getString(R.string.add_your_phone), getString(R.string.okay), "", false, DialogOptions.LEFT_BUTTON_GREEN,
                                new Utility.DialogClick() {
                                    @Override
                                    public void onDialogPositiveClick() {
                                        updateToggleButton(true);
                                    }

                                    @Override
                                    public void onDialogNegativeClick() {
                                        updateToggleButton(true);
                                    }
                                });
                    } else {
                        // A blank name, as built by updateCustomerInfo, stops checkout in the same
                        // way.
                        if (nameTxt.getText().toString().trim().isEmpty()) {
                            Utility.showConfirmDialog(appInstance, getString(R.string.hey_there),
                                    getString(R.string.add_your_name), getString(R.string.okay), "", false, DialogOptions.LEFT_BUTTON_GREEN,
                                    new Utility.DialogClick() {
                                        @Override
                                        public void onDialogPositiveClick() {
                                            updateToggleButton(true);
                                        }

                                        @Override
                                        public void onDialogNegativeClick() {
                                            updateToggleButton(true);
                                        }
                                    });
                        } else if (order_type.equalsIgnoreCase("delivery") && primaryAddress == null) {
                            // Delivery needs an address before the order can be sent.
                            showAddAddressDialog();
                        } else {
                            if (order_type.equalsIgnoreCase("delivery")) {
                                // Delivery goes through a postcode lookup first; the cart update
                                // is sent from its success callback.
                                Utility.showProgress(appInstance);
                                Apiclient.getInstance().postCodeLookup(tkHost, primaryAddress.getPostcode(),
                                        coordinator_address, this, APIRequestEndPoint.POST_CODE_LOOK_UP);
                            } else {
                                // Collection skips the lookup and sends the cart update straight
                                // away with every address field null.
                                Utility.showProgress(appInstance);
                                String email = emailTxt.getText().toString();
                                String emailVal = null;
                                if (!email.isEmpty()) {
                                    emailVal = email;
                                }
                                Apiclient.getInstance().updateCart(order_type, user_comments, resource_id, tkHost, customer_id,
                                        null, null, null, null, null,
                                        phoneNumber, sending, firstName, lastName, emailVal, coordinator_address, this,
                                        APIRequestEndPoint.UPDATE_CUSTOMER);
                            }
                        }
                    }
                }
            } else {
                // Unavailable items found: the current type's view is refreshed and clearOrders
                // asks to remove them; the toggle is not locked on this path.
                if (order_type.equals("delivery")) {
                    changeview("delivery");

                    if (primaryAddress == null) {
                        address_details_layout.setVisibility(View.GONE);
                        change_address_txt.setText(getString(R.string.add_address));
                    } else {
                        GlobalPreferences.putString("postcode", primaryAddress.getPostcode());

                        address_details_layout.setVisibility(View.VISIBLE);
                        change_address_txt.setText(getString(R.string.change));
                    }
                    clearOrders(order_type, unAvailableItems, unAvailableItemsSize);
                } else {
                    changeview("collection");
                    GlobalPreferences.putString("ordertype", "collection");
                    clearOrders(order_type, unAvailableItems, unAvailableItemsSize);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-button prompt for a missing delivery address; either callback unlocks the toggle.
     */
    private void showAddAddressDialog() {
        Utility.showConfirmDialog(appInstance, getString(R.string.hey_there),
                getString(R.string.add_delivery_address), getString(R.string.okay), "", false, DialogOptions.LEFT_BUTTON_GREEN,
                new Utility.DialogClick() {
                    @Override
                    public void onDialogPositiveClick() {
                        updateToggleButton(true);
                    }

                    @Override
                    public void onDialogNegativeClick() {
                        updateToggleButton(true);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // The chosen order type and its change flag are saved before the fragment is popped.
        updateOrderTypeChange();
        appInstance.backButtonClick();
    }

    /**
     * Writes order_type and sets IS_ORDER_TYPE_CHANGED when it differs from the type at start,
     * e.g. "collection" at start and "delivery" now gives true.
     */
    private void updateOrderTypeChange() {
        GlobalPreferences.putString("ordertype", order_type);
        if (initialOrderType != null && !initialOrderType.equalsIgnoreCase(order_type)) {
            GlobalPreferences.putBoolean("IS_ORDER_TYPE_CHANGED", true);
            GlobalPreferences.putString("ordertype", order_type);
        } else {
            GlobalPreferences.putBoolean("IS_ORDER_TYPE_CHANGED", false);
        }
    }

    /**
     * The null checks let this run even before initialize has bound the buttons.
     */
    private void updateToggleButton(boolean value) {
        if (deliveryBtn != null)
            deliveryBtn.setClickable(value);
        if (collectionBtn != null)
            collectionBtn.setClickable(value);
    }

    /**
     * Sets checked, enabled and clickable to the same flag, so false both deselects and locks the
     * button.
     */
    private void disableButtons(RadioButton radioButton, boolean flag) {
        radioButton.setChecked(flag);
        radioButton.setEnabled(flag);
        radioButton.setClickable(flag);
    }
}
