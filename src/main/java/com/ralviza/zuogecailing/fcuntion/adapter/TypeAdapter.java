/*
 * Single-choice list of TtsTypeBean categories. A tap moves the box flag from the item at
 * lastPosition to the tapped one, redraws both, and passes the tapped item's id to LoadData so the
 * owner can load that category. The boxed item is drawn with the filled background and white text,
 * and all others with the default background and black text.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.model.TtsTypeBean;

public class TypeAdapter extends BaseQuickAdapter<TtsTypeBean, BaseViewHolder> {
    /**
     * Starts at 0 and nothing here sets item 0's flag, so any initial highlight comes from the
     * data itself.
     */
    private int lastPosition = 0;
    public TypeAdapter() {
        super(R.layout.item_type_text);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing before setting means tapping the already-selected item keeps it
                // selected and still triggers a reload.
                getData().get(lastPosition).setBox(false);
                notifyItemChanged(lastPosition);

                getData().get(position).setBox(true);
                notifyItemChanged(position);

                lastPosition = position;

                if (loadData!=null){
                    loadData.getData(getData().get(position).getId());
                }
            }
        });
    }

    private LoadData loadData;
    public void setLoadData(LoadData loadData){
        this.loadData = loadData;
    }

    public interface LoadData{
        void getData(String id);
    }

    @Override
    protected void convert(BaseViewHolder helper, TtsTypeBean item) {
        helper.setText(R.id.tv_title,item.getName());
        if (item.isBox()){
            helper.setBackgroundRes(R.id.tv_title,R.drawable.shape_ju_fillet);
            helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.color_White));
        } else {
            helper.setBackgroundRes(R.id.tv_title,R.drawable.shape_ju_fillet_def);
            helper.setTextColor(R.id.tv_title,mContext.getResources().getColor(R.color.colorTextBlack));
        }
    }
}
