// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server holds, in memory: the seed data a fresh server starts with and what the
 * app saves after it. Handlers use it under its own lock, one request at a time.
 */
final class Store {
    /** A registered account. Its id is also the access token the app keeps (LoginModel.accessToken). */
    static final class User {
        int id;
        String phone = "";
        String email = "";
        String passwordMd5 = "";
        String nickname = "";
        String gender = "";
        String photo = "";
        String stateMessage = "";
        boolean master;
        boolean hotel;
        String bd = "0";
        String hotelId = "";
        /** userSource (2 WeChat, 3 QQ, 4 Facebook, 5 Weibo) to the platform's open id. */
        final Map<Integer, String> third = new LinkedHashMap<>();
        String wechatAppId = "";
        String wechatAppSecret = "";
        final Map<String, String> companyCard = new LinkedHashMap<>();
        final Map<String, String> personalCard = new LinkedHashMap<>();
        /** Category id to the codes of the districts the user follows there. */
        final Map<String, List<String>> districts = new HashMap<>();
    }

    /** An SMS code the server "sent". */
    static final class Sms {
        String phone;
        String code;
        String type;
        long expires;
    }

    static final class Stamp {
        int id;
        int userId;
        String status = "1";
        String name = "";
        String templateId = "";
        String cover = "";
        String address = "";
        String lat = "";
        String lng = "";
        final List<Block> blocks = new ArrayList<>();
        String nameCards = "";
        final List<String> categoryIds = new ArrayList<>();
        final List<String> activityIds = new ArrayList<>();
        String isPublic = "1";
        JsonObject coupon;
        String shapeIds = "";
        String productIds = "";
        long created;
        long published;
        int readCount;
        int likeCount;
        boolean recommended;
        boolean top;
    }

    /** A text ("0") or picture ("1") block of a stamp. */
    static final class Block {
        int id;
        int stampId;
        String type = "0";
        String text = "";
        String html = "";
        String image = "";
        String address = "";
        String lat = "";
        String lng = "";
        String width = "";
        String height = "";
        String time = "";
        long created;
    }

    static final class Template {
        String id;
        String thumbnail;
    }

    static final class Category {
        String id;
        String name;
        String icon;
        String type = "1";
        boolean activity;
        final Set<String> scenes = new HashSet<>();
    }

    static final class Activity {
        String id;
        String title;
        String cover;
        String description;
        boolean open;
        boolean end;
        boolean award;
        boolean banner;
    }

    /** A favourite folder and the pictures (stamp blocks) in it. */
    static final class Folder {
        int id;
        int userId;
        String name;
        long created;
        final List<Favourite> entries = new ArrayList<>();
    }

    static final class Favourite {
        int blockId;
        long created;
    }

    static final class Guide {
        int id;
        int userId;
        String name;
        long created;
        long updated;
        final List<GuideEntry> entries = new ArrayList<>();
    }

    /** A picture of a travel guide, taken from a stamp block or uploaded for the guide. */
    static final class GuideEntry {
        int lkId;
        int blockId;
        String image = "";
        String lat = "";
        String lng = "";
        String address = "";
        String width = "";
        String height = "";
        String time = "";
        String arrival = "";
        int sort;
    }

    static final class Hotel {
        String id;
        String name;
        final List<String> mobiles = new ArrayList<>();
        String address;
        String lat;
        String lng;
        String logo;
        final List<Shape> shapes = new ArrayList<>();
        /** Branch company id to name. */
        final Map<String, String> branches = new LinkedHashMap<>();
    }

    /** A room type of a hotel. */
    static final class Shape {
        String id;
        String name;
        long price;
        int rooms;
    }

    static final class Product {
        String id;
        String shopId;
        String hotelId;
        String name;
        /** "1" physical goods, "2" a service. */
        String typeId;
        long price;
        long postage;
        boolean freeDelivery;
        int stock;
        boolean active = true;
        /** Delivery option ids: "1" to the room, "2" front desk, "3" mail. */
        final List<String> delivery = new ArrayList<>();
        boolean appoint;
        int appointDays;
        final List<String> images = new ArrayList<>();
        String description = "";
        String serviceTip = "";
    }

