package com.t2s.ProppaPizza.api;

import android.support.annotation.NonNull;

import com.t2s.ProppaPizza.model.ReviewResponse;
import com.t2s.main.BaseActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import model.Responseoutcome;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import uifragment.BaseFragment;

import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.Utility;

// The store's own calls: table booking and reviews.
public class APIClient {

    interface StoreApi {
        @FormUrlEncoded
        @POST("table-booking")
        Call<Responseoutcome> reserveTable(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                           @Field("date") String date, @Field("time") String time, @Field("people") String people,
                                           @Field("email") String email, @Field("phone") String phone,
                                           @Field("additional_info") String additionalInfo);

        @GET("reviews")
        Call<ReviewResponse> getReviews(@Query("page") String page);

        @FormUrlEncoded
        @POST("reviews")
        Call<Responseoutcome> addReview(@Field("name") String name, @Field("category_id") String categoryId,
                                        @Field("comments") String comments, @Field("value") String value,
                                        @Field("service") String service, @Field("quality") String quality,
                                        @Field("device") String device);
    }

    private static APIClient sInstance;
    private final StoreApi mStoreApi;

    private APIClient() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("Store", GlobalPreferences.getString("PREFERENCE_STORE_ID"))
                        .addHeader("user-token", AppConstants.getUserToken())
                        .addHeader("api-version", "v2018_06_12")
                        .addHeader("Accept", "Application/JSON")
                        .build();
                return chain.proceed(request);
            }
        }).connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        mStoreApi = new Retrofit.Builder()
                .baseUrl(AppConstants.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(StoreApi.class);
    }

    public static synchronized APIClient getInstance() {
        if (sInstance == null) {
            sInstance = new APIClient();
        }
        return sInstance;
    }

    public void reserveTable(BaseFragment fragment, boolean showProgress, String firstName, String lastName, String date,
                             String time, String people, String email, String phone, String additionalInfo) {
        enqueue(mStoreApi.reserveTable(firstName, lastName, date, time, people, email, phone, additionalInfo), fragment, showProgress);
    }

    public void getReviews(BaseFragment fragment, boolean showProgress, String page) {
        enqueue(mStoreApi.getReviews(page), fragment, showProgress);
    }

    public void addReviews(BaseFragment fragment, boolean showProgress, String name, String categoryId, String comments,
                           String value, String service, String quality, String deviceInfo) {
        enqueue(mStoreApi.addReview(name, categoryId, comments, value, service, quality, deviceInfo), fragment, showProgress);
    }

    private <T> void enqueue(Call<T> call, final BaseFragment fragment, boolean showProgress) {
        if (showProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull retrofit2.Response<T> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    fragment.onRequestSuccess(response.body());
                } else {
                    fragment.onError(response.errorBody());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                Utility.hideProgress();
                fragment.onRequestFailure(t);
            }
        });
    }
}
