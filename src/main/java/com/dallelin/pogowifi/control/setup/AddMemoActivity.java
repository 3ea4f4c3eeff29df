/*
 * Lets the user write a new memo or edit one passed in, optionally with a picture, and hands the
 * result back to the caller rather than storing it. initData picks the mode from the intent extras
 * and fixes the timestamp. Tapping the picture either starts cropping at once or, once a picture
 * is shown, opens a popup to re-crop or delete it. The crop activity returns a path, which is
 * reduced to a bare file name kept in photoFileName; picture files are read from and deleted in
 * the directory given by UtilTool.getImagePath(). save validates the text, deletes a replaced
 * picture file and returns the memo with its edit flag and list position.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.device.Log;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.popup.SelectorCameraPopup;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;

public class AddMemoActivity extends BaseActivity implements View.OnClickListener {

    private static final String datePattern = "yyyy/MM/dd HH:mm:ss";

    private Button btnSave;
    private EditText etMemo;
    private LoginEditText etTimestamp;
    private ImageView pic;

    private boolean isEdit = false;
    /**
     * List position sent in by the caller, -1 when the extra is absent; it is returned unchanged
     * in the result intent.
     */
    private int position = -1;
    private Memo memo = new Memo();

    /**
     * Set from the memo's timestamp in initData; it is the base of a new picture's file name, as
     * timestamp + ".jpg".
     */
    private String timestamp = "";
    /**
     * True only while showImage has decoded a picture into the view; it decides whether tapping
     * the picture opens the selector popup or starts cropping directly.
     */
    private boolean hasPic = false;
    /**
     * Bare name, relative to the image directory, of the picture currently chosen; null or empty
     * means no picture.
     */
    private String photoFileName; // file name
    private SelectorCameraPopup selector = null;
    /**
     * Record the temporary file path before cut
     */
    private String tempImagePath; // file path

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_memo);
        setTitle(getResources().getString(R.string.new_memo));
        initViews();
        initData();
        selector = new SelectorCameraPopup(this, new SelectorCameraPopup.ClickListener() {

            @Override
            public void reset() {
                // Re-cropping works on the current picture, because startCreateImage reuses
                // photoFileName when it is set.
                startCreateImage();
            }

            @Override
            public void delete() {
                // Deleting puts back the placeholder, removes the file from the image directory
                // (a stored memo's own picture only when the memo is saved) and clears the name,
                // so saving then stores an empty picture.
                pic.setImageResource(R.mipmap.memo_pic);
                if (!isEdit || !TextUtils.equals(photoFileName, memo.getPicture())) {
                    deletePic(photoFileName);
                }
                photoFileName = "";
                hasPic = false;
            }
        });
    }

    private void initViews() {
        etTimestamp = (LoginEditText) findViewById(R.id.timestamp);
        etMemo = (EditText) findViewById(R.id.memo);
        pic = (ImageView) findViewById(R.id.pic);
        pic.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        etTimestamp.setHint(R.string.timestamp);
        etMemo.requestFocus();
    }

    private void initData() {
        // Without these extras the activity runs in create mode with position -1.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        position = getIntent().getIntExtra("position", -1);

        if (isEdit) {
            // In edit mode the memo extra replaces the blank Memo and its picture name becomes the
            // current one, so save sees no change unless the user picks or deletes a picture.
            memo = (Memo) getIntent().getSerializableExtra("memo");
            etMemo.setText(memo.getMemo());
            showImage(memo.getPicture());// show picture when edit
            photoFileName = memo.getPicture();
        } else {
            // A new memo is stamped with the current time in datePattern format.
            String timeStr = DateUtil.getDate(datePattern);
            memo.setTimestamp(timeStr);
        }

        timestamp = "" + DateUtil.formatTimestamp(memo.getTimestamp(), datePattern);
        etTimestamp.setText(memo.getTimestamp());
        // The timestamp is shown but cannot be edited.
        etTimestamp.setEnabled(false);
    }

    protected void save() {
        if (checkInput()) {

            memo.setMemo(etMemo.getText().toString());

            // Turns a null name into "" so the picture stored in the memo is never null.
            String picName = TextUtils.isEmpty(photoFileName) ? "" : photoFileName;
            // An edited memo's original picture file is deleted only here, when it is being
            // replaced or removed, so leaving without saving keeps it.
            if (isEdit && !TextUtils.isEmpty(memo.getPicture()) && !memo.getPicture().equals(picName)) {
                deletePic(memo.getPicture());
            }
            memo.setPicture(picName);

            // The memo is only returned in the result; the caller receives isEdit, position and
            // the updated memo.
            Intent intent = new Intent();
            intent.putExtra("isEdit", isEdit);
            intent.putExtra("position", position);
            intent.putExtra("memo", memo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private boolean checkInput() {
        boolean flag = false;
        // Rejects an empty memo first, then any text containing a double quote; the first failing
        // rule shows its dialog and the method returns false.
        if (StringUtil.isEmpty(etMemo.getText().toString())) {
            showMessageDialog(getResources().getString(R.string.input_is_null, "memo"));
        } else if (etMemo.getText().toString().contains("\"")) {
            showMessageDialog(getResources().getString(R.string.not_quotation, "Memo"));
        } else {
            flag = true;
        }
        return flag;
    }

    protected void showMessageDialog(String message) {
        MessageDialog dialog = new MessageDialog(mActivity, true);
        dialog.show(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.pic:
                // Once a picture is shown, tapping offers reset or delete through the popup;
                // otherwise cropping starts at once.
                if (hasPic) {
                    if (selector != null) {
                        selector.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    startCreateImage();
                }
                break;
        }
    }

    private void startCreateImage() {
        String dirPath = UtilTool.getImagePath();

        // create file
        File file = new File(dirPath + timestamp + ".jpg");
        // A file named after the timestamp is created if it is missing; a failed creation is only
        // printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The crop target is the existing picture when photoFileName is set, otherwise the
        // timestamp-named file.
        tempImagePath = dirPath + (TextUtils.isEmpty(photoFileName) ? (timestamp + ".jpg") : photoFileName);
        startCropImage(tempImagePath);
    }

    /**
     * start cut image
     */
    private void startCropImage(String filePath) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // The output size is the screen's pixel size from the default display, with a fixed 5:8
        // aspect.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", filePath);
        intent.putExtra("scale", false);

        intent.putExtra("outputX", dm.widthPixels);// Realize full screen
        intent.putExtra("outputY", dm.heightPixels);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 8);

        // The camera extra is true only while no picture name is set; request code 1 is the one
        // onActivityResult handles.
        intent.putExtra("camera", TextUtils.isEmpty(photoFileName));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { // Camera or SD card
            if (resultCode == RESULT_OK) {
                // On success the crop activity's image-path extra becomes the new picture.
                String picturePath = data.getExtras().getString("image-path");

                resetImageName(picturePath);
            } else if (resultCode == 0) {
                // crop cancelled: keep the selected image if its file exists
                if (CropImage.isSelecteImage && !TextUtils.isEmpty(tempImagePath)) {
                    File photoFile = new File(tempImagePath);
                    if (photoFile.exists()) {
                        resetImageName(tempImagePath);// set path to photoFileName
                    }
                }
            }
            // Cleared after every result for request 1, so a later cancel never reuses an old
            // path.
            tempImagePath = "";
        }
    }

    /**
     * set photoFileName
     */
    private void resetImageName(String picturePath) {
        // A value without "/" but with "." is taken as a bare name and only stored, without being
        // shown or added to the album. Otherwise the part after the last "/" is used if it
        // contains ".": "/a/b/c.jpg" gives "c.jpg", which is then shown and saved to the album. A
        // path ending in "/" leaves photoFileName unchanged, and so does "abc": lastIndexOf gives
        // -1, substring(0) is "abc", which has no ".".
        if (!TextUtils.isEmpty(picturePath)) {

            if (!picturePath.contains("/") && picturePath.contains(".")) {
                photoFileName = picturePath;

            } else {
                int position = picturePath.lastIndexOf("/");

                if (position + 1 != picturePath.length()) {
                    String _photoFileName = picturePath.substring(position + 1);

                    if (_photoFileName.contains(".")) {
                        photoFileName = _photoFileName;
                        saveImage2System(photoFileName);
                    }
                }
            }
        }
    }

    /**
     * save image to system album
     */
    private void saveImage2System(String imgPath) {
        // Decoding also updates the view and hasPic; the bitmap is inserted into the media store
        // with the file name as its title.
        Bitmap bm = showImage(imgPath);
        MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bm, imgPath, "");

        // From API 19 the external storage root is passed to the media scanner and the outcome
        // only logged; older versions get a media-mounted broadcast instead.
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage", "-> uri=" + uri);
                }
            });
        } else {
            // send broadcast to notice system to re-scanner-SDCard
            // after taken photo
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    private Bitmap showImage(String imgPath) {
        // imgPath is a bare file name appended to the image directory.
        Bitmap bm = BitmapFactory.decodeFile((UtilTool.getImagePath()) + imgPath);

        // A failed decode leaves the previous image in the view but clears hasPic.
        if (bm == null) {
            hasPic = false;
        } else {
            pic.setImageBitmap(bm);
            hasPic = true;
        }
        return bm;
    }

    /**
     * delete a pic from imagePath
     */
    private void deletePic(String imgPath) {
        File file = new File(UtilTool.getImagePath() + imgPath);

        // A missing file is skipped, and the result of delete is not checked.
        if (file.exists()) {
            file.delete();
        }
    }
}
