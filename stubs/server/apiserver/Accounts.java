// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts: log-in, registration by phone (with an SMS code) or e-mail, third-party log-in,
 * password change and reset, SMS codes, the profile and its authority, resource counts, profile
 * update, third-party bind and unbind and phone bind. Passwords arrive as MD5 hex, as the app
 * sends them. Codes the app knows: 7070 unknown account, 7071 wrong password, 7076 wrong old
 * password, 7077 account already registered, 9081 wrong or expired SMS code.
 */
final class Accounts {
    /** How long an SMS code is valid. */
    static final long SMS_VALIDITY = 5 * 60 * 1000L;

    private final Store store;
    private final Random random = new Random();

    Accounts(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("oauth2/sms/send", this::sendSms);
        routes.put("oauth2/authorize/login", this::login);
        routes.put("oauth2/authorize/register", this::registerAccount);
        routes.put("oauth2/authorize/thirdLogin", this::thirdLogin);
        routes.put("oauth2/users/password/update", this::updatePassword);
        routes.put("oauth2/authorize/password/forget", this::forgetPassword);
        routes.put("oauth2/users/baseInfo/authority", this::userInfo);
        routes.put("oauth2/users/baseInfo/update", this::updateInfo);
        routes.put("oauth2/users/userResourceNumber", this::resourceNumber);
        routes.put("oauth2/users/third/bind", this::bindThird);
        routes.put("oauth2/users/third/unbind", this::unbindThird);
        routes.put("oauth2/users/account/bind", this::bindPhone);
    }

    static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** type "1" registration, "2" password reset, "4" phone bind. */
    private Object sendSms(Req r) {
        String phone = r.need("mobilePhone");
        String type = r.need("type");
        if (!isPhone(phone)) {
            throw new ApiError(400, "Invalid phone number");
        }
        if (!"1".equals(type) && !"2".equals(type) && !"4".equals(type)) {
            throw new ApiError(400, "Unknown SMS type");
        }
        Store.User owner = store.account(phone);
        if (("1".equals(type) || "4".equals(type)) && owner != null) {
            throw new ApiError(7077, "This phone number is already registered");
        }
        if ("2".equals(type) && owner == null) {
            throw new ApiError(7070, "This phone number is not registered");
        }
        Store.Sms s = new Store.Sms();
        s.phone = phone;
        s.type = type;
        s.code = String.format("%04d", random.nextInt(10000));
        s.expires = store.now() + SMS_VALIDITY;
        store.sms.put(phone, s);
        return Json.okMessage("The code has been sent");
    }

    /** Checks and uses up the code last sent to a phone for this purpose. */
    private void useSms(String phone, String type, String code) {
        Store.Sms s = store.sms.get(phone);
        if (s == null || !s.type.equals(type) || !s.code.equals(code)) {
            throw new ApiError(9081, "Wrong verification code");
        }
        if (store.now() > s.expires) {
            store.sms.remove(phone);
            throw new ApiError(9081, "The verification code has expired");
        }
        store.sms.remove(phone);
    }

    private Object login(Req r) {
        String account = r.need("loginAccount");
        String password = r.need("loginPassword");
        Store.User u = store.account(account);
        if (u == null) {
            throw new ApiError(7070, "This account is not registered");
        }
        if (!u.passwordMd5.equalsIgnoreCase(password)) {
            throw new ApiError(7071, "Wrong password");
        }
        return Json.ok(signIn(u));
    }

    /** A phone registration carries an SMS code; an e-mail one needs none. */
    private Object registerAccount(Req r) {
        String account = r.need("loginAccount");
        String password = r.need("loginPassword");
        if (!isPhone(account) && !isEmail(account)) {
            throw new ApiError(400, "Enter a phone number or an e-mail address");
        }
        if (store.account(account) != null) {
            throw new ApiError(7077, "This account is already registered");
        }
        if (isPhone(account)) {
            useSms(account, "1", r.p("messageCode"));
        }
        Store.User u = new Store.User();
        u.id = store.nextId();
        u.passwordMd5 = password.toLowerCase();
        if (isPhone(account)) {
            u.phone = account;
            u.nickname = account.substring(0, 3) + "****" + account.substring(7);
        } else {
            u.email = account;
            u.nickname = account.substring(0, account.indexOf('@'));
        }
        store.users.put(u.id, u);
        return Json.ok(signIn(u));
    }

    private Object thirdLogin(Req r) {
        int source = source(r.need("userSource"));
        String openId = r.need("userOpenId");
        Store.User u = thirdOwner(source, openId);
        if (u == null) {
            u = new Store.User();
            u.id = store.nextId();
            u.nickname = r.p("userNickname");
            u.gender = r.p("userGender");
            u.photo = store.fileKey(r.p("userProfilePhoto"));
            u.third.put(source, openId);
            store.users.put(u.id, u);
        }
        return Json.ok(signIn(u));
    }

    private Object updatePassword(Req r) {
        Store.User u = store.user(r);
        if (!u.passwordMd5.equalsIgnoreCase(r.p("loginPassword"))) {
            throw new ApiError(7076, "The old password is wrong");
        }
        u.passwordMd5 = r.need("loginNewPassword").toLowerCase();
        return Json.okMessage("Password changed");
    }

