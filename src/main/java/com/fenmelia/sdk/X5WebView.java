/*
 * Subclasses the Tencent X5 WebView, keeping only the context-and-attributes constructor that
 * Android layout inflation calls.
 */
package com.fenmelia.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 布局 sdk_activity_web 里的 X5 网页视图
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
