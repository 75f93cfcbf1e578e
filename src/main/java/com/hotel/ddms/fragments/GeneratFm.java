/*
 * Lets the user turn a copied link into a stamp. The URL field is filled from the clipboard when
 * data is set and again on every resume, and a four-column grid of stamp categories is loaded from
 * the server. The generate button posts the link, the chosen category and the stored access token.
 * A successful response yields a note id in photoGalleryId, which drives a second request for the
 * stamp detail; that detail is cached as JSON, the preview screen is opened and the hosting
 * activity finishes. All requests share the base fragment's subscription field and progress
 * dialog.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.GeneratActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.adapters.GeneratCategoryAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.GeneratModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.NetworkNet;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.ClipboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.RegexUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.huaerlala.cu.utils.StringUtils;
import com.huaerlala.cu.utils.ToastUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GeneratFm extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the category grid and the user's current pick, which generatStart reads through
     * getSelctedCategory.
     */
    private GeneratCategoryAdapter adapter;
    private EditText urlEt;
    private SuperRecyclerView categorySrv;
    /**
     * Starts empty and is handed to the adapter in initView; loadData later points this field at
     * the server list, which is also appended to the adapter.
     */
    private List<StampCategoryModel> dataList = new ArrayList<>();
    private StampModel preEditStampModel;
    /**
     * Note id returned by a successful generate call; loadStampDetailById sends it, so it must be
     * set before that method runs.
     */
    private String photoGalleryId;

    @Override
    protected int initLayoutId() {
        return R.layout.generat;
    }

    @Override
    protected void initView(View v) {
        setTitleText((TextView) v.findViewById(R.id.title_tv),getString(R.string.generat_stamp));
        urlEt = (EditText) v.findViewById(R.id.url_et);
        categorySrv = (SuperRecyclerView) v.findViewById(R.id.category_srv);
        // Four columns per row; the height calculation in loadData divides by this same count.
        categorySrv.setLayoutManager(new GridLayoutManager(mainGroup, 4));
        adapter = new GeneratCategoryAdapter(mainGroup, this, dataList);
        categorySrv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View v) {
        v.findViewById(R.id.generat_bt).setOnClickListener(this);
        v.findViewById(R.id.clear_bt).setOnClickListener(this);
        v.findViewById(R.id.paste_bt).setOnClickListener(this);
        v.findViewById(R.id.common_back).setOnClickListener(this);
        v.findViewById(R.id.copy_link_help_tv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Only a non-empty string that passes the URL check replaces the field, so unrelated
        // clipboard text is ignored; the cursor is then moved to the end of the inserted link.
        if (ClipboardUtils.getText() != null) {
            String url = ClipboardUtils.getText().toString();
            if (!StringUtils.isEmpty(url) && RegexUtils.isURL(url)) {
                urlEt.setText(url);
                urlEt.setSelection(url.length());
            }
        }
        // The category list is fetched once here, while onResume refreshes only the URL field.
        loadData();
    }

    @Override
    public void setData(Object... values) {
        super.setData(values);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.generat_bt) {//生成水印
            generatStart();

        } else if (v.getId() == R.id.copy_link_help_tv) {
            mainGroup.addFragment(new GeneratHelpFm());

        } else if (v.getId() == R.id.common_back) {
            // Closes the whole hosting activity rather than popping this fragment.
            AppManager.getAppManager().finishActivity(GeneratActivity.class);

        } else if (v.getId() == R.id.clear_bt) {
            urlEt.setText("");

        } else if (v.getId() == R.id.paste_bt) {
            // Three outcomes: missing and empty clipboard text both show the empty-clipboard
            // toast, non-URL text shows the invalid-link toast, and only a valid link is written
            // into the field.
            if (ClipboardUtils.getText() != null) {
                String url = ClipboardUtils.getText().toString();
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showShort(getString(R.string.clipboard_null));
                    return;
                }

                if (!RegexUtils.isURL(url)) {
                    ToastUtils.showShort(getString(R.string.clipboard_url_failed));
                    return;
                }

                urlEt.setText(url);
                urlEt.setSelection(url.length());

            } else {
                ToastUtils.showShort(getString(R.string.clipboard_null));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the clipboard prefill each time the fragment returns to the foreground, so a
        // link copied elsewhere appears without pressing paste; it overwrites whatever the field
        // held.
        if (ClipboardUtils.getText() != null) {
            String url = ClipboardUtils.getText().toString();
            if (!StringUtils.isEmpty(url) && RegexUtils.isURL(url)) {
                urlEt.setText(url);
                urlEt.setSelection(url.length());
            }
        }
    }

    /**
     * Checks run in the order link present, link well formed, category chosen; the first failure
     * shows its toast and returns before any network call.
     */
    private void generatStart() {
        String url = urlEt.getText().toString();
        if (StringUtils.isEmpty(url)) {
            ToastUtils.showShort(R.string.url_empty);
            return;
        }

        if (!RegexUtils.isURL(url)) {
            ToastUtils.showShort(R.string.url_failed);
            return;
        }

        String categoryId = adapter.getSelctedCategory();
        if (StringUtils.isEmpty(categoryId)) {
            ToastUtils.showShort(R.string.category_empty);
            return;
        }

        showProgressDialog(getResources().getString(R.string.loading));
        // Falls back to an empty string when no token is stored, and the request is still sent.
        String token = PreferencesUtils.getString(mainGroup, "access_token", "");
        // Drops any request held in the shared subscription field before that field is
        // overwritten.
        unsubscribe();
        // Work runs on the IO scheduler and callbacks arrive on the main thread, so the observer
        // methods can touch views and toasts directly.
        subscription = NetworkNet.getGeneratApi().getGenerat(
                RequestUtil.getGenerat(mainGroup, url, categoryId, token)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel<GeneratModel>>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                ToastUtils.showShort(getString(R.string.get_content_error) + " : " + e.getMessage());
            }

            @Override
            public void onNext(BaseModel<GeneratModel> model) {
                cancelProgressDialog();
                // Success needs both code 200 and a data body; otherwise the server message is
                // shown, or, when it is empty, the generic error text followed by ", code = 500"
                // for a 500 response.
                if (model.getCode() == 200 && model.getData() != null) {
                    if (ClipboardUtils.getText() != null) {
                        // Replacing the clipboard text with an empty string keeps onResume and
                        // setData from writing this already-used link back into the field.
                        ClipboardUtils.copyText("");//清空剪切板
                    }
                    photoGalleryId = model.getData().getNoteId();
                    // Starts the second step, which shows the progress dialog again right after it
                    // was dismissed above.
                    loadStampDetailById();

                } else {
                    ToastUtils.showShort(StringUtils.isEmpty(model.getMessage()) ? (getString(R.string.get_content_error) + ", code = " + model.getCode()) : model.getMessage());
                }
            }
        });
    }

    private void loadData() {
        showProgressDialog(getResources().getString(R.string.loading));
        // Errors only close the dialog, leaving the grid empty and showing no message.
        subscription = Network.getStampApi().getStampCategoryList(RequestUtil.getStampCategory(mainGroup, 1)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();
                        if (model.getCode() == 200) {
                            dataList = model.getList();
                            ViewGroup.LayoutParams lp = categorySrv.getLayoutParams();
                            // Height is set from the row count, which is the category count
                            // divided by four and rounded up: 10 categories give 10 / 4 = 2 plus
                            // one for the remainder 2, so 3 rows of 30 dp each.
                            int rowCount = dataList.size() / 4;
                            rowCount += dataList.size() % 4 > 0 ? 1 : 0;
                            lp.height = rowCount * ScreenUtils.dip2px(mainGroup, 30);
                            categorySrv.setLayoutParams(lp);
                            // The adapter receives the list only after the new height is applied.
                            adapter.addData(dataList);
                        } else {
                            ToastUtils.showShort(getString(R.string.get_stamp_category_error) + ", code = " + model.getCode());
                        }
                    }
                });
    }

    private void loadStampDetailById() {
        showProgressDialog(getString(R.string.loading));
        unsubscribe();
        // Sends photoGalleryId, which generatStart's success callback set just before calling this
        // method.
        subscription = Network.getStampApi().getStampDetailById(RequestUtil.getStampDetailByIdParams(mainGroup, photoGalleryId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<StampModel>>() {

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // An error screen is added only if none is in the fragment stack or the
                        // existing one is hidden, which avoids stacking duplicates; it receives
                        // the error message and the value 1.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(
                                    new NetWorkErrorFm(),
                                    new Object[]{
                                            e.getMessage(),
                                            Integer.valueOf(1)
                                    });
                        }
                    }

                    @Override
                    public void onNext(BaseModel<StampModel> model) {
                        // The progress dialog in this observer is closed only by onCompleted or
                        // onError.
                        if (model.getCode() == 200) {
                            StampModel data = model.getData();
                            if (data != null) {
                                preEditStampModel = data;
                                // The stamp reaches the preview screen through the cache, not the
                                // Intent, which carries no extras; it is written before the
                                // activity is opened, and the host then finishes so back does not
                                // return here.
                                Intent in = new Intent(mainGroup, StampPreviewActivity.class);
                                StampCacheUtil.saveStampPreviewData(mainGroup, new Gson().toJson(data));
                                mainGroup.openActivity(in);
                                mainGroup.finish();

                            } else {
                                ToastUtils.showShort(getString(R.string.no_data));
                            }
                        } else {
                            // Non-200 codes show the server message as it is, with no fallback
                            // text.
                            ToastUtils.showShort(model.getMessage());
                        }
                    }
                });
    }
}
