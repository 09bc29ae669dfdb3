/*
 * Keeps an app's local state in SQLite through one shared instance: saved postcodes, per-host
 * menu, options-group and option strings, a cart in SelectedItems, store listings, cached menu
 * items for the current store, and review categories. Each method gets the database from
 * DatabaseManager, runs its query or write, and hands it back through closeDatabase or
 * manager.closeDatabase, so no cursor is kept between calls. Cart rows carry an isServerUpdated
 * flag and a resource_id. Local edits set the flag to 0, getBulkUpdateItemFromLocalDb turns
 * flagged rows into one BulkBasketInput, and updateServerSyncStatus later marks a row synced and
 * stores the id it was given. The store id and basket id are read from GlobalPreferences rather
 * than passed in, so those preferences must be set before the methods that use them run.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import model.AddOnSelectionList;
import model.BulkBasketInput;
import model.BulkBasketItemInput;
import model.Items;
import model.LocalCartItem;
import model.ReviewCategories;
import model.StoreList;

import utilities.AppConstants;
import utilities.GlobalPreferences;

public class DatabaseOperation {

/**
 * Created eagerly when the class loads, so getInstance never builds anything and always returns
 * this same object.
 */
private static DatabaseOperation instance =new DatabaseOperation();
/**
 * Fetched once in the constructor; every method opens and releases the database through it.
 */
private DatabaseManager manager;
    private DatabaseOperation() {
   manager = DatabaseManager.getInstance();
    }
