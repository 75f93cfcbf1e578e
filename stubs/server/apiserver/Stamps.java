// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stamps (the app's "photo galleries") and what the find pages show around them: templates,
 * categories, activities, followed districts, search, share content, the generator and the
 * goods a hotel account can attach.
 */
final class Stamps {
    private final Store store;

    Stamps(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("photogallerys/templates", this::templates);
        routes.put("photogallerys/details", this::details);
        routes.put("home/photogallerys/dailySelection", this::dailySelection);
        routes.put("home/photogallerys/list", this::byCategory);
        routes.put("home/photogallerys/underwayActivity/list", this::underwayActivities);
        routes.put("photogallerys/list", this::userStamps);
        routes.put("photogallerys/deletes", this::delete);
        routes.put("photogallerys/save", this::save);
        routes.put("photogallerys/category", this::categories);
        routes.put("photogallerys/sellInfo", this::sellInfo);
        routes.put("photogallerys/companylogo", this::companyLogo);
        routes.put("photogallerys/categoryPhotogallery/list", this::categoryStamps);
        routes.put("photogallerys/activityPhotogallery/list", this::activityStamps);
        routes.put("home/photogallerys/bannerActivity/list", this::bannerActivities);
        routes.put("home/photogallerys/activity/list", this::allActivities);
        routes.put("home/photogallerys/activityState", this::activityState);
        routes.put("home/photogallerys/searchPhotoGallery", this::search);
        routes.put("home/photogallerys/keyword/list", this::keywords);
        routes.put("district/list", this::districts);
        routes.put("district/edit", this::editDistricts);
        routes.put("district/userDistrictLk/list", this::userDistricts);
        routes.put("share/content", this::shareContent);
        routes.put("hotel/mp/toc/api/activity/freeLive/shareInfo", this::freeLiveShare);
        routes.put("note/generate", this::generate);
    }

    // ---- Stamps ---------------------------------------------------------------------------------

