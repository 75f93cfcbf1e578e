/*
 * Builds the parameter maps for the app's signed HTTP requests. Each static method starts from the
 * inherited base map, adds a whole-second timestamp, usually the access token kept in stored
 * preferences under "access_token", and its own endpoint fields. It also fills a second map with
 * the client name, the timestamp and the same fields, passes that map to Signature.getSign, and
 * stores the result under "sign" in the first map, which is what it returns. No state is kept
 * between calls: each call reads the clock and preferences again, so two calls with equal
 * arguments still differ in timestamp and sign. getGenerat alone uses the Net variants of the base
 * map and signer.
 */
package com.hotel.ddms.net;

import android.content.Context;
import android.os.Build;

import com.hotel.ddms.models.CardCompanyModel;
import com.hotel.ddms.models.CardPersonalModel;
import com.hotel.ddms.models.ShippingAddressModel;
import com.hotel.ddms.models.StampCoverModel;
import com.huaerlala.cu.utils.Base64;
import com.huaerlala.cu.utils.DeviceUtils;
import com.huaerlala.cu.utils.MD5;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.net.BaseRequestUtil;
import com.infrastructure.net.Signature;
import com.infrastructure.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Extends BaseRequestUtil only to reach its static helpers getBaseRequestParams and
 * getBaseRequestParamsNet. Every member here is static and the class holds no mutable state, so
 * methods can be called from any thread without setup.
 */
public class RequestUtil extends BaseRequestUtil {
	/**
	 * Put into the signature map under "client" by each method except getGenerat, which reads its
	 * client value back from its request map instead. No method in this class puts CLIENT into the
	 * request map itself.
	 */
	public static final String CLIENT = "Android";
	/**
	 * Page size for paged list requests, kept as a String so it goes into the String-valued
	 * request map and the signature map unchanged, e.g. pageNum "2" is always paired with pageSize
	 * "10".
	 */
	private static final String PAGE_SIZE = "10";
	private static final String BIG_PAGE_SIZE = "80";

