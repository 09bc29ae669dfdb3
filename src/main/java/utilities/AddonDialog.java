/*
 * Runs a multi-step add-on picker in a full-screen dialog. Each step shows one option group from
 * menuOptionGroupHashMap with its options from menuOptionsHashMap, either as a single-choice radio
 * list or as a multi-choice checkbox list with modifier buttons. getAddOnListOptionItem loads a
 * group, counts the step, records it in mAddonBackHashMap and calls showDialog. Next follows the
 * group's or the chosen option's next_move, and Back walks the recorded steps in reverse.
 * Selections pile up in mSelectedItemHashMap across steps, and form_addonsarray turns them into an
 * AddOnSelectionList plus a summed price for the AddItemCartCallback. initDialog must run before
 * getAddOnListOptionItem, because it creates the dialog, the views and the collections.
 */
package utilities;

import adapter.Toppingsadapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import model.AddOnSelection;
import model.AddOnSelectionList;
import model.Addon_data;
import model.Item_addon_cat;

import themecontroller.ThemeUtility;

public class AddonDialog {
    /**
     * Shared instance, created lazily by getInstance without synchronization; a new AddonDialog
     * built with the public constructor does not replace it.
     */
    public static AddonDialog INSTANCE;
    /**
     * Modifier flags for checkbox steps. addOnToppingFlagUpdate clears every flag before setting
     * one, so at most one is true, and getPrefix turns it into the prefix text.
     */
    private boolean novalue = false, lessvalue = false, freevalue = false, onchipsvalue = false, onburgervalue = false, onhalfvalue = false;
    private Context mContext;
    private Dialog mAddonDialog;
    private CoordinatorLayout mParentLay;
    private RadioButton mRadioBtn;
    private RelativeLayout mRadioLay, mCheckBoxLay;
    private LinearLayout mBackIconLay;
    private TextView mTitleTxt;
    private ListView mRadioListView, mCheckBoxListView;
    private Button mRadioNextBtn, mCheckBoxNextBtn;
    private Button mNoBtn, mLessBtn, mOnBurgerBtn, mOnChipsBtn, mFreeBtn, mOnHalfBtn;

    /**
     * mAddonList holds the current group's options; mFilteredAddonList is the same list without
     * the modifier-named entries and is the list the checkbox adapter shows.
     */
    private ArrayList<Addon_data> mFilteredAddonList, mAddonList;
    /**
     * One row per radio option for SimpleAdapter, with keys name, price, id and checked; a row's
     * index is the ListView position.
     */
    private ArrayList<HashMap<String, Object>> mRadioListHashMap;
    // navigation step ("/" + step index) -> option group id, used for going back
    private HashMap<String, String> mAddonBackHashMap;
    /**
     * Chosen options of every visited step, keyed by option id. Insertion order is kept so
     * form_addonsarray emits them in selection order; checkbox entries are clones that carry their
     * own prefix.
     */
    private LinkedHashMap<String, Addon_data> mSelectedItemHashMap;
    private HashMap<String, Item_addon_cat> menuOptionGroupHashMap;
    private HashMap<String, ArrayList<Addon_data>> menuOptionsHashMap;

    /**
     * Whether the current step has a choice; radio Next refuses to advance while it is false.
     */
    private boolean isItemSelected = false;
    /**
     * True on checkbox steps, and radio and checkbox Next both proceed whenever it is true, so a
     * checkbox step can be passed with nothing selected.
     */
    private boolean isCheckBoxList = false;
    /**
     * Id of the first group loaded; it is set only while empty. Back pressed on this group closes
     * the dialog instead of stepping back.
     */
    private String firstAddonGroup = "";
    public BaseActivity appInstance = BaseActivity.appInstance;
    /**
     * optionGroupNextMove is the group id that Next will load, and an empty value means Next
     * finishes; optiongroupid is the group currently shown.
     */
    private String currencyType = "", optionsGroupDesc = "", optionGroupNextMove = "", optiongroupid = "";
    private CheckBox mCheckbox;
    private SimpleAdapter mRadioAdapter;
    private Toppingsadapter mCheckBoxAdapter;
    /**
     * Step number of the shown group, 1 for the first. It builds the "/n" keys of
     * mAddonBackHashMap and is reset to 0 whenever the dialog is dismissed.
     */
    private int addOnCount = 0;
    private AddItemCartCallback mAddItemCartCallback;
    /**
     * Result built by form_addonsarray. The FIRST_ADDON empty-group path passes it on as is, which
     * is null if no run has built it yet.
     */
    AddOnSelectionList addOnSelectionList;
    /**
     * Modifier codes used by addOnToppingFlagUpdate and buttonColorUpdate; DEFAULT matches no
     * case, so it leaves every flag false.
     */
    private final int LESS = 0, FREE = 1, ON_CHIPS = 2, ON_BURGER = 3, NO_VALUE = 4, ON_HALF = 5, DEFAULT = 6;

