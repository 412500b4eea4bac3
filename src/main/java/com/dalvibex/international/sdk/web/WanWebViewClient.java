/*
 * Subclasses WebViewClient without overriding anything, so every callback keeps the platform
 * default.
 */
package com.dalvibex.international.sdk.web;

import android.webkit.WebViewClient;

public class WanWebViewClient extends WebViewClient {
}
