// Stand-in for the store's backend, which can't be had: a small working server that keeps to shared/store-api.md.
// Its state (accounts, tokens, orders, wallets, comments) lives in memory, seeded from stubs/store-data.json;
// every answer is worked out from that state and the request. The bank gateway is not rebuilt: the payment page
// it serves leaves an order unpaid, and only pay(orderid), called by a test or the start example, marks it paid.
package storestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StoreStub {
    public final JsonObject data;
    final Map<String, JsonObject> accounts = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<Integer, JsonObject> orders = new HashMap<>();
    public final JsonArray appOrders = new JsonArray(), messages = new JsonArray();
    final HttpServer server;
    final String base;
    int nextOrder = 1000;
    long clock = System.currentTimeMillis();

    public StoreStub() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/store-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            accounts.put(a.getAsJsonObject().get("username").getAsString(), a.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/api", ex -> {
            JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement answer;
            synchronized (this) {
                answer = answer(req.get("action").getAsString(), req);
            }
            send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", ex -> send(ex, "application/octet-stream",
                Files.readAllBytes(Paths.get("stubs", Paths.get(ex.getRequestURI().getPath()).getFileName().toString()))));
        server.createContext("/pay/", ex -> send(ex, "text/html; charset=utf-8", ("<html><body><h3>درگاه پرداخت (نمونه)</h3>"
                + "<p>این صفحه جای درگاه بانک است و سفارش را پرداخت نمی‌کند.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public String url() {
        return base + "api";
    }

    public void stop() {
        server.stop(0);
    }

    // What the bank would do once the user has paid: the order is paid, and a top-up goes to the wallet
    public synchronized void pay(int orderid) {
        JsonObject o = orders.get(orderid);
        o.addProperty("paid", true);
        o.addProperty("paymentref", "R" + (900000 + orderid));
        o.addProperty("purchasecode", "P" + orderid);
        o.addProperty("redeem", o.get("wallet").getAsBoolean() ? "" : "کد: GEM-" + orderid);
        JsonObject status = new JsonObject();
        status.addProperty("status", "پرداخت شد");
        status.addProperty("datetime", now());
        o.getAsJsonArray("history").add(status);
        JsonObject account = o.has("username") ? accounts.get(o.get("username").getAsString()) : null;
        if (o.get("wallet").getAsBoolean()) {
            account.addProperty("wallet", account.get("wallet").getAsInt() + o.get("price").getAsInt());
        }
    }

    JsonElement answer(String action, JsonObject r) {
        JsonObject account = account(r.has("token") ? r.get("token") : r.get("LoginToken"));
        switch (action) {
            case "CheckVersion":
                return absolute(data.getAsJsonObject("version").deepCopy(), "url");
            case "CheckVersion2":
                return absolute(data.getAsJsonObject("version2").deepCopy(), "url");
            case "getContactInformation":
                return data.get("contacts");
            case "GetSlider": {
                JsonArray slides = data.getAsJsonArray("slider").deepCopy();
                slides.forEach(s -> absolute(s.getAsJsonObject(), "image"));
                return slides;
            }
            case "getFAQ":
                return data.get("faq");
            case "getNotifications":
                return data.get("notifications");
            case "getComments":
                return data.get("comments");
            case "SendComment": {
                JsonObject c = new JsonObject();
                c.add("name", r.get("name"));
                c.add("comment", r.get("comment"));
                c.addProperty("datetime", now());
                data.getAsJsonArray("comments").add(c);
                return success("نظر شما ثبت شد");
            }
            case "ContactUs":
                messages.add(r);
                return success("پیام شما دریافت شد");
            case "Login": {
                JsonObject a = accounts.get(r.get("username").getAsString());
                if (a == null || !a.get("password").equals(r.get("password"))) {
                    return failed("نام کاربری یا رمز عبور اشتباه است");
                }
                return login(a);
            }
            case "Signup": {
                if (accounts.containsKey(r.get("username").getAsString())) {
                    return failed("این نام کاربری پیش از این ثبت شده است");
                }
                JsonObject a = r.deepCopy();
                a.remove("action");
                a.addProperty("invitedusers", 0);
                a.addProperty("wallet", 0);
                a.addProperty("usergroup", "عادی");
                accounts.put(a.get("username").getAsString(), a);
                return login(a);
            }
            case "getProducts": {
                JsonObject answer = success(null);
                answer.add("result", data.getAsJsonObject("products").get(r.get("id").getAsString()));
                return answer.get("result").isJsonNull() ? failed("محصولی یافت نشد") : answer;
            }
            case "BuyProduct":
            case "ChargeWallet":
                return order(action, r, account);
            case "getPaymentResult":
                return paymentResult(orders.get(r.get("orderid").getAsInt()));
            case "OrderApp":
                if (account == null && !r.has("mobilephone")) {
                    return failed("شماره موبایل را وارد کنید");
                }
                appOrders.add(r);
                return success("درخواست شما ثبت شد");
        }
        if (account == null) {
            return failed("لطفا دوباره وارد حساب کاربری شوید");
        }
        switch (action) {
            case "CheckLogin":
                return login(account);
            case "getAccountInformation": {
                JsonObject answer = success(null);
                JsonObject info = account.deepCopy();
                info.remove("password");
                answer.add("account", info);
                return answer;
            }
            case "ChangePassword":
                if (!account.get("password").equals(r.get("oldPassword"))) {
                    return failed("رمز عبور فعلی درست نیست");
                }
                account.add("password", r.get("newPassword"));
                return success("رمز عبور تغییر کرد");
            case "getPurchasesList": {
                JsonArray list = new JsonArray();
                orders.values().stream().filter(o -> mine(o, account) && !o.get("wallet").getAsBoolean())
                        .sorted((a, b) -> a.get("orderid").getAsInt() - b.get("orderid").getAsInt()).forEach(o -> {
                            JsonObject item = item(o);
                            item.addProperty("totalprice", o.get("price").getAsInt());
                            list.add(item);
                        });
                JsonObject answer = success(null);
                answer.add("result", list);
                return answer;
            }
            case "getOrderStatus": {
                JsonObject o = orders.get(r.get("OrderId").getAsInt());
                if (o == null || !mine(o, account)) {
                    return failed("این سفارش در حساب شما نیست");
                }
                JsonObject answer = success(null);
                answer.add("history", o.get("history"));
                return answer;
            }
        }
        return failed("درخواست نامعتبر");
    }

    JsonObject order(String action, JsonObject r, JsonObject account) {
        JsonObject o = new JsonObject();
        boolean wallet = action.equals("ChargeWallet");
        if (wallet) {
            if (account == null) {
                return failed("لطفا دوباره وارد حساب کاربری شوید");
            }
            o.add("price", r.get("amount"));
        } else {
            JsonObject product = null;
            for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("products").entrySet()) {
                for (JsonElement p : group.getValue().getAsJsonArray()) {
                    if (p.getAsJsonObject().get("productid").equals(r.get("productid"))) {
                        product = p.getAsJsonObject();
                    }
                }
            }
            if (product == null || (account == null && !r.has("mobilephone"))) {
                return failed("سفارش نامعتبر است");
            }
            o.add("item", product.get("title"));
            o.add("price", product.get("price"));
            o.add("description", r.get("description"));
            o.add("mobilephone", r.get("mobilephone"));
        }
        int id = nextOrder++;
        o.addProperty("orderid", id);
        o.addProperty("wallet", wallet);
        o.addProperty("paid", false);
        o.addProperty("datetime", now());
        if (account != null) {
            o.add("username", account.get("username"));
        }
        JsonArray history = new JsonArray();
        JsonObject status = new JsonObject();
        status.addProperty("status", "ثبت سفارش");
        status.add("datetime", o.get("datetime"));
        history.add(status);
        o.add("history", history);
        orders.put(id, o);
        JsonObject answer = success(null);
        answer.addProperty("orderid", id);
        answer.addProperty("url", base + "pay/" + id);
        return answer;
    }

    JsonObject paymentResult(JsonObject o) {
        if (o == null || !o.get("paid").getAsBoolean()) {
            return failed("پرداخت انجام نشده است");
        }
        JsonObject account = o.has("username") ? accounts.get(o.get("username").getAsString()) : null;
        int wallet = account == null ? 0 : account.get("wallet").getAsInt();
        JsonObject result = item(o);
        result.addProperty("totalprice", o.get("price").getAsString());
        result.addProperty("wallet", String.valueOf(wallet));
        JsonObject answer = success(null);
        answer.add("datetime", o.get("datetime"));
        answer.addProperty("wallet", wallet);
        answer.add("result", result);
        return answer;
    }

    JsonObject item(JsonObject o) {
        JsonObject item = new JsonObject();
        for (String k : new String[]{"orderid", "item", "datetime", "paymentref", "purchasecode", "redeem"}) {
            item.add(k, o.get(k));
        }
        item.addProperty("paymentgateway", "به پرداخت ملت");
        item.addProperty("text", o.has("description") && !o.get("description").isJsonNull() ? "توضیحات: " + o.get("description").getAsString() : "");
        return item;
    }

    JsonObject login(JsonObject a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.get("username").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("fullname", a.get("firstname").getAsString() + " " + a.get("lastname").getAsString());
        info.add("wallet", a.get("wallet"));
        info.addProperty("reflink", "http://www.store.example/?ref=" + a.get("username").getAsString());
        JsonObject answer = success(null);
        answer.add("userinfo", info);
        answer.addProperty("token", token);
        return answer;
    }

    JsonObject account(JsonElement token) {
        String username = token == null ? null : tokens.get(token.getAsString());
        return username == null ? null : accounts.get(username);
    }

    boolean mine(JsonObject o, JsonObject account) {
        return o.get("paid").getAsBoolean() && o.has("username") && o.get("username").equals(account.get("username"));
    }

    JsonObject absolute(JsonObject o, String key) {
        String value = o.get(key).getAsString();
        if (!value.isEmpty()) {
            o.addProperty(key, base + value);
        }
        return o;
    }

    // Each answer's time is a second past the last, so that newer is always later
    String now() {
        clock += 1000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock));
    }

    static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    static JsonObject failed(String message) {
        JsonObject o = success(message);
        o.addProperty("status", "failed");
        return o;
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
