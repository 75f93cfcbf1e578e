// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shipping addresses (consignees) with their default, the region list they are chosen from, and
 * the branch companies of a hotel.
 */
final class Addresses {
    /** How many addresses one user may keep. */
    static final int MAX_ADDRESSES = 10;

    private final Store store;

    Addresses(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("consignee/listConsignee", this::list);
        routes.put("consignee/getConsigneeInfo", this::details);
        routes.put("consignee/saveConsignee", this::save);
        routes.put("consignee/deleteConsignee", this::delete);
        routes.put("consignee/changeDefault", this::changeDefault);
        routes.put("consignee/regionList", this::regions);
        routes.put("company/listBranchCompanyByHotelId", this::branches);
    }

    /** The user's addresses, the default first. */
    private Object list(Req r) {
        Store.User u = store.user(r);
        List<Object> out = new ArrayList<>();
        for (Store.Consignee c : mine(u)) {
            if (c.isDefault) {
                out.add(0, json(c));
            } else {
                out.add(json(c));
            }
        }
        return Json.list(out);
    }

    private Object details(Req r) {
        Store.User u = store.user(r);
        return Json.ok(json(consignee(u, r.need("customerConsigneeId"))));
    }

    /** Adds an address, or changes the one named by customerConsigneeId. */
    private Object save(Req r) {
        Store.User u = store.user(r);
        Store.Consignee c;
        if (r.has("customerConsigneeId")) {
            c = consignee(u, r.p("customerConsigneeId"));
        } else {
            if (mine(u).size() >= MAX_ADDRESSES) {
                throw new ApiError(400, "You can keep at most " + MAX_ADDRESSES + " addresses");
            }
            c = new Store.Consignee();
            c.userId = u.id;
        }
        String name = r.need("contactName");
        String mobile = r.need("contactMobile");
        if (name.length() > 20) {
            throw new ApiError(400, "The name is too long");
        }
        if (!Accounts.isPhone(mobile)) {
            throw new ApiError(400, "Enter a mobile phone number");
        }
        Places.Region province = Places.region(r.need("provinceId"));
        Places.Region city = Places.region(r.need("cityId"));
        if (province == null || !"1".equals(province.level) || !province.mainland()) {
            throw new ApiError(400, "No such province");
        }
        if (city == null || city.parent != province) {
            throw new ApiError(400, "The city is not in this province");
        }
        String area = r.p("areaId");
        Places.Region district = Places.region(area);
        if (district != null && district.parent != city) {
            throw new ApiError(400, "The district is not in this city");
        }
        c.name = name;
        c.mobile = mobile;
        c.provinceId = province.code;
        c.cityId = city.code;
        c.areaId = area;
        c.address = r.need("address");
        if (c.id == 0) {
            c.id = store.nextId();
            c.isDefault = mine(u).isEmpty();
            store.consignees.put(c.id, c);
        }
        return Json.okMessage("Address saved");
    }

    private Object delete(Req r) {
        Store.User u = store.user(r);
        Store.Consignee c = consignee(u, r.need("customerConsigneeId"));
        store.consignees.remove(c.id);
        if (c.isDefault) {
            List<Store.Consignee> rest = mine(u);
            if (!rest.isEmpty()) {
                rest.get(0).isDefault = true;
            }
        }
        // the app shows the message and reloads its list only when the reply carries data
        Map<String, Object> reply = Json.okMessage("Address deleted");
        reply.put("data", String.valueOf(c.id));
        return reply;
    }

    private Object changeDefault(Req r) {
        Store.User u = store.user(r);
        Store.Consignee chosen = consignee(u, r.need("customerConsigneeId"));
        for (Store.Consignee c : mine(u)) {
            c.isDefault = c == chosen;
        }
        return Json.okMessage("Default address set");
    }

    /** Provinces, their cities and districts on the Chinese mainland, where goods are mailed. */
    private Object regions(Req r) {
        List<Object> out = new ArrayList<>();
        for (Places.Region p : Places.PROVINCES) {
            if (p.mainland()) {
                out.add(region(p));
            }
        }
        return Json.list(out);
    }

    private static Map<String, Object> region(Places.Region r) {
        List<Object> children = new ArrayList<>();
        for (Places.Region c : r.children) {
            children.add(region(c));
        }
        return Json.obj("id", r.code, "text", r.name, "value", r.code, "childrenRegionList", children);
    }

    private Object branches(Req r) {
        Store.Hotel h = store.hotels.get(r.need("hotelId"));
        if (h == null) {
            throw new ApiError(404, "No such hotel");
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> b : h.branches.entrySet()) {
            out.add(Json.obj("companyId", b.getKey(), "companyName", b.getValue()));
        }
        return Json.list(out);
    }

    private List<Store.Consignee> mine(Store.User u) {
        List<Store.Consignee> out = new ArrayList<>();
        for (Store.Consignee c : store.consignees.values()) {
            if (c.userId == u.id) {
                out.add(c);
            }
        }
        return out;
    }

    private Store.Consignee consignee(Store.User u, String id) {
        Store.Consignee c = null;
        try {
            c = store.consignees.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (c == null || c.userId != u.id) {
            throw new ApiError(404, "No such address");
        }
        return c;
    }

    /** The ShippingAddressModel of an address. */
    static Map<String, Object> json(Store.Consignee c) {
        Places.Region province = Places.region(c.provinceId);
        Places.Region city = Places.region(c.cityId);
        Places.Region district = Places.region(c.areaId);
        return Json.obj("customerConsigneeId", String.valueOf(c.id), "id", String.valueOf(c.id),
                "contactName", c.name, "contactMobile", c.mobile,
                "provinceId", c.provinceId, "provinceName", province == null ? "" : province.name,
                "cityId", c.cityId, "cityName", city == null ? "" : city.name,
                "areaName", district == null ? c.areaId : district.name,
                "address", c.address, "isDefault", c.isDefault ? "1" : "0");
    }
}
