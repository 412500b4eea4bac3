/*
 * Adds a floating logo and its menu directly into an activity's decor view, and tracks the current
 * ones in static fields. createLogoFloatView drops any earlier views, then adds the logo. Tapping
 * the logo hides it and opens a menu built from the FloatInfo items, with icons decoded from the
 * FloatImageDownload cache. Closing the menu or choosing an item removes the menu and shows the
 * logo again. Choosing an item also records the click in SpUtil and opens its link in WebActivity.
 * removeLogoFloatView clears both fields at once and removes the views later on the main thread.
 */
package com.dalvibex.international.sdk.floatview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class FloatManager {

    // menu item name TextView (no entry for it in Constants)
    private static final String TV_FLOAT_MENU_NAME = "wan_tv_float_menu";

    /**
     * The logo currently shown, or null. Because it is static, only one logo exists across all
     * activities, and a new one replaces the old.
     */
    private static View logoView;
    /**
     * The open menu, or null; openMenu sets it, and closeMenu and removeLogoFloatView clear it.
     */
    private static View menuView;

    /**
     * Shows the logo docked at the left edge of the activity's decor view; a tap opens the menu.
     */
    public static void createLogoFloatView(final Activity activity, final FloatInfo floatInfo) {
        // The posted removal captures the old views and clears the fields right away, so the logo
        // stored below is not removed when that task runs later.
        removeLogoFloatView();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Inflated against decor so the layout params suit it, but not attached here; it is added
        // explicitly below.
        ImageView logo = (ImageView) LayoutInflater.from(activity)
                .inflate(ResourceUtil.getLayoutId(Constants.LAYOUT_FLOAT_LOGO), decor, false);
        logo.setImageResource(ResourceUtil.getDrawableId(Constants.IMG_FLOAT_LOGO_LEFT));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(activity, floatInfo);
                // Hidden rather than removed, so closeMenu can show it again.
                v.setVisibility(View.GONE);
            }
        });
        decor.addView(logo);
        logoView = logo;
    }

    private static void openMenu(final Activity activity, FloatInfo floatInfo) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View menu = inflater.inflate(ResourceUtil.getLayoutId(Constants.LAYOUT_FLOAT_MENU), decor, false);
        // the logo is docked left, so the left close button takes its place
        menu.findViewById(ResourceUtil.getResId(Constants.IMG_FLOAT_MENU_RIGHT_CLOSE)).setVisibility(View.GONE);
        menu.findViewById(ResourceUtil.getResId(Constants.IMG_FLOAT_MENU_LEFT_CLOSE)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        ViewGroup list = menu.findViewById(ResourceUtil.getResId(Constants.RECYCLER_FLOAT_MENU_LIST));
        // One row per item, in the order of the JSON "list" array.
        for (final FloatInfo.Item item : floatInfo.getMenuList()) {
            View v = inflater.inflate(ResourceUtil.getLayoutId(Constants.LAYOUT_ADAPTER_FLOAT_MENU), list, false);
            ImageView icon = v.findViewById(ResourceUtil.getResId(Constants.IMG_FLOAT_MENU_ADAPTER_IMAGE));
            // decodeFile returns null when the icon is not cached or is not an image, which leaves
            // the ImageView empty.
            icon.setImageBitmap(BitmapFactory.decodeFile(FloatImageDownload.getCacheFile(item.icon).getPath()));
            TextView name = v.findViewById(ResourceUtil.getResId(TV_FLOAT_MENU_NAME));
            name.setText(item.name);
            // The marker shows when SpUtil.hasFloatMenuMsg reports one for this item's type and
            // time; clicking the row records setFloatMenuClick for the type.
            v.findViewById(ResourceUtil.getResId(Constants.IMG_FLOAT_MENU_ADAPTER_MSG))
                    .setVisibility(SpUtil.hasFloatMenuMsg(item.type, item.time) ? View.VISIBLE : View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpUtil.setFloatMenuClick(item.type, true);
                    // The menu is closed and the logo shown again before the link page opens.
                    closeMenu();
                    WebActivity.openWebFloatView(activity, item.link);
                }
            });
            list.addView(v);
        }
        decor.addView(menu);
        menuView = menu;
    }

    /**
     * Removes the menu at once rather than posting; it is reached only from click listeners, which
     * run on the main thread.
     */
    private static void closeMenu() {
        remove(menuView);
        menuView = null;
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the logo and any open menu. Callers include the JS bridge and game threads, so the
     * views are taken off on the main thread.
     */
    public static void removeLogoFloatView() {
        final View logo = logoView;
        final View menu = menuView;
        logoView = null;
        menuView = null;
        // Even a call made on the main thread removes the views only after the current main-thread
        // work finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                remove(menu);
                remove(logo);
            }
        });
    }

    private static void remove(View v) {
        // Views that were never added or were already removed have no parent and are skipped, so
        // repeated calls do nothing extra.
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
