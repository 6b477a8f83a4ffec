/*
 * Runs the app's launcher activity under Robolectric and replays a script file one line at a time,
 * acting for the page and the device. Each line is echoed, then it sets SFOnlineHelper's account,
 * presses back, raises a confirm or prompt through the chrome client and presses its OK, or calls
 * a qpopenapi method by reflection. After every line the main looper is idled and show prints what
 * changed: a new URL, a reload or a new dialog. A System.exit stops the remaining lines and prints
 * its status.
 */
package com.fenmelia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dravetor.qipa.R;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

/**
 * 启动程序：Robolectric 当宿主，启动 MainActivity，再按文件逐行替网页和设备做事。
 * mvn -q test -Dtest=Page -Dpage=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Page {

	private ShadowWebView web;
	/**
	 * The last URL printed, also passed as the origin of confirm and prompt lines.
	 */
	private String loaded;
	private int reloads;
	/**
	 * The last dialog printed, compared by reference to spot a new one.
	 */
	private Dialog dialog;

	@Test
	public void run() throws Exception {
		// Sends Log output from the activity and SFOnlineHelper to standard output, interleaved
		// with the echoed script.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent picks the activity and is also handed to it; the package
		// must declare a launcher activity, or start is null.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, start).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		X5WebView x5 = activity.findViewById(R.id.qp_webview);
		WebView view = (WebView) x5.getView();
		web = shadowOf(view);
		// Prints the portal load and any start-up dialog before the first script line.
		show();
		// Held as Object and called reflectively, so any public bridge method can be named in the
		// script.
		Object qpopenapi = web.getJavascriptInterface("qpopenapi");
		// System.exit becomes a SecurityException carrying the status, which is caught below and
		// skips the rest of the file.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("进程退出，状态 " + status);
			}
		});
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("page")), StandardCharsets.UTF_8)) {
				// Splits at the first space only: a line like pay {"cpbill":...} gives pay plus
				// the whole JSON, spaces included, while a blank line gives an empty first word
				// and is skipped after it is echoed.
				String[] word = line.trim().split(" ", 2);
				System.out.println("> " + line);
				if (word[0].isEmpty()) {
					continue;
				} else if (word[0].equals("account")) {
					// For account 1001 qihoo u42 tok, the four words set productCode, channelId,
					// channelUserId and token in that order; fewer than four words throws and ends
					// the run.
					String[] user = word[1].split(" ");
					SFOnlineHelper.setAccount(new SFOnlineUser(user[0], user[1], user[2], user[3]));
				} else if (word[0].equals("back")) {
					activity.onBackPressed();
				} else if (word[0].equals("confirm")) {
					// Acts as the page calling confirm, with the last loaded URL as the origin;
					// the receiver prints what the page gets.
					web.getWebChromeClient().onJsConfirm(view, loaded, word[1], new JsResult(result ->
							System.out.println("网页得到 " + result.getResult())));
					press();
				} else if (word[0].equals("prompt")) {
					// The text is both the message and the default value, so pressing OK hands
					// that same text back.
					web.getWebChromeClient().onJsPrompt(view, loaded, word[1], word[1], new JsPromptResult(result ->
							System.out.println("网页得到 " + ((JsPromptResult) result).getStringResult())));
					press();
				} else if (word.length == 1) {
					// A single word calls the no-argument method; otherwise the rest of the line
					// is its one String argument, and a name with no such public method throws
					// NoSuchMethodException.
					qpopenapi.getClass().getMethod(word[0]).invoke(qpopenapi);
				} else {
					qpopenapi.getClass().getMethod(word[0], String.class).invoke(qpopenapi, word[1]);
				}
				// Runs the work the call posted, such as results loaded into the page, before show
				// reports it.
				shadowOf(Looper.getMainLooper()).idle();
				show();
			}
		} catch (SecurityException exit) {
			System.out.println(exit.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** 打印网页新加载的、重新加载和新弹出的对话框 */
	private void show() {
		// getLastLoadedUrl is null before any load, and that must not be printed as a change.
		if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(loaded)) {
			loaded = web.getLastLoadedUrl();
			System.out.println("网页加载 " + loaded);
		}
		// Compares counts, so a rise of two since the last check still prints just one line.
		if (web.getReloadInvocations() != reloads) {
			reloads = web.getReloadInvocations();
			System.out.println("网页重新加载");
		}
		if (ShadowDialog.getLatestDialog() != dialog) {
			dialog = ShadowDialog.getLatestDialog();
			// Every dialog is taken to be an AlertDialog, and any other kind fails this cast.
			ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
			System.out.println("对话框 " + alert.getTitle() + ": " + alert.getMessage());
		}
	}

	/** 新弹出对话框时按它的 确定 */
	private void press() {
		// show replaces dialog when a new one has appeared, so comparing against the one saved
		// here tells whether the last call opened a dialog; if it did not, nothing is pressed and
		// the result is left unanswered.
		Dialog shown = dialog;
		show();
		if (dialog != shown) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
