/*
 * Shows one warning setting as two colour-coded threshold lines, one big and one mini, with
 * matching titles and a level group, and reports taps to a listener. Callers pass a Warnings
 * record through setWarning or a bare type through setCurrentType. Either way, warning and
 * currentType are stored and then pushed into both line views, the level group and the two titles.
 * Private animations can swap the big line for the mini one and back, using scale rates computed
 * once from laid-out sizes.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Warnings;

public class SetWarningView extends FrameLayout implements View.OnClickListener {

	private SetWarningsLineView miniView, bigView;
	private TextView titleMiniTextView, titleTextView;
	private SetWarningLevelViewGroup levelViewGroup;
	/**
	 * Defaults to "0"; only a value listed in Warnings.types can replace it, through
	 * setCurrentType.
	 */
	private String currentType = "0";
	/**
	 * Null means no stored warning: the child views then show dashes and take their colours from
	 * currentType alone.
	 */
	private Warnings warning = null;

	public SetWarningView(Context context) {
		this(context, null);
	}

	public SetWarningView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetWarningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * A type not found in Warnings.types is ignored and no view changes. The line views are
	 * refreshed before the level group, and the type goes straight to the level group only when no
	 * warning is held.
	 */
	public void setCurrentType(String currentType) {
		if (isTypeLegal(currentType)) {
			this.currentType = currentType;
			initLineView();
			levelViewGroup.initWarning(this.warning);
			if (this.warning == null) {
				levelViewGroup.setType(currentType);
			}
		}
	}

	public void setOnTitleClicked(IOnClickListener onTitleClicked) {
		this.onTitleClicked = onTitleClicked;
	}

	public Warnings getWarning() {
		return warning;
	}

	/**
	 * The field is set before setCurrentType so the child views receive the new warning. Passing
	 * null only clears the field; the children keep their old values until setCurrentType or
	 * initLineView runs.
	 */
	public void setWarning(Warnings warning) {
		this.warning = warning;
		if (warning != null) {
			setCurrentType(warning.getWarningtype());
		}
	}

	/**
	 * init view
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.veiw_setwarning,
				this);
		miniView = (SetWarningsLineView) findViewById(R.id.warninglineview_mini);
		bigView = (SetWarningsLineView) findViewById(R.id.warninglineview_big);
		miniView.setViewType(false);
		bigView.setViewType(true);
		titleMiniTextView = (TextView) findViewById(R.id.set_warning_title_mini);
		titleTextView = (TextView) findViewById(R.id.set_warning_title);
		levelViewGroup = (SetWarningLevelViewGroup) findViewById(R.id.setwarning_levelGroup);
		initListeners();
	}

	/**
	 * init listeners
	 */
	private void initListeners() {
		miniView.setOnClickListener(this);
		levelViewGroup.setOnClickListener(this);
		bigView.setOnClickListener(this);
		titleTextView.setOnClickListener(this);
		titleMiniTextView.setOnClickListener(this);
	}

	/**
	 * Warnings.types and Warnings.warningTitles are read as parallel arrays: the index of the
	 * matching type picks the title resource. With no match, both titles become an empty string.
	 */
	public void initTitle() {
		String title = "";
		for (int i = 0; i < Warnings.types.length; i++) {
			if (Warnings.types[i].equals(currentType)) {
				title = getResources().getString(Warnings.warningTitles[i]);
				break;
			}
		}
		titleTextView.setText(title);
		titleMiniTextView.setText(title);
	}

	/**
	 * init the line
	 */
	public void initLineView() {
		// Both lines take the warning first; only when there is no warning is the type given to
		// them directly, which also resets their labels to dashes.
		bigView.initWarning(this.warning);
		miniView.initWarning(this.warning);
		if (this.warning == null) {
			bigView.initColorLineType(currentType);
			miniView.initColorLineType(currentType);
		}
		initTitle();
	}

	/**
	 * check if the type is legal
	 */
	public static boolean isTypeLegal(String type) {
		// Linear, case-sensitive match; null gives false because equals(null) is false for each
		// entry.
		boolean flag = false;
		for (int i = 0; i < Warnings.types.length; i++) {
			if (Warnings.types[i].equals(type)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	public int dip2px(float dipValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive input to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
		// 0.5 = 8.
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// All five child ids lead to the same callback; warning may be null when only a type was
		// set.
		switch (v.getId()) {
		case R.id.warninglineview_mini:
		case R.id.set_warning_title_mini:
		case R.id.setwarning_levelGroup:
		case R.id.warninglineview_big:
		case R.id.set_warning_title:
			if (onTitleClicked != null) {
				onTitleClicked.onTitleClicked(currentType, warning);
			}
			break;
		default:
			break;
		}
	}

	/**** animation ****/
	private float rate2max = 1.0f, rate2min = 1.0f, offset_zoom_in_width = -1.0f, offset_zoom_in_hight = -1.0f;

	private void resetRate() {
		// Runs its body only while rate2max is still 1.0, so later calls reuse the values. It
		// needs laid-out views, since widths are 0 before layout. Example: mini 200 px, big 400 px
		// and this view 600 px wide give rate2max 2, rate2min 0.5 and a width offset of 200.
		// Heights 40 and 20 give a height offset of 20 + 10 + 10 = 40. The two height halves use
		// integer division.
		if (rate2max == 1.0f ) {
			float mini_width = miniView.getWidth();
			float big_width = bigView.getWidth();
			rate2max = big_width / mini_width;
			rate2min = mini_width / big_width;
			offset_zoom_in_width = (getWidth() - mini_width) / 2;
			offset_zoom_in_hight = bigView.getHeight() / 2 + miniView.getHeight() / 2 + 10;
		}
	}
	/**
	 * start animation to shrink the big view into the mini view
	 */
	private void start2minAnimationSet() {
		// Scales the big line about its centre by rate2min while moving it right and up. With
		// fillAfter false the view returns to its place at the end, and onAnimationEnd then hides
		// it and shows the mini line.
		AnimationSet aniSet = new AnimationSet(true);
		aniSet.setDuration(800);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, rate2min, 1f,
				rate2min, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		TranslateAnimation transAnimation = new TranslateAnimation(0, offset_zoom_in_width, 0, -offset_zoom_in_hight);
		aniSet.addAnimation(scaleAnimation);
		aniSet.addAnimation(transAnimation);
		aniSet.setFillAfter(false);
		aniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				titleMiniTextView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.INVISIBLE);
				levelViewGroup.setVisibility(View.VISIBLE);
				// The level group grows while the big line shrinks; both animations last 800 ms.
				startLevelGroup2bigAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bigView.setVisibility(View.INVISIBLE);
				miniView.setVisibility(View.VISIBLE);
			}
		});
		bigView.startAnimation(aniSet);
	}

	private void startLevelGroup2bigAnimation() {
		ScaleAnimation levelScaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		levelScaleAnimation.setDuration(800);
		levelScaleAnimation.setFillAfter(false);
		levelViewGroup.startAnimation(levelScaleAnimation);
	}

	/**
	 * start animation to get bigview
	 */
	private void start2BigAnimation() {
		// Mirror of start2minAnimationSet, run on the mini line: it scales up by rate2max and
		// moves left and down by the same offsets.
		AnimationSet aniSet = new AnimationSet(true);
		aniSet.setDuration(800);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, rate2max, 1f,
				rate2max, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		TranslateAnimation transAnimation = new TranslateAnimation(0, -offset_zoom_in_width, 0, offset_zoom_in_hight);
		aniSet.addAnimation(scaleAnimation);
		aniSet.addAnimation(transAnimation);
		aniSet.setFillAfter(false);
		aniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				titleMiniTextView.setVisibility(View.INVISIBLE);
				titleTextView.setVisibility(View.VISIBLE);
				startLevelGroup2minAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bigView.setVisibility(View.VISIBLE);
				miniView.setVisibility(View.INVISIBLE);
				
			}
		});
		miniView.startAnimation(aniSet);
	}

	private void startLevelGroup2minAnimation() {
		ScaleAnimation levelScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		levelScaleAnimation.setDuration(800);
		levelScaleAnimation.setFillAfter(false);
		// The group is set to GONE once it has shrunk to zero, because with fillAfter false it
		// would otherwise snap back to full size.
		levelScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				levelViewGroup.setVisibility(View.GONE);
				
			}
		});
		levelViewGroup.startAnimation(levelScaleAnimation);
	}

	/**** listener ****/
	private IOnClickListener onTitleClicked = null;

	public interface IOnClickListener {
		public void onTitleClicked(String type, Warnings warning);
	}

}
