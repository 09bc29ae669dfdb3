/*
 * Loads a takeaway's menu, option groups and options from the network or the local database,
 * inflates each Base64-encoded zlib payload into JSON, and saves the parsed results in
 * GlobalPreferences under host-prefixed keys. downloadMenu starts worker threads, and network
 * replies come back through onRequestSuccess, which caches the raw payload in the database before
 * taking the same decompress path. Three completion flags are shared across these threads, and
 * callCallBack reports completion only when all three are true. Menu processing also moves the
 * "Free" category into a static list and sorts the remaining categories by today's weekday into
 * delivery and collection lists.
 */
package utilities;

import android.annotation.SuppressLint;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Base64;

import apiinterface.Apiclient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import model.Addon_data;
import model.Categorymenu;
import model.Item_addon_cat;
import model.Items;
import model.Menuresponse;
import model.Subcategorydata;

import uifragment.BaseFragment;

/**
 * Extends BaseFragment so that it can be passed to Apiclient as the request listener and receive
 * onRequestSuccess. The annotation silences the lint check for a fragment whose constructor takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class MenuDecompression extends BaseFragment {

    private CoordinatorLayout mCoordinatorLayout;
    private MenuCallback mCallback;
    /**
     * Each flag turns true once its payload has been parsed, or when that payload is missing
     * locally and there is no network. callCallBack needs all three.
     */
    private boolean isMenuApiComplete, isMenuOptionsApiComplete, isMenuOptionGroupApiComplete;
    private Gson gson;
    private DatabaseOperation dabaseOperation;
    /**
     * Option groups keyed by their id, serialized whole into the "|menu_option_group" preference.
     */
    private HashMap<String, Item_addon_cat> menu_OptionGroup;
    /**
     * Options grouped by their item_addon_cat value, serialized whole into the "|menu_option"
     * preference.
     */
    private HashMap<String, ArrayList<Addon_data>> menu_Options;
    private String tk_host;

    /**
     * Static, so every instance shares it. daysofweek clears it and refills it with the items of
     * the "Free" category.
     */
    public static ArrayList<Items> freeMenu = new ArrayList<Items>();
    /**
     * Scratch holder for the last inflated JSON. Both decompress methods write it while holding
     * this object's lock.
     */
    private String menuStr;
    /**
     * Categories available today for delivery. filterDC fills it, and deCompressMenu stores it as
     * JSON.
     */
    private ArrayList<Categorymenu> localDeliveryMenuArray = new ArrayList<Categorymenu>();
    private ArrayList<Categorymenu> localCollectionMenuArray = new ArrayList<Categorymenu>();

    /**
     * Reads the takeaway host once, and every database lookup and API call of this instance uses
     * that value.
     */
    public MenuDecompression(CoordinatorLayout CoordinatorLayout, MenuCallback callback) {
        mCallback = callback;
        mCoordinatorLayout = CoordinatorLayout;
        isMenuApiComplete = false;
        isMenuOptionsApiComplete = false;
        isMenuOptionGroupApiComplete = false;
        gson = new Gson();
        dabaseOperation = DatabaseOperation.getInstance();
        menu_OptionGroup = new HashMap<>();
        menu_Options = new HashMap<>();
        tk_host = GlobalPreferences.getString("takeawayhost");
    }

    /**
     * When IS_DOWNLOAD_MENU is set, all three payloads are fetched from the network without
     * looking at the cache. Otherwise each payload gets its own thread that reads the database
     * first and calls the API only when nothing is stored.
     */
    public void downloadMenu() {
        synchronized (this) {
            Utility.clearMenuPreference();
        }
        if (GlobalPreferences.getBoolean("IS_DOWNLOAD_MENU")) {
            Utility.showProgress(appInstance);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Utility.isNetworkconn(appInstance)) {
                        isMenuApiComplete = false;
                        isMenuOptionsApiComplete = false;
                        isMenuOptionGroupApiComplete = false;
                        // The three requests are issued back to back and their replies may arrive
                        // in any order. The completion flags, not the call order, decide when the
                        // callback fires.
                        Apiclient.getInstance().getMenu(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU);
                        Apiclient.getInstance().getMenuOptionGroup(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU_GROUP);
                        Apiclient.getInstance().getMenuOption(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU_OPTION);
                    } else {
                        showSnackBar(mCoordinatorLayout, appInstance.getString(R.string.internet_not_avail));
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cached value is the raw Base64 string that onRequestSuccess stored, so
                    // it goes through the same decompression as a fresh reply.
                    String menu = dabaseOperation.getMenu(tk_host);
                    if (TextUtils.isEmpty(menu)) {
                        if (Utility.isNetworkconn(appInstance)) {
                            isMenuApiComplete = false;
                            Apiclient.getInstance().getMenu(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU);
                        } else {
                            // With no cache and no network, the menu is still marked complete, so
                            // the callback can fire once the other two payloads finish, even
                            // though no menu was loaded.
                            isMenuApiComplete = true;
                            showSnackBar(mCoordinatorLayout, appInstance.getString(R.string.internet_not_avail));
                        }
                    } else {
                        deCompressMenu(menu);
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String optionsGroup = dabaseOperation.getOptionsGroup(tk_host);
                    if (TextUtils.isEmpty(optionsGroup)) {
                        if (Utility.isNetworkconn(appInstance)) {
                            isMenuOptionGroupApiComplete = false;
                            Apiclient.getInstance().getMenuOptionGroup(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU_GROUP);
                        } else {
                            isMenuOptionGroupApiComplete = true;
                            showSnackBar(mCoordinatorLayout, appInstance.getString(R.string.internet_not_avail));
                        }
                    } else {
                        // "optiongroups" selects group parsing, and any other string is parsed as
                        // options. Here "options" is passed, while onRequestSuccess passes
                        // "option".
                        deCompressoptions(optionsGroup, "optiongroups");
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String options = dabaseOperation.getOptions(tk_host);
                    if (TextUtils.isEmpty(options)) {
                        if (Utility.isNetworkconn(appInstance)) {
                            isMenuOptionsApiComplete = false;
                            Apiclient.getInstance().getMenuOption(tk_host, mCoordinatorLayout, MenuDecompression.this, APIRequestEndPoint.GET_MENU_OPTION);
                        } else {
                            isMenuOptionsApiComplete = true;
                            showSnackBar(mCoordinatorLayout, appInstance.getString(R.string.internet_not_avail));
                        }
                    } else {
                        deCompressoptions(options, "options");
                    }
                }
            }).start();
        }
    }

