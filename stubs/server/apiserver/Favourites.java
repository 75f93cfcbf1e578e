// Part of the stand-in for the app's own API server (see ApiServer).
package apiserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Favourites: a user's folders and the stamp pictures (blocks) saved in them.
 */
final class Favourites {
    private final Store store;

    Favourites(Store store) {
        this.store = store;
    }

    void register(Map<String, Route> routes) {
        routes.put("favourite/category/list", this::folders);
        routes.put("favourite/category/save", this::createFolder);
        routes.put("favourite/category/delete", this::deleteFolders);
        routes.put("favourite/list", this::pictures);
        routes.put("favourite/save", this::save);
        routes.put("favourite/delete", this::delete);
        routes.put("favourite/search/all", this::search);
    }

    private Object folders(Req r) {
        Store.User u = store.user(r);
        return Json.page(folderJson(myFolders(u)), r);
    }

    private Object createFolder(Req r) {
        Store.User u = store.user(r);
        String name = r.need("categoryName");
        if (name.length() > 20) {
            throw new ApiError(400, "The folder name is too long");
        }
        for (Store.Folder f : myFolders(u)) {
            if (f.name.equals(name)) {
                throw new ApiError(400, "A folder with this name already exists");
            }
        }
        Store.Folder f = new Store.Folder();
        f.id = store.nextId();
        f.userId = u.id;
        f.name = name;
        f.created = store.now();
        store.folders.put(f.id, f);
        return Json.okMessage("Folder created");
    }

    private Object deleteFolders(Req r) {
        Store.User u = store.user(r);
        List<Store.Folder> doomed = new ArrayList<>();
        for (String id : Stamps.splitIds(r.need("ids"))) {
            doomed.add(folder(u, id));
        }
        for (Store.Folder f : doomed) {
            store.folders.remove(f.id);
        }
        return Json.okMessage("Deleted");
    }

    /** The pictures of one folder (id), newest first. */
    private Object pictures(Req r) {
        Store.User u = store.user(r);
        Store.Folder f = folder(u, r.need("id"));
        List<Object> out = new ArrayList<>();
        for (int i = f.entries.size() - 1; i >= 0; i--) {
            Store.Favourite fav = f.entries.get(i);
            Store.Block b = store.block(fav.blockId);
            if (b != null) {
                out.add(pictureJson(b, fav.created));
            }
        }
        return Json.page(out, r);
    }

    /** Saves a stamp picture (resourceId, a block id) in a folder (id). */
    private Object save(Req r) {
        Store.User u = store.user(r);
        Store.Folder f = folder(u, r.need("id"));
        int blockId;
        try {
            blockId = Integer.parseInt(r.need("resourceId"));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "No such picture");
        }
        Store.Block b = store.block(blockId);
        if (b == null || !"1".equals(b.type)) {
            throw new ApiError(404, "No such picture");
        }
        for (Store.Favourite fav : f.entries) {
            if (fav.blockId == blockId) {
                throw new ApiError(400, "This picture is already in the folder");
            }
        }
        Store.Favourite fav = new Store.Favourite();
        fav.blockId = blockId;
        fav.created = store.now();
        f.entries.add(fav);
        return Json.okMessage("Saved to favourites");
    }

    /** Removes pictures (ids, block ids) from all of the user's folders. */
    private Object delete(Req r) {
        Store.User u = store.user(r);
        Set<Integer> ids = new HashSet<>();
        for (String id : Stamps.splitIds(r.need("ids"))) {
            try {
                ids.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "No such favourite: " + id);
            }
        }
        int removed = 0;
        for (Store.Folder f : myFolders(u)) {
            for (int i = f.entries.size() - 1; i >= 0; i--) {
                if (ids.contains(f.entries.get(i).blockId)) {
                    f.entries.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            throw new ApiError(404, "No such favourite");
        }
        return Json.okMessage("Removed from favourites");
    }

    /** Folders whose name and pictures whose place or stamp text contain the keyword. */
    private Object search(Req r) {
        Store.User u = store.user(r);
        String word = r.p("keyword").toLowerCase(Locale.ROOT);
        List<Store.Folder> folders = new ArrayList<>();
        List<Object> pictures = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (Store.Folder f : myFolders(u)) {
            if (!word.isEmpty() && f.name.toLowerCase(Locale.ROOT).contains(word)) {
                folders.add(f);
            }
            for (Store.Favourite fav : f.entries) {
                Store.Block b = store.block(fav.blockId);
                if (b == null || word.isEmpty() || !seen.add(b.id)) {
                    continue;
                }
                Store.Stamp s = store.stamps.get(b.stampId);
                if (b.address.toLowerCase(Locale.ROOT).contains(word)
                        || (s != null && s.name.toLowerCase(Locale.ROOT).contains(word))) {
                    pictures.add(pictureJson(b, fav.created));
                }
            }
        }
        return Json.ok(Json.obj("favouriteCategoryList", folderJson(folders), "favouriteImageList", pictures));
    }

    private List<Store.Folder> myFolders(Store.User u) {
        List<Store.Folder> out = new ArrayList<>();
        for (Store.Folder f : store.folders.values()) {
            if (f.userId == u.id) {
                out.add(f);
            }
        }
        return out;
    }

    private Store.Folder folder(Store.User u, String id) {
        Store.Folder f = null;
        try {
            f = store.folders.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (f == null || f.userId != u.id) {
            throw new ApiError(404, "No such folder");
        }
        return f;
    }

    private List<Object> folderJson(List<Store.Folder> folders) {
        List<Object> out = new ArrayList<>();
        for (Store.Folder f : folders) {
            String cover = "";
            int total = 0;
            for (Store.Favourite fav : f.entries) {
                Store.Block b = store.block(fav.blockId);
                if (b != null) {
                    total++;
                    cover = store.fileUrl(b.image);
                }
            }
            out.add(Json.obj("categoryId", String.valueOf(f.id), "categoryName", f.name, "categoryType", "1",
                    "coverImage", cover, "total", String.valueOf(total)));
        }
        return out;
    }

    private Map<String, Object> pictureJson(Store.Block b, long saved) {
        Map<String, Object> m = Stamps.blockJson(store, b);
        m.put("createTime", Json.time(saved));
        m.put("type", 0);
        return m;
    }
}
