// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Travel guides: a titled route of geotagged pictures, taken from stamp pictures (favourites) or
 * uploaded for the guide.
 */
final class Guides {
    private final Store store;

    Guides(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("tourismStrategy/list", this::list);
        routes.put("tourismStrategy/details", this::details);
        routes.put("tourismStrategy/save", this::save);
        routes.put("tourismStrategy/update", this::update);
        routes.put("tourismStrategy/delete", this::delete);
    }

    private Object list(Req r) {
        Store.User u = store.user(r);
        List<Store.Guide> mine = new ArrayList<>();
        for (Store.Guide g : store.guides.values()) {
            if (g.userId == u.id) {
                mine.add(g);
            }
        }
        Collections.sort(mine, new Comparator<Store.Guide>() {
            @Override
            public int compare(Store.Guide a, Store.Guide b) {
                return Long.compare(b.updated, a.updated);
            }
        });
        List<Object> out = new ArrayList<>();
        for (Store.Guide g : mine) {
            out.add(guideJson(g));
        }
        return Json.page(out, r);
    }

    private Object details(Req r) {
        Store.User u = store.user(r);
        return Json.ok(guideJson(guide(u, r.need("tourismStrategyId"))));
    }

    private Object save(Req r) {
        Store.User u = store.user(r);
        Store.Guide g = new Store.Guide();
        g.userId = u.id;
        g.created = store.now();
        fill(g, r);
        g.id = store.nextId();
        store.guides.put(g.id, g);
        return withMessage(Json.ok(guideJson(g)), "Travel guide saved");
    }

    private Object update(Req r) {
        Store.User u = store.user(r);
        Store.Guide g = guide(u, r.need("tourismStrategyId"));
        fill(g, r);
        return withMessage(Json.ok(guideJson(g)), "Travel guide saved");
    }

    private Object delete(Req r) {
        Store.User u = store.user(r);
        List<Store.Guide> doomed = new ArrayList<>();
        for (String id : Stamps.splitIds(r.need("tourismStrategyIds"))) {
            doomed.add(guide(u, id));
        }
        for (Store.Guide g : doomed) {
            store.guides.remove(g.id);
        }
        return Json.okMessage("Deleted");
    }

    /**
     * Rebuilds a guide's pictures from the two lists the app sends: photoGalleryBlockList refers
     * to stamp pictures (photoGalleryBlockId) or to the guide's own entries (tourismStrategyImageLkId);
     * tourismStrategyImageList carries pictures uploaded for the guide. Both carry the position.
     */
    private void fill(Store.Guide g, Req r) {
        String name = r.need("tourismStrategyName");
        if (name.length() > 40) {
            throw new ApiError(400, "The title is too long");
        }
        List<Store.GuideEntry> entries = new ArrayList<>();
        for (JsonElement e : Json.array(r.p("photoGalleryBlockList"), "photoGalleryBlockList")) {
            JsonObject o = object(e);
            Store.GuideEntry entry;
            String lkId = Json.str(o, "tourismStrategyImageLkId");
            if (!lkId.isEmpty()) {
                entry = entry(g, lkId);
            } else {
                entry = fromBlock(Json.str(o, "photoGalleryBlockId"));
            }
            String arrival = Json.str(o, "arrivalTime");
            entry.arrival = arrival.length() > 16 ? arrival.substring(0, 16) : arrival;
            entry.sort = sort(o);
            entries.add(entry);
        }
        if (r.params.containsKey("tourismStrategyImageList")) {
            for (JsonElement e : Json.array(r.p("tourismStrategyImageList"), "tourismStrategyImageList")) {
                JsonObject o = object(e);
                Store.GuideEntry entry = new Store.GuideEntry();
                entry.lkId = store.nextId();
                entry.image = store.fileKey(Json.str(o, "blockImagePath"));
                if (entry.image.isEmpty()) {
                    throw new ApiError(400, "A picture has not been uploaded");
                }
                entry.lat = Json.str(o, "blockImageLat");
                entry.lng = Json.str(o, "blockImageLng");
                entry.address = Json.str(o, "blockImageAddress");
                entry.width = Json.str(o, "blockImageWidth");
                entry.height = Json.str(o, "blockImageHeight");
                entry.time = Json.str(o, "blockImageTime");
                String arrival = Json.str(o, "arrivalTime");
                entry.arrival = arrival.length() > 16 ? arrival.substring(0, 16) : arrival;
                entry.sort = sort(o);
                entries.add(entry);
            }
        }
        if (entries.isEmpty()) {
            throw new ApiError(400, "A travel guide needs at least one picture");
        }
        for (Store.GuideEntry entry : entries) {
            if (Places.nearest(entry.lat, entry.lng) == null) {
                throw new ApiError(400, "Every picture of a travel guide needs a location");
            }
        }
        Collections.sort(entries, new Comparator<Store.GuideEntry>() {
            @Override
            public int compare(Store.GuideEntry a, Store.GuideEntry b) {
                return Integer.compare(a.sort, b.sort);
            }
        });
        g.name = name;
        g.entries.clear();
        g.entries.addAll(entries);
        g.updated = store.now();
    }

