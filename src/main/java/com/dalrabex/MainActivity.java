/*
 * Hosts one WebView that shows a remote shop page, with a native bottom bar of four buttons, a
 * back button, a loading overlay and an error overlay placed over it. onCreate wires up the views
 * and click handling. init then builds a JavaScript snippet and installs a WebViewClient whose
 * callbacks read substrings of each URL to decide whether the bar shows and which tab is
 * highlighted. The flag isShow and the delayed runnable on handler2 are shared by those callbacks
 * and the layout listener, so the bar comes back after the soft keyboard closes only on pages that
 * use it.
 */
package com.dalrabex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Filled by init before any page can finish loading; onPageFinished injects it after every
	 * load.
	 */
	String js = "";
	private WebView mWebView;
	LinearLayout bottom_tab;
	ImageView bottom_btn1,bottom_btn2,bottom_btn3,bottom_btn4;
	RelativeLayout error_rl,load_rl;
	ImageView back_btn;
	/**
	 * True while the current URL is one of the tabbed pages; the layout listener reads it to
	 * decide whether to bring the bar back once the keyboard closes.
	 */
	boolean isShow = false;
	Animation alphaAnimation1,alphaAnimation2;
	private Handler handler2 = new Handler();
	/**
	 * Always posted with a 300 ms delay and withdrawn with removeCallbacks, so a pending show can
	 * be cancelled if the keyboard opens or a non-tab page loads before the delay ends.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run(){
			bottom_tab.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// Resizing the window for the keyboard makes the root content shrink, which the layout
		// listener below detects; the keyboard also starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);	

		bottom_tab = this.findViewById(R.id.bottom_tab);
		error_rl = this.findViewById(R.id.error_rl);
		load_rl = this.findViewById(R.id.load_rl);

		bottom_btn1 = this.findViewById(R.id.bottom_btn1);
		bottom_btn2 = this.findViewById(R.id.bottom_btn2);
		bottom_btn3 = this.findViewById(R.id.bottom_btn3);
		bottom_btn4 = this.findViewById(R.id.bottom_btn4);
		back_btn = this.findViewById(R.id.back_btn);
		bottom_btn1.setOnClickListener(this);
		bottom_btn2.setOnClickListener(this);
		bottom_btn3.setOnClickListener(this);
		bottom_btn4.setOnClickListener(this);
		error_rl.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		
		final View activityRootView = findViewById(R.id.activityRoot);
		// Highlight the first tab before any page has loaded.
		showBottomBtns(1);
		// 软键盘弹出时隐藏底部导航，收起后再显示
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		        new OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		                // Under SOFT_INPUT_ADJUST_RESIZE the content view shrinks while the root
		                // view keeps the window height, so a gap above 100 px is taken as the
		                // keyboard being open. For example, a root of 1920 and content of 1200
		                // gives 720, which hides the bar.
		                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
		                if(heightDiff>100) { 
		                	// Cancel any pending show first, or a runnable posted earlier could
		                	// make the bar visible again while the keyboard is up.
		                	handler2.removeCallbacks(runnable);
		                	bottom_tab.setVisibility(View.GONE);
		                }else{
		                	if(isShow){
			                    handler2.postDelayed(runnable,300);
		                	}
		                }
		            }
		        });
		
		// init must run after the views are found, because its callbacks touch load_rl, error_rl
		// and bottom_tab.
		init();

	}
	
	/**************************************JS代码********************************************/
	private void init() {
		// Script run after every page finishes. It hides #shop-nav and every .js-footer and
		// .footer element, then appends an empty 20px paragraph to each .container. A page with
		// no #shop-nav gets the rest of the script all the same.
		js = "var newscript = document.createElement(\"script\");";
		js = js
				+ "var nav = document.getElementById(\"shop-nav\");if(nav){nav.style.visibility=\"hidden\";}";
		js = js
				+ "var g = document.getElementsByClassName(\"js-footer\");for(var i=0;i<g.length;i++){";
		js = js + "g[i].style.display=\"none\";";
		js = js + "};";

		js = js
				+ "var g = document.getElementsByClassName(\"footer\");for(var i=0;i<g.length;i++){";
		js = js + "g[i].style.display=\"none\";";
		js = js + "};";

		js = js
				+ "var g = document.getElementsByClassName(\"container\");for(var i=0;i<g.length;i++){";
		js = js + "var newNode = document.createElement(\"p\");";
		js = js + "newNode.innerHTML = \"\";";
		js = js + "newNode.style.height=\"20px\";";
		js = js + "g[i].appendChild(newNode);";
		js = js + "};";


		mWebView = findViewById(R.id.webView);
		// 获取WebSettings
		WebSettings webSettings = mWebView.getSettings();

		// 如果访问的页面中有Javascript，则WebView必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.requestFocus();
		
		// Wide viewport plus overview mode lay the page out at its declared viewport width and
		// zoom out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// 加载需要显示的网页

		mWebView.loadUrl("https://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1658733&reft=1460345070033_1460366832508&spm=f40347320_h1641233_h1641233&sf=wx_sm");

		// 覆盖WebView默认通过第三方或系统浏览器打开网页的行为，使网页用WebView打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading overlay shows for each load and is hidden in onPageFinished; the
				// error overlay is cleared so a retry does not leave it over the new page.
				load_rl.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
				error_rl.setVisibility(View.GONE);
				// Matching is by substring, so the feature prefix also covers the two feature
				// pages tested below. Login and user-center URLs are tested first and take the
				// fourth tab. A feature page other than the two listed shows the bar but leaves
				// the highlight unchanged.
				if ((url.indexOf("https://wap.koudaitong.com/v2/buyer/auth/login") != -1 || 
						url.indexOf("https://wap.koudaitong.com/v2/showcase/homepage") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/feature") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/home") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/usercenter") != -1) && view != null) {
		                // The bar appears after the 300 ms delay rather than at once; setting
		                // isShow lets the layout listener repost it after the keyboard closes.
		                handler2.postDelayed(runnable,300);
						isShow = true;
						if(url.indexOf("https://wap.koudaitong.com/v2/buyer/auth/login") != -1 || url.indexOf("https://wap.koudaitong.com/v2/usercenter") != -1){
							showBottomBtns(4);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/home") != -1){
							showBottomBtns(1);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/showcase/homepage") != -1){
							showBottomBtns(1);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/feature/py43kl7j") != -1){
							showBottomBtns(2);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/feature/p14wz235") != -1){
							showBottomBtns(3);
						}
				} else {
						// Non-tab pages hide the bar at once and cancel any show still pending
						// from an earlier page.
						handler2.removeCallbacks(runnable);
						bottom_tab.setVisibility(View.GONE);
						isShow = false;
				}
				// Order-result pages get a back button that returns to the home page; both the
				// http and https forms are matched.
				if ((url.indexOf("http://trade.koudaitong.com/trade/order/result") != -1 || url.indexOf("https://wap.koudaitong.com/v2/trade/order/result") != -1) && view != null) {
						showBackBtn(true);
				} else {
						showBackBtn(false);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Same tab and back-button logic as onPageStarted, applied when navigation is
				// requested so the bar updates before the new page starts loading.
				if ((url.indexOf("https://wap.koudaitong.com/v2/buyer/auth/login") != -1 || 
						url.indexOf("https://wap.koudaitong.com/v2/showcase/homepage") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/feature") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/home") != -1 ||
						url.indexOf("https://wap.koudaitong.com/v2/usercenter") != -1) && view != null) {
		                handler2.postDelayed(runnable,300);
						isShow = true;
						if(url.indexOf("https://wap.koudaitong.com/v2/buyer/auth/login") != -1 || url.indexOf("https://wap.koudaitong.com/v2/usercenter") != -1){
							showBottomBtns(4);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/home") != -1){
							showBottomBtns(1);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/showcase/homepage") != -1){
							showBottomBtns(1);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/feature/py43kl7j") != -1){
							showBottomBtns(2);
						}else if(url.indexOf("https://wap.koudaitong.com/v2/feature/p14wz235") != -1){
							showBottomBtns(3);
						}
				} else {
						handler2.removeCallbacks(runnable);
						bottom_tab.setVisibility(View.GONE);
						isShow = false;
				}
				if ((url.indexOf("http://trade.koudaitong.com/trade/order/result") != -1 || url.indexOf("https://wap.koudaitong.com/v2/trade/order/result") != -1) && view != null) {
						showBackBtn(true);
				} else {
						showBackBtn(false);
				}
				
		          // Links with this payment scheme are not loaded in the WebView; loading stops
		          // and the URL goes to whichever installed app accepts an ACTION_VIEW intent for
		          // it.
		          if ((url.indexOf("weixin://wap/pay") != -1) && (view != null)) {
		                  view.stopLoading();
		                  try {
		                	  view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		                  } catch (ActivityNotFoundException e) {
		                	  // No app here handles the payment link; the page stays as it is.
		                  }
		        } else {
		          	// Every other URL is loaded in this same WebView, and returning true means
		          	// WebView does not handle the URL itself, so no external browser opens.
		          	view.loadUrl(url);
		          }
		          
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs the snippet from init in the loaded page through a javascript: URL, once
				// for each finished load.
				view.loadUrl("javascript:" + js);
				load_rl.setVisibility(View.GONE);
			}
			
			 @Override  
		        public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
		     	   // Show the error overlay; tapping it calls reload through onClick, and
		     	   // onPageStarted hides it again when the next load begins.
		     	   error_rl.setVisibility(View.VISIBLE);
		     	   // 加载出错时清空页面内容
				    view.loadUrl("javascript:document.body.innerHTML=\"\"");   
		        }

		});
	}
	
	/**
	* 对返回键进行监听
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history while there is any; with none left the default
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Resets all four icons to their _p drawables, then sets the plain drawable for the chosen
	 * tab; index 1 and any value outside 1–4 both select the first button.
	 */
	private void showBottomBtns(int index){
		bottom_btn1.setImageResource(R.drawable.bicon1_p);
		bottom_btn2.setImageResource(R.drawable.bicon2_p);
		bottom_btn3.setImageResource(R.drawable.bicon3_p);
		bottom_btn4.setImageResource(R.drawable.bicon4_p);
		if(index==2){
			bottom_btn2.setImageResource(R.drawable.bicon2);
		}else if(index==3){
			bottom_btn3.setImageResource(R.drawable.bicon3);
		}else if(index==4){
			bottom_btn4.setImageResource(R.drawable.bicon4);
		}else if(index==1){
			bottom_btn1.setImageResource(R.drawable.bicon1);
		}else{
			bottom_btn1.setImageResource(R.drawable.bicon1);
		}
	}
	
	private void showBackBtn(boolean flag){
		if(flag){
			back_btn.setVisibility(View.VISIBLE);
		}else{
			back_btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told of each resume here and of each pause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each bottom button loads its tab's page, and onPageStarted then highlights the matching
		// tab from that URL; for example, button 4 loads a user-center URL, which selects tab 4.
		switch (v.getId()){
			case R.id.error_rl:
				mWebView.reload();
				break;
			case R.id.back_btn:
				// Hidden at once; the next onPageStarted sets it again from the new URL.
				showBackBtn(false);
				mWebView.loadUrl("https://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1658733&reft=1460345070033_1460366832508&spm=f40347320_h1641233_h1641233&sf=wx_sm");
				break;
			case R.id.bottom_btn1:
				mWebView.loadUrl("https://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1658733&reft=1460345070033_1460366832508&spm=f40347320_h1641233_h1641233&sf=wx_sm");
				break;
			case R.id.bottom_btn2:
				mWebView.loadUrl("https://wap.koudaitong.com/v2/feature/py43kl7j?reft=1460366832508_1460959533485&spm=f40347320_h1641233_h1641233&sf=wx_sm");
				break;
			case R.id.bottom_btn3:
				mWebView.loadUrl("https://wap.koudaitong.com/v2/feature/p14wz235?reft=1460959533485_1460959547156&spm=f40347320_h1641233_f40348478&sf=wx_sm");
				break;
			case R.id.bottom_btn4:
				mWebView.loadUrl("https://wap.koudaitong.com/v2/usercenter/t7oflrb?reft=1460959547156_1460959557478&spm=f40347320_f40348478_f40347852&sf=wx_sm");
				break;
		}
	}

}
