/*
 * Slides a row's front view left through translationX, with openedPosition marking the only open
 * row. onInterceptTouchEvent records where a gesture starts and, through startSwipe, takes over a
 * mostly horizontal drag. onTouchEvent then moves the front view between openTranslation and 0
 * and, on release, snaps it open or shut with openAnimate or closeAnimate. layoutChildren rebinds
 * each recycled row to its current position, and the adapter observer forgets the open row when
 * the data change.
 */
package com.dallelin.pogowifi.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallelin.pogowifi.R;

/**
 * A ListView whose rows slide left to show their back view (id back, holding the row's edit and
 * delete buttons) under the front view (id front). A tap on a row's front view calls
 * onClickFrontView(position). One row is open at a time.
 */
public class SwipeListView extends ListView {

    /**
     * startSwipe allows sliding only in these two modes and treats both alike; any other mode, set
     * through setSwipeMode or returned by onChangeSwipeMode, blocks sliding.
     */
    private static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft = 0;
    /**
     * See openTranslation: with a 720 px row and 200 here, the front view stops at -520, leaving
     * 200 px of it in view.
     */
    private float offsetLeft = 0;
    private long animationTime;
    private boolean swipeOpenOnLongPress = true;
    private SwipeListViewListener swipeListViewListener;

    /**
     * Adapter position of the open row, or INVALID_POSITION; openAnimate and the touch code keep
     * at most one row open.
     */
    private int openedPosition = INVALID_POSITION;
    private final int touchSlop;
    private final long configShortAnimationTime;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    /**
     * The row being dragged, so that bindRow leaves its translation alone during a layout; null
     * when no swipe is in progress.
     */
    private View swipingRow;
    /**
     * The front view's translation when the drag began, so dragging an already open row starts
     * from its open offset rather than from 0.
     */
    private float startTranslation;

