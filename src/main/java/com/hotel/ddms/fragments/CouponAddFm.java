/*
 * Edits a coupon's title, applicable time, usage condition and usage method, and redraws a preview
 * card as the user types. Four text watchers copy each input into the shared model and then call
 * refreshPreview(), which also reads the colour chosen in a six-column swatch grid through the
 * adapter's selected position. The model is either the one a caller passed in through
 * setData(Object...), or a fresh one filled with example strings; when it has no full logo path,
 * the company logo is fetched from the network. Submit, delete and back each hand a model or null
 * to a StampEditFm found on the stack, then pop and remove this fragment.
 */
package com.hotel.ddms.fragments;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.CouponBackgroundColorAdapter;
import com.hotel.ddms.models.CouponBackgroundColorItemModel;
import com.hotel.ddms.models.CouponInfoModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 优惠券信息设置
 */
public class CouponAddFm extends BaseFragment implements View.OnClickListener {
    private EditText couponTitleEt, couponTimeEt, couponConditionEt, couponMethodEt;
    private TextView couponShowMethodTv, couponShowConditionTv, couponShowTimeTv, couponShowTitleTv;
    private SuperRecyclerView backgroundColorSrv;
    private CouponBackgroundColorAdapter adapter;
    private View couponLogoBackground;
    private TextView couponLogoWordTv;
    private RelativeLayout couponShowPreviewRl;
    /**
     * model is what the inputs and preview work on; temModel keeps the caller's model, and when
     * present setData() makes model the same object, so typing changes the caller's instance.
     */
    private CouponInfoModel model, temModel;

    @Override
    protected int initLayoutId() {
        return R.layout.add_coupon_info;
    }

