// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/**
 * What a fresh server holds: two accounts (a hotel account and a traveller), templates,
 * categories, activities, a hotel with room types, branch companies and shop products, a few
 * published stamps, hot search words, a version record and the splash image. The images are
 * small generated PNGs stored like uploads.
 *
 * Accounts (passwords are sent as their MD5, as the app does):
 * 13800000001 / hotel123 (hotel account, "master", owns hotel 1) and 13800000002 / travel123.
 */
final class Seed {
    static final String HOTEL_PHONE = "13800000001";
    static final String HOTEL_PASSWORD = "hotel123";
    static final String TRAVELLER_PHONE = "13800000002";
    static final String TRAVELLER_PASSWORD = "travel123";
    static final String LOGO = "seed/logo.png";

    private Seed() {
    }

    static void load(Store s) {
        image(s, LOGO, 0x1e88e5);
        image(s, "seed/splash.png", 0x26a69a, 360, 640);

        Store.User hotel = user(s, 1, HOTEL_PHONE, HOTEL_PASSWORD, "Lakeside Hotel", "male");
        hotel.master = true;
        hotel.hotel = true;
        hotel.hotelId = "1";
        hotel.photo = LOGO;
        hotel.companyCard.put("companyName", "Lakeside Hotel");
        hotel.companyCard.put("companyPhones", "057188886666");
        hotel.companyCard.put("companyAddress", "West Lake, Xihu, Hangzhou, Zhejiang");
        hotel.companyCard.put("companyAddressLat", "30.2460");
        hotel.companyCard.put("companyAddressLng", "120.1500");
        hotel.companyCard.put("companyLogo", LOGO);
        hotel.companyCard.put("companyHomePageUrl", "http://127.0.0.1/");
        Store.User traveller = user(s, 2, TRAVELLER_PHONE, TRAVELLER_PASSWORD, "Wanderer", "female");
        traveller.personalCard.put("userName", "Lin Wanderer");
        traveller.personalCard.put("userPhoneNumber", TRAVELLER_PHONE);

        String[] templateColours = {"f4511e", "8e24aa", "43a047", "fdd835"};
        for (int i = 0; i < templateColours.length; i++) {
            Store.Template t = new Store.Template();
            t.id = String.valueOf(i + 1);
            t.thumbnail = "seed/template" + t.id + ".png";
            image(s, t.thumbnail, Integer.parseInt(templateColours[i], 16), 120, 160);
            s.templates.add(t);
        }

        category(s, "1", "Food", "1", false, "1", "3");
        category(s, "2", "Scenery", "1", false, "1", "3");
        category(s, "3", "Hotels", "1", false, "1", "3");
        category(s, "4", "Culture", "1", false, "1", "3");
        category(s, "5", "Activities", "1", true, "3");
        category(s, "6", "All stamps", "2", false, "3");

        Store.Activity summer = activity(s, "1", "Summer by the lake",
                "Share a stamp of your summer by West Lake. The best three win a night at the Lakeside Hotel.",
                true, false, false);
        activity(s, "2", "Spring hotel stories",
                "Stories of spring stays. Entries are closed and the prizes have been given.", false, true, true);
        s.splashImage = "seed/splash.png";
        s.splashActivityId = summer.id;

        s.keywords.addAll(Arrays.asList("West Lake", "Hotel", "Food", "The Bund"));

        Store.Hotel h = new Store.Hotel();
        h.id = "1";
        h.name = "Lakeside Hotel";
        h.mobiles.addAll(Arrays.asList("057188886666", "13800000001"));
        h.address = "West Lake, Xihu, Hangzhou, Zhejiang";
        h.lat = "30.2460";
        h.lng = "120.1500";
        h.logo = LOGO;
        h.shapes.add(shape("101", "Standard room", 38800, 5));
        h.shapes.add(shape("102", "Lake view suite", 68800, 2));
        h.branches.put("11", "Lakeside Hotel West Lake");
        h.branches.put("12", "Lakeside Hotel Binjiang");
        s.hotels.put(h.id, h);

        Store.Product tea = product(s, "201", "Longjing tea gift box", "1", 12800, 50, 0x6d8b3a);
        tea.postage = 800;
        tea.delivery.addAll(Arrays.asList("1", "2", "3"));
        tea.description = "250 g of this spring's Longjing tea from the hills around West Lake.";
        Store.Product spa = product(s, "202", "Lakeside spa massage (60 minutes)", "2", 29800, 20, 0xb39ddb);
        spa.appoint = true;
        spa.appointDays = 30;
        spa.description = "A one-hour massage in the hotel spa.";
        spa.serviceTip = "Show your order at the spa reception on the day you chose.";
        Store.Product bag = product(s, "203", "Lakeside tote bag", "1", 3900, 0, 0xffb74d);
        bag.freeDelivery = true;
        bag.delivery.addAll(Arrays.asList("2", "3"));
        bag.description = "A canvas tote bag with the hotel's lake print.";

        stamp(s, traveller, "A morning on West Lake", "30.2460", "120.1500", "West Lake, Xihu, Hangzhou, Zhejiang",
                Arrays.asList("2"), Collections.singletonList("1"), true, 0x4fc3f7,
                "Mist over the lake at six, and the first boats going out.");
        stamp(s, traveller, "Night lights on the Bund", "31.2400", "121.4900", "The Bund, Huangpu, Shanghai",
                Arrays.asList("2", "4"), Collections.<String>emptyList(), true, 0x3949ab,
                "The river front after dark.");
        stamp(s, traveller, "Noodles in Xi'an", "34.2200", "108.9600", "Big Wild Goose Pagoda, Yanta, Xi'an, Shaanxi",
                Arrays.asList("1"), Collections.<String>emptyList(), false, 0xef6c00,
                "Hand-pulled noodles two streets from the pagoda.");
        Store.Stamp hotelStamp = stamp(s, hotel, "Welcome to the Lakeside Hotel", "30.2460", "120.1500",
                "West Lake, Xihu, Hangzhou, Zhejiang", Arrays.asList("3"), Collections.<String>emptyList(), true,
                0x1e88e5, "Rooms over the water, tea from the hills and a spa by the garden.");
        hotelStamp.top = true;
        hotelStamp.shapeIds = "101,102";
        hotelStamp.productIds = "201,202";
        hotelStamp.nameCards = "1";

        Store.Version v = new Store.Version();
        v.code = "200";
        v.name = "2.0.0";
        v.appName = "ddms";
        v.log = "Travel guides on the map<br>Faster uploads";
        v.file = "seed/ddms-200.apk";
        s.files.put(v.file, "stand-in package file".getBytes(StandardCharsets.UTF_8));
        s.versions.add(v);
    }

