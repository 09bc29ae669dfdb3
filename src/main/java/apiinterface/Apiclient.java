/*
 * Wraps the app's REST calls in one shared singleton. Each public method builds a Retrofit call
 * and enqueues it asynchronously. The outcome goes back to the BaseActivity or BaseFragment passed
 * in, through onRequestSuccess, onRequestErrorForUpdateUI, onError or onRequestFailure, tagged
 * with an APIRequestEndPoint where one is given. Three Retrofit instances share one base URL but
 * differ in the headers their OkHttp interceptor stamps on every request, and a fourth talks to a
 * geocoding endpoint; many methods choose among them by the app_type string held in
 * GlobalPreferences. Progress goes through the static Utility helpers, and most non-successful
 * responses are handed to APINonFatalExceptionHandler; Retrofit on Android runs these callbacks on
 * the main thread, so they may touch views directly.
 */
package apiinterface;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.ProgressBar;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import model.AddressListResponse;
import model.Addressresponse;
import model.BulkBasketInput;
import model.CartResponse;
import model.GDPRConsentLookupData;
import model.GDPRForceUpdateData;
import model.GDPRProductPolicyData;
import model.GDPRPromotionData;
import model.GDPRSubscriptionData;
import model.GeoCodeLocation;
import model.Menuresponse;
import model.OrderHistoryResponse;
import model.OrderTrackingData;
import model.PostcodeLookup;
import model.Pushnotificationresponse;
import model.Responseoutcome;
import model.StoreAssociatedCustomer;
import model.StoreData;
import model.UserData;
import model.ViewOrderResponse;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uifragment.BaseFragment;

import utilities.APINonFatalExceptionHandler;
import utilities.APIRequestEndPoint;
import utilities.AppConstants;
import utilities.GlobalPreferences;
import utilities.StoreInformation;
import utilities.Utility;

/**
 * Every service and client below is an instance field, built once when the single instance is
 * constructed. Callers reach them through getInstance and share them.
 */
public class Apiclient {

    /**
     * Sent as the api-token header by all three header-stamping clients. As a compile-time
     * constant String it is inlined by the compiler, so the interceptors can use it regardless of
     * field initialization order.
     */
    private static final String API_TOKEN_GDPR = "YOUR_GDPR_API_TOKEN";

    /**
     * Provider names a caller may pass as the provider argument of socialLogin. No method in this
     * class compares against them.
     */
    public static final String SOCIAL_LOGIN_GOOGLE = "GOOGLE",
            SOCIAL_LOGIN_FACEBOOK = "FACEBOOK";
    /**
     * Sent as the api-version header. The interceptors read this static field each time a request
     * goes out, not when the clients are built, so changing it affects every later request without
     * rebuilding anything.
     */
    private static String API_VERSION = "v2018_06_12";
    public static String API_TOKEN = "YOUR_API_TOKEN";
    public static String CASH_AND_CARRY_API_TOKEN = "YOUR_CASH_AND_CARRY_API_TOKEN";
    /**
     * Read once, while the singleton is being constructed, and then passed as the app-name
     * argument to the cart, menu, address-lookup and coupon endpoints. A later change in
     * AppConstants is not seen by those calls. The notification and OTP methods instead call
     * AppConstants.getAppName() on every request.
     */
    private String APP_NAME = AppConstants.getAppName();
    /**
     * Passed as the trailing argument of login, register and changePassword. It is the
     * four-character text "true", not a boolean, so the endpoint receives it as a string.
     */
    private static final String HASH = "true";
    /**
     * Created eagerly during class initialization. All instance fields below are therefore built,
     * in the order they are declared, the first time Apiclient is used.
     */
    private static final Apiclient sInstance = new Apiclient();