    private Object templates(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Template t : store.templates) {
            out.add(Json.obj("templateId", t.id, "templateThumbnail", store.fileUrl(t.thumbnail)));
        }
        return Json.page(out, r);
    }

    /** A published public stamp, or any stamp of the signed-in owner. */
    private Object details(Req r) {
        Store.Stamp s = visibleStamp(r, r.need("photoGalleryId"));
        return Json.ok(stampJson(s));
    }

    /** type "1": the daily selection (recommended first); "2": every stamp, newest first. */
    private Object dailySelection(Req r) {
        List<Store.Stamp> list = published();
        if ("1".equals(r.p("type"))) {
            List<Store.Stamp> chosen = new ArrayList<>();
            for (Store.Stamp s : list) {
                if (s.recommended || s.top) {
                    chosen.add(s);
                }
            }
            Collections.sort(chosen, new Comparator<Store.Stamp>() {
                @Override
                public int compare(Store.Stamp a, Store.Stamp b) {
                    return Boolean.compare(b.top, a.top);
                }
            });
            list = chosen;
        }
        return Json.page(toJson(list), r);
    }

    private Object byCategory(Req r) {
        String categoryId = r.p("categoryId");
        List<Store.Stamp> out = new ArrayList<>();
        for (Store.Stamp s : published()) {
            if (categoryId.isEmpty() || s.categoryIds.contains(categoryId)) {
                out.add(s);
            }
        }
        return Json.page(toJson(out), r);
    }

    /** A user's published stamps: all of them for the owner, the public ones for others. */
    private Object userStamps(Req r) {
        Store.User me = store.optUser(r);
        String userId = r.has("userId") ? r.p("userId") : (me == null ? "" : String.valueOf(me.id));
        List<Store.Stamp> out = new ArrayList<>();
        for (Store.Stamp s : newestFirst(store.stamps.values())) {
            boolean mine = me != null && s.userId == me.id;
            if (String.valueOf(s.userId).equals(userId) && "1".equals(s.status)
                    && (mine || "1".equals(s.isPublic))) {
                out.add(s);
            }
        }
        return Json.page(toJson(out), r);
    }

    private Object delete(Req r) {
        Store.User u = store.user(r);
        List<Store.Stamp> doomed = new ArrayList<>();
        for (String id : r.need("photoGalleryIds").split(",")) {
            Store.Stamp s = stamp(id.trim());
            if (s == null) {
                throw new ApiError(404, "No such stamp: " + id.trim());
            }
            if (s.userId != u.id) {
                throw new ApiError(403, "You can only delete your own stamps");
            }
            doomed.add(s);
        }
        for (Store.Stamp s : doomed) {
            store.stamps.remove(s.id);
            for (Store.Block b : s.blocks) {
                for (Store.Folder f : store.folders.values()) {
                    for (int i = f.entries.size() - 1; i >= 0; i--) {
                        if (f.entries.get(i).blockId == b.id) {
                            f.entries.remove(i);
                        }
                    }
                }
            }
        }
        return Json.okMessage("Deleted");
    }

    /**
     * Creates a stamp, or updates the signed-in owner's stamp named by photoGalleryId. Status "0"
     * keeps it as a preview; "1" publishes it.
     */
    private Object save(Req r) {
        Store.User u = store.user(r);
        Store.Stamp s;
        if (r.has("photoGalleryId")) {
            s = stamp(r.p("photoGalleryId"));
            if (s == null) {
                throw new ApiError(404, "No such stamp");
            }
            if (s.userId != u.id) {
                throw new ApiError(403, "You can only edit your own stamps");
            }
        } else {
            s = new Store.Stamp();
            s.userId = u.id;
            s.created = store.now();
        }
        String status = r.p("photoGalleryStatus");
        if (!"0".equals(status) && !"1".equals(status)) {
            throw new ApiError(400, "Unknown stamp status");
        }
        String name = r.need("photoGalleryName");
        if (name.length() > 84) {
            throw new ApiError(400, "The title is too long");
        }
        String templateId = r.need("photoGalleryTemplateId");
        if (template(templateId) == null) {
            throw new ApiError(400, "No such template");
        }
        String cover = store.fileKey(r.need("photoGalleryCoverImagePath"));
        List<String> categoryIds = categoryIds(r.p("photoGalleryCategory"));
        if (categoryIds.isEmpty()) {
            throw new ApiError(400, "Choose at least one category");
        }
        List<String> activityIds = new ArrayList<>();
        for (String id : splitIds(r.p("activityIds"))) {
            Store.Activity a = store.activity(id);
            if (a == null) {
                throw new ApiError(400, "No such activity: " + id);
            }
            if ((!a.open || a.end) && !s.activityIds.contains(id)) {
                throw new ApiError(400, "The activity \"" + a.title + "\" can no longer be joined");
            }
            activityIds.add(id);
        }
        String isPublic = r.has("photoGalleryIsPublic") ? r.p("photoGalleryIsPublic") : "1";
        if (!"0".equals(isPublic) && !"1".equals(isPublic)) {
            throw new ApiError(400, "photoGalleryIsPublic must be 0 or 1");
        }
        for (String card : splitIds(r.p("photoGalleryNameCards"))) {
            if (!"1".equals(card) && !"2".equals(card)) {
                throw new ApiError(400, "Unknown business card: " + card);
            }
        }
        List<Store.Block> blocks = blocks(s, Json.array(r.p("photoGalleryBlockList"), "photoGalleryBlockList"));

        s.status = status;
        s.name = name;
        s.templateId = templateId;
        s.cover = cover;
        s.categoryIds.clear();
        s.categoryIds.addAll(categoryIds);
        s.activityIds.clear();
        s.activityIds.addAll(activityIds);
        s.isPublic = isPublic;
        s.nameCards = r.p("photoGalleryNameCards");
        s.coupon = Json.object(r.p("couponInfo"), "couponInfo");
        s.shapeIds = r.p("photoGalleryShapeInfos");
        s.productIds = r.p("photoGalleryProductInfos");
        s.address = r.p("photoGalleryPublishAddress");
        s.lat = r.p("photoGalleryLat");
        s.lng = r.p("photoGalleryLng");
        s.blocks.clear();
        s.blocks.addAll(blocks);
        if (s.id == 0) {
            s.id = store.nextId();
            store.stamps.put(s.id, s);
        }
        if ("1".equals(status) && s.published == 0) {
            s.published = store.now();
        }
        return Json.ok(stampJson(s));
    }

    /** The blocks of a save; a picture already in the stamp keeps its id (favourites refer to it). */
    private List<Store.Block> blocks(Store.Stamp s, JsonArray list) {
        Map<String, Store.Block> old = new HashMap<>();
        for (Store.Block b : s.blocks) {
            if ("1".equals(b.type)) {
                old.put(b.image, b);
            }
        }
        List<Store.Block> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) {
                throw new ApiError(400, "A block is not an object");
            }
            JsonObject o = e.getAsJsonObject();
            String type = Json.str(o, "blockType");
            Store.Block b = new Store.Block();
            if ("1".equals(type)) {
                String image = store.fileKey(Json.str(o, "blockImagePath"));
                if (image.isEmpty()) {
                    throw new ApiError(400, "A picture block has no image");
                }
                Store.Block kept = old.remove(image);
                if (kept != null) {
                    b.id = kept.id;
                    b.created = kept.created;
                }
                b.image = image;
                b.address = Json.str(o, "blockImageAddress");
                b.lat = Json.str(o, "blockImageLat");
                b.lng = Json.str(o, "blockImageLng");
                b.width = Json.str(o, "blockImageWidth");
                b.height = Json.str(o, "blockImageHeight");
                b.time = Json.str(o, "blockImageTime");
            } else if ("0".equals(type)) {
                b.text = Json.str(o, "blockText");
                b.html = Json.str(o, "htmlContent");
            } else {
                throw new ApiError(400, "Unknown block type: " + type);
            }
            b.type = type;
            if (b.id == 0) {
                b.id = store.nextId();
                b.created = store.now();
            }
            out.add(b);
        }
        for (Store.Block b : out) {
            b.stampId = s.id;
        }
        return out;
    }

    private List<String> categoryIds(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : splitIds(ids)) {
            Store.Category c = store.category(id);
            if (c == null || !c.scenes.contains("1")) {
                throw new ApiError(400, "No such category: " + id);
            }
            out.add(id);
        }
        return out;
    }

    // ---- Categories and activities ------------------------------------------------------------

    /** The categories of a scene: "1" those a stamp is tagged with, "3" the find page's grid. */
    private Object categories(Req r) {
        String scene = r.has("categoryScene") ? r.p("categoryScene") : "1";
        List<Object> out = new ArrayList<>();
        for (Store.Category c : store.categories) {
            if (c.scenes.contains(scene)) {
                out.add(categoryJson(c));
            }
        }
        return Json.list(out);
    }

    private Object underwayActivities(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Activity a : store.activities) {
            if (a.open && !a.end) {
                out.add(activityJson(a));
            }
        }
        return Json.list(out);
    }

    private Object bannerActivities(Req r) {
        List<Object> out = new ArrayList<>();
        for (Store.Activity a : store.activities) {
            if (a.banner) {
                out.add(activityJson(a));
            }
        }
        return Json.page(out, r);
    }

    private Object allActivities(Req r) {
        List<Object> over = new ArrayList<>();
        List<Object> running = new ArrayList<>();
        for (Store.Activity a : store.activities) {
            (a.end ? over : running).add(activityJson(a));
        }
        return Json.ok(Json.obj("alreadyOverActivityList", over, "notOverActivityList", running));
    }

    private Object activityState(Req r) {
        Store.Activity a = store.activity(r.need("activityId"));
        if (a == null) {
            throw new ApiError(404, "No such activity");
        }
        return Json.ok(activityJson(a));
    }

    /** Stamps of a category: type "1" all of them, "2" those in the district given. */
    private Object categoryStamps(Req r) {
        String categoryId = r.need("categoryId");
        if (store.category(categoryId) == null) {
            throw new ApiError(404, "No such category");
        }
        List<Store.Stamp> out = new ArrayList<>();
        for (Store.Stamp s : published()) {
            if (s.categoryIds.contains(categoryId) && inDistrict(s, r)) {
                out.add(s);
            }
        }
        return Json.page(toJson(out), r);
    }

    private Object activityStamps(Req r) {
        String activityId = r.need("activityId");
        if (store.activity(activityId) == null) {
            throw new ApiError(404, "No such activity");
        }
        List<Store.Stamp> out = new ArrayList<>();
        for (Store.Stamp s : published()) {
            if (s.activityIds.contains(activityId) && inDistrict(s, r)) {
                out.add(s);
            }
        }
        return Json.page(toJson(out), r);
    }

    /** Whether a stamp lies in the request's district (always, for type "1" or no district). */
    private boolean inDistrict(Store.Stamp s, Req r) {
        String code = r.p("districtCode");
        if (!"2".equals(r.p("type")) || code.isEmpty()) {
            return true;
        }
        for (Places.Place p : places(s)) {
            if (code.equals(p.cityCode) || code.equals(p.province().code)) {
                return true;
            }
        }
        return false;
    }

    /** Where a stamp was published and where its pictures were taken. */
    private List<Places.Place> places(Store.Stamp s) {
        List<Places.Place> out = new ArrayList<>();
        Places.Place p = Places.nearest(s.lat, s.lng);
        if (p != null) {
            out.add(p);
        }
        for (Store.Block b : s.blocks) {
            Places.Place q = Places.nearest(b.lat, b.lng);
            if (q != null) {
                out.add(q);
            }
        }
        return out;
    }

    // ---- Districts a user follows per category -------------------------------------------------

    private Object districts(Req r) {
        String categoryId = r.p("categoryId");
        Store.User u = store.optUser(r);
        List<String> followed = u == null || u.districts.get(categoryId) == null
                ? Collections.<String>emptyList() : u.districts.get(categoryId);
        List<Object> out = new ArrayList<>();
        for (Places.Region p : Places.PROVINCES) {
            List<Object> cities = new ArrayList<>();
            for (Places.Region c : p.children) {
                cities.add(Json.obj("cityCode", c.code, "cityName", c.name, "level", c.level,
                        "isAdd", followed.contains(c.code), "categoryId", categoryId));
            }
            out.add(Json.obj("provinceCode", p.code, "provinceName", p.name, "level", p.level,
                    "isAdd", followed.contains(p.code), "isShow", false, "cityDtoList", cities));
        }
        return Json.list(out);
    }

    private Object editDistricts(Req r) {
        Store.User u = store.user(r);
        String categoryId = r.need("categoryId");
        if (store.category(categoryId) == null) {
            throw new ApiError(404, "No such category");
        }
        Set<String> codes = new LinkedHashSet<>();
        for (JsonElement e : Json.array(r.p("userDistrictList"), "userDistrictList")) {
            String code = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "cityCode") : "";
            Places.Region region = Places.region(code);
            if (region == null || "3".equals(region.level)) {
                throw new ApiError(400, "No such province or city: " + code);
            }
            codes.add(code);
        }
        u.districts.put(categoryId, new ArrayList<>(codes));
        return Json.okMessage("Saved");
    }

    private Object userDistricts(Req r) {
        Store.User u = store.optUser(r);
        List<Object> out = new ArrayList<>();
        List<String> followed = u == null ? null : u.districts.get(r.p("categoryId"));
        if (followed != null) {
            for (String code : followed) {
                Places.Region region = Places.region(code);
                out.add(Json.obj("districtCode", code, "districtName", region.name, "level", region.level,
                        "isAdd", true, "userDistrictId", r.p("categoryId") + "-" + code));
            }
        }
        return Json.list(out);
    }

    // ---- Search -------------------------------------------------------------------------------

    private Object search(Req r) {
        String word = r.p("keyWord").toLowerCase(Locale.ROOT);
        List<Store.Stamp> out = new ArrayList<>();
        if (!word.isEmpty()) {
            for (Store.Stamp s : published()) {
                if (matches(s, word)) {
                    out.add(s);
                }
            }
        }
        return Json.page(toJson(out), r);
    }

    private static boolean matches(Store.Stamp s, String word) {
        if (s.name.toLowerCase(Locale.ROOT).contains(word) || s.address.toLowerCase(Locale.ROOT).contains(word)) {
            return true;
        }
        for (Store.Block b : s.blocks) {
            if (b.text.toLowerCase(Locale.ROOT).contains(word) || b.address.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }

    private Object keywords(Req r) {
        List<Object> out = new ArrayList<>();
        for (String k : store.keywords) {
            out.add(Json.obj("keyword", k));
        }
        return Json.list(out);
    }

    // ---- Share ---------------------------------------------------------------------------------

    /** resourceCategory "2" a stamp, "3" an activity, "8" a user's page. */
    private Object shareContent(Req r) {
        String id = r.need("resourceId");
        String category = r.need("resourceCategory");
        String title;
        String text;
        String image;
        String page;
        if ("2".equals(category)) {
            Store.Stamp s = visibleStamp(r, id);
            Store.User author = store.users.get(s.userId);
            title = s.name;
            text = author.nickname + " shared a stamp: " + s.name;
            image = store.fileUrl(s.cover);
            page = store.page("views/photogallery?photoGalleryId=" + s.id);
        } else if ("3".equals(category)) {
            Store.Activity a = store.activity(id);
            if (a == null) {
                throw new ApiError(404, "No such activity");
            }
            title = a.title;
            text = a.description;
            image = store.fileUrl(a.cover);
            page = store.page("views/activity?activityId=" + a.id);
        } else if ("8".equals(category)) {
            Store.User u = store.sessionUser(id);
            if (u == null) {
                throw new ApiError(404, "No such user");
            }
            title = u.nickname + "'s stamps";
            text = "See the stamps of " + u.nickname;
            image = store.fileUrl(u.photo.isEmpty() ? Seed.LOGO : u.photo);
            page = store.page("views/user?userId=" + u.id);
        } else {
            throw new ApiError(400, "Unknown resource category");
        }
        return Json.ok(share(Integer.parseInt(id), Integer.parseInt(category), title, text, image, page));
    }

    /** The DDMS share of a free-gift activity a user takes part in. */
    private Object freeLiveShare(Req r) {
        if (store.sessionUser(r.p("uid")) == null) {
            throw new ApiError(401, "Please log in again");
        }
        Store.Activity a = store.activity(r.need("activityId"));
        if (a == null) {
            throw new ApiError(404, "No such activity");
        }
        String participant = r.p("participantId");
        Map<String, Object> m = share(Integer.parseInt(a.id), 3, a.title, "Help me get a free gift: " + a.title,
                store.fileUrl(a.cover), store.page("views/activity?activityId=" + a.id
                        + (participant.isEmpty() ? "" : "&participantId=" + participant)));
        m.put("activityId", a.id);
        m.put("participantId", participant);
        return Json.ok(m);
    }

    private Map<String, Object> share(int id, int type, String title, String text, String image, String page) {
        return Json.obj("resourceId", id, "type", type, "name", title,
                "shareTitle", title, "shareDes", text, "shareImg", image, "shareImageUrl", image,
                "shareH5Page", page, "appDownloadLink", store.page("views/app/download"),
                "momentsContent", text, "wechatFriendContent", text, "microBlogSinaContent", text + " " + page,
                "facebookContent", text, "watermarkImageUrl", image, "weiboShareImg", image,
                "facebookShareImg", image);
    }

    // ---- Generator, hotel goods, coupon logo ---------------------------------------------------

    /**
     * Makes a preview stamp from a web link for a hotel account: its title from the link, a text
     * block carrying the link and the first template's picture as cover (the page itself is not
     * fetched: nothing leaves this machine).
     */
    private Object generate(Req r) {
        Store.User u = store.sessionUser(r.p("customerId"));
        if (u == null) {
            throw new ApiError(401, "Please log in again");
        }
        if (!u.master) {
            throw new ApiError(403, "Only hotel accounts can generate stamps");
        }
        String link = r.need("url");
        URI uri;
        try {
            uri = new URI(link);
        } catch (Exception e) {
            throw new ApiError(400, "Not a web link");
        }
        if (uri.getHost() == null || (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()))) {
            throw new ApiError(400, "Not a web link");
        }
        List<String> categoryIds = categoryIds(r.p("categories"));
        if (categoryIds.isEmpty() || categoryIds.size() > 3) {
            throw new ApiError(400, "Choose one to three categories");
        }
        Store.Stamp s = new Store.Stamp();
        s.id = store.nextId();
        s.userId = u.id;
        s.status = "0";
        s.created = store.now();
        String path = uri.getPath() == null ? "" : uri.getPath();
        s.name = (uri.getHost() + path).replaceAll("/+$", "");
        if (s.name.length() > 84) {
            s.name = s.name.substring(0, 84);
        }
        Store.Template t = store.templates.get(0);
        s.templateId = t.id;
        s.cover = t.thumbnail;
        s.categoryIds.addAll(categoryIds);
        Store.Block b = new Store.Block();
        b.id = store.nextId();
        b.stampId = s.id;
        b.type = "0";
        b.text = link;
        b.html = "<p><a href=\"" + link + "\">" + link + "</a></p>";
        b.created = s.created;
        s.blocks.add(b);
        store.stamps.put(s.id, s);
        return Json.ok(Json.obj("noteId", String.valueOf(s.id)));
    }

    /** The room types and products of the signed-in hotel account, filtered by keywords. */
    private Object sellInfo(Req r) {
        Store.User u = store.user(r);
        List<Object> out = new ArrayList<>();
        Store.Hotel h = u.master ? store.hotels.get(u.hotelId) : null;
        if (h != null) {
            String word = r.p("keywords").toLowerCase(Locale.ROOT);
            List<Object> shapes = new ArrayList<>();
            for (Store.Shape s : h.shapes) {
                if (s.name.toLowerCase(Locale.ROOT).contains(word)) {
                    shapes.add(Json.obj("goodsId", s.id, "goodsName", s.name,
                            "goodsPriceDes", Json.money(s.price), "isShape", true));
                }
            }
            List<Object> goods = new ArrayList<>();
            for (Store.Product p : store.products.values()) {
                if (p.hotelId.equals(h.id) && p.name.toLowerCase(Locale.ROOT).contains(word)) {
                    goods.add(Json.obj("goodsId", p.id, "goodsName", p.name,
                            "goodsPriceDes", Json.amount(p.price), "isShape", false));
                }
            }
            out.add(Json.obj("hotelName", h.name, "isShape", true, "goodsList", shapes));
            out.add(Json.obj("hotelName", h.name, "isShape", false, "goodsList", goods));
        }
        return Json.list(out);
    }

    /** The company logo a coupon shows: the signed-in user's company card logo. */
    private Object companyLogo(Req r) {
        Store.User u = store.user(r);
        String logo = u.companyCard.containsKey("companyLogo") ? u.companyCard.get("companyLogo") : "";
        return Json.ok(Json.obj("companyLogo", logo, "companyLogoPathFull", store.fileUrl(logo)));
    }

    // ---- Helpers -------------------------------------------------------------------------------

    private Store.Stamp stamp(String id) {
        try {
            return store.stamps.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Store.Stamp visibleStamp(Req r, String id) {
        Store.Stamp s = stamp(id);
        Store.User me = store.optUser(r);
        boolean mine = s != null && me != null && s.userId == me.id;
        if (s == null || (!mine && (!"1".equals(s.status) || !"1".equals(s.isPublic)))) {
            throw new ApiError(404, "No such stamp");
        }
        return s;
    }

    private Store.Template template(String id) {
        for (Store.Template t : store.templates) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Published public stamps, newest first. */
    private List<Store.Stamp> published() {
        List<Store.Stamp> out = new ArrayList<>();
        for (Store.Stamp s : newestFirst(store.stamps.values())) {
            if ("1".equals(s.status) && "1".equals(s.isPublic)) {
                out.add(s);
            }
        }
        return out;
    }

    private static List<Store.Stamp> newestFirst(java.util.Collection<Store.Stamp> stamps) {
        List<Store.Stamp> out = new ArrayList<>(stamps);
        Collections.sort(out, new Comparator<Store.Stamp>() {
            @Override
            public int compare(Store.Stamp a, Store.Stamp b) {
                return Long.compare(Math.max(b.published, b.created), Math.max(a.published, a.created));
            }
        });
        return out;
    }

    static List<String> splitIds(String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private List<Object> toJson(List<Store.Stamp> stamps) {
        List<Object> out = new ArrayList<>();
        for (Store.Stamp s : stamps) {
            out.add(stampJson(s));
        }
        return out;
    }

    /** The StampModel of a stamp. */
    Map<String, Object> stampJson(Store.Stamp s) {
        Store.User author = store.users.get(s.userId);
        List<Object> blocks = new ArrayList<>();
        for (Store.Block b : s.blocks) {
            blocks.add(blockJson(store, b));
        }
        List<Object> categories = new ArrayList<>();
        for (String id : s.categoryIds) {
            Store.Category c = store.category(id);
            if (c != null) {
                categories.add(categoryJson(c));
            }
        }
        List<Object> activities = new ArrayList<>();
        for (String id : s.activityIds) {
            Store.Activity a = store.activity(id);
            if (a != null) {
                activities.add(activityJson(a));
            }
        }
        return Json.obj("photoGalleryId", String.valueOf(s.id),
                "photoGalleryName", s.name,
                "photoGalleryTemplateId", s.templateId,
                "photoGalleryCoverImagePath", store.fileUrl(s.cover),
                "photoGalleryCoverImagePathFull", store.fileUrl(s.cover),
                "photoGalleryLink", store.page("views/photogallery?photoGalleryId=" + s.id),
                "photoGalleryLat", s.lat,
                "photoGalleryLng", s.lng,
                "photoGalleryPublishAddress", s.address,
                "photoGalleryPublishTime", s.published == 0 ? "" : Json.time(s.published),
                "photoGalleryNameCards", s.nameCards,
                "photoGalleryIsPublic", s.isPublic,
                "photoGalleryShapeInfos", s.shapeIds,
                "photoGalleryProductInfos", s.productIds,
                "photoGalleryStatus", s.status,
                "photoGalleryReadCount", String.valueOf(s.readCount),
                "photoGalleryLikeCount", String.valueOf(s.likeCount),
                "isTop", s.top,
                "isParticipate", !s.activityIds.isEmpty(),
                "userId", String.valueOf(s.userId),
                "userInfo", author == null ? null : Accounts.profile(store, author),
                "couponInfo", s.coupon,
                "activityDtoList", activities,
                "photoGalleryBlockList", blocks,
                "photoGalleryCategoryList", categories);
    }

    /** The StampBlockModel of a block. */
    static Map<String, Object> blockJson(Store store, Store.Block b) {
        Map<String, Object> m = Json.obj("blockId", String.valueOf(b.id), "id", String.valueOf(b.id),
                "blockType", b.type, "createTime", Json.time(b.created));
        if ("1".equals(b.type)) {
            m.put("blockImagePath", b.image);
            m.put("blockImagePathFull", store.fileUrl(b.image));
            m.put("blockImageAddress", b.address);
            m.put("blockImageLat", b.lat);
            m.put("blockImageLng", b.lng);
            m.put("blockImageWidth", b.width);
            m.put("blockImageHeight", b.height);
            m.put("blockImageTime", b.time);
            Places.Place p = Places.nearest(b.lat, b.lng);
            if (p != null) {
                m.put("blockImageProvince", p.province().name);
                m.put("blockImageProvinceCode", p.province().code);
                m.put("blockImageCity", p.city().name);
                m.put("blockImageCityCode", p.city().code);
            }
        } else {
            m.put("blockText", b.text);
            m.put("htmlContent", b.html);
        }
        return m;
    }

    Map<String, Object> categoryJson(Store.Category c) {
        return Json.obj("categoryId", c.id, "categoryName", c.name, "categoryIcon", store.fileUrl(c.icon),
                "type", c.type, "isActivity", c.activity);
    }

    Map<String, Object> activityJson(Store.Activity a) {
        return Json.obj("activityId", a.id, "title", a.title, "coverimage", store.fileUrl(a.cover),
                "pageUrl", store.page("views/activity?activityId=" + a.id),
                "isOpen", a.open, "isEnd", a.end, "isAward", a.award);
    }
}
