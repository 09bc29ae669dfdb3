/*
 * Central holder of fixed key strings, numeric ids and process-wide mutable state shared across
 * the app. Most members are compile-time string keys used to store and look up values, for example
 * through GlobalPreferences as getUserToken, setUserToken and BottomBasketView do. A smaller set
 * of static fields (database name, app name, base and web addresses, Google auth id, callbacks and
 * screen flags) only hold values after something calls their setter or assigns them. Code reading
 * these fields must therefore run after the setters, or it will see their initial values.
 */
package utilities;

public class AppConstants {
    public static final String LAST_LOCAL_UPDATED_DATE = "LAST_LOCAL_UPDATED_DATE";
    public static final String IS_FIRST_LIVE_CHAT = "IS_FIRST_LIVE_CHAT";
    public static final String SYNC_MENU = "syncMenu";
    public static final String CASH_AND_CARRY = "CASH_AND_CARRY";
    public static final String LIVE_CHAT = "LiveChat";

    /**
     * Three API base addresses and a sign-on address are kept as constants, but getBaseUrl returns
     * only what setBaseUrl last stored, so picking an environment means passing one of these to
     * setBaseUrl.
     */
    public static final String PRE_PRODUCTION_BASE_URL = "https://api-test.vendor.example/";
    public static final String SIT_BASE_URL = "https://qa-api.vendor.example/";

    public static final String PRODUCTION_BASE_URL = "https://api.vendor.example/";
    public static final String SSO_BASE_URL = "https://sso.vendor.example/";


    public static final String DELIVERY = "delivery";
    public static final String COLLECTION = "collection";
    /**
     * Starts as an empty string rather than null, unlike APP_NAME, BASE_URL and WEB_URL, which
     * stay null until their setters run.
     */
    private static String DATABASE_NAME = "";
    /**
     * Store detail keys are plain text, so changing a value breaks any code still reading or
     * writing under the old text.
     */
    public static final String STORE_INFO = "takeaway_info";
    public static final String STORE_NAME = "takeawayname";
    public final static String STORE_STREET = "street";
    public final static String STORE_TOWN = "town";
    public final static String STORE_DOOR_NUMBER = "number";
    public final static String STORE_POSTCODE = "store_postcode";
    public final static String STORE_PHONE = "store_phone";
    public final static String STORE_EMAIL = "store_email";
    public final static String STORE_OPENING_HOURS_DATA = "opening_hours_data";
    public final static String STORE_LNG = "lng";
    public final static String STORE_LAT = "lat";
    public final static String STORE_DELIVERY_TIME = "delivery_time";
    public final static String STORE_COLLECTION_TIME = "collection_time";
    public final static String STORE_MIN_ORDER = "min_order";
    public final static String STORE_DELIVERY_CHARGE = "delivery_charge";
    public final static String STORE_DISCOUNT = "takeawaydiscount";
    public final static String STORE_STATUS_DELIVERY = "store_status_delivery";
    public final static String STORE_STATUS_COLLECTION = "store_status_collection";
    public final static String STORE_ONLINE_MESSAGE = "online_msg";
    public final static String STORE_URL = "url";
    public final static String STORE_CITY = "city";
    public final static String STORE_LOGO_URL = "takeaway_logo";
    public final static String STORE_BANNER_URL = "takeaway_banner";
    /**
     * Read through GlobalPreferences by BottomBasketView, which upper-cases its first character,
     * so the stored value must be non-empty whenever IS_ORDERTYPE_SELECTED is true.
     */
    public final static String ORDER_TYPE = "ordertype";
    public static final String IS_DOWNLOAD_MENU = "IS_DOWNLOAD_MENU";
    public static final String IS_MENU_DOWNLOADED = "IS_MENU_DOWNLOADED";
    public static final String IS_STORE_DATA_DOWNLOADED = "IS_STORE_DATA_DOWNLOADED";
    public static final String HOST = "takeawayhost";
    public static final String LANDLINE = "landline";
    public static final String STOCK_HUB = "STOCKHUB";
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    /**
     * Platform, policy and product ids are fixed distinct ints; any lookup keyed on them depends
     * on each staying unique within its group.
     */
    public static final int GDPR_PLATFORM_ID = 3;
    /**
     * These payment words are separate from CARD_PAYMENT and CASH_PAYMENT below, which are numeric
     * codes held as strings, so the two sets are not interchangeable.
     */
    public static final String CUSTOMER_CASH_PAYMENT = "CASH";
    public static final String CUSTOMER_CARD_PAYMENT = "CARD";
    /**
     * Assigned from outside and invoked by BottomBasketView just before it opens the basket;
     * BottomBasketView skips the call when it is null.
     */
    public static BasketCallback mBasketCallback;

