/*
 * Static helpers shared across the app's screens: dialogs and a loading overlay, server error
 * display, date, price and postcode formatting, preference-based checks for login, payment and
 * store status, push-token registration, and a live-chat message observer. Most helpers reach the
 * running activity through BaseActivity.appInstance and read settings through GlobalPreferences,
 * so both must be set up before these helpers are used. Each dialog helper that tracks its dialog
 * keeps it in a static field (alertDialog, confirmDialog, mProgressDialog) and dismisses the one
 * still showing before replacing it. The chat observer is registered by startChatListner and
 * removed by stopChatListner, and it fills chatNotificationsList, which drives the unread badge.
 * checkResponse ties several of these together: it hides the loading dialog, extracts a message
 * with getErrorMessage, and then either offers to clear the cart or shows a Snackbar.
 */
package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import apiinterface.Apiclient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;
import com.t2s.main.ZopimCustomChatActivity;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.ChatLog;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.widget.ChatWidgetService;

import database.DatabaseOperation;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import model.Responseoutcome;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uifragment.BaseFragment;
import uifragment.MenuListFragment;

public class Utility {

	/**
	 * Shared by alertDialogShow and showNotificationAlert. Each call dismisses the alert still
	 * showing before replacing it, and the OK handler dismisses whatever this field holds at click
	 * time.
	 */
	public static AlertDialog alertDialog;
	private static Dialog confirmDialog;
	/**
	 * Set only by showProgress on the UI thread and dismissed by hideProgress; it keeps its
	 * reference after dismissal.
	 */
	public static Dialog mProgressDialog;
	/**
	 * Holds the last message computed by checkResponse. It is overwritten on every call and may
	 * hold the fallback text rather than the server message.
	 */
	public static String message;
    private static boolean RESET_PREFERENCE = true;

	/**
	 * Written by isNetworkconn with the caller's context before it queries the connectivity
	 * service.
	 */
	static Context context;
	/**
	 * Shared by getCurrentDate and dateIsPast so both format and parse the same day-month-year
	 * form. SimpleDateFormat is not thread-safe, so these calls should not run concurrently.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
	/**
	 * Keeps checkResponse from stacking cart-cleared dialogs. It is reset only from that dialog's
	 * button, so further cart errors are ignored while the dialog is up.
	 */
	private static boolean isClearAlertShown = false;

	/**
	 * Callback for the dialog helpers; which method fires depends on the helper. For example,
	 * show_dialog only ever calls the positive method.
	 */
	public interface DialogClick {

		void onDialogPositiveClick();

		void onDialogNegativeClick();
	}