    private Store.GuideEntry fromBlock(String blockId) {
        Store.Block b = null;
        try {
            b = store.block(Integer.parseInt(blockId));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (b == null || !"1".equals(b.type)) {
            throw new ApiError(404, "No such picture: " + blockId);
        }
        Store.GuideEntry entry = new Store.GuideEntry();
        entry.lkId = store.nextId();
        entry.blockId = b.id;
        entry.image = b.image;
        entry.lat = b.lat;
        entry.lng = b.lng;
        entry.address = b.address;
        entry.width = b.width;
        entry.height = b.height;
        entry.time = b.time;
        return entry;
    }

    private static Store.GuideEntry entry(Store.Guide g, String lkId) {
        for (Store.GuideEntry e : g.entries) {
            if (String.valueOf(e.lkId).equals(lkId)) {
                return e;
            }
        }
        throw new ApiError(404, "No such picture in this guide: " + lkId);
    }

    private static JsonObject object(JsonElement e) {
        if (!e.isJsonObject()) {
            throw new ApiError(400, "A picture is not an object");
        }
        return e.getAsJsonObject();
    }

    private static int sort(JsonObject o) {
        try {
            return Integer.parseInt(Json.str(o, "sort"));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private Store.Guide guide(Store.User u, String id) {
        Store.Guide g = null;
        try {
            g = store.guides.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (g == null || g.userId != u.id) {
            throw new ApiError(404, "No such travel guide");
        }
        return g;
    }

    private static Map<String, Object> withMessage(Map<String, Object> envelope, String message) {
        envelope.put("message", message);
        return envelope;
    }

    /** The TravelGuideModel of a guide. */
    private Map<String, Object> guideJson(Store.Guide g) {
        List<Object> pictures = new ArrayList<>();
        int position = 0;
        for (Store.GuideEntry e : g.entries) {
            position++;
            pictures.add(Json.obj("tourismStrategyImageLkId", String.valueOf(e.lkId),
                    "blockId", e.blockId == 0 ? null : String.valueOf(e.blockId),
                    "id", String.valueOf(e.lkId),
                    "blockType", "1",
                    "blockImagePath", e.image,
                    "blockImagePathFull", store.fileUrl(e.image),
                    "blockImageLat", e.lat,
                    "blockImageLng", e.lng,
                    "blockImageAddress", e.address,
                    "blockImageWidth", e.width,
                    "blockImageHeight", e.height,
                    "blockImageTime", e.time,
                    "arrivalTime", e.arrival,
                    "sort", String.valueOf(position)));
        }
        return Json.obj("tourismStrategyId", String.valueOf(g.id),
                "tourismStrategyName", g.name,
                "tourismStrategyCoverImage", g.entries.isEmpty() ? "" : store.fileUrl(g.entries.get(0).image),
                "tourismStrategyPlaceNumber", String.valueOf(g.entries.size()),
                "tourismStrategyUpdateTime", Json.time(g.updated),
                "photoGalleryBlockStrategyDtoList", pictures);
    }
}
