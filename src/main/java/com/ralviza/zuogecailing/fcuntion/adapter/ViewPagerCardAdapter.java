/*
 * Pager adapter that turns each element of a JSON array into one page. instantiateItem inflates a
 * card layout, fills the text and category name from the element, and picks a bundled icon by
 * category through Glide. The inflated view itself is the page key, so isViewFromObject compares
 * by identity and destroyItem removes that same view.
 */
package com.ralviza.zuogecailing.fcuntion.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralviza.zuogecailing.R;

import org.json.JSONArray;

public class ViewPagerCardAdapter extends PagerAdapter {
    private Context context;
    private JSONArray jsonArray = new JSONArray();

    /**
     * The array replaces the empty default and must not be null, since getCount calls length() on
     * it each time the pager asks.
     */
    public ViewPagerCardAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public boolean isViewFromObject( View view,  Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent; the view is attached by container.addView below, which the
        // pager needs before the item is returned.
        View view= LayoutInflater.from(context).inflate(R.layout.activity_text_item,null);
        ImageView ivIcon=view.findViewById(R.id.text_item_iv);
        TextView tvText=view.findViewById(R.id.text_item_text);
        TextView tvName=view.findViewById(R.id.text_item_name);
        try {
            tvText.setText(jsonArray.getJSONObject(position).getString("txt"));
            String className = jsonArray.getJSONObject(position).getString("classname");
            tvName.setText(className);
            // Category names are matched exactly: for example, an element with classname 餐饮 gets
            // icon_text02, while a name outside these ten cases leaves the image empty.
            switch (className){
                case "IT":
                    Glide.with(context).load(R.mipmap.icon_text01).into(ivIcon);

                    break;
                case "餐饮":
                    Glide.with(context).load(R.mipmap.icon_text02).into(ivIcon);

                    break;
                case "传媒":
                    Glide.with(context).load(R.mipmap.icon_text03).into(ivIcon);
                    break;
                case "个人":
                    Glide.with(context).load(R.mipmap.icon_text04).into(ivIcon);
                    break;
                case "建筑":
                    Glide.with(context).load(R.mipmap.icon_text05).into(ivIcon);
                    break;
                case "家装":
                    Glide.with(context).load(R.mipmap.icon_text06).into(ivIcon);
                    break;
                case "教育":
                    Glide.with(context).load(R.mipmap.icon_text07).into(ivIcon);
                    break;
                case "金融":
                    Glide.with(context).load(R.mipmap.icon_text08).into(ivIcon);
                    break;
                case "其它":
                    Glide.with(context).load(R.mipmap.icon_text09).into(ivIcon);
                    break;
                case "制造":
                    Glide.with(context).load(R.mipmap.icon_text10).into(ivIcon);
                    break;
            }
        } catch (Exception e) {
            // A missing txt or classname key stops filling at that point, but the page is still
            // added, so the pager's count and positions stay in step.
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
