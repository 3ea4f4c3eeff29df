/*
 * Shows a weather page in a full-screen WebView. onCreate prepares the WebView and shows a loading
 * dialog. A worker thread then fetches a cloud token using the login saved by AppCahe. The worker
 * posts -1 or 1 to a main-thread Handler, which loads either a fallback page or the course's
 * weather page with the token. WebChromeClient progress hides the dialog when a load reaches 100
 * and shows it again for later loads.
 */
package com.dallelin.pogowifi.control.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CloudHttpUtil;

public class WeatherAct extends BaseActivity{
	
	private WebView mWebView;
	
	private InverseDialog loadingDialog;
	
	/**
	 * Written on the worker thread and read in the Handler. The read comes after sendEmptyMessage,
	 * so the message always follows the write.
	 */
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_weather);
		
		initView();
		
		initWebView();
		
		initData();
	}
	
	private void initData(){
		setLoading(true);
		getToken();
	}
	
	private void initView(){
		removeTitleView();
		setBtnBackVisable(false);
		mWebView = (WebView) findViewById(R.id.webview_weather);
	}
	
	
	
	private void setLoading(boolean flag) {
		if (flag) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(mActivity, true);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	
	private void getToken(){
		// Requires a saved login. A null UserModel would fail inside the worker thread.
		final UserModel userModel=AppCahe.getLoginInfo(this);
		new Thread(){
			public void run() {
				token =CloudHttpUtil.getToken(userModel.getUser_email(), userModel.getUser_psw());
				// TextUtils.isEmpty is true for both null and "", so a failed token fetch of
				// either kind takes the -1 path.
				if(TextUtils.isEmpty(token)){
					handler.sendEmptyMessage(-1);
				}else{
					handler.sendEmptyMessage(1);
				}
			};
		}.start();
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it. This is a field
	 * initializer of the activity, so it runs on the main thread and loadUrl runs there as well.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// Without a token, a fixed public weather page is loaded instead of the course
				// page.
				mWebView.loadUrl("http://www.weatherpage.example/weather");
				break;
			case 1:
				Course course =PogoWifiApplication.getInstance().getCourse();
				// The URL is built as webUrl + the course's cloud id + "/weather?token=" + token.
				// getCourse must return a course here.
				mWebView.loadUrl(PogoWifiApplication.webUrl+course.getCloud_id()+"/weather?token="+token);
				break;
			default:
				break;
			}
		};
	};
	private void initWebView(){
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(false);
		// 设置是否支持HTML5的dom本地存储功能
		webSettings.setDomStorageEnabled(true);
		// 支持viewport
		webSettings.setUseWideViewPort(true);
		//设置WebView的缓存模式：不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置自适应屏幕，两者合用
		webSettings.setLoadWithOverviewMode(true);
		// On KitKat and newer, the view uses a hardware layer and loads images immediately. Older
		// versions use software rendering and defer images until onPageFinished turns them back
		// on.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ //判断sdk版本号 4.4且开启硬件加速
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);//开启硬件加速
			//设置WebView是否应加载图像资源，默认为true
			webSettings.setLoadsImagesAutomatically(true); //图片支持自动加载
		}else{
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//开启软件渲染
			webSettings.setLoadsImagesAutomatically(false); //图片不支持自动加载
			
		}
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int mDensity = metrics.densityDpi;
	    // Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, for
	    // example xhdpi, keeps the MEDIUM default.
	    ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
	    switch (mDensity)
	    {
	        case DisplayMetrics.DENSITY_LOW:
	            zoomDensity= ZoomDensity.CLOSE;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	 zoomDensity= ZoomDensity.MEDIUM;
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	            zoomDensity= ZoomDensity.FAR;
	            break;
        }
        mWebView.getSettings().setDefaultZoom(zoomDensity);
		    mWebView.setWebViewClient(new WebViewClient(){
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                // Returning true after loading the URL here keeps every link inside this
		                // WebView instead of passing it to another app.
		                view.loadUrl(url);
		             return true;   
		        }
		        
		        @Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        	Log.e("Weather",description+"-----------"+failingUrl);
		        }
		         
		        @Override
		        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {   
		            String message = "";  
		            // Only the six listed certificate errors get a text. Any other error is logged
		            // with an empty message.
		            if((error.getPrimaryError() == SslError.SSL_DATE_INVALID 
		                    || error.getPrimaryError() == SslError.SSL_EXPIRED
		                    || error.getPrimaryError() == SslError.SSL_IDMISMATCH 
		                    || error.getPrimaryError() == SslError.SSL_INVALID
		                    || error.getPrimaryError() == SslError.SSL_NOTYETVALID
		                    || error.getPrimaryError() == SslError.SSL_UNTRUSTED)){
		                if(error.getPrimaryError() == SslError.SSL_DATE_INVALID){
		                    message = "The date of the certificate is invalid";
		                }else if(error.getPrimaryError() == SslError.SSL_INVALID){
		                    message = "A generic error occurred";
		                }else if(error.getPrimaryError() == SslError.SSL_EXPIRED){
		                    message = "The certificate has expired";
		                }else if(error.getPrimaryError() == SslError.SSL_IDMISMATCH){
		                    message = "Hostname mismatch";
		                }else if(error.getPrimaryError() == SslError.SSL_NOTYETVALID){
		                    message = "The certificate is not yet valid";
		                }else if(error.getPrimaryError() == SslError.SSL_UNTRUSTED){
		                    message = "The certificate authority is not trusted";
		                }    
		            }    
		            Log.e("Weather", message + "-----------" + error.getUrl());
		            // The base WebViewClient cancels the request, so a page with a certificate
		            // error does not load.
		            super.onReceivedSslError(view, handler, error);
		        }   
		        @Override  
		        public void onPageFinished(WebView view, String url)  
		        {  
		        	super.onPageFinished(view,url);
		            // On the older-version path, images were turned off in initWebView and are
		            // enabled here once the first page has finished.
		            if(!mWebView.getSettings().getLoadsImagesAutomatically())  
		            {  
		            	mWebView.getSettings().setLoadsImagesAutomatically(true);  
		            }  
		        }  
		    });
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Any load below 100 shows the dialog again, including links followed later. The
				// isFinishing check keeps a dialog from opening on an activity that is closing.
				if(newProgress==100){
					setLoading(false);
				}else if(!isFinishing()){
					setLoading(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the activity's
		// window.
		setLoading(false);
		super.onDestroy();
	}
}