    public AddonDialog() {
    }

    public static AddonDialog getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AddonDialog();
        }
        return INSTANCE;
    }

    /**
     * Stores the context, callback and both lookup maps, then closes any dialog still showing
     * (which empties the old collections) before building a new untitled, transparent, full-screen
     * dialog. The status bar takes the theme colour only on API 21 and above.
     */
    public void initDialog(Context mContext, AddItemCartCallback addItemCartCallback, HashMap<String, Item_addon_cat> menuOptionGroupHashMap,
                           HashMap<String, ArrayList<Addon_data>> menuOptionsHashMap) {
        this.mContext = mContext;
        this.mAddItemCartCallback = addItemCartCallback;
        this.menuOptionGroupHashMap = menuOptionGroupHashMap;
        this.menuOptionsHashMap = menuOptionsHashMap;
        dismissDialog();
        mAddonDialog = new Dialog(mContext, R.style.MyMaterialTheme);
        mAddonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAddonDialog.setContentView(R.layout.addon_dialog1);
        if (mAddonDialog.getWindow() != null) {
            mAddonDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mAddonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAddonDialog.getWindow().setStatusBarColor(Color.parseColor(ThemeUtility.themeColor));
            }
        }
        // Resets step numbering on every dismiss, however it happens, so the next flow counts from
        // zero again.
        mAddonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addOnCount = 0;
            }
        });
        initViews();
    }

    /**
     * Creates fresh collections, which drops all earlier selections, reads the stored currency
     * type for the checkbox adapter and binds every view. showDialog calls it again if the views
     * were never bound.
     */
    private void initViews() {
        mAddonBackHashMap = new HashMap<>();
        mAddonList = new ArrayList<>();
        mFilteredAddonList = new ArrayList<>();
        mRadioListHashMap = new ArrayList<>();
        mSelectedItemHashMap = new LinkedHashMap<>();
        currencyType = GlobalPreferences.getString("currencytype");
        mParentLay = (CoordinatorLayout) mAddonDialog.findViewById(R.id.parent_lay);
        mRadioLay = (RelativeLayout) mAddonDialog.findViewById(R.id.radio_lay);
        mCheckBoxLay = (RelativeLayout) mAddonDialog.findViewById(R.id.checkbox_lay);
        mRadioListView = (ListView) mAddonDialog.findViewById(R.id.radio_list);
        mRadioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mCheckBoxListView = (ListView) mAddonDialog.findViewById(R.id.checkbox_list);
        mCheckBoxListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBackIconLay = (LinearLayout) mAddonDialog.findViewById(R.id.back_lay);
        mTitleTxt = (TextView) mAddonDialog.findViewById(R.id.title_txt);
        mRadioNextBtn = (Button) mAddonDialog.findViewById(R.id.radio_next_btn);
        mCheckBoxNextBtn = (Button) mAddonDialog.findViewById(R.id.checkbox_next_btn);
        mNoBtn = (Button) mAddonDialog.findViewById(R.id.btn_no);
        mLessBtn = (Button) mAddonDialog.findViewById(R.id.btn_less);
        mOnBurgerBtn = (Button) mAddonDialog.findViewById(R.id.btn_onburger);
        mOnChipsBtn = (Button) mAddonDialog.findViewById(R.id.btn_onchips);
        mFreeBtn = (Button) mAddonDialog.findViewById(R.id.btn_free);
        mOnHalfBtn = (Button) mAddonDialog.findViewById(R.id.btn_onhalf);
    }

    /**
     * Shows the take-away-closed notice instead of the picker when the shop is closed. An empty or
     * null option list shows a toast and leaves the dialog unshown.
     */
    private void showDialog(String title, final ArrayList<Addon_data> addonList) {
        if (mParentLay == null) {
            initViews();
        }
        if (Utility.isTakeAwayClosed()) {
            appInstance.showTakeAwayClosed();
        } else {
            isItemSelected = false;
            mTitleTxt.setText(title);
            if (addonList != null && !addonList.isEmpty()) {
                // The first option's type decides the layout for the whole group: "radio" in any
                // case gives the single-choice list, and any other type gives checkboxes.
                if (addonList.get(0).getType().equalsIgnoreCase("radio")) {
                    isCheckBoxList = false;
                    mRadioLay.setVisibility(View.VISIBLE);
                    mCheckBoxLay.setVisibility(View.GONE);
                    setRadioActionAddons(addonList);
                } else {
                    isCheckBoxList = true;
                    mRadioLay.setVisibility(View.GONE);
                    mCheckBoxLay.setVisibility(View.VISIBLE);
                    setCheckBoxAddOns(addonList);
                }
                // When the group has no next_move of its own, the first option with a non-empty
                // next_move supplies it. For options with next_move "", "G2", "G3", Next loads G2
                // and is labelled next; if all are empty the loop leaves optionNextMove empty and
                // the label becomes complete.
                if (TextUtils.isEmpty(optionGroupNextMove)) {
                    String optionNextMove = "";
                    for (int i = 0; i < addonList.size(); i++) {
                        optionNextMove = addonList.get(i).getNext_move();
                        if (!optionNextMove.isEmpty()) {
                            setAddOnLocalList(optiongroupid);
                            optionGroupNextMove = optionNextMove;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(optionNextMove)) {
                        mRadioNextBtn.setText(appInstance.getString(R.string.complete));
                        mCheckBoxNextBtn.setText(appInstance.getString(R.string.complete));
                    } else {
                        mRadioNextBtn.setText(appInstance.getString(R.string.next));
                        mCheckBoxNextBtn.setText(appInstance.getString(R.string.next));
                        optionGroupNextMove = optionNextMove;
                        setAddOnLocalList(optiongroupid);
                    }
                } else {
                    mRadioNextBtn.setText(appInstance.getString(R.string.next));
                    mCheckBoxNextBtn.setText(appInstance.getString(R.string.next));
                }
                mBackIconLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBackPreviousAddOn();
                    }
                });
                // The back key steps back only on key down, but the listener returns true for both
                // down and up, so the dialog never closes itself on back; closing happens only
                // through goBackPreviousAddOn.
                mAddonDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                                goBackPreviousAddOn();
                        }
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
                mAddonDialog.show();
            } else {
                ((BaseActivity) mContext).showToast(mContext.getString(R.string.gdpr_error_msg));
            }
        }
    }

    /**
     * Builds the radio rows and binds them with SimpleAdapter, mapping name, price and checked
     * onto the two text views and the radio button.
     */
    private void setRadioActionAddons(final ArrayList<Addon_data> originalAddonsList) {
        isCheckBoxList = false;
        // isItemSelected was just reset by showDialog, so the button starts plain unless
        // setRadioListHashMap finds an option of this group still selected, for example after
        // returning with Back.
        changeButtonBG(mRadioNextBtn, isItemSelected);
        setRadioListHashMap(originalAddonsList);
        mRadioAdapter = new SimpleAdapter(mContext, mRadioListHashMap, R.layout.addon_dialog_inflate, new String[]{
                "name", "price", "checked"}, new int[]{R.id.txt_addonname, R.id.txt_addonprice, R.id.additional_radio});
        mRadioListView.setAdapter(mRadioAdapter);
        mRadioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int possition, long l) {
                // Finds the clicked option by its shown text (name plus second-language name,
                // trimmed, case-insensitive). It is put into the selection map, and every other
                // option of the group is removed, which keeps one choice per group.
                String name = ((TextView) view.findViewById(R.id.txt_addonname)).getText().toString().trim();
                for (int i = 0; i < originalAddonsList.size(); i++) {
                    if (((originalAddonsList.get(i).getName() + " " + originalAddonsList.get(i).getSecond_language_name()))
                            .trim().equalsIgnoreCase((name))) {
                        mSelectedItemHashMap.put(originalAddonsList.get(i).getId(), originalAddonsList.get(i));
                        // A chosen option's own next_move overrides the group's next step; an
                        // empty one leaves the previous target in place.
                        if (!originalAddonsList.get(i).getNext_move().isEmpty()) {
                            optionGroupNextMove = originalAddonsList.get(i).getNext_move();
                        }
                    } else {
                        mSelectedItemHashMap.remove(originalAddonsList.get(i).getId());
                    }
                }
                mRadioBtn = (RadioButton) view.findViewById(R.id.additional_radio);
                // The row flags are redrawn only when the radio was not already checked. Clicking
                // the checked row changes no row, although the selection map above is still
                // rewritten.
                if (!mRadioBtn.isChecked()) {
                    for (HashMap<String, Object> map : mRadioListHashMap) {
                        map.put("checked", Boolean.valueOf(false));
                    }
                    mRadioListHashMap.get(possition).put("checked", Boolean.valueOf(true));
                    mRadioAdapter.notifyDataSetChanged();
                    isItemSelected = true;
                    if (optionGroupNextMove.isEmpty()) {
                        mRadioNextBtn.setText(appInstance.getString(R.string.complete));
                    } else {
                        mRadioNextBtn.setText(appInstance.getString(R.string.next));
                    }
                }
                changeButtonBG(mRadioNextBtn, isItemSelected);
            }
        });
        mRadioListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Hides any view whose bound value is null, then returns false so SimpleAdapter binds the
        // value normally. An empty price string is not null, so the price view stays visible with
        // no text.
        mRadioAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (data == null) {
                    view.setVisibility(View.GONE);
                    return true;
                }
                view.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // With no choice made on a radio step, a snackbar is shown and the step does not change.
        mRadioNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheckBoxList || isItemSelected) {
                    AddonDialog.this.next_addon();
                } else {
                    Snackbar.make(mParentLay, "Please select any one option!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Makes one row per option whose shown text is non-empty, so options with blank names get no
     * row. A null, empty or "0.00" price shows as blank; any other price is parsed as a double and
     * formatted by Utility.getRoundPrice.
     */
    private void setRadioListHashMap(ArrayList<Addon_data> originalAddonsList) {
        mRadioListHashMap.clear();
        String modifiersName = "";
        for (int j = 0; j < originalAddonsList.size(); j++) {
            HashMap<String, Object> map = new HashMap<>();
            Addon_data addon_data = originalAddonsList.get(j);
            modifiersName = (addon_data.getName() + " " + addon_data.getSecond_language_name()).trim();
            if (!modifiersName.isEmpty()) {
                map.put("name", modifiersName);
                if (addon_data.getPrice() == null || addon_data.getPrice().isEmpty() || addon_data.getPrice()
                        .equalsIgnoreCase("0.00")) {
                    map.put("price", "");
                } else {
                    map.put("price", Utility.getRoundPrice(Double.parseDouble(addon_data.getPrice())));
                }
                map.put("id", addon_data.getId());
                // An option already in the selection map starts checked and marks the step as
                // selected.
                if (mSelectedItemHashMap.containsKey(addon_data.getId())) {
                    isItemSelected = true;
                    changeButtonBG(mRadioNextBtn, true);
                    map.put("checked", true);
                } else {
                    map.put("checked", Boolean.valueOf(false));
                }
                mRadioListHashMap.add(map);
            }
        }
    }

    /**
     * Removes modifier-named options, shows the matching modifier buttons and binds
     * Toppingsadapter to the filtered list and the shared selection map.
     */
    private void setCheckBoxAddOns(final ArrayList<Addon_data> originalAddonsList) {
        isCheckBoxList = true;
        filterAddon(originalAddonsList);
        showToppingsBtn(originalAddonsList);
        mCheckBoxAdapter = new Toppingsadapter(mContext, mFilteredAddonList, mSelectedItemHashMap, currencyType);
        mCheckBoxListView.setAdapter(mCheckBoxAdapter);
        mCheckBoxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View rootView, int position, long id) {
                // Toggles a row using the active modifier and the row's stored prefix. With a
                // modifier active, a checked row that already has that prefix is unselected; any
                // other row is selected with the new prefix. With no modifier, a checked row that
                // has a prefix stays selected but loses it (Less cheese becomes cheese), a checked
                // plain row is unselected, and an unchecked row is selected plain.
                mCheckbox = (CheckBox) rootView.findViewById(R.id.chk_menu);
                String availablePrefix = mFilteredAddonList.get(position).getPrefix();
                String id_addon = mFilteredAddonList.get(position).getId();
                // The map gets a clone so its prefix is kept apart from the list entry, whose
                // prefix only drives the row display; if cloning fails, a blank Addon_data is
                // stored instead.
                Addon_data object = new Addon_data();
                try {
                    object = (Addon_data) mFilteredAddonList.get(position).clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                String prefix = getPrefix();
                if (!prefix.isEmpty()) {
                    if (mCheckbox.isChecked()) {
                        if (availablePrefix.equals(prefix)) {
                            mCheckbox.setChecked(false);
                            mSelectedItemHashMap.remove(id_addon);
                            mFilteredAddonList.get(position).setPrefix("");
                        } else {
                            mCheckbox.setChecked(true);
                            object.setPrefix(prefix);
                            mSelectedItemHashMap.put(id_addon, object);
                            mFilteredAddonList.get(position).setPrefix(prefix);
                        }
                    } else {
                        mCheckbox.setChecked(true);
                        object.setPrefix(prefix);
                        mSelectedItemHashMap.put(id_addon, object);
                        mFilteredAddonList.get(position).setPrefix(prefix);
                    }
                } else {
                    if (mCheckbox.isChecked()) {
                        if (!availablePrefix.isEmpty()) {
                            mCheckbox.setChecked(true);
                            object.setPrefix(prefix);
                            mSelectedItemHashMap.put(id_addon, object);
                        } else {
                            mCheckbox.setChecked(false);
                            mSelectedItemHashMap.remove(id_addon);
                        }
                        mFilteredAddonList.get(position).setPrefix("");
                    } else {
                        mCheckbox.setChecked(true);
                        object.setPrefix(prefix);
                        mSelectedItemHashMap.put(id_addon, object);
                        mFilteredAddonList.get(position).setPrefix(prefix);
                    }
                }
                mCheckBoxAdapter.notifyDataSetChanged();
            }
        });
        // Recomputes isItemSelected from whether any filtered option is selected and colours the
        // button to match. Next still proceeds because isCheckBoxList is true on checkbox steps.
        mCheckBoxNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFilteredAddonList != null && !mFilteredAddonList.isEmpty()) {
                    for (int i = 0; i < mFilteredAddonList.size(); i++) {
                        if (mSelectedItemHashMap.containsKey(mFilteredAddonList.get(i).getId())) {
                            isItemSelected = true;
                            changeButtonBG(mCheckBoxNextBtn, true);
                            break;
                        } else {
                            isItemSelected = false;
                            changeButtonBG(mCheckBoxNextBtn, false);
                        }
                    }
                }
                if (isCheckBoxList || isItemSelected) {
                    AddonDialog.this.next_addon();
                } else {
                    Snackbar.make(mParentLay, "Please select any one option!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Copies the input into a new list. Options with a null or empty name, or named No, less, on
     * chips, on burger, free or on half (any case), are dropped because the modifier buttons stand
     * for them.
     */
    private void filterAddon(ArrayList<Addon_data> originalAddonsList) {
        ArrayList<Addon_data> filteredOriginalAddonsList = new ArrayList<>(originalAddonsList);
        mFilteredAddonList = new ArrayList<>();
        for (int i = 0; i < filteredOriginalAddonsList.size(); i++) {
            String addonName = filteredOriginalAddonsList.get(i).getName();
            if (addonName == null || addonName.isEmpty() || addonName.equalsIgnoreCase("No")
                    || addonName.equalsIgnoreCase("less") || addonName.equalsIgnoreCase("on chips")
                    || addonName.equalsIgnoreCase("on burger") || addonName.equalsIgnoreCase("free")
                    || addonName.equalsIgnoreCase("on half")) {
                Log.d("foodHub", "No need to ad item");
            } else {
                mFilteredAddonList.add(filteredOriginalAddonsList.get(i));
            }
        }
    }

    /**
     * Hides every modifier button and resets the flags, then shows a button for each
     * modifier-named option. An option named free shows no button, so the free button stays
     * hidden.
     */
    private void showToppingsBtn(ArrayList<Addon_data> addonList) {
        mCheckBoxNextBtn.setVisibility(View.VISIBLE);
        mNoBtn.setVisibility(View.GONE);
        mLessBtn.setVisibility(View.GONE);
        mOnChipsBtn.setVisibility(View.GONE);
        mOnBurgerBtn.setVisibility(View.GONE);
        mOnHalfBtn.setVisibility(View.GONE);
        mFreeBtn.setVisibility(View.GONE);
        addOnToppingFlagUpdate(DEFAULT);
        if (addonList != null && !addonList.isEmpty()) {
            for (int i = 0; i < addonList.size(); i++) {
                if (addonList.get(i).getName().equalsIgnoreCase("No")) {
                    mNoBtn.setVisibility(View.VISIBLE);
                } else if (addonList.get(i).getName().equalsIgnoreCase("less")) {
                    mLessBtn.setVisibility(View.VISIBLE);
                } else if (addonList.get(i).getName().equalsIgnoreCase("on chips")) {
                    mOnChipsBtn.setVisibility(View.VISIBLE);
                } else if (addonList.get(i).getName().equalsIgnoreCase("on burger")) {
                    mOnBurgerBtn.setVisibility(View.VISIBLE);
                } else if (addonList.get(i).getName().equalsIgnoreCase("on half")) {
                    mOnHalfBtn.setVisibility(View.VISIBLE);
                } else if (addonList.get(i).getName().equalsIgnoreCase("free")) {
                    Log.d("Foodhub", "No need any action for now");
                }
            }
        }
        // Each modifier button toggles: pressing the active one returns to DEFAULT, and pressing
        // another switches to it, since the flags are exclusive.
        mNoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!novalue) {
                    addOnToppingFlagUpdate(NO_VALUE);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
        mLessBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!lessvalue) {
                    addOnToppingFlagUpdate(LESS);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
        mFreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!freevalue) {
                    addOnToppingFlagUpdate(FREE);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
        mOnChipsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!onchipsvalue) {
                    addOnToppingFlagUpdate(ON_CHIPS);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
        mOnBurgerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!onburgervalue) {
                    addOnToppingFlagUpdate(ON_BURGER);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
        mOnHalfBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!onhalfvalue) {
                    addOnToppingFlagUpdate(ON_HALF);
                } else {
                    addOnToppingFlagUpdate(DEFAULT);
                }
            }
        });
    }

    /**
     * Clears all six flags before setting the one for addontype, so DEFAULT or an unknown code
     * leaves none set and getPrefix returns "".
     */
    private void addOnToppingFlagUpdate(int addontype) {
        lessvalue = false;
        freevalue = false;
        onchipsvalue = false;
        onburgervalue = false;
        novalue = false;
        onhalfvalue = false;
        switch (addontype) {
            case LESS:
                lessvalue = true;
                break;
            case FREE:
                freevalue = true;
                break;
            case ON_CHIPS:
                onchipsvalue = true;
                break;
            case ON_BURGER:
                onburgervalue = true;
                break;
            case NO_VALUE:
                novalue = true;
                break;
            case ON_HALF:
                onhalfvalue = true;
                break;
            default:
                break;
        }
        buttonColorUpdate(addontype);
    }

    /**
     * Highlights only the active modifier's button. The checkbox Next button is coloured by
     * isCheckBoxList, so on a checkbox step it always shows as enabled.
     */
    private void buttonColorUpdate(int type) {
        changeButtonBG(mFreeBtn, type==FREE);
        changeButtonBG(mLessBtn, type==LESS);
        changeButtonBG(mOnChipsBtn, type==ON_CHIPS);
        changeButtonBG(mOnBurgerBtn, type==ON_BURGER);
        changeButtonBG(mNoBtn, type==NO_VALUE);
        changeButtonBG(mOnHalfBtn, type==ON_HALF);
        changeButtonBG(mCheckBoxNextBtn, isCheckBoxList);
    }

    /**
     * Gives the label stored on checkbox selections, later uppercased by form_addonsarray (On
     * chips becomes ON CHIPS); the order of checks does not matter because at most one flag is
     * set.
     */
    private String getPrefix() {
        return novalue ? "No" : lessvalue ? "Less" : freevalue ? "Free" : onchipsvalue ? "On chips" : onburgervalue
                ? "On burger" : onhalfvalue ? "On half" : "";
    }

    /**
     * On the first group, Back closes the dialog. Otherwise it removes this group's selections,
     * lowers the step, reloads the group recorded for that step with BACK (which does not count
     * up) and drops the abandoned step's entry. From step 3 with /1=A, /2=B, /3=C, C's options are
     * deselected, B is shown as step 2 and /3 is removed. Any exception, such as a missing group,
     * is printed and ignored.
     */
    private void goBackPreviousAddOn() {
        try {
            addOnToppingFlagUpdate(DEFAULT);
            mAddonList = new ArrayList<>();
            if (firstAddonGroup.equalsIgnoreCase(optiongroupid)) {
                dismissDialog();
            } else {
                for (Addon_data addon : menuOptionsHashMap.get(optiongroupid))
                    mSelectedItemHashMap.remove(addon.getId());
                addOnCount = addOnCount - 1;
                getAddOnListOptionItem(mAddonBackHashMap.get("/" + addOnCount), MenuNavigationOption.BACK);
                mAddonBackHashMap.remove("/" + (addOnCount + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any active modifier first so it does not carry into the next step, then finishes when
     * there is no next group or loads the next group.
     */
    private void next_addon() {
        addOnToppingFlagUpdate(DEFAULT);
        if (TextUtils.isEmpty(optionGroupNextMove)) {
            form_addonsarray();
        } else {
            getAddOnListOptionItem(optionGroupNextMove, MenuNavigationOption.NEXT_ADDON);
        }
    }


    /**
     * Looks up group data. A found group sets the title, next move, current id, first group and
     * its options; an unknown id leaves the earlier group fields and an empty option list. The
     * step count goes up except on BACK, and the step is recorded. On the first call with
     * FIRST_ADDON for G1, the count goes 0 to 1, /1=G1 is stored and firstAddonGroup becomes G1.
     */
    public void getAddOnListOptionItem(String data, MenuNavigationOption flag) {
        try {
            mAddonList = new ArrayList<>();
            Item_addon_cat item_addon_cat = menuOptionGroupHashMap.get(data);
            if (item_addon_cat != null) {
                optionsGroupDesc = (item_addon_cat.getDescription()+" "+item_addon_cat
                        .getSecond_language_description()).trim();
                optionGroupNextMove = item_addon_cat.getNext_move();
                optiongroupid = item_addon_cat.getId();
                if (firstAddonGroup.isEmpty()) {
                    firstAddonGroup = optiongroupid;
                }
                if (menuOptionsHashMap != null && menuOptionsHashMap.get(item_addon_cat.getId()) != null) {
                    mAddonList.addAll(menuOptionsHashMap.get(item_addon_cat.getId()));
                }
            }
            if (flag != MenuNavigationOption.BACK) {
                addOnCount = addOnCount + 1;
            }
            setAddOnLocalList(optiongroupid);
            // An empty group ends the flow by flag. FIRST_ADDON reports the plain item with price
            // 0.0 through the callback and closes, NEXT_ADDON finishes with the selections so far,
            // and BACK closes.
            if (mAddonList.isEmpty()) {
                if (flag == MenuNavigationOption.FIRST_ADDON) {
                    if (mAddItemCartCallback != null) {
                        mAddItemCartCallback.onSuccess(addOnSelectionList, "item", 0.0);
                    }
                    dismissDialog();
                } else if (flag == MenuNavigationOption.NEXT_ADDON) {
                    form_addonsarray();
                } else if (flag == MenuNavigationOption.BACK) {
                    dismissDialog();
                }
            } else {
                    showDialog(optionsGroupDesc, mAddonList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the group shown at the current step under "/" plus the count, for example "/2" for
     * step 2; a repeated call for the same step overwrites it.
     */
    private void setAddOnLocalList(String optiongroupid) {
        mAddonBackHashMap.put("/" + addOnCount, optiongroupid);
    }

    /**
     * Builds one AddOnSelection per selected option in insertion order, using the map key as id
     * and the uppercased prefix or NONE as modifier. The total sums the prices parsed as doubles:
     * "1.50" and "0.75" give 2.25, and a null or unparsable price adds nothing.
     */
    private void form_addonsarray() {
        double total = 0.00;
        addOnSelectionList = new AddOnSelectionList();
        ArrayList<AddOnSelection> addon_list = new ArrayList<>();
        for (Map.Entry<String, Addon_data> item : mSelectedItemHashMap.entrySet()) {
            String key = item.getKey();
            AddOnSelection addOnSelection=new AddOnSelection();
            addOnSelection.setId(key);
            String prefix = "NONE";
            Addon_data selectedAddon = item.getValue();
            if (selectedAddon.getPrefix() != null && !selectedAddon.getPrefix().isEmpty()) {
                prefix = selectedAddon.getPrefix().toUpperCase();
            }
            addOnSelection.setModifier(prefix);
            addon_list.add(addOnSelection);
            try {
                total = total + Double.parseDouble(selectedAddon.getPrice());
            } catch (Exception e) {
                total = total + 0;
            }
        }
        addOnSelectionList.setAddons(addon_list);
        // The list is fully built before dismissDialog clears the selection map, so the cleared
        // map does not affect what the callback receives.
        dismissDialog();
        if (mAddItemCartCallback != null) {
            mAddItemCartCallback.onSuccess(addOnSelectionList, "addon", total);// array of addons
        }
    }

    /**
     * Does nothing for a null button. When enabled, the button gets white text on a fixed green
     * drawable if the stored app_type matches a fixed value, or on the theme's drawable otherwise;
     * when disabled, it gets black text on a plain drawable. A missing resource is printed and
     * skipped.
     */
    private void changeButtonBG(Button btn, boolean isEnable) {
        if (btn != null) {
            try {
                if (isEnable) {
                    if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
                        btn.setBackground(appInstance.getResources().getDrawable(R.drawable.nextbtn_green));
                        btn.setTextColor(ContextCompat.getColor(appInstance, R.color.white));
                    }else {
                        btn.setBackground(ThemeUtility.getNextBtnGreen(appInstance));
                        btn.setTextColor(ContextCompat.getColor(appInstance, R.color.white));
                    }
                } else {
                    btn.setBackground(appInstance.getResources().getDrawable(R.drawable.button_plain));
                    btn.setTextColor(ContextCompat.getColor(appInstance, R.color.black));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the collections only when the dialog is showing, emptying the same lists the adapters
     * hold. The dismiss then fires the listener that resets addOnCount; if the dialog is not
     * showing, nothing changes.
     */
    private void dismissDialog() {
        try {
            if (mAddonDialog != null && mAddonDialog.isShowing()) {
                mAddonBackHashMap.clear();
                mAddonList.clear();
                mFilteredAddonList.clear();
                mRadioListHashMap.clear();
                mSelectedItemHashMap.clear();
                mAddonDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
