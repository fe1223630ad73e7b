package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * API replacement server (a stand-in, not part of the app): answers the app's backend
 * (/index.php?r=api/Name), the Google web services it calls (/maps/api/...) and its image hosts
 * (/images/*.png) on 127.0.0.1, HTTPS on 443 and HTTP on 80, from data.json beside this file.
 * State lives in memory; reset() reloads the data.
 */
public class StubServer implements HttpHandler {

    private static final File DIR = new File("stubs/server");
    private static final ObjectMapper M = new ObjectMapper();
    private static final DateTimeFormatter DATE_OF = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Random RANDOM = new Random();

    private static ObjectNode data;
    /** Verification codes by card: {type_verifying, code, phone}. */
    private static final Map<String, String[]> codes = new HashMap<String, String[]>();
    private static boolean started;
    /** API names that a test makes fail: they are answered with HTTP 500 until reset(). */
    public static final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** Binds both ports and serves; a port already taken throws java.net.BindException. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        reset();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = System.getProperty("stub.keystore.password").toCharArray();
        InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
        try {
            ks.load(in, pw);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", new StubServer());
        https.createContext("/", new StubServer());
        http.start();
        https.start();
        started = true;
    }

    /**
     * Reloads data.json, turning each transaction's "days" ago into a date, and forgets codes and
     * failing names.
     */
    public static synchronized void reset() {
        try {
            data = (ObjectNode) M.readTree(new File(DIR, "data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonNode card : data.path("cards")) {
            for (JsonNode t : card.path("trns")) {
                ((ObjectNode) t).put("date", LocalDate.now().minusDays(t.path("days").asLong()).toString());
            }
        }
        codes.clear();
        failing.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            JsonNode answer;
            synchronized (StubServer.class) {
                if (path.equals("/index.php")) {
                    p.putAll(form(new String(body, "UTF-8")));
                    String r = String.valueOf(p.get("r"));
                    if (failing.contains(r.substring(r.lastIndexOf('/') + 1))) {
                        send(ex, 500, "text/plain", new byte[0]);
                        return;
                    }
                    answer = api(r.substring(r.lastIndexOf('/') + 1), p);
                } else if (path.startsWith("/maps/api/")) {
                    answer = google(path, p);
                } else {
                    File f = new File(new File(DIR, "images"), path.substring(path.lastIndexOf('/') + 1));
                    boolean found = path.startsWith("/images/") && f.isFile();
                    send(ex, found ? 200 : 404, "image/png", found ? Files.readAllBytes(f.toPath()) : new byte[0]);
                    return;
                }
            }
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    answer == null ? new byte[0] : M.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    // ---- the app's backend ----

    private static JsonNode api(String name, Map<String, String> p) throws IOException {
        ObjectNode card = card(p.containsKey("card_id") ? p.get("card_id") : p.get("card_number"));
        ArrayNode list = M.createArrayNode();
        if (name.equals("login")) {
            if (card == null || !card.path("password").asText().equals(p.get("password"))
                    || !card.path("registered").asBoolean()) {
                return fail("Неверный номер карты или пароль");
            }
            return ok(M.createObjectNode().put("card_id", card.path("number").asText()));
        } else if (name.equals("CheckCardNumber")) {
            if (card == null) {
                return fail("Карта не найдена");
            }
            return card.path("registered").asBoolean() ? fail("Карта уже зарегистрирована") : message("Карта найдена");
        } else if (name.equals("VerifyPhone")) {
            return verifyPhone(card, p.get("type_verifying"), p.get("phone_number"));
        } else if (name.equals("SetPassword")) {
            String[] code = codes.get(p.get("card_id"));
            String password = String.valueOf(p.get("password"));
            if (card == null) {
                return fail("Карта не найдена");
            } else if (code == null || code[0].equals("fornewphonenumber")) {
                return fail("Сначала подтвердите номер телефона");
            } else if (password.length() < 6) {
                return fail("Пароль должен быть не короче 6 символов");
            }
            codes.remove(p.get("card_id"));
            card.put("password", password);
            return message("Пароль сохранён");
        } else if (name.equals("Registration")) {
            card = card(p.get("graphic_number"));
            if (card == null) {
                return fail("Карта не найдена");
            } else if (card.path("registered").asBoolean()) {
                return fail("Карта уже зарегистрирована");
            } else if (!card.has("password")) {
                return fail("Сначала задайте пароль");
            }
            ObjectNode profile = card.putObject("profile");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("r") && !e.getKey().equals("graphic_number")) {
                    profile.put(e.getKey(), e.getValue());
                }
            }
            card.put("phone", p.get("phone_mobile")).put("status", "Стандартная").put("registered", true);
            return message("Карта зарегистрирована");
        } else if (name.equals("ChangePhone")) {
            String[] code = codes.get(p.get("card_id"));
            if (card == null || !card.path("registered").asBoolean()) {
                return fail("Карта не найдена");
            } else if (code == null || !code[0].equals("fornewphonenumber") || !code[2].equals(p.get("phone_mobile"))) {
                return fail("Сначала подтвердите новый номер");
            }
            codes.remove(p.get("card_id"));
            card.put("phone", code[2]);
            return message("Номер изменён");
        } else if (name.equals("GetProfile")) {
            if (card == null || !card.path("registered").asBoolean()) {
                return fail("Карта не найдена");
            }
            ObjectNode profile = card.path("profile").deepCopy();
            return ok(profile.put("card_id", card.path("number").asText()).put("status", card.path("status").asText())
                    .put("phone_mobile", card.path("phone").asText()));
        } else if (name.equals("GetBonus")) {
            if (card == null) {
                return fail("Карта не найдена");
            }
            return ok(M.createObjectNode().put("bonus", card.path("bonus").asText()).put("prem", card.path("prem").asText()));
        } else if (name.equals("GetTrnsData")) {
            return card == null ? fail("Карта не найдена") : ok(transactions(card, p));
        } else if (name.equals("OrderGifts")) {
            return order(M.readTree(String.valueOf(p.get("json"))));
        } else if (name.equals("GetStation")) {
            return ok(stations());
        } else if (name.equals("GetBanners")) {
            return ok(data.path("banners"));
        } else if (name.equals("GetStocks")) {
            return ok(data.path("stocks"));
        } else if (name.equals("GetStocksPremiumClub")) {
            return ok(data.path("premium").path("stocks"));
        } else if (name.equals("GetAboutPremiumClub") || name.equals("GetRulesPremiumClub")
                || name.equals("GetConditionsPremiumClub")) {
            String key = name.substring(3, name.length() - "PremiumClub".length()).toLowerCase();
            return ok(M.createObjectNode().put("text", data.path("premium").path(key).asText()));
        } else if (name.equals("GetGoodsGrp")) {
            for (JsonNode g : data.path("goods_groups")) {
                int count = 0;
                for (JsonNode goods : data.path("goods")) {
                    count += goods.path("grp").asInt() == g.path("id").asInt() ? 1 : 0;
                }
                list.add(((ObjectNode) g.deepCopy()).put("count", count));
            }
            return ok(list);
        } else if (name.equals("GetGoodsForBonuses")) {
            for (JsonNode goods : data.path("goods")) {
                if (goods.path("grp").asText().equals(p.get("good_grp"))
                        && (p.get("type") == null || goods.path("GOODS_TYPE").asText().equals(p.get("type")))) {
                    list.add(goods);
                }
            }
            return ok(list);
        } else if (name.equals("GetPartners")) {
            return ok(data.path("partners"));
        } else if (name.equals("GetRulesType") || name.equals("GetByTypeRules")) {
            for (JsonNode type : data.path("rule_types")) {
                if (name.equals("GetRulesType")) {
                    list.addObject().put("id", type.path("id").asInt()).put("name", type.path("name").asText());
                } else if (type.path("id").asText().equals(p.get("type_id"))) {
                    int id = 1;
                    for (JsonNode rule : type.path("rules")) {
                        list.addObject().put("id", id++).put("text", rule.asText());
                    }
                }
            }
            return ok(list);
        } else if (name.equals("GetAboutShellMenu")) {
            for (JsonNode page : data.path("about")) {
                list.addObject().put("id", page.path("id").asInt()).put("title", page.path("title").asText());
            }
            return ok(list);
        } else if (name.equals("GetAboutShellById")) {
            for (JsonNode page : data.path("about")) {
                if (page.path("id").asText().equals(p.get("id"))) {
                    return ok(page);
                }
            }
            return fail("Страница не найдена");
        } else if (name.equals("GetRegion")) {
            return ok(list.addAll(names(data.path("regions"))));
        } else if (name.equals("GetDistrict")) {
            return ok(list.addAll(names(data.path("regions").path(String.valueOf(p.get("region"))))));
        } else if (name.equals("GetCity")) {
            for (JsonNode region : data.path("regions")) {
                for (JsonNode city : region.path(String.valueOf(p.get("district")))) {
                    list.add(city);
                }
            }
            return ok(list);
        }
        return null;
    }

    private static JsonNode verifyPhone(ObjectNode card, String type, String phone) {
        boolean registered = card != null && card.path("registered").asBoolean();
        if (card == null) {
            return fail("Карта не найдена");
        } else if ("forChangePassword".equals(type)) {
            if (!registered) {
                return fail("Карта не зарегистрирована");
            }
            phone = card.path("phone").asText();
        } else if ("forregistrationnewuser".equals(type) || "fornewphonenumber".equals(type)) {
            if (registered != "fornewphonenumber".equals(type)) {
                return fail(registered ? "Карта уже зарегистрирована" : "Карта не зарегистрирована");
            } else if (phone == null || !phone.matches("38\\d{10}")) {
                return fail("Неверный номер телефона");
            }
        } else {
            return fail("Неизвестный тип проверки");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(card.path("number").asText(), new String[]{type, code, phone});
        return ok(M.createObjectNode().put("pass", code).put("message", "Код отправлен в SMS на номер +" + phone));
    }

    /** Transactions of the card, newest first, filtered by flag_pay_bonus and start/end, month or week. */
    private static ArrayNode transactions(ObjectNode card, Map<String, String> p) {
        LocalDate today = LocalDate.now();
        LocalDate from = p.containsKey("start") ? LocalDate.parse(p.get("start"))
                : p.containsKey("month") ? today.minusMonths(1) : p.containsKey("week") ? today.minusWeeks(1) : null;
        LocalDate to = p.containsKey("end") ? LocalDate.parse(p.get("end")) : today;
        String flag = p.get("flag_pay_bonus");
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode t : card.path("trns")) {
            LocalDate date = LocalDate.parse(t.path("date").asText());
            int bonuses = t.path("bonuses").asInt();
            if ((from == null || !date.isBefore(from)) && !date.isAfter(to)
                    && (flag == null || flag.equals("1") == bonuses < 0)) {
                found.add(t);
            }
        }
        Collections.sort(found, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return b.path("date").asText().compareTo(a.path("date").asText());
            }
        });
        ArrayNode list = M.createArrayNode();
        for (JsonNode t : found) {
            list.addObject().put("DATE_OF", LocalDate.parse(t.path("date").asText()).format(DATE_OF))
                    .put("GOOD_NAME", t.path("good").asText()).put("GOOD_AMOUNT", t.path("amount").asDouble())
                    .put("NAME", t.path("name").asText()).put("BONUSES", t.path("bonuses").asInt());
        }
        return list;
    }

    /**
     * OrderGifts: each goods costs PRICE_50 bonuses (plus CACH_PRICE_50 грн at the station) when its
     * pa flag is "1", else BONUS_PRICE (PRICE_50 when that is 0), times quantity.
     */
    private static JsonNode order(JsonNode json) {
        ObjectNode card = card(json.path("card_id").asText());
        JsonNode station = null;
        for (JsonNode s : data.path("stations")) {
            station = s.path("rcode").asText().equals(json.path("pos_name").asText()) ? s : station;
        }
        if (card == null || !card.path("registered").asBoolean()) {
            return fail("Карта не найдена");
        } else if (station == null) {
            return fail("АЗС не найдена");
        } else if (json.path("nomenclature").size() == 0) {
            return fail("Корзина пуста");
        }
        int quantity = Math.max(1, json.path("quantity").asInt(1));
        int total = 0;
        int cash = 0;
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < json.path("nomenclature").size(); i++) {
            JsonNode goods = null;
            for (JsonNode g : data.path("goods")) {
                goods = g.path("CODE").asText().equals(json.path("nomenclature").path(i).asText()) ? g : goods;
            }
            if (goods == null) {
                return fail("Товар не найден: " + json.path("nomenclature").path(i).asText());
            }
            boolean pa = json.path("pa").path(i).asText().equals("1") && goods.path("PRICE_50").asInt() > 0;
            int bonusPrice = goods.path("BONUS_PRICE").asInt();
            total += quantity * (pa || bonusPrice <= 0 ? goods.path("PRICE_50").asInt() : bonusPrice);
            cash += pa ? quantity * goods.path("CACH_PRICE_50").asInt() : 0;
            titles.add(goods.path("TITLE").asText());
        }
        int balance = card.path("bonus").asInt();
        if (total > balance) {
            return fail("Недостаточно бонусов: нужно " + total + ", на карте " + balance);
        }
        card.put("bonus", balance - total);
        String names = String.join(", ", titles);
        ((ArrayNode) card.withArray("trns")).addObject().put("date", LocalDate.now().toString()).put("good", names)
                .put("amount", titles.size() * quantity).put("name", "АЗС " + station.path("code").asText())
                .put("bonuses", -total);
        return message("Заказ принят на АЗС " + station.path("code").asText() + ", " + station.path("address").asText()
                + ". Списано " + total + " бонусов" + (cash > 0 ? ", к оплате " + cash + " грн" : "")
                + ". Остаток " + (balance - total) + ".");
    }

    /** Stations with their fuels (name from the catalogue, the station's price) and facilities. */
    private static ObjectNode stations() {
        ObjectNode result = M.createObjectNode();
        ArrayNode list = result.putArray("stations");
        for (JsonNode s : data.path("stations")) {
            ObjectNode station = s.deepCopy();
            ArrayNode fuel = station.putArray("fuel");
            for (JsonNode f : data.path("fuels")) {
                if (s.path("fuel").has(f.path("id").asText())) {
                    fuel.add(((ObjectNode) f.deepCopy()).put("price", s.path("fuel").path(f.path("id").asText()).asDouble()));
                }
            }
            ArrayNode facility = station.putArray("facility");
            for (JsonNode f : data.path("facilities")) {
                for (JsonNode id : s.path("facility")) {
                    if (id.asInt() == f.path("id").asInt()) {
                        facility.add(f);
                    }
                }
            }
            list.add(station);
        }
        result.set("fuels", data.path("fuels"));
        result.set("facilities", data.path("facilities"));
        return result;
    }

    // ---- maps.googleapis.com ----

    private static JsonNode google(String path, Map<String, String> p) {
        ObjectNode answer = M.createObjectNode();
        if (path.equals("/maps/api/directions/json")) {
            double[] from = point(p.get("origin"));
            double[] to = point(p.get("destination"));
            ArrayNode routes = answer.put("status", from == null || to == null ? "INVALID_REQUEST"
                    : inRegion(from) && inRegion(to) ? "OK" : "ZERO_RESULTS").putArray("routes");
            if (answer.path("status").asText().equals("OK")) {
                route(routes.addObject(), from, to);
            }
        } else if (path.equals("/maps/api/geocode/json")) {
            ArrayNode results = answer.putArray("results");
            String address = String.valueOf(p.get("address")).trim();
            for (JsonNode place : places()) {
                if (results.size() == 0 && place.path("address").asText().equalsIgnoreCase(address)) {
                    ObjectNode r = results.addObject().put("formatted_address", place.path("address").asText());
                    r.putObject("geometry").putObject("location").put("lat", place.path("lat").asDouble())
                            .put("lng", place.path("lng").asDouble());
                }
            }
            answer.put("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        } else if (path.equals("/maps/api/place/autocomplete/json")) {
            ArrayNode predictions = answer.putArray("predictions");
            String input = String.valueOf(p.get("input")).toLowerCase();
            for (JsonNode place : places()) {
                if (place.path("address").asText().toLowerCase().contains(input)) {
                    predictions.addObject().put("description", place.path("address").asText())
                            .put("place_id", "place" + predictions.size());
                }
            }
            answer.put("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        } else {
            return null;
        }
        return answer;
    }

    /**
     * A route along the streets' grid: first east or west along the origin's latitude, then north
     * or south, with a point at least every 0.005 degrees; its length is the sum of the legs.
     */
    private static void route(ObjectNode route, double[] from, double[] to) {
        List<double[]> points = new ArrayList<double[]>();
        double[] corner = {from[0], to[1]};
        for (double[][] leg : new double[][][]{{from, corner}, {corner, to}}) {
            int steps = (int) Math.ceil(Math.max(Math.abs(leg[1][0] - leg[0][0]), Math.abs(leg[1][1] - leg[0][1])) / 0.005);
            for (int i = points.isEmpty() ? 0 : 1; i <= steps; i++) {
                double t = steps == 0 ? 0 : (double) i / steps;
                points.add(new double[]{leg[0][0] + t * (leg[1][0] - leg[0][0]), leg[0][1] + t * (leg[1][1] - leg[0][1])});
            }
        }
        double metres = 0;
        StringBuilder encoded = new StringBuilder();
        long lat = 0;
        long lng = 0;
        for (int i = 0; i < points.size(); i++) {
            metres += i == 0 ? 0 : haversine(points.get(i - 1), points.get(i));
            long nextLat = Math.round(points.get(i)[0] * 1e5);
            long nextLng = Math.round(points.get(i)[1] * 1e5);
            encode(nextLat - lat, encoded);
            encode(nextLng - lng, encoded);
            lat = nextLat;
            lng = nextLng;
        }
        long m = Math.round(metres);
        route.put("summary", "");
        route.putObject("overview_polyline").put("points", encoded.toString());
        ObjectNode leg = route.putArray("legs").addObject();
        leg.putObject("distance").put("text", String.format("%.1f км", m / 1000.0)).put("value", m);
        leg.putObject("duration").put("text", Math.round(m / 1000.0) + " мин").put("value", Math.round(m * 0.06));
        leg.putObject("start_location").put("lat", from[0]).put("lng", from[1]);
        leg.putObject("end_location").put("lat", to[0]).put("lng", to[1]);
    }

    private static void encode(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean inRegion(double[] point) {
        JsonNode r = data.path("region");
        return point[0] >= r.path("south").asDouble() && point[0] <= r.path("north").asDouble()
                && point[1] >= r.path("west").asDouble() && point[1] <= r.path("east").asDouble();
    }

    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The places of the data and the stations' addresses. */
    private static List<JsonNode> places() {
        List<JsonNode> places = new ArrayList<JsonNode>();
        for (JsonNode place : data.path("places")) {
            places.add(place);
        }
        for (JsonNode station : data.path("stations")) {
            places.add(station);
        }
        return places;
    }

    // ---- helpers ----

    private static ObjectNode card(String number) {
        for (JsonNode card : data.path("cards")) {
            if (card.path("number").asText().equals(number)) {
                return (ObjectNode) card;
            }
        }
        return null;
    }

    private static List<JsonNode> names(JsonNode object) {
        List<JsonNode> names = new ArrayList<JsonNode>();
        Iterator<String> ite = object.fieldNames();
        while (ite.hasNext()) {
            names.add(M.getNodeFactory().textNode(ite.next()));
        }
        return names;
    }

    private static ObjectNode ok(JsonNode result) {
        ObjectNode answer = M.createObjectNode().put("error_num", 200).put("error_text", "");
        answer.set("result", result);
        return answer;
    }

    private static ObjectNode message(String text) {
        return ok(M.createObjectNode().put("message", text));
    }

    private static ObjectNode fail(String text) {
        ObjectNode answer = M.createObjectNode().put("error_num", 201).put("error_text", text);
        answer.putArray("result");
        return answer;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
