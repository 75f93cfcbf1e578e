/*
 * Shows grouped goods fetched from the stamp API, lets the user tick goods and filter them by
 * keyword, and returns the ticked ones to StampEditFm as separate lists of shape models and
 * ordinary product models. Selections passed in through setData(Object...) become GoodsInfoModel
 * entries in selectedGoodsInfoDataList. Those entries are matched by id and shape flag onto each
 * loaded list to pre-tick goods. Three lists share the state: sellInfoModelList is what the
 * adapter shows, allSellInfoModelList is the master list, and selectedGoodsInfoDataList holds the
 * ticked goods. Before every search and on submit, updateAllSellInfoModelList copies ticks from
 * the shown rows into the master and updateSelectedGoodsInfoDataList rebuilds the selection from
 * it, so picks survive a keyword filter.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.ProductInfoAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.GoodsInfoModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.SellInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择印花图形文化产品信息
 */
public class ShapeInfoListFm extends BaseFragment implements View.OnClickListener {
    private EditText searchEt;
    private LinearLayout submitLl;
    /**
     * Created in initView over the still-empty initial sellInfoModelList; rows are fed later
     * through addData, and getDataList is read back to learn the user's ticks.
     */
    public ProductInfoAdapter adapter;
    private TextView submitTv;
    private SuperRecyclerView superRv;
    private String keywords;
    private RelativeLayout rootContainer,searchRl;//主容器
    private TextView roomStringTv;//房功能区的文字
    /**
     * Groups currently shown; replaced by the cache in setData() and by each successful response
     * in loadData.
     */
    private List<SellInfoModel>sellInfoModelList=new ArrayList<>();
    private List<ShapeInfoModel>shapeInfoModelList;//印花图形文化产品信息 的数据列表
    private List<ProductInfoModel>productInfoModelList;//普通文创产品信息的数据列表
    /**
     * Set before a search request and cleared after its 200 response, so an empty search result
     * keeps the search bar and submit area visible while an empty plain load hides them.
     */
    private  boolean isSearch;//是否搜索过
    /**
     * Ticked goods, matched against loaded goods by id plus shape flag; seeded from
     * setData(Object...) and rebuilt from allSellInfoModelList before each search and on submit.
     */
    private List<GoodsInfoModel>selectedGoodsInfoDataList=new ArrayList<>();//已选中的商品数据列表缓存
    /**
     * Master list of every group; it is the same object as the cached list set in setData() until
     * the first successful response replaces it with a separate copy, after which ticks reach it
     * only through updateAllSellInfoModelList.
     */
    private List<SellInfoModel>allSellInfoModelList=new ArrayList<>();//所有的商品数据列表缓存
    /**
     * Stays false until the first response with code 200, so only that response builds the master
     * copy and is written to preferences; later keyword results never overwrite either.
     */
    private boolean isNotFirstRequestData;
    /**
     * Snapshot of the adapter's current rows, taken in updateAllSellInfoModelList.
     */
    private List<SellInfoModel>selectedSellInfoModelList;//所有选中的数据列表；
    @Override
    protected void initView(android.view.View view) {
        setTitleText((android.widget.TextView) view.findViewById(R.id.title_tv), getString(R.string.select_product_info));
        rootContainer=view.findViewById(R.id.root_container);
        superRv=view.findViewById(R.id.super_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        // Attaches the floating group title scroll listener; roomStringTv is assigned further down
        // but is only read once scrolling happens.
        initRecyclerView();
        searchRl=view.findViewById(R.id.search_rl);
        searchEt=view.findViewById(R.id.search_et);
       adapter=new ProductInfoAdapter(mainGroup,this,sellInfoModelList);
       submitTv=view.findViewById(R.id.submit_tv);
        submitLl=view.findViewById(R.id.submit_ll);
       roomStringTv=view.findViewById(R.id.room_string_tv);
        // The keyboard search key runs the same sync-then-load sequence as the search button; the
        // listener returns true for every action id, so the event is always reported as handled.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearch = true;
                    //关闭软键盘
                    KeyboardUtils.setHideInputMethod(mainGroup);
                    // Ticks must reach the master list and the selection must be rebuilt before
                    // the request, because the response replaces the adapter's rows and the ticks
                    // made on them.
                    updateAllSellInfoModelList();
                    updateSelectedGoodsInfoDataList();
                    showProgressDialog("");
                    loadData();
                }
                return true;
            }
        });

    }
    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        submitTv.setOnClickListener(this);
        view.findViewById(R.id.search_find_tv).setOnClickListener(this);
        view.findViewById(R.id.please_contact_tourway_bt).setOnClickListener(this);
    }
    @Override
    public void setData(Object... args) {
        super.setData(args);
        // Requires at least two arguments: args[0] an ArrayList of ShapeInfoModel or null, args[1]
        // a List of ProductInfoModel or null; other types fail the cast.
        shapeInfoModelList= (ArrayList<ShapeInfoModel>)args[0];
        productInfoModelList=( List<ProductInfoModel>)args[1];
        // Each incoming shape becomes a selected goods with shape true and each product below gets
        // shape false, so the same id in both kinds stays two distinct picks.
        if (shapeInfoModelList!=null&&shapeInfoModelList.size()>0){
            for (int i=0;i<shapeInfoModelList.size();i++){
                GoodsInfoModel goodsInfoModel=new GoodsInfoModel();
                goodsInfoModel.setGoodsId(shapeInfoModelList.get(i).getShapeId());
                goodsInfoModel.setSelected(true);
                goodsInfoModel.setGoodsName(shapeInfoModelList.get(i).getShapeName());
                goodsInfoModel.setGoodsPriceDes(shapeInfoModelList.get(i).getShapePrice());
                goodsInfoModel.setShape(true);  //设置是否是印花文创
                selectedGoodsInfoDataList.add(goodsInfoModel);
            }
        }
        if (productInfoModelList!=null&&productInfoModelList.size()>0){
            for (int i=0;i<productInfoModelList.size();i++){
                GoodsInfoModel goodsInfoModel=new GoodsInfoModel();
                goodsInfoModel.setGoodsId(productInfoModelList.get(i).getProductId());
                goodsInfoModel.setSelected(true);
                goodsInfoModel.setGoodsName(productInfoModelList.get(i).getProductName());
                goodsInfoModel.setGoodsPriceDes(productInfoModelList.get(i).getActualPrice());
                goodsInfoModel.setShape(false);  //设置是否是普通文创
                selectedGoodsInfoDataList.add(goodsInfoModel);
            }
        }
    }

    @Override
    protected void setData() {
        if (superRv!=null)superRv.getEmptyView().setVisibility(View.GONE);
        // Both fields point at the same cached list here, so ticks on shown rows change the master
        // directly until the first response makes a copy.
        sellInfoModelList=StampCacheUtil.getSellInfoCache();
        allSellInfoModelList=sellInfoModelList;
        if (sellInfoModelList!=null&&sellInfoModelList.size()>0){   //有缓存
            // Pre-ticks cached goods that match the incoming selection before they are handed to
            // the adapter.
            setSelectedDataListToProductDataList();
            searchRl.setVisibility(View.GONE);
            superRv.setAdapter(adapter);
            adapter.addData(1,sellInfoModelList);
        }
        if (sellInfoModelList!=null&&sellInfoModelList.size()>0){
            roomStringTv.setVisibility(View.VISIBLE);
            superRv.getEmptyView().setVisibility(View.GONE);
            searchRl.setVisibility(View.VISIBLE);
            rootContainer.setBackgroundResource(R.color.white_low);
            submitLl.setVisibility(View.VISIBLE);
        }else {
            roomStringTv.setVisibility(View.GONE);
            superRv.getEmptyView().setVisibility(View.GONE);
            searchRl.setVisibility(View.GONE);
            rootContainer.setBackgroundResource(R.color.white);
            submitLl.setVisibility(View.GONE);
        }
        // A fresh request is sent whether or not a cache existed, so cached rows are shown at once
        // and then replaced.
        loadData();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_find_tv://点击搜索
                // Same order as the keyboard search: sync ticks into the master, rebuild the
                // selection, then request.
                isSearch = true;
                showProgressDialog("");
                updateAllSellInfoModelList();
                updateSelectedGoodsInfoDataList();
                loadData();
                break;
            case R.id.submit_tv://确认操作
                submit();
                break;

        }
    }

    public void  loadData(){
        // Read trimmed at call time, so an empty box requests the unfiltered list.
        keywords = searchEt.getText().toString().trim();
        // The previous subscription is released before the new one is stored in subscription.
        unsubscribe();
        //获取组合商品列表
        subscription = Network.getStampApi().getSellInfoOrSearchSellInfoById(RequestUtil.getSellInfoOrSearchSellInfoByIdAndKeywords(mainGroup, keywords)) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                // Avoids stacking a second error screen while one is already visible.
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null && AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                    return;
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }

            @Override
            public void onNext(BaseModel baseModel) {
                cancelProgressDialog();
                if (baseModel.getCode() == 200) {
                    sellInfoModelList = baseModel.getList();
                    // Only the first successful response is copied into the master list and stored
                    // as JSON under cache_sell_info.
                    if (!isNotFirstRequestData) { //只在第一次加载数据的时候缓存数据
                        getAllSelectedGoodsInfoDataList(sellInfoModelList);//得到所有商品数据
                        isNotFirstRequestData=true;
                        PreferencesUtils.putString(BaseApplication.getInstance(),"cache_sell_info",new Gson().toJson(baseModel));
                    }
                    // Marking only adds ticks: goods found in selectedGoodsInfoDataList become
                    // selected, the rest keep the selected value the response carried.
                    setSelectedDataListToProductDataList();//将选中的数据列表更新到商品列表中
                    superRv.setAdapter(adapter);
                    adapter.addData(1, sellInfoModelList);
                    if (sellInfoModelList != null && sellInfoModelList.size() > 0) {
                        roomStringTv.setVisibility(View.VISIBLE);
                        superRv.getEmptyView().setVisibility(View.GONE);
                        searchRl.setVisibility(View.VISIBLE);
                        rootContainer.setBackgroundResource(R.color.white_low);
                        submitLl.setVisibility(View.VISIBLE);
                    } else {
                        superRv.getEmptyView().setVisibility(View.VISIBLE);
                        roomStringTv.setVisibility(View.GONE);
                        // After an empty search result the search bar and submit area stay visible
                        // so the user can search again; an empty unfiltered load hides them.
                        if (isSearch){
                            searchRl.setVisibility(View.VISIBLE);
                            submitLl.setVisibility(View.VISIBLE);
                        }else {
                            searchRl.setVisibility(View.GONE);
                            submitLl.setVisibility(View.GONE);
                        }
                        rootContainer.setBackgroundResource(R.color.white);
                    }
                    if (isSearch){
                        isSearch=false;
                    }
                } else {
                    // A non-200 code shows the server message, or the generic server_error text
                    // when the message is empty.
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        });
    }
    /**
     * 将选中的数据列表数据显示到商品列表中
     */
    public  void setSelectedDataListToProductDataList(){
       // Example: the selection holds id 7 with shape true; goods with id 7 inside a shape group
       // are ticked, but id 7 inside a non-shape group is not, because the group's isShape is
       // compared with the selection entry's flag. Nothing happens when the selection is empty.
       if (sellInfoModelList!=null&&selectedGoodsInfoDataList!=null&&selectedGoodsInfoDataList.size()>0){
           for (int i=0;i<sellInfoModelList.size();i++){
               for ( GoodsInfoModel goodsInfoModel:sellInfoModelList.get(i).getGoodsList()){//更新商品列表数据
                   for (GoodsInfoModel goodsModel:selectedGoodsInfoDataList) {//将所有选中的商品数据逐一更新到商品列表数据上
                       if (goodsModel.getGoodsId().equals(goodsInfoModel.getGoodsId())&&goodsModel.isShape()==(sellInfoModelList.get(i).isShape())){
                           goodsInfoModel.setSelected(true);
                           break;
                       }
                   }
               }
           }
       }
    }

    /**
     * 从请求的数据中得到所有的商品数据
     */
    private void getAllSelectedGoodsInfoDataList(List<SellInfoModel> sellInfoModelList){
        // Builds new group and goods objects, so the master list shares no instances with the
        // adapter's rows; each copied goods takes its shape flag from its group, not from the
        // source goods.
        List<SellInfoModel> allSellInfoModelList=new ArrayList<>();
        if (sellInfoModelList!=null&&sellInfoModelList.size()>0){
            for (int i=0;i<sellInfoModelList.size();i++){
                SellInfoModel sellInfoModel=new SellInfoModel();
                sellInfoModel.setShape(sellInfoModelList.get(i).isShape());
                sellInfoModel.setHotelName(sellInfoModelList.get(i).getHotelName());
                List<GoodsInfoModel>goodsInfoModelList=new ArrayList<>();
                for (GoodsInfoModel goodsInfoModel:sellInfoModelList.get(i).getGoodsList()){
                    GoodsInfoModel tempGoodsInfoModel=new GoodsInfoModel();
                    tempGoodsInfoModel.setShape(sellInfoModelList.get(i).isShape());//设置是否是印花文创
                    tempGoodsInfoModel.setGoodsPriceDes(goodsInfoModel.getGoodsPriceDes());
                    tempGoodsInfoModel.setGoodsId(goodsInfoModel.getGoodsId());
                    tempGoodsInfoModel.setGoodsName(goodsInfoModel.getGoodsName());
                    tempGoodsInfoModel.setSelected(goodsInfoModel.isSelected());
                    goodsInfoModelList.add(tempGoodsInfoModel);
                }
                sellInfoModel.setGoodsList(goodsInfoModelList);
                allSellInfoModelList.add(sellInfoModel);
            }
        }
        // Replaces the master reference; the previous master, possibly the cached list, is no
        // longer updated.
        this.allSellInfoModelList=allSellInfoModelList;
    }

    /**
     * 更新选中的商品数据的数据列表
     */
    public void updateSelectedGoodsInfoDataList(){
        // Rebuilt from scratch each call, so goods unticked in the master drop out; the entries
        // are the master's own objects, not copies.
        selectedGoodsInfoDataList.clear();
        if (allSellInfoModelList!=null&&allSellInfoModelList.size()>0){
            for (int i=0;i<allSellInfoModelList.size();i++){
                for (GoodsInfoModel goodsInfoModel:allSellInfoModelList.get(i).getGoodsList()){//更新商品列表数据
                        if (goodsInfoModel.isSelected()){
                            selectedGoodsInfoDataList.add(goodsInfoModel);
                        }
                    }
                }
            }
    }
    /**
     * 更新所有的全部数据
     */
    public void updateAllSellInfoModelList(){
        // Every master goods is compared with every shown goods, and a match on id and group shape
        // flag copies the shown tick into the master. Goods absent from the current rows keep
        // their earlier tick, and when several shown entries match, the last one wins. Example:
        // master id 5 in a shape group is unticked, the user ticks id 5 in a shown shape group, so
        // master id 5 becomes selected with shape true.
        selectedSellInfoModelList=adapter.getDataList();
        if (allSellInfoModelList!=null&&allSellInfoModelList.size()>0&&selectedSellInfoModelList!=null&&selectedSellInfoModelList.size()>0) {
                for (int i = 0; i < allSellInfoModelList.size(); i++) {
                    for (GoodsInfoModel goodsInfoModel : allSellInfoModelList.get(i).getGoodsList()) {//更新商品列表数据
                        for (int j=0;j<selectedSellInfoModelList.size();j++) {//将所有选中的商品数据逐一更新到商品列表数据上
                            for (GoodsInfoModel goodsModel:selectedSellInfoModelList.get(j).getGoodsList()){
                                if (goodsModel.getGoodsId().equals(goodsInfoModel.getGoodsId()) && selectedSellInfoModelList.get(j).isShape()==allSellInfoModelList.get(i).isShape()) {
                                    goodsInfoModel.setSelected(goodsModel.isSelected());
                                    if (selectedSellInfoModelList.get(j).isShape()){
                                        goodsInfoModel.setShape(true);
                                    }else {
                                        goodsInfoModel.setShape(false);
                                    }
                                }
                            }
                        }
                    }
                }
              }
    }
    /**
     * 提交选中的数据列表
     */
    public void submit(){
        // Syncing first ensures ticks made on the rows now on screen are counted even if no search
        // ran since they were made.
        updateAllSellInfoModelList();
        updateSelectedGoodsInfoDataList();
        List<ShapeInfoModel>shapeInfoModelList=new ArrayList<>();//印花图形文化产品信息的数据
        List<ProductInfoModel>productInfoModelList1=new ArrayList<>();//普通文创产品信息的数据
         // The group's isShape decides which model each selected goods becomes; the goods price
         // maps to shapePrice or to actualPrice.
         if (allSellInfoModelList!=null&&allSellInfoModelList.size()>0){
                for (SellInfoModel sellInfoModel:allSellInfoModelList){
                    for (GoodsInfoModel goodsInfoModel:sellInfoModel.getGoodsList()){
                        if (goodsInfoModel.isSelected()){
                            if (sellInfoModel.isShape()){
                                ShapeInfoModel shapeInfoModel=new ShapeInfoModel();
                                shapeInfoModel.setShapeId(goodsInfoModel.getGoodsId());
                                shapeInfoModel.setShapeName(goodsInfoModel.getGoodsName());
                                shapeInfoModel.setShapePrice(goodsInfoModel.getGoodsPriceDes());
                                shapeInfoModel.setSelected(true);
                                shapeInfoModelList.add(shapeInfoModel);
                            }else {
                                ProductInfoModel productInfoModel=new ProductInfoModel();
                                productInfoModel.setProductId(goodsInfoModel.getGoodsId());
                                productInfoModel.setProductName(goodsInfoModel.getGoodsName());
                                productInfoModel.setActualPrice(goodsInfoModel.getGoodsPriceDes());
                                productInfoModel.setSelected(true);
                                productInfoModelList1.add(productInfoModel);
                            }
                        }
                    }
                }
         }
        // Results go back only if a StampEditFm is found; otherwise the lists are built and
        // dropped and this screen stays open.
        StampEditFm stampEditFm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
        if (stampEditFm!=null){
            stampEditFm.updateStampShapeInfo(shapeInfoModelList,productInfoModelList1);
            getFragmentManager().popBackStackImmediate();
        }
    }
    private void initRecyclerView() {
        superRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //设置显示第一个分组房间名称
                View flagView = recyclerView.findChildViewUnder(roomStringTv.getMeasuredWidth() / 2, 5f);
                if (flagView != null && flagView.getContentDescription() != null) {
                    roomStringTv.setText(String.valueOf(flagView.getContentDescription()));
                }
                //根据下一个分组头部高度设置这个动画的位置
                View rightFlagiew = recyclerView.findChildViewUnder(roomStringTv.getMeasuredWidth() / 2, roomStringTv.getMeasuredHeight() + 1);
                if (rightFlagiew != null && rightFlagiew.getTag() != null) {

                    // The row's tag must be an Integer; it says whether that row starts a group
                    // with a sticky header.
                    int tag = (int) rightFlagiew.getTag();
                    // Example: title height 40 and the next sticky header's top at 30 give dealtY
                    // -10, so the floating title slides up 10 pixels as it is pushed out; once
                    // that top reaches 0 or less the offset resets to 0.
                    int dealtY = rightFlagiew.getTop() - roomStringTv.getMeasuredHeight();
                    if (tag == ProductInfoAdapter.HAS_STICKY_VIEW) {
                        //悬浮的头部
                        if (rightFlagiew.getTop() > 0) {
                            roomStringTv.setTranslationY(dealtY);
                        } else {
                            roomStringTv.setTranslationY(0);
                        }
                    } else if (tag == ProductInfoAdapter.NONE_STICKY_VIEW) {
                        //房间类型
                        roomStringTv.setTranslationY(0);
                    } else if (tag == ProductInfoAdapter.FIRST_STICKY_VIEW) {
                        //房间商品
                        roomStringTv.setTranslationY(0);
                    }

                }
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when the screen closes, so this class's entry is removed
        // from AppFragmentManager each time.
        AppFragmentManager.getAppManager().removeFragment(ShapeInfoListFm.class);
    }
    @Override
    protected int initLayoutId() {
        return R.layout.shape_info;
    }
}