/**
 * Holds the same lock as the synchronized deCompressoptions, so the up to three payload threads
 * run one at a time and do not clash over menuStr or the flags. If inflation fails, it returns
 * without setting isMenuApiComplete.
 */
private void deCompressMenu(String menuData)  {
    synchronized (this) {
            byte[] decoded = Base64.decode(menuData, Base64.DEFAULT);
        try {
            menuStr = decompressToString(decoded);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Type listType = new TypeToken<ArrayList<Categorymenu>>() {
        }.getType();
        ArrayList<Categorymenu> menu_Array = (ArrayList<Categorymenu>) gson.fromJson(menuStr, listType);
        // Only a non-empty menu refreshes the day lists and the item table. An empty one still
        // stores empty strings and sets the flag below.
        if (menu_Array.size() > 0) {
            localDeliveryMenuArray.clear();
            localCollectionMenuArray.clear();
            // daysofweek must run first because it removes the "Free" category from menu_Array.
            // Its items are then left out of the day lists and out of the item table that
            // loadAllTheSubItem fills on its own thread.
            daysofweek(menu_Array);
            loadAllTheSubItem(menu_Array);
        }

        // An empty list is stored as "" rather than "[]".
        String delivery_menu = localDeliveryMenuArray.size() > 0 ? gson.toJson(localDeliveryMenuArray) : "";
        GlobalPreferences.putString(Utility.getHostName() + "|delivery_menu", delivery_menu);

        String collection_menu = localCollectionMenuArray.size() > 0 ? gson.toJson(localCollectionMenuArray) : "";
        GlobalPreferences.putString(Utility.getHostName() + "|collection_menu", collection_menu);
        // Every key is prefixed with the host name, so menus for different takeaways are kept
        // apart.
        GlobalPreferences.putString(Utility.getHostName() + "|LAST_LOCAL_UPDATED_DATE", Utility.getCurrentDate());
        isMenuApiComplete = true;
        callCallBack();
    }
}

/**
 * Same flow as deCompressMenu for the two option payloads. If inflation fails, it returns before
 * setting either flag.
 */
private synchronized void deCompressoptions(String optionDetails, String type)  {
    byte[] decoded = Base64.decode(optionDetails, Base64.DEFAULT);
    try {
        menuStr = decompressToString(decoded);
    } catch (Exception e) {
        e.printStackTrace();
        return;
    }
    // The match ignores case, so "OptionGroups" also selects group parsing.
    if (type.equalsIgnoreCase("optiongroups")) {
        Type listType = new TypeToken<ArrayList<Item_addon_cat>>() {
        }.getType();
        ArrayList<Item_addon_cat> menu_optiongroup = (ArrayList<Item_addon_cat>) gson.fromJson(menuStr, listType);
        addMenuAddOnGroup(menu_optiongroup);
        isMenuOptionGroupApiComplete = true;
    } else {
        Type listType = new TypeToken<ArrayList<Addon_data>>() {
        }.getType();
        ArrayList<Addon_data> optionList = (ArrayList<Addon_data>) gson.fromJson(menuStr, listType);
        addMenuAddOnOption(optionList);
        isMenuOptionsApiComplete = true;
    }
    callCallBack();
}

    // Splits out the "Free" category and keeps the categories available today for delivery/collection
    private void daysofweek(ArrayList<Categorymenu> menu_Array) {
        // An exception anywhere, such as a category with a null name, is printed and ends the
        // filtering, which can leave the day lists partly filled.
        try {
            Calendar calendar = Calendar.getInstance();
            int dow = calendar.get(Calendar.DAY_OF_WEEK);
            freeMenu.clear();
            for (int i = 0; i < menu_Array.size(); i++) {
                // From the "Free" category, a subcategory contributes its items only when its
                // items are non-null, its name is non-empty and show_online is "1".
                if (menu_Array.get(i).getName().equalsIgnoreCase("Free") && menu_Array.get(i).getSubcat() != null) {
                    for (int j = 0; j < menu_Array.get(i).getSubcat().size(); j++) {
                        if (menu_Array.get(i).getSubcat().get(j).getItems() != null && !menu_Array.get(i).getSubcat().get(j).getName().isEmpty()) {
                            if (menu_Array.get(i).getSubcat().get(j).getShow_online().equalsIgnoreCase("1"))
                                freeMenu.addAll(menu_Array.get(i).getSubcat().get(j).getItems());
                        }
                    }
                    String freemenus = gson.toJson(freeMenu);
                    synchronized (this) {
                        // Stored under "freemenu_Ar" with no host prefix, unlike the other keys.
                        GlobalPreferences.removeString("freemenu_Ar");
                        GlobalPreferences.putString("freemenu_Ar", freemenus);
                    }
                    menu_Array.remove(i);
                }
            }

            // Today's day, from the device's default calendar, picks which day field is checked.
            // For example, on a Wednesday only categories whose getWednesday() is "1" reach the
            // delivery or collection lists.
            switch (dow) {
                case Calendar.SUNDAY:
                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getSunday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.MONDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getMonday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.TUESDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getTuesday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.WEDNESDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getWednesday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.THURSDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getThursday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.FRIDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getFriday(), menu_Array.get(i));
                    }
                    break;
                case Calendar.SATURDAY:

                    for (int i = 0; i < menu_Array.size(); i++) {
                        filterDC(menu_Array.get(i).getSaturday(), menu_Array.get(i));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A category can go into both lists. For example, with a day flag "1", delivery "1" and
     * collection "0", it goes only into the delivery list. A null day flag skips the category. A
     * null delivery flag throws, and that exception is caught, so the collection check is skipped
     * too.
     */
    private void filterDC(String days_data, Categorymenu catmenu) {
        if (days_data == null) return;
        try {
            if (days_data.equalsIgnoreCase("1")) {
                if (catmenu.getDelivery().equalsIgnoreCase("1"))
                    localDeliveryMenuArray.add(catmenu);
                if (catmenu.getCollection().equalsIgnoreCase("1"))
                    localCollectionMenuArray.add(catmenu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is cleared first, so each call replaces all earlier options. Example: A (cat 5), B
     * (cat 7), C (cat 5) gives {5: [A, C], 7: [B]}.
     */
    private void addMenuAddOnOption(ArrayList<Addon_data> optionlist) {
        menu_Options.clear();
        for (int i = 0; i < optionlist.size(); i++) {
            ArrayList<Addon_data> list = new ArrayList<>();
            // The existing list is reused when present, so options keep their input order within a
            // category. A stored null value is replaced by a new list holding only the current
            // option.
            if (menu_Options.containsKey(optionlist.get(i).getItem_addon_cat())) {
                ArrayList<Addon_data> options = menu_Options.get(optionlist.get(i).getItem_addon_cat());
                if (options != null)
                    list = options;
                list.add(optionlist.get(i));
            } else {
                list.add(optionlist.get(i));
            }
            menu_Options.put(optionlist.get(i).getItem_addon_cat(), list);
        }
        synchronized (this) {
            String optionsList = gson.toJson(menu_Options);
            GlobalPreferences.putString(Utility.getHostName() + "|menu_option", optionsList);
        }
    }

    /**
     * The map is not cleared here. A group with an id already present replaces the earlier entry,
     * and other entries stay.
     */
    private void addMenuAddOnGroup(ArrayList<Item_addon_cat> optionlist) {
        for (int i = 0; i < optionlist.size(); i++) {
            menu_OptionGroup.put(optionlist.get(i).getId(), optionlist.get(i));
        }
        synchronized (this) {
            String optionGrouplist = gson.toJson(menu_OptionGroup);
            GlobalPreferences.putString(Utility.getHostName() + "|menu_option_group", optionGrouplist);
        }
    }

    /**
     * Runs on its own thread. It copies each category's and subcategory's delivery and collection
     * flags onto their items in place, then inserts all items in one call. A null list inserts
     * nothing.
     */
    public static void loadAllTheSubItem(final ArrayList<Categorymenu> menu_Array) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Items> itemsList = new ArrayList<Items>();
                    if (menu_Array != null) {
                        for (int j = 0; j < menu_Array.size(); j++) {
                            String cat_collection = menu_Array.get(j).getCollection();
                            String cat_delivery = menu_Array.get(j).getDelivery();
                            ArrayList<Subcategorydata> subcat = menu_Array.get(j).getSubcat();
                            if (subcat != null) {
                                for (int i = 0; i < subcat.size(); i++) {
                                    String subcat_collection = subcat.get(i).getCollection();
                                    String subcat_delivery = subcat.get(i).getDelivery();
                                    ArrayList<Items> items = subcat.get(i).getItems();
                                    for (int k = 0; items != null && k < items.size(); k++) {
                                        Items item = items.get(k);
                                        item.setCategory_collection(cat_collection);
                                        item.setCatgory_delivery(cat_delivery);
                                        item.setSubcat_collection(subcat_collection);
                                        item.setSubcat_delivery(subcat_delivery);
                                        itemsList.add(item);
                                    }
                                }
                            }
                        }
                        // The insert happens only after the whole walk. An exception part way
                        // through prints the error and inserts nothing.
                        DatabaseOperation.getInstance().insertMenuItem(itemsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Replies that are not a Menuresponse are ignored. Only the first data element is used. Each
     * payload is saved to the database before it is decompressed, so a later run with
     * IS_DOWNLOAD_MENU false can read it from the cache. The work runs on a new thread, off the
     * caller's thread.
     */
    @Override
    public void onRequestSuccess(Object data, APIRequestEndPoint requestEndPoint) {
        try {
            if (data instanceof Menuresponse) {
                // An empty data list throws here, and the catch below prints the error, so no flag
                // is set for that reply.
                final String menuData = ((Menuresponse) data).getData().get(0).trim();
                if (requestEndPoint == APIRequestEndPoint.GET_MENU) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dabaseOperation.insertMenu(menuData, tk_host);
                            deCompressMenu(menuData);
                        }
                    }).start();
                } else if (requestEndPoint == APIRequestEndPoint.GET_MENU_GROUP) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dabaseOperation.insertOptionsGroup(menuData, tk_host);
                            deCompressoptions(menuData, "optiongroups");
                        }
                    }).start();
                } else if (requestEndPoint == APIRequestEndPoint.GET_MENU_OPTION) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dabaseOperation.insertOptions(menuData, tk_host);
                            deCompressoptions(menuData, "option");
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each payload is parsed, and it acts only when all three flags are true.
     * Clearing IS_DOWNLOAD_MENU makes the next downloadMenu read from the cache.
     */
    private void callCallBack() {

        if (isMenuApiComplete && isMenuOptionGroupApiComplete && isMenuOptionsApiComplete) {
            GlobalPreferences.putBoolean("IS_DOWNLOAD_MENU", false);
            // Runs on whichever worker thread parsed the last payload, not on the UI thread.
            mCallback.dataDownloaded();
        }
    }

    /**
     * Expects zlib-wrapped deflate data, because Inflater is built without nowrap. It inflates in
     * 1 KB chunks until the end of the stream and decodes the bytes as UTF-8. The output buffer
     * starts at the input size and grows as needed.
     */
    public static String decompressToString(byte[] data)
            throws UnsupportedEncodingException, DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!decompresser.finished()) {
            int count = decompresser.inflate(buf);
            // Truncated input would otherwise loop forever, since finished() never becomes true
            // once the input runs out.
            if (count == 0 && decompresser.needsInput())
                throw new DataFormatException("incomplete compressed data");
            bos.write(buf, 0, count);
        }
        // Frees the Inflater's native memory once the stream is complete.
        decompresser.end();
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Implemented by the caller to learn that the menu, option groups and options have all been
     * processed.
     */
    public interface MenuCallback {
        void dataDownloaded();
    }
}
