/*
 * Feeds a list of Course records into a list view, one single-line row per course, and highlights
 * the row whose course name matches the course held by the application instance. Rows are recycled
 * through a holder kept as the view's tag. Edit and delete buttons in each row report the row
 * position to the listener given at construction.
 */
package com.dallelin.pogowifi.control.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Course;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private List<Course> courses;
	private LayoutInflater inflater;

	private IOnEditAndDeleteListener listener;

	/**
	 * The list is kept by reference, so the caller's later changes to it show on the next redraw.
	 * The listener may be null; both button handlers check it before calling.
	 */
	public CourseAdapter(List<Course> courses, Context mContext,
			IOnEditAndDeleteListener l) {
		this.courses = courses;
		inflater = LayoutInflater.from(mContext);
		this.listener = l;
	}

	public int getCount() {
		return courses.size();
	}

	public Object getItem(int position) {
		return courses.get(position);
	}

	public long getItemId(int position) {
		// Row ids come from each course's own id, not from its position.
		return courses.get(position).getId();
	}

	/**
	 * A shared field rather than a local: each getView call overwrites it with the holder of the
	 * row being bound.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ui_swipelist_item_sigleline, null);
			holder = new ViewHolder();

			holder.tv_name = (TextView) convertView.findViewById(R.id.left_tv);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.right_tv);
			// The second text view is hidden, so each row shows only the course name.
			holder.tv_tel.setVisibility(View.GONE);

			holder.mBackEdit = (Button) convertView.findViewById(R.id.edit_btn);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
			holder.front = (RelativeLayout) convertView.findViewById(R.id.front);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Course course = courses.get(position);
		holder.tv_name.setText(course.getCoursename());
		Course selectCourse = PogoWifiApplication.getInstance().getCourse();
		// Matching is by name, not id, so every course sharing the selected course's name is
		// highlighted.
		if (selectCourse.getCoursename().equals(course.getCoursename())) {
			holder.front.setBackgroundColor(Color.parseColor("#94CD15"));
		} else {
			holder.front.setBackgroundColor(Color.parseColor("#303030"));
		}
		
		// Handlers are reattached on every bind because a recycled row may have been built for
		// another position; the final position captured here is the one reported.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		
		holder.mBackEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (listener != null) {
					listener.onEdit(position);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Replaces the list reference and notifies observers, so getCount and getView read the new
	 * list.
	 */
	public void updateDate(List<Course> courses) {
		this.courses = courses;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		Button mBackDelete;
		Button mBackEdit;
		RelativeLayout front;
	}
}
