/*
 * Shows a list of phone-number strings in a ListView, one row per entry, each with a delete icon.
 * setList replaces the whole list and redraws. Tapping a row's delete icon removes that entry from
 * the same list object the caller passed in, then calls the registered OnCall so the owner can
 * refresh. setOnCall must be given a listener before any delete icon is tapped.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.zuogecailing.R;
import com.ralviza.zuogecailing.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddPhoneAdapter extends BaseAdapter {
    private Context context;
    private List<String> list = new ArrayList<>();

    public AddPhoneAdapter(Context context) {
        this.context = context;
    }

    /**
     * The given list is kept by reference, so later edits by the caller or by a delete tap are
     * seen by both sides.
     */
    public void setList(List<String> l) {
        list = l;
        notifyDataSetChanged();
    }

    public List<String> getList() {
        return list;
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
            view = Utils.LoadXmlView(context, R.layout.list_addphone);
        }
        try
        {
            TextView addphone_item_phone = (TextView) Utils.getListViewHolder(view, R.id.addphone_item_phone);
            ImageView addphone_item_del = (ImageView) Utils.getListViewHolder(view, R.id.addphone_item_del);
            addphone_item_phone.setText(list.get(position));
            addphone_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal does not call notifyDataSetChanged here; redrawing is left to the
                    // OnCall listener.
                    list.remove(position);
                    onCall.update();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
    }

    OnCall onCall;
    public void setOnCall(OnCall o){this.onCall = o;}

    public interface OnCall{
        void update();
    }
}
