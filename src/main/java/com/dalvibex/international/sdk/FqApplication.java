package com.dalvibex.international.sdk;

import com.dalvibex.international.sdk.base.BaseApplication;

/**
 * 内置的sdk入口Application
 *
 */
public class FqApplication extends BaseApplication {
}