    @Override
    protected void initView(View mainView) {
        setTitle(mainView.findViewById(R.id.title_tv),getString(R.string.add_coupon_info));
        couponTitleEt = (EditText) mainView.findViewById(R.id.coupon_title_et);
        couponTimeEt = (EditText) mainView.findViewById(R.id.coupon_time_tv);
        couponConditionEt = (EditText) mainView.findViewById(R.id.coupon_condition_tv);
        couponMethodEt = (EditText) mainView.findViewById(R.id.coupon_method_tv);

        couponShowTitleTv = (TextView) mainView.findViewById(R.id.coupon_show_title_tv);
        couponShowTimeTv = (TextView) mainView.findViewById(R.id.coupon_show_time_tv);
        couponShowConditionTv = (TextView) mainView.findViewById(R.id.coupon_show_condition_tv);
        couponShowMethodTv = (TextView) mainView.findViewById(R.id.coupon_show_method_tv);

        backgroundColorSrv = (SuperRecyclerView) mainView.findViewById(R.id.coupon_background_color_srv);
        couponLogoBackground = mainView.findViewById(R.id.coupon_logo_background_view);
        couponLogoWordTv = (TextView) mainView.findViewById(R.id.coupon_logo_word_tv);
        couponShowPreviewRl = (RelativeLayout) mainView.findViewById(R.id.coupon_show_preview_rl);

        // Each input gets a length limit and a message from resources: 32 for the title, 600 for
        // the three longer texts.
        AddLengthFilterUtils.lengthFilter(mainGroup, couponTitleEt, 32, mainGroup.getString(R.string.title_too_long_16));
        AddLengthFilterUtils.lengthFilter(mainGroup, couponTimeEt, 600, mainGroup.getString(R.string.context_so_much));
        AddLengthFilterUtils.lengthFilter(mainGroup, couponConditionEt, 600, mainGroup.getString(R.string.context_so_much));
        AddLengthFilterUtils.lengthFilter(mainGroup, couponMethodEt, 600, mainGroup.getString(R.string.context_so_much));

        adapter = new CouponBackgroundColorAdapter(this, new CouponBackgroundColorItemModel(this));
        backgroundColorSrv.setAdapter(adapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backgroundColorSrv.getLayoutParams();
        // -1 is MATCH_PARENT, so the grid spans the full width.
        params.width = -1;
        // Rows are the ceiling of swatch count over six; for example 8 colours gives 8 % 6 = 2, so
        // 8 / 6 + 1 = 2 rows, while 12 colours gives exactly 2.
        int rowCount = adapter.getModel().getBackgroundColor().length % 6 == 0 ?
                adapter.getModel().getBackgroundColor().length / 6 :
                adapter.getModel().getBackgroundColor().length / 6 + 1;
        // Height is fixed at 50dp per row so every row of swatches fits; the divisor 6 above must
        // match the grid's span count below.
        params.height = rowCount * ScreenUtils.dip2px(mainGroup, 50);
        backgroundColorSrv.setLayoutManager(new GridLayoutManager(mainGroup, 6));
        backgroundColorSrv.setLayoutParams(params);

    }

    @Override
    protected void initEvent(View mainView) {
        mainView.findViewById(R.id.common_back).setOnClickListener(this);
        mainView.findViewById(R.id.delete_tv).setOnClickListener(this);
        mainView.findViewById(R.id.submit_tv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // A fresh model is made on every call, so nothing from an earlier run carries over unless
        // a model was passed in.
        model = new CouponInfoModel();

        // When a colour was already chosen, its index in the colour array becomes both the
        // selected and old selected position; an unknown colour leaves the adapter's default
        // selection.
        if (temModel != null) {
            model = temModel;
            if (!StringUtils.isEmpty(model.getCouponBackgroundColor())) {
                for (int i = 0; i < getResources().getStringArray(R.array.coupon_background_color).length; i++) {
                    String color = getResources().getStringArray(R.array.coupon_background_color)[i];
                    if (color.equals(model.getCouponBackgroundColor())) {
                        adapter.getModel().setSelectedPosition(i);
                        adapter.getModel().setOldSelectedPosition(i);
                        break;
                    }
                }
            }
        } else {
            // With no passed model, the fresh one gets the example strings and the first colour.
            initData();
        }
        // Watchers are attached before the inputs are filled, so filling them already runs the
        // watchers, writes the text back into the model and draws the preview.
        initInputToShow();
        initEditText();
        // A passed model with a full logo path needs only a redraw; any other case asks the server
        // for the logo.
        if (temModel != null && !StringUtils.isEmpty(temModel.getCompanyLogoPathFull())) {
            refreshPreview();
        } else {
            loadLogoData();
        }
    }

    @Override
    public void setData(Object... data) {
        super.setData(data);
        // Only the first argument is read, and it must be a CouponInfoModel or the cast throws
        // ClassCastException.
        if (data != null && data.length > 0) {
            temModel = (CouponInfoModel) data[0];
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit pops this fragment from the back stack and then removes it from the manager.
        AppFragmentManager.getAppManager().popBackStackFragment(CouponAddFm.class);
        AppFragmentManager.getAppManager().removeFragment(CouponAddFm.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                // Back sends temModel, which is null when nothing was passed and otherwise the
                // same object as model.
                editDone(temModel);
                AppFragmentManager.getAppManager().popBackStackFragment(CouponAddFm.class);
                AppFragmentManager.getAppManager().removeFragment(CouponAddFm.class);
                break;
            case R.id.delete_tv:
                // Delete asks for confirmation first; cancelling leaves everything as it was.
                new MaterialDialog.Builder(mainGroup)
                        .title(R.string.title_tip)
                        .content(R.string.coupon_delete_confirm)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.submit)
                        .positiveColorRes(R.color.dark_gray)
                        .negativeColorRes(R.color.dark_gray)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The model is reset to the examples, the inputs are refilled
                                // (rerunning the watchers), the swatch grid gets a fresh colour
                                // model, the preview is redrawn, and null is sent so the stamp
                                // screen drops its coupon.
                                initData();
                                initEditText();
                                adapter.notifyDataSetChanged(new CouponBackgroundColorItemModel(CouponAddFm.this));
                                refreshPreview();
                                editDone(null);
                                AppFragmentManager.getAppManager().popBackStackFragment(CouponAddFm.class);
                                AppFragmentManager.getAppManager().removeFragment(CouponAddFm.class);
                            }
                        })
                        .show();
                break;
            case R.id.submit_tv:
                // The colour string is stored only here, from the array entry at the selected
                // swatch; picking a swatch alone does not change the model's colour.
                model.setCouponBackgroundColor(getResources().getStringArray(R.array.coupon_background_color)[adapter.getModel().getSelectedPosition()]);
                editDone(model);
                AppFragmentManager.getAppManager().popBackStackFragment(CouponAddFm.class);
                AppFragmentManager.getAppManager().removeFragment(CouponAddFm.class);
                break;
        }
    }

    /**
     * Writes example strings into whichever model is current, with the first colour of the array.
     */
    private void initData() {
        model.setCouponTitle(getString(R.string.coupon_title_ex));
        model.setCouponApplicableTimeDescription(getString(R.string.coupon_time_ex));
        model.setCouponUseCondition(getString(R.string.coupon_condition_ex));
        model.setCouponUsageMethod(getString(R.string.coupon_method_ex));
        model.setCouponBackgroundColor(getResources().getStringArray(R.array.coupon_background_color)[0]);
    }

    private void initEditText() {
        // Fields that StringUtils reports empty are shown as an empty string rather than passed to
        // setText as they are.
        couponTitleEt.setText(StringUtils.isEmpty(model.getCouponTitle()) ? "" : model.getCouponTitle());
        couponTimeEt.setText(StringUtils.isEmpty(model.getCouponApplicableTimeDescription()) ? "" : model.getCouponApplicableTimeDescription());
        couponConditionEt.setText(StringUtils.isEmpty(model.getCouponUseCondition()) ? "" : model.getCouponUseCondition());
        couponMethodEt.setText(StringUtils.isEmpty(model.getCouponUsageMethod()) ? "" : model.getCouponUsageMethod());
    }

    private void initInputToShow() {
        couponTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is copied into the model on every change, not just the
                // edited range.
                model.setCouponTitle(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws after the model is updated, so the preview shows the new text.
                refreshPreview();
            }
        });
        couponTimeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setCouponApplicableTimeDescription(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        couponConditionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setCouponUseCondition(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
        couponMethodEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                model.setCouponUsageMethod(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPreview();
            }
        });
    }

    /**
     * The parameter shadows the field; null tells the stamp screen the coupon was deleted, and if
     * no StampEditFm is on the stack the result is dropped.
     */
    private void editDone(CouponInfoModel model) {
        StampEditFm fm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
        if (fm != null)
            fm.updateStampCouponInfo(model);
    }

    /**
     * 刷新预览效果
     *
     */

    public void refreshPreview() {
        // Reads every text from model and the colour from the adapter's selected position, so it
        // must run after either changes.
        CouponBackgroundColorItemModel colorModel = adapter.getModel();
        couponShowTitleTv.setText(model.getCouponTitle());
        // 适用时间
        if (StringUtils.isEmpty(model.getCouponApplicableTimeDescription())) {
            couponShowTimeTv.setVisibility(View.GONE);
        } else {
            couponShowTimeTv.setVisibility(View.VISIBLE);
            couponShowTimeTv.setText(String.format(getString(R.string.coupon_show_time), " " + model.getCouponApplicableTimeDescription()));
        }
        //使用条件
        if (StringUtils.isEmpty(model.getCouponUseCondition())) {
            couponShowConditionTv.setVisibility(View.GONE);
        } else {
            couponShowConditionTv.setVisibility(View.VISIBLE);
            couponShowConditionTv.setText(String.format(getString(R.string.coupon_show_condition), " " + model.getCouponUseCondition()));
        }
        // 使用方法
        if (StringUtils.isEmpty(model.getCouponUsageMethod())) {
            couponShowMethodTv.setVisibility(View.GONE);
        } else {
            couponShowMethodTv.setVisibility(View.VISIBLE);
            couponShowMethodTv.setText(String.format(getString(R.string.coupon_show_method), " " + model.getCouponUsageMethod()));
        }
        // 背景色
        if (colorModel.getSelectedPosition() == 0) {
            couponShowTitleTv.setTextColor(getResources().getColor(R.color.gray_3));
            setDoubleStyleForTextView(couponShowTimeTv);
            setDoubleStyleForTextView(couponShowConditionTv);
            setDoubleStyleForTextView(couponShowMethodTv);
            couponShowPreviewRl.setBackgroundColor(Color.WHITE);
            couponLogoWordTv.setTextColor(Color.WHITE);
            couponLogoBackground.setBackgroundResource(R.drawable.red_shape40_bg);
        } else {
            couponShowTitleTv.setTextColor(Color.WHITE);
            couponShowTimeTv.setTextColor(Color.WHITE);
            couponShowConditionTv.setTextColor(Color.WHITE);
            couponShowMethodTv.setTextColor(Color.WHITE);
            // Color.parseColor throws IllegalArgumentException if the array entry is not a valid
            // colour string.
            couponLogoWordTv.setTextColor(Color.parseColor(getResources().getStringArray(R.array.coupon_background_color)[colorModel.getSelectedPosition()]));
            couponShowPreviewRl.setBackgroundColor(Color.parseColor(getResources().getStringArray(R.array.coupon_background_color)[colorModel.getSelectedPosition()]));
            couponLogoBackground.setBackgroundResource(R.drawable.white_shape40_bg);
        }
    }

    /**
     * 为TextView设置双色字体颜色
     *
     * @param textView
     */
    private void setDoubleStyleForTextView(TextView textView) {
        // The first style covers characters 0 to 4 and the second runs from 6 up to but not
        // including the last character, so character 5 and the final character keep the view's own
        // style; for a 20-character text the second span covers characters 6 to 18.
        SpannableString spannableString = new SpannableString(textView.getText());
        TextAppearanceSpan colorSpan = new TextAppearanceSpan(mainGroup, R.style.couponShowTextViewTitle);
        spannableString.setSpan(colorSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan colorSpan1 = new TextAppearanceSpan(getContext(), R.style.couponShowTextViewContent);
        // The text must be at least 6 characters long, or setSpan throws
        // IndexOutOfBoundsException; this runs even on lines hidden because they are empty.
        spannableString.setSpan(colorSpan1, 6, textView.getText().length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * 加载酒店LOGO数据
     */
    private void loadLogoData() {
        // A progress dialog is shown and any earlier subscription is dropped before the new
        // request, so only one logo request is live at a time.
        showProgressDialog("");
        unsubscribe();
        // The request runs on the io scheduler and its callbacks on the main thread, where the
        // views are touched.
        subscription = Network.getStampApi().getCompanylLogo(RequestUtil.getRequestParams(mainGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the dialog; no message is shown and the
                        // preview keeps its current logo state.
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // A code of 200 means the data is cast to CouponInfoModel; any other code
                        // shows the server's message in a toast.
                        if (baseModel.getCode() == 200) {
                            CouponInfoModel data = (CouponInfoModel) baseModel.getData();
                            if (data != null) {
                                // Only the logo fields are copied, so text the user has already
                                // typed is left as it is before the redraw.
                                model.setCompanyLogo(data.getCompanyLogo());
                                model.setCompanyLogoPathFull(data.getCompanyLogoPathFull());
                                refreshPreview();
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                        }
                    }
                });
    }
}
