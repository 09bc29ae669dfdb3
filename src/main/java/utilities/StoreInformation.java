/*
 * Copies a downloaded StoreData object into BaseActivity.sharedPreferences under fixed keys, saves
 * its review categories through DatabaseOperation, and decides whether the menu must be downloaded
 * again. The writes are split into separate try blocks, so a failure in one group, such as a null
 * nested object, drops only the rest of that group. Everything put before that point is still
 * committed once at the end, together with IS_STORE_DATA_DOWNLOADED.
 */
package utilities;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import model.AppConfig;
import model.OpeningHoursData;
import model.StoreData;
import model.StoreSettingsData;

public class StoreInformation {
	/**
	 * Takes Object but needs a StoreData; any other type fails the cast, and the outer catch
	 * leaves the preferences unchanged.
	 */
	public void setPrefrenceData(Object object){
		try {
			DatabaseOperation operation = DatabaseOperation.getInstance();
			StoreData storeData = (StoreData)object;
			SharedPreferences.Editor editor = BaseActivity.sharedPreferences.edit();
			// Inside this block the first exception stops every later put in it. For example, a
			// null online closed message throws at isEmpty and skips online_closed_till through
			// app_logo_image, while the keys put before it stay.
			try {
				editor.putString("PREFERENCE_STORE_ID", storeData.getId());
				editor.putString("takeawayhost", storeData.getHost());
				editor.putString("wait", storeData.getWait());
				editor.putString("takeawayname", storeData.getName());
				editor.putString("url", storeData.getUrl());
				editor.putString("store_email", storeData.getEmail());
				editor.putString("takeaway_info", storeData.getDescription());
				editor.putString("number", storeData.getNumber());
				editor.putInt("promo", storeData.getPromo());
				editor.putString("street", storeData.getStreet());
				editor.putString("city", storeData.getCity());
				editor.putString("town", storeData.getTown());
				editor.putString("booking_page", storeData.getBooking_page());
				editor.putString("store_postcode", storeData.getPostcode());
				editor.putString("gifttype", storeData.getGifttype());
				editor.putString("takeawaydiscount", storeData.getDiscount());
				editor.putString("merchant_id", storeData.getMerchant_id());
				editor.putString("cash_payment", storeData.getCash_payment());
				editor.putString("card_payment", storeData.getCard_payment());
				editor.putString("online", storeData.getOnline());
				editor.putString("online_msg", storeData.getOnline_msg());
				// An empty closed message is replaced by the app's delivery_collection_closed
				// string.
				if(!storeData.getOnline_closed_message().isEmpty()) {
					editor.putString("online_closed_message", storeData.getOnline_closed_message());
				}else{
					editor.putString("online_closed_message",BaseActivity.appInstance.getString(R.string.delivery_collection_closed));
				}
				editor.putString("online_closed_till", storeData.getOnline_closed_till());
				editor.putString("store_phone", storeData.getPhone());
				editor.putString("min_order", storeData.getMin_order());
				editor.putString("delivery_charge", storeData.getDelivery_charge());
				editor.putString("open_hours_type", storeData.getOpen_hours_type());
				editor.putString("ask_postcode_first", storeData.getAsk_postcode_first());
				editor.putString("delivery_time", storeData.getDelivery_time());
				editor.putString("collection_time", storeData.getCollection_time());
				editor.putString("lat", storeData.getLat());
				editor.putString("lng", storeData.getLng());
				editor.putString("start_time_table_booking", storeData.getStart_time_table_booking());
				editor.putString("end_time_table_booking", storeData.getEnd_time_table_booking());
				editor.putString("start_time_table_booking_slot2", storeData.getStart_time_table_booking_slot2());
				editor.putString("end_time_table_booking_slot2", storeData.getEnd_time_table_booking_slot2());
				editor.putString("table_booking_slot_checkbox", storeData.getTable_booking_slot_checkbox());
				editor.putString("interval_table_booking", storeData.getInterval_table_booking());
				editor.putString("show_delivery", storeData.getShow_delivery());
				editor.putString("show_collection", storeData.getShow_collection());
				// Without a store status the two status keys are not written, so values from an
				// earlier call remain.
				if (storeData.getStore_status() != null) {
					editor.putString("store_status_delivery", storeData.getStore_status().getDelivery());
					editor.putString("store_status_collection", storeData.getStore_status().getCollection());
				}
				editor.putString("app_logo_image",storeData.getImages().getApp_logo_image_url());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				AppConfig config = ((StoreData)object).getApp_config();
				// Theme keys are written only when the config exists; otherwise earlier values
				// remain.
				if(config != null){
					editor.putString("native_app", config.getNative_app());
					editor.putString("mobile_home_content", config.getMobile_home_content());
					editor.putString("theme_color", config.getTheme_color());
					editor.putString("theme_text_color", config.getTheme_text_color());
					editor.putString("nav_bar_color", config.getNav_bar_color());
					editor.putString("nav_item_color", config.getNav_item_color());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// review_category is stored only if inserting the categories did not throw.
				operation.insertCategories(((StoreData)object).getReview_categories());
				editor.putString("review_category", storeData.getReview_category());
			}catch(Exception e){
				e.printStackTrace();
			}

			// Compares the stored sync value for this host with the new one, ignoring case. A
			// stored "5" and a new "5" clear IS_DOWNLOAD_MENU; a new "6" sets it and saves "6"
			// under "syncMenu" plus the host. This block has no try of its own, so an exception
			// here reaches the outer catch and skips the commit, losing every key put above.
			if (GlobalPreferences.getString("syncMenu"+storeData.getHost()).equalsIgnoreCase(storeData.getSyncMenu())) {
				editor.putBoolean("IS_DOWNLOAD_MENU", false);
			} else {
				editor.putBoolean("IS_DOWNLOAD_MENU", true);
				editor.putString("syncMenu"+storeData.getHost(), storeData.getSyncMenu());
			}
			try {
				StoreSettingsData setting = ((StoreData)object).getSetting();
				editor.putString("takeaway_logo", setting.getLogo_url());
				editor.putString("takeaway_banner", setting.getBanner_url());
				editor.putString("web_view", setting.getWeb_view());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try{
				OpeningHoursData openingHours = ((StoreData)object).getOpening_hours();
				// Opening hours are stored as one Gson JSON string rather than as separate keys.
				editor.putString("opening_hours_data",(new Gson()).toJson(openingHours));
			} catch (Exception e) {
				e.printStackTrace();
			}

			editor.putBoolean("IS_STORE_DATA_DOWNLOADED", true);
			// commit writes synchronously; its boolean success result is ignored.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
