/*
 * Shows parallel arrays of questions and answers as rows. Each row inflates help_term_item once
 * and caches its two text views in a ViewHolder kept in the view's tag.
 */
package com.dallelin.pogowifi.control.help.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

/**
 * Rows of a Q&A list: question i with answer i.
 */
public class TerminologyAdapter extends BaseAdapter {

	private String[] questions;
	/**
	 * Must hold at least as many entries as questions, because the row count comes from questions
	 * and row i reads answers[i].
	 */
	private String[] answers;
	private LayoutInflater inflater;

	public TerminologyAdapter(Activity activity, String[] questions, String[] answers) {
		this.questions = questions;
		this.answers = answers;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return questions.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns only the question text; the answer is found at the same position in answers.
		return questions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.help_term_item, null);
			holder = new ViewHolder();
			holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			holder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_question.setText(questions[position]);
		holder.tv_answer.setText(answers[position]);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_question;
		TextView tv_answer;
	}
}
