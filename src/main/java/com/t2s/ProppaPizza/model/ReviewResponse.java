/*
 * Gson model of one page of store reviews: the total count, the next page link and the reviews on
 * this page. Each review carries its author, comments, three rating strings and creation time.
 * Ratings stay strings as received and are parsed by readers such as ReviewAdapter. Fields missing
 * from the JSON stay null, or 0 for total.
 */
package com.t2s.ProppaPizza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// One page of the store's reviews (next_page_url ends in "?page=N", null on the last page).
public class ReviewResponse {
    @SerializedName("total")
    private int total;
    @SerializedName("next_page_url")
    private String next_page_url;
    @SerializedName("data")
    private ArrayList<Review> data;

    public int getTotal() {
        return total;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    public ArrayList<Review> getData() {
        return data;
    }

    /**
     * Static nested class so Gson can build each entry of data without an enclosing
     * ReviewResponse.
     */
    public static class Review {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("comments")
        private String comments;
        /**
         * value, service and quality are the three ratings that ReviewAdapter binds to separate
         * rating bars.
         */
        @SerializedName("value")
        private String value;
        @SerializedName("service")
        private String service;
        @SerializedName("quality")
        private String quality;
        @SerializedName("created_at")
        private String created_at;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getComments() {
            return comments;
        }

        public String getValue() {
            return value;
        }

        public String getService() {
            return service;
        }

        public String getQuality() {
            return quality;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
