/*
 * Sets the user's sex to male or female with one tap and saves the choice on the server. A tap
 * stores the localized label in sexP and the raw value in sexTag, and then changeSex sends a
 * profile update in which only the sex argument carries a value. On a 200 reply the label goes to
 * PersonalInfoFm and the raw value goes to MineFm, for each of those screens that is found, and
 * then the picker pops itself.
 */
package com.hotel.ddms.fragments;

import android.view.View;

import com.hotel.ddms.R;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 切换用户性别
 */
public class ChangeSexFm extends BaseFragment implements View.OnClickListener {
    /**
     * Localized label of the chosen sex, handed to PersonalInfoFm on success.
     */
    private String sexP;
    /**
     * Raw value, male or female, handed to MineFm on success.
     */
    private String sexTag;
    @Override
    protected void initView(View view) {

    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initEvent(View view) {
        // Both cancel views use the base class's onClickListenerBack rather than this fragment's
        // onClick.
        view.findViewById(R.id.cancel_rl).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.cancel_tv).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.submit_tv).setOnClickListener(this);
        view.findViewById(R.id.select_male_tv).setOnClickListener(this);
        view.findViewById(R.id.select_female_tv).setOnClickListener(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.change_sex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_female_tv:
                // The label must be set before changeSex, because onNext reads sexP after the
                // request returns.
                sexP = mainGroup.getString(R.string.female);
                changeSex("female");
                break;
            case R.id.select_male_tv:
                sexP = mainGroup.getString(R.string.male);
                changeSex("male");
                break;
        }
    }

    private void changeSex(String sex) {
        sexTag = sex;
        unsubscribe();
        showProgressDialog("");
        // Empty strings fill the other profile arguments, so only sex is given a value in this
        // request.
        subscription = Network.getUserApi().updateUserInfo(RequestUtil.getUserInfoUpdate(mainGroup,
        "","",sex,""))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                        // onNext runs before onCompleted, so PersonalInfoFm has already received
                        // the label by the time it is cleared.
                        sexP = "";
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        sexP = "";
                        unsubscribe();
                        // Same guard as in other screens: an error screen is added only if none is
                        // on the stack or the one found is hidden.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(),
                                    new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if(baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, R.string.update_suceess);
                            //更新我的页面的性别
                            PersonalInfoFm fm = (PersonalInfoFm) AppFragmentManager.getAppManager().getStrackFragment(PersonalInfoFm.class);
                            // Screens are looked up by class in AppFragmentManager; a null result
                            // means that screen is not open, and it is skipped.
                            if (fm != null) {
                                fm.updataSex(sexP);
                            }
                            MineFm mineFm = (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
                            if(mineFm != null){
                                mineFm.refreshSex(sexTag);
                            }
                            // Pops only after success; on a non-200 code the picker stays open so
                            // the user can choose again.
                            getFragmentManager().popBackStack();
                        }else {
                            ToastUtils.showToast(mainGroup,StringUtils.isEmpty(baseModel.getMessage())?
                                    getString(R.string.server_error):baseModel.getMessage());
                        }
                    }
                });

    }
}
