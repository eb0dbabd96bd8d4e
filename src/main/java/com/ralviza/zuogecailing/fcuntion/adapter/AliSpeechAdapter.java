/*
 * Binds TtsBean speakers with BaseQuickAdapter and marks the chosen one with white text and a
 * visible line. A tap clears the box flag of the item at lastPosition, sets the tapped one's,
 * records its uname in anchor, and notifies whichever of the two listener types is set.
 * setDefaultData and setDefaultLongData select item 0 once data is loaded. Only setDefaultData
 * also passes that name to TtsCaller as the selected voice.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.view.View;
import android.widget.ImageView;

import com.quadalio.ttslibrary.TtsCaller;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.model.TtsBean;
import com.ralviza.zuogecailing.util.ValidateUtils;

/**
 * Single-choice speaker list: exactly one item has its box flag set, tracked by lastPosition.
 */
public class AliSpeechAdapter extends BaseQuickAdapter<TtsBean, BaseViewHolder> {

    /**
     * Index of the currently boxed item. It starts at 0, so the first tap clears item 0 whether or
     * not a default was set.
     */
    int lastPosition = 0;

    public AliSpeechAdapter() {
        super(R.layout.item_people);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                anchor = getItem(position).getUname();

                // The old item is cleared before the new one is set. Tapping the already-selected
                // item 2 therefore sets it false, then true, and it stays selected while the
                // listeners still fire.
                getItem(lastPosition).setBox(false);
                notifyItemChanged(lastPosition);

                getItem(position).setBox(true);
                notifyItemChanged(position);

                lastPosition = position;

                if (selectNewAnchor!=null)selectNewAnchor.onAnchor(getData().get(position));
                if (selectAnchor!=null)selectAnchor.onAnchor(getItem(position).getUname());
            }
        });
    }

    /**
     * Needs loaded data, because getData().get(0) throws on an empty list.
     */
    public void setDefaultData(){
        lastPosition = 0;
        anchor = getData().get(0).getUname();
        getData().get(0).setBox(true);
        notifyItemChanged(0);
        TtsCaller.getInstance().setSelectVoice(anchor);
    }

    /**
     * Same selection of item 0 as setDefaultData, but TtsCaller is not told about the voice.
     */
    public void setDefaultLongData(){
        lastPosition = 0;
        anchor = getData().get(0).getUname();
        getData().get(0).setBox(true);
        notifyItemChanged(0);
    }

    private String anchor;
    public String getAnchor(){
        return anchor;
    }

    private SelectAnchor selectAnchor;
    public void setSelectAnchor(SelectAnchor selectAnchor){
        this.selectAnchor = selectAnchor;
    }

    public interface SelectAnchor{
        void onAnchor(String name);
    }

    private selectNewAnchor selectNewAnchor;
    public void setSelectNewAnchor(selectNewAnchor selectNewAnchor){
        this.selectNewAnchor = selectNewAnchor;
    }

    public interface selectNewAnchor{
        void onAnchor(TtsBean anchor);
    }

    @Override
    protected void convert(BaseViewHolder helper, TtsBean item) {
        helper.setText(R.id.tv_name, ValidateUtils.isCheck(item.getNickname()));
        Glide.with(mContext).load(item.getImgurl()).centerCrop().into((ImageView) helper.getView(R.id.img_picture));
        // Both branches set both the line and the text colour, because recycled holders keep
        // whatever the previous item left. A boxed item shows the line and white text; any other
        // item hides the line and uses black text.
        if (item.isBox()){
            helper.setGone(R.id.viewLine,true);
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.color_White));
        } else {
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.colorTextBlack));
            helper.setGone(R.id.viewLine,false);
        }

    }

}