    /**
     * Table booking keys come in a base and a second-slot pair for start and end times, so code
     * handling one slot needs the matching pair of keys.
     */
    public static final String STORE_START_TIME_TABLE_BOOKING = "start_time_table_booking";
    public static final String STORE_START_TIME_TABLE_BOOKING_SLOT2 = "start_time_table_booking_slot2";
    public static final String STORE_END_TIME_TABLE_BOOKING = "end_time_table_booking";
    public static final String STORE_END_TIME_TABLE_BOOKING_SLOT2 = "end_time_table_booking_slot2";
    public static final String STORE_ONLINE_CLOSED_TILL = "online_closed_till";
    public static final String STORE_ONLINE_CLOSED_MESSAGE = "online_closed_message";
    public static final String STORE_OPEN_HOURS_TYPE = "open_hours_type";
    public static final String STORE_INTERVAL_TABLE_BOOKING = "interval_table_booking";
    public static final String STORE_DESC = "store_description";
    public static final String GDPR_CONSENT_TYPE = "CUSTOM";
    public static final String GDPR_CONSENT_BY = "CUSTOMER";
    public static final int GDPR_POLICY_ID_TERMS = 1;
    public static final int GDPR_POLICY_ID_ALLERGY = 2;
    public static final int GDPR_POLICY_ID_PROMOTION = 3;
    public static final int GDPR_POLICY_ID_PRIVACY = 4;
    public static final int ADDRESS_LIMIT = 100;
    public static final String CASH_AND_CARRY_GOOGLE_SERVER_AUTH_ID = "YOUR_CASH_AND_CARRY_GOOGLE_SERVER_CLIENT_ID";
    public static final String OPTIONAL_UPDATE = "OPTIONAl_UPDATE";
    public static final String FORCE_UDPATE = "FORCE_UPDATE";
    public static final String NAVIGATE_TO_REORDER = "NAVIGATE_TO_REORDER";

    private static String WEB_URL;
    /**
     * Non-final, unlike the API base addresses, so any code can reassign these web view addresses
     * at runtime and every later reader sees the new value.
     */
    public static String PRODUCTION_WEB_VIEW_URL = "http://order.shop.example/";
    public static String SSO_WEB_VIEW_URL = "http://order.vendor.example/";
    private static String APP_NAME;
    private static String BASE_URL;
    /**
     * These are key names under which addresses are stored, not the addresses themselves, which
     * live in the WEB_URL and BASE_URL fields.
     */
    public static final String CONFIG_WEB_URL = "config_web_url";
    public static final String CONFIG_BASE_URL = "config_base_url";
    /**
     * Codes are strings, so they must be compared with equals on strings, not as ints.
     */
    public static final String CARD_PAYMENT = "3";
    public static final String CASH_PAYMENT = "0";

    public static final String GOOGLE_SERVER_AUTH_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";
    public static final String API_SUCCESS = "success";
    public static final String GDPR_ACCEPTED_CONSENT_ID = "GDPR_ACCEPTED_CONSENT_ID";
    public static final String GDPR_OPT_SUBSCRIPTION = "GDPR_OPT_SUBSCRIPTION";
    public static final String GDPR_ACTION_OPT_IN = "OPT-IN";
    public static final String GDPR_ACTION_OPT_OUT = "OPT-OUT";
    public static final String PREFERENCE_STORE_ID = "PREFERENCE_STORE_ID";
    public static final String GDPR_EXPORT = "EXPORT";
    public static final String GDPR_DELETE = "DELETE";
    public static final String GOOGLE_MESSAGE_ID = "google.message_id";
    private static String USER_TOKEN_STR;
    /**
     * Key under which setUserToken persists the token and getUserToken reads it back.
     */
    public static final String USER_TOKEN = "user_token";
    public static final String LIVE_CHAT_ORDER_ID = "live_chat_order_id";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "surname";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String TYPE = "type";
    public static final String NATIVE_APP = "native_app";
    /**
     * Process-wide mutable flags and callbacks: one static copy is shared by every screen, so a
     * value set by one screen stays visible to all others until reassigned.
     */
    public static boolean isChatIntialiased = false;


    public static final String TRACKING_HOST = "TRACKING_HOST";
    public static final String TRACKING_STORE_ID = "TRACKING_STORE_ID";
    public static final String TRACKING = "TRACKING";