    private Object forgetPassword(Req r) {
        String phone = r.need("loginAccount");
        Store.User u = store.account(phone);
        if (u == null || !phone.equals(u.phone)) {
            throw new ApiError(7070, "This phone number is not registered");
        }
        useSms(phone, "2", r.p("messageCode"));
        u.passwordMd5 = r.need("loginNewPassword").toLowerCase();
        return Json.okMessage("Password changed");
    }

    /** The profile; the app sends the token both as accessToken and as userId. */
    private Object userInfo(Req r) {
        Store.User u = store.user(r);
        return Json.ok(profile(u));
    }

    private Object updateInfo(Req r) {
        Store.User u = store.user(r);
        if (r.params.containsKey("userNickname")) {
            String nickname = r.p("userNickname");
            if (nickname.isEmpty() || nickname.length() > 40) {
                throw new ApiError(400, "The nickname must have 1 to 40 characters");
            }
            u.nickname = nickname;
        }
        if (r.has("userGender")) {
            String gender = r.p("userGender");
            if (!"male".equals(gender) && !"female".equals(gender)) {
                throw new ApiError(400, "Unknown gender");
            }
            u.gender = gender;
        }
        if (r.has("userProfilePhoto")) {
            u.photo = store.fileKey(r.p("userProfilePhoto"));
        }
        if (r.params.containsKey("userStateMessage")) {
            u.stateMessage = r.p("userStateMessage");
        }
        return Json.okMessage("Saved");
    }

    /** Counts of the user's resources: the stamps published. */
    private Object resourceNumber(Req r) {
        Store.User u = store.user(r);
        int count = 0;
        for (Store.Stamp s : store.stamps.values()) {
            if (s.userId == u.id && "1".equals(s.status)) {
                count++;
            }
        }
        return Json.ok(Json.obj("photoGalleryNumber", String.valueOf(count)));
    }

    private Object bindThird(Req r) {
        Store.User u = store.user(r);
        int source = source(r.need("userSource"));
        String openId = r.need("userOpenId");
        Store.User owner = thirdOwner(source, openId);
        if (owner != null && owner != u) {
            throw new ApiError(7077, "This account is already linked to another user");
        }
        if (owner == null && u.third.containsKey(source)) {
            throw new ApiError(400, "Another account of this platform is already linked");
        }
        u.third.put(source, openId);
        if (u.photo.isEmpty() && r.has("userProfilePhoto")) {
            u.photo = store.fileKey(r.p("userProfilePhoto"));
        }
        return Json.okMessage("Linked");
    }

    private Object unbindThird(Req r) {
        Store.User u = store.user(r);
        int source = source(r.need("userSource"));
        String openId = r.p("userOpenId");
        if (!u.third.containsKey(source) || !u.third.get(source).equals(openId)) {
            throw new ApiError(400, "This account is not linked");
        }
        if (u.phone.isEmpty() && u.email.isEmpty() && u.third.size() == 1) {
            throw new ApiError(400, "Bind a phone number before unlinking your only account");
        }
        u.third.remove(source);
        return Json.okMessage("Unlinked");
    }

    /** Binds a phone number (checked by SMS) and sets the password used with it. */
    private Object bindPhone(Req r) {
        Store.User u = store.user(r);
        String phone = r.need("loginAccount");
        if (!isPhone(phone)) {
            throw new ApiError(400, "Invalid phone number");
        }
        Store.User owner = store.account(phone);
        if (owner != null && owner != u) {
            throw new ApiError(7077, "This phone number is already registered");
        }
        useSms(phone, "4", r.p("messageCode"));
        u.phone = phone;
        u.passwordMd5 = r.need("loginPassword").toLowerCase();
        return Json.okMessage("Bound");
    }

    /** Opens a session and answers with the LoginModel. */
    private Map<String, Object> signIn(Store.User u) {
        store.sessions.add(u.id);
        return Json.obj("accessToken", u.id,
                "mobilePhone", u.phone,
                "isBindMobilePhone", u.phone.isEmpty() ? "false" : "true",
                "integral", new ArrayList<>());
    }

    private Store.User thirdOwner(int source, String openId) {
        for (Store.User u : store.users.values()) {
            if (openId.equals(u.third.get(source))) {
                return u;
            }
        }
        return null;
    }

    private static int source(String s) {
        try {
            int v = Integer.parseInt(s);
            if (v >= 2 && v <= 5) {
                return v;
            }
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new ApiError(400, "Unknown platform");
    }

    /** The UserModel of a user (also the author shown with a stamp). */
    static Map<String, Object> profile(Store store, Store.User u) {
        List<Object> third = new ArrayList<>();
        for (Map.Entry<Integer, String> e : u.third.entrySet()) {
            third.add(Json.obj("userSource", e.getKey(), "userOpenId", e.getValue()));
        }
        return Json.obj("userId", String.valueOf(u.id),
                "userNickname", u.nickname,
                "userGender", u.gender,
                "userProfilePhoto", store.fileUrl(u.photo),
                "userStateMessage", u.stateMessage,
                "userAuthority", Json.obj("isMaster", u.master, "isHotel", u.hotel, "isBd", u.bd),
                "userBindInfo", Json.obj("mobilePhone", u.phone, "email", u.email),
                "userThirdAccounts", third,
                "isBd", u.bd);
    }

    private Map<String, Object> profile(Store.User u) {
        return profile(store, u);
    }
}
