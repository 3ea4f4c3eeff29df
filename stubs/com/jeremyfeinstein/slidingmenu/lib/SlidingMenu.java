// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a
// layout holding a menu view behind a content view; the content slides right to show the menu and back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    /** A drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * The slide always takes 250 ms here, whereas the library's own view scales its settle time
     * with the distance to travel.
     */
    private static final int ANIMATION_TIME = 250;

    private View mMenu;
    private View mContent;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private boolean mDownOnOpenContent;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** The view behind; it is hidden while the content covers it. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(mMenu, 0);
        mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /** How much of the content stays visible while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the menu is while the content covers it (0..1). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu(boolean animate) {
        mMenuShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
        slideTo(getMenuWidth(), animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        slideTo(0, animate);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private float getContentOffset() {
        return mContent == null ? 0 : mContent.getTranslationX();
    }

    private void setContentOffset(float x) {
        if (mContent == null) {
            return;
        }
        mContent.setTranslationX(x);
        if (mMenu != null) {
            int width = getMenuWidth();
            float open = width == 0 ? 0 : x / width;
            mMenu.setAlpha(1 - mFadeDegree * (1 - open));
            if (x <= 0 && !mMenuShowing) {
                mMenu.setVisibility(INVISIBLE);
            }
        }
        invalidate();
    }

    private void slideTo(float x, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate || mContent == null) {
            setContentOffset(x);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(getContentOffset(), x);
        mAnimator.setDuration(ANIMATION_TIME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
        }
        if (mContent != null) {
            mContent.layout(0, 0, mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        }
        if (mMenuShowing && (mAnimator == null || !mAnimator.isRunning())) {
            setContentOffset(getMenuWidth());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = getContentOffset();
        if (mShadowDrawable != null && mShadowWidth > 0 && left > 0) {
            mShadowDrawable.setBounds((int) left - mShadowWidth, 0, (int) left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                mDragging = false;
                // While the menu shows, a touch on the visible strip of content closes it.
                mDownOnOpenContent = mMenuShowing && mDownX >= getContentOffset();
                return mDownOnOpenContent;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDrag(ev);
                }
                if (mDragging) {
                    float x = getContentOffset() + ev.getX() - mLastX;
                    mLastX = ev.getX();
                    if (mMenu != null) {
                        mMenu.setVisibility(VISIBLE);
                    }
                    setContentOffset(Math.max(0, Math.min(getMenuWidth(), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // On release, the menu opens only if the content is past half the menu width;
                    // the library's own view also takes the fling speed into account, so a quick
                    // short flick opens it there.
                    if (getContentOffset() > getMenuWidth() / 2f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (mDownOnOpenContent) {
                    showContent(true);
                }
                mDragging = false;
                mDownOnOpenContent = false;
                return true;
            default:
                return true;
        }
    }

    /** A horizontal drag past the touch slop: rightwards opens the menu, leftwards closes it. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Any touch mode other than full screen turns dragging off entirely here, while the
        // library's margin mode still lets a drag start at the edge of the content.
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN || mDragging
                || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return mDragging;
        }
        if ((!mMenuShowing && dx > 0) || (mMenuShowing && dx < 0)) {
            mDragging = true;
            mLastX = ev.getX();
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
        return mDragging;
    }
}
