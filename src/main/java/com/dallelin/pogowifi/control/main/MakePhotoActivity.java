/*
 * Takes a photo with the system camera into a newly created file under /mnt/sdcard/POGO/, passes
 * that file's path to CropImage, and returns the file name to the caller. onCreate starts the
 * camera only on a fresh start; on recreation it restores mTmp so the pending results still find
 * the file. After a crop succeeds the name is returned under "makephotos_filename". A cancel at
 * either step finishes with RESULT_OK and no data.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallelin.pogowifi.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MakePhotoActivity extends Activity{
	  /**
	   * These codes tell apart the camera result and the crop result in onActivityResult.
	   */
	  private static final int MAKE_PHOTO_REQUEST_CODE = 2;
	  private static final int REQUSET_CUT = 3;
	
	    private File mTmp = null;  
	    private String zone,course;
	    private static final String CAMERA_PATH="/POGO/";
	    private static final String SD_PATH="/mnt/sdcard";	
		private static final String SUFFIX=".jpg";
		
	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_makephoto);
	        // Both extras become part of the photo file name; getExtras must not be null here.
	        zone=getIntent().getExtras().getString("zone_name");
	        course=getIntent().getExtras().getString("course_name");
	        // Recreated while the camera or the crop is open: keep the file they write to.
	        if (savedInstanceState != null) {
	        	mTmp = (File) savedInstanceState.getSerializable("mTmp");
	        } else {
	        	this.makePhotos();
	        }
	    }  

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	outState.putSerializable("mTmp", mTmp);
	    }
	    
	    @Override  
	    protected void onDestroy() { 
	    	super.onDestroy();
	    }

	    /**
	     * The camera opens only when the target file could be created; otherwise the toast is
	     * shown and this activity stays open.
	     */
	    private void makePhotos() {
	    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    	if(isTempFileExist())
	    	{
	    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmp));
	    		startActivityForResult(intent, MAKE_PHOTO_REQUEST_CODE);
	    	}
	    }  
	    
	    private boolean isTempFileExist()
	    {
	    	Log.e("","SD_PATH--"+SD_PATH);
			File imageFile=new File(SD_PATH+CAMERA_PATH);
			if(!imageFile.exists())
			{ 
				imageFile.mkdir(); 
			}
			StringBuffer fileName=new StringBuffer();
			// The name is course_zone_millis.jpg with empty parts kept: course "North", no zone
			// and time 1000 give "North__1000.jpg".
			fileName.append(TextUtils.isEmpty(course)?"":course).append("_").append(TextUtils.isEmpty(zone)?"":zone)
			.append("_").append(System.currentTimeMillis()).append(SUFFIX);
			
			mTmp=new File(SD_PATH+CAMERA_PATH+fileName.toString());
			// Removing an old file with the same name lets createNewFile make a fresh empty one.
			if(mTmp.exists()){
				mTmp.delete();
			}
			try{
				mTmp.createNewFile();
			}catch(IOException e){
				e.printStackTrace();
				Toast.makeText(this, "Create file error!", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
	    }
	    
	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if (resultCode == RESULT_OK) {
	            if (requestCode == MAKE_PHOTO_REQUEST_CODE) {
	                // If the camera left no file, the caller still gets RESULT_OK, but with no
	                // file name.
	                if (mTmp != null && mTmp.exists()) { 
	                	startCropImage(mTmp);
	                }
	                else
	                {
	                	setResult(RESULT_OK,null);
	                	finish();
	                }
	            }else if(requestCode==REQUSET_CUT){
	            	Log.e("","--requestCode == REQUSET_CUT--RESULT_OK");
	            	Intent intent=new Intent();
	            	intent.putExtra("makephotos_filename", mTmp.getName());
	            	setResult(RESULT_OK,intent);
	            	finish();
	            }
	        }else if(resultCode == RESULT_CANCELED){
	        	if (requestCode == MAKE_PHOTO_REQUEST_CODE) {
	        		Log.e("","--requestCode == MAKE_PHOTO_REQUEST_CODE--RESULT_CANCELED");
	            }else if(requestCode==REQUSET_CUT){
	            	Log.e("","--requestCode == REQUSET_CUT--RESULT_CANCELED");
	            }
	            setResult(RESULT_OK,null);
            	finish();
	        }
	    }

	    /**
	     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	     */
	    private void copyStream(InputStream input, OutputStream output)
	            throws IOException {

	        byte[] buffer = new byte[1024];
	        int bytesRead;
	        while ((bytesRead = input.read(buffer)) != -1) {
	            output.write(buffer, 0, bytesRead);
	        }
	    }
	    
	    private void startCropImage(File f)  
	    {
	            // The 480 by 800 output matches the 3:5 crop frame, since 480/160 is 3 and 800/160
	            // is 5, so the crop is not distorted.
	            Intent intent = new Intent(this,CropImage.class);
	            intent.putExtra("image-path", f.getPath());
	            intent.putExtra("scale", true);
	            intent.putExtra("outputX", 480);//输出图片大小
	            intent.putExtra("outputY", 800);
	            intent.putExtra("aspectX", 3);//裁剪小框的比例
	            intent.putExtra("aspectY", 5);
	            startActivityForResult(intent, REQUSET_CUT);  
	    } 
}
