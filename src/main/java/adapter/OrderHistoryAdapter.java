/*
 * Drives a RecyclerView of past orders whose list mixes OrderHistoryData rows with String section
 * headers. getItemViewType tags each entry as 1 (order) or 2 (header), onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. Order rows get a date, price, a status label
 * styled by getOrderStatusText, an optional store name, and click handlers that ask the owning
 * OrderHistoryFragment to open either the order view or order tracking for that position.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import database.DatabaseOperation;

import java.util.ArrayList;

import model.OrderHistoryData;

import themecontroller.ThemeUtility;

import uifragment.OrderHistoryFragment;

import utilities.GlobalPreferences;
import utilities.Utility;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.Holder> {

    /**
     * Entries that are not OrderHistoryData are cast to String when bound, so only those two types
     * may appear in the list.
     */
    private ArrayList<Object> mOrderHistoryData;
    private OrderHistoryFragment mOrderHistoryFragment;
    private Context mContext;
    boolean isCustomerApp = false;
    DatabaseOperation dbOperation;

    public OrderHistoryAdapter(OrderHistoryFragment mOrderHistoryFragment, ArrayList<Object> mOrderHistoryData) {
        this.mOrderHistoryFragment = mOrderHistoryFragment;
        this.mOrderHistoryData = mOrderHistoryData;
        mContext = mOrderHistoryFragment.getActivity();
        // Read once here: the store name is hidden for the CUSTOMER app type, and a later change
        // to the preference only affects adapters created afterwards.
        isCustomerApp = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? true : false;
        dbOperation = DatabaseOperation.getInstance();

    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // viewType comes from getItemViewType, so only 1 and 2 occur here.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.inflate_order_history, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.inflate_order_history_header, parent, false);
                break;
        }

        return new Holder(view);
    }


    @Override
    public void onBindViewHolder(Holder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                OrderHistoryData mOrderHistoryData = (OrderHistoryData) this.mOrderHistoryData.get(position);

                String orderDate = mOrderHistoryData.getOrderPlacedOn();

                // An all-zero placed-on value is treated as missing, and a date string is rebuilt
                // from the separate year, month, day and time fields before formatting.
                if (orderDate.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    orderDate = mOrderHistoryData.getYear() + "-" + mOrderHistoryData.getMonth() + "-" + mOrderHistoryData.getDay() + " " + mOrderHistoryData.getTime();
                }

                holder.orderDateTime.setText(Utility.getCustomDateString(orderDate, "MMMM yyyy, hh:mmaa"));

                // The total string is parsed as a double, so a null or non-numeric total throws
                // here.
                holder.orderPrice.setText(Utility.getPrice(Double.parseDouble(mOrderHistoryData.getTotal())));

                // getOrderStatusText also restyles holder.orderStatus as a side effect, so it must
                // receive the holder being bound.
                holder.orderStatus.setText(getOrderStatusText(holder, mOrderHistoryData.getStatus(), mOrderHistoryData.getSending()));

                if (!isCustomerApp) {
                    holder.hostName.setText(dbOperation.getStoreName(mOrderHistoryData.getHost()));
                    holder.hostName.setVisibility(View.VISIBLE);
                } else
                    holder.hostName.setVisibility(View.GONE);

                // Falls back to 0 when the status string is not a number; 0 is not 4, so such
                // orders open tracking when clicked.
                float status = 0;

                try {
                    status = Float.parseFloat(mOrderHistoryData.getStatus());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The position and numeric status ride on the views' tags so each listener reads
                // them from the clicked view; both layouts share one DataHolder and the same
                // routing.
                DataHolder dataHolder = new DataHolder();
                dataHolder.position = position;
                dataHolder.status = status;
                holder.orderDetailLayout.setTag(dataHolder);
                holder.orderStatusLayout.setTag(dataHolder);

                holder.orderStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataHolder tag = (DataHolder) v.getTag();
                        // Only status 4 opens the order view: "4" parses to 4.0f and opens it,
                        // while "4.5" parses to 4.5f and goes to tracking.
                        if (tag.status == 4.0f)
                            mOrderHistoryFragment.moveToViewOrder(tag.position);
                        else
                            mOrderHistoryFragment.moveToOrderTracking(tag.position);
                    }
                });


                holder.orderDetailLayout.setTag(dataHolder);

                holder.orderDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataHolder tag = (DataHolder) v.getTag();
                        if (tag.status == 4.0f)
                            mOrderHistoryFragment.moveToViewOrder(tag.position);
                        else
                            mOrderHistoryFragment.moveToOrderTracking(tag.position);
                    }
                });


                break;

            case 2:
                String headerTitle = (String) this.mOrderHistoryData.get(position);
                holder.headerTitle.setText(headerTitle);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mOrderHistoryData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an OrderHistoryData, headers included, is type 2.
        return mOrderHistoryData.get(position) instanceof OrderHistoryData ? 1 : 2;
    }

    @SuppressLint("StringFormatMatches")
    private String getOrderStatusText(Holder holder, String status, String sending) {
        String statusText = "";
        switch (status) {
            case "0":
                statusText = BaseActivity.appInstance.getString(R.string.waiting);
                holder.orderStatus.setBackgroundResource(R.drawable.orange_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange_color));
                break;

            case "1":
                statusText = BaseActivity.appInstance.getString(R.string.pending);
                holder.orderStatus.setBackgroundResource(R.drawable.orange_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange_color));
                break;

            case "2":
                // Status 2 reads as in progress for the CASH_AND_CARRY app type and as cooking for
                // every other type.
                statusText = GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY") ? BaseActivity.appInstance.getString(R.string.in_progress) : BaseActivity.appInstance.getString(R.string.cooking);
                holder.orderStatus.setBackgroundResource(R.drawable.orange_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange_color));
                break;

            case "2.5":
            case "3":
                // The wording depends on the sending mode: "collection" orders are ready, any
                // other mode is on the way; 3.5 below splits the same way into collected and
                // delivered.
                statusText = sending.equalsIgnoreCase("collection") ? BaseActivity.appInstance.getString(R.string.ready) : BaseActivity.appInstance.getString(R.string.onTheWay);
                holder.orderStatus.setBackgroundResource(R.drawable.orange_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange_color));
                break;
            case "3.5":
                statusText = sending.equalsIgnoreCase("collection") ? BaseActivity.appInstance.getString(R.string.collected) : BaseActivity.appInstance.getString(R.string.delivered);
                holder.orderStatus.setBackgroundResource(R.drawable.orange_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.orange_color));
                break;

            // All four codes share the cancelled label with grey styling.
            case "4.1":
            case "4.5":
            case "5":
            case "6":
                statusText = BaseActivity.appInstance.getString(R.string.cancelled);
                holder.orderStatus.setBackgroundResource(R.drawable.grey_btn);
                holder.orderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.canceled_order_color));
                break;

            // Status 4 offers reorder and takes its button and text colour from ThemeUtility
            // instead of fixed resources.
            case "4":
                statusText = BaseActivity.appInstance.getString(R.string.reorder);
                holder.orderStatus.setBackground(ThemeUtility.getGreenButton(mContext));
                holder.orderStatus.setTextColor(Color.parseColor(ThemeUtility.orderThemeColor));
                break;

        }
        return statusText;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever entries are inserted or removed.
        return position;
    }

    /**
     * One holder class serves both view types; fields whose ids are absent from the inflated
     * layout stay null and are only touched for the matching type.
     */
    class Holder extends RecyclerView.ViewHolder {

        TextView orderDateTime, orderPrice, orderStatus, headerTitle, hostName;
        LinearLayout orderStatusLayout, orderDetailLayout;

        Holder(View itemView) {
            super(itemView);
            orderDateTime = itemView.findViewById(R.id.orderDataTime);
            orderPrice = itemView.findViewById(R.id.orderAmount);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            headerTitle = itemView.findViewById(R.id.headerTitle);
            hostName = itemView.findViewById(R.id.hostName);
            orderDetailLayout = itemView.findViewById(R.id.orderDetailLayout);
            orderStatusLayout = itemView.findViewById(R.id.orderStatusLayout);


        }
    }

    /**
     * Per-row payload set as a view tag and read back by the click listeners.
     */
    private class DataHolder {
        int position;
        float status;
    }
}
