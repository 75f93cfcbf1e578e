/*
 * Form for creating a new favorite category from a single name field. The request can start from
 * the title-bar menu button or from the keyboard's Done action. On a 200 reply, it refreshes the
 * screen named by `fromPage` ("0" for the category list, "1" for the add-to-favorite screen) and
 * pops itself off the back stack. Errors show a network-error screen, and non-200 replies show the
 * server message.
 */
package com.hotel.ddms.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FavoriteTypeCreateFm extends BaseFragment implements View.OnClickListener {
    private EditText favoriteNameEt;
    private LinearLayout favoriteLl;
    private ScrollView scrollView;
    private boolean isNeedScroll = true;

    private String fromPage;

    @Override
    protected int initLayoutId() {
        return R.layout.favorite_type_creat;
    }

    @Override
    public void initView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(titleTv, getString(R.string.add_image_to_favorite));
        favoriteNameEt = (EditText) view.findViewById(R.id.favorite_name_et);
        // Pan mode keeps the window from resizing when the keyboard opens over the name field.
        mainGroup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AddLengthFilterUtils.lengthFilter(mainGroup, favoriteNameEt, 16, getString(R.string.max_8_text));
        favoriteNameEt.setOnClickListener(this);
        favoriteNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only submits when the raw text is non-empty; returning true consumes every
                // editor action, Done or not.
                if (actionId == EditorInfo.IME_ACTION_DONE && !StringUtils.isEmpty(favoriteNameEt.getText().toString())) {
                    requestCreateFavoriteType();
                }
                return true;
            }
        });
    }

    @Override
    public void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu_tv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Opens the soft keyboard on the name field as soon as data is set.
        KeyboardUtils.setInputMethod(mainGroup, favoriteNameEt, true);
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // `params[0]` must be a String; if `fromPage` is still null when a 200 reply arrives, the
        // switch on it throws NullPointerException.
        fromPage = (String) params[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu_tv:
                requestCreateFavoriteType();
                break;
        }
    }

    private void requestCreateFavoriteType() {
        // The name is trimmed, so input of only spaces passes the Done check above but is refused
        // here with a toast.
        String favoriteName = favoriteNameEt.getText().toString().trim();
        if (StringUtils.isEmpty(favoriteName)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.none_favorite_name));
            return;
        }
        // Cancels any earlier create request, so a second tap does not leave two requests running.
        unsubscribe();
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getFavoriteApi()
                .getCreateFavoriteType(RequestUtil.getCreateFavoriteType(mainGroup, favoriteName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        // Completion only unsubscribes; the progress dialog is cleared in next or
                        // error instead.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        unsubscribe();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.add_success));
                            // Any other `fromPage` value refreshes no screen, but the form still
                            // closes.
                            switch (fromPage) {
                                case "0":
                                    RefreshTask.refreshFavoriteImageTypeFm();
                                    break;
                                case "1":
                                    RefreshTask.refreshImageAddToFavoriteFm();
                                    break;
                            }
                            // Pops synchronously right after the toast and refresh, so the user
                            // goes back to the screen that opened the form.
                            getFragmentManager().popBackStackImmediate();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause drops this class from the app-wide fragment registry.
        AppFragmentManager.getAppManager().removeFragment(FavoriteTypeCreateFm.class);
    }
}
