/*
 * Drives popupslib through its static bridge in the order the native game calls it. The steps are
 * init, size, show a WebView over a root layout, page finish and error, controller events, back
 * key through InputHandler, and the progress dialog with destroy. Two Robolectric shadows replace
 * the native methods of PopUpsBridgeClass and JNIBridge with recorders into one shared list, so
 * the order of callbacks to the game can be asserted. The list is static and never cleared, so its
 * exact contents hold only because a single test writes to it.
 */
package com.solsatra.popupslib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftAN2P.PackageUtils.JNIBridge;

import handlers.InputHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PopUpsTest.ShadowBridge.class, PopUpsTest.ShadowEngine.class})
public class PopUpsTest {

    /** Records what reaches the native game. */
    @Implements(PopUpsBridgeClass.class)
    public static class ShadowBridge {
        /**
         * This is the single list that both shadows append to, in call order.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeOnViewState(int state) {
            calls.add("state " + state);
        }

        @Implementation
        protected static void nativeOnErrorMessage(int error) {
            calls.add("error " + error);
        }

        @Implementation
        protected static void nativeOnAssetTracking(String message) {
            calls.add("track " + message);
        }
    }

    /** Records the keys that reach the engine. */
    @Implements(JNIBridge.class)
    public static class ShadowEngine {
        @Implementation
        protected static void NativeOnKey(int keyCode, boolean down) {
            // Keys go into the same list so that a key reaching the engine would show up there.
            // The expected list has no key entries.
            ShadowBridge.calls.add("key " + keyCode + " " + down);
        }
    }

    // This is a depth-first search that returns the first WebView found, or null if there is none.
    // It is run again after each show because a new view replaces the old one.
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void popupShowsHidesAndTakesBack() {
        // The game's calls, in its order, over the game's root layout (MainActivity hands its own).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        // A plain root layout is handed over in place of the game's, and the popup view is added
        // to it.
        PopUpsBridgeClass.InitBridgeLibrary(activity, root);
        assertTrue(PopUpsBridgeClass.InitPopUps());
        // The third value becomes the WebView's layout width, as the check on width 300 below
        // shows.
        PopUpsBridgeClass.SetPopUpsViewSize(40, 20, 300, 200);
        assertEquals(0, PopUpsBridgeClass.ShowPopUpsView("http://127.0.0.1/popup.html"));

        WebView web = findWebView(root);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/popup.html", shadow.getLastLoadedUrl());
        assertEquals(300, web.getLayoutParams().width);
        // The view stays hidden until its page reports finished, so a half-loaded page is never
        // shown.
        assertEquals(View.GONE, web.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/popup.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(PopUpsManager.IsPopupShow());

        // A comma-decimal locale still hands the page two arguments.
        Locale.setDefault(Locale.GERMANY);
        PopUpsBridgeClass.OnControllerEvent(2, 0.5);
        // The default locale is restored before the assertion, so a failure does not leave German
        // formatting for later tests.
        Locale.setDefault(Locale.US);
        assertEquals("javascript:onControllerEvent(2, 0.500000)", shadow.getLastLoadedUrl());

        // Back goes to the page, which leaves through a navigation: the popup hides.
        assertTrue(new InputHandler().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:redir('exit:');", shadow.getLastLoadedUrl());
        assertTrue(new InputHandler().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The exit: navigation is intercepted (returns true), hides the popup and reports the link
        // to the game as tracking.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "exit:"));
        assertFalse(PopUpsManager.IsPopupShow());
        WebView hidden = findWebView(root);
        assertEquals(View.GONE, hidden.getVisibility());

        // Shown again, the fresh view waits for its own page, and a page that failed stays hidden.
        assertEquals(0, PopUpsBridgeClass.ShowPopUpsView("http://127.0.0.1/popup.html"));
        WebView again = findWebView(root);
        assertEquals(View.GONE, again.getVisibility());
        // An error before onPageFinished keeps the view hidden even when the finish arrives.
        shadowOf(again).getWebViewClient().onReceivedError(again, -2, "unreachable", "http://127.0.0.1/popup.html");
        shadowOf(again).getWebViewClient().onPageFinished(again, "http://127.0.0.1/popup.html");
        assertEquals(View.GONE, again.getVisibility());
        // The list holds exactly these four entries in this order, with no key entry, so the back
        // key went to the page and never to the engine.
        assertEquals(List.of("state 2", "state 1", "track exit:", "error -1"), ShadowBridge.calls);

        // The progress spinner shows and goes with the popups; a script still posted then finds no view.
        PopUpsManager.GetInstance().showProgress("Loading", true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The script is posted and runs after DestroyPopUps. With no view left, it must not throw
        // during the idle.
        PopUpsBridgeClass.EvaluateJavascript("f()", 1);
        PopUpsBridgeClass.DestroyPopUps();
        // Idling runs the posted script and the dismissal of the spinner that DestroyPopUps
        // triggers.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }
}
