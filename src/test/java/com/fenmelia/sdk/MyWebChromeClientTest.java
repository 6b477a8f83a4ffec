/*
 * Checks the WebChromeClient that MainActivity installs, answering JavaScript confirm and prompt
 * dialogs by clicking their buttons under Robolectric. Each JsResult is built either with a
 * receiver that records what the page would get in results, or with an empty receiver whose shadow
 * reports a cancellation.
 */
package com.fenmelia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.dravetor.qipa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWebChromeClientTest {

	private WebView view;
	private WebChromeClient chrome;
	private final List<String> results = new ArrayList<>();

	@Before
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		view = (WebView) ((X5WebView) activity.findViewById(R.id.qp_webview)).getView();
		// The client is read from the web view's shadow, so it is whatever MainActivity set during
		// setup.
		chrome = shadowOf(view).getWebChromeClient();
	}

	/**
	 * Clicks a button of the newest alert dialog and idles the main looper so the click's work has
	 * run; it returns the dialog for further checks.
	 */
	private AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void confirmDialogConfirmsOrCancelsPage() {
		chrome.onJsConfirm(view, "https://portal.example/sdk/game/", "确定吗",
				new JsResult(result -> results.add(String.valueOf(result.getResult()))));
		// Positive confirms and the receiver records true; neutral must cancel the second result
		// rather than confirm it.
		assertEquals("确定吗", shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage());
		assertEquals(List.of("true"), results);
		JsResult cancelled = new JsResult(result -> { });
		chrome.onJsConfirm(view, "https://portal.example/sdk/game/", "确定吗", cancelled);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(cancelled).wasCancelled());
	}

	@Test
	public void promptShowsDefaultHandsBackTypedAndCancelsOnDismiss() {
		chrome.onJsPrompt(view, "https://portal.example/sdk/game/", "名字", "阿飞",
				new JsPromptResult(result -> results.add(((JsPromptResult) result).getStringResult())));
		// The prompt's input field is the dialog's custom view, prefilled with the page's default
		// value.
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("阿飞", field.getText().toString());
		field.setText("小李");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("小李"), results);
		JsPromptResult dismissed = new JsPromptResult(result -> { });
		chrome.onJsPrompt(view, "https://portal.example/sdk/game/", "名字", "阿飞", dismissed);
		ShadowAlertDialog.getLatestAlertDialog().cancel();// 点对话框外面
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the dialog without a button must cancel the prompt result as well.
		assertTrue(shadowOf(dismissed).wasCancelled());
	}
}
