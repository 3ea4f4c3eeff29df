/*
 * Builds the help menu: four rows open the terminology web page, the FAQ web page, About Us and
 * About POGO, and the title bar doubles as a hidden way into ModifyUrlActivity. Title taps go
 * through HideClick, whose static counter rises on each tap and falls three seconds later. When
 * onClick finds it at five it clears it and opens an InputDialog, and only a matching password
 * starts the URL screen.
 */
package com.dallelin.pogowifi.control.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.view.dialog.InputDialog;

/**
 * 帮助界面
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
   /**
    * Compared with the dialog input; also written into the dialog in debug builds.
    */
   private final String password = "PASSWORD_PLACEHOLDER";
   /**
    * Held as a field so the anonymous listener can read the input and dismiss the same dialog it
    * was built for.
    */
   private InputDialog enterPassDialog = null;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_help);
      setBtnBackVisable(true);
      setTitle(getString(R.string.help));
      tv_title.setOnClickListener(this);// Five quick taps on the title open the URL settings after a password.
      findViewById(R.id.help_terminology).setOnClickListener(this);
      findViewById(R.id.help_faq).setOnClickListener(this);
      findViewById(R.id.help_about_us).setOnClickListener(this);
      findViewById(R.id.help_about_pogo).setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.tv_base_title:
         // Each tap starts its own thread, so taps within three seconds overlap and the shared
         // count can climb to five.
         new HideClick().start();
         if(HideClick.sTapCount == 5){
            // Reset before the dialog opens; threads still asleep then find zero, and the guard in
            // run keeps the count from going below it.
            HideClick.sTapCount = 0;
            enterPassDialog = new InputDialog(mActivity, new InputDialog.DialogClickListener() {
               @Override
               public void right() {
                  // In debug builds the password is filled in automatically
                  if(Constants.isDebug){
                     enterPassDialog.setText(password);
                  }
                  // Calling equals on the constant gives false rather than an exception if the
                  // input is null; a wrong entry shows a toast and is not dismissed here.
                  if(password.equals(enterPassDialog.getInput())){
                     enterPassDialog.dismiss();
                     Intent intent = new Intent(mActivity,ModifyUrlActivity.class);
                     startActivity(intent);
                  }else{
                     showToast(R.string.invaild_password);
                  }
               }

               @Override
               public void left() {
               }
            });
            enterPassDialog.setTitle(getString(R.string.password));
            enterPassDialog.show();
         }
         break;
      case R.id.help_terminology:// 术语表
         startActivityFromBase(new Intent(mActivity, TerminologyActivity.class));
         break;
      case R.id.help_faq:// FAQ
         startActivityFromBase(new Intent(mActivity, FAQActivity.class));
         break;
      case R.id.help_about_us:// About US
         startActivityFromBase(new Intent(mActivity, AboutUsActivity.class));
         break;
      case R.id.help_about_pogo:// About PogoWifi
         startActivityFromBase(new Intent(mActivity, AboutPOGOActivity.class));
         break;
      default:
         break;
      }
   }
   // Counts title taps; each tap is forgotten again after three seconds
   static	class HideClick extends Thread{
      /**
       * Static and volatile so every tap thread and the UI thread read one shared count.
       */
      public static volatile int sTapCount = 0;
      public void run() {
         sTapCount++;
         try {
            Thread.sleep(3000);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
         // Without this guard a thread waking after the reset at five would push the count
         // negative, and later taps would need more than five to reach it.
         if(sTapCount > 0){
            sTapCount--;
         }
         super.run();
      
      }
   }
}
