/*
 * Drives MainActivity under Robolectric by calling its JavaScript bridge directly, then reads back
 * what the page and SFOnlineHelper saw. Each test starts from a freshly set-up activity. SDK calls
 * are checked through SFOnlineHelper's log lines under its own tag, and activity messages through
 * the log under MainActivity's class name. Answers to the page are checked through the last
 * javascript: URL loaded into the web view, and only after the main looper has been idled.
 */
package com.fenmelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dravetor.qipa.R;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The first URL loaded into the web view; tests that must leave the page untouched compare
	 * against it.
	 */
	private static final String PORTAL = "https://portal.example/sdk/game/";
	/**
	 * A role as the page sends it, with lower-case keys; the tests expect MainActivity to rename
	 * them, e.g. roleid to roleId and serverid to zoneId.
	 */
	private static final String ROLE = "{\"roleid\":\"r1\",\"rolename\":\"阿飞\",\"rolelevel\":\"3\","
			+ "\"rolecreatetime\":\"1700000000\",\"serverid\":\"s1\",\"servername\":\"一区\"}";
	/**
	 * A purchase as the page sends it, with the price in yuan as a string; the pay test expects
	 * "6" to reach the SDK as 600.
	 */
	private static final String PAY = "{\"cpbill\":\"b1\",\"productid\":\"p1\",\"productname\":\"元宝\","
			+ "\"productdesc\":\"60元宝\",\"serverid\":\"s1\",\"servername\":\"一区\",\"roleid\":\"r1\","
			+ "\"price\":\"6\",\"rolelevel\":\"3\",\"extension\":\"ext1\",\"rolename\":\"阿飞\"}";

	private ActivityController<MainActivity> controller;
	private WebView view;
	private ShadowWebView web;
	/**
	 * The bridge object registered under the name qpopenapi; tests call its methods as the page's
	 * script would.
	 */
	private MainActivity.QpOpenapi qpopenapi;

	@Before
	public void start() {
		// SFOnlineHelper keeps the login account in a static field, so it is cleared first; every
		// test then sees a refused login unless it sets an account itself.
		SFOnlineHelper.setAccount(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs start-up work queued on the main looper, including tasks delayed by up to 10 ms,
		// before the view and bridge are looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		X5WebView x5 = controller.get().findViewById(R.id.qp_webview);
		// The X5 view's inner view is cast to the platform WebView so that Robolectric's shadow
		// can report loaded URLs, reloads and the JavaScript interfaces added to it.
		view = (WebView) x5.getView();
		web = shadowOf(view);
		qpopenapi = (MainActivity.QpOpenapi) web.getJavascriptInterface("qpopenapi");
	}

	/**
	 * Joins every message logged under the tag, in order and separated by newlines, so a test can
	 * look for a substring or, after clearing, compare an exact sequence.
	 */
	private static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
	}

	private static String sdk() {
		return logs("SFOnlineHelper");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInitsSdkAndLoadsPortalWithBridge() {
		assertTrue(logs(MainActivity.class.getName()).contains("初始化成功"));
		assertTrue(sdk().contains("setLoginListener"));
		assertNotNull(qpopenapi);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals(PORTAL, web.getLastLoadedUrl());
	}

	@Test
	public void lifeCycleReachesSdk() {
		// Clearing drops the start-up lines (onCreate, setLoginListener), so the log holds only
		// what the lifecycle calls forward; no onStart is expected because SFOnlineHelper has no
		// onStart to log.
		ShadowLog.clear();
		controller.pause().stop().restart().resume().destroy();
		assertEquals("onPause\nonStop\nonRestart\nonResume\nonDestroy", sdk());
	}

	@Test
	public void loginHandsAccountToPage() {
		// Worked mapping: SFOnlineUser("1001", "qihoo", "u42", "tok") reaches the page's getResult
		// as appId 1001, channelId qihoo, userId u42 and token tok.
		SFOnlineHelper.setAccount(new SFOnlineUser("1001", "qihoo", "u42", "tok"));
		qpopenapi.login();
		idle();
		assertEquals("javascript:getResult('login','{\"userId\":\"u42\",\"appId\":\"1001\",\"channelId\":\"qihoo\","
				+ "\"token\":\"tok\"}')", web.getLastLoadedUrl());
	}

	@Test
	public void refusedLoginTellsPageNothing() {
		// Setup left the account null, so SFOnlineHelper reports a failed login and the last URL
		// is still the portal.
		qpopenapi.login();
		idle();
		assertEquals(PORTAL, web.getLastLoadedUrl());
	}

	@Test
	public void loginoutReloadsOnceOnlyWhenSignedIn() {
		// Nobody is signed in yet, so SFOnlineHelper.logout returns before notifying the listener
		// and no reload happens.
		qpopenapi.loginout();
		idle();
		assertEquals(0, web.getReloadInvocations());
		// After a successful login the same loginout reaches onLogout, and exactly one reload
		// follows.
		SFOnlineHelper.setAccount(new SFOnlineUser("1001", "qihoo", "u42", "tok"));
		qpopenapi.login();
		qpopenapi.loginout();
		idle();
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void outFinishesAndExitsWithZero() {
		// System.exit would end the test JVM, so this manager turns it into a SecurityException
		// carrying the exit status; every other permission check passes, which lets the manager be
		// removed again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(String.valueOf(status));
			}
		});
		try {
			qpopenapi.out();
			idle();
			// Reached only if neither out nor the idled looper tasks called System.exit.
			fail("没有退出");
		} catch (SecurityException exit) {
			assertEquals("0", exit.getMessage());
		} finally {
			// Removes the exit trap so it cannot reach later tests.
			System.setSecurityManager(null);
		}
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void entergameReportsRoleAndZone() {
		// ROLE gives setRoleData the values r1, 阿飞, 3, s1 and 一区, plus an enterServer record with
		// renamed keys; the expected record is left open after zoneName, so more fields may follow
		// it.
		qpopenapi.entergame(ROLE);
		idle();
		assertTrue(sdk().contains("setRoleData r1 阿飞 3 s1 一区"));
		assertTrue(sdk().contains("setData enterServer {\"roleId\":\"r1\",\"roleName\":\"阿飞\",\"roleLevel\":\"3\","
				+ "\"zoneId\":\"s1\",\"zoneName\":\"一区\""));
		assertEquals("javascript:getResult('entergame','{\"status\":\"1\"}')", web.getLastLoadedUrl());
	}

	@Test
	public void entergameWithEmptyArgumentReportsNothing() {
		// An empty string cannot be parsed, so no role reaches the SDK and the activity logs an
		// error, yet the page is still told status 1.
		qpopenapi.entergame("");
		idle();
		assertFalse(sdk().contains("setRoleData"));
		assertFalse(sdk().contains("setData"));
		assertTrue(logs(MainActivity.class.getName()).contains("进入游戏异常"));
		assertEquals("javascript:getResult('entergame','{\"status\":\"1\"}')", web.getLastLoadedUrl());
	}

	@Test
	public void updateRoleCreatesAtLevelOneAndLevelsUpAbove() {
		// Level 1 is reported as createrole, and the unchanged ROLE at level 3 as levelup; both
		// are asserted before idling, so the test expects them during the bridge call itself.
		qpopenapi.updateRole(ROLE.replace("\"rolelevel\":\"3\"", "\"rolelevel\":\"1\""));
		assertTrue(sdk().contains("setData createrole {\"roleId\":\"r1\""));
		qpopenapi.updateRole(ROLE);
		assertTrue(sdk().contains("setData levelup {\"roleId\":\"r1\""));
		idle();
		assertEquals("javascript:getResult('updaterole','{\"status\":\"1\"}')", web.getLastLoadedUrl());
	}

	@Test
	public void payAsksSdkInFenAndIsUnpaid() {
		// Price 6 is sent as 600 (times 100), with the product name as the item, a count of 1 and
		// the extension as callback info; SFOnlineHelper always fails the payment, and the
		// activity logs that failure.
		qpopenapi.pay(PAY);
		assertTrue(sdk().contains("pay 600 元宝 1 ext1 "));
		assertTrue(logs(MainActivity.class.getName()).contains("失败未支付"));
	}

	@Test
	public void payWithMissingFieldAsksSdkNothing() {
		// Without extension the order cannot be read, so the SDK is never asked to pay and the
		// activity logs the error instead.
		qpopenapi.pay(PAY.replace("\"extension\":\"ext1\",", ""));
		assertFalse(sdk().contains("pay"));
		assertTrue(logs(MainActivity.class.getName()).contains("进入了支付异常"));
	}

	@Test
	public void dialogShowsInfoAndSwallowsKeys() {
		// Because the dialog is not cancelable, it must still be showing after a full back-key
		// press.
		qpopenapi.dialog("你好");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对话框", shadowOf(dialog).getTitle());
		assertEquals("你好", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void backKeyAsksAndExitFinishes() {
		// SFOnlineHelper.exit answers onNoExiterProvide, so the activity shows its own exit
		// dialog; its positive button finishes the activity once the looper is idled.
		controller.get().onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("游戏自带退出界面", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}
}
