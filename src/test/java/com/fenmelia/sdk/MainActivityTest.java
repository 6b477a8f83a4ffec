package com.fenmelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dravetor.qipa.R;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PORTAL = "https://portal.example/sdk/game/";
	private ActivityController<MainActivity> controller;
	private WebView view;
	private ShadowWebView web;
	private MainActivity.QpOpenapi qpopenapi;

	@Before
	public void start() {
		SFOnlineHelper.setAccount(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		X5WebView x5 = controller.get().findViewById(R.id.qp_webview);
		view = (WebView) x5.getView();
		web = shadowOf(view);
		qpopenapi = (MainActivity.QpOpenapi) web.getJavascriptInterface("qpopenapi");
	}

	private static String logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.joining("\n"));
	}

	private static String sdk() {
		return logs("SFOnlineHelper");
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
		ShadowLog.clear();
		controller.pause().stop().restart().resume().destroy();
		assertEquals("onPause\nonStop\nonRestart\nonResume\nonDestroy", sdk());
	}
}
