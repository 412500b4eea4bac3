/*
 * Base activity for the SDK screens: it keeps itself as context, resolves layout and view ids by
 * resource name, calls JavaScript functions in the WebView held in fq_webView, and copies text to
 * the clipboard with a toast. Subclasses must assign fq_webView before callJsMethod runs.
 */
package com.dalvibex.international.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

public class BaseActivity extends FragmentActivity {
    protected FragmentActivity context;
    protected WebView fq_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
    }

    protected int getLayoutId(String resName) {
        return ResourceUtil.getLayoutId(resName);
    }

    protected int getResId(String resName) {
        return ResourceUtil.getResId(resName);
    }

    /**
     * 调用JavaScript脚本
     *
     * @param methodName  内部JS函数名
     * @param methodParam 传递的参数
     */
    public void callJsMethod(@NonNull final String methodName, String... methodParam) {
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }

        // All parameters are joined with commas into one string that the page receives as a single
        // quoted argument; for example callJsMethod("f", "a", "b") loads javascript:f('a,b').
        final StringBuilder paramContent = new StringBuilder();

        if (methodParam != null) {
            int paramLength = methodParam.length;
            if (paramLength > 0) {
                for (int i = 0; i < paramLength; i++) {
                    if (i == 0) {
                        paramContent.append(methodParam[i]);
                    } else {
                        paramContent.append(",");
                        paramContent.append(methodParam[i]);
                    }
                }
            }
        }

        // Loading the URL is posted to the UI thread, as WebView requires, so this method can be
        // called from any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Backslashes are escaped before single quotes so the backslashes added for quotes
                // are not doubled again; for example it's becomes it\'s.
                String jsMethod = String.format("javascript:%s('%s')", methodName,
                        paramContent.toString().replace("\\", "\\\\").replace("'", "\\'"));
                LogUtil.i(paramContent.toString());
                fq_webView.loadUrl(jsMethod);
            }
        });
    }

    public void copy(String msg) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", msg);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(mClipData);
        } else {
            clipboardManager.setText(msg);
        }
        // The toast text comes from the string resource wan_tips_copy.
        ToastUtil.showShort(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_copy")));
    }
}
