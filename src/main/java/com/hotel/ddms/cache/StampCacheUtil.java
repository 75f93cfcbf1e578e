/*
 * Keeps app data as JSON strings in PreferencesUtils entries under fixed keys and turns them back
 * into model lists with Gson. Two lists are edited by reading the whole list, changing it and
 * saving the whole list back. The local draft list under "ceche_stamp" is matched by local stamp
 * id, and the re-edit list under "cache_stamp_re_edit_list" is matched by photo gallery id. Adds
 * and path updates move the touched entry to index 0, and the draft-list add and remove paths then
 * call RefreshTask. Most other readers unwrap a stored BaseModel envelope and return its list only
 * when the code is 200 and the list is non-null.
 */
package com.hotel.ddms.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.AddressModel;
import com.hotel.ddms.models.BranchCompanyModel;
import com.hotel.ddms.models.ConsigneeModel;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.models.MyCityListModel;
import com.hotel.ddms.models.OrderListModel;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.ProductOrderListModel;
import com.hotel.ddms.models.SellInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.ShippingAddressModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.TemplateModel;
import com.hotel.ddms.models.TravelGuideModel;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.upload.models.UploadModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮票缓存
 */
public class StampCacheUtil {

    /**
     * 获取所有的邮票信息
     *
     * @return
     */
    public static ArrayList<StampModel> getStampCache() {
        // Starts from an empty list, so a missing or empty "ceche_stamp" entry yields an empty
        // list. The stored value is a bare JSON array of StampModel, not a BaseModel envelope.
        ArrayList<StampModel> stampModelList = new ArrayList<>();
        if (stampModelList.isEmpty()) {
            String stamp = PreferencesUtils.getString(BaseApplication.getInstance(), "ceche_stamp");
            if (!StringUtils.isEmpty(stamp)) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // StampModel objects instead of generic maps. Malformed stored JSON makes Gson
                // throw, and nothing in this method catches it.
                stampModelList = new Gson().fromJson(stamp, new TypeToken<ArrayList<StampModel>>() {
                }.getType());
            }
        }
        return stampModelList;
    }


    /**
     * 添加
     * key的不同，时间在变化
     *
     * @param stampModel
     */
    public static void addStampCache(StampModel stampModel) {
        // Works on a freshly parsed copy of the stored list. A caller holding an earlier result
        // does not see this change until it reads the cache again.
        ArrayList<StampModel> stampModelList = getStampCache();
        // Guards against a null parse result, so the loop below always has a list to scan.
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        boolean isAdd = false;
        for (int i = 0; i < total; i++) {
            // A match needs both local ids to be non-empty and equal, and the first match ends the
            // loop, so at most one entry is replaced. A model with an empty local id never matches
            // and is always prepended, which can leave several id-less entries behind.
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && !StringUtils.isEmpty(stampModel.getLocalStampId())
                    && (stampModelList.get(i).getLocalStampId().equals(stampModel.getLocalStampId()))) {
                // Removing and then inserting at 0 moves the replacement to the front. For
                // example, stored [A(a), B(b), C(c)] plus B'(b) gives [B', A, C]. The break right
                // after the removal stops the loop from indexing past the shrunken list with the
                // old total.
                stampModelList.remove(i);
                stampModelList.add(0, stampModel);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            // Unmatched models are also inserted at index 0, so the list stays ordered with the
            // most recently added entry first.
            stampModelList.add(0, stampModel);
        }
        // Saves the entire list as one JSON array, replacing whatever the key held before.
        PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                new Gson().toJson(stampModelList).toString());

        //刷新草稿箱
        RefreshTask.refreshDraftFmMyStamp();
        // Both refresh calls run after the save, so anything they trigger that reads this cache
        // sees the new list.
        RefreshTask.refreshDraftStampNum();
    }


    /**
     * 删除
     *
     * @param localStampId
     */
    public static void removeStampCache(String localStampId) {
        // Reloads the stored list, so removal always works against the latest saved state.
        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            // Only the first entry whose local id equals the argument is removed. A null or
            // unmatched id removes nothing, yet the list is still rewritten and both refresh calls
            // still run.
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && stampModelList.get(i).getLocalStampId().equals(localStampId)) {
                stampModelList.remove(i);
                break;
            }
        }
        PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                new Gson().toJson(stampModelList).toString());

        //刷新草稿箱
        RefreshTask.refreshDraftFmMyStamp();
        RefreshTask.refreshDraftStampNum();
    }

    /**
     * 重新编辑的时候，维护一个缓存
     *
     * @return
     */
    public static ArrayList<StampModel> getEditStampCache() {
        // Loads the same way as getStampCache but from the separate re-edit key, so the draft list
        // and the re-edit list are stored apart.
        ArrayList<StampModel> stampModelList = new ArrayList<>();
        if (stampModelList.isEmpty()) {
            String stamp = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_stamp_re_edit_list");
            if (!StringUtils.isEmpty(stamp)) {
                stampModelList = new Gson().fromJson(stamp, new TypeToken<ArrayList<StampModel>>() {
                }.getType());
            }
        }
        return stampModelList;
    }

    /**
     * 添加
     * key的不同，时间在变化
     *
     * @param stampModel
     */
    public static void addEditStampCache(StampModel stampModel) {
        // This list is keyed by photo gallery id rather than local stamp id.
        ArrayList<StampModel> stampModelList = getEditStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        boolean isAdd = false;
        for (int i = 0; i < total; i++) {
            // Follows the same move-to-front rule as addStampCache. An empty gallery id on either
            // side counts as no match, so such a model is always prepended.
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getPhotoGalleryId())
                    && !StringUtils.isEmpty(stampModel.getPhotoGalleryId())
                    && stampModelList.get(i).getPhotoGalleryId().equals(stampModel.getPhotoGalleryId())) {
                stampModelList.remove(i);
                stampModelList.add(0, stampModel);
                isAdd = true;
                break;
            }
        }
        if (!isAdd) {
            stampModelList.add(0, stampModel);
        }
        // Unlike the draft list, no RefreshTask call follows this write.
        PreferencesUtils.putString(BaseApplication.getInstance(), "cache_stamp_re_edit_list",
                new Gson().toJson(stampModelList).toString());
    }

    /**
     * 删除
     *
     * @param photoGalleryId
     */
    public static void removeEditStampCache(String photoGalleryId) {
        ArrayList<StampModel> stampModelList = getEditStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            // Removes at most the first entry with the given gallery id. An unmatched or null id
            // leaves the list unchanged but still saves it again.
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getPhotoGalleryId())
                    && stampModelList.get(i).getPhotoGalleryId().equals(photoGalleryId)) {
                stampModelList.remove(i);
                break;
            }
        }
        PreferencesUtils.putString(BaseApplication.getInstance(), "cache_stamp_re_edit_list",
                new Gson().toJson(stampModelList).toString());
    }

    /**
     * Returns the first re-edit entry whose gallery id equals the argument, or null when none
     * matches or the list is empty. The object comes from a fresh parse, so changing it does not
     * touch storage until addEditStampCache saves it.
     */
    public static StampModel getEditStampCache(String photoGalleryId) {
        StampModel stampModel = null;
        ArrayList<StampModel> stampModelList = getEditStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getPhotoGalleryId())
                    && stampModelList.get(i).getPhotoGalleryId().equals(photoGalleryId)) {
                stampModel = stampModelList.get(i);
                break;
            }
        }
        return stampModel;
    }


    /**
     * 删除  无效的  如果localId为null为空，必须是一个无效的邮票
     *
     */
    public static void removeStampCacheByLocalStampIdIsNull() {
        // Drops entries that are null or have an empty local id, since the other draft methods can
        // only find entries by local id.
        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        // 倒序遍历，删除元素后不影响尚未检查的下标
        for (int i = total - 1; i >= 0; i--) {
            // For example, [X(empty id), Y(y), null] is scanned from index 2 down: null is
            // removed, Y stays, X is removed, leaving [Y].
            if (stampModelList.get(i) == null) {
                stampModelList.remove(i);
            } else {
                if (stampModelList.get(i) != null && StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())) {
                    stampModelList.remove(i);
                }
            }
        }
        // Saves and refreshes even when nothing was removed.
        PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                new Gson().toJson(stampModelList).toString());

        //刷新草稿箱
        RefreshTask.refreshDraftFmMyStamp();
        RefreshTask.refreshDraftStampNum();
    }


    /**
     * 获取我的邮票缓存信息
     *
     * @return
     */
    public static ArrayList<StampModel> getStampMyData() {
        // Reads "ceche_stamp_my_data", which holds a whole BaseModel response rather than a bare
        // array. It falls back to an empty list when the entry is empty, the code is not 200 or
        // the list is null.
        ArrayList<StampModel> stampModelList = new ArrayList<>();
        String modelString = PreferencesUtils.getString(BaseApplication.getInstance(), "ceche_stamp_my_data");
        if (!StringUtils.isEmpty(modelString)) {
            BaseModel<StampModel> baseModel = new Gson().fromJson(modelString, new TypeToken<BaseModel<StampModel>>() {
            }.getType());
            // A stored envelope with any other code, for example 500, is treated the same as
            // having no cache.
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                stampModelList = baseModel.getList();
            }
        }

        return stampModelList;
    }

    /**
     * 根据本地id获取邮票信息
     *
     * @return
     */
    public static StampModel getStampCacheByLocalId(String localStampId) {
        // Scans linearly and returns the first draft whose local id equals the argument, or null.
        // A null or empty argument never matches, because an entry needs a non-empty id to be
        // compared.
        StampModel stampModel = null;
        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && stampModelList.get(i).getLocalStampId().equals(localStampId)) {
                stampModel = stampModelList.get(i);
                break;
            }
        }
        return stampModel;
    }

    /**
     * 更新邮票sdcard路径
     *
     * @param localStampId id
     */
    public static void updateStampListPathCacheByLocalId(String localStampId, List<UploadModel> uploadModelList) {
        // Returns without reading or writing storage when the id is empty or there are no upload
        // results.
        if (StringUtils.isEmpty(localStampId) || uploadModelList == null || uploadModelList.size() < 1) {
            return;
        }
        StampModel stamp = null;

        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            // Takes the matched draft out of the list so it can be re-inserted at the front after
            // its groups are updated.
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && stampModelList.get(i).getLocalStampId().equals(localStampId)) {
                stamp = stampModelList.get(i);
                stampModelList.remove(i);
                break;
            }
        }
        if (stamp != null) {
            // For each group, the inner loop looks for a successful upload whose path equals the
            // group's local file path and stores that upload's key on the group. Failed uploads
            // are skipped entirely.
            if (stamp.getStampGroupModelList() != null && stamp.getStampGroupModelList().size() > 0) {
                int totalStampGroup = stamp.getStampGroupModelList().size();
                for (int j = 0; j < totalStampGroup; j++) {
                    for (UploadModel uploadModel : uploadModelList) {
                        if (uploadModel.isUploadSuccess()) {
                            // Type 0 groups hold a cover model, whose real image url receives the
                            // key. Type 2 groups hold a picture model, whose real path receives
                            // it. Groups of any other type are left unchanged.
                            if (stamp.getStampGroupModelList().get(j).getType() == 0) {
                                if (stamp.getStampGroupModelList().get(j).getStampCoverModel() != null && stamp.getStampGroupModelList().get(j).getStampCoverModel().getSdCardPath().equals(uploadModel.getPath())) {
                                    stamp.getStampGroupModelList().get(j).getStampCoverModel().setRealImageUrl(uploadModel.getKey());
                                    // The break leaves only the upload loop, so each group takes
                                    // at most one key and the outer loop moves on. For example,
                                    // uploads [p1 ok with key k1, p2 failed] and groups [cover p1,
                                    // pic p2] give the cover k1 and leave the picture unchanged.
                                    break;
                                }
                            } else if (stamp.getStampGroupModelList().get(j).getType() == 2) {
                                if (stamp.getStampGroupModelList().get(j).getStampPicModel() != null && stamp.getStampGroupModelList().get(j).getStampPicModel().getSdCardPath().equals(uploadModel.getPath())) {
                                    stamp.getStampGroupModelList().get(j).getStampPicModel().setRealPath(uploadModel.getKey());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Saving happens only when the draft was found, and the draft ends up at index 0 even
            // if no path matched. No RefreshTask call is made here.
            stampModelList.add(0, stamp);
            PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                    new Gson().toJson(stampModelList).toString());
        }
    }

    /**
     * 更新邮票sdcard路径
     *
     * @param localStampId id
     * @param sdCardPath   sd卡地址
     * @param realPath     真实地址
     */
    public static void updateStampPathCacheByLocalId(String localStampId, String sdCardPath, String realPath) {
        // All three arguments must be non-empty, otherwise nothing is read or written.
        if (StringUtils.isEmpty(localStampId) || StringUtils.isEmpty(sdCardPath) || StringUtils.isEmpty(realPath)) {
            return;
        }
        StampModel stamp = null;

        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && stampModelList.get(i).getLocalStampId().equals(localStampId)) {
                stamp = stampModelList.get(i);
                stampModelList.remove(i);
                break;
            }
        }
        if (stamp != null) {
            if (stamp.getStampGroupModelList() != null && stamp.getStampGroupModelList().size() > 0) {
                int totalStampGroup = stamp.getStampGroupModelList().size();
                for (int j = 0; j < totalStampGroup; j++) {
                    // There is no break in this loop, so every type 0 or type 2 group whose local
                    // path equals sdCardPath gets realPath. For example, two picture groups
                    // pointing at one file both change.
                    if (stamp.getStampGroupModelList().get(j).getType() == 0) {
                        if (stamp.getStampGroupModelList().get(j).getStampCoverModel() != null && stamp.getStampGroupModelList().get(j).getStampCoverModel().getSdCardPath().equals(sdCardPath)) {
                            stamp.getStampGroupModelList().get(j).getStampCoverModel().setRealImageUrl(realPath);
                        }
                    } else if (stamp.getStampGroupModelList().get(j).getType() == 2) {
                        if (stamp.getStampGroupModelList().get(j).getStampPicModel() != null && stamp.getStampGroupModelList().get(j).getStampPicModel().getSdCardPath().equals(sdCardPath)) {
                            stamp.getStampGroupModelList().get(j).getStampPicModel().setRealPath(realPath);
                        }
                    }
                }
            }
            // The found draft is moved to index 0 and saved. An unknown id writes nothing.
            stampModelList.add(0, stamp);
            PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                    new Gson().toJson(stampModelList).toString());
        }
    }


    /**
     * 更新邮票id
     *
     * @param localStampId 开本地邮票的id
     * @param photoGalleryId   返回的邮票id
     */
    public static void updateStampIdCacheByLocalId(String localStampId, String photoGalleryId) {
        // Both ids must be non-empty, otherwise the stored list is left alone.
        if (StringUtils.isEmpty(localStampId) || StringUtils.isEmpty(photoGalleryId)) {
            return;
        }
        ArrayList<StampModel> stampModelList = getStampCache();
        if (stampModelList == null || stampModelList.isEmpty()) {
            stampModelList = new ArrayList<>();
        }
        int total = stampModelList.size();
        for (int i = 0; i < total; i++) {
            if (stampModelList.get(i) != null && !StringUtils.isEmpty(stampModelList.get(i).getLocalStampId())
                    && stampModelList.get(i).getLocalStampId().equals(localStampId)) {
                // Sets the gallery id on the first draft with the matching local id and keeps that
                // draft in its current position. The list is saved even if no draft matched.
                stampModelList.get(i).setPhotoGalleryId(photoGalleryId);
                break;
            }
        }
        PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp",
                new Gson().toJson(stampModelList).toString());

    }


    /**
     * 获得邮票背景带参数的缓存 必须有
     */
    public static ArrayList<StampCategoryModel> getStampCategoryCache() {
        // Unlike the readers that default to an empty list, this returns null when the entry is
        // empty, the code is not 200 or the list is null. Callers must check for null.
        String finding = PreferencesUtils.getString(BaseApplication.getInstance(), "stamp_category_list");
        if (!StringUtils.isEmpty(finding)) {
            BaseModel<StampCategoryModel> baseModel = new Gson().fromJson(finding, new TypeToken<BaseModel<StampCategoryModel>>() {
            }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                return baseModel.getList();
            }
        }

        return null;
    }

    /**
     * 获得邮票背景带参数的缓存 可以没有
     */
    public static ArrayList<StampCategoryModel> getStampCategoryCacheUnMain() {
        // Follows the same null-returning rule as getStampCategoryCache but uses its own key, so
        // the two category lists are stored and read independently.
        String finding = PreferencesUtils.getString(BaseApplication.getInstance(), "stamp_category_list_un_main");
        if (!StringUtils.isEmpty(finding)) {
            BaseModel<StampCategoryModel> baseModel = new Gson().fromJson(finding, new TypeToken<BaseModel<StampCategoryModel>>() {
            }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                return baseModel.getList();
            }
        }
        return null;
    }


    /**
     * 获得活动缓存
     */
    public static ArrayList<ActivityModel> getActivityCache() {
        // Also returns null, not an empty list, when nothing usable is stored.
        String finding = PreferencesUtils.getString(BaseApplication.getInstance(), "activity_list");
        if (!StringUtils.isEmpty(finding)) {
            BaseModel<ActivityModel> baseModel = new Gson().fromJson(finding, new TypeToken<BaseModel<ActivityModel>>() {
            }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                return baseModel.getList();
            }
        }
        return null;
    }


    /**
     * 根据分类id获得邮票列表的缓存
     */
    public static ArrayList<StampModel> getStampListCacheByCategoryId(String categoryId) {
        ArrayList<StampModel> stampModels = new ArrayList<>();
        // The key is the fixed prefix followed by the category id, so id "12" reads
        // "category_stamp_list12". A null id concatenates as the text null, giving
        // "category_stamp_listnull".
        String finding = PreferencesUtils.getString(BaseApplication.getInstance(), "category_stamp_list" + categoryId);
        if (!StringUtils.isEmpty(finding)) {
            BaseModel<StampModel> baseModel = new Gson().fromJson(finding, new TypeToken<BaseModel<StampModel>>() {
            }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                stampModels = baseModel.getList();
            }
        }
        return stampModels;
    }

    /**
     * 获取模板缓存
     *
     * @return
     */
    public static ArrayList<TemplateModel> getStampTemplatesCache() {
        // Returns an empty list unless a code-200 envelope with a non-null list is stored.
        ArrayList<TemplateModel> data = new ArrayList<>();
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_template");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<TemplateModel> responseModel = new Gson().fromJson(response, new TypeToken<BaseModel<TemplateModel>>() {
            }.getType());
            if (responseModel.getCode() == 200 && responseModel.getList() != null) {
                data = responseModel.getList();
            }
        }
        return data;
    }

    /**
     * 获取所有的券的列表
     *
     * @return
     */
    public static ArrayList<SellInfoModel> getSellInfoCache() {
        ArrayList<SellInfoModel> sellInfoModelList = new ArrayList<>();
        // Uses the same envelope check as the other list readers, here for SellInfoModel entries
        // under "cache_sell_info".
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_sell_info");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<SellInfoModel> sellInfoModelBaseModel = new Gson().fromJson(response, new TypeToken<BaseModel<SellInfoModel>>() {
            }.getType());
            if (sellInfoModelBaseModel.getCode() == 200 && sellInfoModelBaseModel.getList() != null) {
                sellInfoModelList = sellInfoModelBaseModel.getList();
            }
        }
        return sellInfoModelList;
    }

    /**
     * 获取所有的特形的列表
     *
     * @return
     */
    public static ArrayList<ShapeInfoModel> getShapeInfoCache() {
        ArrayList<ShapeInfoModel> sellInfoModelList = new ArrayList<>();
        // Reads "cache_shape_info" with ShapeInfoModel as the element type, with the same
        // empty-list fallback.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_shape_info");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<ShapeInfoModel> sellInfoModelBaseModel = new Gson().fromJson(response, new TypeToken<BaseModel<ShapeInfoModel>>() {
            }.getType());
            if (sellInfoModelBaseModel.getCode() == 200 && sellInfoModelBaseModel.getList() != null) {
                sellInfoModelList = sellInfoModelBaseModel.getList();
            }
        }
        return sellInfoModelList;
    }

    /**
     * 获取所有的产品的列表
     *
     * @return
     */
    public static ArrayList<ProductInfoModel> getProductInfoCache() {
        ArrayList<ProductInfoModel> sellInfoModelList = new ArrayList<>();
        // Reads "cache_product_info" with ProductInfoModel as the element type, with the same
        // empty-list fallback.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_product_info");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<ProductInfoModel> sellInfoModelBaseModel = new Gson().fromJson(response, new TypeToken<BaseModel<ProductInfoModel>>() {
            }.getType());
            if (sellInfoModelBaseModel.getCode() == 200 && sellInfoModelBaseModel.getList() != null) {
                sellInfoModelList = sellInfoModelBaseModel.getList();
            }
        }
        return sellInfoModelList;
    }


    /**
     * 获取所有的券的订单
     *
     * @return
     */
    public static ArrayList<OrderListModel> getOrderManagementCache() {
        ArrayList<OrderListModel> sellInfoModelList = new ArrayList<>();
        // Reads "order_management_list" as an envelope of OrderListModel entries.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "order_management_list");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<OrderListModel> baseModelObj = new Gson().fromJson(response, new TypeToken<BaseModel<OrderListModel>>() {
            }.getType());
            if (baseModelObj.getCode() == 200 && baseModelObj.getList() != null) {
                sellInfoModelList = baseModelObj.getList();
            }
        }
        return sellInfoModelList;
    }

    /**
     * 获取所有的产品的订单
     *
     * @return
     */
    public static ArrayList<ProductOrderListModel> getProductOrderManagementCache() {
        ArrayList<ProductOrderListModel> sellInfoModelList = new ArrayList<>();
        // Reads "product_order_management_list" as an envelope of ProductOrderListModel entries,
        // stored apart from the list read by getOrderManagementCache.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "product_order_management_list");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<ProductOrderListModel> baseModelObj = new Gson().fromJson(response, new TypeToken<BaseModel<ProductOrderListModel>>() {
            }.getType());
            if (baseModelObj.getCode() == 200 && baseModelObj.getList() != null) {
                sellInfoModelList = baseModelObj.getList();
            }
        }
        return sellInfoModelList;
    }

    /**
     * 获取城市
     *
     * @return
     */

    public static ArrayList<AddressModel> getCityList(StampCategoryModel stampCategoryModel) {

        ArrayList<AddressModel> cityList = new ArrayList<>();
        // stampCategoryModel must be non-null, because its category id is read to build the
        // per-category key. For example, category "5" reads "city_list5".
        String string = PreferencesUtils.getString(BaseApplication.getInstance(), "city_list" + stampCategoryModel.getCategoryId());
        if (!StringUtils.isEmpty(string)) {
            BaseModel<AddressModel> baseModel = new Gson().fromJson(string
                    , new TypeToken<BaseModel<AddressModel>>() {
                    }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                cityList = baseModel.getList();
            }
        }
        return cityList;
    }

    /**
     * 获取城市集合列表模型
     *
     * @param stampCategoryModel
     * @return
     */
    public static ArrayList<MyCityListModel> getMyCityList(StampCategoryModel stampCategoryModel) {
        ArrayList<MyCityListModel> cityList = new ArrayList<>();
        // Uses the same per-category key pattern with the "my_city_list" prefix, so the two city
        // lists for one category live under different keys.
        String string = PreferencesUtils.getString(BaseApplication.getInstance(), "my_city_list" + stampCategoryModel.getCategoryId());
        if (!StringUtils.isEmpty(string)) {
            BaseModel<MyCityListModel> baseModel = new Gson().fromJson(string
                    , new TypeToken<BaseModel<MyCityListModel>>() {
                    }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                cityList = baseModel.getList();
            }
        }
        return cityList;
    }

    /**
     * 获取分类
     *
     * @return
     */
    public static ArrayList<StampCategoryModel> getClassification() {
        ArrayList<StampCategoryModel> strArrayList =new ArrayList<>();
        // Reads the "classification" key. getTagTypeCache reads the same key with the same type,
        // so both methods return equal lists.
        String str = PreferencesUtils.getString(BaseApplication.getInstance(), "classification");
        if(!StringUtils.isEmpty(str)){
            BaseModel<StampCategoryModel> baseModel = new Gson().fromJson(str
                    , new TypeToken<BaseModel<StampCategoryModel>>() {
                    }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                strArrayList = baseModel.getList();
            }
        }
        return strArrayList;

    }

    public static ArrayList<FavoriteTypeModel> getFavoriteTypeCache(){
        ArrayList<FavoriteTypeModel> favoriteTypeModels =new ArrayList<>();
        // Returns an empty list unless a code-200 envelope with a non-null list is stored under
        // "cache_favorite_type_list".
        String str = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_favorite_type_list");
       if(!StringUtils.isEmpty(str)){
           BaseModel<FavoriteTypeModel> baseModel =
                   new Gson().fromJson(str,new TypeToken<BaseModel<FavoriteTypeModel>>(){}.getType());
              if(baseModel.getCode()==200 && baseModel.getList()!=null){
                  favoriteTypeModels =baseModel.getList();
              }
       }
       return favoriteTypeModels;
    }

    /**
     * 获取积木
     * @return
     */
    public static  ArrayList<StampBlockModel> getFavoriteImageListCache(){
        ArrayList<StampBlockModel> imgList = new ArrayList<>();
        // Parses "cache_favorite_image_list" as an envelope of StampBlockModel entries.
        String str = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_favorite_image_list");
         if(!StringUtils.isEmpty(str)){
             BaseModel<StampBlockModel> baseModel =
                     new Gson().fromJson(str,new TypeToken<BaseModel<StampBlockModel>>(){}.getType());
                if(baseModel.getCode()==200 && baseModel.getList()!=null){
                     imgList =baseModel.getList();
                 }
         }
         return imgList;
    }

    /**
     * 获取标签
     * @return
     */
    public static  ArrayList<StampCategoryModel> getTagTypeCache(){
        ArrayList<StampCategoryModel> strArrayList =new ArrayList<>();
        // Reads the same "classification" entry as getClassification.
        String str = PreferencesUtils.getString(BaseApplication.getInstance(), "classification");
        if(!StringUtils.isEmpty(str)){
            BaseModel<StampCategoryModel> baseModel = new Gson().fromJson(str
                    , new TypeToken<BaseModel<StampCategoryModel>>() {
                    }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                strArrayList = baseModel.getList();
            }
        }
        return strArrayList;
    }




    /**
     * 获取发现页banner缓存
     */
    public static ArrayList<ActivityModel> getBannerCache() {
        ArrayList<ActivityModel> activityModelList = new ArrayList<>();
        // Returns an empty list unless a code-200 envelope with a non-null list is stored under
        // "finding_banner_cache".
        String bannerStr = PreferencesUtils.getString(BaseApplication.getInstance(), "finding_banner_cache");
        if (!StringUtils.isEmpty(bannerStr)) {
            BaseModel<ActivityModel> bannerModelBaseModel = new Gson().fromJson(bannerStr, new TypeToken<BaseModel<ActivityModel>>() {
            }.getType());
            if (bannerModelBaseModel.getCode() == 200 && bannerModelBaseModel.getList() != null) {
                activityModelList = bannerModelBaseModel.getList();
            }
        }
        return activityModelList;
    }


    public static ArrayList<StampModel> getCategoryStampCache() {
        ArrayList<StampModel> stampModelList = new ArrayList<>();
        // Reads the same "stamp_category_list" entry as getStampCategoryCache but parses its list
        // elements as StampModel. It returns an empty list instead of null when nothing usable is
        // stored.
        String finding = PreferencesUtils.getString(BaseApplication.getInstance(), "stamp_category_list");
        if (!StringUtils.isEmpty(finding)) {
            BaseModel<StampModel> baseModel = new Gson().fromJson(finding, new TypeToken<BaseModel<StampModel>>() {
            }.getType());
            if (baseModel.getCode() == 200 && baseModel.getList() != null) {
                stampModelList = baseModel.getList();
            }
        }
        return stampModelList;
    }

    /**
     * 获取收藏的邮票缓存
     * @return
     */
    public static ArrayList<StampModel>getFavoriteStampData(){
        ArrayList<StampModel> stampModelArrayList = new ArrayList<>();
        // Reads "cache_stamp_my_data", which is a different key from "ceche_stamp_my_data" read by
        // getStampMyData, so the two methods return separate lists.
        String favoriteStampStr = PreferencesUtils.getString(BaseApplication.getInstance(),"cache_stamp_my_data");
        if(!StringUtils.isEmpty(favoriteStampStr)){
            BaseModel<StampModel> stampModelBaseModel = new Gson().fromJson(favoriteStampStr
                    ,new TypeToken<BaseModel<StampModel>>(){}.getType());
            if(stampModelBaseModel.getCode()==200&&stampModelBaseModel.getList()!=null){
                stampModelArrayList=stampModelBaseModel.getList();
            }
        }
        return stampModelArrayList;
    }


    /**
     * 获取旅游攻略的缓存
     * @return
     */

    public static ArrayList<TravelGuideModel> getTravelGuideData(){
        ArrayList<TravelGuideModel> travelGuideModelArrayList = new ArrayList<>();
        // Returns an empty list unless a code-200 envelope of TravelGuideModel entries is stored.
        String travelGuidStr = PreferencesUtils.getString(BaseApplication.getInstance(),"cache_travel_guide_list");
        if(!StringUtils.isEmpty(travelGuidStr)){
            BaseModel<TravelGuideModel> travelGuideModelBaseModel = new Gson().fromJson(travelGuidStr
                    ,new TypeToken<BaseModel<TravelGuideModel>>(){}.getType());
            if(travelGuideModelBaseModel.getCode()==200&&travelGuideModelBaseModel.getList()!=null){
                travelGuideModelArrayList =travelGuideModelBaseModel.getList();
            }
        }
        return travelGuideModelArrayList;
    }


    public static ArrayList<MapAddressModel> getHistoryAddressList(){
        ArrayList<MapAddressModel> mapAddressModelList = new ArrayList<>();
        // The history entry is a bare JSON array, not an envelope, so there is no code check. An
        // empty entry gives an empty list.
        String mapAddressStr =PreferencesUtils.getString(BaseApplication.getInstance(),"cache_history_address_list");
        if(!StringUtils.isEmpty(mapAddressStr)){
            mapAddressModelList =new Gson().fromJson(mapAddressStr ,new TypeToken<ArrayList<MapAddressModel>>() {
                        }.getType());
        }
        return mapAddressModelList;
    }






    /**
     * 重新编辑，编辑的数据会维护一次
     *
     * @param context
     * @param data
     */
    public static void saveStampReEditData(Context context, String data) {
        // Empty data is ignored, so this method cannot clear the entry. setStampReEditDataToNull
        // does that by writing an empty string.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        PreferencesUtils.putString(context, "cache_stamp_re_edit", data);
    }

    public static String getStampReEditData(Context context) {
        // Returns the raw stored JSON text, or an empty string when the entry is empty.
        String data = PreferencesUtils.getString(context, "cache_stamp_re_edit");
        if (!StringUtils.isEmpty(data)) {
            return data;
        }
        return "";
    }

    public static StampModel getStampReEditData() {
        // Parses the same "cache_stamp_re_edit" entry into a single StampModel. After
        // setStampReEditDataToNull has run, the entry is empty and this returns null.
        String data = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_stamp_re_edit");
        if (!StringUtils.isEmpty(data)) {
            return new Gson().fromJson(data, new TypeToken<StampModel>() {
            }.getType());
        }
        return null;
    }

    /**
     * 获取预览邮票
     * @return
     */

    public static StampModel getStampPreviewData(){
        // Returns null when no preview is stored, otherwise a StampModel parsed from the JSON that
        // saveStampPreviewData wrote.
        String str = PreferencesUtils.getString(BaseApplication.getInstance(),"cache_preview_stamp");
        if (!StringUtils.isEmpty(str)){
            return new Gson().fromJson(str,new TypeToken<StampModel>(){}.getType());
        }
        return null;
    }

    public static void saveStampPreviewData(Context context,String data){
        // Empty input is dropped, leaving any earlier preview in place.
        if(StringUtils.isEmpty(data)){
            return;
        }
        PreferencesUtils.putString(context,"cache_preview_stamp",data);
    }




    /**
     * 清除邮票重新编辑数据
     *
     * @param context
     */
    public static void setStampReEditDataToNull(Context context) {
        // Writes an empty string instead of removing the key. Both re-edit readers treat that the
        // same as a missing entry.
        PreferencesUtils.putString(context, "cache_stamp_re_edit", "");
    }

    /**
     * 缓存邮票富文本数据
     *
     * @param context
     * @param htmlText
     */
    public static void saveStampHtmlTextData(Context context, String htmlText) {
        // Empty text is skipped, so an earlier saved rich-text value stays in place.
        if (StringUtils.isEmpty(htmlText)) {
            return;
        }
        PreferencesUtils.putString(context, "cache_stamp_rich_edit_activity_html_text", htmlText);
    }


    public static void saveStampBlockTextData(Context context,String blockText){
        // Applies the same skip rule to the block text, which is kept under its own key.
        if(StringUtils.isEmpty(blockText)){
            return;
        }
        PreferencesUtils.putString(context,"cache_stamp_rich_edit_activity_block_text",blockText);
    }
    /**
     * 获取所有的券的地址信息列表
     *
     * @return
     */
    public static ArrayList<ShippingAddressModel> getShippingAddressCache() {
        ArrayList<ShippingAddressModel> sellInfoModelList = new ArrayList<>();
        // Returns an empty list unless a code-200 envelope of ShippingAddressModel entries is
        // stored.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_shipping_address_list");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<ShippingAddressModel> baseModelObj = new Gson().fromJson(response, new TypeToken<BaseModel<ShippingAddressModel>>() {
            }.getType());
            if (baseModelObj.getCode() == 200 && baseModelObj.getList() != null) {
                sellInfoModelList = baseModelObj.getList();
            }
        }
        return sellInfoModelList;
    }

    /**
     * 获取所有的子公司
     *
     * @return
     */
    public static ArrayList<BranchCompanyModel> getBranchCompanyModelCache() {
        ArrayList<BranchCompanyModel> branchCompanyModelList = new ArrayList<>();
        // Parses "cache_branch_company_list" with the same envelope check and empty-list fallback.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_branch_company_list");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<BranchCompanyModel> baseModelObj = new Gson().fromJson(response, new TypeToken<BaseModel<BranchCompanyModel>>() {
            }.getType());
            if (baseModelObj.getCode() == 200 && baseModelObj.getList() != null) {
                branchCompanyModelList = baseModelObj.getList();
            }
        }
        return branchCompanyModelList;
    }

    /**
     * 获取所有的地区
     *
     * @return
     */
    public static ArrayList<ConsigneeModel> getRegionListCache() {
        ArrayList<ConsigneeModel> sellInfoModelList = new ArrayList<>();
        // Parses "cache_region_list" into ConsigneeModel entries with the same envelope check.
        String response = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_region_list");
        if (!StringUtils.isEmpty(response)) {
            BaseModel<ConsigneeModel> baseModelObj = new Gson().fromJson(response, new TypeToken<BaseModel<ConsigneeModel>>() {
            }.getType());
            if (baseModelObj.getCode() == 200 && baseModelObj.getList() != null) {
                sellInfoModelList = baseModelObj.getList();
            }
        }
        return sellInfoModelList;
    }


    /**
     * 获取支付成功界面缓存
     */
    public static PaySuccessModel getPaySuccessModelCache() {
        // Starts with a newly built PaySuccessModel, so a missing entry yields a default object
        // rather than null. A stored value replaces it with the parsed model; this entry is a bare
        // object, not an envelope, so there is no code check.
        PaySuccessModel model = new PaySuccessModel();
        String str = PreferencesUtils.getString(BaseApplication.getInstance(), "cache_model_user_pay_success_cache");
        if (!StringUtils.isEmpty(str)) {
            model = new Gson().fromJson(str, new TypeToken<PaySuccessModel>() {
            }.getType());
        }
        return model;
    }
}
