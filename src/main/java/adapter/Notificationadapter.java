/*
 * Feeds a ListView with push notifications. getView inflates or recycles a row, caches its views
 * in a ListHolder tag, fills in the title, message and a reformatted date, and shades alternate
 * rows. printDifference separately turns the gap between two dates into a relative label such as
 * "3 Days ago", using instance fields as scratch space. repopulateData swaps in a new list and
 * triggers a redraw.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t2s.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import model.PushNotificationModel;

import utilities.Utility;

public class Notificationadapter extends BaseAdapter {
	Context context;
	ArrayList<PushNotificationModel> mPushNotificationData;
	/**
	 * Scratch results of printDifference, reset at the start of each call; their values only hold
	 * right after that call returns.
	 */
	long elapsedDays;
	long elapsedMonth;
	long elapsedWeek;
	long elapsedHours;
	long elapsedMinutes;
	long elapsedSeconds;
	String timeReturn;

	String time;

	public Notificationadapter(Context context, ArrayList<PushNotificationModel> mPushNotificationData) {
		this.context = context;
		this.mPushNotificationData = mPushNotificationData;
	}

	@Override
	public int getCount() {
		return mPushNotificationData.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushNotificationData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means no recycled row is available, so a new row is inflated, its
		// views are looked up once and stored as the tag; recycled rows reuse that tag and skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_inflate, null);
			holder = new ListHolder();
			holder.notificationTitle = (TextView) convertView.findViewById(R.id.notificationTitle);
			holder.notificationMsg = (TextView) convertView.findViewById(R.id.notificationMessage);
			holder.notificationStatus = (TextView) convertView.findViewById(R.id.notificationTime);
			holder.row_container = (LinearLayout) convertView.findViewById(R.id.row_container);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}
		holder.notificationTitle.setText(mPushNotificationData.get(position).getPushNotificationTitle());
		holder.notificationMsg.setText(mPushNotificationData.get(position).getPushNotificationMessage());
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Utility converts the stored date string from the "yyyy-MM-dd HH:mm:ss" pattern to day,
		// short month name and year.
		holder.notificationStatus.setText(Utility.parseDateFormat(mPushNotificationData.get(position).getPushNotificationDate(),
				"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy"));

		// Odd positions get the grey background and even ones white; both branches set a colour
		// because a recycled row keeps whatever background it had before.
		if (position % 2 == 1)
		{
			holder.row_container.setBackgroundColor(ContextCompat.getColor(context, R.color.notification_list_grey_bg));
		} else {
			holder.row_container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		}

		return convertView;
	}

	public class ListHolder {


		TextView notificationTitle;
		TextView notificationMsg;
		TextView notificationStatus;
		LinearLayout row_container;

	}

	public String printDifference(Date startDate, Date endDate) {
		elapsedDays = 0;
		elapsedMonth = 0;
		elapsedWeek = 0;
		elapsedHours = 0;
		elapsedMinutes = 0;
		elapsedSeconds = 0;
		timeReturn = "0";
		// Works in milliseconds; the chain below splits diff into months, weeks, days, hours,
		// minutes and seconds, each step dividing the remainder of the previous one. Example: a
		// diff of 40 days gives 1 month with 10 days left, then 1 week with 3 days left, so
		// elapsedDays is 3.
		long diff = endDate.getTime() - startDate.getTime();

		// a month is counted as 30 days
		elapsedMonth = diff / (30L * 24 * 60 * 60 * 1000);
		long elapsedMonth_rest = diff  % (30L * 24 * 60 * 60 * 1000);
		elapsedWeek = elapsedMonth_rest / (7 * 24 * 60 * 60 * 1000);
		long elapsedWeek_rest = elapsedMonth_rest % (7 * 24 * 60 * 60 * 1000);
		elapsedDays = elapsedWeek_rest / (24 * 60 * 60 * 1000);
		long elapsedDays_rest = elapsedWeek_rest % (24 * 60 * 60 * 1000);
		elapsedHours = elapsedDays_rest / (60 * 60 * 1000);
		long elapsedHours_rest = elapsedDays_rest % (60 * 60 * 1000);
		elapsedMinutes = elapsedHours_rest / (60 * 1000);
		long elapsedMin_rest = elapsedHours_rest % (60 * 1000);
		elapsedSeconds = elapsedMin_rest / 1000;

		// Only the largest non-zero unit is reported, checked from months down, and only a value
		// of exactly 1 gets the singular word; the 40-day example returns "1 Month ago".
		if (!String.valueOf(elapsedMonth).equalsIgnoreCase("0")) {
			if(String.valueOf(elapsedMonth).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedMonth) + " Month ago";
			else
				timeReturn = String.valueOf(elapsedMonth) + " Months ago";
		} else if (!String.valueOf(elapsedWeek).equalsIgnoreCase(
				"0")) {
			if(String.valueOf(elapsedWeek).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedWeek) + " Week ago";
			else
				timeReturn = String.valueOf(elapsedWeek) + " Weeks ago";
		} else if (!String.valueOf(elapsedDays).equalsIgnoreCase(
				"0")) {
			if(String.valueOf(elapsedDays).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedDays) + " Day ago";
			else
				timeReturn = String.valueOf(elapsedDays) + " Days ago";
		} else if (!String.valueOf(elapsedHours).equalsIgnoreCase(
				"0")) {
			if(String.valueOf(elapsedHours).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedHours) + " Hr ago";
			else
				timeReturn = String.valueOf(elapsedHours) + " Hrs ago";
		} else if (!String.valueOf(elapsedMinutes).equalsIgnoreCase(
				"0")) {
			if(String.valueOf(elapsedMinutes).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedMinutes) + " Min ago";
			else
				timeReturn = String.valueOf(elapsedMinutes) + " Mins ago";
		} else {
			// Reached when every unit above seconds is zero, so a zero or sub-second diff yields
			// "0 Secs ago".
			if(String.valueOf(elapsedSeconds).equalsIgnoreCase("1"))
				timeReturn = String.valueOf(elapsedSeconds) + " Sec ago";
			else
				timeReturn = String.valueOf(elapsedSeconds) + " Secs ago";
		}


		return timeReturn;
	}

	/**
	 * Replaces the backing list and calls notifyDataSetChanged so the ListView re-reads getCount
	 * and rebinds the visible rows from the new data.
	 */
	public void repopulateData(ArrayList<PushNotificationModel> mPushNotificationData) {

		this.mPushNotificationData = null;
		this.mPushNotificationData = mPushNotificationData;
		notifyDataSetChanged();

	}
}