public static synchronized DatabaseOperation getInstance(){
return instance;
}
    /**
     * Deletes any matching postcode first, so adding the same value twice leaves one row instead
     * of two. deletePostcode opens and closes the database itself before this method opens it
     * again.
     */
    public void insert_postcode(String postcode) {
        deletePostcode(postcode);
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("postcode", postcode);
        db.insert("Postcode", null, values);
        manager.closeDatabase();
    }
    /**
     * Each postcode is both key and value, so the map works as a set of saved postcodes; an empty
     * table gives an empty map.
     */
    public HashMap<String, String> getpostcode() {
        HashMap<String, String> postcode = new HashMap<String, String>();
    SQLiteDatabase	db = manager.openDatabase();
   Cursor cursor = db.rawQuery("SELECT * from Postcode", null);
        if (cursor.moveToFirst()) {
            do {
                postcode.put(cursor.getString(cursor.getColumnIndex("postcode")), cursor.getString(cursor.getColumnIndex("postcode")));
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return postcode;
    }

    /**
     * Compares in Java rather than in SQL. It walks every row, deletes the first row whose
     * postcode equals the argument (by that row's id), and stops, so at most one row goes per
     * call. The argument must not be null when rows exist, since equals is called on it.
     */
    public void deletePostcode(String postcode) {
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * from Postcode", null);
        if (cursor.moveToFirst()) {
            do {
                if (postcode.equals(cursor.getString(cursor.getColumnIndex("postcode")))) {
                    db.delete("Postcode", "id = " + cursor.getString(cursor.getColumnIndex("id")), null);
                    break;
                }
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
    }

    /**
     * Appends a row on every call; nothing here removes older menus stored for the same host.
     */
    public void insertMenu(String menu, String host) {
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("menu", menu);
        values.put("host", host);
        db.insert("Menu", null, values);
        closeDatabase(null);
    }

    /**
     * Keeps overwriting menu_str for each matching row, so the result is whichever row the cursor
     * yields last, or "" when the host has no row. For example, two stored rows for one host give
     * back the second one read.
     */
    public String getMenu(String host) {
        String menu_str = "";
        SQLiteDatabase db = manager.openDatabase();
        // The host goes in as a bound argument, so its value needs no quoting or escaping.
        Cursor cursor = db.rawQuery("SELECT * FROM Menu WHERE host = ?", new String[]{String.valueOf(host)});
        if (cursor.moveToFirst()) {
            do {
                menu_str = cursor.getString(cursor.getColumnIndex("menu"));
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return menu_str;
    }

    /**
     * Same append-only pattern as insertMenu, keyed by host.
     */
    public void insertOptionsGroup(String optionsgroup, String host) {
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("optionsgroup", optionsgroup);
        values.put("host", host);
        db.insert("Optionsgroup", null, values);
        closeDatabase(null);
    }

    /**
     * Returns the value of the last matching row in cursor order, or "" when the host has none.
     */
    public String getOptionsGroup(String host) {
        String optionsGroup = "";
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * from Optionsgroup where host = ?", new String[]{String.valueOf(host)});
        if (cursor.moveToFirst()) {
            do {
                optionsGroup = cursor.getString(cursor.getColumnIndex("optionsgroup"));
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return optionsGroup;
    }

    /**
     * Same append-only pattern, one new row per call.
     */
    public void insertOptions(String options, String host) {
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("options", options);
        values.put("host", host);
        db.insert("Options", null, values);
        closeDatabase(null);
    }

    /**
     * Same last-row-wins read as getMenu, giving "" for an unknown host.
     */
    public String getOptions(String host) {
        String options = "";
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * from Options where host = ?", new String[]{String.valueOf(host)});
        if (cursor.moveToFirst()) {
            do {
                options = cursor.getString(cursor.getColumnIndex("options"));
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return options;
    }

    /**
     * Adds a new cart row and returns the whole refreshed cart from getSelectedItems, so the map
     * includes this row only when quantity is above 0. resource_id is not set here;
     * updateServerSyncStatus fills it in later.
     */
    public HashMap<String,LocalCartItem> insert_items(String item_id,String itemname, int quantity,String coupon,String addOnId,double price,String addOnData, int isUpdated,String reorderId,String itemOffer, int isQuantityUpdate) {
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("itemname", itemname);
        values.put("item_id", item_id);
        values.put("quantity", quantity);
        values.put("Coupon", coupon);
        values.put("addOnIds", addOnId);
        values.put("addOnData", addOnData);
        values.put("item_price", price);
        values.put("isServerUpdated", isUpdated);
        values.put("reorderId", reorderId);
        values.put("offer", itemOffer);
        values.put("isQuantityUpdate",isQuantityUpdate);
        db.insert("SelectedItems", null, values);
        closeDatabase(null);
        return getSelectedItems();
    }

    /**
     * Reads only the first row for the resource id. It returns true when that row's
     * isQuantityUpdate is 1, and false for any other value or when no row matches.
     */
    public boolean isQuantityUpdateAvailable(String resourceId) {
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT isQuantityUpdate FROM SelectedItems WHERE resource_id = ?";
        boolean isAvailable=false;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(resourceId)});
        if (cursor.moveToFirst()) {
            int isUpdate=cursor.getInt(cursor.getColumnIndex("isQuantityUpdate"));
            isAvailable= (isUpdate==1);
        }

        closeDatabase(cursor);
        return isAvailable;
    }

    /**
     * itemPrice is a unit price: the stored item_price becomes the line total. For example,
     * quantity 3 at 2.5 stores 7.5, which is what getSubTotal later adds up.
     */
    public HashMap<String,LocalCartItem> update_items(int id,  int quantity,double itemPrice,int isUpdated) {
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("quantity", String.valueOf(quantity));
        values.put("item_price",quantity*itemPrice);
        values.put("isServerUpdated", isUpdated);
        db.update("SelectedItems", values, "id" + "=" + id, null);
        // Removes rows brought to zero that never received a resource id, since there is nothing
        // to report for them. Zero rows that do have an id stay, so getBulkUpdateItemFromLocalDb
        // can send them. In SQL a NULL resource_id is not equal to '', so this delete leaves such
        // rows in place.
        db.delete("SelectedItems", "quantity"+"=0 AND resource_id=''", null);
        closeDatabase(null);
        return getSelectedItems();
    }

    /**
     * Looks up a cart row by item and exact add-on string. It returns "" when there is no row, the
     * column is null, or the value is empty.
     */
    public String getResourceId(String itemId,String addOnId){
        String resourceId="";
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT resource_id FROM SelectedItems WHERE item_id = ? AND addOnIds= ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(itemId), String.valueOf(addOnId)});
        if (cursor.moveToFirst()) {
            resourceId=cursor.getString(cursor.getColumnIndex("resource_id"));
        }
        closeDatabase(cursor);
        return ((resourceId != null) && (!resourceId.isEmpty()) ? resourceId : "");
    }

    /**
     * Totals quantity across all cart rows, with zero-quantity rows adding nothing. SUM over an
     * empty table still yields one row holding NULL, so moveToFirst succeeds even then.
     */
    public int getQuantity(){
        int quantity=0;
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor=db.rawQuery("SELECT SUM(quantity) FROM SelectedItems",null);
        if (cursor.moveToFirst()) quantity = cursor.getInt(0);
        closeDatabase(cursor);
        return quantity;
    }

    /**
     * Adds up item_price, which update_items keeps as quantity times unit price for each row.
     */
    public double getSubTotal(){
        double price=0;
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor=db.rawQuery("SELECT SUM(item_price) FROM SelectedItems",null);
        if (cursor.moveToFirst()) price = cursor.getDouble(0);
        closeDatabase(cursor);
        return price;
    }

    /**
     * Sums quantity over every row of this item, one row per add-on variant; for example, rows of
     * 2 and 3 give 5. The running sum is a double that is cast to int at the end, and no rows give
     * 0.
     */
    public int getQuantity(String item_id){
        double quantity=0;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT quantity FROM SelectedItems WHERE item_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item_id)});
        if (cursor.moveToFirst()) {
            do {
                quantity = quantity + cursor.getDouble(cursor.getColumnIndex("quantity"));
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return (int)quantity;
    }
    /**
     * Returns the local row id for a resource id, or 0 when no row matches.
     */
    public int getItemIdByResource(String resourceId){
        int itemId=0;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT id FROM SelectedItems WHERE resource_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(resourceId)});
        if (cursor.moveToFirst()) {
            itemId=cursor.getInt(cursor.getColumnIndex("id"));
        }
        closeDatabase(cursor);
        return itemId;
    }

    /**
     * Same as getItemIdByResource, but keyed by item and add-on string; returns 0 when nothing
     * matches.
     */
    public int getItemIdByAddOn(String item_id,String addOnId){
        int itemId=0;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT id FROM SelectedItems WHERE item_id = ? AND addOnIds= ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item_id), String.valueOf(addOnId)});
        if (cursor.moveToFirst()) {
            itemId=cursor.getInt(cursor.getColumnIndex("id"));
        }
        closeDatabase(cursor);
        return itemId;
    }
    /**
     * Collects the add-on strings of every row for the item, skipping null and blank ones, so a
     * variant without add-ons adds nothing to the list.
     */
    public ArrayList<String> getAddOnIdsOfItem(String item_id){
        ArrayList<String> addOnIds=new ArrayList<>();
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT addOnIds FROM SelectedItems WHERE item_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item_id)});
        if (cursor.moveToFirst()) {
            do{
                String id=cursor.getString(cursor.getColumnIndex("addOnIds"));
                if((id!=null)&&(!id.trim().isEmpty()))
                addOnIds.add(id);
            }
            while (cursor.moveToNext());

        }
        closeDatabase(cursor);
        return addOnIds;
    }

    /**
     * Maps the first row for this item and add-on pair onto a LocalCartItem, or returns null when
     * there is none. Zero-quantity rows are not filtered out, and reorderId is not read here,
     * unlike in getSelectedItems.
     */
    public LocalCartItem getCartItem(String item_id,String addOnId) {
        LocalCartItem cartItem = null;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT * FROM SelectedItems WHERE item_id = ? AND addOnIds= ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item_id), String.valueOf(addOnId)});
        if (cursor.moveToFirst()) {
            cartItem = new LocalCartItem();
            cartItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            cartItem.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
            cartItem.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            cartItem.setCoupon(cursor.getString(cursor.getColumnIndex("Coupon")));
            cartItem.setResource_id(cursor.getString(cursor.getColumnIndex("resource_id")));
            cartItem.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
            cartItem.setAddOnIds(cursor.getString(cursor.getColumnIndex("addOnIds")));
            cartItem.setAddOnData(cursor.getString(cursor.getColumnIndex("addOnData")));
            cartItem.setItemPrice(cursor.getDouble(cursor.getColumnIndex("item_price")));
            cartItem.setOffer(cursor.getString(cursor.getColumnIndex("offer")));
        }
        closeDatabase(cursor);
        return cartItem;

    }


    /**
     * Same mapping as getCartItem but found by resource id; returns null when missing, and rows
     * with quantity 0 are included.
     */
    public LocalCartItem getLocalCartItemByResourceID(String resourceId){
        LocalCartItem cartItem = null;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT * FROM SelectedItems WHERE resource_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(resourceId)});
        if (cursor.moveToFirst()) {
            cartItem = new LocalCartItem();
            cartItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            cartItem.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
            cartItem.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
            cartItem.setCoupon(cursor.getString(cursor.getColumnIndex("Coupon")));
            cartItem.setResource_id(cursor.getString(cursor.getColumnIndex("resource_id")));
            cartItem.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
            cartItem.setAddOnIds(cursor.getString(cursor.getColumnIndex("addOnIds")));
            cartItem.setAddOnData(cursor.getString(cursor.getColumnIndex("addOnData")));
            cartItem.setItemPrice(cursor.getDouble(cursor.getColumnIndex("item_price")));
            cartItem.setOffer(cursor.getString(cursor.getColumnIndex("offer")));
        }
        closeDatabase(cursor);
        return cartItem;
    }

    /**
     * Sets isServerUpdated to 1, so getItemTobeUpdateToServer and getBulkUpdateItemFromLocalDb
     * skip this row from then on, and stores the resource id given for it.
     */
    public void updateServerSyncStatus(int id,String resource_id){
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("isServerUpdated",1);
        values.put("resource_id",resource_id);
        db.update("SelectedItems", values, "id" + "='" + id + "'", null);
        closeDatabase(null);
    }

    /**
     * Zeroes the row and marks it unsynced instead of deleting it. getSelectedItems then hides it.
     * The next getBulkUpdateItemFromLocalDb either sends it with quantity 0, if it has a resource
     * id, or deletes it, if it has none.
     */
    public void clearUnAvailabelItemFromCart(int id){
        SQLiteDatabase db = manager.openDatabase();
        ContentValues values = new ContentValues();
        values.put("isServerUpdated",0);
        values.put("quantity",0);
        db.update("SelectedItems", values, "id" + "='" + id + "'", null);
        closeDatabase(null);
    }

    /**
     * Only rows with quantity above 0 appear. The key is item_id joined to the addOnIds text: for
     * example, "12" and "5,7" give "125,7", and a null addOnIds appends the text "null". A later
     * row with the same key replaces an earlier one in the map.
     */
    public HashMap<String,LocalCartItem> getSelectedItems() {
        HashMap<String,LocalCartItem> items = new HashMap<>();
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SelectedItems WHERE quantity > 0", null);
        if (cursor.moveToFirst()) {
            do {
                LocalCartItem item = new LocalCartItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
                item.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
                item.setCoupon(cursor.getString(cursor.getColumnIndex("Coupon")));
                item.setResource_id(cursor.getString(cursor.getColumnIndex("resource_id")));
                item.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
                item.setAddOnIds(cursor.getString(cursor.getColumnIndex("addOnIds")));
                item.setAddOnData(cursor.getString(cursor.getColumnIndex("addOnData")));
                item.setItemPrice(cursor.getDouble(cursor.getColumnIndex("item_price")));
                item.setReorderId(cursor.getString(cursor.getColumnIndex("reorderId")));
                item.setOffer(cursor.getString(cursor.getColumnIndex("offer")));
                String addonId=cursor.getString(cursor.getColumnIndex("addOnIds"));
                items.put(item.getItem_id()+""+addonId, item);
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return items;
    }








    /**
     * Returns every row still flagged 0, including zero-quantity rows, in cursor order.
     */
    public ArrayList<LocalCartItem> getItemTobeUpdateToServer() {
        ArrayList<LocalCartItem> items = new ArrayList<LocalCartItem>();
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SelectedItems WHERE isServerUpdated=0", null);
        if (cursor.moveToFirst()) {
            do {
                LocalCartItem item = new LocalCartItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
                item.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
                item.setCoupon(cursor.getString(cursor.getColumnIndex("Coupon")));
                item.setAddOnIds(cursor.getString(cursor.getColumnIndex("addOnIds")));
                item.setAddOnData(cursor.getString(cursor.getColumnIndex("addOnData")));
                item.setResource_id(cursor.getString(cursor.getColumnIndex("resource_id")));
                item.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
                item.setItemPrice(cursor.getDouble(cursor.getColumnIndex("item_price")));
                item.setReorderId(cursor.getString(cursor.getColumnIndex("reorderId")));
                item.setOffer(cursor.getString(cursor.getColumnIndex("offer")));
                items.add(item);
            } while (cursor.moveToNext());
        }
        closeDatabase(cursor);
        return items;
    }

    /**
     * Builds the basket request from every unsynced row, deleting some rows while the cursor is
     * still open; the header comes from getBulkUpdateObject.
     */
    public BulkBasketInput getBulkUpdateItemFromLocalDb() {
        BulkBasketInput input = getBulkUpdateObject();
        ArrayList<BulkBasketItemInput> itemInputList = new ArrayList<>();
        SQLiteDatabase db = manager.openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM SelectedItems WHERE isServerUpdated=0", null);
        if (cursor.moveToFirst()) {
            do {
                long item_id=cursor.getLong(cursor.getColumnIndex("item_id"));
                int id=cursor.getInt(cursor.getColumnIndex("id"));
                int quantity=cursor.getInt(cursor.getColumnIndex("quantity"));
                long resourceId=cursor.getLong(cursor.getColumnIndex("resource_id"));
                // Gson returns null for a null or empty addOnData string, and getBulkItemObject
                // then leaves addons unset.
                AddOnSelectionList addOnSelectionList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("addOnData")), AddOnSelectionList.class);
                long reorderId=cursor.getLong(cursor.getColumnIndex("reorderId"));
                // rows with no quantity that were never sent to the server are simply dropped
                if((quantity>0)||(resourceId>0)) {
                    // For example, a row with quantity 0 and resource id 88 is still sent with
                    // quantity 0, while quantity 0 with resource id 0 takes the delete branch.
                    itemInputList.add(getBulkItemObject(item_id, id, resourceId, addOnSelectionList, quantity,reorderId));
                }else{
                    db.delete("SelectedItems", "id"+"=" + id, null);
                }
            } while (cursor.moveToNext());
        }
        // The list is set even when empty, so a request with no items comes back when nothing is
        // pending.
        input.setItems(itemInputList);
        closeDatabase(cursor);
        // Prints the full request JSON to standard output on every call.
        System.out.println("input:"+new Gson().toJson(input));
        return input;
    }

    /**
     * Fills the basket header: order type "online", the app name from AppConstants, and the basket
     * id from the "resourceid" preference. That preference is parsed as a long and becomes 0 when
     * empty; a non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    private BulkBasketInput getBulkUpdateObject(){
        BulkBasketInput input=new BulkBasketInput();
        input.setOrderType("online");
        input.setAppName(AppConstants.getAppName());
        String resourceId= GlobalPreferences.getString("resourceid");
        if(!resourceId.isEmpty()) {
            input.setId(Long.parseLong(resourceId));
        }else{
            input.setId(0);
        }
        return input;
    }
    /**
     * Copies the arguments onto one request item: item_id is set as the id, tableUniqueId is the
     * local row id, and cartItemId is the stored resource id. Addons are set only when a selection
     * list was parsed.
     */
    private BulkBasketItemInput getBulkItemObject(long item_id,int tableUniqueId,long cartItemId,AddOnSelectionList addOnSelectionList,int quantity,long reOrderItemId){
        BulkBasketItemInput input=new BulkBasketItemInput();
        input.setId(item_id);
        input.setTableUniqueId(tableUniqueId);
        input.setCartItemId(cartItemId);
        if(addOnSelectionList!=null){
            input.setAddons(addOnSelectionList.getAddons());
        }

        input.setQuantity(quantity);
        input.setReOrderItemId(reOrderItemId);
        return input;
    }


    /**
     * Builds one request item for the row with this resource id, using the caller's quantity
     * rather than the stored one, and writes nothing back. resourceId must parse as a long, or
     * NumberFormatException is thrown; the result is null when no row matches.
     */
    public BulkBasketItemInput getCartItemToUpdate(String resourceId,int quantity) {
        BulkBasketItemInput cartItem = null;
        SQLiteDatabase db = manager.openDatabase();
        String query = "SELECT * FROM SelectedItems WHERE resource_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(resourceId)});
        if (cursor.moveToFirst()) {
            long item_id=cursor.getLong(cursor.getColumnIndex("item_id"));
            int id=cursor.getInt(cursor.getColumnIndex("id"));
            AddOnSelectionList addOnSelectionList = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("addOnData")), AddOnSelectionList.class);
            long reorderId=cursor.getLong(cursor.getColumnIndex("reorderId"));
            cartItem =getBulkItemObject(item_id,id,Long.parseLong(resourceId),addOnSelectionList,quantity,reorderId);

        }
        closeDatabase(cursor);
        return cartItem;

    }





    /**
     * Empties the whole cart table at once, without sending anything.
     */
    public void deleteSelectedItemsTable() {
        SQLiteDatabase db = manager.openDatabase();
        db.execSQL("DELETE FROM SelectedItems");
        closeDatabase(null);
    }
    /**
     * Deletes one cart row by local id, whatever its quantity or sync flag.
     */
    public void deleteSelectedRow(int  id) {
        SQLiteDatabase db = manager.openDatabase();
        db.delete("SelectedItems","id"+"="+id , null);
        closeDatabase(null);
    }

    /**
     * Each store is inserted inside its own try, so a failing entry, such as one whose getHost()
     * returns null, is printed and the remaining entries still go in. Entries whose host equals
     * the fixed host in the check, ignoring case, are skipped. CONFLICT_IGNORE keeps the existing
     * row when an insert would break a table constraint, instead of replacing it.
     */
    public void insertStoreList(ArrayList<StoreList> storeLists) {
        try {
            SQLiteDatabase db = manager.openDatabase();
            for (int i = 0; i < storeLists.size(); i++) {
                try {
                    if (!storeLists.get(i).getHost().equalsIgnoreCase("ordering-platform.example")) {
                        ContentValues values = new ContentValues();
                        values.put("storeId", storeLists.get(i).getId());
                        values.put("host", storeLists.get(i).getHost());
                        values.put("name", storeLists.get(i).getName());
                        values.put("phone", storeLists.get(i).getPhone());
                        db.insertWithOnConflict("StoreList", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase(null);
    }
    /**
     * Removes every store row; an SQLException is printed, and closeDatabase still runs after it.
     */
    public void clearUserStoreList() {
        try {
            SQLiteDatabase db = manager.openDatabase();
            db.execSQL("DELETE FROM StoreList");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        closeDatabase(null);
    }
    /**
     * Counts rows by loading the full table into a cursor and reading getCount.
     */
    public int getStoreSize() {
        SQLiteDatabase db = manager.openDatabase();
        int count;
        Cursor cursor = db.rawQuery("SELECT  * FROM StoreList", null);
        count = cursor.getCount();
        closeDatabase(cursor);
        return count;
    }


    /**
     * Returns the first matching storeId. It returns "" when the host has no row, the value is
     * null or empty, or the query throws.
     */
    public String getStoreId(String host) {
        String storeId = "";
        try {
            SQLiteDatabase db = manager.openDatabase();
            String query = "SELECT storeId FROM StoreList WHERE host = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(host)});
            if (cursor.moveToFirst()) {
                storeId = cursor.getString(cursor.getColumnIndex("storeId"));
            }
            closeDatabase(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (storeId != null) && (!storeId.isEmpty()) ? storeId : "";
    }

    /**
     * Same pattern as getStoreId, reading the name column.
     */
    public String getStoreName(String host) {
        String storeName = "";
        try {
            SQLiteDatabase db = manager.openDatabase();
            String query = "SELECT name FROM StoreList WHERE host = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(host)});
            if (cursor.moveToFirst()) {
                storeName = cursor.getString(cursor.getColumnIndex("name"));
            }
            closeDatabase(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (storeName != null) && (!storeName.isEmpty()) ? storeName : "";
    }

    /**
     * Reads the phone column for the host, with the same "" rule as getStoreId.
     */
    public String getStorePhoneName(String host) {
        String storePhone = "";
        try {
            SQLiteDatabase db = manager.openDatabase();
            String query = "SELECT phone FROM StoreList WHERE host = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(host)});
            if (cursor.moveToFirst()) {
                storePhone = cursor.getString(cursor.getColumnIndex("phone"));
            }
            closeDatabase(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (storePhone != null) && (!storePhone.isEmpty()) ? storePhone : "";
    }

    /**
     * Replaces the cached menu items of one store. The store id comes from the PREFERENCE_STORE_ID
     * preference; that store's old rows are deleted, then each item is inserted with the same id,
     * so rows of other stores are kept. An exception is printed and ends the loop, leaving the
     * items inserted so far.
     */
    public void insertMenuItem(ArrayList<Items> items) {
        try {
            String storeId= GlobalPreferences.getString("PREFERENCE_STORE_ID");
            SQLiteDatabase db = manager.openDatabase();
            db.delete("menuItem", "storeId=?", new String[]{String.valueOf(storeId)});
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("itemId",items.get(i).getId());
                values.put("delivery", items.get(i).getDelivery());
                values.put("collection", items.get(i).getCollection());
                values.put("catgory_delivery", items.get(i).getCatgory_delivery());
                values.put("category_collection", items.get(i).getCategory_collection());
                values.put("subcat_delivery", items.get(i).getSubcat_delivery());
                values.put("subcat_collection", items.get(i).getSubcat_collection());
                values.put("storeId", storeId);
                db.insert("menuItem", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase(null);
    }


    /**
     * Looks only within the store in PREFERENCE_STORE_ID, so the same itemId cached for another
     * store is not returned. Returns null when the item is not found or the query throws.
     */
    public Items getMenuItem(String item_Id) {
        Items item=null;
        String storeId= GlobalPreferences.getString("PREFERENCE_STORE_ID");
        try {
            SQLiteDatabase db = manager.openDatabase();
            String query = "SELECT * FROM menuItem WHERE itemId = ? AND storeId=?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(item_Id), String.valueOf(storeId)});
            if (cursor.moveToFirst()) {
                item=new Items();
                item.setId(cursor.getString(cursor.getColumnIndex("itemId")));
                item.setCollection(cursor.getString(cursor.getColumnIndex("collection")));
                item.setDelivery(cursor.getString(cursor.getColumnIndex("delivery")));
                item.setCategory_collection(cursor.getString(cursor.getColumnIndex("category_collection")));
                item.setCatgory_delivery(cursor.getString(cursor.getColumnIndex("catgory_delivery")));
                item.setSubcat_collection(cursor.getString(cursor.getColumnIndex("subcat_collection")));
                item.setSubcat_delivery(cursor.getString(cursor.getColumnIndex("subcat_delivery")));
            }
            closeDatabase(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Wipes the table and inserts the given list, so the table matches the latest list; an empty
     * list leaves it empty.
     */
    public void insertCategories(ArrayList<ReviewCategories> reviewCategories){
        SQLiteDatabase db = manager.openDatabase();
        db.execSQL("DELETE FROM reviewCategories");
        for (int i = 0; i < reviewCategories.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("category_id", reviewCategories.get(i).getId());
            values.put("category_name", reviewCategories.get(i).getName());
            db.insert("reviewCategories", null, values);
        }
        closeDatabase(null);
    }

    /**
     * Returns at most three categories, in whatever order SQLite yields them without ORDER BY. If
     * an exception is thrown, the categories read before it are returned.
     */
    public ArrayList<ReviewCategories> getReviewCategories() {
        ArrayList<ReviewCategories> reviewCategories = new ArrayList<>();
        try {
            SQLiteDatabase db = manager.openDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM reviewCategories LIMIT 3", null);
            if (cursor.moveToFirst()) {
                do {
                    ReviewCategories category = new ReviewCategories();
                    category.setId(cursor.getInt(cursor.getColumnIndex("category_id")));
                    category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                    reviewCategories.add(category);
                } while (cursor.moveToNext());
            }
            closeDatabase(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviewCategories;
    }

    /**
     * Releases the database through the manager, then closes the cursor if one was passed;
     * write-only methods pass null because they hold no cursor.
     */
    private void closeDatabase(Cursor cursor) {
        manager.closeDatabase();
        if (cursor != null) {
            cursor.close();
        }
    }


}
