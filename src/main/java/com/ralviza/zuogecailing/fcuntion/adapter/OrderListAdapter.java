/*
 * Lists orders with an id, a date, a time, and a play/stop button for each order's audio. A single
 * MediaPlayer field is shared: a tap releases any existing player before a new one is built. Each
 * OrderModel's status (0 idle, 1 loading or playing) picks the row icon. Players are released
 * after completion, error or stop and never reused, so each play creates a new one. setStop
 * releases the player and zeroes every status without redrawing.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.model.OrderModel;
import com.ralviza.zuogecailing.util.Utils;
import com.ralviza.zuogecailing.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderModel> list = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept by reference and its statuses are changed in place.
     */
    public void setList(List<OrderModel> l){
        list = l;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = Utils.LoadXmlView(context, R.layout.list_orderlist);
        }
        try
        {
            TextView orderlist_item_id = (TextView) Utils.getListViewHolder(view, R.id.orderlist_item_id);
            ImageView orderlist_item_play = (ImageView) Utils.getListViewHolder(view, R.id.orderlist_item_play);
            TextView orderlist_item_date = (TextView) Utils.getListViewHolder(view, R.id.orderlist_item_date);
            TextView orderlist_item_time = (TextView) Utils.getListViewHolder(view, R.id.orderlist_item_time);
            orderlist_item_id.setText(list.get(position).getTime());
            // getTime holds a number string parsed as a long for formatting; a non-numeric value
            // throws and the catch below logs it, leaving the row partly bound.
            String time = Utils.getDateToString(Long.parseLong(list.get(position).getTime()));
            // The formatted text is split at the first "日". The date keeps everything up to and
            // including it, and the time starts two characters later, skipping one separator. For
            // "A日 B", the date is "A日" and the time is "B". With no "日", indexOf gives -1, so the
            // date is empty and the time is the text from index 1.
            orderlist_item_date.setText(time.substring(0,time.indexOf("日")+1));
            orderlist_item_time.setText(time.substring(time.indexOf("日")+2));
            // A status other than 0 or 1 sets no icon, so a recycled row keeps the icon it last
            // showed.
            if (list.get(position).getStatus() == 0){
                orderlist_item_play.setImageResource(R.mipmap.icon_order_play);
            }else if (list.get(position).getStatus() == 1){
                orderlist_item_play.setImageResource(R.mipmap.icon_order_stop);
            }
            orderlist_item_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A player still loading or playing is released before another is made;
                    // tapping its own row just stops it.
                    if (mediaPlayer != null){
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                        // If row 0 is playing at 1 and row 3 is tapped, the player is released,
                        // every status becomes 0, and getMediaPlayer then sets only row 3 to 1.
                        if (list.get(position).getStatus() != 0){
                            list.get(position).setStatus(0);
                            notifyDataSetChanged();
                            return;
                        }else {
                            for (int i=0;i<list.size();i++){
                                list.get(i).setStatus(0);
                            }
                            notifyDataSetChanged();
                        }
                    }
                    getMediaPlayer(list.get(position).getUrl(),position);
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    private MediaPlayer mediaPlayer;

    private void getMediaPlayer(String url, final int position){
        try {
            // prepareAsync() loads off the UI thread; playback starts once the source is ready.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener for this failure.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // A failed load is released, so the next tap starts clean.
                mp.release();
                mediaPlayer = null;
                list.get(position).setStatus(0);
                notifyDataSetChanged();
                MyToast.makeText("数据异常！");
                return true;
            });
            mediaPlayer.prepareAsync();
            // The row is marked 1 right after prepareAsync, so the stop icon shows during loading
            // too.
            list.get(position).setStatus(1);
            notifyDataSetChanged();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and the field is nulled. The next tap
                    // then skips the release branch in the click handler and builds a new player.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    list.get(position).setStatus(0);
                    notifyDataSetChanged();
                }
            });

        }catch (Exception e){
            // A failure in setDataSource or later releases the partly built player. The row's
            // status stays as it was if the exception came before setStatus(1).
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            MyToast.makeText("数据异常！");
        }
    }

    public void setStop(){
        if (mediaPlayer == null) return;
        // stop is called only while playing, then the player is always released. Statuses return
        // to 0 without notifyDataSetChanged, so icons update on the next redraw.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        for (int i=0;i<list.size();i++){
            list.get(i).setStatus(0);
        }
    }
}
