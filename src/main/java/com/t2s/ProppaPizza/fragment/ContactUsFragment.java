/*
 * Shows the store's contact page: name, address, underlined phone number and opening hours read
 * from GlobalPreferences, with controls to open the store location in a map app and to phone the
 * store. onCreateView inflates the layout and initialiazeControls binds the views and listeners;
 * each onFragmentResume then sets the toolbar title and calls updateUI to fill the text and choose
 * between the advanced layout (separate collection and delivery times) and the basic one. Basic
 * hour strings are normalised into "hh:mm AM - hh:mm PM" text by getOpenHoursBasic with
 * get12HrFormat. The segment control switches between only today's day row and all seven rows
 * through onCheckedChanged and setVisibility. Phone calls start at once when PermissionUtils
 * reports the permission, and otherwise only through mPermissionCallback.
 */
package com.t2s.ProppaPizza.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2s.ProppaPizza.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import model.AdvancedDeliveryCollectionData;
import model.AdvancedOpeningHoursData;
import model.BasicOpeningHoursData;
import model.OpeningHoursData;

import themecontroller.CustomFrameLayout;
import themecontroller.CustomSegmentGroup;

import uifragment.BaseFragment;

import utilities.GlobalPreferences;
import utilities.PermissionCallback;
import utilities.PermissionUtils;

