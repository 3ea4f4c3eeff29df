/*
 * Lists the sprinklers of a set of zones, one single-line row each, showing name, angle and radius
 * with a delete button. The constructor copies the sprinklers out of each zone's ORMLite foreign
 * collection into one list and sorts it by zone name. That list backs every adapter call. Button
 * taps go to the IOnEditAndDeleteListener with the row position.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SprinklerAdapter extends BaseAdapter  {

    private ArrayList<Sprinkler> sprinklers;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Shared holder for the row being bound; it is only meaningful inside getView.
     */
    ViewHolder holder;
    private IOnEditAndDeleteListener listener;

    public SprinklerAdapter(List<Zone> zones, Context mContext_, IOnEditAndDeleteListener listener_) {   
        this.mContext = mContext_;
        listener = listener_;
        sprinklers = new ArrayList<>();
        for (Zone zone : zones) {
            ForeignCollection<Sprinkler> sprinklersColl = zone.getSprinklers();
            // The closeable iterator is closed in finally so its database cursor is released even
            // if reading throws; a close failure is only printed.
            CloseableIterator<Sprinkler> iterator = sprinklersColl.closeableIterator();
            try {
                while (iterator.hasNext()) {
                    Sprinkler sprinkler = iterator.next();
                    sprinklers.add(sprinkler);
                }
            } finally {
                try {
                    iterator.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        sort();
        inflater = LayoutInflater.from(mContext);  
    }

    private void sort() {
        // Orders by zone name alone. Collections.sort is stable, so the sprinklers of one zone
        // keep their collection order. Every sprinkler needs a zone with a non-null name, or
        // compare throws.
        Collections.sort(sprinklers, new Comparator<Sprinkler>() {

            @Override
            public int compare(Sprinkler lhs, Sprinkler rhs) {
                return lhs.getZone().getZonename().compareTo(rhs.getZone().getZonename());
            }
        });
    }

    public ArrayList<Sprinkler> getSprinklers() {
        // Returns the backing list itself, so changes to it show in the list after
        // notifyDataSetChanged.
        return sprinklers;
    }
      
    @Override  
    public int getCount() {  
        return sprinklers.size(); 
    }  
  
    @Override  
    public Object getItem(int position) {  
        return sprinklers.get(position);
    }  
  
    @Override  
    public long getItemId(int position) {  
        // Row ids are the database ids of the sprinklers.
        return sprinklers.get(position).getId();
    }  
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
        // Rows are inflated once and then reused; the ViewHolder kept in the tag saves repeated
        // findViewById calls.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.ui_swipelist_item_sigleline, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.left_tv);  
            holder.mBackEdit = (Button) convertView.findViewById(R.id.edit_btn);
            holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        }
        
        final Sprinkler sprinkler = sprinklers.get(position);
        // A null angle shows as "0". Example: name "A", angle "90" and radius "12" give "A ( 90 -
        // 12 )", with the degree and length unit strings appended to the numbers.
        String angle = (sprinkler.getAngle() == null ? "0" : sprinkler.getAngle()) + mContext.getResources().getString(R.string.degree_unit);
        String radiu = sprinkler.getRadius();
        String radiu_unit = mContext.getResources().getString(R.string.unit_feet);
        // When ShareprefrenceTool.isSelectC returns true, the meter unit and getRadiusInMeters
        // replace the feet unit and the stored radius.
        if (ShareprefrenceTool.isSelectC(mContext)) {
        	radiu_unit = mContext.getResources().getString(R.string.unit_meter);
        	radiu = sprinkler.getRadiusInMeters();
		}
        holder.tv_name.setText(sprinkler.getSprinklername() + " ( " + angle + " - " + radiu + radiu_unit + " )");
        // Listeners are set again on each bind, so a recycled row reports its current position
        // rather than the one it was first made for.
        holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                	listener.onDelete(position);
                }
            }
        });
        // The edit button is hidden for every row, though its listener is still wired to onEdit.
        holder.mBackEdit.setVisibility(View.GONE);
        holder.mBackEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
                	listener.onEdit(position);
                }
			}
		});
        return convertView;  
    }  
      
    class ViewHolder {
        Button mBackEdit;
        Button mBackDelete;
        TextView tv_name;  
    }  
  
}
