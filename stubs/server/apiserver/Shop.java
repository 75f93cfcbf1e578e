// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The hotel shop: product details, shop orders (saved from what the app sends, totals computed
 * here, stock kept), their list, details, cancelling, auto-cancelling, confirming delivery and
 * deleting, and the WeChat and Alipay pay parameters of an order. An order stays unpaid until
 * ApiServer.markOrderPaid (the payment provider's notice) marks it paid; an unpaid order is
 * cancelled by timeout after PAY_WINDOW. Codes the app knows: 10032 sold out, 10026 the order can
 * no longer be paid.
 */
final class Shop {
    /** How long an order may stay unpaid. */
    static final long PAY_WINDOW = 30 * 60 * 1000L;
    /** The app id the app registers with WeChat (ConstantsUtils.WECHAT_APP_ID). */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String MERCHANT_ID = "1900000109";
    private static final String PAY_KEY = "stand-in-merchant-key";

    static final String[] STATUS_TEXT = {"", "Awaiting payment", "Paid, awaiting delivery", "Completed",
            "Cancelled", "Cancelled: not paid in time"};

    private final Store store;

    Shop(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("shop/product/details", this::product);
        routes.put("shop/saveShopOrder", this::saveOrder);
        routes.put("shop/order/list", this::list);
        routes.put("shop/order/details", this::details);
        routes.put("shop/order/cancel", this::cancel);
        routes.put("shop/order/autoCancel", this::autoCancel);
        routes.put("shop/order/confirmDelivery", this::confirmDelivery);
        routes.put("shop/order/delete", this::delete);
        routes.put("order/wechatpay/product/pay/parameters", this::wechatPay);
        routes.put("order/alipay/pay/parameters", this::aliPay);
    }

    // ---- Products ------------------------------------------------------------------------------

    private Object product(Req r) {
        Store.Product p = store.products.get(r.need("productId"));
        if (p == null) {
            throw new ApiError(404, "No such product");
        }
        Store.Hotel h = store.hotels.get(p.hotelId);
        List<Object> options = new ArrayList<>();
        for (String id : p.delivery) {
            options.add(Json.obj("id", id, "description", deliveryText(id), "serviceTip", deliveryTip(id)));
        }
        List<String> images = new ArrayList<>();
        for (String key : p.images) {
            images.add(store.fileUrl(key));
        }
        Map<String, Object> m = Json.obj("id", p.id, "productId", p.id, "name", p.name, "productName", p.name,
                "typeId", p.typeId, "shopId", p.shopId, "hotelId", p.hotelId,
                "actualPrice", Json.amount(p.price), "actualPriceDes", Json.money(p.price),
                "stockNum", String.valueOf(p.stock), "active", p.active ? "1" : "0",
                "isFreeDelivery", p.freeDelivery ? "1" : "0",
                "postage", Json.amount(p.freeDelivery ? 0 : p.postage),
                "postageDes", Json.money(p.freeDelivery ? 0 : p.postage),
                "deliveryTypeOptions", options, "imageUrlArr", images,
                "description", p.description, "details", p.description,
                "productLink", store.page("views/product?productId=" + p.id + "#details"),
                "hotelName", h.name, "hotelLogo", store.fileUrl(h.logo), "hotelMobile", h.mobiles.get(0),
                "hotelMobileArr", h.mobiles, "submitOrderServiceTips", p.serviceTip,
                "isSupportOnlineAppoint", p.appoint ? "1" : "0");
        if (p.appoint) {
            m.put("appointStartTime", Json.day(store.now()));
            m.put("appointEndTime", Json.day(store.now() + p.appointDays * RoomOrders.DAY));
        }
        Store.User u = store.optUser(r);
        if (u != null && p.delivery.contains("3")) {
            for (Store.Consignee c : store.consignees.values()) {
                if (c.userId == u.id && c.isDefault) {
                    m.put("defaultCustomerConsignee", Addresses.json(c));
                }
            }
        }
        return Json.ok(m);
    }

    static String deliveryText(String id) {
        return "1".equals(id) ? "Send to my room" : "2".equals(id) ? "Pick up at the front desk" : "Mail to me";
    }

    private static String deliveryTip(String id) {
        return "1".equals(id) ? "Delivered to your room at the time you choose"
                : "2".equals(id) ? "Ready at the front desk at the time you choose" : "Shipped within 48 hours";
    }

    // ---- Orders --------------------------------------------------------------------------------

    /** Saves an order of one product line; the total and the stock follow from it. */
    private Object saveOrder(Req r) {
        Store.User u = store.user(r);
        JsonObject line = Json.object(r.need("shopOrderLine"), "shopOrderLine");
        Store.Product p = line == null ? null : store.products.get(Json.str(line, "productId"));
        if (p == null) {
            throw new ApiError(404, "No such product");
        }
        // room delivery and desk pickup send the chosen branch company as the hotel
        String hotelId = r.p("hotelId");
        if (!p.shopId.equals(r.p("shopId"))
                || !p.hotelId.equals(hotelId) && !store.hotels.get(p.hotelId).branches.containsKey(hotelId)) {
            throw new ApiError(400, "The product is not sold by this shop");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(Json.str(line, "quantity"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity < 1 || quantity > 99) {
            throw new ApiError(400, "Buy 1 to 99 of a product");
        }
        if (!p.active) {
            throw new ApiError(10032, "This product is no longer on sale");
        }
        if (p.stock < quantity) {
            throw new ApiError(10032, p.stock == 0 ? "Sold out" : "Only " + p.stock + " left");
        }
        Store.ShopOrder o = new Store.ShopOrder();
        String payType = r.has("payType") ? r.p("payType") : "1";
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw new ApiError(400, "Unknown pay type");
        }
        if ("1".equals(p.typeId)) {
            String type = r.p("deliveryType");
            if (!p.delivery.contains(type)) {
                throw new ApiError(400, "Choose how the goods reach you");
            }
            if ("1".equals(type) && !r.has("deliveryRoom")) {
                throw new ApiError(400, "Enter your room number");
            }
            if ("3".equals(type)) {
                JsonObject c = Json.object(r.p("shopOrderConsignee"), "shopOrderConsignee");
                if (c == null || Json.str(c, "contactName").isEmpty() || Json.str(c, "contactMobile").isEmpty()
                        || Json.str(c, "address").isEmpty()) {
                    throw new ApiError(400, "Add a shipping address");
                }
                o.consignee = c;
            }
            o.deliveryType = type;
            o.deliveryRoom = "1".equals(type) ? r.p("deliveryRoom") : "";
            o.arrival = "3".equals(type) ? "" : r.p("arrivalTimeStr");
        } else if (p.appoint) {
            String day = r.p("arrivalTimeStr");
            String first = Json.day(store.now());
            String last = Json.day(store.now() + p.appointDays * RoomOrders.DAY);
            if (day.length() < 10 || day.substring(0, 10).compareTo(first) < 0
                    || day.substring(0, 10).compareTo(last) > 0) {
                throw new ApiError(400, "Choose a service day from " + first + " to " + last);
            }
            o.arrival = day;
            o.appointTime = Json.str(line, "appointTime");
        }
        o.id = store.nextId();
        o.number = store.orderNumber(o.id);
        o.userId = u.id;
        o.productId = p.id;
        o.quantity = quantity;
        o.unitPrice = p.price;
        o.postage = "3".equals(o.deliveryType) && !p.freeDelivery ? p.postage : 0;
        o.total = p.price * quantity + o.postage;
        o.remark = r.p("remark");
        o.payType = payType;
        o.created = store.now();
        o.deadline = o.created + PAY_WINDOW;
        p.stock -= quantity;
        store.shopOrders.put(o.id, o);
        return Json.ok(Json.obj("orderId", String.valueOf(o.id), "orderNumber", o.number));
    }

    private Object list(Req r) {
        Store.User u = store.user(r);
        List<Store.ShopOrder> mine = new ArrayList<>();
        for (Store.ShopOrder o : store.shopOrders.values()) {
            if (o.userId == u.id && !o.deleted) {
                expire(store, o);
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        List<Object> out = new ArrayList<>();
        for (Store.ShopOrder o : mine) {
            Store.Product p = store.products.get(o.productId);
            out.add(Json.obj("orderId", String.valueOf(o.id), "orderNumber", o.number, "productId", p.id,
                    "productName", p.name, "productImage", store.fileUrl(p.images.get(0)),
                    "hotelName", store.hotels.get(p.hotelId).name, "hotelMobileArr", store.hotels.get(p.hotelId).mobiles,
                    "orderAmountDes", Json.money(o.total), "statusName", statusText(o),
                    "view", Json.obj("buttons", buttons(o))));
        }
        return Json.page(out, r);
    }

    private Object details(Req r) {
        Store.User u = store.user(r);
        return Json.ok(detailsJson(order(u, r.need("orderId"))));
    }

    private Object cancel(Req r) {
        Store.User u = store.user(r);
        Store.ShopOrder o = order(u, r.need("orderId"));
        if (!"1".equals(o.status)) {
            throw new ApiError(400, "This order can no longer be cancelled");
        }
        close(o, "4", r.p("userCancleRemark"));
        return Json.okMessage("Order cancelled");
    }

    /** Cancels an order whose time to pay has run out (the app's countdown reached zero). */
    private Object autoCancel(Req r) {
        Store.User u = store.user(r);
        Store.ShopOrder o = order(u, r.need("orderId"));
        if ("5".equals(o.status)) {
            return Json.okMessage("Order cancelled: not paid in time");
        }
        if ("1".equals(o.status)) {
            throw new ApiError(400, "There is still time to pay this order");
        }
        throw new ApiError(400, "This order can no longer be cancelled");
    }

    private Object confirmDelivery(Req r) {
        Store.User u = store.user(r);
        Store.ShopOrder o = order(u, r.need("orderId"));
        if (!"2".equals(o.status)) {
            throw new ApiError(400, "This order is not awaiting delivery");
        }
        o.status = "3";
        o.closed = store.now();
        return Json.okMessage("Receipt confirmed");
    }

    private Object delete(Req r) {
        Store.User u = store.user(r);
        Store.ShopOrder o = order(u, r.need("orderId"));
        if ("1".equals(o.status) || "2".equals(o.status)) {
            throw new ApiError(400, "Only completed or cancelled orders can be deleted");
        }
        o.deleted = true;
        return Json.okMessage("Order deleted");
    }

    /** The WeChat pay parameters of an unpaid shop order. */
    private Object wechatPay(Req r) {
        Store.User u = store.user(r);
        Store.ShopOrder o = byNumber(store, r.need("orderNumber"));
        if (o == null || o.userId != u.id) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        if (!"1".equals(o.status)) {
            throw new ApiError(10026, "This order can no longer be paid");
        }
        Store.Product p = store.products.get(o.productId);
        Store.Hotel h = store.hotels.get(p.hotelId);
        Map<String, Object> m = wechatParameters(store, o.number, o.total);
        m.put("hotelName", h.name);
        m.put("hotelMobileArr", h.mobiles);
        m.put("successWords", "Thank you for your order");
        return Json.ok(m);
    }

    /** The Alipay parameters of an unpaid shop or room order. */
    private Object aliPay(Req r) {
        Store.User u = store.user(r);
        String number = r.need("orderNumber");
        Store.ShopOrder o = byNumber(store, number);
        Store.RoomOrder ro = RoomOrders.byNumber(store, number);
        long total;
        if (o != null && o.userId == u.id) {
            expire(store, o);
            if (!"1".equals(o.status)) {
                throw new ApiError(10026, "This order can no longer be paid");
            }
            total = o.total;
        } else if (ro != null && ro.userId == u.id) {
            RoomOrders.expire(store, ro);
            if (!"1".equals(ro.status)) {
                throw new ApiError(10026, "This order can no longer be paid");
            }
            total = ro.total;
        } else {
            throw new ApiError(404, "No such order");
        }
        String content = "{\"out_trade_no\":\"" + number + "\",\"total_amount\":\"" + Json.amount(total)
                + "\",\"subject\":\"Order " + number + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String info = "app_id=2016000000000000&biz_content=" + content + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + Json.time(store.now()) + "&version=1.0";
        // The order string declares sign_type RSA2, which Alipay checks as an RSA signature over
        // SHA-256 made with the merchant's private key. The sign appended here is instead an MD5
        // hex digest of the string joined with a fixed key, so Alipay's SDK would not accept it.
        return Json.ok(Json.obj("orderInfo", info + "&sign=" + md5(info + PAY_KEY)));
    }

    // ---- Shared with room orders and the test hooks -------------------------------------------

    /** WeChat app-pay parameters, signed as WeChat's pay API signs them. */
    static Map<String, Object> wechatParameters(Store store, String number, long total) {
        String nonce = Long.toHexString(new Random().nextLong()) + Long.toHexString(store.now());
        String timestamp = String.valueOf(store.now() / 1000);
        // The prepay id is built here from the day, the order number and the total. In WeChat's
        // app pay, a prepay id is issued by WeChat's own order API, and the WeChat client will not
        // complete a payment for an id WeChat did not issue.
        String prepay = "wx" + Json.day(store.now()).replace("-", "") + number + total;
        String text = "appid=" + WECHAT_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + MERCHANT_ID + "&prepayid=" + prepay + "&timestamp=" + timestamp + "&key=" + PAY_KEY;
        return Json.obj("appid", WECHAT_APP_ID, "partnerid", MERCHANT_ID, "prepayid", prepay,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp,
                "sign", md5(text).toUpperCase(Locale.ROOT));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Store.ShopOrder byNumber(Store store, String number) {
        for (Store.ShopOrder o : store.shopOrders.values()) {
            if (o.number.equals(number) && !o.deleted) {
                return o;
            }
        }
        return null;
    }

    /** Marks an unpaid shop order paid; false when it is unknown or can no longer be paid. */
    static boolean markPaid(Store store, String number) {
        Store.ShopOrder o = byNumber(store, number);
        if (o == null) {
            return false;
        }
        expire(store, o);
        if (!"1".equals(o.status)) {
            return false;
        }
        o.status = "2";
        o.paid = store.now();
        return true;
    }

    /** Cancels an unpaid order whose time to pay has passed. */
    static void expire(Store store, Store.ShopOrder o) {
        if ("1".equals(o.status) && store.now() > o.deadline) {
            o.status = "5";
            o.closed = o.deadline;
            o.cancelRemark = "Not paid in time";
            Store.Product p = store.products.get(o.productId);
            p.stock += o.quantity;
        }
    }

    private void close(Store.ShopOrder o, String status, String remark) {
        o.status = status;
        o.closed = store.now();
        o.cancelRemark = remark;
        store.products.get(o.productId).stock += o.quantity;
    }

    private Store.ShopOrder order(Store.User u, String id) {
        Store.ShopOrder o = null;
        try {
            o = store.shopOrders.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (o == null || o.userId != u.id || o.deleted) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        return o;
    }

    private String statusText(Store.ShopOrder o) {
        if ("2".equals(o.status) && "2".equals(store.products.get(o.productId).typeId)) {
            return "Paid, awaiting service";
        }
        return STATUS_TEXT[Integer.parseInt(o.status)];
    }

    /** The button codes of strings_shop.xml's function_* strings. */
    static List<String> buttons(Store.ShopOrder o) {
        switch (o.status) {
            case "1":
                return Arrays.asList("cancel", "contact", "pay");
            case "2":
                return Arrays.asList("contact", "taken");
            default:
                return Arrays.asList("contact", "repurchase");
        }
    }

    /** The ProductOrderDetailsModel of an order. */
    private Map<String, Object> detailsJson(Store.ShopOrder o) {
        Store.Product p = store.products.get(o.productId);
        Store.Hotel h = store.hotels.get(p.hotelId);
        boolean unpaid = "1".equals(o.status);
        boolean closed = "4".equals(o.status) || "5".equals(o.status);
        long remaining = unpaid ? Math.max(0, (o.deadline - store.now()) / 1000) : 0;

        String first = "";
        String second = "";
        if ("1".equals(o.deliveryType)) {
            first = deliveryText("1") + ": room " + o.deliveryRoom + (o.arrival.isEmpty() ? "" : ", " + o.arrival);
        } else if ("2".equals(o.deliveryType)) {
            first = deliveryText("2") + (o.arrival.isEmpty() ? "" : ": " + o.arrival);
        } else if ("3".equals(o.deliveryType)) {
            first = deliveryText("3") + ": " + Json.str(o.consignee, "contactName") + " "
                    + Json.str(o.consignee, "contactMobile");
            second = Json.str(o.consignee, "provinceName") + Json.str(o.consignee, "cityName")
                    + Json.str(o.consignee, "address");
        } else if (!o.arrival.isEmpty()) {
            first = "Service day: " + o.arrival;
        }

        List<Object> remarks = new ArrayList<>();
        if (!o.remark.isEmpty()) {
            remarks.add(Json.obj("sourceDes", "Buyer ", "createTime", Json.time(o.created), "message", o.remark));
        }
        if (closed && !o.cancelRemark.isEmpty()) {
            remarks.add(Json.obj("sourceDes", "Cancelled ", "createTime", Json.time(o.closed),
                    "message", o.cancelRemark));
        }
        List<Object> logistics = new ArrayList<>();
        if ("3".equals(o.deliveryType) && o.paid > 0) {
            logistics.add(Json.obj("context", "Paid; the hotel is packing your parcel", "ftime", Json.time(o.paid)));
            if ("3".equals(o.status)) {
                logistics.add(Json.obj("context", "Received", "ftime", Json.time(o.closed)));
            }
        }
        Map<String, Object> view = Json.obj("isShowDeliveryPart", "1".equals(p.typeId),
                "isShowMessagePart", !remarks.isEmpty(),
                "isShowLogisticsPart", !logistics.isEmpty(),
                "isShowServiceTipPart", !p.serviceTip.isEmpty(),
                "isShowTipPart", closed,
                "cancelPart", closed,
                "buttons", buttons(o),
                "isShowPaidPart", o.paid > 0,
                "isShowPayingPart", unpaid,
                "isShowRefundPart", false,
                "isShowPostagePart", o.postage > 0);
        Map<String, Object> handler = Json.obj("canCancel", unpaid, "canPay", unpaid,
                "canTaken", "2".equals(o.status), "canDelete", !unpaid && !"2".equals(o.status),
                "canBuyAgain", !unpaid && !"2".equals(o.status));
        return Json.obj("orderId", String.valueOf(o.id), "orderNumber", o.number,
                "statusNumber", o.status, "shopOrderStatus", statusText(o), "orderType", p.typeId,
                "createTime", Json.time(o.created), "createTimeFormat", Json.minutes(o.created),
                "payRemainingTime", String.valueOf(remaining),
                "expireLong", String.valueOf(o.deadline), "currentLong", String.valueOf(store.now()),
                "payType", o.payType, "payTypeStr", "1".equals(o.payType) ? "WeChat Pay" : "Cash on delivery",
                "productId", p.id, "shopId", p.shopId, "quantity", String.valueOf(o.quantity),
                "productAmountDes", Json.money(o.unitPrice * o.quantity),
                "postage", Json.amount(o.postage), "postageDes", Json.money(o.postage),
                "totalAmountDes", Json.money(o.total), "finalAmountDes", Json.money(o.total),
                "paidAmountDesc", o.paid > 0 ? Json.money(o.total) : "",
                "isUpdate", false, "cancleReturnAmount", "0.00", "cancleReturnAmountDes", Json.money(0),
                "hotelName", h.name, "hotelMobile", h.mobiles.get(0), "hotelMobileArr", h.mobiles,
                "deliveryType", o.deliveryType, "deliveryTypeString", o.deliveryType.isEmpty() ? ""
                        : deliveryText(o.deliveryType),
                "deliveryRoom", o.deliveryRoom, "arrivalTime", o.arrival,
                "contactName", Json.str(o.consignee, "contactName"),
                "contactMobile", Json.str(o.consignee, "contactMobile"),
                "address", Json.str(o.consignee, "address"),
                "deliveryDetailsFirstLine", first, "deliveryDetailsSecondLine", second,
                "shopOrderInfoProductList", Collections.singletonList(Json.obj(
                        "productImage", store.fileUrl(p.images.get(0)), "productName", p.name,
                        "actualPriceDes", Json.money(o.unitPrice) + " x " + o.quantity)),
                "orderRemarkList", remarks, "logisticlist", logistics,
                "serviceTip", p.serviceTip,
                "clientReminder", "Please pay within 30 minutes, or the order is cancelled",
                "clientReminder2", closed ? "This order has been cancelled" : "",
                "cancelPrompt", "Cancel this order?",
                "paymentDescriptionField", "Amount paid",
                "view", view, "handler", handler);
    }
}
