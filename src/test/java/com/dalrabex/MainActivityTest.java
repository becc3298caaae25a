/*
 * Tests MainActivity by calling its WebViewClient callbacks directly, in place of a real web
 * engine, and checking what the activity does to the web view and its views. Each test gets a
 * fresh activity from start, with the controller, web view and client kept in fields. Helpers read
 * the tab icons, build the expected icon set, move the main looper's clock and send back-key
 * presses. The bottom bar becomes visible only after the looper's clock has moved 300 ms, so every
 * check of it showing needs advance.
 */
package com.dalrabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import com.umeng.analytics.MobclickAgent;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity started from the launcher; the test plays the WebView's part. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String HOME = "https://wap.koudaitong.com/v2/showcase/homepage?kdt_id=1658733&reft=1460345070033_1460366832508&spm=f40347320_h1641233_h1641233&sf=wx_sm";
	static final String OTHER = "https://example.com/item/1";
	static final int[] TABS = {R.id.bottom_btn1, R.id.bottom_btn2, R.id.bottom_btn3, R.id.bottom_btn4};

	ActivityController<? extends MainActivity> controller;
	MainActivity activity;
	WebView webView;
	WebViewClient client;

	@Before
	public void start() throws Exception {
		// So that the analytics SDK logs its calls.
		MobclickAgent.setDebugMode(true);
		controller = Launch.start();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView);
		// The client is read from the shadow after setup, so the activity must set its
		// WebViewClient during creation.
		client = shadowOf(webView).getWebViewClient();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	/** The drawable that each tab shows, in order. */
	int[] icons() {
		// Collects the resource id that each tab's ImageView drawable was created from, in tab
		// order. Any tab that is not an ImageView fails the cast.
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++) {
			icons[i] = shadowOf(((ImageView) view(TABS[i])).getDrawable()).getCreatedFromResId();
		}
		return icons;
	}

	/**
	 * Expected icons when tab (1 to 4) is selected: every tab shows its _p drawable except the
	 * chosen one. For tab 2 that gives bicon1_p, bicon2, bicon3_p, bicon4_p. A value outside 1 to
	 * 4 throws ArrayIndexOutOfBoundsException.
	 */
	int[] selected(int tab) {
		int[] icons = {R.drawable.bicon1_p, R.drawable.bicon2_p, R.drawable.bicon3_p, R.drawable.bicon4_p};
		icons[tab - 1] = new int[] {R.drawable.bicon1, R.drawable.bicon2, R.drawable.bicon3, R.drawable.bicon4}[tab - 1];
		return icons;
	}

	void advance(int millis) {
		// idleFor moves the paused main looper's clock and runs only the tasks that fall due, so
		// delayed UI steps happen only when a test calls this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	int visibility(int id) {
		return view(id).getVisibility();
	}

	@Test
	public void startsOnTheHomepageWithTabOneSelected() {
		// The static instance must be the application object the test runtime created.
		assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
		assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, visibility(R.id.bottom_tab));
		assertArrayEquals(selected(1), icons());
	}

	@Test
	public void tabsLoadTheirPages() {
		String[] urls = {HOME,
				"https://wap.koudaitong.com/v2/feature/py43kl7j?reft=1460366832508_1460959533485&spm=f40347320_h1641233_h1641233&sf=wx_sm",
				"https://wap.koudaitong.com/v2/feature/p14wz235?reft=1460959533485_1460959547156&spm=f40347320_h1641233_f40348478&sf=wx_sm",
				"https://wap.koudaitong.com/v2/usercenter/t7oflrb?reft=1460959547156_1460959557478&spm=f40347320_f40348478_f40347852&sf=wx_sm"};
		// From the last tab back, so that the first one is seen loading the homepage again.
		for (int i = 3; i >= 0; i--) {
			// performClick runs the tab's listener synchronously, so the loaded URL can be checked
			// straight away.
			view(TABS[i]).performClick();
			assertEquals(urls[i], shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void tabBarFollowsThePage() {
		// Each row pairs a page with the tab it should select. The login and user-center pages
		// both select tab 4, and any home path selects tab 1.
		String[][] pages = {
				{"https://wap.koudaitong.com/v2/buyer/auth/login?x=1", "4"},
				{"https://wap.koudaitong.com/v2/usercenter/t7oflrb", "4"},
				{"https://wap.koudaitong.com/v2/feature/py43kl7j", "2"},
				{"https://wap.koudaitong.com/v2/home/abc", "1"},
				{"https://wap.koudaitong.com/v2/feature/p14wz235", "3"},
				{HOME, "1"}};
		// Every page is sent once through onPageStarted and once through shouldOverrideUrlLoading,
		// so both callbacks must pick the tab and hide the bar.
		for (boolean started : new boolean[] {true, false}) {
			for (String[] page : pages) {
				// A page off the tabs hides the bar, so that the tab page is seen showing it.
				open(started, OTHER);
				assertEquals(View.GONE, visibility(R.id.bottom_tab));
				open(started, page[0]);
				// The icons change at once, but the bar stays hidden until the clock has moved a
				// full 300 ms.
				assertArrayEquals(page[0], selected(Integer.parseInt(page[1])), icons());
				advance(299);
				assertEquals(View.GONE, visibility(R.id.bottom_tab));
				advance(1);
				assertEquals(View.VISIBLE, visibility(R.id.bottom_tab));
			}
			// Another feature page shows the bar and keeps the icons.
			open(started, "https://wap.koudaitong.com/v2/feature/other");
			advance(300);
			assertEquals(View.VISIBLE, visibility(R.id.bottom_tab));
			// The loop ends on the homepage, so tab 1 still being selected shows that an unknown
			// feature page leaves the previous selection as it was.
			assertArrayEquals(selected(1), icons());
		}
		// No page has finished here, so the loading layout is still visible; onPageFinished is
		// what hides it.
		assertEquals(View.VISIBLE, visibility(R.id.load_rl));
	}

	void open(boolean started, String url) {
		if (started) {
			client.onPageStarted(webView, url, null);
		} else {
			client.shouldOverrideUrlLoading(webView, url);
		}
	}

	@Test
	public void linksStayInTheApp() {
		// An ordinary link is taken over and loaded into the same web view.
		assertTrue(client.shouldOverrideUrlLoading(webView, OTHER));
		assertEquals(OTHER, shadowOf(webView).getLastLoadedUrl());

		String pay = "weixin://wap/pay?prepayid=1";
		assertTrue(client.shouldOverrideUrlLoading(webView, pay));
		assertEquals(OTHER, shadowOf(webView).getLastLoadedUrl());
		// The payment scheme is handed to another app as an ACTION_VIEW intent, and the web view's
		// URL stays unchanged.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(pay), intent.getData());

		// With no app for the payment link, the app stays on the page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, starting an activity that nothing resolves throws. The client
		// must absorb that and still return true.
		assertTrue(client.shouldOverrideUrlLoading(webView, pay));
		assertEquals(OTHER, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void finishedPageIsCleanedUp() {
		client.onPageStarted(webView, OTHER, null);
		client.onPageFinished(webView, OTHER);
		// onPageFinished injects a javascript: URL that mentions shop-nav, so that URL becomes the
		// last loaded one.
		String script = shadowOf(webView).getLastLoadedUrl();
		assertTrue(script.startsWith("javascript:") && script.contains("shop-nav"));
		assertEquals(View.GONE, visibility(R.id.load_rl));
	}

	@Test
	public void orderResultShowsTheBackButton() {
		// Both the http trade host and the https order-result path count as order results.
		// Starting OTHER before each one hides the back button again.
		for (String result : new String[] {"http://trade.koudaitong.com/trade/order/result?order_no=1",
				"https://wap.koudaitong.com/v2/trade/order/result?order_no=1"}) {
			client.onPageStarted(webView, OTHER, null);
			assertEquals(View.GONE, visibility(R.id.back_btn));
			client.onPageStarted(webView, result, null);
			assertEquals(View.VISIBLE, visibility(R.id.back_btn));
		}
		// The back button hides itself and returns to the homepage.
		view(R.id.back_btn).performClick();
		assertEquals(View.GONE, visibility(R.id.back_btn));
		assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadErrorOffersARetry() {
		// An error shows the retry layout and blanks the page with a script. Clicking the layout
		// reloads once, and the next page start hides it.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", HOME);
		assertEquals(View.VISIBLE, visibility(R.id.error_rl));
		assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(webView).getLastLoadedUrl());
		view(R.id.error_rl).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		client.onPageStarted(webView, HOME, null);
		assertEquals(View.GONE, visibility(R.id.error_rl));
	}

	@Test
	public void backKeyStepsThroughHistoryThenFinishes() {
		// Two history entries mean the first back press goes back in the web view. After that
		// there is nothing left to go back to, so the second press finishes the activity.
		shadowOf(webView).pushEntryToHistory(HOME);
		view(R.id.bottom_btn2).performClick();
		shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
		back();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		back();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Both key down and key up are sent, so the test holds whichever of the two the activity acts
	 * on.
	 */
	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void keyboardHidesTheBar() {
		View root = view(R.id.activityRoot);
		int height = root.getHeight();
		for (String page : new String[] {HOME, OTHER}) {
			client.onPageStarted(webView, page, null);
			// Shrinking the root by 101 pixels and dispatching a global layout is treated as the
			// keyboard opening, which hides the bar. Restoring the height brings the bar back
			// after 300 ms, but only on a tab page.
			root.layout(0, 0, root.getWidth(), height - 101);
			root.getViewTreeObserver().dispatchOnGlobalLayout();
			assertEquals(View.GONE, visibility(R.id.bottom_tab));
			root.layout(0, 0, root.getWidth(), height);
			root.getViewTreeObserver().dispatchOnGlobalLayout();
			advance(299);
			assertEquals(View.GONE, visibility(R.id.bottom_tab));
			advance(1);
			assertEquals(page.equals(HOME) ? View.VISIBLE : View.GONE, visibility(R.id.bottom_tab));
		}
	}

	@Test
	public void analyticsFollowsResumeAndPause() throws InterruptedException {
		// With no app key, the SDK logs a line of its own for each call, some from its own thread.
		assertTrue(umengLogged("UMENG_APPKEY"));
		// Clearing the log ensures that only lines written after the pause can match.
		ShadowLog.clear();
		controller.pause();
		assertTrue(umengLogged("onPause"));
	}

	boolean umengLogged(String text) throws InterruptedException {
		// The loop polls up to 100 times at 50 ms intervals, about five seconds, because some SDK
		// lines come from its own thread. It matches tags that start with com.umeng or equal
		// MobclickAgent.
		for (int wait = 0; wait < 100; wait++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				if ((item.tag.startsWith("com.umeng") || item.tag.equals("MobclickAgent")) && item.msg.contains(text)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
