/*
 * Runs a form for entering a new delivery address or editing an existing one, filling its fields
 * from the fragment arguments, from a device location lookup or from a server postcode lookup.
 * Typing at least five postcode characters schedules input_finish_checker on the handler, which
 * asks Apiclient for the address and feeds the reply back through onRequestSuccess. Saving
 * validates the fields, then sends an add or update request with the values copied into the string
 * fields. onRequestSuccess then patches ProfileFragment.addressList and leaves the screen. The
 * location button goes through PermissionUtils and LocationUtils, and its result arrives in
 * setAddress through mPostCodeCallback.
 */
package uifragment;

import android.annotation.SuppressLint;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import apiinterface.Apiclient;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import model.Addressresponse;
import model.Responseoutcome;

import utilities.APIRequestEndPoint;
import utilities.GlobalPreferences;
import utilities.LocationUtils;
import utilities.PermissionCallback;
import utilities.PermissionUtils;
import utilities.PostCodeCallback;
import utilities.Utility;

/**
 * <h2> AddAddressFragment </h2>
 * <p>
 * add or edit address related operations handled in this class
 * </p>
 */

public class AddAddressFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Static, so it is shared by every instance; a successful save sets it to the add or edit
     * title string, and the delivery-address path clears it again.
     */
    public static String IS_ADDRESS_ADDED_OR_UPDATED = "";
    private EditText edit_takeaway_name, edit_address1, edit_address2, edit_houseNumber, edit_postcode, edit_flat, edit_nickname;
    private LinearLayout cash_and_carry_phone_layout;
    private CoordinatorLayout coordinator_layout;
    /**
     * Set when the location button is tapped; onFragmentResume checks it so that the
     * stored-postcode lookup does not overwrite fields that are filled from the device location.
     */
    private boolean IS_LOCATION_BTN_CLICKED;
    private ProgressBar progressBar;
    private ImageView location_icon;
    /**
     * Debounce interval in milliseconds for postcode typing; the runnable also uses it to decide
     * whether input has settled.
     */
    long delay = 1000; // 1 seconds after user stops typing
    /**
     * Time of the last postcode edit that reached five characters, in System.currentTimeMillis
     * units.
     */
    long last_text_edit = 0;
    Handler handler = new Handler();
    private String where;
    private Switch primaryAddressChecked;
    /**
     * Read back from GlobalPreferences in initialize; zero means this is the first address, so the
     * primary switch is forced on.
     */
    private int addressListSize;
    private model.Address addressObject;
    private boolean isEdit = false;
    private String postCode = "";
    /**
     * Index into ProfileFragment.addressList that an update writes to; Bundle.getInt gives 0 when
     * the argument is absent.
     */
    private int addressPosition = 0;

    /**
     * Receives results from LocationUtils; only full addresses are used, and a postcode-only
     * result is ignored.
     */
    PostCodeCallback mPostCodeCallback = new PostCodeCallback()
    {
        @Override
        public void onAddressSuccess(Address address, boolean isFromLocationBtnClick)
        {
            setAddress(address);
        }

        @Override
        public void onPostCodeSuccess(String postCode, boolean isFromLocationBtnClick) {

        }
    };

    /**
     * Lets the location lookup run later, once PermissionUtils reports that the user accepted the
     * permission prompt.
     */
    PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionOkClick() {
            locateBtnAction();
        }
    };

    public AddAddressFragment()
    {
        // Required empty public constructor
    }

    public static AddAddressFragment newInstance()
    {
        return new AddAddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_address, container, false);
        Bundle bundle = getArguments();
        if(bundle != null){
            isEdit = bundle.getBoolean("isEdit",false);
            where = bundle.getString("FROM");
            // The size goes through GlobalPreferences rather than a field, and initialize reads it
            // back from there; a missing argument stores 0.
            GlobalPreferences.putInt("address_list_size", bundle.getInt("AddressSize"));
            addressObject = (model.Address) bundle.getSerializable("addressObject");
            addressPosition = bundle.getInt("POSITION");
        }
        // setupUI runs first so that initialize can find and wire the inflated views.
        setupUI(view);
        initialize(view);
        return view;
    }

    /**
     * Binds the views, shows the shop-name block only for the CASH_AND_CARRY app type, and
     * attaches the postcode debounce watcher. In edit mode it then fills the fields from
     * addressObject; in both modes it sets the primary switch and locks it when the address must
     * stay primary.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initialize(View view) {
        cash_and_carry_phone_layout = (LinearLayout) view.findViewById(R.id.cash_and_carry_phone_layout);
        LinearLayout location_layout = (LinearLayout) view.findViewById(R.id.location_layout);
        FrameLayout save_btn_layout = (FrameLayout) view.findViewById(R.id.save_btn_layout);
        FrameLayout cancel_btn_layout = (FrameLayout) view.findViewById(R.id.cancel_btn_layout);
		edit_takeaway_name = (EditText) view.findViewById(R.id.edit_takeaway_name);
        edit_address1 = (EditText) view.findViewById(R.id.edit_address1);
        edit_address2 = (EditText) view.findViewById(R.id.edit_address2);
        edit_houseNumber = (EditText) view.findViewById(R.id.edit_housenumber);
        edit_postcode = (EditText) view.findViewById(R.id.edit_postcode);
        edit_flat = (EditText) view.findViewById(R.id.edit_flat);
        edit_nickname = (EditText) view.findViewById(R.id.edit_nickname);
        primaryAddressChecked = (Switch) view.findViewById(R.id.primaryAddressChecked);
        addressListSize = GlobalPreferences.getInt("address_list_size");

        if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
        {
            cash_and_carry_phone_layout.setVisibility(View.VISIBLE);
			edit_takeaway_name.requestFocus();
        }
        else
        {
            cash_and_carry_phone_layout.setVisibility(View.GONE);
			edit_houseNumber.requestFocus();
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        location_icon = (ImageView) view.findViewById(R.id.location_icon);
        location_layout.setOnClickListener(this);
        save_btn_layout.setOnClickListener(this);
        cancel_btn_layout.setOnClickListener(this);
        primaryAddressChecked.setOnCheckedChangeListener(this);

        // Each keystroke cancels any pending lookup, and a new one is posted only when the text is
        // at least five characters long, so a lookup runs just once the user pauses.
        edit_postcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                handler.removeCallbacks(input_finish_checker);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() >= 5) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                }
            }
        });
        coordinator_layout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);

        // replaceSpecialChar turns a null field into an empty string. A null is_primary throws
        // inside the try, which skips the switch setup but still reaches hideProgress.
        if(isEdit)
        {
            Utility.showProgress(appInstance);
            if(addressObject != null){

                try {
                    edit_takeaway_name.setText(addressObject.getShop_name());
                    edit_address1.setText(replaceSpecialChar(addressObject.getAddress_line1()));
                    edit_address2.setText(replaceSpecialChar(addressObject.getAddress_line2()));
                    edit_houseNumber.setText(replaceSpecialChar(addressObject.getHouse_number()));
                    edit_postcode.setText(addressObject.getPostcode());
					// Records the loaded postcode so that the watcher, triggered by the setText
					// just above, does not look up the same postcode again.
					previousPostCode = addressObject.getPostcode();
                    edit_flat.setText(replaceSpecialChar(addressObject.getFlat()));
                    edit_nickname.setText(addressObject.getLabel());
                    // An address that is the only one, or that is already primary, is locked on,
                    // so editing can never leave the list without a primary address.
                    if(addressListSize == 0){
                        primaryAddressChecked.setChecked(true);
                        primaryAddressChecked.setClickable(false);
                    }else {
                        if(addressObject.getIs_primary().equalsIgnoreCase("YES")){
                            primaryAddressChecked.setChecked(true);
                            primaryAddressChecked.setClickable(false);
                        }else {
                            primaryAddressChecked.setChecked(false);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utility.hideProgress();
            }
            // Puts the cursor at the end of the house number, which takes focus for
            // non-cash-and-carry apps.
            edit_houseNumber.setSelection(edit_houseNumber.getText().length());
        }
        else
        {
            if(addressListSize == 0){
                primaryAddressChecked.setChecked(true);
                primaryAddressChecked.setClickable(false);
            }else{
                primaryAddressChecked.setChecked(false);
            }
        }
    }

    /**
     * Debounced postcode lookup: it normalises the text with Utility.postCodeValidation and
     * requests the address only when the result differs, ignoring case, from previousPostCode.
     */
    private Runnable input_finish_checker = new Runnable()
    {
        public void run()
        {
            // The runnable is posted a full delay after the edit, so the check usually passes. For
            // example, an edit at 10000 ms runs at 11000 ms, which is greater than 10000 + 1000 −
            // 500 = 10500.
            if (System.currentTimeMillis() > (last_text_edit + delay - 500))
            {
				String result[] = Utility.postCodeValidation(edit_postcode.getText().toString());
				postCode = result[0];
				if(!previousPostCode.equalsIgnoreCase(postCode))
				{
					previousPostCode = postCode;
					Apiclient.getInstance().getAddress(GlobalPreferences.getString("takeawayhost"), postCode,
							coordinator_layout, AddAddressFragment.this, APIRequestEndPoint.GET_ADDRESS);
				}
            }
        }
    };



    /**
     * Copies a platform Address from the location lookup into the form, and always restores the
     * location icon afterwards, even when the address is null.
     */
    private void setAddress(Address address){

        Log.i("","Getting into get Addresss");
        if (address != null){
            String houseNumber,addressLine1,addressLine2,post_Code;
            try {
                houseNumber = address.getSubThoroughfare();
                addressLine1 = address.getThoroughfare();
                String locality = address.getSubLocality();
                String cityName = address.getSubAdminArea();
                post_Code = address.getPostalCode();

                houseNumber = ((houseNumber == null) ? "" : houseNumber);
                addressLine1= ((addressLine1== null) ? "" : addressLine1);
                locality=(locality==null?"" : locality);
                cityName=(cityName==null?"":cityName);
                post_Code = ((post_Code == null) ? "" : post_Code);
                // Missing parts become empty strings, so the city line can end up as a single
                // space. Save trims it and then rejects it as an empty city.
                addressLine2=  locality+" "+cityName;


                edit_postcode.setText(post_Code);
                edit_postcode.setSelection(edit_postcode.getText().length());
                edit_houseNumber.setText(houseNumber);
                edit_houseNumber.setSelection(edit_houseNumber.getText().length());
                edit_address1.setText(replaceSpecialChar(addressLine1));
                edit_address2.setText(replaceSpecialChar(addressLine2));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showLocationIcon(true);
    }


    /**
     * Swaps the location icon and the progress bar: true shows the icon, and false shows the
     * spinner while a lookup is running.
     */
    private void showLocationIcon(boolean enable)
    {
        location_icon.setVisibility(enable? View.VISIBLE: View.GONE);
        progressBar.setVisibility(enable? View.GONE: View.VISIBLE);
    }

    /**
     * Save copies the trimmed form values into these fields, and onRequestSuccess reuses them
     * later to patch the cached address list, so they must not change between request and reply.
     */
    private String houseNumber = "";
    private String postcodeText = "";
    private String flat = "";
    private String address1= "";
    private String address2= "";
    private String nickName= "";
    private String isPrimary = "";
    private String shopName = "";

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.save_btn_layout:

                shopName = edit_takeaway_name.getText().toString().trim();
                houseNumber = edit_houseNumber.getText().toString().trim();
                postcodeText = edit_postcode.getText().toString().trim();
                flat = edit_flat.getText().toString().trim();
                address1= edit_address1.getText().toString().trim();
                address2= edit_address2.getText().toString().trim();
                nickName= edit_nickname.getText().toString().trim();
                // When there are no existing addresses, the new one is always primary, whatever
                // the switch shows.
                if(addressListSize == 0){
                    isPrimary = "YES";
                }else {
                    if(primaryAddressChecked.isChecked()){
                        isPrimary = "YES";
                    }else {
                        isPrimary = "NO";
                    }
                }

                // Checks run in a fixed order and only the first failure is shown. A postcode
                // fails when it is empty or when the second element of postCodeValidation is "0".
                if (houseNumber.isEmpty())
                    showSnackBar(coordinator_layout, getString(R.string.enter_housenumber));
                else if (postcodeText.isEmpty() || Utility.postCodeValidation(postcodeText)[1].equalsIgnoreCase("0"))
                    showSnackBar(coordinator_layout, getString(R.string.enter_valid_postcode));
                else if(address1.isEmpty())
                {
                    showSnackBar(coordinator_layout, getString(R.string.enter_address1));
                }
                else if(address2.isEmpty())
                {
                    showSnackBar(coordinator_layout, getString(R.string.enter_city));
                }
                else
                {
                    // Outside the cash-and-carry app type the shop name is sent as null, which
                    // also stops onRequestSuccess from overwriting the cached shop name.
                    if(!GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                        shopName = null;
                    if(isEdit){
                        Apiclient.getInstance().updateAddress(String.valueOf(addressObject.getId()),shopName , houseNumber, postcodeText,
                                flat, address1, address2, isPrimary, nickName, coordinator_layout, this, APIRequestEndPoint.UPDATE_ADDRESS);
                    }else {
                        // Add address API call
                        Apiclient.getInstance().addNewAddress(shopName , houseNumber, postcodeText, flat, address1, address2,
                                isPrimary, nickName, coordinator_layout, this, APIRequestEndPoint.ADD_ADDRESS);
                    }
                }
                break;

            case R.id.location_layout:
                IS_LOCATION_BTN_CLICKED = true;
                PermissionUtils permissionUtils = new PermissionUtils(this, mPermissionCallback);
                // With permission already granted the lookup starts at once; otherwise it runs
                // later through mPermissionCallback.
                if (permissionUtils.isLocationPermissionAdded()) {
                    locateBtnAction();
                }
                break;
            case R.id.cancel_btn_layout:
                appInstance.backButtonClick();
                break;
        }
    }

    /**
     * Shows the spinner and then starts LocationUtils, whose result arrives through
     * mPostCodeCallback and ends in setAddress.
     */
    private void locateBtnAction() {
        showLocationIcon(false);
        new LocationUtils(mPostCodeCallback);
    }
    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    @Override
    public void onDestroyView() {
        // Removes any pending postcode lookup so that the runnable cannot touch the views after
        // they are gone.
        handler.removeCallbacks(input_finish_checker);
        super.onDestroyView();
    }

    @Override
    public void onFragmentResume() {
        super.onResume();
        if(!IS_LOCATION_BTN_CLICKED)
            IS_LOCATION_BTN_CLICKED = false;

        try {
            if(isEdit)
                appInstance.setToolbarTitle(getString(R.string.edit_address));
            else
                appInstance.setToolbarTitle(getString(R.string.add_address));


            // In add mode, the saved postcode and host trigger an automatic street and town
            // lookup, unless the user has asked for the device location.
            if(!isEdit)
            {
                postCode = GlobalPreferences.getString("postcode");
                String takeawayHost = GlobalPreferences.getString("takeawayhost");
                if (!postCode.trim().isEmpty() && !takeawayHost.isEmpty() && !IS_LOCATION_BTN_CLICKED)
                    Apiclient.getInstance().getAddress(takeawayHost, postCode, coordinator_layout, this, APIRequestEndPoint.GET_ADDRESS);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(Object object, APIRequestEndPoint endPointRequest) {
        super.onRequestSuccess(object, endPointRequest);
        try {

            // Add and update both go back one screen; an update also patches the cached list entry
            // at addressPosition with the values captured at save time.
            if (endPointRequest == APIRequestEndPoint.ADD_ADDRESS || endPointRequest == APIRequestEndPoint.UPDATE_ADDRESS )
            {

                if(endPointRequest== APIRequestEndPoint.UPDATE_ADDRESS){
                    IS_ADDRESS_ADDED_OR_UPDATED  = getString(R.string.edit_address);
                    ProfileFragment.addressList.get(addressPosition).setHouse_number(houseNumber);
                    ProfileFragment.addressList.get(addressPosition).setAddress_line1(address1);
                    ProfileFragment.addressList.get(addressPosition).setAddress_line2(address2);
                    ProfileFragment.addressList.get(addressPosition).setFlat(flat);
                    ProfileFragment.addressList.get(addressPosition).setIs_primary(isPrimary);
                    ProfileFragment.addressList.get(addressPosition).setPostcode(postcodeText);
                    ProfileFragment.addressList.get(addressPosition).setLabel(nickName);
                    if (shopName != null)
                        ProfileFragment.addressList.get(addressPosition).setShop_name(shopName);
                    // Making this entry primary sets every other cached entry to "NO", so at most
                    // one entry stays primary.
                    if(isPrimary.equalsIgnoreCase("YES")){
                        for (int i = 0; i<ProfileFragment.addressList.size() ; i++){
                            if(i != addressPosition){
                                ProfileFragment.addressList.get(i).setIs_primary("NO");
                            }
                        }
                    }
                }else {
                    IS_ADDRESS_ADDED_OR_UPDATED = getString(R.string.add_address);
                }
                BaseActivity.appInstance.backButtonClick();
                Responseoutcome responseoutcome = (Responseoutcome) object;

                // where comes from the "FROM" argument. When the form was opened from the delivery
                // address screen, the new resource id becomes the selected delivery address, the
                // flag is cleared and a second back step is taken.
                if (where.equalsIgnoreCase(appInstance.getString(R.string.delivery_address)))
                {
                    // A resource id that is not numeric throws here, and the outer catch swallows
                    // it after the first back step has already run.
                    GlobalPreferences.putInt("delivery_address_id", Integer.parseInt(responseoutcome.getResource_id()));
                    IS_ADDRESS_ADDED_OR_UPDATED = "";
                    BaseActivity.appInstance.backButtonClick();
                }
            }
            else if(endPointRequest == APIRequestEndPoint.GET_ADDRESS)
            {
                // Only the first returned address is used; an empty list throws, and the catch
                // leaves the fields unchanged.
                Addressresponse addressresponse = (Addressresponse)object;
                edit_address2.setText(replaceSpecialChar(addressresponse.getAddressData().get(0).getTown()));
                edit_address1.setText(replaceSpecialChar(addressresponse.getAddressData().get(0).getStreet()));
                edit_postcode.setText(postCode.toUpperCase());
                edit_postcode.setSelection(edit_postcode.getText().toString().length());
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The postcode last sent for lookup or loaded for editing; it stops repeated lookups of the
     * same postcode.
     */
    private String previousPostCode = "";
    /**
     * Removes every character outside the letters, digits, space and the few punctuation marks
     * listed in the class. A null input throws inside replaceAll and gives "".
     */
    private String replaceSpecialChar(String string) {
        try {
            string = string.replaceAll("[^a-zA-Z0-9-.,&amp;() ]","");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return string ;
    }

    /**
     * Keeps the switch on whenever there are no other addresses, so the user cannot switch the
     * only address off primary.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if(isChecked){
            primaryAddressChecked.setChecked(true);
        }else {
            if(addressListSize == 0){
                primaryAddressChecked.setChecked(true);
            }else{
                primaryAddressChecked.setChecked(false);
            }
        }
    }
}