    /**
     * Each request is rebuilt with five extra headers. The Store header carries whatever
     * PREFERENCE_STORE_ID holds at send time, and the user-token header likewise reads the current
     * token, so switching store or account takes effect on the next call. This field must stay
     * declared above retrofitObjWithPreferenceStore: instance initializers run top to bottom, and
     * Retrofit.Builder.client rejects a null client.
     */
    private OkHttpClient defaultHttpClientWithStore = getUnsafeOkHttpClient().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // newBuilder copies the original request, so URL, method and body built by Retrofit
            // are kept and only the headers are added on top.
            Request request = chain.request().newBuilder()
                    .addHeader("Store", GlobalPreferences.getString("PREFERENCE_STORE_ID"))
                    .addHeader("user-token", AppConstants.getUserToken())
                    .addHeader("api-version", API_VERSION)
                    .addHeader("api-token",API_TOKEN_GDPR)
                    .addHeader("Accept", "Application/JSON")
                    .build();
            // chain.proceed hands the rebuilt request on down the chain. Returning its response
            // unchanged means the interceptor only alters outgoing headers.
            return chain.proceed(request);
        }
    }).connectTimeout(60, TimeUnit.SECONDS /* connect timeout */)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Identical to the client above except that the Store header is read from TRACKING_STORE_ID.
     * Calls routed through this client can therefore name a different store than the one held
     * under PREFERENCE_STORE_ID.
     */
    private OkHttpClient orderTrackingHttpClientWithStore = getUnsafeOkHttpClient().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .addHeader("Store", GlobalPreferences.getString("TRACKING_STORE_ID"))
                    .addHeader("user-token", AppConstants.getUserToken())
                    .addHeader("api-version", API_VERSION)
                    .addHeader("api-token",API_TOKEN_GDPR)
                    .addHeader("Accept", "Application/JSON")
                    .build();
            return chain.proceed(request);
        }
    }).connectTimeout(60, TimeUnit.SECONDS /* connect timeout */)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Sends the same token, version and Accept headers but no Store header at all. Methods below
     * use it either always, as for order status, subscriptions and card deletion, or when app_type
     * selects it.
     */
    private OkHttpClient orderTrackingHttpClientWithoutStore = getUnsafeOkHttpClient().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .addHeader("user-token", AppConstants.getUserToken())
                    .addHeader("api-version", API_VERSION)
                    .addHeader("api-token",API_TOKEN_GDPR)
                    .addHeader("Accept", "Application/JSON")
                    .build();
            return chain.proceed(request);
        }
    }).connectTimeout(60, TimeUnit.SECONDS /* connect timeout */)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Converts JSON responses with Gson into the model types named in ApiInterface. All requests
     * go through defaultHttpClientWithStore, so they carry the PREFERENCE_STORE_ID store.
     */
    private Retrofit retrofitObjWithPreferenceStore = new Retrofit.Builder()
            .baseUrl(AppConstants.getBaseUrl())
            .client(defaultHttpClientWithStore)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Most methods use this service. It is public, so other code can also call ApiInterface
     * methods directly with the same headers.
     */
    public ApiInterface mServiceInterfaceWithPreferenceStore = retrofitObjWithPreferenceStore.create(ApiInterface.class);

    /**
     * Bound to the TRACKING_STORE_ID client. It must stay below orderTrackingHttpClientWithStore
     * for the same initialization-order reason as the field above.
     */
    private Retrofit retrofitObjWithStore = new Retrofit.Builder()
            .baseUrl(AppConstants.getBaseUrl())
            .client(orderTrackingHttpClientWithStore)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Used for opening hours, viewing and reordering past orders, promotion lookup, and, when
     * app_type is CUSTOMER, order history and the consent-related endpoints.
     */
    public ApiInterface mServiceInterfaceWithStore = retrofitObjWithStore.create(ApiInterface.class);

    /**
     * Bound to the client without a Store header. It must stay below
     * orderTrackingHttpClientWithoutStore so that client is already set.
     */
    private Retrofit retrofitObjWithOutStore = new Retrofit.Builder()
            .baseUrl(AppConstants.getBaseUrl())
            .client(orderTrackingHttpClientWithoutStore)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Service whose requests omit the Store header. The methods below route here either always or
     * when app_type selects it.
     */
    public ApiInterface mServiceInterfaceWithOutStore = retrofitObjWithOutStore.create(ApiInterface.class);

    /**
     * No client is set, so Retrofit builds a plain default OkHttpClient. None of the token, store
     * or version headers go to the geocoding service, and OkHttp's default timeouts apply instead
     * of the 60-second ones. Retrofit requires a base URL ending in a slash, which this one has.
     */
    private Retrofit retrofitLocation = new Retrofit.Builder()
            .baseUrl("https://maps.google.com/maps/api/geocode/")
            .addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Private and reached only through getLocationFromPostCode.
     */
    private ApiInterface mServiceLocationInterface = retrofitLocation.create(ApiInterface.class);

    /**
     * Returns a new builder on every call, so each of the three clients gets its own interceptor
     * list and timeouts and none leaks into the others.
     */
    private static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            return builder;
        } catch (Exception e) {
            // Rethrowing unchecked lets this method be called from field initializers, which
            // cannot throw checked exceptions. Such a failure would abort construction of
            // sInstance and so class initialization of Apiclient.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the same eagerly built instance on every call. No lazy creation or locking happens
     * here.
     */
    public static Apiclient getInstance() {
        return sInstance;
    }

    /**
     * Loads details of the store in PREFERENCE_STORE_ID. On success StoreInformation stores the
     * body in preferences before the activity is told, so the activity's handler already sees the
     * saved values. This method never shows progress; only the network-failure branch hides any
     * indicator the caller opened.
     */
    public void getStoreData(final BaseActivity activity) {
        mServiceInterfaceWithPreferenceStore.getStoreData().enqueue(new Callback<StoreData>() {
            @Override
            public void onResponse(@NonNull Call<StoreData> call, @NonNull retrofit2.Response<StoreData> response) {
                if (response.isSuccessful()) {
                    new StoreInformation().setPrefrenceData(response.body());
                    activity.onRequestSuccess(response.body());
                } else {
                    // The raw error body is passed unread, so the activity may still read it once
                    // itself. The response is logged after the activity has been called.
                    activity.onError(response.errorBody());
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StoreData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                activity.onRequestFailure(t);
            }

        });
    }

    /**
     * Calls the same getStoreData endpoint as the method above but through the TRACKING_STORE_ID
     * client, so the hours are for that store. Progress is shown before enqueuing. Both error
     * branches hide it and report an empty message under apiRequestEndPoint; on success the
     * fragment gets the body untagged and progress is not hidden here.
     */
    public void getStoreOpeningHours(final BaseFragment activity, final APIRequestEndPoint apiRequestEndPoint) {
        Utility.showProgress(BaseActivity.appInstance);
        mServiceInterfaceWithStore.getStoreData().enqueue(new Callback<StoreData>() {
            @Override
            public void onResponse(@NonNull Call<StoreData> call, @NonNull retrofit2.Response<StoreData> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body());
                } else {
                    Utility.hideProgress();
                    activity.onRequestErrorForUpdateUI(apiRequestEndPoint, "");
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StoreData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                activity.onRequestErrorForUpdateUI(apiRequestEndPoint, "");
            }
        });
    }

    /**
     * Looks up a location for a postcode through the geocoding service. HTTP errors and network
     * failures both arrive as onRequestSuccess(null), so the fragment's success handler must treat
     * a null GeoCodeLocation as no result; only HTTP errors are logged.
     */
    public void getLocationFromPostCode(String postCode, final BaseFragment activity) {
        mServiceLocationInterface.getLocation(postCode).enqueue(new Callback<GeoCodeLocation>() {
            @Override
            public void onResponse(@NonNull Call<GeoCodeLocation> call, @NonNull retrofit2.Response<GeoCodeLocation> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body());
                } else {
                    activity.onRequestSuccess(null);
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GeoCodeLocation> call, @NonNull Throwable throwable) {

                activity.onRequestSuccess(null);
            }
        });

    }

    /**
     * Fetches the addresses for a postcode under the preference store, tagged with requestFor. A
     * non-successful response is only logged: the fragment gets no callback and progress is not
     * touched. A network failure shows the network_error snackbar and nothing else.
     */
    public void getAddress(String host, String postcode, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.PostAddressdetails(APP_NAME, host, postcode).enqueue(new Callback<Addressresponse>() {
            @Override
            public void onResponse(@NonNull Call<Addressresponse> call, @NonNull retrofit2.Response<Addressresponse> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Addressresponse> call, @NonNull Throwable t) {
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Deletes the cart with the given id. Success reaches the fragment untagged, a network failure
     * reaches it through onRequestFailure, and an HTTP error is only logged, with no callback to
     * the fragment.
     */
    public void clearCart(String cartId, String host, final BaseFragment activity) {
        mServiceInterfaceWithPreferenceStore.Deletecart(cartId, APP_NAME, host).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body());
                } else {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                activity.onRequestFailure(t);
            }
        });
    }

    /**
     * Checks whether the store serves a postcode. On an HTTP error the fragment gets the fixed
     * dont_deliever_to_postcode string instead of the server's body. On a network failure it gets
     * no callback, only the hidden progress and a snackbar.
     */
    public void postCodeLookup(String host, String postCode, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.Postcode_lookup(APP_NAME, host, postCode).enqueue(new Callback<PostcodeLookup>() {
            @Override
            public void onResponse(@NonNull Call<PostcodeLookup> call, @NonNull retrofit2.Response<PostcodeLookup> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    Utility.hideProgress();
                    // Progress is hidden before the fragment is called, so the fragment's error
                    // handler runs with the indicator already gone.
                    activity.onRequestErrorForUpdateUI(requestFor, BaseActivity.appInstance.getString(R.string.dont_deliever_to_postcode));
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PostcodeLookup> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Writes the customer, address and contact details onto the cart in one request. comments must
     * not be null, since it is dereferenced straight away. The device id comes from the "deviceid"
     * preference rather than a parameter.
     */
    public void updateCart(String orderType, String comments, String cartId, String host, String customerId, String houseNumber,
                           String flat, String addressLine1, String addressLine2, String postcode, String phone, String sending,
                           String firstName, String lastName, String email, final CoordinatorLayout coordinator_layout,
                           final BaseFragment activity, final APIRequestEndPoint requestFor) {
        // An empty value is sent as null
        String commentsToUpdate = null;
        // Both checks match only the zero-length string. For example "" is sent as null, while " "
        // and "Ring bell" are sent unchanged.
        if (!comments.equals("") && !comments.isEmpty()) {
            commentsToUpdate = comments;
        }
        // The null between commentsToUpdate and firstName fills a parameter slot of
        // updateCustomerDetailsWithCart that this client never sets.
        mServiceInterfaceWithPreferenceStore.updateCustomerDetailsWithCart(cartId, APP_NAME, host, customerId, houseNumber,
                flat, addressLine1, addressLine2, postcode, phone, sending, commentsToUpdate, null, firstName, lastName, email, GlobalPreferences.getString("deviceid")).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                // This outer try also covers the fragment's success handler. If that handler
                // throws, the user sees the update_basket_error snackbar instead of the exception
                // escaping the main-thread callback.
                try {
                    if (response.isSuccessful()) {
                        activity.onRequestSuccess(response.body(), requestFor);
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                try {
                                    // OkHttp response bodies can be read only once, so the text is
                                    // kept in a local and the same string goes to
                                    // Utility.checkResponse and to the fragment.
                                    String errorBody = response.errorBody().string();
                                    Utility.checkResponse(coordinator_layout, errorBody + "", BaseActivity.appInstance);
                                    activity.onRequestErrorForUpdateUI(requestFor, errorBody);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits outside the inner try blocks, so the response is logged even when
                        // reading the error body failed.
                        APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                    }
                } catch (Exception e) {

                    Snackbar.make(coordinator_layout, BaseActivity.appInstance.getString(R.string.update_basket_error), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                // A network failure both shows the snackbar and calls the fragment with an empty
                // message.
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Loads the menu for host under the preference store. Progress is hidden only on HTTP error or
     * network failure; the success branch leaves it to the fragment. On an HTTP error the fragment
     * gets no callback, only checkResponse's handling of the body.
     */
    public void getMenu(String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.GetMenu(host, APP_NAME).enqueue(new Callback<Menuresponse>() {
            @Override
            public void onResponse(@NonNull Call<Menuresponse> call, @NonNull retrofit2.Response<Menuresponse> response) {
                try {
                    if (response.isSuccessful()) {
                        activity.onRequestSuccess(response.body(), requestFor);
                    } else {
                        Utility.hideProgress();
                        try {
                            // If errorBody() is null or reading it throws, the catch below also
                            // skips the logging call on the next line, because both share this
                            // try. This differs from the option endpoints further down.
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                            APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Menuresponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Fetches option groups with the same Menuresponse type as getMenu. The fragment tells the two
     * apart only by requestFor.
     */
    public void getMenuOptionGroup(String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.GetOptionGroup(host, APP_NAME).enqueue(new Callback<Menuresponse>() {
            @Override
            public void onResponse(@NonNull Call<Menuresponse> call, @NonNull retrofit2.Response<Menuresponse> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    Utility.hideProgress();
                    try {
                        Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the response is logged even if reading or handling
                    // the error body threw.
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Menuresponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Mirrors getMenuOptionGroup for the GetOptions endpoint, with the same progress and error
     * behaviour and the same Menuresponse result type.
     */
    public void getMenuOption(String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.GetOptions(host, APP_NAME).enqueue(new Callback<Menuresponse>() {
            @Override
            public void onResponse(@NonNull Call<Menuresponse> call, @NonNull retrofit2.Response<Menuresponse> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    Utility.hideProgress();
                    try {
                        Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Menuresponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Requests a resource id from the server, passing the fixed literal "online" as the third
     * argument. This method neither shows nor hides progress. HTTP errors go to checkResponse and
     * the log; network failures go to the fragment's onRequestFailure.
     */
    public void getResourceId(String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.getResourceid(APP_NAME, host, "online").enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                activity.onRequestFailure(t);
            }
        });
    }

    /**
     * Adds a line to the cart and echoes requestUniqueKey back on success and on HTTP error, so
     * the fragment can match results when several add requests overlap. The network-failure branch
     * uses the two-argument overload and carries no key.
     */
    public void addItemToCart(String type, String cartId, String itemId, String host, String addOnJson, int quantity, final CoordinatorLayout coordinator_layout,
                              final BaseFragment mActivity, final APIRequestEndPoint requestFor, final String requestUniqueKey) {

        // A type equal to "item", ignoring case, takes the plain route and addOnJson is not used.
        // Any other type, e.g. "addon", sends addOnJson as a UTF-8 JSON body. The body is built
        // only on that branch, and there addOnJson must not be null, since RequestBody.create
        // reads its bytes at once.
        Call<Responseoutcome> call = type.equalsIgnoreCase("item") ?
                mServiceInterfaceWithPreferenceStore.addItemtocart(cartId, itemId, null, host, quantity)
                : mServiceInterfaceWithPreferenceStore.addItemaddontocart(cartId, itemId, null, host, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), addOnJson), quantity);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                // Hidden first in both outcomes, even though this method does not show progress
                // itself; the caller is expected to have shown it.
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    mActivity.onRequestSuccess(response.body(), requestFor, requestUniqueKey);
                } else {
                    try {
                        // Read once into a local because the body stream can be consumed only
                        // once, and both checkResponse and the fragment need the text.
                        String errorBody = response.errorBody().string();
                        Utility.checkResponse(coordinator_layout, errorBody + "", BaseActivity.appInstance);
                        mActivity.onRequestErrorForUpdateUI(requestFor, errorBody, requestUniqueKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                mActivity.onRequestErrorForUpdateUI(requestFor, "");
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Loads the cart contents. isShowProgress decides both whether progress is shown here and
     * whether the response branch hides it, while a network failure always hides it. The null
     * fourth argument fills an optional parameter that is never set here.
     */
    public void getCartItems(String host, String cartId, final boolean isShowProgress, final BaseFragment activity, final APIRequestEndPoint requestFor) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }
        mServiceInterfaceWithPreferenceStore.getCartitems(cartId,
                APP_NAME, host, null).enqueue(new Callback<CartResponse>() {
            @Override
            public void onResponse(@NonNull Call<CartResponse> call, @NonNull retrofit2.Response<CartResponse> response) {
                if (isShowProgress) {
                    Utility.hideProgress();
                }
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        // A non-successful response with no error body gives the fragment no
                        // callback but is still logged below.
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, response.errorBody().string() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CartResponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                activity.onRequestFailure(t);
            }
        });
    }

    /**
     * Removes either a whole cart line or one add-on from a line, with progress shown for the
     * duration. On an HTTP error the fragment is told with an empty message before the fixed
     * "Problem removing an item" snackbar appears.
     */
    public void deleteItemAddOn(String type, String cartId, String host, String lineId, String addOnId, final CoordinatorLayout coordinator_layout,
                                final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        // "item", ignoring case, deletes the line by lineId and ignores addOnId. Any other type
        // deletes addOnId from that line.
        Call<Responseoutcome> call = type.equalsIgnoreCase("item") ?
                mServiceInterfaceWithPreferenceStore.Deleteitem(cartId, lineId, host, APP_NAME)
                : mServiceInterfaceWithPreferenceStore.Deleteaddon(cartId, lineId, addOnId, host, APP_NAME);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        activity.onRequestErrorForUpdateUI(requestFor, "");
                        showToast(coordinator_layout, "Problem removing an item. Please try again");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Applies or clears a coupon. Progress is shown here and hidden in every callback branch.
     */
    public void validateCoupon(String couponId, String cartId, String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        // An empty couponId writes an empty coupon code onto the cart through putCouponCode. A
        // non-empty one, e.g. "SAVE10", goes to PostCoupon_lookup with APP_NAME, host and the code
        // only, so cartId is not sent on that route.
        Call<Responseoutcome> call = couponId.isEmpty() ? mServiceInterfaceWithPreferenceStore.putCouponCode(cartId, APP_NAME, host, "") : mServiceInterfaceWithPreferenceStore.PostCoupon_lookup(APP_NAME, host, couponId);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        // If errorBody() is null, the resulting NullPointerException is caught
                        // below, so the fragment gets no callback but the response is still
                        // logged.
                        activity.onRequestErrorForUpdateUI(requestFor, response.errorBody().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                activity.onRequestErrorForUpdateUI(requestFor, "");
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Sets the delivery type and postcode on the cart and sends device details with it:
     * customer_id from preferences, device name, OS version and the app's version name.
     */
    public void updateCartWithDeliveryType(String sending, String postcode, String cartId, String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        String versionName;
        // getPackageInfo for the app's own package name normally succeeds. Any exception falls
        // back to the literal "Default", so a version string is always sent.
        try {
            PackageInfo pInfo = BaseActivity.appInstance.getPackageManager().getPackageInfo(BaseActivity.appInstance.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "Default";
        }
        mServiceInterfaceWithPreferenceStore.updateCartWithDeliveryTypeDetails(cartId, APP_NAME, host, sending, postcode, GlobalPreferences.getString("customer_id"), Utility.getDeviceName(), Utility.getAndroidOSVersion(), versionName).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        // With no error body, or if reading it throws, the user gets a fixed
                        // message through checkResponse instead, and the fragment is not called.
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, response.errorBody().string() + "");
                        } else {
                            Utility.checkResponse(coordinator_layout, "Unable to add coupon.", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        Utility.checkResponse(coordinator_layout, "Unable to add coupon.", BaseActivity.appInstance);
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Stores couponId on the cart. Here host comes before APP_NAME, unlike the neighbouring cart
     * calls, so keep PutCoupons' parameter order when editing. This method never touches progress,
     * and a network failure gives only a snackbar.
     */
    public void updateCartWithCoupon(String couponId, String cartId, String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.PutCoupons(cartId, host,
                APP_NAME, couponId).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, response.errorBody().string() + "");
                        } else {
                            Utility.checkResponse(coordinator_layout, "Unable to add coupon.", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        Utility.checkResponse(coordinator_layout, "Unable to add coupon.", BaseActivity.appInstance);
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Changes the quantity of one cart line, with null in the fourth slot. On an HTTP error the
     * body goes to checkResponse and the fragment gets no callback. If reading the body throws, a
     * fixed "Unable to edit basket." snackbar is shown instead.
     */
    public void updateQuantity(String lineId, String cartId, String host, int quantity, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.Putitemquantity(cartId, lineId, host, null, quantity).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        Snackbar.make(coordinator_layout, "Unable to edit basket.", Snackbar.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Sends a whole basket change as one JSON body with progress shown, and parses the reply as
     * BulkBasketInput. Apiclient.getInstance() returns this same object, so this is the same
     * service as the field used elsewhere.
     */
    public void bulkCartItemCRUD(final BaseFragment activity, final String json, final APIRequestEndPoint apiRequestEndPoint) {
        Utility.showProgress(BaseActivity.appInstance);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Apiclient.getInstance().mServiceInterfaceWithPreferenceStore.bulkCartCRUD(body)
                .enqueue(new Callback<BulkBasketInput>() {
                    @Override
                    public void onResponse(@NonNull Call<BulkBasketInput> call, @NonNull retrofit2.Response<BulkBasketInput> response) {
                        Utility.hideProgress();
                        if (response.isSuccessful()) {
                            activity.onRequestSuccess(response.body(), apiRequestEndPoint);
                        } else {
                            try {
                                // The fragment receives the message Utility.getErrorMessage
                                // extracts from the body, not the raw JSON. Unlike most methods,
                                // HTTP errors here are not passed to the non-fatal handler.
                                activity.onRequestErrorForUpdateUI(apiRequestEndPoint, Utility.getErrorMessage(response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<BulkBasketInput> call, @NonNull Throwable t) {
                        Utility.hideProgress();
                        // A network failure reaches the fragment as the network_error text rather
                        // than a snackbar, so the fragment decides how to show it.
                        activity.onRequestErrorForUpdateUI(apiRequestEndPoint, BaseActivity.appInstance.getString(R.string.network_error));
                    }
                });
    }

    /**
     * Confirms the cart as an order. An HTTP error shows the body through checkResponse and then
     * calls the fragment with an empty message. Only the network-failure branch hides progress.
     */
    public void confirmOrder(String cartId, String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.putConfirm(cartId, host, APP_NAME).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                        activity.onRequestErrorForUpdateUI(requestFor, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Requests the payment URL for the cart. On an HTTP error progress is hidden only if reading
     * the body throws, and the fragment receives no error callback in any branch.
     */
    public void getPaymentUrl(String cartId, String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        mServiceInterfaceWithPreferenceStore.getPaymentUrl(cartId, host, APP_NAME).enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        Utility.hideProgress();
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
            }
        });
    }

    /**
     * Fetches one page of push notifications, with the page size fixed at "20". For example page
     * "2" asks for the second block of twenty. Device id and the takeawayhost preference identify
     * the device and store.
     */
    public void getNotificationList(String page, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        // An app_type equal to "FOODHUB", ignoring case, sends the request without a Store header;
        // every other value uses the preference store. Here the named literal selects the
        // storeless client, the reverse of the CUSTOMER checks further down.
        Call<Pushnotificationresponse> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB") ? mServiceInterfaceWithOutStore.getPushnotification(AppConstants.getAppName(), page, "20", GlobalPreferences.getString("deviceid"), GlobalPreferences.getString("takeawayhost")) : mServiceInterfaceWithPreferenceStore.getPushnotification(AppConstants.getAppName(), page, "20", GlobalPreferences.getString("deviceid"), GlobalPreferences.getString("takeawayhost"));
        call.enqueue(new Callback<Pushnotificationresponse>() {
            @Override
            public void onResponse(@NonNull Call<Pushnotificationresponse> call, @NonNull retrofit2.Response<Pushnotificationresponse> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // getErrorMessage turns the raw body into the message the fragment
                            // shows. Nothing is sent when the error body is null.
                            String message = Utility.getErrorMessage(response.errorBody().string());
                            activity.onRequestErrorForUpdateUI(requestFor, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Pushnotificationresponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Deletes one notification, routed by app_type exactly like getNotificationList. Here host is
     * the caller's argument rather than the takeawayhost preference. After any HTTP error the
     * fragment gets an empty-message callback, after checkResponse has handled the body.
     */
    public void deleteNotification(String notificationId, final String host, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB") ? mServiceInterfaceWithOutStore.deleteNotification(notificationId, AppConstants.getAppName(), GlobalPreferences.getString("deviceid"), host) : mServiceInterfaceWithPreferenceStore.deleteNotification(notificationId, AppConstants.getAppName(), GlobalPreferences.getString("deviceid"), host);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.onRequestErrorForUpdateUI(requestFor, "");
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Signs in with a third-party token. provider is the text sent to the server, e.g.
     * SOCIAL_LOGIN_GOOGLE. app_type "CUSTOMER" uses the preference-store client and every other
     * value the storeless one. An HTTP error reaches only checkResponse, not the fragment.
     */
    public void socialLogin(String token, String provider, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<UserData> callLogin = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithPreferenceStore.socialLogin(token, provider) : mServiceInterfaceWithOutStore.socialLogin(token, provider);
        callLogin.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(@NonNull Call<UserData> call, @NonNull retrofit2.Response<UserData> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Email and password login, always through the preference-store client, with HASH appended.
     * Progress is hidden on every outcome, but only a network failure calls the fragment's error
     * handler.
     */
    public void login(String email, String password, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<UserData> call = mServiceInterfaceWithPreferenceStore.login(email, password, HASH);
        call.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(@NonNull Call<UserData> call, @NonNull retrofit2.Response<UserData> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Creates an account, routed like socialLogin by app_type "CUSTOMER". The success branch does
     * not hide progress, so the fragment's success handler runs with the indicator still up. The
     * error branch hides it and sends the parsed error message.
     */
    public void register(String firstName, String lastName, String email, String password, final CoordinatorLayout coordinator_layout,
                         final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<UserData> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithPreferenceStore.register(firstName, lastName, email, password, HASH) : mServiceInterfaceWithOutStore.register(firstName, lastName, email, password, HASH);
        call.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(@NonNull Call<UserData> call, @NonNull retrofit2.Response<UserData> response) {
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    Utility.hideProgress();
                    try {
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Changes the password through the preference-store client, with HASH as the third argument.
     * HTTP errors are shown through checkResponse, and only network failures call the fragment.
     */
    public void changePassword(String oldpassword, String newpassword, final CoordinatorLayout coordinator_layout,
                               final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.changePassword(oldpassword, newpassword, HASH);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Starts a password reset. app_type both picks the client, with "FOODHUB" going storeless, and
     * is sent as the second argument of the request.
     */
    public void forgotPassword(String email, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB") ? mServiceInterfaceWithOutStore.forgotPassword(email, GlobalPreferences.getString("app_type")) : mServiceInterfaceWithPreferenceStore.forgotPassword(email, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Loads the user profile. app_type "FOODHUB" or "CASH_AND_CARRY", ignoring case, goes without
     * a Store header, and any other value goes with the preference store. This method hides
     * progress on every outcome but never shows it.
     */
    public void getProfile(final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Call<UserData> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("FOODHUB") || GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY") ? mServiceInterfaceWithOutStore.getProfile(GlobalPreferences.getString("app_type")) : mServiceInterfaceWithPreferenceStore.getProfile(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(@NonNull Call<UserData> call, @NonNull retrofit2.Response<UserData> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Saves edited profile fields through the preference-store client, with app_type appended.
     */
    public void updateProfile(String email, String firstName, String lastName, String phone, String landline, String remeberPayment, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.updateProfile(email, firstName, lastName, phone, landline, remeberPayment, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // Only this status code, AppConstants.ERROR_PHONE_NO_EXISTS, sends the
                            // parsed message to the fragment. Any other error code goes to
                            // checkResponse with the raw body, and the fragment gets no callback.
                            if (response.code() == AppConstants.ERROR_PHONE_NO_EXISTS) {
                                activity.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                            } else
                                Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Updates only the remember-payment flag by sending null for the five profile fields.
     * remeberPayment must not be null, as it is compared in the success branch. Failures are only
     * written to the log, so the fragment is never told of them.
     */
    public void updatePaymentRemember(final boolean isShowProgress, final BaseFragment activity, String remeberPayment, final APIRequestEndPoint requestFor) {
        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.updateProfile(null, null, null, null, null, remeberPayment, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    // Written only after the server accepts the change, so the local flag never
                    // runs ahead of the server. apply() updates the in-memory preferences at once
                    // and writes to disk in the background.
                    SharedPreferences.Editor editor = BaseActivity.sharedPreferences.edit();
                    // Any value other than "yes", ignoring case, is stored as "NO". For example
                    // "Yes" gives "YES", while "no" or "maybe" give "NO".
                    if (remeberPayment.equalsIgnoreCase("Yes")) {
                        editor.putString("remeber_payment", "YES");
                    } else {
                        editor.putString("remeber_payment", "NO");
                    }
                    editor.apply();
                    // Passes the whole Retrofit Response, not its body, so the receiving handler
                    // has to unwrap it.
                    activity.onRequestSuccess(response, requestFor);
                } else {
                    Log.i("RememberPayment", "Failure");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                Log.i("RememberPayment", "Failure");
            }
        });
    }

    /**
     * Asks the server to send a one-time code to mobileNo, using the current app name. HTTP errors
     * are shown through checkResponse and not passed to the fragment.
     */
    public void generateOTP(String mobileNo, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.generateOTP(mobileNo, AppConstants.getAppName());
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Verifies the code the user typed for mobileNo. Unlike generateOTP, an HTTP error goes to the
     * fragment as a parsed message, so the fragment can show it next to its own input.
     */
    public void confirmOTP(String mobileNo, String otp, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.confirmOTP(mobileNo, otp, AppConstants.getAppName());
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            activity.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Loads the saved addresses for the current app_type. isShowProgress only decides whether
     * progress is shown; every callback branch hides it regardless.
     */
    public void getCustomerAddressList(final boolean isShowProgress, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }
        Call<AddressListResponse> call = mServiceInterfaceWithPreferenceStore.getAddressList(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<AddressListResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddressListResponse> call, @NonNull retrofit2.Response<AddressListResponse> response) {

                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddressListResponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Deletes one saved address by id, with progress shown here and hidden on every outcome.
     */
    public void deleteAddress(String addressId, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.deleteAddress(addressId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Creates a saved address. isPrimary and label are passed through as strings, and app_type is
     * appended from preferences. An HTTP error is shown through checkResponse without a fragment
     * callback.
     */
    public void addNewAddress(String shopName, String houseNumber, String postcode, String flat, String addressLine1, String addressLine2, String isPrimary, String label, final CoordinatorLayout coordinatorLayout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.addNewAddress(shopName, houseNumber, postcode, flat, addressLine1, addressLine2, isPrimary, label, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinatorLayout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinatorLayout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Same request shape as addNewAddress with addressId in front, so the server changes that
     * address rather than creating one.
     */
    public void updateAddress(String addressId, String shopName, String houseNumber, String postcode, String flat,
                              String addressLine1, String addressLine2, String isPrimary, String label,
                              final CoordinatorLayout coordinatorLayout, final BaseFragment activity, final APIRequestEndPoint requestFor) {

        Utility.showProgress(BaseActivity.appInstance);
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.updateAddress(addressId, shopName, houseNumber, postcode, flat,
                addressLine1, addressLine2, isPrimary, label, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinatorLayout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinatorLayout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Marks one address as primary. It never shows progress but hides it on every outcome, so a
     * caller-opened indicator is closed here.
     */
    public void updatePrimaryAddress(String addressId, final CoordinatorLayout coordinator_layout, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.makePrimaryAddress(addressId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            Utility.checkResponse(coordinator_layout, response.errorBody().string() + "", BaseActivity.appInstance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                showToast(coordinator_layout, BaseActivity.appInstance.getString(R.string.network_error));
                activity.onRequestErrorForUpdateUI(requestFor, "");
            }
        });
    }

    /**
     * Registers the push token with the server. Success only sets the fcm_registered preference,
     * which nothing in this class clears again, and the activity is not told. HTTP errors are only
     * logged, and network failures go to onRequestFailure.
     */
    public void fcmRegistration(String regId, String deviceId, String customerId, final BaseActivity activity, final APIRequestEndPoint requestFor) {
        Call<Responseoutcome> call = mServiceInterfaceWithPreferenceStore.consumerFCRegistration(regId, deviceId, customerId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    GlobalPreferences.putBoolean("fcm_registered", true);
                } else {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                activity.onRequestFailure(t);
            }
        });
    }

    /**
     * Loads past orders. app_type "CUSTOMER" uses the TRACKING_STORE_ID client and any other value
     * the storeless one. Results are untagged, and HTTP errors reach the fragment as the unread
     * error body through onError.
     */
    public void getOrderHistory(final BaseFragment baseFragment, final boolean isShowProgress) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<OrderHistoryResponse> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithStore.getOrderHistory(GlobalPreferences.getString("app_type")) : mServiceInterfaceWithOutStore.getOrderHistory(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<OrderHistoryResponse> call, @NonNull retrofit2.Response<OrderHistoryResponse> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body());
                } else {
                    baseFragment.onError(response.errorBody());
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderHistoryResponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestFailure(t);
            }
        });
    }

    /**
     * Polls one order's tracking state, always without a Store header, whatever app_type is. On
     * network failure t.getMessage() can be null, so the fragment's error handler must accept a
     * null message.
     */
    public void getOrderStatus(String orderId, final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFor) {
        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }
        mServiceInterfaceWithOutStore.getOrderStatus(orderId, GlobalPreferences.getString("app_type")).enqueue(new Callback<OrderTrackingData>() {
            @Override
            public void onResponse(@NonNull Call<OrderTrackingData> call, @NonNull retrofit2.Response<OrderTrackingData> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body(), requestFor);
                } else {
                    try {
                        if (response.errorBody() != null) {
                            baseFragment.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderTrackingData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestErrorForUpdateUI(requestFor, t.getMessage());
            }
        });
    }

    /**
     * Loads one order's details, always through the TRACKING_STORE_ID client. Callbacks are
     * untagged, as in getOrderHistory, so the fragment tells results apart by type.
     */
    public void viewOrderDetails(String orderId, final BaseFragment baseFragment, final boolean isShowProgress) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<ViewOrderResponse> call = mServiceInterfaceWithStore.viewOrder(orderId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<ViewOrderResponse>() {
            @Override
            public void onResponse(@NonNull Call<ViewOrderResponse> call, @NonNull retrofit2.Response<ViewOrderResponse> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body());
                } else {
                    baseFragment.onError(response.errorBody());
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ViewOrderResponse> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestFailure(t);
            }
        });
    }

    /**
     * Asks the server to rebuild a past order through the TRACKING_STORE_ID client. Only the
     * network-failure branch hides progress; on a response the fragment's handlers are left with
     * the indicator still showing.
     */
    public void reOrder(String orderId, final BaseFragment baseFragment, final boolean isShowProgress) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<Responseoutcome> call = mServiceInterfaceWithStore.reOrder(orderId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body());
                } else {
                    baseFragment.onError(response.errorBody());
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestFailure(t);
            }
        });
    }

    /**
     * Lists stores linked to the customer, always without a Store header. An HTTP error gives the
     * fragment an empty message, and the response branches do not hide progress.
     */
    public void getStoreList(final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFrom) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<StoreAssociatedCustomer> call = mServiceInterfaceWithOutStore.getStoreList(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<StoreAssociatedCustomer>() {
            @Override
            public void onResponse(@NonNull Call<StoreAssociatedCustomer> call, @NonNull retrofit2.Response<StoreAssociatedCustomer> response) {
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body(), requestFrom);
                } else {
                    baseFragment.onRequestErrorForUpdateUI(requestFrom, "");
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StoreAssociatedCustomer> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestFailure(t);
            }
        });
    }

    /**
     * Shows a long Snackbar, not a Toast, anchored on the given layout. coordinator_layout must be
     * a non-null view still in a window, or Snackbar.make fails.
     */
    private void showToast(CoordinatorLayout coordinator_layout, String error) {
        Snackbar.make(coordinator_layout, error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Fetches policy data for Utility.getProductId(), routed by app_type "CUSTOMER" to the
     * TRACKING_STORE_ID client and otherwise storeless. Only success reaches the activity. HTTP
     * errors are only logged, and network failures are ignored because onFailure is empty.
     */
    public void getProductPolicyData(final BaseActivity baseActivity, final APIRequestEndPoint requestFrom) {

        Call<GDPRProductPolicyData> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithStore.getProductPolicyData(Utility.getProductId(), GlobalPreferences.getString("app_type")) :
                mServiceInterfaceWithOutStore.getProductPolicyData(Utility.getProductId(), GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<GDPRProductPolicyData>() {
            @Override
            public void onResponse(@NonNull Call<GDPRProductPolicyData> call, @NonNull retrofit2.Response<GDPRProductPolicyData> response) {
                if (response.isSuccessful()) {
                    baseActivity.onRequestSuccess(response.body(), requestFrom);
                } else {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GDPRProductPolicyData> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Lists marketing subscriptions, always without a Store header. Failures reach the fragment as
     * the throwable's message, which may be null.
     */
    public void getSubscriptionsList(final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFrom) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<GDPRSubscriptionData> call = mServiceInterfaceWithOutStore.getSubscriptionsList(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<GDPRSubscriptionData>() {
            @Override
            public void onResponse(@NonNull Call<GDPRSubscriptionData> call, @NonNull retrofit2.Response<GDPRSubscriptionData> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body(), requestFrom);
                } else {
                    try {
                        baseFragment.onRequestErrorForUpdateUI(requestFrom, Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GDPRSubscriptionData> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage());
            }
        });
    }

    /**
     * Sends a JSON opt-in or opt-out change with global progress, always without a Store header.
     */
    public void optInOptOutSubscriptions(final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFrom, String json) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<Responseoutcome> call = mServiceInterfaceWithOutStore.optInOptOutSubscription(GlobalPreferences.getString("app_type"), body);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    // Only for OPT_IN_TERMS, the returned resource id is saved as
                    // GDPR_ACCEPTED_CONSENT_ID before the fragment is told, so its handler can
                    // already read it. If the body or id is missing, the exception is swallowed
                    // and the fragment is still notified.
                    if (requestFrom == APIRequestEndPoint.OPT_IN_TERMS) {
                        try {
                            GlobalPreferences.putString("GDPR_ACCEPTED_CONSENT_ID", response.body().getResource_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    baseFragment.onRequestSuccess(response.body(), requestFrom);
                } else {
                    try {
                        baseFragment.onRequestErrorForUpdateUI(requestFrom, Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage());
            }
        });
    }

    /**
     * Same request and consent-id handling as the overload above, but no global progress is used.
     * The caller's ProgressBar is passed back in every callback so the fragment can stop its own
     * inline indicator.
     */
    public void optInOptOutSubscriptions(final BaseFragment baseFragment, final ProgressBar mProgressBar, final APIRequestEndPoint requestFrom, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<Responseoutcome> call = mServiceInterfaceWithOutStore.optInOptOutSubscription(GlobalPreferences.getString("app_type"), body);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                if (response.isSuccessful()) {
                    if (requestFrom == APIRequestEndPoint.OPT_IN_TERMS) {
                        try {
                            GlobalPreferences.putString("GDPR_ACCEPTED_CONSENT_ID", response.body().getResource_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    baseFragment.onRequestSuccess(response.body(), requestFrom, mProgressBar);
                } else {
                    try {
                        baseFragment.onRequestErrorForUpdateUI(requestFrom, Utility.getErrorMessage(response.errorBody().string()), mProgressBar);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage(), mProgressBar);
            }
        });
    }

    /**
     * Sends several subscription changes in one JSON body to the bulk endpoint. Unlike the single
     * versions, it never stores a consent id.
     */
    public void optInOptOutSubscriptionsBulk(final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFrom, String json) {

        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Call<Responseoutcome> call = mServiceInterfaceWithOutStore.optInOptOutSubscriptionBulk(GlobalPreferences.getString("app_type"), body);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body(), requestFrom);
                } else {
                    try {
                        baseFragment.onRequestErrorForUpdateUI(requestFrom, Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage());
            }
        });
    }

    /**
     * Checks whether the user has a consent on record for a policy, product and platform.
     * consentTypesId is not sent to the server; it only becomes the key of the map that
     * checkConsentStatus hands to the fragment. A network failure skips the map and goes to the
     * error handler.
     */
    public void getConsentLookup(final BaseFragment baseFragment, final APIRequestEndPoint requestFrom,
                                 final String consentBy, final int policyId, final int productId, final int platformId,
                                 final int consentTypesId) {

        Call<GDPRConsentLookupData> call =
                GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ?
                        mServiceInterfaceWithStore.getConsentLookup(GlobalPreferences.getString("app_type"), consentBy, policyId, productId, platformId)
                        : mServiceInterfaceWithOutStore.getConsentLookup(GlobalPreferences.getString("app_type"), consentBy, policyId, productId, platformId);
        call.enqueue(new Callback<GDPRConsentLookupData>() {
            @Override
            public void onResponse(@NonNull Call<GDPRConsentLookupData> call, @NonNull retrofit2.Response<GDPRConsentLookupData> response) {
                boolean isSuccessful = response.isSuccessful();
                if (!isSuccessful) {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
                // The body is read even for an HTTP error, where Retrofit returns null, so
                // checkConsentStatus decides from isSuccessful first.
                checkConsentStatus(baseFragment, requestFrom, isSuccessful, response.body(), consentTypesId);
            }

            @Override
            public void onFailure(@NonNull Call<GDPRConsentLookupData> call, @NonNull Throwable t) {
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage());
            }
        });
    }

    /**
     * Turns the lookup into a map with at most one entry and always delivers it through
     * onRequestSuccess. With consentTypesId 2: an action of "OPT-IN" in any case gives {2=true},
     * another action gives {2=false}, and an HTTP error also gives {2=false}. A successful reply
     * with no body gives an empty map.
     */
    private void checkConsentStatus(BaseFragment baseFragment, APIRequestEndPoint requestFrom, boolean isSuccessful, GDPRConsentLookupData response, int consentTypesId) {
        HashMap<Integer, Boolean> hashMap = new HashMap<>();
        if (isSuccessful) {
            if (response != null) {
                // A successful lookup overwrites the stored consent id, the same key that the
                // OPT_IN_TERMS path of optInOptOutSubscriptions writes.
                GlobalPreferences.putString("GDPR_ACCEPTED_CONSENT_ID", response.getData().getId());
                if (response.getData().getAction().equalsIgnoreCase("OPT-IN"))
                    hashMap.put(consentTypesId, true);
                else
                    hashMap.put(consentTypesId, false);
            }
        } else {
            hashMap.put(consentTypesId, false);
        }
        baseFragment.onRequestSuccess(hashMap, requestFrom);
    }

    /**
     * Sends an export-or-delete request as JSON. The body is built before progress is shown, and
     * app_type "CUSTOMER" selects the TRACKING_STORE_ID client, any other value the storeless one.
     */
    public void exportORDelete(final BaseFragment baseFragment, final boolean isShowProgress, final APIRequestEndPoint requestFrom, String json) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }

        Call<Responseoutcome> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithStore.exportOrDelete(body) :
                mServiceInterfaceWithOutStore.exportOrDelete(body);
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    baseFragment.onRequestSuccess(response.body(), requestFrom);
                } else {
                    try {
                        baseFragment.onRequestErrorForUpdateUI(requestFrom, Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Utility.hideProgress();
                baseFragment.onRequestErrorForUpdateUI(requestFrom, t.getMessage());
            }
        });
    }

    /**
     * Asks whether this product version needs updating, routed by app_type like the other consent
     * calls. Only a successful reply reaches the activity; HTTP errors and network failures
     * produce no callback and no log.
     */
    public void lookupProductVersion(final BaseActivity baseActivity, final APIRequestEndPoint requestFrom, int productId, int versionId) {

        Call<GDPRForceUpdateData> call = GlobalPreferences.getString("app_type").equalsIgnoreCase("CUSTOMER") ? mServiceInterfaceWithStore.lookupProductVersion(productId, versionId, GlobalPreferences.getString("app_type")) :
                mServiceInterfaceWithOutStore.lookupProductVersion(productId, versionId, GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<GDPRForceUpdateData>() {
            @Override
            public void onResponse(@NonNull Call<GDPRForceUpdateData> call, @NonNull retrofit2.Response<GDPRForceUpdateData> response) {
                if (response.isSuccessful()) {
                    baseActivity.onRequestSuccess(response.body(), requestFrom);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GDPRForceUpdateData> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Removes stored card details, always without a Store header. Success passes the whole
     * Response, not the body, like updatePaymentRemember. HTTP errors go to the fragment as a
     * parsed message but are only written to Logcat, not to the non-fatal handler.
     */
    public void deletePaymentDetails(final boolean isShowProgress, final BaseFragment activity, final APIRequestEndPoint requestFor) {
        if (isShowProgress) {
            Utility.showProgress(BaseActivity.appInstance);
        }
        Call<Responseoutcome> call = mServiceInterfaceWithOutStore.deleteCardInfo();
        call.enqueue(new Callback<Responseoutcome>() {
            @Override
            public void onResponse(@NonNull Call<Responseoutcome> call, @NonNull retrofit2.Response<Responseoutcome> response) {
                Utility.hideProgress();
                if (response.isSuccessful()) {
                    activity.onRequestSuccess(response, requestFor);
                } else {
                    Log.i("DeletePayment", "Failure");
                    try {
                        activity.onRequestErrorForUpdateUI(requestFor, Utility.getErrorMessage(response.errorBody().string()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Responseoutcome> call, @NonNull Throwable t) {
                Log.i("DeletePayment", "Failure");
                activity.onRequestErrorForUpdateUI(requestFor,  t.getMessage());
            }
        });
    }

    /**
     * Reduces the promotion lookup to a single boolean. A successful body gives its data's
     * isSubscription value, and an HTTP error is logged and reported as success with false.
     */
    public void getPromotionLookup(final BaseFragment activity, final APIRequestEndPoint requestFor) {

        Call<GDPRPromotionData> call = mServiceInterfaceWithStore.promotionLookup(GlobalPreferences.getString("app_type"));
        call.enqueue(new Callback<GDPRPromotionData>() {
            @Override
            public void onResponse(@NonNull Call<GDPRPromotionData> call, @NonNull retrofit2.Response<GDPRPromotionData> response) {
                boolean isSubscription = false;
                if (!response.isSuccessful()) {
                    APINonFatalExceptionHandler.getInStance().logNonFatalInCrashlytics(response);
                } else {
                    try {
                        // If the body or its data is missing, the exception's message goes to the
                        // error handler and the early return skips the success call.
                        isSubscription = response.body().getData().isSubscription();
                    } catch (Exception e){
                        e.printStackTrace();
                        activity.onRequestErrorForUpdateUI(requestFor, e.getMessage());
                        return;
                    }
                }
                // Reached for both a successful parse and an HTTP error, so the fragment receives
                // false when the server rejects the request.
                activity.onRequestSuccess(isSubscription, requestFor);
            }

            @Override
            public void onFailure(@NonNull Call<GDPRPromotionData> call, @NonNull Throwable t) {
                activity.onRequestErrorForUpdateUI(requestFor, t.getMessage());
            }
        });
    }
}
