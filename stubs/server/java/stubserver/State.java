// Stand-in for the takeaway platform's REST API (the server the app talks to, which can't be had):
// the in-memory data of StandInServer, loaded fresh from seed.json on every start. Tests may read and change it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    public static final ZoneId LONDON = ZoneId.of("Europe/London");

    public static class User {
        public String id, email, password_md5, first_name, last_name, phone = "", landline = "", remember_payment = "NO";
        public boolean saved_card;
    }

    public static class Address {
        public int id;
        public String customer_id, is_primary, house_number, address_line1, address_line2, flat, postcode, shop_name, label;
    }

    public static class LineAddon {
        public String id, name, modifier;
        public long price;
    }

    public static class Line {
        public String id, item_id, name, offer = "NONE", coupon_allowed = "1";
        public long menu_price, price;
        public int quantity;
        public boolean free;
        public List<LineAddon> addons = new ArrayList<>();

        long total() {
            long sum = price;
            for (LineAddon a : addons) sum += a.price;
            return sum * quantity;
        }
    }

    public static class Cart {
        public String id, store_id, host, type = "to", postcode = "", customer_id = "", coupon = "", comments = "";
        public String status = "open";
        public Map<String, String> customer = new LinkedHashMap<>();
        public List<Line> lines = new ArrayList<>();
    }

    public static class Order {
        public String id, order_no, store_id, host, customer_id, sending, status = "0", payment = "0", comments = "";
        public String cancel_reason_message = "", placed, delivery_time;
        public int wait;
        public Map<String, String> customer = new LinkedHashMap<>();
        public List<Line> lines = new ArrayList<>();
        public JsonObject totals;
    }

    public static class Device {
        public String token, platform, app_name, device_name, host, customer_id = "";
    }

    public static class Notification {
        public String id, device, title, message, host, app_name, created_at;
    }

    public static class Consent {
        public String id, customer_id, store_id, policy_id, product_id, action, created_at;
    }

    public static class Booking {
        public String id, store_id, first_name, last_name, date, time, people, email, phone, additional_info, created_at;
    }

    public static class Review {
        public String id, store_id, customer_id, name, category_id, comments, value, service, quality, created_at;
    }

    public static class SocialAccount {
        public String provider, token, email, first_name, last_name;
    }

    // Seeded platform data (StoreData shape, menu as the app parses it, GDPR policies, coupons, postcodes...)
    public JsonObject store;
    public JsonArray otherStores, policies, menu, optionGroups, options, coupons, postcodes, addressLookup;
    public String menuVersion;
    public int productId;
    public long freeGiftThreshold;
    /** Error answers without a field carry an empty "errors" object. */
    public boolean emptyErrors;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();        // api_token -> user id
    public final List<SocialAccount> socialAccounts = new ArrayList<>();
    public final Map<Integer, Address> addresses = new LinkedHashMap<>();
    public final Map<String, Cart> carts = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Consent> consents = new ArrayList<>();
    public final List<Booking> bookings = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final Map<String, String> otps = new LinkedHashMap<>();         // phone -> code
    public final List<String> passwordResets = new ArrayList<>();          // emails
    public final List<String> exportRequests = new ArrayList<>();         // "EXPORT <email>" / "DELETE <email>"

    private long nextId = 10000;

    State() {
        JsonObject seed;
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/seed.json", e);
        }
        store = seed.getAsJsonObject("store");
        otherStores = seed.getAsJsonArray("other_stores");
        policies = seed.getAsJsonArray("policies");
        menu = seed.getAsJsonArray("menu");
        optionGroups = seed.getAsJsonArray("option_groups");
        options = seed.getAsJsonArray("options");
        coupons = seed.getAsJsonArray("coupons");
        postcodes = seed.getAsJsonArray("postcodes");
        addressLookup = seed.getAsJsonArray("address_lookup");
        menuVersion = seed.get("menu_version").getAsString();
        productId = seed.get("product_id").getAsInt();
        freeGiftThreshold = pence(seed.get("free_gift_threshold").getAsString());

        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = s(u, "id");
            user.email = s(u, "email");
            user.password_md5 = md5(s(u, "password"));
            user.first_name = s(u, "first_name");
            user.last_name = s(u, "last_name");
            user.phone = s(u, "phone");
            user.landline = s(u, "landline");
            user.remember_payment = s(u, "remember_payment");
            user.saved_card = u.get("saved_card").getAsBoolean();
            users.put(user.id, user);
            for (JsonElement a : u.getAsJsonArray("addresses")) {
                Address address = StandInServer.GSON.fromJson(a, Address.class);
                address.customer_id = user.id;
                addresses.put(address.id, address);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("social_accounts")) {
            socialAccounts.add(StandInServer.GSON.fromJson(e, SocialAccount.class));
        }
        for (JsonElement e : seed.getAsJsonArray("consents")) {
            Consent c = StandInServer.GSON.fromJson(e, Consent.class);
            c.id = newId();
            c.product_id = String.valueOf(productId);
            consents.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            Device d = StandInServer.GSON.fromJson(e, Device.class);
            devices.put(d.token, d);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            Notification n = StandInServer.GSON.fromJson(e, Notification.class);
            n.id = newId();
            n.host = s(store, "host");
            n.app_name = devices.get(n.device).app_name;
            notifications.add(n);
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            Review r = StandInServer.GSON.fromJson(e, Review.class);
            r.id = newId();
            reviews.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            seedOrder(e.getAsJsonObject());
        }
    }

    private void seedOrder(JsonObject o) {
        Cart cart = new Cart();
        cart.id = s(o, "id");
        cart.store_id = s(o, "store_id");
        cart.host = hostOf(cart.store_id);
        cart.type = s(o, "sending");
        cart.customer_id = s(o, "customer_id");
        cart.comments = s(o, "comments");
        User user = users.get(cart.customer_id);
        cart.customer.put("first_name", user.first_name);
        cart.customer.put("last_name", user.last_name);
        cart.customer.put("phone", user.phone);
        cart.customer.put("email", user.email);
        if (o.has("address_id")) {
            Address a = addresses.get(o.get("address_id").getAsInt());
            cart.postcode = a.postcode;
            cart.customer.put("house_number", a.house_number);
            cart.customer.put("flat", a.flat);
            cart.customer.put("address_line1", a.address_line1);
            cart.customer.put("address_line2", a.address_line2);
            cart.customer.put("postcode", a.postcode);
        }
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            Line line;
            if (menuItem(s(l, "item_id")) != null) {
                line = newLine(s(l, "item_id"), l.get("quantity").getAsInt(), l.getAsJsonArray("addons"));
            } else {    // an item that is no longer on the menu
                line = new Line();
                line.id = newId();
                line.item_id = s(l, "item_id");
                line.name = s(l, "name");
                line.menu_price = pence(s(l, "price"));
                line.quantity = l.get("quantity").getAsInt();
            }
            cart.lines.add(line);
        }
        Order order = placeOrder(cart, s(o, "payment"), LocalDateTime.parse(s(o, "placed"), TIME));
        order.order_no = s(o, "order_no");
        order.status = s(o, "status");
    }

    // ---- menu ----

    /** The menu item with this id, with its category and sub-category: {item, subcat, category}, or null. */
    public JsonObject[] menuItem(String itemId) {
        for (JsonElement c : menu) {
            for (JsonElement sc : c.getAsJsonObject().getAsJsonArray("subcat")) {
                for (JsonElement i : sc.getAsJsonObject().getAsJsonArray("items")) {
                    if (s(i.getAsJsonObject(), "id").equals(itemId)) {
                        return new JsonObject[]{i.getAsJsonObject(), sc.getAsJsonObject(), c.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    public JsonObject option(String optionId) {
        for (JsonElement e : options) {
            if (s(e.getAsJsonObject(), "id").equals(optionId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Whether the item is offered for "to" (delivery) or "collection". */
    public boolean offeredFor(String itemId, String sending) {
        JsonObject[] ref = menuItem(itemId);
        if (ref == null) return false;
        String flag = "collection".equalsIgnoreCase(sending) ? "collection" : "delivery";
        for (JsonObject o : ref) {
            if (o.has(flag) && !"1".equals(s(o, flag))) return false;
        }
        return "1".equals(s(ref[0], "show_online"));
    }

    public boolean isFreeGift(String itemId) {
        JsonObject[] ref = menuItem(itemId);
        return ref != null && "Free".equalsIgnoreCase(s(ref[2], "name"));
    }

    /** A cart line for a menu item; addons are [{id, modifier}] as the app sends them. */
    public Line newLine(String itemId, int quantity, JsonArray addonSelection) {
        JsonObject item = menuItem(itemId)[0];
        Line line = new Line();
        line.id = newId();
        line.item_id = itemId;
        line.name = s(item, "name");
        line.offer = s(item, "offer");
        line.coupon_allowed = s(item, "coupon_allowed");
        line.menu_price = pence(s(item, "price"));
        line.quantity = quantity;
        line.free = isFreeGift(itemId);
        if (addonSelection != null) {
            for (JsonElement e : addonSelection) {
                JsonObject sel = e.getAsJsonObject();
                JsonObject opt = option(s(sel, "id"));
                if (opt == null) throw new StandInServer.ApiError(422, "addon", "Unknown option " + s(sel, "id"));
                LineAddon a = new LineAddon();
                a.id = s(opt, "id");
                a.modifier = sel.has("modifier") ? s(sel, "modifier").toUpperCase(Locale.ENGLISH) : "NONE";
                boolean none = a.modifier.isEmpty() || a.modifier.equals("NONE");
                a.name = none ? s(opt, "name") : capitalize(a.modifier) + " " + s(opt, "name");
                a.price = a.modifier.equals("NO") || a.modifier.equals("LESS") ? 0 : pence(s(opt, "price"));
                line.addons.add(a);
            }
        }
        return line;
    }

    // ---- postcodes ----

    public static String normalizePostcode(String postcode) {
        return postcode == null ? "" : postcode.replace(" ", "").toUpperCase(Locale.ENGLISH);
    }

    /** The delivery area entry for a postcode (matched on its outward code), or null. */
    public JsonObject deliveryArea(String postcode) {
        String pc = normalizePostcode(postcode);
        String outward = pc.length() >= 5 ? pc.substring(0, pc.length() - 3) : pc;
        for (JsonElement e : postcodes) {
            if (normalizePostcode(s(e.getAsJsonObject(), "post_code")).equals(outward)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- pricing ----

    /** Sets each line's price (BOGOF: every second unit of an item free; BOGOH: every second at half price). */
    public void priceLines(List<Line> lines) {
        Map<String, Integer> unitsSeen = new LinkedHashMap<>();
        for (Line line : lines) {
            if (line.free) {
                line.price = 0;
                continue;
            }
            if (line.offer.equals("BOGOF") || line.offer.equals("BOGOH")) {
                int seen = unitsSeen.getOrDefault(line.item_id, 0);
                long sum = 0;
                for (int u = 1; u <= line.quantity; u++) {
                    boolean second = (seen + u) % 2 == 0;
                    sum += !second ? line.menu_price : line.offer.equals("BOGOF") ? 0 : line.menu_price / 2;
                }
                unitsSeen.put(line.item_id, seen + line.quantity);
                line.price = Math.round((double) sum / line.quantity);
            } else {
                line.price = line.menu_price;
            }
        }
    }

    public JsonObject coupon(String code) {
        for (JsonElement e : coupons) {
            if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        return null;
    }

    public long subTotal(Cart cart) {
        priceLines(cart.lines);
        long sub = 0;
        for (Line l : cart.lines) sub += l.total();
        return sub;
    }

    /** The totals of a cart as the app reads them (CartResponse sub-totals), computed from its lines. */
    public JsonObject totals(Cart cart) {
        long sub = subTotal(cart);
        JsonObject t = new JsonObject();
        t.add("sub_total", money("Subtotal", sub));
        long discount = 0;
        JsonObject coupon = cart.coupon.isEmpty() ? null : coupon(cart.coupon);
        if (coupon != null) {
            long eligible = 0;
            for (Line l : cart.lines) {
                if ("1".equals(l.coupon_allowed) && !l.free) eligible += l.total();
            }
            discount = Math.round(eligible * coupon.get("percent").getAsDouble() / 100.0);
            t.add("coupon", money("Coupon (" + s(coupon, "code") + ")", discount));
        } else {
            double percent = Double.parseDouble(s(store, "discount").isEmpty() ? "0" : s(store, "discount"));
            discount = Math.round(sub * percent / 100.0);
            if (discount > 0) t.add("online_discount", money("Online Discount (" + s(store, "discount") + "%)", discount));
        }
        long delivery = 0;
        if (!"collection".equals(cart.type)) {
            JsonObject area = deliveryArea(cart.postcode);
            delivery = area == null ? pence(s(store, "delivery_charge")) : pence(s(area, "charge"));
            if (area != null && sub >= pence(s(area, "free_delivery_above"))) delivery = 0;
            t.add("delivery_charge", money("Delivery Charge", delivery));
        }
        t.add("total", money("Total", Math.max(0, sub - discount + delivery)));
        return t;
    }

    // ---- orders ----

    /** Turns a cart into an order (its lines and totals frozen), placed at the given London time. */
    public Order placeOrder(Cart cart, String payment, LocalDateTime placed) {
        Order order = new Order();
        order.id = cart.id;
        order.order_no = String.valueOf(7000 + orders.size() + 1);
        order.store_id = cart.store_id;
        order.host = cart.host;
        order.customer_id = cart.customer_id;
        order.sending = cart.type;
        order.payment = payment;
        order.comments = cart.comments;
        order.customer.putAll(cart.customer);
        order.totals = totals(cart);
        order.lines.addAll(cart.lines);
        order.wait = Integer.parseInt(s(store, "collection".equals(cart.type) ? "collection_time" : "delivery_time"));
        order.placed = placed.format(TIME);
        order.delivery_time = placed.plusMinutes(order.wait).format(TIME);
        cart.status = "ordered";
        orders.put(order.id, order);
        return order;
    }

    // ---- helpers ----

    public String hostOf(String storeId) {
        if (s(store, "id").equals(storeId)) return s(store, "host");
        for (JsonElement e : otherStores) {
            if (s(e.getAsJsonObject(), "id").equals(storeId)) return s(e.getAsJsonObject(), "host");
        }
        return "";
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public static String now() {
        return LocalDateTime.now(LONDON).format(TIME);
    }

    public static JsonObject money(String label, long pence) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", price(pence));
        return o;
    }

    public static String price(long pence) {
        return String.format(Locale.ENGLISH, "%d.%02d", pence / 100, Math.abs(pence % 100));
    }

    public static long pence(String amount) {
        if (amount == null || amount.trim().isEmpty()) return 0;
        return Math.round(Double.parseDouble(amount.trim()) * 100);
    }

    public static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String capitalize(String s) {
        return s.isEmpty() ? s : s.charAt(0) + s.substring(1).toLowerCase(Locale.ENGLISH);
    }

    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
