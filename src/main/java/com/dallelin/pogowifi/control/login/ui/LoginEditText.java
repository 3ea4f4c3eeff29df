/*
 * Combines an EditText and a divider view, inflated from one layout, into a single widget, and
 * marks the divider selected while the text field has focus. The public setters forward to the
 * inner EditText, so callers set hint, length, input type and text without reaching into the
 * layout.
 */
package com.dallelin.pogowifi.control.login.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallelin.pogowifi.R;

public class LoginEditText extends LinearLayout {

	private EditText editText;

	private View divider;

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginEditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_login_edittext, this);
		editText = (EditText) findViewById(R.id.et_longin);
		divider = findViewById(R.id.v_login_divider);
		// The divider's selected state follows focus both ways: true on gaining it, false on
		// losing it.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				divider.setSelected(hasFocus);
			}
		});
	}

	public void setLength(int length) {
		// Replaces any filters already on the field with this single length cap.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				length) });
	}

	public void setText(CharSequence text) {
		editText.setText(text);
		// Moves the cursor to the end of the new text; skipped for null or empty text.
		if (!TextUtils.isEmpty(text)) {
			editText.setSelection(text.length());
		}
	}

	public void requestEditTextFocus() {
		editText.requestFocus();
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void setHint(int resId) {
		editText.setHint(resId);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setInPutPsw() {
		// Class and variation are set together, which masks the typed characters.
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public CharSequence getText() {
		return editText.getText();
	}
}
