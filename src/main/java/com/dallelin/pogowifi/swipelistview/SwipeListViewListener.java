package com.dallelin.pogowifi.swipelistview;

/**
 * Listener class for SwipeListView
 */
public interface SwipeListViewListener {

    /**
     * Called when a view has been dismissed
     *
     * @param reverseSortedPositions All dismissed positions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when an item starts to open
     *
     * @param position Position of the list
     * @param action   Swipe action
     * @param right    Going to move right
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when an item starts to close
     *
     * @param position Position of the list
     * @param right    Whether it is on the right
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when an item has opened
     *
     * @param position Position of the list
     * @param toRight  Whether it opened to the right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when an item has closed
     *
     * @param position  Position of the list
     * @param fromRight Whether it closed from the right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when the list is slide status of changes
     */
    void onListChanged();

    /**
     * Called when an item moves
     *
     * @param position Position of the list
     * @param x View movement value
     */
    void onMove(int position, float x);

    /**
     * Called when Selected list View changes
     *
     * @param position Position of the list
     * @param selected Whether the item is selected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Start the selection model
     */
    void onChoiceStarted();

    /**
     * Selection mode ends
     */
    void onChoiceEnded();

    /**
     * Called when click on a layout before the visible
     *
     * @param position Position
     */
    void onClickFrontView(int position);

    /**
     * Called when click on a layout behind the visible
     *
     * @param position Position
     */
    void onClickBackView(int position);

    /**
     * Called when open opened, closed situation should match according to the return value of action
     *
     * @param position Current position
     * @return Swipe model should be set
     */
    int onChangeSwipeMode(int position);

    /**
     * Called when the first list item is reached
     */
    void onFirstListItem();

    /**
     * Called when the last list item is reached
     */
    void onLastListItem();

}
