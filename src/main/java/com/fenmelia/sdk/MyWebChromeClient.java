/*
 * Replaces the page's JavaScript alert, confirm and prompt boxes with native AlertDialogs built on
 * the view's context. Each handler returns true, so the page waits until a button or a cancel
 * calls confirm or cancel on the given result. Key listeners swallow every key, including Back, so
 * the page gets its answer through the buttons. onJsAlert takes an X5WebView and no result object;
 * QpOpenapi.dialog calls it directly.
 */
package com.fenmelia.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import com.tencent.smtt.sdk.WebView;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * 用自己的对话框显示消息
     */
    public boolean onJsAlert(X5WebView view, String message) {
        // Nothing waits for this alert, so the button only closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
         
        // Returning true consumes every key press, so keys never reach the dialog.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
             
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
         
        // 禁止响应按back键的事件
        b.setCancelable(false);
         
        b.create().show();
        return true;
    }

    /**
     * 用自己的对话框代替confirm框，结果交给result
     */
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // The page's confirm call stays blocked until result.confirm or result.cancel runs.
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        // Makes a dismissal without a button still answer the page with cancel.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
 
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Swallowing all keys keeps Back from closing the dialog without an answer.
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
 
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
         
        b.create().show();
        return true;
    }
     
    
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        
        // Returning false leaves beforeunload prompts to the default handling.
        return false;
    }

    /**
     * 用带输入框的对话框代替prompt框，输入内容交给result
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle("对话框").setMessage(message);
        // The field starts with the page's default value; a one-line field keeps Enter from adding
        // a newline.
        final EditText et = new EditText(view.getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        b.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whatever the user typed, even an empty string, becomes the prompt's return
                // value.
                result.confirm(et.getText().toString());
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
 
            @Override
            public void onCancel(DialogInterface dialog) {
                // Gives the prompt a cancel answer when the dialog closes without a button.
                result.cancel();
            }
        });
         
        b.setOnKeyListener(new DialogInterface.OnKeyListener() {
 
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                return true;
            }
        });
         
        b.create().show();
        return true;
    }
}
