/*
 * Lists memos by their timestamp text. A picture marker appears only on memos that have a picture,
 * and a delete button reports the row position to an IOnEditAndDeleteListener. Rows reuse views
 * through a ViewHolder stored in the view tag. The second text view of the row layout is hidden
 * both when the row is built and on every bind. Only onDelete is wired here, and updateData
 * refills the list given to the constructor before redrawing.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.model.Memo;

import java.util.List;

public class MemoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Memo> memos;
	private Context context;
	private IOnEditAndDeleteListener listener;
	
	public MemoAdapter(List<Memo> memos ,Context mContext, 
			IOnEditAndDeleteListener listener) {
		this.memos = memos;
    	context = mContext;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

    @Override
    public int getCount() {
        return memos.size();
    }

    @Override
    public Object getItem(int position) {
        return memos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
    
    ViewHolder holder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_data_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
            holder.tv_other = (TextView) convertView.findViewById(R.id.tv_gps);
            holder.tv_other.setVisibility(View.GONE);
            holder.memo = (TextView) convertView.findViewById(R.id.tv_location_memo);
            holder.mBackDelete = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Memo memo = memos.get(position);
    	// The timestamp string serves as the row title; a null memo or a null timestamp shows as
    	// empty.
    	String name = memo != null ? memo.getTimestamp() : "";
    	holder.tv_name.setText(name == null ? "" : name);
    	holder.tv_other.setVisibility(View.GONE);
    	// A colour state list is used, so the title colour can change with the view's state.
    	holder.tv_name.setTextColor(context.getResources()
    			.getColorStateList(R.color.black_selector));
    	// TextUtils.isEmpty treats both null and "" as no picture, so either one hides the marker.
    	// The memo view works as an icon by having its background set.
    	if(!TextUtils.isEmpty(memo.getPicture())) {
    		holder.memo.setBackgroundResource(R.mipmap.icon_data_picture);
    		holder.memo.setVisibility(View.VISIBLE);
    	}else {
    		holder.memo.setVisibility(View.GONE);
    	}
    	
		// The listener is replaced on every bind, so a recycled row deletes by its current
		// position.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					listener.onDelete(position);
				}
			}
			
		});
        return convertView;
    }
    
	/**
	 * Empties the kept list and copies datas into it, so the caller's original list reference
	 * keeps showing the new rows.
	 */
	public void updateData(List<Memo> datas) {
		memos.clear();
		memos.addAll(datas);
		notifyDataSetChanged();
	}

    class ViewHolder{
        TextView  tv_name;
        TextView  tv_other;
        TextView  memo;
        TextView  mBackDelete;
    }
}
