/*
 * Shows a list of Data records in an Android list view, one row for each record. A row shows its
 * 1-based position, its formatted time, and icons for whether the record has a memo or an image
 * name. Rows are recycled through a ViewHolder kept as the view's tag. The one record passed to
 * setClickData is drawn with a light background and disabled text. Every other row gets the dark
 * background, so a recycled row never keeps an old highlight.
 */
package com.dallelin.pogowifi.control.menu.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.util.DateUtil;

import java.util.HashMap;
import java.util.List;

/**
 * data list
 */
public class DataAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so clearAll also empties the caller's list. Changes made to
     * it elsewhere show only after notifyDataSetChanged.
     */
    private List<Data> datas;
    private LayoutInflater inflater;
    private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
    String user = null;
    String course = null;
    private Context context;
    private IOnEditAndDeleteListener listener;
    private Data clickData;

    public DataAdapter(Context context, List<Data> datas) {
        super();
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row ID is whatever hashCode the record returns, so it is only as stable and unique
        // as that method.
        return datas.get(position).hashCode();
    }

    /**
     * Leaves the adapter with zero rows and asks the list to redraw.
     */
    public void clearAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_data, null);
            holder = new ViewHolder();
            holder.rela_bg = (RelativeLayout) convertView.findViewById(R.id.rela_bg);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_data_num);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_data_time);
            holder.memo = (ImageView) convertView.findViewById(R.id.im_data_hasmemo);
            holder.photo = (ImageView) convertView.findViewById(R.id.im_data_hasphoto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Data data = datas.get(position);
        // Shows the position plus one, so the first row reads "1".
        holder.tvNum.setText(position + 1 + "");
        holder.tvTime.setText(DateUtil.formatTimeEn(data.getTime()));
        // Both branches set visibility, because a recycled row may still show the icon from the
        // record it held before.
        if(TextUtils.isEmpty(data.getMemo())) {
            holder.memo.setVisibility(View.GONE);
        } else {
            holder.memo.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(data.getImageName())) {
            holder.photo.setVisibility(View.GONE);
        } else {
            holder.photo.setVisibility(View.VISIBLE);
        }


        // Compares by identity, not equals, so the highlighted record must be the same object
        // instance that is in the list.
        if (clickData == data) {
            holder.rela_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvNum.setEnabled(false);
            holder.tvTime.setEnabled(false);
        } else {
            holder.rela_bg.setBackgroundColor(Color.parseColor("#303030"));
            holder.tvNum.setEnabled(true);
            holder.tvTime.setEnabled(true);
        }


        return convertView;
    }

    /**
     * Passing null removes the highlight from every row; the redraw applies the change to the
     * visible rows.
     */
    public void setClickData(Data clickData){
        this.clickData = clickData;
        notifyDataSetChanged();
    }

    class ViewHolder {
        RelativeLayout rela_bg;
        TextView tvTime, tvNum;
        ImageView memo,photo;
    }
}