	/**
	 * get the App common parameters
	 */
	public static Map<String, String> getRequestParams(Context context) {
		// The common parameters with no endpoint fields: the base map plus timestamp, accessToken
		// and sign. The endpoint-specific methods below repeat this same sequence and add their
		// own fields to both maps.
		Map<String, String> hashMap = getBaseRequestParams(context);
		// Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345. The same long
		// is used for the request map, as text, and for the signature map, so the value sent and
		// the value signed describe the same second.
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		// A missing stored token falls back to an empty string, so a user with no session still
		// gets a well-formed map with an empty accessToken instead of a missing key.
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		// Kept separate from the request map and typed Map<String, Object>, so values such as the
		// long timestamp can go in without conversion. Only what is put here is covered by the
		// sign.
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		// Computed after every signed field is in place; a field added to signatureParams after
		// this line would not affect the sign, and a field added only to hashMap is never covered
		// by it.
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Splash image parameters. height and appType go into both maps as given. No access token is
	 * read or sent here, so the sign covers only client, timestamp, height and appType, and the
	 * request works the same with or without a stored session.
	 */
	public static Map<String, String> getSplashImage(Context context,
			String height, String appType) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("height", height);
		hashMap.put("appType", appType);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("height", height);
		signatureParams.put("appType", appType);

		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same steps as getRequestParams with categoryId added to both maps. A null categoryId is
	 * stored as null in both, since HashMap accepts null values; how the signer treats it is
	 * decided in Signature.
	 */
	public static Map<String, String> getAccressByType(Context context,
			String categoryId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("categoryId", categoryId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("categoryId", categoryId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Parameters keyed by orderNumber. The number is passed through unchanged into both maps next
	 * to the stored token, so the caller must supply it in the form the server expects.
	 */
	public static Map<String, String> getPayOrder(Context context,
			String orderNumber) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderNumber", orderNumber);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("orderNumber", orderNumber);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Paged request. pageNum arrives already as a string and is sent verbatim, so any formatting
	 * is the caller's job, while pageSize is always PAGE_SIZE, e.g. pageNum "2" goes out with
	 * pageSize "10".
	 */
	public static Map<String, String> getRequestParamsPage(Context context,
			String pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("pageNum", pageNum);
		hashMap.put("pageSize", PAGE_SIZE);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("pageSize", PAGE_SIZE);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Like getRequestParamsPage plus a userId. userId is a separate field from accessToken: the
	 * token still comes from preferences, so both values are present and both are signed.
	 */
	public static Map<String, String> getRequestParamsPageByUserId(
			Context context, String userId, String pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("userId", userId);
		hashMap.put("pageNum", pageNum);
		hashMap.put("pageSize", PAGE_SIZE);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("userId", userId);
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("pageSize", PAGE_SIZE);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	// 获取某个分类下面的邮包
	public static Map<String, String> getStampByCategoryId(Context context,
			String categoryId, int pageNum) {
		// pageNum is an int here and becomes text through pageNum + "", e.g. 3 becomes "3", in
		// both maps. currentLat and currentLng are the stored home_lat and home_lng values with an
		// empty fallback, so without a stored location both go out as empty strings.
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("categoryId", categoryId);
		hashMap.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		hashMap.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		hashMap.put("pageNum", pageNum + "");
		hashMap.put("pageSize", PAGE_SIZE);

		Map<String, Object> signatureParams = new HashMap<String, Object>();
		// Fields go in here in a different order than in the request map. That makes no
		// difference, because HashMap keeps no insertion order; only the final set of keys and
		// values matters.
		signatureParams.put("categoryId", categoryId);
		signatureParams.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		signatureParams.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		signatureParams.put("pageNum", pageNum + "");
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * The int categoryScene becomes a string before going into either map, so the signature holds
	 * "2" rather than the Integer 2 when categoryScene is 2, matching the text actually sent.
	 */
	public static Map<String, String> getStampCategory(Context context,
			int categoryScene) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("categoryScene", categoryScene + "");
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("categoryScene", categoryScene + "");
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Takes categoryScene already as a string, unlike getStampCategory, and puts it into both maps
	 * unchanged; no number formatting happens here.
	 */
	public static Map<String, String> getActivityTypeOfFind(Context context,
			String categoryScene) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("categoryScene", categoryScene);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("categoryScene", categoryScene);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Paged request filtered by type. pageNum and type are taken as strings and sent verbatim,
	 * pageSize is the fixed PAGE_SIZE, and all three are mirrored into the signature map with the
	 * stored token.
	 */
	public static Map<String, String> getRocommundStamps(Context context,
			String type, String pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("pageNum", pageNum);
		hashMap.put("type", type);
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("type", type);
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * get the banner stamps
	 */
	public static Map<String, String> getBannerStamps(Context context,
			String pageNum) {
		// Uses the same keys as getRequestParamsPage, namely pageNum, pageSize and accessToken, so
		// for the same pageNum the two maps differ only in timestamp and sign, which depend on the
		// call time.
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("pageNum", pageNum);
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	// 全局搜索
	public static Map<String, String> getSearch(Context context,
			String keyWord, int pageNum) {
		// keyWord is sent as given, with this capitalisation as the key. pageNum is an int
		// converted with + "", so page 1 goes out as "1", and pageSize is fixed at PAGE_SIZE.
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("keyWord", keyWord);
		hashMap.put("pageNum", pageNum + "");
		hashMap.put("pageSize", PAGE_SIZE);

		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("keyWord", keyWord);
		signatureParams.put("pageNum", pageNum + "");
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;

	}

	/**
	 * photoGalleryIds is one string sent whole. Nothing here splits or checks it, so when several
	 * ids are passed, the separator between them is chosen by the caller.
	 */
	public static Map<String, String> delStampById(Context context,
			String photoGalleryIds) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryIds", photoGalleryIds);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryIds", photoGalleryIds);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Builds the largest request in this class from a StampCoverModel plus ten strings. Template
	 * id, real image url and title come from the model, whose getters are called directly, so the
	 * model must be non-null. The stored home address and coordinates are attached as the publish
	 * location. Optional fields are normalized the same way in both maps, except the shape and
	 * product infos noted further down.
	 */
	public static Map<String, String> getSendStamp(Context context,
			String photoGalleryStatus, StampCoverModel stampCoverModel,
			String photoGalleryBlockList, String photoGalleryId,
			String photoGalleryNameCards, String photoGalleryCategory,
			String photoGalleryIsPublic, String couponInfo,
			String photoGalleryShapeInfos, String activityIds,
			String photoGalleryProductInfos) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryTemplateId",
				stampCoverModel.getTemplateId());
		hashMap.put("photoGalleryCoverImagePath",
				stampCoverModel.getRealImageUrl());
		hashMap.put("photoGalleryName", stampCoverModel.getTitle());
		// couponInfo is sent only when it has content: an empty string, the literal "{}" and the
		// literal "null" all become "", e.g. an argument of "{}" is sent as an empty couponInfo.
		// The key is always present.
		if (!StringUtils.isEmpty(couponInfo) && !couponInfo.equals("{}")
				&& !couponInfo.equals("null"))
			hashMap.put("couponInfo", couponInfo);
		else
			hashMap.put("couponInfo", "");
		// photoGalleryId and activityIds are left out entirely when empty, rather than sent blank,
		// so the key set differs between calls with and without an id.
		if (!StringUtils.isEmpty(photoGalleryId))
			hashMap.put("photoGalleryId", photoGalleryId);
		if (!StringUtils.isEmpty(activityIds))
			hashMap.put("activityIds", activityIds);
		hashMap.put("photoGalleryPublishAddress",
				PreferencesUtils.getString(context, "home_address", ""));
		// When home_lat or home_lng is not stored, fixed fallback coordinates are used, so the
		// request always carries some latitude and longitude. The address above it falls back to
		// an empty string.
		hashMap.put("photoGalleryLat",
				PreferencesUtils.getString(context, "home_lat", "39.957459"));
		hashMap.put("photoGalleryLng",
				PreferencesUtils.getString(context, "home_lng", "116.43341"));

		// These five strings are put in unconditionally, so null or empty arguments are sent as
		// they are.
		hashMap.put("photoGalleryBlockList", photoGalleryBlockList);
		hashMap.put("photoGalleryStatus", photoGalleryStatus);
		hashMap.put("photoGalleryNameCards", photoGalleryNameCards);
		hashMap.put("photoGalleryCategory", photoGalleryCategory);
		hashMap.put("photoGalleryIsPublic", photoGalleryIsPublic);
		// The shape and product infos are replaced with "" when empty, so both keys are always
		// present in the request map.
		if (!StringUtils.isEmpty(photoGalleryShapeInfos))
			hashMap.put("photoGalleryShapeInfos", photoGalleryShapeInfos);
		else
			hashMap.put("photoGalleryShapeInfos", "");
		if (!StringUtils.isEmpty(photoGalleryProductInfos))
			hashMap.put("photoGalleryProductInfos", photoGalleryProductInfos);
		else
			hashMap.put("photoGalleryProductInfos", "");
		// The signature map repeats the request map's fields with the same values and conditions,
		// except for the last two keys.
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryTemplateId",
				stampCoverModel.getTemplateId());
		signatureParams.put("photoGalleryCoverImagePath",
				stampCoverModel.getRealImageUrl());
		signatureParams.put("photoGalleryName", stampCoverModel.getTitle());
		// Same coupon rule as in the request map, so both maps hold the same couponInfo for any
		// input, e.g. "null" becomes "" in each.
		if (!StringUtils.isEmpty(couponInfo) && !couponInfo.equals("{}")
				&& !couponInfo.equals("null"))
			signatureParams.put("couponInfo", couponInfo);
		else
			signatureParams.put("couponInfo", "");
		if (!StringUtils.isEmpty(photoGalleryId))
			signatureParams.put("photoGalleryId", photoGalleryId);
		if (!StringUtils.isEmpty(activityIds))
			signatureParams.put("activityIds", activityIds);
		signatureParams.put("photoGalleryPublishAddress",
				PreferencesUtils.getString(context, "home_address", ""));
		signatureParams.put("photoGalleryLat",
				PreferencesUtils.getString(context, "home_lat", "39.957459"));
		signatureParams.put("photoGalleryLng",
				PreferencesUtils.getString(context, "home_lng", "116.43341"));

		signatureParams.put("photoGalleryBlockList", photoGalleryBlockList);
		signatureParams.put("photoGalleryStatus", photoGalleryStatus);
		signatureParams.put("photoGalleryNameCards", photoGalleryNameCards);
		signatureParams.put("photoGalleryCategory", photoGalleryCategory);
		signatureParams.put("photoGalleryIsPublic", photoGalleryIsPublic);
		// Here the shape and product infos are added only when non-empty. When empty, the request
		// map carries the key with "" while the signature map has no entry for it.
		if (!StringUtils.isEmpty(photoGalleryShapeInfos))
			signatureParams.put("photoGalleryShapeInfos",
					photoGalleryShapeInfos);
		if (!StringUtils.isEmpty(photoGalleryProductInfos))
			signatureParams.put("photoGalleryProductInfos",
					photoGalleryProductInfos);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup by a single photoGalleryId. The id and the stored token go into both maps unchanged.
	 */
	public static Map<String, String> getStampDetailByIdParams(Context context,
			String photoGalleryId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryId", photoGalleryId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryId", photoGalleryId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Either model may be null, and a null model adds none of its fields to either map. For a
	 * non-null model, every field is put into the request map with "" in place of an empty value,
	 * so the request carries all ten company keys or all ten user keys.
	 */
	public static Map<String, String> getCardCreate(Context context,
			CardCompanyModel companyModel, CardPersonalModel personalModel) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		if (companyModel != null) {
			// The ternary turns an empty getter result into "", e.g. an empty company address is
			// sent as companyAddress="" instead of the key being dropped.
			hashMap.put(
					"companyAddress",
					StringUtils.isEmpty(companyModel.getCompanyAddress()) ? ""
							: companyModel.getCompanyAddress());
			hashMap.put(
					"companyAddressLat",
					StringUtils.isEmpty(companyModel.getCompanyAddressLat()) ? ""
							: companyModel.getCompanyAddressLat());
			hashMap.put(
					"companyAddressLng",
					StringUtils.isEmpty(companyModel.getCompanyAddressLng()) ? ""
							: companyModel.getCompanyAddressLng());
			hashMap.put(
					"companyDescription",
					StringUtils
							.isEmpty(companyModel.getCompanyDescription()) ? ""
							: companyModel.getCompanyDescription());
			hashMap.put("companyLogo",
					StringUtils.isEmpty(companyModel.getCompanyLogo()) ? ""
							: companyModel.getCompanyLogo());
			hashMap.put("companyName",
					StringUtils.isEmpty(companyModel.getCompanyName()) ? ""
							: companyModel.getCompanyName());
			hashMap.put("companyPhones",
					StringUtils.isEmpty(companyModel.getCompanyPhones()) ? ""
							: companyModel.getCompanyPhones());
			hashMap.put("companyRemark",
					StringUtils.isEmpty(companyModel.getCompanyRemark()) ? ""
							: companyModel.getCompanyRemark());
			hashMap.put(
					"companyWechatQrCode",
					StringUtils.isEmpty(companyModel.getCompanyWechatQrCode()) ? ""
							: companyModel.getCompanyWechatQrCode());
			hashMap.put(
					"companyHomePageUrl",
					StringUtils.isEmpty(companyModel.getCompanyHomePageUrl()) ? ""
							: companyModel.getCompanyHomePageUrl());
		}
		// The same rule for the personal model: with a non-null model, all ten user keys are sent
		// and empty values become "".
		if (personalModel != null) {
			hashMap.put(
					"userDescription",
					StringUtils.isEmpty(personalModel.getDescription()) ? ""
							: personalModel.getDescription());
			hashMap.put("userEmail",
					StringUtils.isEmpty(personalModel.getEmail()) ? ""
							: personalModel.getEmail());
			hashMap.put("userHeadPhoto",
					StringUtils.isEmpty(personalModel.getHeadPhoto()) ? ""
							: personalModel.getHeadPhoto());
			hashMap.put("userName",
					StringUtils.isEmpty(personalModel.getName()) ? ""
							: personalModel.getName());
			hashMap.put("userPhoneNumber",
					StringUtils.isEmpty(personalModel.getPhoneNumber()) ? ""
							: personalModel.getPhoneNumber());
			hashMap.put("userRemark",
					StringUtils.isEmpty(personalModel.getRemark()) ? ""
							: personalModel.getRemark());
			hashMap.put("userWechatQrCode",
					StringUtils.isEmpty(personalModel.getWechatQrCode()) ? ""
							: personalModel.getWechatQrCode());
			hashMap.put("userAddress",
					StringUtils.isEmpty(personalModel.getAddress()) ? ""
							: personalModel.getAddress());
			hashMap.put("userAddressLat",
					StringUtils.isEmpty(personalModel.getAddressLat()) ? ""
							: personalModel.getAddressLat());
			hashMap.put("userAddressLng",
					StringUtils.isEmpty(personalModel.getAddressLng()) ? ""
							: personalModel.getAddressLng());
		}
		// The signature map is built with its own checks rather than copied from hashMap, so its
		// key set can be smaller than the request's.
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));

		// Each model field is signed only when the model is non-null and the value non-empty, e.g.
		// a company with only a name signs companyName but sends all ten company keys, nine of
		// them as "".
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyAddress()))
			signatureParams.put("companyAddress",
					companyModel.getCompanyAddress());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyAddressLat()))
			signatureParams.put("companyAddressLat",
					companyModel.getCompanyAddressLat());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyAddressLng()))
			signatureParams.put("companyAddressLng",
					companyModel.getCompanyAddressLng());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyDescription()))
			signatureParams.put("companyDescription",
					companyModel.getCompanyDescription());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyLogo()))
			signatureParams.put("companyLogo", companyModel.getCompanyLogo());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyName()))
			signatureParams.put("companyName", companyModel.getCompanyName());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyPhones()))
			signatureParams
					.put("companyPhones", companyModel.getCompanyPhones());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyRemark()))
			signatureParams
					.put("companyRemark", companyModel.getCompanyRemark());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyHomePageUrl()))
			signatureParams.put("companyHomePageUrl",
					companyModel.getCompanyHomePageUrl());
		if (companyModel != null
				&& !StringUtils.isEmpty(companyModel.getCompanyWechatQrCode()))
			signatureParams.put("companyWechatQrCode",
					companyModel.getCompanyWechatQrCode());

		// Personal fields follow the same rule: signed only when the model exists and the value is
		// non-empty.
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getDescription()))
			signatureParams.put("userDescription",
					personalModel.getDescription());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getEmail()))
			signatureParams.put("userEmail", personalModel.getEmail());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getHeadPhoto()))
			signatureParams.put("userHeadPhoto", personalModel.getHeadPhoto());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getName()))
			signatureParams.put("userName", personalModel.getName());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getPhoneNumber()))
			signatureParams.put("userPhoneNumber",
					personalModel.getPhoneNumber());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getRemark()))
			signatureParams.put("userRemark", personalModel.getRemark());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getWechatQrCode()))
			signatureParams.put("userWechatQrCode",
					personalModel.getWechatQrCode());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getAddress()))
			signatureParams.put("userAddress", personalModel.getAddress());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getAddressLat()))
			signatureParams.put("userAddressLat", personalModel.getAddressLat());
		if (personalModel != null
				&& !StringUtils.isEmpty(personalModel.getAddressLng()))
			signatureParams.put("userAddressLng", personalModel.getAddressLng());

		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * check the App version
	 */
	public static Map<String, String> getCheckVersion(Context context) {
		// appName is the fixed literal "ddms" in both maps, so apart from the context this request
		// depends on no caller input.
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("appName", "ddms");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("appName", "ddms");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	public static Map<String, String> getSendCrashParams(Context context,
			String content) {
		// The report is Base64-encoded once, before either map is built, so the request and the
		// signature carry the same encoded text rather than the raw content.
		String encodeStr = Base64.encode(content);
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("content", encodeStr);
		// Device model and brand come from android.os.Build and the id from DeviceUtils. Each is
		// read again for the signature map.
		hashMap.put("mobileModel", Build.MODEL);
		hashMap.put("mobileBrand", Build.BRAND);
		hashMap.put("deviceId", DeviceUtils.getDeviceId());
		// The appName literal here is "TuJi", not the "ddms" used in getCheckVersion; the
		// signature map below uses the same literal.
		hashMap.put("appName", "TuJi");
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("content", encodeStr);
		signatureParams.put("mobileModel", Build.MODEL);
		signatureParams.put("mobileBrand", Build.BRAND);
		signatureParams.put("deviceId", DeviceUtils.getDeviceId());
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("appName", "TuJi");
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * No stored token is read here. userId is placed under both accessToken and userId in each
	 * map, so the sign is computed over that value under both keys.
	 */
	public static Map<String, String> getUserInfo(Context context,
			String userId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken", userId);
		hashMap.put("userId", userId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", userId);
		signatureParams.put("userId", userId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * to get share data
	 * 
	 * @param context
	 * @param resourceId
	 * @param resourceCategory
	 */
	public static Map<String, String> getShareData(Context context,
			String resourceId, String resourceCategory) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		// Unlike most methods here, a missing access_token falls back to "0" rather than "" in
		// both maps, so a user with no stored token sends accessToken="0".
		hashMap.put(
				"accessToken",
				PreferencesUtils.getString(context, "access_token", "0"));
		hashMap.put("resourceId", resourceId);
		hashMap.put("resourceCategory", resourceCategory);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", "0"));
		signatureParams.put("resourceId", resourceId);
		signatureParams.put("resourceCategory", resourceCategory);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * 分享好友免费领好礼
	 * 
	 * @param context
	 * @param participantId
	 * @param activityId
	 */
	public static Map<String, String> getFreeShareData(Context context,
			String participantId, String activityId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		// The stored access token is sent and signed under the key uid, not accessToken, and no
		// accessToken key is added at all. The fallback for a missing token is "".
		hashMap.put("uid",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("participantId", participantId);
		hashMap.put("activityId", activityId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("uid", PreferencesUtils.getString(context,
				"access_token", ""));
		signatureParams.put("participantId", participantId);
		signatureParams.put("activityId", activityId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Partial update. Nickname, profile photo, state message and gender are each added to both
	 * maps only when non-empty, so an empty argument leaves that field out, e.g. passing only a
	 * nickname sends just userNickname besides the token.
	 */
	public static Map<String, String> getUserInfoUpdate(Context context,
			String userNickname, String userProfilePhoto, String userGender,
			String userStateMessage) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		if (!StringUtils.isEmpty(userNickname))
			hashMap.put("userNickname", userNickname);
		if (!StringUtils.isEmpty(userProfilePhoto))
			hashMap.put("userProfilePhoto", userProfilePhoto);
		if (!StringUtils.isEmpty(userStateMessage))
			hashMap.put("userStateMessage", userStateMessage);
		if (!StringUtils.isEmpty(userGender))
			hashMap.put("userGender", userGender);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		if (!StringUtils.isEmpty(userNickname))
			signatureParams.put("userNickname", userNickname);
		if (!StringUtils.isEmpty(userProfilePhoto))
			signatureParams.put("userProfilePhoto", userProfilePhoto);
		if (!StringUtils.isEmpty(userStateMessage))
			signatureParams.put("userStateMessage", userStateMessage);
		if (!StringUtils.isEmpty(userGender))
			signatureParams.put("userGender", userGender);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Sends wechatAppId and wechatAppSecret as given. Here the timestamp goes into the signature
	 * map in its string form, timestamp + "", where getRequestParams puts the long itself; the
	 * request map holds the string form either way.
	 */
	public static Map<String, String> getBindWechatPublicNumber(Context context,
			String wechatAppId, String wechatAppSecret) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("wechatAppId", wechatAppId);
		hashMap.put("wechatAppSecret", wechatAppSecret);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("wechatAppId", wechatAppId);
		signatureParams.put("wechatAppSecret", wechatAppSecret);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * photoGalleryId is the only endpoint field. It is sent with the stored token, and the
	 * timestamp is signed in string form.
	 */
	public static Map<String, String> getSendWechatMessage(Context context,
			String photoGalleryId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryId", photoGalleryId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryId", photoGalleryId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Carries photoGalleryId and wechatName, both passed through unchanged and both mirrored into
	 * the signature map.
	 */
	public static Map<String, String> getPublicAndPerview(Context context,
			String photoGalleryId, String wechatName) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryId", photoGalleryId);
		hashMap.put("wechatName", wechatName);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryId", photoGalleryId);
		signatureParams.put("wechatName", wechatName);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Builds the same key set as getSendWechatMessage, namely photoGalleryId, the stored token and
	 * the string timestamp.
	 */
	public static Map<String, String> getSynchronizeWechatPublicNumber(
			Context context, String photoGalleryId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("photoGalleryId", photoGalleryId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("photoGalleryId", photoGalleryId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Carries a login account, password and message code for the stored session.
	 */
	public static Map<String, String> getBindPhoneNumResources(Context context,
			String loginAccount, String loginPassword, String messageCode) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("loginAccount", loginAccount);
		// The password never goes into either map as given: MD5.md5 digests it, and the digest is
		// computed again for the signature map. Both calls take the same input, so both maps hold
		// the same digest.
		hashMap.put("loginPassword", MD5.md5(loginPassword));
		hashMap.put("messageCode", messageCode);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("loginAccount", loginAccount);
		signatureParams.put("loginPassword", MD5.md5(loginPassword));
		signatureParams.put("messageCode", messageCode);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * userOpenId and userSource are sent as given with the stored token, and both are signed.
	 */
	public static Map<String, String> unBindThird(Context context,
			String userOpenId, String userSource) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("userOpenId", userOpenId);
		hashMap.put("userSource", userSource);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("userOpenId", userOpenId);
		signatureParams.put("userSource", userSource);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * All five third-party profile fields are put in unconditionally, unlike getUserInfoUpdate, so
	 * null or empty values go into both maps as they are.
	 */
	public static Map<String, String> bindThirdLogin(Context context,
			String userSource, String userOpenId, String userNickname,
			String userGender, String userProfilePhoto) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("userSource", userSource);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("userOpenId", userOpenId);
		hashMap.put("userNickname", userNickname);
		hashMap.put("userGender", userGender);
		hashMap.put("userProfilePhoto", userProfilePhoto);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("userSource", userSource);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("userOpenId", userOpenId);
		signatureParams.put("userNickname", userNickname);
		signatureParams.put("userGender", userGender);
		signatureParams.put("userProfilePhoto", userProfilePhoto);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Location-aware paged filter. categoryId, type, districtCode and level are passed through as
	 * strings, the stored home coordinates go along as currentLat and currentLng with an empty
	 * fallback, and pageSize is fixed at PAGE_SIZE.
	 */
	public static Map<String, String> getStampsByType(Context context,
			String categoryId, String type, String districtCode, String level,
			String pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("categoryId", categoryId);
		hashMap.put("districtCode", districtCode);
		hashMap.put("type", type);
		hashMap.put("level", level);
		hashMap.put("pageNum", pageNum);
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		hashMap.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");

		signatureParams.put("categoryId", categoryId);
		signatureParams.put("districtCode", districtCode);
		signatureParams.put("type", type);
		signatureParams.put("level", level);
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		signatureParams.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same fields and fallbacks as getStampsByType, with activityId in place of categoryId.
	 */
	public static Map<String, String> getStampsOfActivity(Context context,
			String activityId, String type, String districtCode, String level,
			String pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("activityId", activityId);
		hashMap.put("districtCode", districtCode);
		hashMap.put("type", type);
		hashMap.put("level", level);
		hashMap.put("pageNum", pageNum);
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		hashMap.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));

		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");

		signatureParams.put("activityId", activityId);
		signatureParams.put("districtCode", districtCode);
		signatureParams.put("type", type);
		signatureParams.put("level", level);
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("currentLat",
				PreferencesUtils.getString(context, "home_lat", ""));
		signatureParams.put("currentLng",
				PreferencesUtils.getString(context, "home_lng", ""));
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * userDistrictList is one string sent whole next to categoryId. Any list structure inside it
	 * is built by the caller, since nothing here parses it.
	 */
	public static Map<String, String> editDistrict(Context context,
			String categoryId, String userDistrictList) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("userDistrictList", userDistrictList);
		hashMap.put("categoryId", categoryId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");

		signatureParams.put("userDistrictList", userDistrictList);
		signatureParams.put("categoryId", categoryId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup keyed by activityId with the stored token. The timestamp is signed in string form.
	 */
	public static Map<String, String> getActivityState(Context context,
			String activityId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("activityId", activityId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));

		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("activityId", activityId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * categoryName is the only endpoint field and is sent verbatim, with no empty check, so an
	 * empty name still produces a signed request.
	 */
	public static Map<String, String> getCreateFavoriteType(Context context,
			String categoryName) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("categoryName", categoryName);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("categoryName", categoryName);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * ids is a single string passed through whole, as in getDeleteFavoriteImageByIds.
	 */
	public static Map<String, String> getDeleteFavoriteType(Context context,
			String ids) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("ids", ids);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("ids", ids);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Pairs id with resourceId. Both are sent and signed as given, with no check for empty values.
	 */
	public static Map<String, String> getSaveFavoriteImage(Context context,
			String id, String resourceId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("id", id);
		hashMap.put("resourceId", resourceId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("id", id);
		signatureParams.put("resourceId", resourceId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Note the parameter order: pageNum comes before id, so swapping them at a call site compiles
	 * but sends each value under the other key. pageSize is fixed at PAGE_SIZE.
	 */
	public static Map<String, String> getFavoriteImageByFavoriteTypeId(
			Context context, String pageNum, String id) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("pageNum", pageNum);
		hashMap.put("id", id);
		hashMap.put("pageSize", PAGE_SIZE);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("pageNum", pageNum);
		signatureParams.put("id", id);
		signatureParams.put("pageSize", PAGE_SIZE);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * ids is one string sent whole with the stored token.
	 */
	public static Map<String, String> getDeleteFavoriteImageByIds(
			Context context, String ids) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("ids", ids);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("ids", ids);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * The key here is keyword in lower case, unlike keyWord in getSearch. Each method signs the
	 * same spelling it sends.
	 */
	public static Map<String, String> getSearchFavoriteImage(Context context,
			String keyword) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("keyword", keyword);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("keyword", keyword);
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * tourismStrategyId is added only when non-empty, so an empty id leaves the key out of both
	 * maps. tourismStrategyImageList is checked only for null, so an empty string is still sent
	 * and signed. Name and block list are always added.
	 */
	public static Map<String, String> saveOrFixTravelGuide(Context context,
			String tourismStrategyId, String tourismStrategyName,
			String photoGalleryBlockList, String tourismStrategyImageList) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		if (!StringUtils.isEmpty(tourismStrategyId))
			hashMap.put("tourismStrategyId", tourismStrategyId);
		hashMap.put("tourismStrategyName", tourismStrategyName);
		hashMap.put("photoGalleryBlockList", photoGalleryBlockList);
		if (tourismStrategyImageList != null)
			hashMap.put("tourismStrategyImageList", tourismStrategyImageList);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		if (!StringUtils.isEmpty(tourismStrategyId))
			signatureParams.put("tourismStrategyId", tourismStrategyId);
		signatureParams.put("tourismStrategyName", tourismStrategyName);
		signatureParams.put("photoGalleryBlockList", photoGalleryBlockList);
		if (tourismStrategyImageList != null)
			signatureParams.put("tourismStrategyImageList",
					tourismStrategyImageList);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * tourismStrategyIds is one string sent whole with the stored token.
	 */
	public static Map<String, String> getDeleteTravelGuideByIds(
			Context context, String tourismStrategyIds) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("tourismStrategyIds", tourismStrategyIds);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("tourismStrategyIds", tourismStrategyIds);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup by one tourismStrategyId with the stored token.
	 */
	public static Map<String, String> getTravelGuideById(Context context,
			String tourismStrategyId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("tourismStrategyId", tourismStrategyId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("tourismStrategyId", tourismStrategyId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Keyed by orderNumber, like getPayOrder, with the timestamp signed in string form.
	 */
	public static Map<String, String> cancelOrder(Context context,
			String orderNumber) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderNumber", orderNumber);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderNumber", orderNumber);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same key set as cancelOrder: orderNumber plus the stored token.
	 */
	public static Map<String, String> orderDetails(Context context,
			String orderNumber) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderNumber", orderNumber);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderNumber", orderNumber);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * int pageNum is converted with + "", e.g. 4 becomes "4", and is paired with the fixed
	 * PAGE_SIZE in both maps.
	 */
	public static Map<String, String> getOrderList(Context context, int pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("pageNum", pageNum + "");
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("pageNum", pageNum + "");
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Keyed by orderId, not the orderNumber that cancelOrder and orderDetails use.
	 */
	public static Map<String, String> deleteOrder(Context context, String orderId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderId", orderId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderId", orderId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same key set and page conversion as getOrderList.
	 */
	public static Map<String, String> getProductOrderList(Context context,
			int pageNum) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("pageNum", pageNum + "");
		hashMap.put("pageSize", PAGE_SIZE);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("pageNum", pageNum + "");
		signatureParams.put("pageSize", PAGE_SIZE);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Uses getBaseRequestParamsNet and Signature.getSignNet instead of the usual pair, and sends
	 * no access token. The signed client, timestamp, mac and v values are read back from the
	 * request map, so they match what is sent; if the base map has no such key, get returns null
	 * and null goes into the signature map.
	 */
	public static Map<String, String> getGenerat(Context context, String url,
			String categories, String customerId) {
		Map<String, String> hashMap = getBaseRequestParamsNet(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("url", url);
		hashMap.put("categories", categories);
		hashMap.put("customerId", customerId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", hashMap.get("client"));
		// timestamp is read back as the string stored a few lines above, so the signature sees the
		// text form, not the long.
		signatureParams.put("timestamp", hashMap.get("timestamp"));
		signatureParams.put("mac", hashMap.get("mac"));
		signatureParams.put("v", hashMap.get("v"));
		signatureParams.put("url", url);
		signatureParams.put("categories", categories);
		signatureParams.put("customerId", customerId);
		String sign = Signature.getSignNet(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup by one customerConsigneeId with the stored token.
	 */
	public static Map<String, String> getShippingAddressById(Context context,
			String customerConsigneeId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("customerConsigneeId", customerConsigneeId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("customerConsigneeId", customerConsigneeId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * model must be non-null, since its getters are called for every field. Each field is sent
	 * even when empty, and areaId is filled from getAreaName() in both maps.
	 */
	public static Map<String, String> saveConsignee(Context context, ShippingAddressModel model) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("address", model.getAddress());
		hashMap.put("areaId", model.getAreaName());
		hashMap.put("cityId", model.getCityId());
		hashMap.put("contactMobile", model.getContactMobile());
		hashMap.put("contactName", model.getContactName());
		hashMap.put("customerConsigneeId",
				model.getCustomerConsigneeId() );
		hashMap.put("provinceId", model.getProvinceId());

		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("address", model.getAddress());
		signatureParams.put("cityId", model.getCityId());
		signatureParams.put("contactMobile", model.getContactMobile());
		signatureParams.put("contactName", model.getContactName());
		signatureParams.put("customerConsigneeId",
				model.getCustomerConsigneeId());
		signatureParams.put("areaId", model.getAreaName());
		signatureParams.put("provinceId",  model.getProvinceId());

		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		Timber.e("params", hashMap.toString());
		return hashMap;
	}

	/**
	 * Keyed by customerConsigneeId, like getShippingAddressById, with the same key set.
	 */
	public static Map<String, String> delShippingAddressById(Context context,
			String customerConsigneeId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("customerConsigneeId", customerConsigneeId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("customerConsigneeId", customerConsigneeId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same key set as delShippingAddressById: customerConsigneeId plus the stored token.
	 */
	public static Map<String, String> setDefaultShippingAddressById(
			Context context, String customerConsigneeId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("customerConsigneeId", customerConsigneeId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("customerConsigneeId", customerConsigneeId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * The key is keywords, plural. It is sent and signed as given, with no empty check.
	 */
	public static Map<String, String> getSellInfoOrSearchSellInfoByIdAndKeywords(
			Context context, String keywords) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("keywords", keywords);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("keywords", keywords);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup by orderId with the stored token, with the timestamp signed as a long.
	 */
	public static Map<String, String> getProductOrderDetails(Context context,
			String orderId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("orderId", orderId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("orderId", orderId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * userCancleRemark is the key spelling used in both maps. Changing it in one map only would
	 * leave the remark unsigned, or leave a signed field the request lacks.
	 */
	public static Map<String, String> cancelProductOrder(Context context,
			String orderId, String userCancleRemark) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderId", orderId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("userCancleRemark", userCancleRemark);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderId", orderId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("userCancleRemark", userCancleRemark);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * orderType comes from the caller and is sent next to orderId. Both are mirrored into the
	 * signature map.
	 */
	public static Map<String, String> autoCancelProductOrder(Context context,
			String orderId, String orderType) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderId", orderId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("orderType", orderType);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderId", orderId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("orderType", orderType);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Keyed by orderId with the stored token, with the timestamp signed in string form.
	 */
	public static Map<String, String> confirmDelivery(Context context,
			String orderId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderId", orderId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderId", orderId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Same key set as confirmDelivery: orderId plus the stored token.
	 */
	public static Map<String, String> deleteProductOrder(Context context,
			String orderId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("orderId", orderId);
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("orderId", orderId);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Nine caller strings go into both maps unchanged, with no empty checks. shopOrderConsignee
	 * and shopOrderLine are single strings, so any structure inside them is built by the caller.
	 */
	public static Map<String, String> saveShopOrder(Context context,
			String arrivalTimeStr, String deliveryRoom, String deliveryType,
			String payType, String remark, String hotelId, String shopId,
			String shopOrderConsignee, String shopOrderLine) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("arrivalTimeStr", arrivalTimeStr);
		hashMap.put("deliveryRoom", deliveryRoom);
		hashMap.put("deliveryType", deliveryType);
		hashMap.put("payType", payType);
		hashMap.put("remark", remark);
		hashMap.put("shopId", shopId);
		hashMap.put("hotelId", hotelId);
		hashMap.put("shopOrderConsignee", shopOrderConsignee);
		hashMap.put("shopOrderLine", shopOrderLine);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("timestamp", timestamp + "");
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("arrivalTimeStr", arrivalTimeStr);
		signatureParams.put("deliveryRoom", deliveryRoom);
		signatureParams.put("deliveryType", deliveryType);
		signatureParams.put("payType", payType);
		signatureParams.put("remark", remark);
		signatureParams.put("hotelId", hotelId);
		signatureParams.put("shopId", shopId);
		// client is put late in this method, but since HashMap keeps no insertion order, the
		// signature map ends up the same as if it had been put first.
		signatureParams.put("client", CLIENT);
		signatureParams.put("shopOrderConsignee", shopOrderConsignee);
		signatureParams.put("shopOrderLine", shopOrderLine);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}

	/**
	 * Lookup by productId with the stored token, with the timestamp signed as a long.
	 */
	public static Map<String, String> productDetailsById(Context context,
			String productId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("productId", productId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("productId", productId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}
	
	/**
	 * hotelId is the only endpoint field. It is sent with the stored token, and both are signed.
	 */
	public static Map<String, String> getListBranchCompanyByHotelId(Context context,
			String hotelId) {
		Map<String, String> hashMap = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		hashMap.put("timestamp", timestamp + "");
		hashMap.put("accessToken",
				PreferencesUtils.getString(context, "access_token", ""));
		hashMap.put("hotelId", hotelId);
		Map<String, Object> signatureParams = new HashMap<String, Object>();
		signatureParams.put("client", CLIENT);
		signatureParams.put("timestamp", timestamp);
		signatureParams.put("accessToken", PreferencesUtils.getString(
				context, "access_token", ""));
		signatureParams.put("hotelId", hotelId);
		String sign = Signature.getSign(signatureParams);
		hashMap.put("sign", sign);
		return hashMap;
	}
}
