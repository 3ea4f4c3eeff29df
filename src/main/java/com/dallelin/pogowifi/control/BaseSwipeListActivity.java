/*
 * Abstract base for list screens with swipe-to-reveal rows, an add button and an email button.
 * onCreate places ui_listview under the BaseActivity title bar, sets up the SwipeListView for left
 * swipes, and routes front-view taps to clickItem. The add button calls openAddPage. When a page
 * started with REQUEST_ADD_PAGE returns, RESULT_OK goes to returnSuccessful and any other code to
 * returnFailed. Edit and delete callbacks close the swiped row.
 */
package com.dallelin.pogowifi.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.dialog.DeleteDialog;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.UtilTool;

public abstract class BaseSwipeListActivity extends BaseActivity implements View.OnClickListener, IOnEditAndDeleteListener{
    /**
     * Only results with this request code reach returnSuccessful or returnFailed, so add pages
     * must be started with it.
     */
    protected static final int REQUEST_ADD_PAGE = 101;
    protected SwipeListView listView;
    protected RelativeLayout btnAdd;
    protected Button btnEmail;
    protected TextView addText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_listview);
        listView = (SwipeListView) findViewById(R.id.myListView);
        setSwipeListView();

        btnAdd = (RelativeLayout) findViewById(R.id.btn_add);
        addText = (TextView) findViewById(R.id.addText);
        btnAdd.setOnClickListener(this);

        btnEmail = (Button) findViewById(R.id.btn_email);
        btnEmail.setOnClickListener(this);
    }

    /**
     * 添加条目
     */
    public abstract void openAddPage();

    /**
     * 点击条目
     * @param position
     */
    public abstract void clickItem (int position);

    /**
     * 添加条目成功之后会调用该方法
     * @param intent
     */
    public abstract void returnSuccessful (Intent intent);

    /**
     * 添加条目失败之后会调用该方法，如果不处理，你可以什么都不写
     * @param intent
     */
    public void returnFailed(Intent intent){}

    /**
     * No-op by default; the email button calls it.
     */
    public void sendEmail(){}

    private void setSwipeListView(){
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        listView.setSwipeActionLeft(0);
        // The offset is the screen width minus UtilTool.dip2px(180); for example, a 1080 px screen
        // and a 540 px result give 540.
        listView.setOffsetLeft(DeviceUtil.getDeviceWidth(this)-UtilTool.dip2px(mActivity, 180));
        // A time of 0 makes swipe opening and closing immediate.
        listView.setAnimationTime(0);
        listView.setSwipeOpenOnLongPress(false);
        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // Runs after the default handling and passes the tapped row's position to the
                // subclass.
                clickItem(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_email:
                sendEmail();
                break;
            case R.id.btn_add:
                openAddPage();
                break;
        }
    }

    @Override
    public void onFrontClicked(int position) {

    }


    @Override
    public void onDelete(int position) {
        // Only closes the swiped row; removing the data is left to the subclass.
        listView.closeAnimate(position);
    }

    @Override
    public void onEdit(int position) {
        listView.closeAnimate(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_PAGE:{
                if ( resultCode == RESULT_OK){
                    returnSuccessful(data);
                }else{
                    // Any non-OK code lands here, including a cancelled page, for which data can
                    // be null.
                    returnFailed(data);
                }
                break;
            }
        }
    }

    protected void showDeleteDialog(String msgContent, DeleteDialog.IClickListener listener) {
        // Each call creates a new dialog, with the caller's listener attached before it is shown.
        DeleteDialog dlg = new DeleteDialog(this, false);
        dlg.setListener(listener);
        dlg.show(msgContent);
    }

    @Override
    public void finishFromChild(Activity child) {
        super.finishFromChild(child);
    }
}
