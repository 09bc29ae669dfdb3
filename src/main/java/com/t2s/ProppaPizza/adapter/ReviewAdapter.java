/*
 * Binds a list of store reviews into RecyclerView rows, one row per review showing its author,
 * comments, date and three star ratings. The list is typed as Object, but onBindViewHolder casts
 * every entry to ReviewResponse.Review, so any other type in the list fails the bind with a
 * ClassCastException. The adapter reads the caller's list directly, so changes to it only appear
 * after the caller notifies the adapter.
 */
package com.t2s.ProppaPizza.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.t2s.ProppaPizza.R;
import com.t2s.ProppaPizza.model.ReviewResponse;

import java.util.ArrayList;

import uifragment.BaseFragment;

import utilities.Utility;

/**
 * The store's reviews: name, comments, the three ratings and the date of each.
 */

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

    private ArrayList<Object> reviewList;

    public ReviewAdapter(BaseFragment baseFragment, ArrayList<Object> reviewList) {
        this.reviewList = reviewList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_review_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReviewResponse.Review review = (ReviewResponse.Review) reviewList.get(position);
        holder.name.setText(review.getName());
        holder.comments.setText(review.getComments());
        // The created_at string is reformatted by Utility.getCustomDate to a day, short month name
        // and year pattern.
        holder.date.setText(Utility.getCustomDate(review.getCreated_at(), "dd-MMM-yyyy"));
        // Ratings arrive as strings; parseRating converts each one to the float the bar needs.
        holder.valueRating.setRating(parseRating(review.getValue()));
        holder.serviceRating.setRating(parseRating(review.getService()));
        holder.qualityRating.setRating(parseRating(review.getQuality()));
    }

    /**
     * Null or non-numeric ratings become 0, so a bad value shows an empty bar instead of failing
     * the bind; e.g. "4.5" gives 4.5f.
     */
    private float parseRating(String rating) {
        try {
            return Float.parseFloat(rating);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    /**
     * Looks up the three text views and three rating bars once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, comments, date;
        private RatingBar valueRating, serviceRating, qualityRating;

        private ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.reviewName);
            comments = (TextView) view.findViewById(R.id.reviewComments);
            date = (TextView) view.findViewById(R.id.reviewDate);
            valueRating = (RatingBar) view.findViewById(R.id.valueRating);
            serviceRating = (RatingBar) view.findViewById(R.id.serviceRating);
            qualityRating = (RatingBar) view.findViewById(R.id.qualityRating);
        }
    }
}
