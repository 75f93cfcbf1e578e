// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Room orders: booked through the hotel's H5 pages (ApiServer.addRoomOrder stands in for them),
 * listed, shown, cancelled, deleted and paid from the app. An unpaid order is cancelled by timeout
 * after Shop.PAY_WINDOW; a paid one may be cancelled (and refunded) before the check-in day.
 */
final class RoomOrders {
    static final long DAY = 86400000L;
    static final String[] STATUS_TEXT = {"", "Awaiting payment", "Booked", "Cancelled", "Completed"};

    private final Store store;

    RoomOrders(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("order/list", this::list);
        routes.put("order/details", this::details);
        routes.put("order/cancel", this::cancel);
        routes.put("order/delete", this::delete);
        routes.put("order/wechatpay/pay/parameters", this::wechatPay);
    }

    /** Books nights of a room type from checkIn (yyyy-MM-dd); returns the order number. */
    static String book(Store store, String token, String shapeId, String checkIn, int nights,
                       String guestName, String guestMobile) {
        Store.User u = store.sessionUser(token);
        if (u == null) {
            throw new IllegalArgumentException("not a signed-in user: " + token);
        }
        Store.Hotel hotel = null;
        Store.Shape shape = null;
        for (Store.Hotel h : store.hotels.values()) {
            for (Store.Shape s : h.shapes) {
                if (s.id.equals(shapeId)) {
                    hotel = h;
                    shape = s;
                }
            }
        }
        if (shape == null) {
            throw new IllegalArgumentException("no such room type: " + shapeId);
        }
        long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(checkIn).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("check-in day is not yyyy-MM-dd: " + checkIn);
        }
        if (checkIn.compareTo(Json.day(store.now())) < 0 || nights < 1 || nights > 30) {
            throw new IllegalArgumentException("book 1 to 30 nights from today on");
        }
        if (guestName == null || guestName.trim().isEmpty() || guestMobile == null
                || !Accounts.isPhone(guestMobile)) {
            throw new IllegalArgumentException("a guest name and mobile number are needed");
        }
        int taken = 0;
        for (Store.RoomOrder o : store.roomOrders.values()) {
            expire(store, o);
            boolean overlaps = o.checkIn < start + nights * DAY && start < o.checkIn + o.nights * DAY;
            if (o.shapeId.equals(shapeId) && overlaps && ("1".equals(o.status) || "2".equals(o.status))) {
                taken++;
            }
        }
        if (taken >= shape.rooms) {
            throw new IllegalArgumentException("no room of this type is free then");
        }
        Store.RoomOrder o = new Store.RoomOrder();
        o.id = store.nextId();
        o.number = store.orderNumber(o.id);
        o.userId = u.id;
        o.hotelId = hotel.id;
        o.shapeId = shapeId;
        o.checkIn = start;
        o.nights = nights;
        o.unitPrice = shape.price;
        o.total = shape.price * nights;
        o.guestName = guestName.trim();
        o.guestMobile = guestMobile;
        o.created = store.now();
        o.deadline = o.created + Shop.PAY_WINDOW;
        store.roomOrders.put(o.id, o);
        return o.number;
    }

    private Object list(Req r) {
        Store.User u = store.user(r);
        List<Store.RoomOrder> mine = new ArrayList<>();
        for (Store.RoomOrder o : store.roomOrders.values()) {
            if (o.userId == u.id && !o.deleted) {
                expire(store, o);
                mine.add(o);
            }
        }
        Collections.reverse(mine);
        List<Object> out = new ArrayList<>();
        for (Store.RoomOrder o : mine) {
            Store.Hotel h = store.hotels.get(o.hotelId);
            out.add(Json.obj("orderId", String.valueOf(o.id), "orderNumber", o.number, "hotelName", h.name,
                    "hotelMobile", h.mobiles.get(0), "shapeName", shape(o).name, "shapeImg", store.fileUrl(h.logo),
                    "checkInDetails", checkInDetails(o), "startTime", Json.day(o.checkIn),
                    "endTime", Json.day(o.checkIn + o.nights * DAY), "totalPrice", Json.money(o.total),
                    "orderStatusStr", STATUS_TEXT[Integer.parseInt(o.status)], "cancelPrompt", cancelPrompt(o),
                    "view", Json.obj("buttons", buttons(o))));
        }
        return Json.page(out, r);
    }

    private Object details(Req r) {
        Store.User u = store.user(r);
        Store.RoomOrder o = byNumber(store, r.need("orderNumber"));
        if (o == null || o.userId != u.id) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        return Json.ok(detailsJson(o));
    }

    private Object cancel(Req r) {
        Store.User u = store.user(r);
        Store.RoomOrder o = byNumber(store, r.need("orderNumber"));
        if (o == null || o.userId != u.id) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        if (!cancellable(o)) {
            throw new ApiError(400, "This order can no longer be cancelled");
        }
        if ("2".equals(o.status)) {
            o.refund = o.total;
        }
        o.status = "3";
        o.closed = store.now();
        return Json.okMessage("Order cancelled");
    }

    private Object delete(Req r) {
        Store.User u = store.user(r);
        Store.RoomOrder o = null;
        try {
            o = store.roomOrders.get(Integer.parseInt(r.need("orderId")));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (o == null || o.userId != u.id || o.deleted) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        if ("1".equals(o.status) || "2".equals(o.status)) {
            throw new ApiError(400, "Only completed or cancelled orders can be deleted");
        }
        o.deleted = true;
        return Json.okMessage("Order deleted");
    }

    private Object wechatPay(Req r) {
        Store.User u = store.user(r);
        Store.RoomOrder o = byNumber(store, r.need("orderNumber"));
        if (o == null || o.userId != u.id) {
            throw new ApiError(404, "No such order");
        }
        expire(store, o);
        if (!"1".equals(o.status)) {
            throw new ApiError(10026, "This order can no longer be paid");
        }
        Store.Hotel h = store.hotels.get(o.hotelId);
        Map<String, Object> m = Shop.wechatParameters(store, o.number, o.total);
        m.put("hotelName", h.name);
        m.put("hotelMobileArr", h.mobiles);
        m.put("successWords", "Your room is booked");
        return Json.ok(m);
    }

    static Store.RoomOrder byNumber(Store store, String number) {
        for (Store.RoomOrder o : store.roomOrders.values()) {
            if (o.number.equals(number) && !o.deleted) {
                return o;
            }
        }
        return null;
    }

    static boolean markPaid(Store store, String number) {
        Store.RoomOrder o = byNumber(store, number);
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

    /** An unpaid order past its time to pay is cancelled; a paid one past check-out is completed. */
    static void expire(Store store, Store.RoomOrder o) {
        if ("1".equals(o.status) && store.now() > o.deadline) {
            o.status = "3";
            o.closed = o.deadline;
            o.remark = "Not paid in time";
        } else if ("2".equals(o.status) && store.now() > o.checkIn + o.nights * DAY) {
            o.status = "4";
            o.closed = o.checkIn + o.nights * DAY;
        }
    }

    private boolean cancellable(Store.RoomOrder o) {
        return "1".equals(o.status) || ("2".equals(o.status) && Json.day(store.now()).compareTo(Json.day(o.checkIn)) < 0);
    }

    private List<String> buttons(Store.RoomOrder o) {
        if ("1".equals(o.status)) {
            return Arrays.asList("cancel", "contact", "pay");
        }
        return cancellable(o) ? Arrays.asList("cancel", "contact") : Collections.singletonList("contact");
    }

    private Store.Shape shape(Store.RoomOrder o) {
        for (Store.Shape s : store.hotels.get(o.hotelId).shapes) {
            if (s.id.equals(o.shapeId)) {
                return s;
            }
        }
        throw new IllegalStateException("room type gone: " + o.shapeId);
    }

    private static String checkInDetails(Store.RoomOrder o) {
        return Json.day(o.checkIn) + " to " + Json.day(o.checkIn + o.nights * DAY) + ", " + o.nights
                + (o.nights == 1 ? " night" : " nights") + ", 1 room";
    }

    private static String cancelPrompt(Store.RoomOrder o) {
        return "2".equals(o.status) ? "Cancel this booking? The amount paid is refunded." : "Cancel this order?";
    }

    /** The OrderDetailsModel of an order. */
    private Map<String, Object> detailsJson(Store.RoomOrder o) {
        Store.Hotel h = store.hotels.get(o.hotelId);
        Store.Shape s = shape(o);
        boolean unpaid = "1".equals(o.status);
        long remaining = unpaid ? Math.max(0, (o.deadline - store.now()) / 1000) : 0;
        List<Object> prices = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < o.nights; i++) {
            String day = Json.day(o.checkIn + i * DAY);
            prices.add(Json.obj("checkinTime2", day, "paymentItem", "Room charge", "priceDes", Json.money(o.unitPrice)));
            days.add(Json.obj("dayTime", day, "dayPrice", Json.amount(o.unitPrice)));
        }
        List<Object> remarks = new ArrayList<>();
        if (!o.remark.isEmpty()) {
            remarks.add(Json.obj("sourceDes", "Hotel ", "createTime", Json.time(o.closed), "message", o.remark));
        }
        Map<String, Object> view = Json.obj("buttons", buttons(o), "isShowPaidPart", o.paid > 0,
                "isShowMessagePart", !remarks.isEmpty(), "isShowRefundPart", o.refund > 0,
                "isShowPayingPart", unpaid, "isShowTipPart", "3".equals(o.status));
        Map<String, Object> handler = Json.obj("canCancel", cancellable(o), "canPay", unpaid,
                "canDelete", "3".equals(o.status) || "4".equals(o.status), "canBuyAgain", false, "canTaken", false);
        return Json.obj("orderId", String.valueOf(o.id), "orderNumber", o.number,
                "orderStatus", o.status, "orderstatusString", STATUS_TEXT[Integer.parseInt(o.status)],
                "hotelId", h.id, "hotelName", h.name, "hotelMobile", h.mobiles.get(0), "hotelAddress", h.address,
                "latitude", h.lat, "longitude", h.lng, "shapeId", s.id, "shapeName", s.name, "roomNum", "1",
                "startTime", Json.day(o.checkIn), "endTime", Json.day(o.checkIn + o.nights * DAY),
                "startTimeStr", Json.day(o.checkIn), "endTimeStr", Json.day(o.checkIn + o.nights * DAY),
                "reserveDays", String.valueOf(o.nights), "createTime", Json.time(o.created),
                "payRemainingTime", String.valueOf(remaining),
                "totalPay", Json.amount(o.total), "payMoney", o.paid > 0 ? Json.amount(o.total) : "0.00",
                "totalRoomPrice", Json.amount(o.total), "totalPriceDes", Json.money(o.total),
                "totalDayPriceDes", Json.money(o.total), "initPriceDes", Json.money(o.total),
                "initPrice", Json.amount(o.total), "isUpdate", "0",
                "returnAmount", Json.amount(o.refund), "returnAmountDes", Json.money(o.refund),
                "checkInDetails", checkInDetails(o), "cancelPrompt", cancelPrompt(o),
                "kindlyReminder", "Check-in from 14:00, check-out by 12:00",
                "kindlyReminder2", unpaid ? "Please pay within 30 minutes, or the order is cancelled"
                        : "3".equals(o.status) ? "This order has been cancelled" : "",
                "priceList", prices, "oneDayPriceList", days,
                "checkCustomerList", Collections.singletonList(Json.obj("checkCustomerId", String.valueOf(o.id),
                        "checkName", o.guestName, "checkMobile", o.guestMobile)),
                "orderRemarkList", remarks, "view", view, "handler", handler);
    }
}
