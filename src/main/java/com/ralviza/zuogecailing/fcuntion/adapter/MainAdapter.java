/*
 * Shows VoiceModel rows in a RecyclerView with an avatar, a name, and a check mark on the single
 * selected voice. Selection is one VoiceModel reference compared by voiceID while binding, so
 * every row sharing that ID is marked. Tapping a row replaces selectVoice and redraws all rows,
 * and getSelectVoice lets the owner read the current choice. Avatars load through Glide from a
 * fixed server prefix plus the model's image path, with a circular transform and the same default
 * drawable for placeholder and error.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.model.VoiceModel;
import com.ralviza.zuogecailing.widget.GlideCircleTransform;
import com.ralviza.zuogecailing.widget.MyToast;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MainHolder> {
    private Context context;
    private List<VoiceModel> list;
    private VoiceModel selectVoice;

    /**
     * The last item whose voiceID matches is selected. If none match, selectVoice stays null and
     * no row is marked until one is tapped.
     */
    public MainAdapter(Context context, List<VoiceModel> list, int voiceID){
        this.context = context;
        this.list = list;
        for (int i=0;i<list.size();i++){
            if (list.get(i).getVoiceID() == voiceID){
                selectVoice = list.get(i);
            }
        }
    }

    /**
     * Preselects the first voice, so an empty list throws here.
     */
    public MainAdapter(Context context, List<VoiceModel> list){
        this.context = context;
        this.list = list;
        selectVoice = list.get(0);
    }

    public VoiceModel getSelectVoice(){
        return selectVoice;
    }

    @Override
    public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainHolder(LayoutInflater.from(context).inflate(R.layout.recyclerview_main,parent,false));
    }

    @Override
    public void onBindViewHolder(MainHolder holder, final int position) {
        try {
            // The image URL is the fixed prefix joined directly to getVoiceImages on each bind,
            // with no separator added.
            String image = "http://203.0.113.10:8054/"+list.get(position).getVoiceImages();
            Glide.with(context).load(image).error(R.mipmap.man).placeholder(R.mipmap.man)
                    .transform(new GlideCircleTransform(context)).into(holder.production_item_iv);

            holder.production_item_tv.setText(list.get(position).getVoiceName());

            // The null check covers the first constructor finding no matching ID; then no row
            // shows the mark.
            if (selectVoice != null && selectVoice.getVoiceID() == list.get(position).getVoiceID()){
                holder.production_item_select.setVisibility(View.VISIBLE);
            }else {
                holder.production_item_select.setVisibility(View.GONE);
            }

            holder.production_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time. notifyDataSetChanged rebinds
                    // every row, which hides the old mark and shows the new one.
                    selectVoice = list.get(position);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // Any failure while binding a row is logged and a toast is shown. The row may be left
            // partly bound.
            e.printStackTrace();
            MyToast.makeText("数据异常！");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four row views once per inflated layout so binding does not search the view
     * tree again.
     */
    class MainHolder extends RecyclerView.ViewHolder{
        private LinearLayout production_item_ll;
        private ImageView production_item_iv;
        private ImageView production_item_select;
        private TextView production_item_tv;

        public MainHolder(View itemView) {
            super(itemView);
            production_item_ll = itemView.findViewById(R.id.production_item_ll);
            production_item_iv = itemView.findViewById(R.id.production_item_iv);
            production_item_select = itemView.findViewById(R.id.production_item_select);
            production_item_tv = itemView.findViewById(R.id.production_item_tv);
        }
    }
}