public class ContactUsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Inflated root set in onCreateView; every findViewById in initialiazeControls reads from it,
     * so binding must come after inflation.
     */
    View rootView;
    private TextView storeName;
    private TextView storeAddress;
    private TextView storePhone;

    private RadioButton todaysHours;
    private RadioButton allDays;

    /**
     * Only one of these two containers is visible at a time; updateUI picks which one from the
     * stored hours type and data.
     */
    private LinearLayout advancedLayout;
    private LinearLayout basicLayout;
    /**
     * One row per weekday, hidden or shown by onCheckedChanged depending on the selected segment.
     */
    private LinearLayout mondayLayout;
    private LinearLayout tuesdayLayout;
    private LinearLayout wednesdayLayout;
    private LinearLayout thursdayLayout;
    private LinearLayout fridayLayout;
    private LinearLayout saturdayLayout;
    private LinearLayout sundayLayout;
    /**
     * Per-day collection and delivery text, filled by displayAdvancedLayout through getData.
     */
    private TextView monCollectionTime;
    private TextView tueCollectionTime;
    private TextView wedCollectionTime;
    private TextView thuCollectionTime;
    private TextView friCollectionTime;
    private TextView satCollectionTime;
    private TextView sunCollectionTime;
    private TextView monDeliveryTime;
    private TextView tueDeliveryTime;
    private TextView wedDeliveryTime;
    private TextView thuDeliveryTime;
    private TextView friDeliveryTime;
    private TextView satDeliveryTime;
    private TextView sunDeliveryTime;
    /**
     * Per-day basic hours text, filled by updateUI through getOpenHoursBasic.
     */
    private TextView monBasicOpeningHoursTime;
    private TextView tueBasicOpeningHoursTime;
    private TextView wedBasicOpeningHoursTime;
    private TextView thuBasicOpeningHoursTime;
    private TextView friBasicOpeningHoursTime;
    private TextView satBasicOpeningHoursTime;
    private TextView sunBasicOpeningHoursTime;
    private PermissionUtils mPermissionUtils;


    /**
     * Creates the fragment with no arguments bundle; all displayed data comes from
     * GlobalPreferences at resume time.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        return contactUsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        initialiazeControls();
        return rootView;
    }

    private void initialiazeControls() {
        // parentLayout is the inherited field, not one declared here; this assigns it from this
        // layout.
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        storeName = (TextView) rootView.findViewById(R.id.storeName);
        storeAddress = (TextView) rootView.findViewById(R.id.storeAddress);
        storePhone = (TextView) rootView.findViewById(R.id.storePhone);
        // mPermissionCallback is a field initialiser, so it is already set when this runs during
        // onCreateView.
        mPermissionUtils = new PermissionUtils(ContactUsFragment.this, mPermissionCallback);

        final CustomFrameLayout navigateLayout = (CustomFrameLayout) rootView.findViewById(R.id.navigate);
        final CustomFrameLayout callLayout = (CustomFrameLayout) rootView.findViewById(R.id.call);

        storePhone.setOnClickListener(this);
        navigateLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);

        CustomSegmentGroup segmentGroup = (CustomSegmentGroup) rootView.findViewById(R.id.segmenttype);
        todaysHours = (RadioButton) rootView.findViewById(R.id.todaysHours);
        allDays = (RadioButton) rootView.findViewById(R.id.allDays);

        advancedLayout = (LinearLayout) rootView.findViewById(R.id.advancedLayout);
        basicLayout = (LinearLayout) rootView.findViewById(R.id.basicLayout);

        mondayLayout = (LinearLayout) rootView.findViewById(R.id.mondayLayout);
        tuesdayLayout = (LinearLayout) rootView.findViewById(R.id.tuesdayLayout);
        wednesdayLayout = (LinearLayout) rootView.findViewById(R.id.wednesdayLayout);
        thursdayLayout = (LinearLayout) rootView.findViewById(R.id.thursdayLayout);
        fridayLayout = (LinearLayout) rootView.findViewById(R.id.fridayLayout);
        saturdayLayout = (LinearLayout) rootView.findViewById(R.id.saturdayLayout);
        sundayLayout = (LinearLayout) rootView.findViewById(R.id.sundayLayout);

        // Registered on the group so that changes of the checked button reach onCheckedChanged.
        segmentGroup.setOnCheckedChangeListener(this);

        monCollectionTime = (TextView) rootView.findViewById(R.id.monCollectionTime);
        tueCollectionTime = (TextView) rootView.findViewById(R.id.tueCollectionTime);
        wedCollectionTime = (TextView) rootView.findViewById(R.id.wedCollectionTime);
        thuCollectionTime = (TextView) rootView.findViewById(R.id.thuCollectionTime);
        friCollectionTime = (TextView) rootView.findViewById(R.id.friCollectionTime);
        satCollectionTime = (TextView) rootView.findViewById(R.id.satCollectionTime);
        sunCollectionTime = (TextView) rootView.findViewById(R.id.sunCollectionTime);
        monDeliveryTime = (TextView) rootView.findViewById(R.id.monDeliveryTime);
        tueDeliveryTime = (TextView) rootView.findViewById(R.id.tueDeliveryTime);
        wedDeliveryTime = (TextView) rootView.findViewById(R.id.wedDeliveryTime);
        thuDeliveryTime = (TextView) rootView.findViewById(R.id.thuDeliveryTime);
        friDeliveryTime = (TextView) rootView.findViewById(R.id.friDeliveryTime);
        satDeliveryTime = (TextView) rootView.findViewById(R.id.satDeliveryTime);
        sunDeliveryTime = (TextView) rootView.findViewById(R.id.sunDeliveryTime);
        monBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.monBasicOpeningHoursTime);
        tueBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.tueBasicOpeningHoursTime);
        wedBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.wedBasicOpeningHoursTime);
        thuBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.thuBasicOpeningHoursTime);
        friBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.friBasicOpeningHoursTime);
        satBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.satBasicOpeningHoursTime);
        sunBasicOpeningHoursTime = (TextView) rootView.findViewById(R.id.sunBasicOpeningHoursTime);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Any exception from updateUI, such as unparsable hours text, is printed and swallowed, so
        // the page can be left partly filled instead of crashing.
        try {
            appInstance.setToolbarTitle(getString(R.string.contact_us));
            updateUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    /**
     * Updating takeaway name, address, phone and opening hour types
     */
    private void updateUI() {
        // Resets the segment to today's hours every time the fragment resumes.
        todaysHours.setChecked(true);
        storeName.setText(GlobalPreferences.getString("takeawayname"));
        // Address parts in display order; empty parts are skipped below and the rest joined with
        // ", ", so number "12", street "", town "Leeds" gives "12, Leeds".
        String[] storeAddressArray = {GlobalPreferences.getString("number"), GlobalPreferences.getString("street"), GlobalPreferences.getString("town"), GlobalPreferences.getString("city"), GlobalPreferences.getString("store_postcode")};
        List list = Arrays.asList(storeAddressArray);
        StringBuilder storeAddress = new StringBuilder();
        for (String address :
                (List<String>) list) {
            if (!address.isEmpty()) {
                if (storeAddress.length() > 0) {
                    storeAddress.append(',').append(" ");
                }
                storeAddress.append(address);
            }
        }

        this.storeAddress.setText(storeAddress.toString());
        String phone = GlobalPreferences.getString("store_phone");
        SpannableString content = new SpannableString(phone);
        // Underlines the whole phone number, flagging it as tappable; a tap is handled in onClick
        // under R.id.storePhone.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        this.storePhone.setText(content);
        Gson gson = new Gson();
        // The TypeToken yields the Type Gson deserialises into; the same parsed object feeds both
        // the basic and the advanced branch.
        OpeningHoursData openingHoursData = gson.fromJson(GlobalPreferences.getString("opening_hours_data"), new TypeToken<OpeningHoursData>() {
        }.getType());
        // The match is exact and case-sensitive; any other value tries the basic data first.
        if (GlobalPreferences.getString("open_hours_type").equals("ADVANCED")) {
            advancedLayout.setVisibility(View.VISIBLE);
            basicLayout.setVisibility(View.GONE);
            displayAdvancedLayout(openingHoursData);
        } else {
            BasicOpeningHoursData basicOpeningHoursData = openingHoursData.getBasic();
            if (basicOpeningHoursData != null) {
                advancedLayout.setVisibility(View.GONE);
                basicLayout.setVisibility(View.VISIBLE);
                monBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getMON()));
                tueBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getTUE()));
                wedBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getWED()));
                thuBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getTHU()));
                friBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getFRI()));
                satBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getSAT()));
                sunBasicOpeningHoursTime.setText(getOpenHoursBasic(basicOpeningHoursData.getSUN()));
            } else {
                advancedLayout.setVisibility(View.VISIBLE);
                basicLayout.setVisibility(View.GONE);
                displayAdvancedLayout(openingHoursData);
            }
        }

    }

    /**
     * Display advanced layout for collection, delivery timings
     *
     * @param openingHoursData opening Hours Data
     */
    private void displayAdvancedLayout(OpeningHoursData openingHoursData) {
        // Collection and delivery each carry a list of strings per day; every list is joined by
        // getData into its day's TextView.
        AdvancedOpeningHoursData advancedOpeningHoursData = openingHoursData.getAdvanced();
        AdvancedDeliveryCollectionData collection = advancedOpeningHoursData.getCollection();
        AdvancedDeliveryCollectionData delivery = advancedOpeningHoursData.getDelivery();
        monCollectionTime.setText(getData(collection.getMON()));
        tueCollectionTime.setText(getData(collection.getTUE()));
        wedCollectionTime.setText(getData(collection.getWED()));
        thuCollectionTime.setText(getData(collection.getTHU()));
        friCollectionTime.setText(getData(collection.getFRI()));
        satCollectionTime.setText(getData(collection.getSAT()));
        sunCollectionTime.setText(getData(collection.getSUN()));
        monDeliveryTime.setText(getData(delivery.getMON()));
        tueDeliveryTime.setText(getData(delivery.getTUE()));
        wedDeliveryTime.setText(getData(delivery.getWED()));
        thuDeliveryTime.setText(getData(delivery.getTHU()));
        friDeliveryTime.setText(getData(delivery.getFRI()));
        satDeliveryTime.setText(getData(delivery.getSAT()));
        sunDeliveryTime.setText(getData(delivery.getSUN()));

    }

    /**
     * Joins the entries with a space after each, including the last: ["12:00-14:00",
     * "17:00-22:00"] gives "12:00-14:00 17:00-22:00 ". An empty list gives "".
     */
    private String getData(ArrayList<String> collection) {
        StringBuilder timings = new StringBuilder();
        for (String time : collection) {
            timings.append(time).append(" ");
        }
        return timings.toString();
    }

    /**
     * Turns a 24-hour "H:MM" or "HH:MM" string into 12-hour text with two-digit hours; the minutes
     * are the colon plus the next two characters.
     */
    private String get12HrFormat(String time) {
        try {
            int index = time.indexOf(":");
            int hour = Integer.parseInt(time.substring(0, index));
            if (hour <= 11) {
                // A single-digit hour makes the string shorter than five characters, so "9:00"
                // becomes "09:00 AM" while "09:00" becomes "09:00 AM" without padding.
                if (time.length() < 5) {
                    time = "0" + time + " AM";
                } else {
                    time = time + " AM";
                }
            } else {
                // Traces: 17:30 gives hour 5 and "05:30 PM"; 12:15 gives 0 and "12:15 PM"; 22:00
                // gives 10 and "10:00 PM"; 24:00 gives 12 and "00:00 AM".
                hour = hour - 12;
                if (hour >= 1 && hour < 10) {
                    time = "0" + String.valueOf(hour) + time.substring(index, index + 3) + " PM";
                } else if (hour == 0) {
                    time = "12" + time.substring(index, index + 3) + " PM";
                } else if (hour == 12) {
                    time = "00" + time.substring(index, index + 3) + " AM";
                } else {
                    time = String.valueOf(hour) + time.substring(index, index + 3) + " PM";
                }
            }
        } catch (Exception e) {
            // A missing colon, a non-numeric hour or fewer than two minute digits makes parsing
            // throw, and the result is then an empty string.
            time = "";
        }
        return time;
    }

    /**
     * Builds one line per entry in the day's list, separated by newlines, each shaped as "start -
     * end".
     */
    private String getOpenHoursBasic(ArrayList<String> openHours) {
        StringBuilder time = new StringBuilder();
        for (String str : openHours) {
            if (time.length() > 0) {
                time.append("\n");
            }
            String upperStr = str.toUpperCase();
            String startTime;
            String endTime;
            String result;
            // Takes the first branch when the entry already has AM/PM markers: both AM and PM, or
            // two PMs, or two AMs, counted by keeping only those letters, so "9:00PM-11:00PM"
            // leaves "PMPM" of length 4.
            if ((upperStr.contains("PM") && upperStr.contains("AM")) || upperStr.replaceAll("[^PM]", "").length() == 4 || upperStr.replaceAll("[^AM]", "").length() == 4) {
                // Example: "9:00am - 11:30pm" becomes "9:00AM-11:30PM", splits at "-" into
                // "9:00AM" and "11:30PM", then pads and spaces to "09:00 AM - 11:30 PM".
                result = upperStr.replaceAll("\\s+", "");
                String[] hours = result.split("-");
                startTime = hours[0];
                endTime = hours[1];
                // Pads a one-digit hour with a leading zero so both times share the "hh:mm" width.
                if (startTime.substring(0, startTime.indexOf(":")).length() < 2) {
                    startTime = "0" + startTime;
                }
                if (endTime.substring(0, endTime.indexOf(":")).length() < 2) {
                    endTime = "0" + endTime;
                }
                // The bracket is a character class matching one of A, M, P or |, so this puts a
                // space between the last digit and the following letter: "09:00AM" becomes "09:00
                // AM".
                startTime = startTime.replaceAll("([0-9])([AM||PM])", "$1 $2");
                endTime = endTime.replaceAll("([0-9])([AM||PM])", "$1 $2");
                time.append(startTime + " - " + endTime);
            } else {
                // Otherwise keeps only digits and colons, so "9:00-17:30" becomes "9:0017:30";
                // text with neither, such as a word, leaves an empty result.
                result = str.replaceAll("[^0-9:]", "");
                if (result.isEmpty()) {
                    // The raw entry is appended and the method returns at once, so entries after
                    // it in the list are not formatted.
                    time.append(str);
                    return time.toString();
                }

                final int openHrIndex = result.indexOf(":");
                int endHrIndex = result.length();
                // Assumes two minute digits after the first colon: in "9:0017:30" the colon is at
                // 1, start is "9:00" and end is "17:30", giving "09:00 AM - 05:30 PM".
                startTime = result.substring(0, openHrIndex + 3);
                endTime = result.substring(openHrIndex + 3, endHrIndex);
                startTime = get12HrFormat(startTime);
                endTime = get12HrFormat(endTime);
                time.append(startTime + " - " + endTime);
            }
        }
        return time.toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // DAY_OF_WEEK comes from the device's current date and default time zone; each case passes
        // exactly one true flag for that day's row.
        if (checkedId == R.id.todaysHours) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.SUNDAY:
                    setVisibility(false, false, false, false, false, false, true);
                    break;
                case Calendar.MONDAY:
                    setVisibility(true, false, false, false, false, false, false);
                    break;
                case Calendar.TUESDAY:
                    setVisibility(false, true, false, false, false, false, false);
                    break;
                case Calendar.WEDNESDAY:
                    setVisibility(false, false, true, false, false, false, false);
                    break;
                case Calendar.THURSDAY:
                    setVisibility(false, false, false, true, false, false, false);
                    break;
                case Calendar.FRIDAY:
                    setVisibility(false, false, false, false, true, false, false);
                    break;
                case Calendar.SATURDAY:
                    setVisibility(false, false, false, false, false, true, false);
                    break;
            }
        } else {
            // The all-days segment shows every weekday row.
            mondayLayout.setVisibility(View.VISIBLE);
            tuesdayLayout.setVisibility(View.VISIBLE);
            wednesdayLayout.setVisibility(View.VISIBLE);
            thursdayLayout.setVisibility(View.VISIBLE);
            fridayLayout.setVisibility(View.VISIBLE);
            saturdayLayout.setVisibility(View.VISIBLE);
            sundayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the layout of the selected day and hides the others
     *
     * @param isMon show Monday
     * @param isTue show Tuesday
     * @param isWed show Wednesday
     * @param isThu show Thursday
     * @param isFri show Friday
     * @param isSat show Saturday
     * @param isSun show Sunday
     */
    private void setVisibility(boolean isMon, boolean isTue, boolean isWed, boolean isThu, boolean isFri, boolean isSat, boolean isSun) {
        // Flags are tested Monday to Sunday and the first true one wins; with all false no
        // visibility changes.
        if (isMon) {
            mondayLayout.setVisibility(View.VISIBLE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isTue) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.VISIBLE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isWed) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.VISIBLE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isThu) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.VISIBLE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isFri) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.VISIBLE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isSat) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.VISIBLE);
            sundayLayout.setVisibility(View.GONE);
        } else if (isSun) {
            mondayLayout.setVisibility(View.GONE);
            tuesdayLayout.setVisibility(View.GONE);
            wednesdayLayout.setVisibility(View.GONE);
            thursdayLayout.setVisibility(View.GONE);
            fridayLayout.setVisibility(View.GONE);
            saturdayLayout.setVisibility(View.GONE);
            sundayLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the store location in a map app
     */
    private void navigateMap() {
        // Latitude and longitude are stored as strings; a non-numeric value makes parseDouble
        // throw NumberFormatException.
        double latitude = Double.parseDouble(GlobalPreferences.getString("lat"));
        double longitude = Double.parseDouble(GlobalPreferences.getString("lng"));
        String take_away_name = GlobalPreferences.getString("takeawayname");
        // Builds a geo URI whose q parameter is "lat,lng(name)", percent-encoded by Uri.encode,
        // with zoom level 16, for example "geo:53.8,-1.55?q=...&z=16".
        String geoUri = "geo:" + latitude + "," + longitude;
        String label = latitude + "," + longitude + "(" + take_away_name + ")";
        String uri = geoUri + "?q=" + Uri.encode(label) + "&z=16";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Runs the call once PermissionUtils reports the user accepted the permission flow.
     */
    PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionOkClick() {
            callToTakeAway();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigate:
                navigateMap();
                break;
            case R.id.call:
                // When the permission is not already present nothing further happens in this
                // method; the call can then only start from mPermissionCallback.
                if (mPermissionUtils.isPhoneCallPermissionAdded()) {
                    callToTakeAway();
                }
                break;
            case R.id.storePhone:
                // Tapping the underlined number behaves the same as the call button.
                if (mPermissionUtils.isPhoneCallPermissionAdded()) {
                    callToTakeAway();
                }
                break;
        }
    }

    /**
     * making call
     */
    private void callToTakeAway() {
        // Only devices with telephony can place the call
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // ACTION_CALL dials straight away without the dialer confirming, which is why it is
            // gated on the phone call permission checks in onClick and the callback.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The stored number is used as is after "tel:", with no formatting or validation.
            callIntent.setData(Uri.parse("tel:" + GlobalPreferences.getString("store_phone")));
            startActivity(callIntent);
        } else {
            // Devices without telephony only see this message and no intent is sent.
            showToast("Could not make call from your device");
        }
    }

}
