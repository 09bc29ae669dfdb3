// Stand-in for the takeaway platform's REST API (the server the app talks to, which can't be had).
// JDK com.sun.net.httpserver + Gson, started in-process by the tests; all state in memory (State), fresh per start.
// It answers the paths of apiinterface.ApiInterface and com.t2s.ProppaPizza.api.APIClient, and serves the card payment page.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import stubserver.State.Address;
import stubserver.State.Booking;
import stubserver.State.Cart;
import stubserver.State.Consent;
import stubserver.State.Device;
import stubserver.State.Line;
import stubserver.State.LineAddon;
import stubserver.State.Notification;
import stubserver.State.Order;
import stubserver.State.Review;
import stubserver.State.SocialAccount;
import stubserver.State.User;

import static stubserver.State.s;

public class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final int REVIEWS_PER_PAGE = 10;

    /** An error answer: {"error":{"type":..,"message":..}} (plus "errors":{field:[message]} for a field, else "errors":{} if State.emptyErrors) with this HTTP status. */
    public static class ApiError extends RuntimeException {
        final int status;
        final String type;
        String field;

        public ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private static class Req {
        String method, path, body = "";
        boolean form;
        final Map<String, String> params = new HashMap<>();
        HttpExchange exchange;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (Exception ignored) {
            }
            throw new ApiError(400, "body", "The request body is not valid JSON.");
        }
    }

    private static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private interface Handler {
        Object handle(Req r);
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    /** "METHOD path" of every request received, in order. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        routes();
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- for tests ----

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public State state() {
        return state;
    }

    public void setOrderStatus(String orderId, String status) {
        synchronized (state) {
            state.orders.get(orderId).status = status;
        }
    }

    /** The code last sent by generateOTP to this phone number, or null. */
    public String lastOtp(String phone) {
        synchronized (state) {
            return state.otps.get(phone.replace(" ", ""));
        }
    }

    /** Logs the user in as the app does and returns the api_token (to put in the app's user_token pref). */
    public String issueToken(String email) {
        synchronized (state) {
            return token(state.userByEmail(email));
        }
    }

    public Notification addNotification(String deviceToken, String title, String message) {
        synchronized (state) {
            Notification n = new Notification();
            n.id = state.newId();
            n.device = deviceToken;
            n.title = title;
            n.message = message;
            n.host = s(state.store, "host");
            n.app_name = state.devices.containsKey(deviceToken) ? state.devices.get(deviceToken).app_name : "";
            n.created_at = State.now();
            state.notifications.add(n);
            return n;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            Req r = read(ex);
            requestLog.add(r.method + " " + r.path);
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null && r.method.equals("GET") && r.path.startsWith("payment/card/")) h = this::paymentPage;
            if (h == null) throw new ApiError(404, "route", "No such endpoint: " + r.method + " /" + r.path);
            Object result;
            synchronized (state) {
                result = h.handle(r);
            }
            if (result instanceof Html) {
                type = "text/html; charset=utf-8";
                out = ((Html) result).text;
            } else {
                out = GSON.toJson(result);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject body = error(e.type, e.getMessage());
            if (e.field != null) {
                JsonArray messages = new JsonArray();
                messages.add(e.getMessage());
                JsonObject errors = new JsonObject();
                errors.add(e.field, messages);
                body.add("errors", errors);
            } else if (state.emptyErrors) {
                body.add("errors", new JsonObject());
            }
            out = body.toString();
        } catch (RuntimeException e) {
            status = 500;
            out = error("server", String.valueOf(e)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.exchange = ex;
        r.method = ex.getRequestMethod().toUpperCase(Locale.ENGLISH);
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            r.body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
        if (r.form) {
            parseForm(r.body, r.params);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static JsonObject error(String type, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject outcome(String resourceId) {
        JsonObject o = new JsonObject();
        o.addProperty("outcome", "success");
        o.addProperty("resource_id", resourceId);
        return o;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private void routes() {
        // store
        routes.put("GET store", r -> storeData(storeId(r)));
        routes.put("GET address/lookup", this::addressLookup);
        routes.put("GET postcode/lookup", this::postcodeLookup);
        routes.put("GET menu", r -> menuBlob(r, state.menu));
        routes.put("GET menu/option-groups", r -> menuBlob(r, state.optionGroups));
        routes.put("GET menu/options", r -> menuBlob(r, state.options));
        // cart
        routes.put("POST cart", this::newCart);
        routes.put("GET cart", r -> cartResponse(cart(r)));
        routes.put("DELETE cart", this::deleteCart);
        routes.put("POST cart/item", this::addItem);
        routes.put("PUT cart/item", this::updateQuantity);
        routes.put("DELETE cart/item", this::deleteItem);
        routes.put("DELETE cart/item/addon", this::deleteAddon);
        routes.put("POST cart/bulk", this::bulkCart);
        routes.put("GET coupon/lookup", this::couponLookup);
        routes.put("PUT cart/coupon", this::applyCoupon);
        routes.put("PUT cart/service", this::serviceType);
        routes.put("PUT cart/customer", this::customerDetails);
        routes.put("PUT cart/confirm", this::confirm);
        routes.put("GET cart/payment-url", this::paymentUrl);
        // orders
        routes.put("GET orders", this::orderHistory);
        routes.put("GET orders/status", r -> data(orderData(order(r))));
        routes.put("GET orders/view", r -> data(viewOrder(order(r))));
        routes.put("POST orders/reorder", this::reorder);
        // notifications, push registration
        routes.put("GET notifications", this::notifications);
        routes.put("DELETE notifications", this::deleteNotification);
        routes.put("POST device", this::registerDevice);
        routes.put("POST user/device", this::registerDevice);
        // users
        routes.put("POST user/login", this::login);
        routes.put("POST user/social-login", this::socialLogin);
        routes.put("POST user/register", this::register);
        routes.put("PUT user/password", this::changePassword);
        routes.put("POST user/forgot-password", this::forgotPassword);
        routes.put("GET user/profile", r -> userData(user(r), r.header("user-token")));
        routes.put("PUT user/profile", this::updateProfile);
        routes.put("POST user/otp", this::generateOtp);
        routes.put("POST user/otp/confirm", this::confirmOtp);
        routes.put("DELETE user/card", this::deleteCard);
        routes.put("GET user/stores", this::storeList);
        // addresses
        routes.put("GET user/addresses", this::addressList);
        routes.put("POST user/addresses", r -> saveAddress(r, null));
        routes.put("PUT user/addresses", r -> saveAddress(r, address(r)));
        routes.put("DELETE user/addresses", this::deleteAddress);
        routes.put("PUT user/addresses/primary", r -> makePrimary(address(r)));
        // GDPR
        routes.put("GET gdpr/policies", this::policies);
        routes.put("GET gdpr/consent", this::consentLookup);
        routes.put("POST gdpr/consent", this::consent);
        routes.put("POST gdpr/consent/bulk", this::consentBulk);
        routes.put("GET gdpr/subscriptions", this::subscriptions);
        routes.put("GET gdpr/promotion", this::promotion);
        routes.put("POST gdpr/export", this::exportOrDelete);
        // the store's own screens
        routes.put("POST table-booking", this::bookTable);
        routes.put("GET reviews", this::reviews);
        routes.put("POST reviews", this::addReview);
    }

    // ---- store and menu ----

    private String storeId(Req r) {
        String id = r.header("Store");
        return id.isEmpty() ? s(state.store, "id") : id;
    }

    private JsonObject storeData(String storeId) {
        if (!storeId.equals(s(state.store, "id"))) throw new ApiError(404, "store", "Store " + storeId + " is not available.");
        JsonObject o = state.store.deepCopy();
        o.addProperty("syncMenu", State.md5(GSON.toJson(state.menu) + GSON.toJson(state.optionGroups)
                + GSON.toJson(state.options) + state.menuVersion).substring(0, 12));
        return o;
    }

    private JsonObject menuBlob(Req r, JsonArray content) {
        storeData(storeId(r));
        byte[] json = GSON.toJson(content).getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        JsonArray data = new JsonArray();
        data.add(Base64.getEncoder().encodeToString(out.toByteArray()));
        return data(data);
    }

    private JsonObject addressLookup(Req r) {
        JsonArray found = new JsonArray();
        for (JsonElement e : state.addressLookup) {
            JsonObject a = e.getAsJsonObject();
            if (State.normalizePostcode(s(a, "postcode")).equals(State.normalizePostcode(r.p("postcode")))) {
                JsonObject o = new JsonObject();
                o.addProperty("street", s(a, "street"));
                o.addProperty("town", s(a, "town"));
                found.add(o);
            }
        }
        if (found.size() == 0) throw new ApiError(404, "address", "No addresses found for this postcode.");
        return data(found);
    }

    private JsonObject postcodeLookup(Req r) {
        JsonObject area = state.deliveryArea(r.p("postcode"));
        if (area == null) throw new ApiError(422, "postcode", "Sorry, we don't deliver to this postcode.");
        JsonObject o = area.deepCopy();
        o.addProperty("post_code", r.p("postcode").toUpperCase(Locale.ENGLISH));
        o.addProperty("Include", "1");
        JsonArray list = new JsonArray();
        list.add(o);
        return data(list);
    }

    // ---- carts ----

    private Cart cart(Req r) {
        Cart cart = state.carts.get(r.p("resource_id"));
        if (cart == null || !cart.status.equals("open")) {
            throw new ApiError(404, "not_found", "Request Order resource cannot be found");
        }
        return cart;
    }

    private Line line(Cart cart, String lineId) {
        for (Line l : cart.lines) {
            if (l.id.equals(lineId)) return l;
        }
        throw new ApiError(404, "item", "This basket item cannot be found.");
    }

    private JsonObject newCart(Req r) {
        Cart cart = new Cart();
        cart.id = state.newId();
        cart.store_id = s(storeData(storeId(r)), "id");
        cart.host = state.hostOf(cart.store_id);
        state.carts.put(cart.id, cart);
        return outcome(cart.id);
    }

    // Empties the basket: the app keeps using the same cart id afterwards.
    private JsonObject deleteCart(Req r) {
        Cart cart = cart(r);
        cart.lines.clear();
        cart.coupon = "";
        return outcome(cart.id);
    }

    private JsonObject addItem(Req r) {
        Cart cart = cart(r);
        JsonObject[] ref = state.menuItem(r.p("item_id"));
        if (ref == null || !"1".equals(s(ref[0], "show_online"))) throw new ApiError(422, "item", "This item is not available.");
        int quantity = intParam(r, "quantity", 1);
        if (quantity < 1) throw new ApiError(422, "quantity", "The quantity must be at least 1.");
        JsonArray addons = null;
        if (!r.form && !r.body.trim().isEmpty()) {
            JsonObject body = r.json();
            if (body.has("addons") && body.get("addons").isJsonArray()) addons = body.getAsJsonArray("addons");
        }
        Line line = state.newLine(r.p("item_id"), quantity, addons);
        if (line.free) {
            for (Line l : cart.lines) {
                if (l.free) throw new ApiError(422, "free_gift", "Your basket already has a free gift.");
            }
            if (state.subTotal(cart) < state.freeGiftThreshold) {
                throw new ApiError(422, "free_gift", "Spend " + pounds(state.freeGiftThreshold) + " to get a free gift.");
            }
            line.quantity = 1;
        }
        cart.lines.add(line);
        return outcome(line.id);
    }

    private JsonObject updateQuantity(Req r) {
        Cart cart = cart(r);
        Line line = line(cart, r.p("item_resource_id"));
        int quantity = intParam(r, "quantity", 0);
        if (quantity <= 0) {
            cart.lines.remove(line);
        } else {
            if (line.free && quantity > 1) throw new ApiError(422, "free_gift", "This is a free item.");
            line.quantity = quantity;
        }
        return outcome(line.id);
    }

    private JsonObject deleteItem(Req r) {
        Cart cart = cart(r);
        Line line = line(cart, r.p("item_resource_id"));
        cart.lines.remove(line);
        return outcome(line.id);
    }

    private JsonObject deleteAddon(Req r) {
        Line line = line(cart(r), r.p("item_resource_id"));
        for (Iterator<LineAddon> it = line.addons.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(r.p("addon_id"))) {
                it.remove();
                return outcome(line.id);
            }
        }
        throw new ApiError(404, "addon", "This option is not on the basket item.");
    }

    private JsonObject bulkCart(Req r) {
        JsonObject in = r.json();
        Cart cart = state.carts.get(s(in, "id"));
        if (cart == null || !cart.status.equals("open")) throw new ApiError(404, "not_found", "Request Order resource cannot be found");
        if (in.has("items")) {
            for (JsonElement e : in.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                long lineId = item.has("cartItemId") ? item.get("cartItemId").getAsLong() : 0;
                int quantity = item.has("quantity") ? item.get("quantity").getAsInt() : 0;
                if (lineId > 0) {
                    Line line = line(cart, String.valueOf(lineId));
                    if (quantity <= 0) cart.lines.remove(line);
                    else line.quantity = quantity;
                } else if (quantity > 0) {
                    String itemId = s(item, "id");
                    if (state.menuItem(itemId) == null) throw new ApiError(422, "item", "This item is not available.");
                    JsonArray addons = item.has("addons") && item.get("addons").isJsonArray() ? item.getAsJsonArray("addons") : null;
                    Line line = state.newLine(itemId, quantity, addons);
                    cart.lines.add(line);
                    item.addProperty("cartItemId", Long.parseLong(line.id));
                }
            }
        }
        return in;
    }

    private JsonObject couponLookup(Req r) {
        JsonObject coupon = state.coupon(r.p("coupon"));
        if (coupon == null) throw new ApiError(422, "coupon", "Sorry, this coupon code is not valid.");
        return outcome(s(coupon, "code"));
    }

    private JsonObject applyCoupon(Req r) {
        Cart cart = cart(r);
        if (r.p("coupon").isEmpty()) {
            cart.coupon = "";
            return outcome(cart.id);
        }
        JsonObject coupon = state.coupon(r.p("coupon"));
        if (coupon == null) throw new ApiError(422, "coupon", "Sorry, this coupon code is not valid.");
        long min = State.pence(s(coupon, "min_order"));
        if (state.subTotal(cart) < min) {
            throw new ApiError(422, "coupon", "This coupon needs a minimum order of " + pounds(min) + ".");
        }
        cart.coupon = s(coupon, "code");
        return outcome(cart.id);
    }

    private JsonObject serviceType(Req r) {
        Cart cart = cart(r);
        String sending = r.p("sending");
        if (!sending.equals("to") && !sending.equals("collection")) {
            throw new ApiError(422, "sending", "The order type must be delivery or collection.");
        }
        String customerId = r.p("customer_id");
        if (!customerId.isEmpty()) {
            User user = userOrNull(r);
            if (user == null || !user.id.equals(customerId)) throw new ApiError(401, "customer", "Invalid customer");
            cart.customer_id = customerId;
        }
        cart.type = sending;
        if (!r.p("postcode").isEmpty()) cart.postcode = r.p("postcode");
        return outcome(cart.id);
    }

    private JsonObject customerDetails(Req r) {
        Cart cart = cart(r);
        User user = userOrNull(r);
        if (user == null || !user.id.equals(r.p("customer_id"))) throw new ApiError(401, "customer", "Invalid customer");
        String sending = r.p("sending").isEmpty() ? cart.type : r.p("sending");
        if (!sending.equals("to") && !sending.equals("collection")) {
            throw new ApiError(422, "sending", "The order type must be delivery or collection.");
        }
        if (r.p("phone").isEmpty()) throw new ApiError(422, "phone", "Please add your phone number.");
        if (sending.equals("to")) {
            if (r.p("house_number").isEmpty() || r.p("address_line1").isEmpty() || r.p("postcode").isEmpty()) {
                throw new ApiError(422, "address", "Please add your delivery address.");
            }
            if (state.deliveryArea(r.p("postcode")) == null) {
                throw new ApiError(422, "postcode", "Sorry, we don't deliver to this postcode.");
            }
            cart.postcode = r.p("postcode");
        }
        cart.type = sending;
        cart.customer_id = user.id;
        cart.comments = r.p("comments");
        cart.customer.clear();
        for (String k : new String[]{"first_name", "last_name", "email", "phone", "house_number", "flat", "address_line1",
                "address_line2", "postcode"}) {
            cart.customer.put(k, r.p(k));
        }
        if (r.p("email").isEmpty()) cart.customer.put("email", user.email);
        return outcome(cart.id);
    }

    /** Why the cart can't become an order yet, or null. */
    private String notConfirmable(Cart cart) {
        if (cart.lines.isEmpty()) return "Request cart has no item resource.";
        if (!cart.customer.containsKey("phone")) return "Please add your details before you order.";
        for (Line l : cart.lines) {
            if (!state.offeredFor(l.item_id, cart.type)) return l.name + " is not available for " + typeName(cart.type) + ".";
        }
        if (cart.type.equals("to")) {
            JsonObject area = state.deliveryArea(cart.postcode);
            if (area == null) return "Sorry, we don't deliver to this postcode.";
            long min = State.pence(s(area, "minimum_order"));
            if (state.subTotal(cart) < min) return "The minimum order for delivery is " + pounds(min) + ".";
        }
        return null;
    }

    private JsonObject confirm(Req r) {
        Cart cart = cart(r);
        String problem = notConfirmable(cart);
        if (problem != null) throw new ApiError(422, "order", problem);
        Order order = state.placeOrder(cart, "0", LocalDateTime.now(State.LONDON));
        return outcome(order.id);
    }

    private JsonObject paymentUrl(Req r) {
        Cart cart = cart(r);
        if (cart.lines.isEmpty()) throw new ApiError(422, "order", "Request cart has no item resource.");
        JsonObject o = outcome(cart.id);
        o.addProperty("url", baseUrl() + "payment/card/" + cart.id);
        return o;
    }

    // The card payment page: "payment/card/<cart>" and its results "payment/card/<cart>/result?status=..".
    private Html paymentPage(Req r) {
        String[] parts = r.path.split("/");
        Cart cart = state.carts.get(parts[2]);
        if (parts.length == 3) {
            if (cart == null || !cart.status.equals("open")) return page("Card payment", "<p>This basket is closed.</p>");
            String total = s(state.totals(cart).getAsJsonObject("total"), "value");
            String result = baseUrl() + "payment/card/" + cart.id + "/result?status=";
            return page("Card payment", "<p>" + s(state.store, "name") + ", basket " + cart.id + "</p>"
                    + "<p>Amount: &pound;" + total + "</p>"
                    + "<a id=\"pay\" href=\"" + result + "paid&amp;resource_id=" + cart.id + "\">Pay &pound;" + total + " by card</a><br>"
                    + "<a id=\"cash\" href=\"" + result + "cash\">Pay by cash instead</a><br>"
                    + "<a id=\"cancel\" href=\"" + result + "cancel\">Cancel</a>");
        }
        if ("paid".equals(r.p("status"))) {
            if (cart == null) return page("Payment failed", "<p>Unknown basket.</p>");
            if (state.orders.containsKey(cart.id)) return page("Payment received", "<p>Order " + cart.id + " is paid.</p>");
            String problem = cart.status.equals("open") ? notConfirmable(cart) : "This basket is closed.";
            if (problem != null) return page("Payment failed", "<p>" + problem + "</p>");
            Order order = state.placeOrder(cart, "1", LocalDateTime.now(State.LONDON));
            User user = state.users.get(cart.customer_id);
            if (user != null && "YES".equalsIgnoreCase(user.remember_payment)) user.saved_card = true;
            return page("Payment received", "<p>Order " + order.id + " is paid.</p>");
        }
        if ("cash".equals(r.p("status"))) return page("Pay by cash", "<p>Please confirm your order in the app.</p>");
        return page("Payment cancelled", "<p>No payment was taken.</p>");
    }

    private static Html page(String title, String body) {
        return new Html("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>");
    }

    private JsonObject cartResponse(Cart cart) {
        JsonObject o = state.totals(cart);
        long sub = State.pence(s(o.getAsJsonObject("sub_total"), "value"));
        JsonArray items = new JsonArray();
        for (Line l : cart.lines) items.add(lineJson(l, true));
        o.add("item", items);
        o.addProperty("type", cart.type);
        o.addProperty("currency", "GBP");
        o.addProperty("comments", cart.comments);
        o.addProperty("free_gift", sub >= state.freeGiftThreshold ? "true" : "false");
        JsonArray errors = new JsonArray();
        JsonArray warnings = new JsonArray();
        for (Line l : cart.lines) {
            if (!state.offeredFor(l.item_id, cart.type)) errors.add(l.name + " is not available for " + typeName(cart.type) + ".");
        }
        if (cart.type.equals("to") && !cart.postcode.isEmpty()) {
            JsonObject area = state.deliveryArea(cart.postcode);
            if (area == null) {
                errors.add("Sorry, we don't deliver to this postcode.");
            } else if (sub < State.pence(s(area, "minimum_order"))) {
                warnings.add("The minimum order for delivery is " + pounds(State.pence(s(area, "minimum_order"))) + ".");
            }
        }
        if (errors.size() > 0) o.add("errors", errors);
        if (warnings.size() > 0) o.add("warnings", warnings);
        Map<String, Integer> units = new HashMap<>();
        Map<String, String> offers = new HashMap<>();
        for (Line l : cart.lines) {
            units.merge(l.item_id, l.quantity, Integer::sum);
            offers.put(l.item_id, l.offer);
        }
        boolean bogof = false, bogoh = false;
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            if (e.getValue() % 2 == 1 && offers.get(e.getKey()).equals("BOGOF")) bogof = true;
            if (e.getValue() % 2 == 1 && offers.get(e.getKey()).equals("BOGOH")) bogoh = true;
        }
        o.addProperty("buy_one_get_one_free", bogof);
        o.addProperty("buy_one_get_one_half", bogoh);
        return o;
    }

    private static JsonObject lineJson(Line l, boolean basket) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("name", l.name);
        o.addProperty("second_language_name", "");
        o.addProperty("price", State.price(l.price));
        o.addProperty("quantity", String.valueOf(l.quantity));
        o.addProperty("offer", l.offer);
        JsonArray addons = new JsonArray();
        for (LineAddon a : l.addons) {
            JsonObject ao = new JsonObject();
            ao.addProperty("id", a.id);
            ao.addProperty("name", a.name);
            ao.addProperty("second_language_name", "");
            ao.addProperty("price", State.price(a.price));
            addons.add(ao);
        }
        o.add("addons", addons);
        if (basket) {
            o.addProperty("coupon_allowed", l.coupon_allowed);
            o.addProperty("free", l.free);
            o.addProperty("menu_price", State.price(l.menu_price));
        }
        return o;
    }

    // ---- orders ----

    private Order order(Req r) {
        User user = user(r);
        Order order = state.orders.get(r.p("id"));
        if (order == null || !user.id.equals(order.customer_id)) throw new ApiError(404, "order", "This order cannot be found.");
        return order;
    }

    private JsonObject orderHistory(Req r) {
        User user = user(r);
        List<Order> list = new ArrayList<>();
        for (Order o : state.orders.values()) {
            if (o.customer_id.equals(user.id) && (r.header("Store").isEmpty() || r.header("Store").equals(o.store_id))) list.add(o);
        }
        list.sort((a, b) -> b.placed.compareTo(a.placed));
        JsonArray arr = new JsonArray();
        for (Order o : list) arr.add(orderData(o));
        return data(arr);
    }

    private static JsonObject orderData(Order o) {
        JsonObject d = new JsonObject();
        d.addProperty("id", o.id);
        d.addProperty("order_no", o.order_no);
        d.addProperty("host", o.host);
        d.addProperty("status", o.status);
        d.addProperty("sending", o.sending);
        d.addProperty("total", s(o.totals.getAsJsonObject("total"), "value"));
        d.addProperty("payment", o.payment);
        d.addProperty("delivery_time", o.delivery_time);
        d.addProperty("year", o.placed.substring(0, 4));
        d.addProperty("month", o.placed.substring(5, 7));
        d.addProperty("day", o.placed.substring(8, 10));
        d.addProperty("time", o.placed.substring(11));
        d.addProperty("wait", String.valueOf(o.wait));
        d.addProperty("cancel_reason_message", o.cancel_reason_message);
        d.addProperty("orderPlacedOn", o.placed);
        return d;
    }

    private static JsonObject viewOrder(Order o) {
        JsonObject d = o.totals.deepCopy();
        d.addProperty("order_no", o.order_no);
        d.addProperty("time", o.placed);
        d.addProperty("online_offline", "online");
        d.addProperty("portal", "app");
        d.addProperty("payment", o.payment);
        d.addProperty("comments", o.comments);
        d.addProperty("type", o.sending);
        d.addProperty("currency", "GBP");
        d.addProperty("status", o.status);
        d.addProperty("delivery_time", o.delivery_time);
        JsonObject c = new JsonObject();
        c.addProperty("firstname", o.customer.getOrDefault("first_name", ""));
        c.addProperty("lastname", o.customer.getOrDefault("last_name", ""));
        c.addProperty("houseno", o.customer.getOrDefault("house_number", ""));
        c.addProperty("address1", o.customer.getOrDefault("address_line1", ""));
        c.addProperty("address2", o.customer.getOrDefault("address_line2", ""));
        c.addProperty("postcode", o.customer.getOrDefault("postcode", ""));
        d.add("customer", c);
        JsonArray items = new JsonArray();
        for (Line l : o.lines) items.add(lineJson(l, false));
        d.add("item", items);
        return d;
    }

    private JsonObject reorder(Req r) {
        Order order = order(r);
        Cart cart = new Cart();
        cart.id = state.newId();
        cart.store_id = order.store_id;
        cart.host = order.host;
        cart.type = order.sending;
        cart.customer_id = order.customer_id;
        cart.comments = order.comments;
        cart.postcode = order.customer.getOrDefault("postcode", "");
        JsonArray added = new JsonArray(), missing = new JsonArray();
        for (Line old : order.lines) {
            Line line = null;
            if (state.offeredFor(old.item_id, order.sending)) {
                JsonArray addons = new JsonArray();
                for (LineAddon a : old.addons) {
                    JsonObject sel = new JsonObject();
                    sel.addProperty("id", a.id);
                    sel.addProperty("modifier", a.modifier);
                    addons.add(sel);
                }
                try {
                    line = state.newLine(old.item_id, old.quantity, addons);
                } catch (ApiError e) {
                    line = null;    // one of its options is gone
                }
            }
            JsonObject ref = new JsonObject();
            ref.addProperty("id", line != null ? line.id : old.id);
            ref.addProperty("item_id", old.item_id);
            if (line != null) {
                cart.lines.add(line);
                added.add(ref);
            } else {
                missing.add(ref);
            }
        }
        state.carts.put(cart.id, cart);
        JsonObject o = outcome(cart.id);
        o.addProperty("items_count", added.size());
        o.add("missing_items", missing);
        o.add("added_items", added);
        return o;
    }

    // ---- notifications and devices ----

    private JsonObject notifications(Req r) {
        if (!state.devices.containsKey(r.p("device_id"))) throw new ApiError(401, "device", "Device token is invalid");
        int page = Math.max(1, intParam(r, "page", 1));
        int perPage = Math.max(1, intParam(r, "per_page", 20));
        List<Notification> mine = new ArrayList<>();
        for (Notification n : state.notifications) {
            if (n.device.equals(r.p("device_id"))) mine.add(n);
        }
        mine.sort((a, b) -> b.created_at.compareTo(a.created_at) != 0 ? b.created_at.compareTo(a.created_at)
                : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(mine.size(), page * perPage); i++) {
            Notification n = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("title", n.title);
            o.addProperty("message", n.message);
            o.addProperty("host", n.host);
            o.addProperty("app_name", n.app_name);
            o.addProperty("created_at", n.created_at);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(mine.size()));
        o.addProperty("current_page", page);
        o.addProperty("next_page_url", page * perPage < mine.size() ? baseUrl() + "notifications?page=" + (page + 1) : null);
        o.add("notifications", list);
        return o;
    }

    private JsonObject deleteNotification(Req r) {
        for (Iterator<Notification> it = state.notifications.iterator(); it.hasNext(); ) {
            Notification n = it.next();
            if (n.id.equals(r.p("id")) && n.device.equals(r.p("device_id"))) {
                it.remove();
                return outcome(n.id);
            }
        }
        throw new ApiError(404, "notification", "This notification cannot be found.");
    }

    private JsonObject registerDevice(Req r) {
        String token = r.has("reg_id") ? r.p("reg_id") : r.p("token");
        if (token.isEmpty()) throw new ApiError(422, "token", "The token field is required.");
        Device d = state.devices.containsKey(token) ? state.devices.get(token) : new Device();
        d.token = token;
        d.platform = r.p("platform").isEmpty() ? "ANDROID" : r.p("platform");
        if (r.has("app_name")) d.app_name = r.p("app_name");
        if (r.has("device_name")) d.device_name = r.p("device_name");
        if (r.has("host")) d.host = r.p("host");
        User user = userOrNull(r);
        if (user != null) d.customer_id = user.id;
        state.devices.put(token, d);
        return outcome(token);
    }

    // ---- users ----

    private User userOrNull(Req r) {
        String userId = state.tokens.get(r.header("user-token"));
        return userId == null ? null : state.users.get(userId);
    }

    private User user(Req r) {
        User user = userOrNull(r);
        if (user == null) throw new ApiError(401, "auth", "Access denied: please log in again.");
        return user;
    }

    private String token(User user) {
        String token = State.md5(user.id + ":" + System.nanoTime() + ":" + random.nextLong());
        state.tokens.put(token, user.id);
        return token;
    }

    private JsonObject userData(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("api_token", token);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.first_name.isEmpty() ? "NoName" : u.first_name);
        o.addProperty("last_name", u.last_name.isEmpty() ? "NoName" : u.last_name);
        o.addProperty("phone", u.phone);
        o.addProperty("landline", u.landline);
        o.addProperty("remember_payment", u.remember_payment);
        o.addProperty("subscription", optedIn(u.id, s(state.store, "id"), "3"));
        o.addProperty("saved_card", u.saved_card);
        return o;
    }

    private static String hashed(Req r, String key) {
        return "true".equalsIgnoreCase(r.p("hash")) ? r.p(key).toLowerCase(Locale.ENGLISH) : State.md5(r.p(key));
    }

    private JsonObject login(Req r) {
        User user = state.userByEmail(r.p("email"));
        if (user == null || !user.password_md5.equals(hashed(r, "password"))) {
            throw new ApiError(401, "login", "These credentials do not match our records.");
        }
        return userData(user, token(user));
    }

    private JsonObject socialLogin(Req r) {
        for (SocialAccount a : state.socialAccounts) {
            if (a.provider.equalsIgnoreCase(r.p("provider")) && a.token.equals(r.p("token"))) {
                User user = state.userByEmail(a.email);
                if (user == null) {
                    user = new User();
                    user.id = state.newId();
                    user.email = a.email;
                    user.password_md5 = "";
                    user.first_name = a.first_name == null ? "" : a.first_name;
                    user.last_name = a.last_name == null ? "" : a.last_name;
                    state.users.put(user.id, user);
                }
                return userData(user, token(user));
            }
        }
        throw new ApiError(401, "social", "Your social login could not be verified.");
    }

    private JsonObject register(Req r) {
        if (!r.p("email").contains("@")) throw validation("email", "Please enter a valid email address.");
        if (r.p("password").isEmpty()) throw validation("password", "The password field is required.");
        if (state.userByEmail(r.p("email")) != null) throw validation("email", "The email has already been taken.");
        User user = new User();
        user.id = state.newId();
        user.email = r.p("email");
        user.password_md5 = hashed(r, "password");
        user.first_name = r.p("first_name");
        user.last_name = r.p("last_name");
        state.users.put(user.id, user);
        return userData(user, token(user));
    }

    private static ApiError validation(String field, String message) {
        ApiError e = new ApiError(422, "validation", message);
        e.field = field;
        return e;
    }

    private JsonObject changePassword(Req r) {
        User user = user(r);
        if (!user.password_md5.equals(hashed(r, "old_password"))) throw validation("old_password", "Your old password is incorrect.");
        if (r.p("new_password").isEmpty()) throw validation("new_password", "The new password field is required.");
        user.password_md5 = hashed(r, "new_password");
        return outcome(user.id);
    }

    private JsonObject forgotPassword(Req r) {
        User user = state.userByEmail(r.p("email"));
        if (user == null) throw new ApiError(404, "user", "We can't find a user with that email address.");
        state.passwordResets.add(user.email);
        return outcome(user.id);
    }

    private JsonObject updateProfile(Req r) {
        User user = user(r);
        if (r.has("phone") && !r.p("phone").equals(user.phone)) {
            throw new ApiError(422, "phone", "Please verify your new phone number.");
        }
        if (r.has("email")) {
            User other = state.userByEmail(r.p("email"));
            if (!r.p("email").contains("@")) throw validation("email", "Please enter a valid email address.");
            if (other != null && other != user) throw validation("email", "The email has already been taken.");
            user.email = r.p("email");
        }
        if (r.has("first_name")) user.first_name = r.p("first_name");
        if (r.has("last_name")) user.last_name = r.p("last_name");
        if (r.has("landline")) user.landline = r.p("landline");
        if (r.has("remember_payment")) user.remember_payment = r.p("remember_payment").toUpperCase(Locale.ENGLISH);
        return outcome(user.id);
    }

    private JsonObject generateOtp(Req r) {
        User user = user(r);
        String phone = r.p("phone").replace(" ", "");
        if (phone.length() < 10) throw validation("phone", "Please enter a valid phone number.");
        state.otps.put(phone, String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000)));
        return outcome(user.id);
    }

    private JsonObject confirmOtp(Req r) {
        User user = user(r);
        String phone = r.p("phone").replace(" ", "");
        String code = state.otps.get(phone);
        if (code == null || !code.equals(r.p("otp"))) throw validation("otp", "The code you entered is incorrect.");
        state.otps.remove(phone);
        user.phone = phone;
        return outcome(user.id);
    }

    private JsonObject deleteCard(Req r) {
        User user = user(r);
        if (!user.saved_card) throw new ApiError(422, "card", "There is no saved card to delete.");
        user.saved_card = false;
        return outcome(user.id);
    }

    /** The stores a customer is linked with: the app's store, the stores of their orders and of their consents. */
    private Set<String> storesOf(User user) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(s(state.store, "id"));
        for (Order o : state.orders.values()) {
            if (o.customer_id.equals(user.id)) ids.add(o.store_id);
        }
        for (Consent c : state.consents) {
            if (c.customer_id.equals(user.id) && !c.policy_id.equals("1")) ids.add(c.store_id);
        }
        return ids;
    }

    private JsonObject storeInfo(String storeId) {
        if (s(state.store, "id").equals(storeId)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "host", "name", "phone", "postcode"}) o.addProperty(k, s(state.store, k));
            o.addProperty("logo_url", s(state.store.getAsJsonObject("setting"), "logo_url"));
            return o;
        }
        for (JsonElement e : state.otherStores) {
            if (s(e.getAsJsonObject(), "id").equals(storeId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject storeList(Req r) {
        User user = user(r);
        JsonArray stores = new JsonArray();
        for (String id : storesOf(user)) {
            JsonObject info = storeInfo(id);
            if (info == null) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "host", "name", "phone"}) o.addProperty(k, s(info, k));
            stores.add(o);
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("firstname", user.first_name);
        customer.addProperty("lastname", user.last_name);
        customer.add("stores", stores);
        JsonObject o = new JsonObject();
        o.add("customer", customer);
        return o;
    }

    // ---- addresses ----

    private Address address(Req r) {
        User user = user(r);
        Address a = r.p("id").matches("\\d+") ? state.addresses.get(Integer.parseInt(r.p("id"))) : null;
        if (a == null || !a.customer_id.equals(user.id)) throw new ApiError(404, "address", "This address cannot be found.");
        return a;
    }

    private List<Address> addressesOf(String customerId) {
        List<Address> list = new ArrayList<>();
        for (Address a : state.addresses.values()) {
            if (a.customer_id.equals(customerId)) list.add(a);
        }
        return list;
    }

    private JsonObject addressList(Req r) {
        return data(GSON.toJsonTree(addressesOf(user(r).id)));
    }

    private JsonObject saveAddress(Req r, Address existing) {
        User user = user(r);
        Address a = existing;
        if (a == null) {
            a = new Address();
            int max = 500;
            for (int id : state.addresses.keySet()) max = Math.max(max, id);
            a.id = max + 1;
            a.customer_id = user.id;
        }
        String house = r.has("house_number") ? r.p("house_number") : a.house_number;
        String line1 = r.has("address_line1") ? r.p("address_line1") : a.address_line1;
        String postcode = r.has("postcode") ? r.p("postcode") : a.postcode;
        if (house == null || house.isEmpty()) throw validation("house_number", "Please enter your house number.");
        if (line1 == null || line1.isEmpty()) throw validation("address_line1", "Please enter your address.");
        if (postcode == null || postcode.isEmpty()) throw validation("postcode", "Please enter your postcode.");
        a.house_number = house;
        a.address_line1 = line1;
        a.postcode = postcode.toUpperCase(Locale.ENGLISH);
        if (r.has("address_line2") || a.address_line2 == null) a.address_line2 = r.p("address_line2");
        if (r.has("flat") || a.flat == null) a.flat = r.p("flat");
        if (r.has("shop_name") || a.shop_name == null) a.shop_name = r.p("shop_name");
        if (r.has("label") || a.label == null) a.label = r.p("label");
        if (r.has("is_primary") || a.is_primary == null) a.is_primary = "YES".equalsIgnoreCase(r.p("is_primary")) ? "YES" : "NO";
        if (existing == null) state.addresses.put(a.id, a);
        if (addressesOf(user.id).size() == 1) a.is_primary = "YES";
        if (a.is_primary.equals("YES")) makePrimary(a);
        return outcome(String.valueOf(a.id));
    }

    private JsonObject deleteAddress(Req r) {
        Address a = address(r);
        state.addresses.remove(a.id);
        return outcome(String.valueOf(a.id));
    }

    private JsonObject makePrimary(Address primary) {
        for (Address a : addressesOf(primary.customer_id)) a.is_primary = a == primary ? "YES" : "NO";
        return outcome(String.valueOf(primary.id));
    }

    // ---- GDPR ----

    private JsonObject policies(Req r) {
        return data(intParam(r, "product_id", 0) == state.productId ? state.policies : new JsonArray());
    }

    /** The latest consent of a customer for a policy (the terms, policy 1, hold for every store). */
    private Consent latestConsent(String customerId, String storeId, String policyId) {
        Consent found = null;
        for (Consent c : state.consents) {
            if (c.customer_id.equals(customerId) && c.policy_id.equals(policyId)
                    && (policyId.equals("1") || c.store_id.equals(storeId))) found = c;
        }
        return found;
    }

    private boolean optedIn(String customerId, String storeId, String policyId) {
        Consent c = latestConsent(customerId, storeId, policyId);
        return c != null && c.action.equalsIgnoreCase("OPT-IN");
    }

    private JsonObject consentLookup(Req r) {
        Consent c = latestConsent(user(r).id, storeId(r), r.p("policy_id"));
        if (c == null) throw new ApiError(404, "consent", "No consent has been recorded.");
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("action", c.action);
        o.addProperty("policy_id", c.policy_id);
        return data(o);
    }

    private Consent recordConsent(User user, String storeId, String policyId, JsonObject body) {
        boolean known = false;
        for (JsonElement e : state.policies) known |= s(e.getAsJsonObject(), "id").equals(policyId);
        if (!known) throw validation("policy_id", "Unknown policy " + policyId + ".");
        String action = s(body, "action").toUpperCase(Locale.ENGLISH);
        if (!action.equals("OPT-IN") && !action.equals("OPT-OUT")) throw validation("action", "The action must be OPT-IN or OPT-OUT.");
        Consent c = new Consent();
        c.id = state.newId();
        c.customer_id = user.id;
        c.store_id = storeId == null || storeId.isEmpty() ? s(state.store, "id") : storeId;
        c.policy_id = policyId;
        c.product_id = s(body, "product_id");
        c.action = action;
        c.created_at = State.now();
        state.consents.add(c);
        return c;
    }

    private User consentUser(Req r, JsonObject body) {
        User user = user(r);
        if (!s(body, "customer_id").isEmpty() && !s(body, "customer_id").equals(user.id)) {
            throw new ApiError(401, "customer", "Invalid customer");
        }
        return user;
    }

    private JsonObject consent(Req r) {
        JsonObject body = r.json();
        User user = consentUser(r, body);
        return outcome(recordConsent(user, s(body, "store_id"), s(body, "policy_id"), body).id);
    }

    private JsonObject consentBulk(Req r) {
        JsonObject body = r.json();
        User user = consentUser(r, body);
        String last = "";
        for (JsonElement store : body.getAsJsonArray("store_id")) {
            for (JsonElement policy : body.getAsJsonArray("policy_id")) {
                last = recordConsent(user, store.getAsString(), policy.getAsString(), body).id;
            }
        }
        return outcome(last);
    }

    private JsonObject subscriptions(Req r) {
        User user = user(r);
        JsonArray stores = new JsonArray();
        for (String id : storesOf(user)) {
            JsonObject info = storeInfo(id);
            Consent c = latestConsent(user.id, id, "3");
            String since = c != null ? c.created_at : firstOrderAt(user.id, id);
            if (info == null || since == null) continue; // neither a subscription choice nor an order there
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(id));
            o.addProperty("name", s(info, "name"));
            o.addProperty("postcode", s(info, "postcode"));
            o.addProperty("logo_url", s(info, "logo_url"));
            o.addProperty("created_at", since);
            o.addProperty("subscription", c != null && c.action.equals("OPT-IN"));
            stores.add(o);
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("id", user.id);
        customer.add("stores", stores);
        JsonObject o = new JsonObject();
        o.add("customer", customer);
        return o;
    }

    private String firstOrderAt(String customerId, String storeId) {
        String first = null;
        for (Order o : state.orders.values()) {
            if (o.customer_id.equals(customerId) && o.store_id.equals(storeId) && (first == null || o.placed.compareTo(first) < 0)) first = o.placed;
        }
        return first;
    }

    private JsonObject promotion(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("subscription", optedIn(user(r).id, storeId(r), "3"));
        return data(o);
    }

    private JsonObject exportOrDelete(Req r) {
        JsonObject body = r.json();
        User user = user(r);
        String type = s(body, "type").toUpperCase(Locale.ENGLISH);
        String email = s(body, "email").isEmpty() ? user.email : s(body, "email");
        if (type.equals("EXPORT")) {
            state.exportRequests.add("EXPORT " + email);
        } else if (type.equals("DELETE")) {
            state.exportRequests.add("DELETE " + user.email);
            state.users.remove(user.id);
            state.tokens.values().removeIf(user.id::equals);
            state.addresses.values().removeIf(a -> a.customer_id.equals(user.id));
            state.consents.removeIf(c -> c.customer_id.equals(user.id));
        } else {
            throw validation("type", "The type must be EXPORT or DELETE.");
        }
        return outcome(user.id);
    }

    // ---- table booking and reviews ----

    private JsonObject bookTable(Req r) {
        if (!"1".equals(s(state.store, "booking_page"))) throw new ApiError(422, "booking", "Table booking is not available.");
        for (String k : new String[]{"first_name", "last_name", "phone", "email", "date", "time", "people"}) {
            if (r.p(k).isEmpty()) throw validation(k, "The " + k.replace('_', ' ') + " field is required.");
        }
        LocalDate date;
        LocalTime time;
        try {
            date = LocalDate.parse(r.p("date"));
            time = LocalTime.parse(r.p("time").toUpperCase(Locale.ENGLISH), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        } catch (Exception e) {
            throw validation("date", "Please choose a valid date and time.");
        }
        if (date.isBefore(LocalDate.now(State.LONDON))) throw validation("date", "Please choose a date from today.");
        boolean inHours = within(time, "start_time_table_booking", "end_time_table_booking")
                || (!"0".equals(s(state.store, "table_booking_slot_checkbox"))
                && within(time, "start_time_table_booking_slot2", "end_time_table_booking_slot2"));
        if (!inHours) throw validation("time", "We don't take bookings at that time.");
        int people = r.p("people").matches("\\d+") ? Integer.parseInt(r.p("people")) : 0;
        if (people < 1 || people > 60) throw validation("people", "Please choose the number of people.");
        if (!r.p("email").contains("@")) throw validation("email", "Please enter a valid email address.");
        Booking b = new Booking();
        b.id = state.newId();
        b.store_id = storeId(r);
        b.first_name = r.p("first_name");
        b.last_name = r.p("last_name");
        b.date = r.p("date");
        b.time = r.p("time");
        b.people = r.p("people");
        b.email = r.p("email");
        b.phone = r.p("phone");
        b.additional_info = r.p("additional_info");
        b.created_at = State.now();
        state.bookings.add(b);
        return outcome(b.id);
    }

    private boolean within(LocalTime time, String startKey, String endKey) {
        String start = s(state.store, startKey).replace('.', ':');
        String end = s(state.store, endKey).replace('.', ':');
        if (start.length() < 4 || end.length() < 4) return false;
        LocalTime from = LocalTime.parse(start.length() == 4 ? "0" + start : start);
        LocalTime to = LocalTime.parse(end.length() == 4 ? "0" + end : end);
        return !time.isBefore(from) && !time.isAfter(to);
    }

    private JsonObject reviews(Req r) {
        String storeId = storeId(r);
        int page = Math.max(1, intParam(r, "page", 1));
        List<Review> list = new ArrayList<>();
        for (Review rv : state.reviews) {
            if (rv.store_id.equals(storeId)) list.add(rv);
        }
        list.sort((a, b) -> b.created_at.compareTo(a.created_at));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * REVIEWS_PER_PAGE; i < Math.min(list.size(), page * REVIEWS_PER_PAGE); i++) {
            Review rv = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", rv.id);
            o.addProperty("name", rv.name);
            o.addProperty("comments", rv.comments);
            o.addProperty("value", rv.value);
            o.addProperty("service", rv.service);
            o.addProperty("quality", rv.quality);
            o.addProperty("category_id", rv.category_id);
            o.addProperty("created_at", rv.created_at);
            rows.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.addProperty("current_page", page);
        o.addProperty("next_page_url", page * REVIEWS_PER_PAGE < list.size() ? baseUrl() + "reviews?page=" + (page + 1) : null);
        o.add("data", rows);
        return o;
    }

    private JsonObject addReview(Req r) {
        User user = user(r);
        if (r.p("name").isEmpty()) throw validation("name", "Please enter your name.");
        if (r.p("comments").isEmpty()) throw validation("comments", "Please enter your comments.");
        for (String k : new String[]{"value", "service", "quality"}) {
            double v;
            try {
                v = Double.parseDouble(r.p(k));
            } catch (NumberFormatException e) {
                v = 0;
            }
            if (v < 1 || v > 5) throw validation(k, "Please rate from 1 to 5 stars.");
        }
        Review rv = new Review();
        rv.id = state.newId();
        rv.store_id = storeId(r);
        rv.customer_id = user.id;
        rv.name = r.p("name");
        rv.category_id = r.p("category_id");
        rv.comments = r.p("comments");
        rv.value = r.p("value");
        rv.service = r.p("service");
        rv.quality = r.p("quality");
        rv.created_at = State.now();
        state.reviews.add(rv);
        return outcome(rv.id);
    }

    // ---- helpers ----

    private static int intParam(Req r, String key, int fallback) {
        try {
            return Integer.parseInt(r.p(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String pounds(long pence) {
        return "£" + State.price(pence);
    }

    private static String typeName(String sending) {
        return "collection".equals(sending) ? "collection" : "delivery";
    }
}
