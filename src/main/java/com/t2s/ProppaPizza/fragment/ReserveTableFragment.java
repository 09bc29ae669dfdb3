/*
 * Drives a table-reservation form. The form is prefilled from saved preferences, and the time
 * spinner is filled with slots built from one or two stored booking windows and a stored interval.
 * Picking a time for today's date is checked against the clock, and the outcome is kept in
 * bookTable. reserveATable reads bookTable along with the field checks before calling
 * APIClient.reserveTable with this fragment as the callback. The response handlers then toggle
 * between the edit layout and the success layout. The in-form reserve button and the toolbar right
 * action share the same network check and submit path.
 */
package com.t2s.ProppaPizza.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.adapter.SpinnerAdapter;
import com.t2s.ProppaPizza.api.APIClient;
import com.t2s.ProppaPizza.support.VerticalScrollview;
import com.t2s.main.BaseActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.Responseoutcome;

import okhttp3.ResponseBody;

import uifragment.BaseFragment;

import utilities.GlobalPreferences;
import utilities.Utility;

public class ReserveTableFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private VerticalScrollview editLayout;
    private LinearLayout successLayout;
    private EditText firstName,lastName, phoneNumber,email,date, additonalInfo;
    private Spinner time,noOfPeople;
    ArrayList<String> timeSlot=new ArrayList<>();
    ArrayList<String> noofPeopleArray=new ArrayList<>();
    Calendar myCalendar;
    SpinnerAdapter timeSlotAdapter, peopleAdapter;
    /**
     * Booking-window bounds read from preferences; once normalised they are "HH:mm" strings that
     * addTimeSlot parses.
     */
    String tableBookingStartTime="", tableBookingEndTime="";
    /**
     * A slot2Checked value of "0" turns the second booking window off, even when its bounds are
     * stored.
     */
    String tableBookingStartTimeSlot2 = "", tableBookingEndTimeSlot2 = "",slot2Checked = "";
    String formattedDate,intervalTime;
    /**
     * Overwritten by every addTimeSlot call, so they only hold the bounds of the window parsed
     * most recently.
     */
    Date slotStartDate,slotEndDate;
    /**
     * Set by the time spinner listener; false means the chosen slot has already passed today, and
     * reserveATable refuses to submit while it stays false.
     */
    boolean bookTable = true;


    public static ReserveTableFragment newInstance() {
        ReserveTableFragment frag = new ReserveTableFragment();
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reserve_table, container, false);
        initialiazeControls();
        setupUI(rootView);
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initialiazeControls() {
        parentLayout = (CoordinatorLayout) rootView.findViewById(R.id.parentLayout);
        editLayout = (VerticalScrollview) rootView.findViewById(R.id.editLayout);
        successLayout = (LinearLayout) rootView.findViewById(R.id.successLayout);
        firstName = (EditText) rootView.findViewById(R.id.firstName);
        // Gives the first name field focus and forces the soft keyboard open, so the user can type
        // as soon as the screen appears.
        firstName.requestFocus();
        firstName.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        lastName = (EditText) rootView.findViewById(R.id.lastName);
        phoneNumber = (EditText) rootView.findViewById(R.id.phoneNumber);
        email = (EditText) rootView.findViewById(R.id.email);
        // Strips every space from the email as it is typed. setText fires this watcher again, but
        // the text then has no spaces, so the loop stops after one pass; the cursor is moved back
        // to the end.
        email.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String spacePreventedStr = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(spacePreventedStr)) {
                    email.setText(spacePreventedStr);
                    email.setSelection(spacePreventedStr.length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        date = (EditText) rootView.findViewById(R.id.date);
        time = (Spinner) rootView.findViewById(R.id.time);
        noOfPeople = (Spinner) rootView.findViewById(R.id.noOfPeople);
        additonalInfo = (EditText) rootView.findViewById(R.id.additional_info);
        rootView.findViewById(R.id.reserveTable).setOnClickListener(this);
        rootView.findViewById(R.id.backLayout).setOnClickListener(this);

        // Window bounds and interval come from GlobalPreferences; the profile fields below are
        // filled from the same store.
        tableBookingStartTime = GlobalPreferences.getString("start_time_table_booking");
        tableBookingEndTime = GlobalPreferences.getString("end_time_table_booking");

        slot2Checked = GlobalPreferences.getString("table_booking_slot_checkbox");
        tableBookingStartTimeSlot2 = GlobalPreferences.getString("start_time_table_booking_slot2");
        tableBookingEndTimeSlot2 = GlobalPreferences.getString("end_time_table_booking_slot2");

        intervalTime = GlobalPreferences.getString("interval_table_booking");

        myCalendar= Calendar.getInstance();
        firstName.setText(GlobalPreferences.getString("firstname"));
        firstName.setSelection(firstName.getText().length());
        lastName.setText(GlobalPreferences.getString("surname"));
        phoneNumber.setText(GlobalPreferences.getString("phone"));
        email.setText(GlobalPreferences.getString("email"));
        // Each placeholder sits at index 0, and the rest of the code spots "no choice made" by
        // comparing the selected text with these exact strings.
        timeSlot.add("Select Time");
        noofPeopleArray.add("No.of people");

        // Writes the picked day into myCalendar and shows it in the date field. It then runs the
        // time listener again by hand, so a slot picked earlier is checked against the new date.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
                time.getOnItemSelectedListener().onItemSelected(time, time.getSelectedView(), time.getSelectedItemPosition(), time.getSelectedItemId());
            }
        };

        // A stored start that is empty or only two characters long counts as missing, and both
        // bounds fall back to 10:30–15:30. Stored dots are then replaced with colons, e.g. "11.00"
        // becomes "11:00".
        if(tableBookingStartTime.equals("") || tableBookingStartTime.length() == 2){
            tableBookingStartTime = "10:30";
            tableBookingEndTime = "15:30";
        }
        tableBookingStartTime = tableBookingStartTime.replaceAll("\\.",":");

        // A missing end also resets the start, so the default window is always used as a pair.
        if(tableBookingEndTime.equals("") || tableBookingEndTime.length() == 2){
            tableBookingStartTime = "10:30";
            tableBookingEndTime = "15:30";
        }
        tableBookingEndTime = tableBookingEndTime.replaceAll("\\.",":");


        // Adds the first window's slots after the "Select Time" placeholder; the second window's
        // slots, when present, follow in the same list.
        addTimeSlot(tableBookingStartTime,tableBookingEndTime);

        tableBookingStartTimeSlot2 = tableBookingStartTimeSlot2.replaceAll("\\.",":");
        tableBookingEndTimeSlot2 = tableBookingEndTimeSlot2.replaceAll("\\.",":");

        if(!slot2Checked.equals("0") && !tableBookingStartTimeSlot2.equals("") && !tableBookingEndTimeSlot2.equals("") )
        addTimeSlot(tableBookingStartTimeSlot2,tableBookingEndTimeSlot2);

        // Counts 1 to 60 come after the placeholder, so spinner position i holds the count i.
        for (int i = 1; i <= 60; i++)
            noofPeopleArray.add(i + "");

        timeSlotAdapter = new SpinnerAdapter(BaseActivity.appInstance, timeSlot);
        time.setAdapter(timeSlotAdapter);
        time.setSelection(0);
        timeSlotAdapter.notifyDataSetChanged();

        peopleAdapter = new SpinnerAdapter(BaseActivity.appInstance, noofPeopleArray);
        noOfPeople.setAdapter(peopleAdapter);
        noOfPeople.setSelection(0);
        peopleAdapter.notifyDataSetChanged();

        // Opens the picker on the date currently held in myCalendar; setMinDate blocks days before
        // today.
        date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(BaseActivity.appInstance, dateSetListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }


        });

        // Only runs the past-time check when the date field matches today's date in the same
        // "dd-MM-yyyy" format that updateLabel writes. Any other date sets bookTable to true.
        time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                String todayDate = Utility.getCurrentTime("dd-MM-yyyy");
                String selectDate = date.getText().toString();
                if(selectDate.equals(todayDate)){
                    if(!time.getItemAtPosition(pos).toString().equals("Select Time")){

                        // The current time and the slot are both parsed without a date part, so
                        // they fall on the same default day and only the time of day is compared.
                        // For example, at 02:10 PM a slot of "01:30 PM" is earlier, so it is
                        // rejected.
                        String currentTime = Utility.getCurrentTime("hh:mm:ss a");

                        try {
                            Date now = new SimpleDateFormat("hh:mm:ss a").parse(currentTime);
                            Calendar nowCalendar = Calendar.getInstance();
                            nowCalendar.setTime(now);

                            Date slotDate = new SimpleDateFormat("hh:mm a").parse(time.getItemAtPosition(pos).toString());
                            Calendar slotCalendar = Calendar.getInstance();
                            slotCalendar.setTime(slotDate);

                            if(nowCalendar.getTime().after(slotCalendar.getTime())){
                                bookTable = false;
                                showToast(getString(R.string.invalid_time));
                                // Resetting to the placeholder fires this listener again, but the
                                // placeholder skips the check, so bookTable stays false until a
                                // later slot is picked.
                                time.setSelection(0);
                            }else{
                                bookTable = true;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    bookTable = true;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Uses Locale.US so the digits match the "dd-MM-yyyy" string that the time listener compares
     * against.
     */
    private void updateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        date.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onFragmentResume() {
        appInstance.setToolbarTitle(getString(R.string.reserve_a_table));
        appInstance.setToolBarRightActionTitle(getString(R.string.reserve));
    }

    @Override
    public void onBackPressed() {
        appInstance.backButtonClick();
    }

    /**
     * Builds the slots for one window on today's date and adds them to timeSlot as "hh:mm a"
     * labels, keeping both ends. For example, with "10:30" to "15:30" and an interval of "30", the
     * step is 30*1000*60 = 1,800,000 ms, which gives 11 slots from 10:30 AM to 03:30 PM.
     */
    private void addTimeSlot(String starttime, String endtime) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            formattedDate = dateFormat.format(calendar.getTime());
            String curdate = formattedDate;

            String startDateTime = curdate + " " + starttime;
            String endDateTime = curdate + " " + endtime;
            SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // A ParseException is only logged, and slotStartDate and slotEndDate keep the values
            // they already had.
            try {
                slotStartDate = inFormat.parse(startDateTime);
                slotEndDate = inFormat.parse(endDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // When the interval is not a number, the outer catch logs it and this window adds no
            // slots.
            int interval = Integer.parseInt(intervalTime) * 1000 * 60;

            long startTime = slotStartDate.getTime();
            long endTime = slotEndDate.getTime();
            while(startTime <= endTime){
                Date slotTime = new Date(startTime);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String slotTimestr = sdf.format(slotTime);
                timeSlot.add(slotTimestr);
                startTime += interval;
            }



        }catch(NumberFormatException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions hide the keyboard first. Reserving only goes ahead when a network is
        // available; otherwise a snackbar is shown.
        int id = v.getId();
        switch (id) {
            case R.id.backLayout:
                hideKeyboard();
                onBackPressed();
                break;
            case  R.id.reserveTable:
                hideKeyboard();
                if (Utility.isNetworkconn(appInstance))
                    reserveATable();
                else
                    showSnackBar(parentLayout, getString(R.string.network_error));
                break;
        }
    }


    @Override
    public void onClickHeaderRightAction() {
        hideKeyboard();
        if (Utility.isNetworkconn(appInstance))
            reserveATable();
        else
            showSnackBar(parentLayout, getString(R.string.network_error));
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first one that fails, without
     * sending anything. Only when every check passes does it send the request, and the reply
     * arrives in the callbacks below. Any exception on the way is logged and swallowed.
     */
    private void reserveATable() {
        try {

            String firstname = firstName.getText().toString();
            String lastname = lastName.getText().toString();
            String Email = email.getText().toString();
            String phone = phoneNumber.getText().toString();
            // The booking date is converted from the displayed text into the form the API
            // receives.
            String dateOfBooking = Utility.parseDateFormat(date.getText().toString(),"dd-mm-yyyy", "yyyy-mm-dd");

            if (firstname.isEmpty()) {
                showToast(getString(R.string.enter_valid_fname));
            } else if (lastname.isEmpty()) {
                showToast(getString(R.string.enter_valid_lname));
            } else if (phone.isEmpty()) {
                showToast(getString(R.string.enter_valid_phone));
            }  else if (Email.isEmpty()) {
                showToast(getString(R.string.enter_valid_email));
            }  else if (dateOfBooking.isEmpty()) {
                showToast(getString(R.string.date_required));
            } else if (!bookTable) {
                showToast(getString(R.string.invalid_time));
            } else if (time.getSelectedItem().toString().equals("Select Time")) {
                showToast(getString(R.string.time_required));
            } else if (noOfPeople.getSelectedItem().toString().equals("No.of people")) {
                showToast(getString(R.string.people_required));
            } else {
                String timeOfBooking = time.getSelectedItem().toString();
                String peopleCount = noOfPeople.getSelectedItem().toString();
                String additionalInfo = additonalInfo.getText().toString();

                APIClient.getInstance().reserveTable(this, true, firstname, lastname, dateOfBooking, timeOfBooking,peopleCount,Email,phone,additionalInfo);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses "HH:mm" and formats the result as "hh:mm a", so "15:30" becomes "03:30 PM". It
     * returns null when parsing fails.
     */
    private String convert24Hrs(String time) {
        String _24HourTime = time;
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
        Date _24HourDt = null;
        String FinalTime = null;
        try {
            _24HourDt = _24HourSDF.parse(_24HourTime);
            FinalTime = _12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return FinalTime;
    }

    @Override
    public void onRequestSuccess(Object response) {
        try {
            Responseoutcome model = (Responseoutcome) response;
            // An outcome equal to the success string hides the form, shows the success layout and
            // hides the toolbar action. Any other outcome is shown as a toast, and the form stays
            // visible.
            if (model.getOutcome().equals(getString(R.string.success))) {
                editLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                appInstance.headerAction.setVisibility(View.INVISIBLE);
            } else{
                showToast(model.getOutcome());
                editLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ResponseBody responseBody) {
        super.onError(responseBody);
        try {
            // Hands the raw error body to Utility.checkResponse to display, then makes sure the
            // form is showing again.
            String error = responseBody.string();
            Utility.checkResponse(parentLayout, error, BaseActivity.appInstance);
        } catch (IOException e) {
            e.printStackTrace();
        }
        editLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFailure(Throwable t) {
        // Shows the failure message and keeps the form visible so the user can try again.
        super.onRequestFailure(t);
        showToast(t.getMessage());
        editLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    /**
     * Uses the first name field's window token; any exception is logged.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) appInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(firstName.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
