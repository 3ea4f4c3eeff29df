/*
 * Builds the SlidingMenu in onCreate, right after the base class's setup, and routes
 * setContentView(View) through it: the view becomes the menu's content, and the menu becomes the
 * activity's content.
 */
package com.dallelin.pogowifi.control;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A BaseActivity with a sliding menu: the page (with its title bar) is the menu's content, and
 * setBehindContentView gives the menu that the page slides aside to show. Both are in the
 * activity's view tree, so findViewById finds the menu's views too.
 */
public class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu must exist before setBehindContentView or setContentView(View) runs, so
        // subclasses call those only after super.onCreate.
        mSlidingMenu = new SlidingMenu(this);
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
        super.setContentView(mSlidingMenu);
    }
}
