/*
 * Shows a row of share-target icons and passes the tapped target's name to the hosting fragment.
 * Binding picks each row's icon from the model's name, writes that resource id back into the
 * model, and stores the model on the icon view as its tag. The adapter is the click listener for
 * every icon. onClick reads the model back from the tag and calls share with its name on the
 * fragment given at construction, choosing the call by that fragment's class.
 */
package com.hotel.ddms.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.DdmsFm;
import com.hotel.ddms.fragments.FreeFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.models.ShareModel;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.fragments.BaseFragment;

import java.util.List;

public class StampPreviewShareAdapter extends RecyclerView.Adapter<StampPreviewShareAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;
    private List<ShareModel> dataList;

    private BaseFragment fragment;

    public StampPreviewShareAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, List<ShareModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareModel shareModel = dataList.get(position);
        // Each of the five known names sets a fixed icon; any other name leaves the model's
        // resourceId as it was, and that value is then shown.
        if ("WECHAT".equals(shareModel.getName())) {
            shareModel.setResourceId(R.mipmap.share_wechat_icon);
        } else if ("WECHATMONENTS".equals(shareModel.getName())) {
            shareModel.setResourceId(R.mipmap.share_wxf_icon);
        } else if ("SINA".equals(shareModel.getName())) {
            shareModel.setResourceId(R.mipmap.share_sina_icon);
        } else if ("FACEBOOK".equals(shareModel.getName())) {
            shareModel.setResourceId(R.mipmap.share_fb_icon);
        } else if ("TOURWAY".equals(shareModel.getName())) {
            shareModel.setResourceId(R.mipmap.share_tourway_icon);
        }
        holder.iconIv.setImageResource(shareModel.getResourceId());
        // The model travels on the icon's tag so onClick can recover which target was tapped
        // without looking up a position.
        holder.iconIv.setTag(shareModel);
        holder.iconIv.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return dataList == null ? 0 : dataList.size();
    }

    public void setData(List<ShareModel> _data) {
        dataList = _data;
        // The new list replaces the old reference and every row is rebound.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconIv;

        public ViewHolder(View view) {
            super(view);
            iconIv = (ImageView) view.findViewById(R.id.icon_iv);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.icon_iv) {
            ShareModel shareModel = (ShareModel) view.getTag();
            // Only StampPreviewFm and FreeFm hosts receive the name; any other fragment type,
            // DdmsFm included, gets no call.
            if (fragment instanceof StampPreviewFm) {
                ((StampPreviewFm) fragment).share(shareModel.getName());
            } else if (fragment instanceof DdmsFm) {

            } else if (fragment instanceof FreeFm) {
                ((FreeFm) fragment).share(shareModel.getName());
            }

        }
    }
}
