/*
 * Sends the store's table booking and review requests asynchronously and routes each result back
 * to the fragment that asked for it. Every public method builds a Retrofit call on the shared
 * Apiclient service and hands it to enqueue. enqueue can show a progress indicator, hides it when
 * the call ends either way, and then calls onRequestSuccess, onError or onRequestFailure on the
 * fragment.
 */
package com.t2s.ProppaPizza.api;

import android.support.annotation.NonNull;

import apiinterface.Apiclient;

import com.t2s.main.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;

import uifragment.BaseFragment;

import utilities.Utility;

// The store's own calls: table booking and reviews, through Apiclient's client (Store and user-token headers).
public class APIClient {

    private static APIClient sInstance;

    private APIClient() {
    }

    /**
     * Creates the single instance on first use; it is synchronized so two threads cannot each
     * create one.
     */
    public static synchronized APIClient getInstance() {
        if (sInstance == null) {
            sInstance = new APIClient();
        }
        return sInstance;
    }

    public void reserveTable(BaseFragment fragment, boolean showProgress, String firstName, String lastName, String date,
                             String time, String people, String email, String phone, String additionalInfo) {
        enqueue(Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.reserveTable(firstName, lastName, date, time, people, email, phone, additionalInfo), fragment, showProgress);
    }

    public void getReviews(BaseFragment fragment, boolean showProgress, String page) {
        enqueue(Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.getReviews(page), fragment, showProgress);
    }

    public void addReviews(BaseFragment fragment, boolean showProgress, String name, String categoryId, String comments,
                           String value, String service, String quality, String deviceInfo) {
        enqueue(Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.addReview(name, categoryId, comments, value, service, quality, deviceInfo), fragment, showProgress);
    }

    private <T> void enqueue(Call<T> call, final BaseFragment fragment, boolean showProgress) {
        if (showProgress) {
            // The indicator is shown on BaseActivity.appInstance, not on the fragment's own
            // activity.
            Utility.showProgress(BaseActivity.appInstance);
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull retrofit2.Response<T> response) {
                Utility.hideProgress();
                // Only responses with a 2xx status pass their body to onRequestSuccess; any other
                // status hands the raw error body to onError, unparsed.
                if (response.isSuccessful()) {
                    fragment.onRequestSuccess(response.body());
                } else {
                    fragment.onError(response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                // This path covers failures with no HTTP response at all, such as network or
                // conversion errors; the indicator is hidden here too.
                Utility.hideProgress();
                fragment.onRequestFailure(t);
            }
        });
    }
}