    /**
     * After a data change a position may hold a different item, so the open row is forgotten and
     * the next layout sets every front view back to 0.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            openedPosition = INVALID_POSITION;
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        configShortAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        animationTime = configShortAnimationTime;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /**
     * How much of the front view stays visible when a row is open.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * 0 or less uses the system's short animation time.
     */
    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime > 0 ? animationTime : configShortAnimationTime;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves to the new adapter so that changes in a replaced adapter no longer
        // reset this list; the open row is cleared because its position belongs to the old data.
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(dataSetObserver);
        }
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Slides an open row back.
     */
    public void closeAnimate(int position) {
        if (position != openedPosition) {
            return;
        }
        // The state is cleared first, so it changes even when the row has scrolled off and there
        // is no view to animate; bindRow later lays that row out closed.
        openedPosition = INVALID_POSITION;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            frontOf(row).animate().translationX(0).setDuration(animationTime);
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, false);
        }
    }

    private void openAnimate(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        // An offscreen row cannot be opened: the method returns before touching openedPosition.
        if (row == null) {
            return;
        }
        // Closing the previous row first keeps at most one row open and fires its onClosed before
        // this row's onOpened.
        if (openedPosition != INVALID_POSITION && openedPosition != position) {
            closeAnimate(openedPosition);
        }
        openedPosition = position;
        frontOf(row).animate().translationX(openTranslation(row)).setDuration(animationTime);
        if (swipeListViewListener != null) {
            swipeListViewListener.onOpened(position, false);
        }
    }

    private View frontOf(View row) {
        View front = row.findViewById(R.id.front);
        return front != null ? front : row;
    }

    private float openTranslation(View row) {
        // The negative distance the front view moves to open, offsetLeft minus the row width;
        // taking the min with 0 means an offset wider than the row gives 0, so the row does not
        // move.
        return Math.min(0, offsetLeft - row.getWidth());
    }

    @Override
    protected void layoutChildren() {
        // super may have recycled rows to other positions, so each visible child is rebound to
        // first + i afterwards.
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            bindRow(getChildAt(i), first + i);
        }
    }

    /**
     * Rows are recycled, so each laid-out row gets its position's click listeners and slide state.
     */
    private void bindRow(View row, final int position) {
        View front = frontOf(row);
        // During a drag the dragged row keeps its place; other rows drop any running animation,
        // which may belong to the position the recycled view showed before, and take their own
        // position's resting offset.
        if (row != swipingRow) {
            front.animate().cancel();
            front.setTranslationX(position == openedPosition ? openTranslation(row) : 0);
        }
        // New listeners capture this position on every bind, because a recycled view would
        // otherwise report the position it had before.
        front.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeListViewListener != null) {
                    swipeListViewListener.onClickFrontView(position);
                }
            }
        });
        if (swipeOpenOnLongPress) {
            front.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openAnimate(position);
                    return true;
                }
            });
        }
        View back = row.findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onClickBackView(position);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                swipingRow = null;
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a swipe starts, returning true takes the rest of the gesture away from
                // child views such as the back view's buttons.
                if (!swiping && startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev) || swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // When no child takes the touch, the gesture comes straight here, so a swipe can also
        // start in this method.
        if (!swiping && action == MotionEvent.ACTION_MOVE) {
            startSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        View front = frontOf(swipingRow);
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Example with openTranslation at -520: starting from 0, a 600 px move left gives
                // -600, which is clamped to -520; a 50 px move right gives 50, which is clamped to
                // 0.
                float x = startTranslation + ev.getX() - downX;
                x = Math.max(openTranslation(swipingRow), Math.min(0, x));
                front.setTranslationX(x);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onMove(downPosition, x);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // On release the row opens if it was dragged past half its open distance: -300 is
                // below -260 and opens, while -200 does not. A cancel keeps whatever state the row
                // had.
                boolean open = action == MotionEvent.ACTION_UP
                        ? front.getTranslationX() < openTranslation(swipingRow) / 2
                        : downPosition == openedPosition;
                swiping = false;
                swipingRow = null;
                if (open) {
                    openAnimate(downPosition);
                } else if (downPosition == openedPosition) {
                    closeAnimate(downPosition);
                } else {
                    // A closed row that was not dragged far enough springs back without any
                    // callback.
                    front.animate().translationX(0).setDuration(animationTime);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * A horizontal drag past the touch slop starts sliding the touched row: a closed row only to
     * the left, an open row either way.
     */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A swipe needs a row under the down point and a horizontal move larger than both the
        // touch slop and the vertical move: with a slop of 16, dx -20 and dy 5 start a swipe,
        // while dx -20 and dy 25 leave the list to scroll.
        if (downPosition == INVALID_POSITION || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        int mode = swipeMode;
        if (swipeListViewListener != null) {
            int itemMode = swipeListViewListener.onChangeSwipeMode(downPosition);
            if (itemMode >= 0) {
                mode = itemMode;
            }
        }
        if (mode != SWIPE_MODE_BOTH && mode != SWIPE_MODE_LEFT) {
            return false;
        }
        View row = getChildAt(downPosition - getFirstVisiblePosition());
        boolean open = downPosition == openedPosition;
        // A closed row slides only left; a rightward drag on it, or a drag on a row that has left
        // the screen, is refused.
        if (row == null || (!open && dx > 0)) {
            return false;
        }
        if (openedPosition != INVALID_POSITION && !open) {
            closeAnimate(openedPosition);
        }
        swiping = true;
        swipingRow = row;
        View front = frontOf(row);
        front.animate().cancel();
        startTranslation = front.getTranslationX();
        // Measuring from this point keeps the row from jumping by the slop distance the finger has
        // already moved.
        downX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A copy of the event marked ACTION_CANCEL ends the ListView's own press, click and
        // long-press handling of the row, so the swipe is not also taken as a tap.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (swipeListViewListener != null) {
            if (open) {
                swipeListViewListener.onStartClose(downPosition, false);
            } else {
                swipeListViewListener.onStartOpen(downPosition, swipeActionLeft, false);
            }
        }
        return true;
    }
}
