/*
 * Declares the app's REST endpoints as Retrofit methods, each pairing an HTTP verb and a path
 * relative to the client's base URL with parameters sent as query parameters, form fields or a raw
 * body. Calling a method only builds a Call, and nothing is sent until the caller runs execute or
 * enqueue on it. Every cart call except the POST to cart carries a resource_id, passed as cartId,
 * naming the cart it acts on. Store and cart calls mostly identify the shop by host, often with
 * app_name, while the user, order, address and GDPR calls pass app_type instead.
 */
package apiinterface;

import com.t2s.ProppaPizza.model.ReviewResponse;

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

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

// The platform's REST API. Parameters are in the order the callers pass their values.
public interface ApiInterface {

    // Store

    @GET("store")
    Call<StoreData> getStoreData();

    /**
     * The postcode is sent under the query name address, so the request carries the postcode as
     * the address to look up.
     */
    @GET("json")
    Call<GeoCodeLocation> getLocation(@Query("address") String postcode);

    /**
     * A GET with everything in the query string, so the postcode goes into the URL and the call
     * sends no body.
     */
    @GET("address/lookup")
    Call<Addressresponse> PostAddressdetails(@Query("app_name") String appName, @Query("host") String host,
                                            @Query("postcode") String postcode);

    /**
     * Has the same three query values as the address lookup but a different path and response
     * type, so callers choose between them by the result they need.
     */
    @GET("postcode/lookup")
    Call<PostcodeLookup> Postcode_lookup(@Query("app_name") String appName, @Query("host") String host,
                                         @Query("postcode") String postcode);

    // Menu (data[0] = Base64 of the zlib-compressed JSON)

    @GET("menu")
    Call<Menuresponse> GetMenu(@Query("host") String host, @Query("app_name") String appName);

    /**
     * Option groups and options share GetMenu's host and app_name parameters and its Menuresponse
     * type, so all three replies are read the same way.
     */
    @GET("menu/option-groups")
    Call<Menuresponse> GetOptionGroup(@Query("host") String host, @Query("app_name") String appName);

    @GET("menu/options")
    Call<Menuresponse> GetOptions(@Query("host") String host, @Query("app_name") String appName);

    // Cart

    @FormUrlEncoded
    @POST("cart")
    Call<Responseoutcome> getResourceid(@Field("app_name") String appName, @Field("host") String host,
                                        @Field("channel") String channel);

    /**
     * The include value is passed through as given and asks the server which related data to add
     * to the cart.
     */
    @GET("cart")
    Call<CartResponse> getCartitems(@Query("resource_id") String cartId, @Query("app_name") String appName,
                                    @Query("host") String host, @Query("include") String include);

    /**
     * Identifiers go in the query string because this DELETE sends no body.
     */
    @DELETE("cart")
    Call<Responseoutcome> Deletecart(@Query("resource_id") String cartId, @Query("app_name") String appName,
                                     @Query("host") String host);

    @FormUrlEncoded
    @POST("cart/item")
    Call<Responseoutcome> addItemtocart(@Field("resource_id") String cartId, @Field("item_id") String itemId,
                                        @Field("variant_id") String variantId, @Field("host") String host,
                                        @Field("quantity") int quantity);

    @POST("cart/item")
    Call<Responseoutcome> addItemaddontocart(@Query("resource_id") String cartId, @Query("item_id") String itemId,
                                             @Query("variant_id") String variantId, @Query("host") String host,
                                             @Body RequestBody addons, @Query("quantity") int quantity);

    /**
     * lineId is the cart line's own resource id rather than the menu item id, so the quantity of
     * one line can change while other lines of the same item stay as they are.
     */
    @FormUrlEncoded
    @PUT("cart/item")
    Call<Responseoutcome> Putitemquantity(@Field("resource_id") String cartId, @Field("item_resource_id") String lineId,
                                          @Field("host") String host, @Field("variant_id") String variantId,
                                          @Field("quantity") int quantity);

    /**
     * Needs both the cart id and the line id, since the line is removed only within the cart that
     * resource_id names.
     */
    @DELETE("cart/item")
    Call<Responseoutcome> Deleteitem(@Query("resource_id") String cartId, @Query("item_resource_id") String lineId,
                                     @Query("host") String host, @Query("app_name") String appName);