    private static Store.User user(Store s, int id, String phone, String password, String nickname, String gender) {
        Store.User u = new Store.User();
        u.id = id;
        u.phone = phone;
        u.passwordMd5 = Shop.md5(password);
        u.nickname = nickname;
        u.gender = gender;
        s.users.put(id, u);
        return u;
    }

    private static void category(Store s, String id, String name, String type, boolean activity, String... scenes) {
        Store.Category c = new Store.Category();
        c.id = id;
        c.name = name;
        c.type = type;
        c.activity = activity;
        c.icon = "seed/category" + id + ".png";
        image(s, c.icon, 0x90a4ae + Integer.parseInt(id) * 0x050505, 96, 96);
        c.scenes.addAll(Arrays.asList(scenes));
        s.categories.add(c);
    }

    private static Store.Activity activity(Store s, String id, String title, String description, boolean open,
                                           boolean end, boolean award) {
        Store.Activity a = new Store.Activity();
        a.id = id;
        a.title = title;
        a.description = description;
        a.open = open;
        a.end = end;
        a.award = award;
        a.banner = true;
        a.cover = "seed/activity" + id + ".png";
        image(s, a.cover, open ? 0x00897b : 0x757575, 320, 160);
        s.activities.add(a);
        return a;
    }

    private static Store.Shape shape(String id, String name, long price, int rooms) {
        Store.Shape sh = new Store.Shape();
        sh.id = id;
        sh.name = name;
        sh.price = price;
        sh.rooms = rooms;
        return sh;
    }

    private static Store.Product product(Store s, String id, String name, String typeId, long price, int stock,
                                         int colour) {
        Store.Product p = new Store.Product();
        p.id = id;
        p.shopId = "1";
        p.hotelId = "1";
        p.name = name;
        p.typeId = typeId;
        p.price = price;
        p.stock = stock;
        String key = "seed/product" + id + ".png";
        image(s, key, colour, 200, 200);
        p.images.add(key);
        s.products.put(id, p);
        return p;
    }

    private static Store.Stamp stamp(Store s, Store.User author, String name, String lat, String lng, String address,
                                     java.util.List<String> categories, java.util.List<String> activities,
                                     boolean recommended, int colour, String text) {
        Store.Stamp st = new Store.Stamp();
        st.id = s.nextId();
        st.userId = author.id;
        st.status = "1";
        st.name = name;
        st.templateId = "1";
        st.cover = "seed/stamp" + st.id + ".png";
        image(s, st.cover, colour, 320, 240);
        st.address = address;
        st.lat = lat;
        st.lng = lng;
        st.categoryIds.addAll(categories);
        st.activityIds.addAll(activities);
        st.recommended = recommended;
        st.created = s.now() - (5 - s.stamps.size()) * RoomOrders.DAY;
        st.published = st.created;
        Store.Block words = new Store.Block();
        words.id = s.nextId();
        words.stampId = st.id;
        words.type = "0";
        words.text = text;
        words.html = "<p>" + Misc.esc(text) + "</p>";
        words.created = st.created;
        st.blocks.add(words);
        Store.Block picture = new Store.Block();
        picture.id = s.nextId();
        picture.stampId = st.id;
        picture.type = "1";
        picture.image = "seed/picture" + picture.id + ".png";
        image(s, picture.image, colour ^ 0x202020, 320, 240);
        picture.address = address;
        picture.lat = lat;
        picture.lng = lng;
        picture.width = "320";
        picture.height = "240";
        picture.time = Json.time(st.created);
        picture.created = st.created;
        st.blocks.add(picture);
        s.stamps.put(st.id, st);
        return st;
    }

    private static void image(Store s, String key, int rgb) {
        image(s, key, rgb, 128, 128);
    }

    private static void image(Store s, String key, int rgb, int width, int height) {
        s.files.put(key, Png.solid(width, height, rgb));
    }
}
