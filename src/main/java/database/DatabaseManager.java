/*
 * Shares one SQLite connection across the app, with a count of its open users. The first
 * openDatabase opens it, later calls reuse it, and closeDatabase closes it only when the last user
 * closes. Callers must pair every openDatabase with one closeDatabase. The inner helper creates
 * the app's tables on first use and, on a version change, drops and recreates all of them, so
 * stored rows do not survive an upgrade.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.t2s.main.BaseActivity;

import utilities.AppConstants;

public class DatabaseManager {

    /**
     * Used whenever AppConstants gives a null or empty database name.
     */
    private static final String DEFAULT_DATABASE_NAME = "proppapizza.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager instance;
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    /**
     * Counts openDatabase calls not yet matched by a closeDatabase.
     */
    private int mOpenCounter = 0;

    private DatabaseManager() {
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the first opener creates or reuses the helper and opens the database; later callers
        // just share mDatabase.
        if (mOpenCounter == 0) {
            Context context = BaseActivity.appInstance.getApplicationContext();
            // a new application instance (app restart) gets a helper bound to its own context
            if (mDatabaseHelper == null || mDatabaseHelper.context != context) {
                mDatabaseHelper = new DatabaseHelper(context);
            }
            // SQLiteOpenHelper runs onCreate or onUpgrade here when the file is new or its version
            // differs.
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        mOpenCounter++;
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // An unmatched close is ignored, so the counter never drops below zero.
        if (mOpenCounter == 0) {
            return;
        }
        mOpenCounter--;
        // For example, after two opens and two closes, the first close leaves the counter at 1 and
        // the database open; the second closes it and clears mDatabase.
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    private static String databaseName() {
        String name = AppConstants.getDatabaseName();
        return (name == null || name.isEmpty()) ? DEFAULT_DATABASE_NAME : name;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;

        DatabaseHelper(Context context) {
            super(context, databaseName(), null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These CREATE TABLE statements have no IF NOT EXISTS, so they rely on running only
            // against a fresh file or after onUpgrade's drops.
            db.execSQL("CREATE TABLE Postcode (id INTEGER PRIMARY KEY AUTOINCREMENT, postcode TEXT)");
            db.execSQL("CREATE TABLE Menu (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, menu TEXT)");
            db.execSQL("CREATE TABLE Optionsgroup (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, optionsgroup TEXT)");
            db.execSQL("CREATE TABLE Options (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, options TEXT)");
            db.execSQL("CREATE TABLE SelectedItems (id INTEGER PRIMARY KEY AUTOINCREMENT, item_id TEXT, itemname TEXT,"
                    + " quantity INTEGER DEFAULT 0, Coupon TEXT, addOnIds TEXT DEFAULT '', addOnData TEXT,"
                    + " item_price REAL DEFAULT 0, isServerUpdated INTEGER DEFAULT 0, resource_id TEXT DEFAULT '',"
                    + " reorderId TEXT DEFAULT '', offer TEXT, isQuantityUpdate INTEGER DEFAULT 0)");
            // StoreList has no id column, and storeId is UNIQUE, so a second row with the same
            // store id is rejected.
            db.execSQL("CREATE TABLE StoreList (storeId TEXT UNIQUE, host TEXT, name TEXT, phone TEXT)");
            db.execSQL("CREATE TABLE menuItem (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId TEXT, storeId TEXT,"
                    + " delivery TEXT, collection TEXT, catgory_delivery TEXT, category_collection TEXT,"
                    + " subcat_delivery TEXT, subcat_collection TEXT)");
            db.execSQL("CREATE TABLE reviewCategories (category_id INTEGER, category_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This list must name every table that onCreate makes; otherwise a leftover table
            // would make its CREATE TABLE fail after an upgrade.
            String[] tables = {"Postcode", "Menu", "Optionsgroup", "Options", "SelectedItems", "StoreList", "menuItem",
                    "reviewCategories"};
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
