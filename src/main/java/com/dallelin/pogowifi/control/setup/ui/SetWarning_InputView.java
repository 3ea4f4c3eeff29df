/*
 * Edits one numeric warning threshold in an EditText shown next to a level label. A text watcher
 * keeps value as a normalised copy of the typed text, with ',' turned into '.'. The unit
 * conversions read the field, convert it and write the result back. They first check
 * isValueIllegal, so getValue only parses text that Float.valueOf accepts.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

import java.text.DecimalFormat;

public class SetWarning_InputView extends FrameLayout {
	private TextView levelTextView = null;
	private EditText editText = null;
	private String value;
	private float floatValue;

	public SetWarning_InputView(Context context) {
		this(context, null);
	}

	public SetWarning_InputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetWarning_InputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * init view
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_setwarning_input, this);
		editText = (EditText) findViewById(R.id.setwarning_EditText);
		levelTextView = (TextView) findViewById(R.id.setwarning_level_tips_TextView);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves value as it was.
				if (!TextUtils.isEmpty(s)) {
					String result = s.toString();
					// accept ',' as decimal separator, change , to .
					if (result.contains(",")) {
						result = result.replace(",", ".");
					}
					
					// With a '.', value is cut to at most four characters, so "12.345" gives
					// "12.3". A leading '.' gets a '0' in front and keeps two decimals, so ".123"
					// gives "0.12".
					if (result.contains(".")) {
						int position = result.indexOf(".");
						if (position == 0) {// special situation , first position is .
							if (result.length() > 3) {
								value = "0" + result.subSequence(0, position + 3).toString();
							} else {
								value = "0" + result;
							}
						} else {
							if (result.length() > 4) {
								value = result.subSequence(0, 4).toString();
							} else {
								value = result;
							}
						}
					} else {
						value = result;
					}
					Log.e("", "---value---|" +value);
				}
			}
		});
	}

	/**
	 * initValue must not be null, since its length is used to put the cursor at the end. A null or
	 * empty hint or level text becomes an empty string.
	 */
	public void initData(String hintString, String initValue, String levelValue) {
		this.value = initValue;
		editText.setHint(TextUtils.isEmpty(hintString) ? "" : hintString);
		editText.setText(initValue);
		editText.setSelection(initValue.length());;
		
		levelTextView.setText(TextUtils.isEmpty(levelValue) ? "" : levelValue);
	}

	public void requestEditTextFocus() {
		editText.requestFocus();
		String string = editText.getText().toString();
		// The cursor is moved to the end only when there is text.
		if (!TextUtils.isEmpty(string)) {
			editText.setSelection(string.length());
		}
	}
	
	/**
	 * Example: 212 gives (212 - 32) / 1.8 = 100, shown as "100.00". "#.00" always prints two
	 * decimals and drops a leading zero (0.5 gives ".50"). The separator follows the locale, which
	 * getValue accepts. An empty or non-numeric field is left unchanged.
	 */
	public void Fahrenheit2DegreeCelsius() {
		if (!isValueIllegal()) {
			getValue();
			floatValue = (floatValue - 32.0f) / 1.8f; 
			DecimalFormat df = new DecimalFormat("#.00");
			String value = df.format(floatValue);
			editText.setText(value);
		}
	}
	
	/**
	 * Example: 100 gives 100 × 1.8 + 32 = 212, shown as "212.00"; it uses the same format and
	 * guard as Fahrenheit2DegreeCelsius.
	 */
	public void DegreeCelsius2Fahrenheit() {
		if (!isValueIllegal()) {
			getValue();
			floatValue = floatValue * 1.8f + 32.0f; 
			DecimalFormat df = new DecimalFormat("#.00");
			String value = df.format(floatValue);
			editText.setText(value);
		}
	}
	
	public boolean isValueIllegal() {
		try {
			// Returns true when the text, with ',' read as '.', cannot be parsed as a float; empty
			// text counts as illegal.
			Float.valueOf(editText.getText().toString().replace(",", "."));
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
	/**
	 * Also refreshes value and floatValue. Float.valueOf throws NumberFormatException on empty or
	 * non-numeric text (such as "." or "-"), so check isValueIllegal first.
	 */
	public float getValue() {
		value = editText.getText().toString();
		floatValue = Float.valueOf(value.replace(",", "."));
		return floatValue;
	}
}
