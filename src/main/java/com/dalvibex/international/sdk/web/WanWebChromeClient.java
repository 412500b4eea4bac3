/*
 * Subclasses WebChromeClient without overriding anything, so every callback keeps the platform
 * default.
 */
package com.dalvibex.international.sdk.web;

import android.webkit.WebChromeClient;

public class WanWebChromeClient extends WebChromeClient {
}