	// Chat parameters
	public static ArrayList<String> chatNotificationsList = new ArrayList<>();
	/**
	 * Registered with the chat data source by startChatListner. Both callbacks share keyStr, so
	 * updateChatItems must have recorded a key before update can find the newest entry.
	 */
	private static ChatItemsObserver chatItemsObserver = new ChatItemsObserver(BaseActivity.appInstance) {

		// Key of the newest chat row seen, taken as the last key of the sorted item map.
		String keyStr = "";

		@Override
		protected void updateChatItems(TreeMap<String, RowItem> items) {
			// lastKey is the greatest key in TreeMap order. A null or empty map leaves the
			// previously stored key in place.
			if (items != null && items.size() > 0) {
				keyStr = items.lastKey();
			}
		}

		@Override
		protected void update(LinkedHashMap<String, ChatLog> chatLog) {
			super.update(chatLog);
			try {
				// A chat log with no entry for keyStr, or an entry without a type, makes these
				// lookups throw NullPointerException; the catch below absorbs it and the update is
				// skipped. Only agent messages go further.
				if (chatLog.get(keyStr).getType().toString() != null && chatLog.get(keyStr).getType().toString().equalsIgnoreCase("CHAT_MSG_AGENT")) {
					{
						boolean isAppInForground = BaseActivity.isAppInForeground;
						// Each agent message that arrives while the chat screen is closed adds one
						// entry, and the list size is the unread count shown on the badge.
						if (!AppConstants.IS_CHAT_SCREEN) {
							chatNotificationsList.add(chatLog.get(keyStr).getTimestamp().toString());
						}
						// A system notification is posted only when the app is in the background
						// and the chat screen is closed. Its intent reopens the current activity's
						// class with the extra "from" set to "LiveChat".
						if (!isAppInForground && !AppConstants.IS_CHAT_SCREEN) {
							if (BaseActivity.appInstance == null) {
								// Returning here also skips the badge update below, because that
								// update runs through appInstance.
								return;
							}
							NotificationUtils notificationUtils = new NotificationUtils(BaseActivity.appInstance, R.drawable.t2s_logo_small);
							Intent liveChatIntent = new Intent(BaseActivity.appInstance, BaseActivity.appInstance.getClass());
							liveChatIntent.putExtra("from", "LiveChat");
							JsonObject jsonResponse = new JsonObject();
							JsonObject dataJsonResponse = new JsonObject();
							// The payload is built in the {"data": {"title", "message"}} shape
							// that handleDataMessage reads.
							dataJsonResponse.addProperty("title", AppConstants.getAppName() + "- Live Chat");
							dataJsonResponse.addProperty("message", chatLog.get(keyStr).getMessage());
							jsonResponse.add("data", dataJsonResponse);
							notificationUtils.handleDataMessage(jsonResponse, liveChatIntent);
						}
						// The badge view is changed on the UI thread. An empty list or an open
						// chat screen hides the badge instead.
						BaseActivity.appInstance.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (chatNotificationsList.size() > 0 && !AppConstants.IS_CHAT_SCREEN) {
									BaseFragment.notificationCount.setVisibility(View.VISIBLE);
									BaseFragment.notificationCount.setText(String.valueOf(chatNotificationsList.size()));
									// The sound plays on every agent message while the badge is
									// shown, not only on the first one.
									NotificationUtils.playNotificationSound(BaseActivity.appInstance);
								} else {
									BaseFragment.notificationCount.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true as soon as any network reported by the connectivity service is in the CONNECTED
	 * state. A missing manager or missing network info yields false.
	 */
	public static boolean isNetworkconn(Context con) {

		Utility.context = con;

		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr != null) {
			NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Shows a titleless message with a single OK button, replacing any alert still shown by either
	 * alert helper. Any exception while building or showing is printed and swallowed.
	 */
	public static void alertDialogShow(Context con, String message) {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(con).create();
			alertDialog.setTitle("");
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like alertDialogShow but adds a title and a finishing check. con must be an Activity;
	 * otherwise the cast throws, the catch absorbs it, and nothing is shown.
	 */
	public static void showNotificationAlert(Context con, String title, String message) {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(con).create();
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			// Skips showing when the activity is finishing, because it can no longer host the
			// dialog window.
			if (!((Activity) con).isFinishing()) {
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method is to show error message.
	 *
	 * @param response
	 * @param context
	 */
	public static void checkResponse(CoordinatorLayout snackbarContainerLayout, String response, Context context) {

		// A fresh CoordinatorLayout stands in when the caller passes none, so Snackbar.make always
		// receives a non-null view.
		if (snackbarContainerLayout == null) {
			snackbarContainerLayout = new CoordinatorLayout(BaseActivity.appInstance);
		}
		// The loading dialog is dismissed first, since every path below ends the request by
		// showing a message.
		Utility.hideProgress();
		message = Utility.getErrorMessage(response);
		try {
			// A message containing not_found, or equal to one of three fixed texts with case
			// ignored, leads to the cart-cleared dialog instead of a Snackbar.
			if (message.contains("not_found") || message.equalsIgnoreCase("Request Order resource cannot be found")
					|| message.equalsIgnoreCase("Trying to get property of non-object")
					|| message.equalsIgnoreCase("Request cart has no item resource.")) {

				if (!isClearAlertShown) {
					isClearAlertShown = true;
					Utility.show_dialog(context.getString(R.string.cart_cleared_manual), BaseActivity.appInstance, new DialogClick() {

						@Override
						public void onDialogPositiveClick() {

							// The flag is cleared first so a later cart error can show the dialog
							// again; then the selected-items table is emptied.
							isClearAlertShown = false;
							// clear cart
							DatabaseOperation.getInstance().deleteSelectedItemsTable();

							//redirect to home
                            if(GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER")) {
							    // For the customer app type the menu list becomes the new root
							    // fragment. Otherwise preferences are reset and the activity's
							    // back handling runs.
							    Utility.showMenuList();
							}
							else {
								Utility.resetPreference();
							BaseActivity.appInstance.backButtonClick();
							}
						}

						@Override
						public void onDialogNegativeClick() {

						}
					});
				}
			} else if (context.getClass().getName().equals("com.t2s.foodhub.Basket")) {
				// On the basket screen, matched by its class name, the host-field-required message
				// is suppressed. Any other message, even an empty one, goes straight to a
				// Snackbar.
				if (!message.equalsIgnoreCase("The host field is required.")) {
					Snackbar.make(snackbarContainerLayout, message, Snackbar.LENGTH_LONG).show();
				}
			} else {
				// Elsewhere an empty message, such as one from an unparsable response, is replaced
				// with the generic server text.
				if (message.isEmpty()) {
					message = "Unable to reach server. please try later!";
				}
				Snackbar.make(snackbarContainerLayout, message, Snackbar.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure, such as a null context reaching getString or getClass, still ends with
			// the generic Snackbar.
			e.printStackTrace();
			Snackbar.make(snackbarContainerLayout, "Unable to reach server. please try later!", Snackbar.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the menu list on top of the current fragments. Only for a logged-in user are
	 * preferences reset and the takeaway details passed as arguments.
	 */
	public static void redirectToTakeaway(boolean isLoggedIn) {
		MenuListFragment fragment = MenuListFragment.newInstance();
		if (isLoggedIn) {
			Bundle bundle = resetPreference();
			fragment.setArguments(bundle);
		}
		BaseActivity.appInstance.addFragmentOnTop(fragment);
	}

	/**
	 * Unlike redirectToTakeaway, this always resets preferences and makes the menu list the root
	 * fragment.
	 */
	public static void showMenuList() {

		Bundle bundle = resetPreference();
		MenuListFragment fragment = MenuListFragment.newInstance();
		fragment.setArguments(bundle);
		BaseActivity.appInstance.addFragmentAsRoot(fragment);
	}

	/**
	 * A null activity does nothing. Otherwise the work is posted to the UI thread, where any
	 * dialog still showing is replaced by a fresh full-screen, centred loading dialog; a failure
	 * to show is logged rather than thrown.
	 */
	public static void showProgress(final Activity context) {
		if (context != null) {
			try {
				BaseActivity.appInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = getLoadingDialog(context);
						Window window = mProgressDialog.getWindow();
						if (window != null) {
							window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
							window.setGravity(Gravity.CENTER);
						}
						try {
							if (mProgressDialog != null)
								mProgressDialog.show();
						} catch (Exception e) {
							Log.e("B2COrderLib", e.getMessage());
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dismisses the loading dialog only if it is showing, and the field keeps its reference
	 * afterwards. Unlike showProgress, this does not post to the UI thread.
	 */
	public static void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				Log.e("B2COrderLib", e.getMessage());
			}
		}
	}

	/**
	 * Back press can cancel the loading dialog but touching outside cannot. getDialog returns null
	 * for a null context, so context must be non-null here.
	 */
	private static Dialog getLoadingDialog(Context context) {
		Dialog dialog = getDialog(context, R.layout.inflate_loading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Builds a titleless, centred dialog with a transparent window background, a hidden soft
	 * keyboard and the given layout, and makes it uncancelable by default. Returns null for a null
	 * context.
	 */
	public static Dialog getDialog(Context context, int contentViewRes) {
		if (context != null) {
			Dialog dialog = new Dialog(context);
			// requestWindowFeature has to come before setContentView, or Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.setContentView(contentViewRes);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
		return null;
	}

	/**
	 * This method is to get Android SDK Version.
	 *
	 * @return android SDK Version.
	 */
	public static String getAndroidSDKVersion() {
		// Returns the API level number as text; for example, level 28 becomes "28".
		String androidOS = String.valueOf(android.os.Build.VERSION.SDK_INT);
		return androidOS;
	}

	/**
	 * This method is to get Android OS Version.
	 *
	 * @return android OS.
	 */
	public static String getAndroidOSVersion() {
		// The result is "Android " plus the name of the last public field that reflection lists on
		// Build.VERSION_CODES, then a space and the release string. If reflection throws, whatever
		// was built so far is returned.
		String androidOS = "Android ";
		try {
			Field[] fields = Build.VERSION_CODES.class.getFields();
			if (fields.length > 0) {
				androidOS = "Android " + fields[fields.length - 1].getName();
			}
			androidOS = androidOS + " " + android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidOS;
	}

	/**
	 * Formats today with the shared df pattern in the default locale and time zone.
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		String formattedDate = df.format(c.getTime());
		return formattedDate;

	}

	/**
	 * timeFormat is any SimpleDateFormat pattern, such as "HH:mm". A fresh formatter is built per
	 * call, so df is not shared here.
	 */
	public static String getCurrentTime(String timeFormat) {
		SimpleDateFormat df = new SimpleDateFormat(timeFormat, Locale.getDefault());
		Calendar c = Calendar.getInstance();
		String formattedDate = df.format(c.getTime());
		return formattedDate;

	}

	/**
	 * Reformats DatTime from CurrentdateFormat to timeFormat in the default locale. A string that
	 * does not parse yields an empty result.
	 */
	public static String parseDateFormat(String DatTime, String CurrentdateFormat, String timeFormat) {
		SimpleDateFormat originalFormat = new SimpleDateFormat(CurrentdateFormat, Locale.getDefault());
		SimpleDateFormat targetFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
		String formattedDate = "";
		try {
			Date date = originalFormat.parse(DatTime);
			formattedDate = targetFormat.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedDate;

	}

	/**
	 * Both dates go through df, so today is truncated to midnight and times are ignored. The
	 * millisecond gap is converted to whole days with truncation: an eta of yesterday gives 1 and
	 * returns true, today gives 0 and returns false, and a later date gives a negative value and
	 * returns false. An unparsable date counts as past.
	 */
	public static boolean dateIsPast(String eta_date) {
		long difference;
		try {
			Date cartDate = df.parse(eta_date);
			Date currentDate = df.parse(getCurrentDate());

			long diff = currentDate.getTime() - cartDate.getTime();
			difference = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
			System.out.println("Days:" + difference);
		} catch (Exception e) {
			return true;
		}
		return (difference > 0);
	}

	/**
	 * Shows a non-cancelable message dialog with one "Ok" button. The button sits in the negative
	 * slot but calls onDialogPositiveClick, and the negative callback is never called.
	 */
	public static void show_dialog(String message, Context context, final DialogClick back_click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				back_click.onDialogPositiveClick();
			}
		});

		builder.show();

	}

	/**
	 * Loads the logo URL stored under app_logo_image and falls back to the header drawable on a
	 * load error. mainView must contain progressBarLogo, which is hidden when loading ends either
	 * way.
	 */
	public static void loadAppLogo(View mainView, ImageView iv_banner_logo) {

		final ProgressBar progressBar = (ProgressBar) mainView.findViewById(R.id.progressBarLogo);

		try {
			Picasso.with(BaseActivity.appInstance).load(GlobalPreferences.getString("app_logo_image"))
					.error(R.drawable.headerimage).into(iv_banner_logo, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);

				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);

				}
			});
		} catch (Exception e) {
			// If starting the load throws, the bundled header image is loaded instead, with the
			// same progress handling.
			e.printStackTrace();
			Picasso.with(BaseActivity.appInstance).load(R.drawable.headerimage)
					.error(R.drawable.headerimage).into(iv_banner_logo, new Callback() {
				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);

				}

				@Override
				public void onError() {
					progressBar.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * Shows a two-button dialog that back press cannot dismiss, so only a button closes it. Each
	 * button dismisses the dialog and then fires its own callback: negative for the negative
	 * button, positive for the positive one.
	 */
	public static void show_Confirmation_dialog(String message, String positive_button, String negative_button, Context context,
			final DialogClick back_click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				back_click.onDialogNegativeClick();
			}
		});

		builder.setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				back_click.onDialogPositiveClick();
			}
		});

		builder.show();

	}

	/**
	 * Works like show_Confirmation_dialog but is cancelable, so back press closes it without
	 * calling either callback.
	 */
	public static void show_Confirmation_dialog_with_dismissal(String message, String positive_button, String negative_button, Context context,
															   final DialogClick back_click) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton(negative_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				back_click.onDialogNegativeClick();
			}
		});

		builder.setPositiveButton(positive_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				back_click.onDialogPositiveClick();
			}
		});

		builder.show();

	}

	/**
	 * Copies the takeaway keys from GlobalPreferences into the returned Bundle, then writes them
	 * and a set of reset values into BaseActivity.sharedPreferences with a synchronous commit.
	 * Per-order data is cleared: resource id, the menu sync marker for the current host, comment
	 * and coupon, and the delivery address id is set to 0.
	 */
	public static Bundle resetPreference() {
		Bundle bundle = new Bundle();
		bundle.putString("takeawayname", GlobalPreferences.getString("takeawayname"));
		bundle.putString("takeawaydiscount", GlobalPreferences.getString("takeawaydiscount"));
		bundle.putString("takeawayhost", GlobalPreferences.getString("takeawayhost"));
		bundle.putString("takeaway_info", GlobalPreferences.getString("takeaway_info"));
		bundle.putString("ordertype", GlobalPreferences.getString("ordertype"));
		bundle.putString("takeaway_banner", GlobalPreferences.getString("takeaway_banner"));
		bundle.putString("takeaway_logo", GlobalPreferences.getString("takeaway_logo"));

		// Contact details are read before the editor opens and written back unchanged, so the
		// reset keeps the user's name and phone.
		String phone = GlobalPreferences.getString("phone");
		String firstname = GlobalPreferences.getString("firstname");
		String surname = GlobalPreferences.getString("surname");

		SharedPreferences.Editor editor = BaseActivity.sharedPreferences.edit();
		editor.putString("takeawayname", GlobalPreferences.getString("takeawayname"));
		editor.putString("takeawaydiscount", GlobalPreferences.getString("takeawaydiscount"));
		editor.putString("takeawayhost", GlobalPreferences.getString("takeawayhost"));
		editor.putString("takeaway_info", GlobalPreferences.getString("takeaway_info"));
		editor.putString("ordertype", GlobalPreferences.getString("ordertype"));
		editor.putString("takeaway_banner", GlobalPreferences.getString("takeaway_banner"));
		editor.putString("takeaway_logo", GlobalPreferences.getString("takeaway_logo"));
		editor.putString("resourceid", "");
		// The sync key is suffixed with the host; for example, host "abc" clears "syncMenuabc".
		editor.putString("syncMenu" + GlobalPreferences.getString("takeawayhost"), "");

		editor.putString("user_comment", "");
		editor.putString("coupon", "");

		editor.putString("phone", phone);
		editor.putString("firstname", firstname);
		editor.putString("surname", surname);
		editor.putInt("delivery_address_id", 0);
		// For one app type the order type stays marked as selected. For every other type the flag
		// is cleared along with the stored order type, but the returned Bundle still carries the
		// order type read earlier.
		if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
			editor.putBoolean("IS_ORDERTYPE_SELECTED", true);
		} else {
			editor.putBoolean("IS_ORDERTYPE_SELECTED", false);
			editor.putString("ordertype", "");
		}
		editor.commit();
		return bundle;
	}

	/**
	 * Postcode Validation
	 */
	private static final String postpat1 = "[a-z]{1}[a-y]{0,1}[0-9]{1,2}[0-9]{1}[a-zA-Z]{2}";
	private static final String postpat2 = "[a-z]{1}+[0-9]{1}+[a-w]{1}+[0-9]{1}+[a-z]{2}";
	private static final String postpat3 = "[a-z]{1}+[a-y]{1}+[0-9]{1}+[a-y]{1}+[0-9]{1}+[a-z]{2}";
	private static final String postpat4 = "(gir)(0aa)";
	private static final String postpat5 = "(bfpo)+[0-9]{1,4}";
	private static final String postpat6 = "[a-z]{4}(1zz)";

	/**
	 * Returns {text, flag}: flag "1" with a formatted code, or "0" with an error string. Spaces
	 * are removed, the lowercased value is tested against the patterns in order, and the inward
	 * part is uppercased while the outward part keeps the caller's case. Input of three or four
	 * characters passes unchanged without any pattern check, and shorter input fails. A null
	 * postcode throws.
	 */
	public static String[] postCodeValidation(String postcode) {
		String response[] = new String[2];
		String postValue = postcode.replace(" ", "");
		int postCodeLen = postValue.length();
		if (postValue.length() >= 5) {
			// Validate PostCode for UK
			if (postValue.toLowerCase().matches(postpat1)) {
				response[1] = "1"; // Valid
				if (postValue.length() == 5) {
					String post_value = postValue.substring(0, 2) + " "
							+ postValue.substring(2, 5).toUpperCase();
					response[0] = post_value; // "POST CODE VALID";
				} else if (postValue.length() == 6) {
					String post_value = postValue.substring(0, 3) + " "
							+ postValue.substring(3, 6).toUpperCase();
					response[0] = post_value; // "POST CODE VALID";
				} else if (postValue.length() == 7) {
					String post_value = postValue.substring(0, 4) + " "
							+ postValue.substring(4, 7).toUpperCase();
					response[0] = post_value; // "POST CODE VALID";
				}
			} else if (postValue.toLowerCase().matches(postpat2)) {
				response[1] = "1"; // Valid
				String post_value = postValue.substring(0, 3) + " "
						+ postValue.substring(3, 6).toUpperCase();
				response[0] = post_value;
			} else if (postValue.toLowerCase().matches(postpat3)) {
				response[1] = "1"; // Valid
				String post_value = postValue.substring(0, 4) + " "
						+ postValue.substring(4, 7).toUpperCase();
				response[0] = post_value; // "POST CODE VALID";
			} else if (postValue.toLowerCase().matches(postpat4)) {
				response[1] = "1"; // Valid
				String post_value = postValue.substring(0, 3) + " "
						+ postValue.substring(3, 6).toUpperCase();
				response[0] = post_value; // "POST CODE VALID";
			} else if (postValue.toLowerCase().matches(postpat5)) {
				response[1] = "1"; // Valid
				// postpat5 codes vary in length, so the outward part is the fixed four-character
				// prefix and the remainder follows it; for example, "bfpo123" becomes "bfpo 123".
				String post_value = postValue.substring(0, 4) + " "
						+ postValue.substring(4, postCodeLen).toUpperCase();
				response[0] = post_value; // "POST CODE VALID";
			} else if (postValue.toLowerCase().matches(postpat6)) {
				response[1] = "1"; // Valid
				String post_value = postValue.substring(0, 4) + " "
						+ postValue.substring(4, 7).toUpperCase();
				response[0] = post_value; // "POST CODE VALID";
			} else {
				response[1] = "0"; // Invalid
				response[0] = BaseActivity.appInstance.getString(R.string.enter_valid_postcode);
			}
		} else if (postValue.length() > 2) {
			// Three- or four-character input, such as "B33", is accepted as typed without matching
			// any pattern.
			response[1] = "1"; // Valid
			response[0] = postValue;
		} else {
			response[1] = "0"; // Invalid
			response[0] = BaseActivity.appInstance.getString(R.string.postcode_min_3_letter);
		}
		return response;

	}

	// validating email id
	public static boolean isValidMail(String email) {
		Pattern EMAIL_ADDRESS_PATTERN = null;
		try {
			EMAIL_ADDRESS_PATTERN = Pattern
					.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	// validating Phone number
	public static boolean isValidPhone(String phoneNumber) {
		// Only checks for a length of at least 10 and a leading "0"; other characters are not
		// inspected. So "0123456789" passes and "1234567890" fails.
		if (phoneNumber == null || phoneNumber.isEmpty() || phoneNumber.length() < 10
				|| !phoneNumber.substring(0, 1).equalsIgnoreCase("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * show Custom Dialog
	 *
	 * @param mContext
	 * @param heading
	 * @param content
	 * @param leftButtonText
	 * @param rightButtonText
	 * @param isCrossBtnVisible
	 * @param backClick
	 */
	public static void showConfirmDialog(Context mContext, String heading, String content, String leftButtonText, String rightButtonText,
			boolean isCrossBtnVisible, DialogOptions option, final DialogClick backClick) {
		// Reuses the static confirmDialog and dismisses one still showing. With isCrossBtnVisible
		// false, the right button and divider are hidden, so only the left button fires a
		// callback, though back press can still cancel the dialog without one. Left calls
		// onDialogNegativeClick and right calls onDialogPositiveClick, each after dismissing.
		// Button colours follow option; any other value keeps the layout's colours.
		try {
			// dismiss if already visible
			if (confirmDialog != null && confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			// get dialog
			confirmDialog = getConfirmDialog(mContext);
			Window window = confirmDialog.getWindow();
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				window.setGravity(Gravity.CENTER);
			}
			// initialize view
			TextView headingTV = (TextView) confirmDialog.findViewById(R.id.heading);
			TextView contentTV = (TextView) confirmDialog.findViewById(R.id.description);
			TextView btnLeft = (TextView) confirmDialog.findViewById(R.id.leftBtn);
			TextView btnRight = (TextView) confirmDialog.findViewById(R.id.rightBtn);
			// initialize devider
			View viewDevider = (View) confirmDialog.findViewById(R.id.btnDivider);
			// if cross button not required
			if (!isCrossBtnVisible) {
				btnRight.setVisibility(View.GONE);
				viewDevider.setVisibility(View.GONE);
			}

			// set button text
			headingTV.setText(heading);
			contentTV.setText(content);
			btnLeft.setText(leftButtonText);
			btnRight.setText(rightButtonText);
			// set button color
			if (option == DialogOptions.BOTH_GREEN) {
				btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_bg_color));
				btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_bg_color));
			} else if (option == DialogOptions.BOTH_RED) {
				btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.error_color));
				btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.error_color));
			} else if (option == DialogOptions.LEFT_BUTTON_GREEN) {
				btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_bg_color));
				btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.error_color));
			} else if (option == DialogOptions.RIGHT_BUTTON_GREEN) {
				btnLeft.setTextColor(ContextCompat.getColor(mContext, R.color.error_color));
				btnRight.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_bg_color));
			}

			// left btn click
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					backClick.onDialogNegativeClick();
				}
			});

			// right button click
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					backClick.onDialogPositiveClick();
				}
			});
			// show dialog
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show Custom Dialog
	 *
	 * @param mContext
	 * @param backClick
	 */
	public static void showOfferAvail(Context mContext, final DialogClick backClick) {
		// The dialog is a local variable, not the static confirmDialog, so earlier dialogs are not
		// dismissed here. No calls onDialogNegativeClick and Yes calls onDialogPositiveClick, each
		// after dismissing; back press cancels the dialog without either.
		try {
			// get dialog
			final Dialog confirmDialog = getOfferAvailDialog(mContext);
            confirmDialog.setCanceledOnTouchOutside(false);

			// initialize view
			final TextView btnNo = (TextView) confirmDialog.findViewById(R.id.noBtn);
			final TextView btnYes = (TextView) confirmDialog.findViewById(R.id.yesBtn);

			// no button click
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					backClick.onDialogNegativeClick();
				}
			});

			// yes button click
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					backClick.onDialogPositiveClick();
				}
			});
			// show dialog
			confirmDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelable by back press only. The layout must provide the heading, description, button and
	 * divider ids that showConfirmDialog looks up.
	 */
	private static Dialog getConfirmDialog(Context context) {
		Dialog dialog = getDialog(context, R.layout.inflate_dialog_confirm);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The layout must provide the noBtn and yesBtn ids that showOfferAvail looks up.
	 */
	private static Dialog getOfferAvailDialog(Context context) {
		Dialog dialog = getDialog(context, R.layout.inflate_dialog_avail_offer);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * check if user is logged in or not
	 *
	 * @return
	 */
	public static boolean isLoggedIn() {
		// A user counts as logged in when the user_token preference is non-empty.
		if (GlobalPreferences.getString("user_token").isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Expects a body like {"error":{"type":..,"message":..},"errors":{"field":["text",..]}}. When
	 * errors has a key, the first array entry under the first key the iterator returns replaces
	 * error.message; for example, {"email":["Email is taken"]} gives "Email is taken". Invalid
	 * JSON or a missing error object returns "", while a failure after the message is read keeps
	 * that message.
	 */
	public static String getErrorMessage(String response) {
		String message = "";
		try {
			JSONObject obj = new JSONObject(response);
			JSONObject error = obj.getJSONObject("error");
			// throws when the error type is missing
			error.getString("type");
			message = error.getString("message");
			if (obj.has("errors")) {
				JSONObject errors = obj.getJSONObject("errors");
				if (errors.keys().hasNext())
					message = errors.getJSONArray(errors.keys().next()).get(0).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Format price with currency sign, empty for zero
	 *
	 * @param price
	 * @return
	 */
	public static String getRoundPrice(Double price) {
		// price must be non-null because the comparison unboxes it, and exactly zero returns "".
		// Other values get the pound string resource and two decimals with a dot separator because
		// of Locale.ENGLISH; for example, 3.5 gives the sign plus "3.50".
		if (price == 0) {
			return "";
		}
		String amount = BaseActivity.appInstance.getString(R.string.pound) + String.format(Locale.ENGLISH, "%.2f", price);
		return amount;
	}

	/**
	 * Get price with currency signs
	 *
	 * @param price
	 * @return
	 */
	public static String getPrice(Double price) {
		// Uses the same format as getRoundPrice but keeps zero, so 0.0 gives the sign plus "0.00".
		String amount = BaseActivity.appInstance.getString(R.string.pound) + String.format(Locale.ENGLISH, "%.2f", price);
		return amount;
	}

	/**
	 * calculate price with quantity
	 *
	 * @param price
	 * @param qty
	 * @return
	 */
	public static String itemPrice(String price, String qty) {
		// qty is parsed first. If it fails, price is never parsed and stays 0.0, and if only price
		// fails the product is also 0.0. For example, "2.50" and "3" give 7.5, shown as the sign
		// plus "7.50"; a zero total shows "0.00" instead of getRoundPrice's empty string.
		Double dblPrice = 0.0;
		Double dblQty = 1.0;
		try {
			dblQty = Double.parseDouble(qty);
			dblPrice = Double.parseDouble(price);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dblPrice *= dblQty;
		String itemPrice = getRoundPrice(dblPrice);
		return itemPrice.isEmpty()? BaseActivity.appInstance.getString(R.string.pound) + "0.00" : itemPrice;
	}

	/**
	 * get time in miliseconds Time zone is set to Europe/London
	 *
	 * @return milliseconds.
	 */
	public static long localTimeInGMT() {
		// The time zone affects only the calendar fields; getTimeInMillis returns the same epoch
		// milliseconds for any zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		long localTime = cal.getTimeInMillis();
		return localTime;
	}

	//----- Delivery time
	static String sdfFormat = "yyy-MM-dd HH:mm:ss";

	/**
	 * Get delivery time
	 *
	 * @param deliveryTime
	 * @return
	 */
	public static long getDeliveryTimeDiff(String deliveryTime) {
		// Parses deliveryTime with sdfFormat as London time and returns epoch milliseconds, not a
		// difference. An unparsable time returns 0.
		long milliSeconds = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(sdfFormat, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
			Date d1 = sdf.parse(deliveryTime);
			milliSeconds = d1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliSeconds;
	}

	/**
	 * Marks the next chat as the first one before opening the chat activity. A failure to start is
	 * only printed.
	 */
	public static void startLiveChat() {
		try {
			GlobalPreferences.putBoolean("IS_FIRST_LIVE_CHAT", true);
			BaseActivity.appInstance.startActivity(new Intent(BaseActivity.appInstance, ZopimCustomChatActivity.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Disables the chat SDK's widget service and registers the shared observer. stopChatListner
	 * removes that same observer instance.
	 */
	public static void startChatListner() {
		ChatWidgetService.disable();
		ZopimChatApi.getDataSource().addChatLogObserver(chatItemsObserver);
	}

	public static void stopChatListner() {
		ZopimChatApi.getDataSource().deleteChatLogObserver(chatItemsObserver);
	}

	/**
	 * The request runs asynchronously and only records its outcome in
	 * IS_DEVICE_REGISTERED_FOR_NOTIFICATION: true on a successful response, false on an error
	 * response (which is also logged through the non-fatal handler) or on a network failure. The
	 * store id is null for one app type and the takeaway host for all others.
	 */
	public static void sendRegistrationToServer(String token) {
		String storeId;
		if (GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB")) {
			storeId = null;
		} else {
			storeId = GlobalPreferences.getString("takeawayhost");
		}
		Call<Responseoutcome> call;
		call = Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.sendPushid(token, "ANDROID", AppConstants.getAppName(),
				getDeviceName(), storeId);
		call.enqueue(new retrofit2.Callback<Responseoutcome>() {
			@Override
			public void onResponse(Call<Responseoutcome> call, Response<Responseoutcome> response) {
				if (response.isSuccessful()) {
					GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", true);
				} else {
					GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", false);
					APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
				}
			}

			@Override
			public void onFailure(Call<Responseoutcome> call, Throwable t) {
				GlobalPreferences.putBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION", false);
			}
		});
	}

	/**
	 * Reflects the last result recorded by sendRegistrationToServer, not a live check.
	 */
	public static boolean isDeviceRegisterForFCM() {
		return GlobalPreferences.getBoolean("IS_DEVICE_REGISTERED_FOR_NOTIFICATION");
	}
	/**
	 * Prefers Build.MODEL, falling back to the manufacturer, with the first letter capitalised. A
	 * name of 20 characters or more is cut to its first 19, so a 25-character model keeps 19. Any
	 * exception leaves the default "Android".
	 */
	public static String getDeviceName() {
		String model = Build.MODEL;
		String phoneModel = "Android";
		try {
			if (!model.isEmpty()) {
				phoneModel = capitalize(model);
			} else {
				phoneModel = capitalize(Build.MANUFACTURER);
			}
			if (phoneModel.length() >= 20) {
				phoneModel = phoneModel.substring(0, 19);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneModel;
	}

	// check cash payment status
	public static boolean isCashPaymentAllowed() {
		// An empty setting counts as allowed, as does "ENABLED" in any case; any other value
		// disables cash.
		String cashPayment = GlobalPreferences.getString("cash_payment");
		if (cashPayment.isEmpty() || cashPayment.equalsIgnoreCase("ENABLED")) {
			return true;
		} else {
			return false;
		}
	}

	// check card payment status
	public static boolean isCardPaymentAllowed() {

		// Card payment needs a merchant id that is neither "0" nor empty, and a card_payment value
		// that is neither empty nor "NO".
		String merchantId = GlobalPreferences.getString("merchant_id");
		String cardPayment = GlobalPreferences.getString("card_payment");
		if (merchantId.equalsIgnoreCase("0") || merchantId.isEmpty() || cardPayment.equalsIgnoreCase("NO") || cardPayment.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the first character changes: "galaxy s" becomes "Galaxy s", and null or empty input
	 * gives "".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * The takeaway counts as closed only when both delivery and collection are unavailable, each
	 * being unavailable if its status is "closed" or its show flag is "0". This equals
	 * isDeliveryClosed() && isCollectionClosed().
	 */
	public static boolean isTakeAwayClosed() {
		return (GlobalPreferences.getString("store_status_delivery").equalsIgnoreCase("closed")
				|| GlobalPreferences.getString("show_delivery").equalsIgnoreCase("0")) && (
				GlobalPreferences.getString("show_collection").equalsIgnoreCase("0") || GlobalPreferences
						.getString("store_status_collection").equalsIgnoreCase("closed"));
	}

	public static boolean isDeliveryClosed() {
		return (GlobalPreferences.getString("store_status_delivery").equalsIgnoreCase("closed")
				|| GlobalPreferences.getString("show_delivery").equalsIgnoreCase("0"));
	}

	public static boolean isCollectionClosed() {
		return ((GlobalPreferences.getString("store_status_collection").equalsIgnoreCase("closed")
				|| GlobalPreferences.getString("show_collection").equalsIgnoreCase("0")));
	}

	/**
	 * Get Location address using latitude and longitude
	 *
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static Address getAddress(Context context, double latitude, double longitude) {
		// Returns the first address the geocoder finds. A lookup error, an empty result list, or
		// any other exception returns null.
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> adresses = gcd.getFromLocation(latitude, longitude, 1);
			return adresses.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//------------ Google Play services
	public static boolean checkPlayServices() {
		// Returns true only for ConnectionResult.SUCCESS; every other code, whether the user can
		// resolve it or not, returns false.
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(BaseActivity.appInstance);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				return false;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * get custom date string
	 * <p>
	 * param dateTime
	 *
	 * @return
	 */
	public static String getCustomDateString(String dateTimeStr, String requiredPattern) {
		// Parses "yyyy-MM-dd HH:mm:ss", prefixes the day with its ordinal suffix, and then appends
		// the date formatted with requiredPattern. For example, day 22 with pattern "MMMM" gives
		// "22nd" followed by the month name. Any failure returns the input unchanged.
		String strDate;
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			Date date = oldFormat.parse(dateTimeStr);
			String strDay = new SimpleDateFormat("d", Locale.ENGLISH).format(date);
			int day = Integer.parseInt(strDay);
			String dayOfMonthSuffix = getDayOfMonthSuffix(day);
			SimpleDateFormat requiredDateFormat = new SimpleDateFormat(requiredPattern, Locale.ENGLISH);
			strDate = dayOfMonthSuffix + " " + requiredDateFormat.format(date);
		} catch (Exception e) {
			strDate = dateTimeStr;
		}
		return strDate;
	}

	/**
	 * get custom date string
	 * <p>
	 * param dateTime
	 *
	 * @return
	 */
	public static String getCustomDate(String dateTimeStr, String requiredPattern) {
		// Parses like getCustomDateString but adds no ordinal prefix; unparsable input is returned
		// as is.
		String strDate;
		SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			Date date = oldFormat.parse(dateTimeStr);
			SimpleDateFormat requiredDateFormat = new SimpleDateFormat(requiredPattern, Locale.ENGLISH);
			strDate = requiredDateFormat.format(date);
		} catch (Exception e) {
			strDate = dateTimeStr;
		}
		return strDate;
	}

	/**
	 * get day of month form of date
	 *
	 * @param n
	 * @return
	 */
	private static String getDayOfMonthSuffix(final int n) {
		// 11, 12 and 13 take "th"; otherwise the last digit decides, so 21 gives "21st", 22 gives
		// "22nd", 23 gives "23rd" and 24 gives "24th".
		if (n >= 11 && n <= 13) {
			return n + "th";
		}
		switch (n % 10) {
		case 1:
			return n + "st";
		case 2:
			return n + "nd";
		case 3:
			return n + "rd";
		default:
			return n + "th";
		}
	}

	/**
	 * Menu cache keys are namespaced as "host|name", so only the current takeaway's four menu
	 * entries are removed.
	 */
	public static void clearMenuPreference() {
		GlobalPreferences.removeString(Utility.getHostName() + "|delivery_menu");
		GlobalPreferences.removeString(Utility.getHostName() + "|collection_menu");
		GlobalPreferences.removeString(Utility.getHostName() + "|menu_option");
		GlobalPreferences.removeString(Utility.getHostName() + "|menu_option_group");
	}

	/**
	 * Returns the takeawayhost preference, which also prefixes the menu cache keys and serves as
	 * the store id in sendRegistrationToServer.
	 */
	public static String getHostName() {
		return GlobalPreferences.getString("takeawayhost");
	}

	// ---- Special Character Convert ---------

	/**
	 * Replace special character
	 *
	 * @param str
	 * @return
	 */
	public static String replaceSpecialChar(String str) {
		// Decodes decimal character references one at a time, so "A&#65;B" becomes "AAB". The loop
		// runs once per '#' counted by countSpecialChar; any exception ends it and the string
		// decoded so far is returned.
		try {
			int occurrence = countSpecialChar(str);
			int i = 0;
			while (i < occurrence) {
				String codeAsString = str.substring(str.indexOf("&#") + 2, str.indexOf(";", str.indexOf("&#")));
				int c = Integer.valueOf(codeAsString);
				String s = Character.toString((char) c);
				// replaceFirst takes a regex, but the pattern built here holds only "&#", digits
				// and ";", so it matches literally.
				str = str.replaceFirst("&#" + codeAsString + ";", s);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * count total special character
	 *
	 * @param str
	 * @return
	 */
	private static int countSpecialChar(String str) {
		// Counts every '#', whether or not it begins a character reference.
		int countOcc = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '#') {
				countOcc++;
			}
		}
		return countOcc;
	}

	/**
	 * Builds a glow. extractAlpha with a 5-pixel outer blur gives an alpha mask larger than the
	 * original, plus the offset of its origin. The original is then drawn shifted by the negated
	 * offset so it sits inside the glow. Returns null on any failure.
	 */
	public static Bitmap createShadowBitmap(Bitmap originalBitmap) {
		Bitmap shadowBitmap = null;
		try {
			BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
			Paint shadowPaint = new Paint();
			shadowPaint.setMaskFilter(blurFilter);

			int[] offsetXY = new int[2];
			shadowBitmap = originalBitmap.extractAlpha(shadowPaint, offsetXY);
			// extractAlpha returns an alpha-only bitmap; copying it to a mutable ARGB_8888 bitmap
			// lets the Canvas draw the colour image onto it.
			shadowBitmap = shadowBitmap.copy(Bitmap.Config.ARGB_8888, true);

			Canvas canvas = new Canvas(shadowBitmap);
			canvas.drawBitmap(originalBitmap, -offsetXY[0], -offsetXY[1], null);

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return shadowBitmap;
	}
	/**
	 * Hashes the bytes of s in the platform default charset and returns lower-case hex with two
	 * characters per byte, so the result is always 32 characters. For example, byte 0x0a gives
	 * "a", which is padded to "0a". Returns "" only if MD5 is unavailable.
	 */
	public static String md5Conversion(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
    /**
     * Reads the http.proxyHost system property. An unset value, the literal "null", or any
     * exception while reading gives "".
     */
    public static String getUserProxy()
    {
        String proxy = "";
        try {
            proxy = System.getProperty("http.proxyHost");
            if (proxy == null || proxy.equalsIgnoreCase("null")) {
                proxy = "";
            }
        }
        catch (Exception e)
        {

        }
        return proxy;
    }

    /**
     * Maps app_type to a product id constant: one id for the first type checked, one for the
     * customer app, and the cash-and-carry id for any other value, including empty.
     */
    public static int getProductId() {
        int productId;
        if ((GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB"))) {
            productId = AppConstants.GDPR_PRODUCT_ID_FOODHUB;
        } else {
            if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER"))
                productId = AppConstants.GDPR_PRODUCT_ID_CUSTOMER;
            else
                productId = AppConstants.GDPR_PRODUCT_ID_CASH_CARRY;
        }
        return productId;
    }

    /**
     * Only the customer app type returns PREFERENCE_STORE_ID; every other type gives null. This
     * differs from sendRegistrationToServer, which sends the takeaway host.
     */
    public static String getStoreId() {
        String storeId;
        if ((GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB"))) {
            storeId = null;
        } else {
            if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER"))
                storeId = GlobalPreferences.getString("PREFERENCE_STORE_ID");
            else
                storeId = null;
        }
        return storeId;
    }

    /**
     * Builds {"os_Info": "Android Version" + API level, "platform": device name}. No space is
     * inserted, so level 28 gives "Android Version28".
     */
    public static JSONObject getDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os_Info", "Android Version" + Utility.getAndroidSDKVersion());
            jsonObject.put("platform", getDeviceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * totalTime is a number of minutes as text, and a non-numeric value throws. A day or more
     * rounds up to days: 1500/1440 = 1.04 gives 2 days. Otherwise an hour or more rounds up to
     * hours: 90/60 = 1.5 gives 2 hours. Otherwise 45 gives 45 minutes. Each count is followed by
     * the matching string resource.
     */
    public static String getTimeCount(String totalTime) {
        String notificationCounting = "";

        double totalDays = (Double.parseDouble(totalTime) / (24 * 60));
        if (totalDays >= 1) {
            notificationCounting = (int) Math.ceil(totalDays) + " " + BaseActivity.appInstance.getString(R.string.days);
        } else {
            double totalHours = (Double.parseDouble(totalTime) % (24 * 60)) / (60);
            if (totalHours >= 1) {
                notificationCounting = (int) Math.ceil(totalHours) + " " + BaseActivity.appInstance.getString(R.string.hours);
            } else {

                double totalMins = Double.parseDouble(totalTime) % (60);
                notificationCounting = (int) Math.ceil(totalMins) + " " + BaseActivity.appInstance.getString(R.string.mins);
            }

        }
        return notificationCounting;
    }

    /**
     * Formats the current time in London as "MMM dd, yyyy, hh:mm a", using the default locale for
     * the month and AM/PM text.
     */
    public static String getCurrentDateTime() {
        Calendar cal = Calendar.getInstance();
        Date currentTime = cal.getTime();
        SimpleDateFormat tagDate = new SimpleDateFormat( "MMM dd, yyyy, hh:mm a" );
        tagDate.setTimeZone( TimeZone.getTimeZone( "Europe/London" ) );
        String tagTime = tagDate.format(currentTime);
        return tagTime;
    }

    /**
     * True when app_type equals "CUSTOMER", ignoring case.
     */
    public static boolean isCustomerApp() {
        return GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER");
    }
}