    /**
     * Removes a single add-on, identified by addon_id, from one cart line while the line itself
     * stays in the cart.
     */
    @DELETE("cart/item/addon")
    Call<Responseoutcome> Deleteaddon(@Query("resource_id") String cartId, @Query("item_resource_id") String lineId,
                                      @Query("addon_id") String addonId, @Query("host") String host,
                                      @Query("app_name") String appName);

    /**
     * Sends the whole batch as one raw body, with no query or form fields; the reply is parsed
     * into BulkBasketInput.
     */
    @POST("cart/bulk")
    Call<BulkBasketInput> bulkCartCRUD(@Body RequestBody body);

    /**
     * A GET that sends the coupon in the query string, so it leaves the cart untouched.
     */
    @GET("coupon/lookup")
    Call<Responseoutcome> PostCoupon_lookup(@Query("app_name") String appName, @Query("host") String host,
                                            @Query("coupon") String coupon);

    /**
     * Fields are encoded by name, so this and PutCoupons send the same request for the same
     * values; they differ only in the order of their Java parameters.
     */
    @FormUrlEncoded
    @PUT("cart/coupon")
    Call<Responseoutcome> putCouponCode(@Field("resource_id") String cartId, @Field("app_name") String appName,
                                        @Field("host") String host, @Field("coupon") String coupon);

    @FormUrlEncoded
    @PUT("cart/coupon")
    Call<Responseoutcome> PutCoupons(@Field("resource_id") String cartId, @Field("host") String host,
                                     @Field("app_name") String appName, @Field("coupon") String coupon);

    /**
     * Nine form fields in one PUT; Retrofit leaves out a field whose value is null rather than
     * sending it empty.
     */
    @FormUrlEncoded
    @PUT("cart/service")
    Call<Responseoutcome> updateCartWithDeliveryTypeDetails(@Field("resource_id") String cartId, @Field("app_name") String appName,
                                                            @Field("host") String host, @Field("sending") String sending,
                                                            @Field("postcode") String postcode, @Field("customer_id") String customerId,
                                                            @Field("device_name") String deviceName, @Field("os_version") String osVersion,
                                                            @Field("app_version") String appVersion);

    /**
     * Sends the customer's contact and address details in a single form body; delivery_later and
     * comments travel as text like every other field here.
     */
    @FormUrlEncoded
    @PUT("cart/customer")
    Call<Responseoutcome> updateCustomerDetailsWithCart(@Field("resource_id") String cartId, @Field("app_name") String appName,
                                                        @Field("host") String host, @Field("customer_id") String customerId,
                                                        @Field("house_number") String houseNumber, @Field("flat") String flat,
                                                        @Field("address_line1") String addressLine1, @Field("address_line2") String addressLine2,
                                                        @Field("postcode") String postcode, @Field("phone") String phone,
                                                        @Field("sending") String sending, @Field("comments") String comments,
                                                        @Field("delivery_later") String deliveryLater, @Field("first_name") String firstName,
                                                        @Field("last_name") String lastName, @Field("email") String email,
                                                        @Field("device_id") String deviceId);

    /**
     * Takes no order details, only the cart id with host and app_name, so everything the server
     * needs must already be on the cart.
     */
    @FormUrlEncoded
    @PUT("cart/confirm")
    Call<Responseoutcome> putConfirm(@Field("resource_id") String cartId, @Field("host") String host,
                                     @Field("app_name") String appName);

    /**
     * A GET keyed by the cart id, so it adds nothing to the cart.
     */
    @GET("cart/payment-url")
    Call<Responseoutcome> getPaymentUrl(@Query("resource_id") String cartId, @Query("host") String host,
                                        @Query("app_name") String appName);

    // Orders

    @GET("orders")
    Call<OrderHistoryResponse> getOrderHistory(@Query("app_type") String appType);

    /**
     * The order and user calls pass app_type and no host or app_name.
     */
    @GET("orders/status")
    Call<OrderTrackingData> getOrderStatus(@Query("id") String orderId, @Query("app_type") String appType);

    /**
     * Shares the id and app_type query names with getOrderStatus and differs only in path and
     * response type.
     */
    @GET("orders/view")
    Call<ViewOrderResponse> viewOrder(@Query("id") String orderId, @Query("app_type") String appType);

