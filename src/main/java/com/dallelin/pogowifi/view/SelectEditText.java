/*
 * Compound view: an EditText and a Button are inflated from one layout into this LinearLayout, and
 * both send taps to a single ClickListener. The listener is read at tap time, so setting it after
 * construction works, and while it is null taps do nothing.
 */
package com.dallelin.pogowifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallelin.pogowifi.R;

/**
 * A read-only field with a button beside it. A tap on either calls the ClickListener, which
 * offers the choices; the chosen text is then set with setText.
 */
public class SelectEditText extends LinearLayout {

	private EditText editText;
	private Button button;
	private ClickListener clickListener;

	public interface ClickListener {
		void onClick();
	}

	public SelectEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_select_edittext, this);
		editText = (EditText) findViewById(R.id.select_edit_text);
		button = (Button) findViewById(R.id.select_edit_button);
		// With no key listener and no focus the field cannot be typed into or raise the keyboard,
		// so its text changes only through setText.
		editText.setKeyListener(null);
		editText.setFocusable(false);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick();
				}
			}
		};
		editText.setOnClickListener(listener);
		button.setOnClickListener(listener);
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
