/*
 * Lists background music tracks with a play/stop control and a choose button, sharing one lazily
 * created MediaPlayer across all rows. Each BackMusicModel's status drives its row: 0 shows the
 * play icon, 1 shows the stop icon, and any other value hides the icon and shows the frame
 * animation. Status 1 is set as soon as a track starts loading and goes back to 0 on completion.
 * Choosing a track returns it to the hosting Activity with result code 101, first downloading it
 * into Constants.BACKDROP_PATH when no local copy exists. setStop releases the player and resets
 * every status to 0.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.constants.Constants;
import com.ralviza.zuogecailing.model.BackMusicModel;
import com.ralviza.zuogecailing.network.OkhttpManager;
import com.ralviza.zuogecailing.network.ReqCallBack;
import com.ralviza.zuogecailing.util.FileUtil;
import com.ralviza.zuogecailing.util.Utils;
import com.ralviza.zuogecailing.widget.FrameAnimationImageView;
import com.ralviza.zuogecailing.widget.MyToast;
import com.ralviza.zuogecailing.widget.dialog.CustomProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class BGMusicAdapter extends BaseAdapter {
    private Context context;
    private List<BackMusicModel> list;
    /**
     * The list is held by reference, and statuses are changed in place on the caller's models.
     */
    public BGMusicAdapter(Context context, List<BackMusicModel> list){
        this.context = context;
        this.list = list;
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
            view = Utils.LoadXmlView(context, R.layout.list_bgmusic);
        }
        try
        {
            ImageView Bgmusic_item_iv = (ImageView) Utils.getListViewHolder(view, R.id.bgmusic_item_iv);
            FrameAnimationImageView bgmusic_item_faiv = (FrameAnimationImageView) Utils.getListViewHolder(view, R.id.bgmusic_item_faiv);
            TextView bgmusic_item_name = (TextView) Utils.getListViewHolder(view, R.id.bgmusic_item_name);
            TextView bgmusic_item_btn = (TextView) Utils.getListViewHolder(view, R.id.bgmusic_item_btn);

            // Each branch sets the visibility of both views, because a recycled row may still show
            // the other one.
            if (list.get(position).getStatus() == 0){
                Bgmusic_item_iv.setImageResource(R.mipmap.icon_play);
                Bgmusic_item_iv.setVisibility(View.VISIBLE);
                bgmusic_item_faiv.setVisibility(View.GONE);
            }else if (list.get(position).getStatus() == 1){
                Bgmusic_item_iv.setImageResource(R.mipmap.icon_stop);
                Bgmusic_item_iv.setVisibility(View.VISIBLE);
                bgmusic_item_faiv.setVisibility(View.GONE);
            }else {
                Bgmusic_item_iv.setVisibility(View.GONE);
                bgmusic_item_faiv.setVisibility(View.VISIBLE);
            }
            bgmusic_item_name.setText(list.get(position).getBackmusicname());

            // An existing player is reset first, which silences whatever track is sounding. If the
            // tapped row was not at 0, it is set to 0 and nothing new starts, so a second tap acts
            // as stop. Otherwise every row is cleared to 0 so that only the new track will show
            // stop. With no player yet, control goes straight to getMediaPlayer.
            Bgmusic_item_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null){
                        mediaPlayer.reset();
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
                    getMediaPlayer(list.get(position).getNewbackmusicurl(),position);
                }
            });

            bgmusic_item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local file name comes from getBackmusicurl, while the download and
                    // playback use getNewbackmusicurl. The existence of that local file alone
                    // decides whether a download happens.
                    String fileName = Constants.BACKDROP_PATH + FileUtil.getFileName(list.get(position).getBackmusicurl());
                    File file = new File(fileName);
                    if (file.exists()){
                        Intent intent = new Intent();
                        // The model goes back as a Serializable extra. The context must be an
                        // Activity for these casts, since the result is set on it and it is then
                        // finished.
                        intent.putExtra("BackMusicModel",(Serializable) list.get(position));
                        ((Activity)context).setResult(101,intent);
                        ((Activity)context).finish();
                    }else {
                        final CustomProgressDialog cpDialog = new CustomProgressDialog(context,"");
                        cpDialog.show();
                        // The download is written to the same path checked above, so a second
                        // choice of this track finds the file and skips the download.
                        OkhttpManager.getInstance(context).downLoadFile(list.get(position).getNewbackmusicurl(), fileName, new ReqCallBack<File>() {
                            @Override
                            public void onReqSuccess(File bean) {
                                Intent intent = new Intent();
                                intent.putExtra("BackMusicModel",(Serializable) list.get(position));
                                ((Activity)context).setResult(101,intent);
                                // The dialog is dismissed before finish so it does not outlive the
                                // Activity window.
                                cpDialog.dismiss();
                                ((Activity)context).finish();
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                // The dialog closes so the user can retry; the toast tells why.
                                cpDialog.dismiss();
                                MyToast.makeText(errorMsg);
                            }
                        });
                    }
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
    /**
     * Starts streaming the track at url for row position. A row already at status 1 only gets a
     * toast and returns.
     */
    private void getMediaPlayer(String url, final int position){

        if (list.get(position).getStatus() == 1){
            MyToast.makeText("正在加载音乐...");
            return;
        }
        try {

            // setDataSource needs an idle player, which a new MediaPlayer is and reset returns an
            // existing one to.
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }else
                mediaPlayer.reset();

            mediaPlayer.setDataSource(url);
            // The row is marked 1 right after prepareAsync, so the stop icon shows during loading.
            // onPrepared starts playback, and onCompletion sets the row back to 0 and redraws.
            mediaPlayer.prepareAsync();

            list.get(position).setStatus(1);
            notifyDataSetChanged();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    list.get(position).setStatus(0);
                    notifyDataSetChanged();
                }
            });

        }catch (Exception e){
            // A failure setting the source or preparing deletes the whole BACKDROP_PATH directory
            // through FileUtil.deleteDir. If the exception comes before setStatus(1), the row's
            // status is left as it was.
            e.printStackTrace();
            FileUtil.deleteDir(Constants.BACKDROP_PATH);
        }
    }

    /**
     * The field is nulled so the next play tap builds a fresh player. The statuses are reset
     * without notifyDataSetChanged, so visible icons change only on the next redraw.
     */
    public void setStop(){
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        for (int i=0;i<list.size();i++){
            list.get(i).setStatus(0);
        }
    }
}