    /**
     * Posts the order id as a form field, so a past order is named by id alone.
     */
    @FormUrlEncoded
    @POST("orders/reorder")
    Call<Responseoutcome> reOrder(@Field("id") String orderId, @Field("app_type") String appType);

    // Notifications and push registration

    @GET("notifications")
    Call<Pushnotificationresponse> getPushnotification(@Query("app_name") String appName, @Query("page") String page,
                                                       @Query("per_page") String perPage, @Query("device_id") String deviceId,
                                                       @Query("host") String host);

    /**
     * Takes the same device_id and host as getPushnotification, alongside the notification's id.
     */
    @DELETE("notifications")
    Call<Responseoutcome> deleteNotification(@Query("id") String notificationId, @Query("app_name") String appName,
                                             @Query("device_id") String deviceId, @Query("host") String host);

    /**
     * Registers the push token for a platform and device name under the store's app_name and host.
     */
    @FormUrlEncoded
    @POST("device")
    Call<Responseoutcome> sendPushid(@Field("token") String token, @Field("platform") String platform,
                                     @Field("app_name") String appName, @Field("device_name") String deviceName,
                                     @Field("host") String host);

    // User

    @FormUrlEncoded
    @POST("user/login")
    Call<UserData> login(@Field("email") String email, @Field("password") String password, @Field("hash") String hash);

    /**
     * Sends only the provider's token and the provider name; no email or password goes with it.
     */
    @FormUrlEncoded
    @POST("user/social-login")
    Call<UserData> socialLogin(@Field("token") String token, @Field("provider") String provider);

    /**
     * Sends the same password and hash fields as login, plus the first and last name.
     */
    @FormUrlEncoded
    @POST("user/register")
    Call<UserData> register(@Field("first_name") String firstName, @Field("last_name") String lastName,
                            @Field("email") String email, @Field("password") String password, @Field("hash") String hash);

