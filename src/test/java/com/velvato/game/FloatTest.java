/*
 * Robolectric tests of the floating logo that the SDK adds to the game window after login. Views
 * are found among the direct children of the activity's decor view: the logo by type, the menu by
 * a resource id inside it. One test walks through the logo, the menu items, their unread dots,
 * opening a notice page and closing it from script, then logout. The other shows that the stub
 * server's flag decides whether the logo appears, and that destroying the game removes the logo
 * and disposes billing.
 */
package com.velvato.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.SdkServer;

public class FloatTest extends SdkTestBase {
    /**
     * Flips the isShowFloat field in the shared USER JSON. If USER did not contain that exact
     * text, the string would come back unchanged.
     */
    static final String FLOAT_USER = USER.replace("\"isShowFloat\":\"0\"", "\"isShowFloat\":\"1\"");

    static ViewGroup decor(GameActivity game) {
        return (ViewGroup) game.getWindow().getDecorView();
    }

    /**
     * Searches only the direct children of the decor view and returns the first of the given type.
     * When id is non-null, that child must also contain a view with that id name.
     */
    static View child(ViewGroup decor, Class<?> type, String id) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            // The id filter matters for ViewGroup, because the window's content layout is also a
            // ViewGroup child of the decor and would otherwise be returned instead of the menu.
            if (type.isInstance(v) && (id == null || v.findViewById(id(v, id)) != null)) {
                return v;
            }
        }
        return null;
    }

    static int id(View v, String name) {
        // Gives 0 when the name is not a resource in the app's package.
        return v.getResources().getIdentifier(name, "id", v.getContext().getPackageName());
    }

    static ImageView awaitLogo(GameActivity game) {
        // Polls until the logo is attached, then looks it up again, because the lambda's result is
        // not kept.
        await(() -> child(decor(game), ImageView.class, null) != null);
        return (ImageView) child(decor(game), ImageView.class, null);
    }

    static ViewGroup openMenu(GameActivity game, ImageView logo) {
        logo.performClick();
        View menu = child(decor(game), ViewGroup.class, "wan_recycler_float_menu");
        // Returns the list itself rather than the overlay around it, so that getChildCount counts
        // menu items.
        return menu.findViewById(id(menu, "wan_recycler_float_menu"));
    }

    static int dot(View item) {
        // Visibility of the unread marker on one menu item, either VISIBLE or GONE in these tests.
        return item.findViewById(id(item, "wan_img_float_menu_msg")).getVisibility();
    }

    @Test
    public void floatLogoOpensMenuItemsAndMarksThemRead() {
        GameActivity game = startGame();
        login(game, FLOAT_USER);
        ImageView logo = awaitLogo(game);
        ViewGroup items = openMenu(game, logo);
        // Two items, the first labelled "Notice", and both unread at first.
        assertEquals(2, items.getChildCount());
        View notice = items.getChildAt(0);
        assertEquals("Notice", ((TextView) notice.findViewById(id(notice, "wan_tv_float_menu"))).getText().toString());
        assertEquals(View.VISIBLE, dot(notice));
        assertEquals(View.VISIBLE, dot(items.getChildAt(1)));

        notice.performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        // The URL is the stub server base from SdkServer.start() plus "/home/notice", opened as a
        // float page.
        assertEquals(SdkServer.start() + "/home/notice", page.getStringExtra("WEB_URL"));
        assertEquals("WEB_FLOAT", page.getStringExtra("WEB_TYPE"));
        // After the menu is reopened, only the clicked item's dot is gone and the other stays, so
        // read state is kept per item.
        items = openMenu(game, logo);
        assertEquals(View.GONE, dot(items.getChildAt(0)));
        assertEquals(View.VISIBLE, dot(items.getChildAt(1)));

        // The page is built from the captured intent so that its script bridge can be called.
        WebActivity floatPage = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        box(floatPage).H5GameMutually("closeFloatWindow", "{}");
        assertTrue(floatPage.isFinishing());

        GameSDKManager.logout();
        settle();
        // After logout and settle, both the logo and the menu overlay must be gone from the decor.
        assertNull(child(decor(game), ImageView.class, null));
        assertNull(child(decor(game), ViewGroup.class, "wan_recycler_float_menu"));
    }

    @Test
    public void noLogoWhenServerSaysNoAndGameDestroyRemovesIt() {
        // The stub server is told not to show the float while FLOAT_USER still carries "1", so the
        // server's setting is what decides.
        SdkServer.setShowFloat(false);
        // A controller is kept instead of calling startGame, so the test can drive pause, stop and
        // destroy itself later.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // Login has to wait for init; LoginTest shows that logging in before init fails.
        await(InitImpl::isInit);
        login(game, FLOAT_USER);
        // When no logo is expected there is nothing to await, so settle runs pending work before
        // the null check.
        settle();
        assertNull(child(decor(game), ImageView.class, null));

        SdkServer.setShowFloat(true);
        login(game, FLOAT_USER);
        awaitLogo(game);
        // Waits for billing setup to be logged, so the dispose checked after destroy follows a
        // completed setup.
        await(() -> logged("Billing", "setup"));
        // Drives the full teardown; afterwards the logo must be gone and billing disposed.
        controller.pause().stop().destroy();
        settle();
        assertNull(child(decor(game), ImageView.class, null));
        assertTrue(logged("Billing", "dispose"));
    }
}
