/*
 * Binds a RecyclerView of GDPR subscription stores, showing each store's name, postcode,
 * subscription date and logo with a checkbox for its subscription state. Toggling the checkbox
 * writes the new state back into that row's model and asks the owning SubscriptionsFragment to opt
 * in or out for the store id, passing the row's progress bar.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.t2s.main.R;

import java.util.ArrayList;

import model.GDPRSubscriptionsStoreDetails;

import uifragment.SubscriptionsFragment;

import utilities.Utility;

public class SubscriptionsListAdapter extends RecyclerView.Adapter<SubscriptionsListAdapter.ViewHolder> {

    /**
     * Public and held by reference; code that changes it from outside must notify the adapter
     * itself.
     */
    public ArrayList<GDPRSubscriptionsStoreDetails> subscriptionsStoreDetails = null;
    private Context mContext;
    private SubscriptionsFragment mSubscriptionsFragment;

    public SubscriptionsListAdapter(ArrayList<GDPRSubscriptionsStoreDetails> subscriptionsStoreDetails, SubscriptionsFragment mSubscriptionsFragment) {
        this.subscriptionsStoreDetails = subscriptionsStoreDetails;
        // The context is the fragment's activity at construction time and is used for strings and
        // image loading.
        this.mContext = mSubscriptionsFragment.getActivity();
        this.mSubscriptionsFragment = mSubscriptionsFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_subscription_list, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GDPRSubscriptionsStoreDetails mSubscriptionsStoreDetails = subscriptionsStoreDetails.get(position);
        String name = mSubscriptionsStoreDetails.getName();
        String postCode = mSubscriptionsStoreDetails.getPostcode();
        holder.takeawayName.setText(name);
        holder.postalCode.setText(mContext.getString(R.string.postal_code) + " " + postCode);

        boolean isCheckBoxChecked = mSubscriptionsStoreDetails.isCheckBoxChecked();
        String created_at = mSubscriptionsStoreDetails.getCreated_at();
        // created_at is reformatted by Utility to day-month-year before display.
        String customSubscriptionDate = Utility.getCustomDate(created_at, "dd-MM-yyyy");
        holder.subscriptionDate.setText(mContext.getString(R.string.subscription_date) + " " + customSubscriptionDate);
        // The listener is cleared before setChecked because a recycled row still holds the
        // previous row's listener; without this, restoring the checked state would fire an opt-in
        // or opt-out for the wrong store.
        holder.isSubscribed.setOnCheckedChangeListener(null);
        if (isCheckBoxChecked)
            holder.isSubscribed.setChecked(true);
        else
            holder.isSubscribed.setChecked(false);

        holder.isSubscribed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model flag is updated first so that rebinding this row after scrolling shows
                // the state the user chose.
                if (isChecked) {
                    mSubscriptionsStoreDetails.setCheckBoxChecked(true);
                    mSubscriptionsFragment.optInOptOutSubcription(true, mSubscriptionsStoreDetails.getId(), holder.mProgressBar);
                } else {
                    mSubscriptionsStoreDetails.setCheckBoxChecked(false);
                    mSubscriptionsFragment.optInOptOutSubcription(false, mSubscriptionsStoreDetails.getId(), holder.mProgressBar);
                }
            }
        });
        // A null or empty logo URL shows the default banner directly, which also replaces a
        // recycled row's image; otherwise Picasso loads and fits the image, shows the same banner
        // while loading or on error, and tags the request with the context.
        if (mSubscriptionsStoreDetails.getLogo_url() != null && !mSubscriptionsStoreDetails.getLogo_url().equalsIgnoreCase(""))
            Picasso.with(mContext).
                    load(mSubscriptionsStoreDetails.getLogo_url())
                    .fit()
                    .tag(mContext)
                    .placeholder(R.drawable.default_banner)
                    .error(R.drawable.default_banner)
                    .into(holder.takeawayImg);
        else
            holder.takeawayImg.setImageResource(R.drawable.default_banner);

    }


    @Override
    public int getItemCount() {
        // The list must be non-null; its size is the row count.
        return subscriptionsStoreDetails.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView takeawayName;
        private TextView postalCode;
        private TextView subscriptionDate;
        private ImageView takeawayImg;
        private CheckBox isSubscribed;
        private ProgressBar mProgressBar;

        private ViewHolder(View itemView) {
            super(itemView);
            takeawayName = itemView.findViewById(R.id.takeawayName);
            postalCode = itemView.findViewById(R.id.postCode);
            subscriptionDate = itemView.findViewById(R.id.subscriptionDate);
            takeawayImg = itemView.findViewById(R.id.takeaway_logo);
            isSubscribed = itemView.findViewById(R.id.subscribed);
            mProgressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
