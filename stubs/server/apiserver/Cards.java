// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Business cards (a hotel account's company card and everyone's personal card) and the WeChat
 * official-account sync. The sync keeps its messages in the server (ApiServer.getWechatMessages)
 * and answers as WeChat's API would; no message leaves this machine.
 */
final class Cards {
    static final List<String> COMPANY_FIELDS = Arrays.asList("companyName", "companyPhones", "companyAddress",
            "companyAddressLat", "companyAddressLng", "companyDescription", "companyRemark", "companyLogo",
            "companyWechatQrCode", "companyHomePageUrl");
    static final List<String> PERSONAL_FIELDS = Arrays.asList("userName", "userPhoneNumber", "userEmail",
            "userAddress", "userAddressLat", "userAddressLng", "userDescription", "userRemark", "userHeadPhoto",
            "userWechatQrCode");

    private final Store store;

    Cards(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("users/namecards/create", this::create);
        routes.put("users/namecards/details", this::details);
        routes.put("wechat/oauth2/checkLogin", this::checkLogin);
        routes.put("wechat/oauth2/login", this::bind);
        routes.put("wechat/oauth2/loginOut", this::unbind);
        routes.put("wechat/material/news/add", r -> send(r, "material"));
        routes.put("wechat/message/mass/send", r -> send(r, "send"));
        routes.put("wechat/message/mass/preview", r -> send(r, "preview"));
    }

    /** Saves the card fields sent; the company card is for hotel accounts only. */
    private Object create(Req r) {
        Store.User u = store.user(r);
        boolean company = false;
        boolean personal = false;
        for (String f : COMPANY_FIELDS) {
            company |= r.params.containsKey(f);
        }
        for (String f : PERSONAL_FIELDS) {
            personal |= r.params.containsKey(f);
        }
        if (!company && !personal) {
            throw new ApiError(400, "Nothing to save");
        }
        if (company && !u.master) {
            throw new ApiError(403, "Only hotel accounts have a company card");
        }
        String site = r.p("companyHomePageUrl");
        if (!site.isEmpty() && !site.matches("(?i)https?://\\S+")) {
            throw new ApiError(400, "The website is not a web address");
        }
        String email = r.p("userEmail");
        if (!email.isEmpty() && !Accounts.isEmail(email)) {
            throw new ApiError(400, "The e-mail address is not valid");
        }
        if (company) {
            copy(r, COMPANY_FIELDS, u.companyCard);
        }
        if (personal) {
            copy(r, PERSONAL_FIELDS, u.personalCard);
        }
        return Json.okMessage("Business card saved");
    }

    private void copy(Req r, List<String> fields, Map<String, String> card) {
        for (String f : fields) {
            String v = r.p(f);
            boolean image = f.endsWith("Logo") || f.endsWith("QrCode") || f.endsWith("HeadPhoto");
            card.put(f, image ? store.fileKey(v) : v);
        }
    }

    private Object details(Req r) {
        Store.User u = store.user(r);
        return Json.ok(Json.obj("isMaster", u.master,
                "companyNameCardDto", u.master ? card(u.companyCard, "companyLogo", "companyWechatQrCode") : null,
                "userNameCardDto", card(u.personalCard, "userHeadPhoto", "userWechatQrCode")));
    }

    /** A card with the addresses of its images, or null when it has no field filled. */
    private Map<String, Object> card(Map<String, String> fields, String... images) {
        boolean filled = false;
        for (String v : fields.values()) {
            filled |= !v.isEmpty();
        }
        if (!filled) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(fields);
        for (String image : images) {
            String key = fields.get(image);
            out.put(image + "Full", key == null || key.isEmpty() ? "" : store.fileUrl(key));
        }
        return out;
    }

    private Object checkLogin(Req r) {
        Store.User u = store.user(r);
        if (u.wechatAppId.isEmpty()) {
            throw new ApiError(8001, "No WeChat official account is bound");
        }
        return Json.ok(Json.obj("wechatAppId", u.wechatAppId));
    }

    /** Binds an official account by its AppID and AppSecret (checked for WeChat's format). */
    private Object bind(Req r) {
        Store.User u = store.user(r);
        if (!u.master) {
            throw new ApiError(403, "Only hotel accounts can bind an official account");
        }
        String appId = r.need("wechatAppId");
        String secret = r.need("wechatAppSecret");
        // Only the shape of the AppID and AppSecret is checked here, unlike WeChat, which also
        // refuses a well-formed pair that does not belong to a real official account.
        if (!appId.matches("wx[0-9a-fA-F]{16}") || !secret.matches("[0-9a-fA-F]{32}")) {
            throw new ApiError(40013, "Invalid AppID or AppSecret");
        }
        u.wechatAppId = appId;
        u.wechatAppSecret = secret;
        return Json.okMessage("Bound");
    }

    private Object unbind(Req r) {
        Store.User u = store.user(r);
        if (u.wechatAppId.isEmpty()) {
            throw new ApiError(8001, "No WeChat official account is bound");
        }
        u.wechatAppId = "";
        u.wechatAppSecret = "";
        return Json.okMessage("Unbound");
    }

    /** material: adds the stamp to the material library; send: mass send; preview: to one account. */
    private Object send(Req r, String kind) {
        Store.User u = store.user(r);
        if (u.wechatAppId.isEmpty()) {
            throw new ApiError(8001, "No WeChat official account is bound");
        }
        Store.Stamp s = null;
        try {
            s = store.stamps.get(Integer.parseInt(r.need("photoGalleryId")));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (s == null || s.userId != u.id || !"1".equals(s.status)) {
            throw new ApiError(404, "No such published stamp of yours");
        }
        Store.WechatMessage m = new Store.WechatMessage();
        m.kind = kind;
        m.userId = u.id;
        m.stampId = s.id;
        m.appId = u.wechatAppId;
        if ("preview".equals(kind)) {
            m.wechatName = r.need("wechatName");
        }
        m.time = store.now();
        store.wechatMessages.add(m);
        return Json.okMessage("material".equals(kind) ? "Synchronized" : "preview".equals(kind)
                ? "Preview sent" : "Sent");
    }
}