    /**
     * Sends the current password next to the new one.
     */
    @FormUrlEncoded
    @PUT("user/password")
    Call<Responseoutcome> changePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword,
                                         @Field("hash") String hash);

    @FormUrlEncoded
    @POST("user/forgot-password")
    Call<Responseoutcome> forgotPassword(@Field("email") String email, @Field("app_type") String appType);

    /**
     * Uses the same UserData type as login and register.
     */
    @GET("user/profile")
    Call<UserData> getProfile(@Query("app_type") String appType);

    /**
     * Every value, including remember_payment, is sent as text in the form body.
     */
    @FormUrlEncoded
    @PUT("user/profile")
    Call<Responseoutcome> updateProfile(@Field("email") String email, @Field("first_name") String firstName,
                                        @Field("last_name") String lastName, @Field("phone") String phone,
                                        @Field("landline") String landline, @Field("remember_payment") String rememberPayment,
                                        @Field("app_type") String appType);

    /**
     * generateOTP and confirmOTP both take the phone and app_name, so confirmOTP must be sent with
     * the same phone as generateOTP.
     */
    @FormUrlEncoded
    @POST("user/otp")
    Call<Responseoutcome> generateOTP(@Field("phone") String phone, @Field("app_name") String appName);

    @FormUrlEncoded
    @POST("user/otp/confirm")
    Call<Responseoutcome> confirmOTP(@Field("phone") String phone, @Field("otp") String otp, @Field("app_name") String appName);

    /**
     * Has no parameters at all, so the request names no card.
     */
    @DELETE("user/card")
    Call<Responseoutcome> deleteCardInfo();

    /**
     * Also registers a device, but with reg_id, device_id, customer_id and app_type, not the
     * token, platform and host fields of sendPushid.
     */
    @FormUrlEncoded
    @POST("user/device")
    Call<Responseoutcome> consumerFCRegistration(@Field("reg_id") String regId, @Field("device_id") String deviceId,
                                                 @Field("customer_id") String customerId, @Field("app_type") String appType);

    /**
     * Returns the stores tied to the customer as StoreAssociatedCustomer.
     */
    @GET("user/stores")
    Call<StoreAssociatedCustomer> getStoreList(@Query("app_type") String appType);

    // Addresses

    @GET("user/addresses")
    Call<AddressListResponse> getAddressList(@Query("app_type") String appType);

    /**
     * is_primary is a text field, so the flag is passed as text.
     */
    @FormUrlEncoded
    @POST("user/addresses")
    Call<Responseoutcome> addNewAddress(@Field("shop_name") String shopName, @Field("house_number") String houseNumber,
                                        @Field("postcode") String postcode, @Field("flat") String flat,
                                        @Field("address_line1") String addressLine1, @Field("address_line2") String addressLine2,
                                        @Field("is_primary") String isPrimary, @Field("label") String label,
                                        @Field("app_type") String appType);

    /**
     * Takes the same fields as addNewAddress, led by the id of the address to change.
     */
    @FormUrlEncoded
    @PUT("user/addresses")
    Call<Responseoutcome> updateAddress(@Field("id") String addressId, @Field("shop_name") String shopName,
                                        @Field("house_number") String houseNumber, @Field("postcode") String postcode,
                                        @Field("flat") String flat, @Field("address_line1") String addressLine1,
                                        @Field("address_line2") String addressLine2, @Field("is_primary") String isPrimary,
                                        @Field("label") String label, @Field("app_type") String appType);

    /**
     * The address id goes in the query string because this DELETE sends no body.
     */
    @DELETE("user/addresses")
    Call<Responseoutcome> deleteAddress(@Query("id") String addressId, @Query("app_type") String appType);

    /**
     * Names only the address id; which address loses primary status is left to the server.
     */
    @FormUrlEncoded
    @PUT("user/addresses/primary")
    Call<Responseoutcome> makePrimaryAddress(@Field("id") String addressId, @Field("app_type") String appType);

    // GDPR

    @GET("gdpr/policies")
    Call<GDPRProductPolicyData> getProductPolicyData(@Query("product_id") int productId, @Query("app_type") String appType);

    /**
     * Sends the product and version ids as ints in the query string.
     */
    @GET("gdpr/product-version")
    Call<GDPRForceUpdateData> lookupProductVersion(@Query("product_id") int productId, @Query("version_id") int versionId,
                                                   @Query("app_type") String appType);

    /**
     * Mixes text values (app_type, consent_by) with int policy, product and platform ids in one
     * query.
     */
    @GET("gdpr/consent")
    Call<GDPRConsentLookupData> getConsentLookup(@Query("app_type") String appType, @Query("consent_by") String consentBy,
                                                 @Query("policy_id") int policyId, @Query("product_id") int productId,
                                                 @Query("platform_id") int platformId);

    /**
     * app_type rides in the query string because the body is a raw RequestBody, which Retrofit
     * cannot mix with form fields.
     */
    @POST("gdpr/consent")
    Call<Responseoutcome> optInOptOutSubscription(@Query("app_type") String appType, @Body RequestBody body);

    /**
     * Goes to the bulk path with the same query and raw-body layout as the single consent call.
     */
    @POST("gdpr/consent/bulk")
    Call<Responseoutcome> optInOptOutSubscriptionBulk(@Query("app_type") String appType, @Body RequestBody body);

    @GET("gdpr/subscriptions")
    Call<GDPRSubscriptionData> getSubscriptionsList(@Query("app_type") String appType);

    @GET("gdpr/promotion")
    Call<GDPRPromotionData> promotionLookup(@Query("app_type") String appType);

    /**
     * Takes only a raw body and no query values, so the body alone says what is being asked for.
     */
    @POST("gdpr/export")
    Call<Responseoutcome> exportOrDelete(@Body RequestBody body);

    // The store's own calls (com.t2s.ProppaPizza.api.APIClient)
    @FormUrlEncoded
    @POST("table-booking")
    Call<Responseoutcome> reserveTable(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                       @Field("date") String date, @Field("time") String time, @Field("people") String people,
                                       @Field("email") String email, @Field("phone") String phone,
                                       @Field("additional_info") String additionalInfo);

    /**
     * page is sent as text, so the caller passes the page number already as a string.
     */
    @GET("reviews")
    Call<ReviewResponse> getReviews(@Query("page") String page);

    /**
     * Every rating and the device name are sent as text form fields alongside the name and
     * comments.
     */
    @FormUrlEncoded
    @POST("reviews")
    Call<Responseoutcome> addReview(@Field("name") String name, @Field("category_id") String categoryId,
                                    @Field("comments") String comments, @Field("value") String value,
                                    @Field("service") String service, @Field("quality") String quality,
                                    @Field("device") String device);
}
