/*
 * Shows a row of share icons and hands the tapped icon's model to the share fragment.
 * onBindViewHolder picks an icon resource from the model's name, stores it in the model, and tags
 * the icon view with that model. onClick reads the tag back and calls share on the fragment, which
 * it casts to ShareFm.
 */
package com.hotel.ddms.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ShareFm;
import com.hotel.ddms.models.ShareModel;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.fragments.BaseFragment;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> implements View.OnClickListener {
    private List<ShareModel> dataList;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;

    public ShareAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, List<ShareModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareModel model = dataList.get(position);
        // Only these five names are given a resource id here. Any other name keeps whatever id the
        // model already holds, and that id is what gets displayed.
        if ("WECHAT".equals(model.getName())) {
            model.setResourceId(R.mipmap.share_wechat_icon);
        } else if ("WECHATMONENTS".equals(model.getName())) {
            model.setResourceId(R.mipmap.share_wxf_icon);
        } else if ("SINA".equals(model.getName())) {
            model.setResourceId(R.mipmap.share_sina_icon);
        } else if ("FACEBOOK".equals(model.getName())) {
            model.setResourceId(R.mipmap.share_fb_icon);
        }  else if ("TOURWAY".equals(model.getName())) {
            model.setResourceId(R.mipmap.share_tourway_icon);
        }
        holder.iconIv.setImageResource(model.getResourceId());
        // The model is kept on the view so the one shared click listener can tell which entry was
        // tapped.
        holder.iconIv.setTag(model);

        holder.iconIv.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Replaces the list reference without clearing the previous list, then redraws every row.
     */
    public void setData(List<ShareModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconIv;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_iv:
                // Retrieves the model tagged in onBindViewHolder. The cast that follows needs the
                // constructor's fragment to be a ShareFm; any other BaseFragment throws a
                // ClassCastException.
                ShareModel shareModel = (ShareModel) v.getTag();
                ((ShareFm) fragment).share(shareModel);
                break;
        }
    }
}