    static final class ShopOrder {
        int id;
        String number;
        int userId;
        String productId;
        int quantity;
        long unitPrice;
        long postage;
        long total;
        String deliveryType = "";
        String deliveryRoom = "";
        String arrival = "";
        String remark = "";
        String payType = "1";
        JsonObject consignee;
        String appointTime = "";
        /** "1" unpaid, "2" paid, "3" received, "4" cancelled, "5" cancelled by timeout. */
        String status = "1";
        long created;
        long deadline;
        long paid;
        long closed;
        String cancelRemark = "";
        boolean deleted;
    }

    static final class RoomOrder {
        int id;
        String number;
        int userId;
        String hotelId;
        String shapeId;
        long checkIn;
        int nights;
        long unitPrice;
        long total;
        /** "1" unpaid, "2" paid, "3" cancelled, "4" completed. */
        String status = "1";
        long created;
        long deadline;
        long paid;
        long closed;
        long refund;
        String guestName = "";
        String guestMobile = "";
        String remark = "";
        boolean deleted;
    }

    static final class Consignee {
        int id;
        int userId;
        String name;
        String mobile;
        String provinceId;
        String cityId;
        String areaId;
        String address;
        boolean isDefault;
    }

    /** A message the WeChat official-account sync kept instead of sending. */
    static final class WechatMessage {
        String kind;
        int userId;
        int stampId;
        String appId;
        String wechatName;
        long time;
    }

    static final class Version {
        String code;
        String name;
        String appName;
        String log;
        String file;
    }

    // What a fresh server holds (Seed) and what the app adds.
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Set<Integer> sessions = new HashSet<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<Integer, Stamp> stamps = new LinkedHashMap<>();
    final List<Template> templates = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Activity> activities = new ArrayList<>();
    final List<String> keywords = new ArrayList<>();
    final Map<Integer, Folder> folders = new LinkedHashMap<>();
    final Map<Integer, Guide> guides = new LinkedHashMap<>();
    final Map<String, Hotel> hotels = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<Integer, ShopOrder> shopOrders = new LinkedHashMap<>();
    final Map<Integer, RoomOrder> roomOrders = new LinkedHashMap<>();
    final Map<Integer, Consignee> consignees = new LinkedHashMap<>();
    final List<WechatMessage> wechatMessages = new ArrayList<>();
    final List<Map<String, String>> errorLogs = new ArrayList<>();
    /** Uploaded and seed files by key, served back at files/KEY. */
    final Map<String, byte[]> files = new HashMap<>();
    final List<Version> versions = new ArrayList<>();
    String splashImage;
    String splashActivityId;

    private final ApiServer server;
    private long clockOffset;
    private int nextId = 1000;

    Store(ApiServer server) {
        this.server = server;
    }

    int nextId() {
        return nextId++;
    }

    /** The server's clock; tests move it forward with ApiServer.advanceClock. */
    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    void advance(long millis) {
        clockOffset += millis;
    }

    /** The address a stored file is served at; a full URL given by the app is kept as it is. */
    String fileUrl(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return server.url() + "files/" + key;
    }

    /** The key of a file given either as a key or as its address on this server. */
    String fileKey(String keyOrUrl) {
        if (keyOrUrl == null) {
            return "";
        }
        String prefix = server.url() + "files/";
        return keyOrUrl.startsWith(prefix) ? keyOrUrl.substring(prefix.length()) : keyOrUrl.trim();
    }

    /** An address on this server, for links to its H5 pages. */
    String page(String path) {
        return server.url() + path;
    }

    /** The user a phone number or e-mail address belongs to, or null. */
    User account(String account) {
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.phone) || account.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of a request (its accessToken), or null. */
    User optUser(Req r) {
        return sessionUser(r.p("accessToken"));
    }

    /** The signed-in user of a request; without a valid token the request is refused. */
    User user(Req r) {
        User u = optUser(r);
        if (u == null) {
            throw new ApiError(401, "Please log in again");
        }
        return u;
    }

    /** The user of an access token this server issued, or null. */
    User sessionUser(String token) {
        try {
            int id = Integer.parseInt(token.trim());
            return sessions.contains(id) ? users.get(id) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    Block block(int id) {
        for (Stamp s : stamps.values()) {
            for (Block b : s.blocks) {
                if (b.id == id) {
                    return b;
                }
            }
        }
        return null;
    }

    Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    Activity activity(String id) {
        for (Activity a : activities) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** An order number: the date and a running id, e.g. 20240501001234. */
    String orderNumber(int id) {
        return Json.day(now()).replace("-", "") + String.format("%06d", id);
    }
}