    public static final String REMEMBER_PAYMENT = "remeber_payment";
    public static final String NOTIFICATION = "Notification";
    public static final String LAST_POSTCODE = "LAST_POSTCODE";
    public static final String USER_POSTCODE = "postcode";
    public static final String COUPON_CODE = "coupon";
    public static final String USER_COMMENTS = "user_comment";
    public static final String APP_PROCESS_ID = "APP_PROCESS_ID";
    public static final String APP_TYPE = "app_type";
    public static final String APP_LOGO_IMAGE = "app_logo_image";
    public static final String IS_ORDERTYPE_SELECTED = "IS_ORDERTYPE_SELECTED";
    public static final String IS_ORDER_TYPE_CHANGED = "IS_ORDER_TYPE_CHANGED";
    public static final String MENU_OPTION = "menu_option";
    public static final String MENU_OPTION_GROUP = "menu_option_group";
    public static final String IS_REORDER = "IS_REORDER";
    public static final String IS_SHOWN_EDIT_QUANTITY = "IS_SHOWN_EDIT_QUANTITY";
    public static final String STORE_GIFTTYPE = "gifttype";
    public static final String CASH_PAYMENT_STATUS = "cash_payment";
    public static final String CARD_PAYMENT_STATUS = "card_payment";
    /**
     * Upper-case values, so a case-sensitive equals against lower-case input will not match.
     */
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String IS_PULL_TO_REFRESH_SHOWN = "IS_PULL_TO_REFRESH_SHOWN";
    public static final String ORDER_TRACKING_STORE_NAME = "ORDER_TRACKING_STORE_NAME";
    public static final String ORDER_INFO_ID = "order_info_id";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String IS_SAVED_CARD = "IS_SAVED_CARD";
    public static String navigateToFromLoginScreen = "";
    public static final String IS_SOCIAL_LOGIN = "is_social_login";
    public static final String ADDRESS_LIST_SIZE = "address_list_size";
    public static final String DELIVERY_MENU = "delivery_menu";
    public static final String COLLECTION_MENU = "collection_menu";
    public static final String PROMO = "promo";
    public static final String THEMECOLOR = "theme_color";
    public static final String TOOLBARCOLOR = "nav_bar_color";
    public static final String THEMETEXTCOLOR = "theme_text_color";
    public static final String TOOLBARTEXTCOLOR = "nav_item_color";
    public static ConsentResult mConsentResult;
    public static final String DELIVERY_ADDRESS_ID = "delivery_address_id";
    public static final String WAIT_TIME = "wait";
    public static final String FROM = "from";
    public static final String RESOURCE_ID = "resourceid";
    public static final String STORE_WEB_VIEW = "web_view";
    public static boolean IS_CHAT_SCREEN;
    public static final String CLOSED = "closed";
    public final static String STORE_ONLINE = "online";
    public static final String STORE_REVIEW_CATEGORY = "review_category";
    public static final String STORE_ASK_POSTCODE_FIRST = "ask_postcode_first";
    public static final String STORE_TABLE_BOOKING_SLOT_CHECKBOX = "table_booking_slot_checkbox";
    public final static String STORE_MERCHANT_ID = "merchant_id";
    public final static String STORE_MOBILE_HOME_CONTENT = "mobile_home_content";
    public static final String BOOKING_ALLOWED = "booking_page";
    public static final String SHOW_COLLECTION = "show_collection";
    public static final String SHOW_DELIVERY = "show_delivery";
    /**
     * An IANA zone id, usable directly with TimeZone.getTimeZone or ZoneId.of.
     */
    public static final String UK_TIME_ZONE = "Europe/London";
    public static final int ERROR_PHONE_NO_EXISTS = 422;
    public static final String CUSTOMER_APP = "CUSTOMER";
    public static final String FOODHUB_APP = "FOODHUB";
    public static final String OPEN = "open";
    public static final String IS_FCM_REGISTERED = "fcm_registered";
    public static final int GDPR_PRODUCT_ID_CASH_CARRY = 7;
    public static final int GDPR_PRODUCT_ID_CUSTOMER = 1;
    public static final int GDPR_PRODUCT_ID_FOODHUB = 4;
    public static final String IS_DEVICE_REGISTERED_FOR_NOTIFICATION= "IS_DEVICE_REGISTERED_FOR_NOTIFICATION";

    /**
     * Returns whatever setDatabaseName last stored; callers that open the database before the
     * setter runs get the empty default.
     */
    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static void setDatabaseName(String databseName) {
        DATABASE_NAME = databseName;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static void setAppName(String appName) {
        APP_NAME = appName;
    }

    /**
     * Returns null until setBaseUrl has been called, so network setup must run after
     * configuration.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public static String getWebUrl() {
        return WEB_URL;
    }

    public static void setWebUrl(String webUrl) {
        WEB_URL = webUrl;
    }

    /**
     * Reads from GlobalPreferences rather than the static field, so the result is whatever was
     * last stored under USER_TOKEN, including a value written before the process last restarted if
     * GlobalPreferences keeps it across restarts.
     */
    public static String getUserToken() {
        return GlobalPreferences.getString(USER_TOKEN);
    }

    /**
     * Writes both the static field and GlobalPreferences; getUserToken reads only the
     * GlobalPreferences copy.
     */
    public static void setUserToken(String userToken) {
        AppConstants.USER_TOKEN_STR = userToken;
        GlobalPreferences.putString(USER_TOKEN, userToken);
    }

    /**
     * Null until setGoogleAuthId runs; it is not filled from GOOGLE_SERVER_AUTH_ID or
     * CASH_AND_CARRY_GOOGLE_SERVER_AUTH_ID automatically.
     */
    private static String googleAuthId;

    public static String getGoogleAuthId() {
        return googleAuthId;
    }

    public static void setGoogleAuthId(String googleId) {
        AppConstants.googleAuthId = googleId;
    }
}
