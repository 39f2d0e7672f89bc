/*
 * Keeps one popup WebView inside a full-size RelativeLayout container that is added to the
 * manager's layout, and rebuilds both each time the popup is shown or hidden. showComponent
 * recreates the view, loads the URL and then, on the UI thread, keeps it gone unless a page has
 * already loaded; the LoadClient callbacks later set the shared flags pageLoaded, controlVisible
 * and navigating and report view state, errors and link taps through PopUpsBridgeClass.
 * updateBounds must run before the first showComponent, because createContainer and
 * createLayoutParams read frame. Scripts reach the page either as javascript: URLs or through
 * evaluateJavascript, whose result is returned to the bridge with the caller's id.
 */
package com.solsatra.popupslib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftAN2P.GLUtils.TopLayer;

import java.util.Locale;

/**
 *    The PopUpsViewComponent class hosts the popup WebView, reports its
 *    state to the host application through PopUpsBridgeClass and passes
 *    JavaScript commands to the loaded page.
 */
public class PopUpsViewComponent {

    /**
     * Passed as the source path argument of every PopUpsBridgeClass.Log call in this class.
     */
    private static final String SOURCE_FILE = "e:/nitro2/trunk_AYCE_GIT/trident/sources/libs/PopUpsLib/src/PopUpsLib/os/android/PopUpsViewComponent.java";

    private final boolean active = true;

    private PopUpsManager manager;
    private Frame frame;
    private RelativeLayout container;
    private WebView webView;
    private LoadClient webClient;
    /**
     * Last value given to showComponent; getViewState, requestExit and handlePageFinished read it
     * to decide whether the popup should be visible.
     */
    private boolean shown = false;
    /**
     * Set true only when a finished page is made visible; handleLoadError hides the popup only
     * while this is set.
     */
    private boolean controlVisible = false;
    /**
     * Set when a navigation starts; getViewState then reports the popup as invisible.
     */
    private boolean navigating = false;
    private boolean pageLoaded = false;
    private boolean loadSucceeded = false;

    /**
     * Set true both after a finished page and after a load error.
     */
    private boolean pageReady = false;

    /**
     * Class constructor
     */
    public PopUpsViewComponent(PopUpsManager manager) {
        this.manager = manager;
        controlVisible = false;
        navigating = false;
    }

    String url = "";
    RelativeLayout.LayoutParams layoutParams;

    /**
     * Sizes the WebView from frame and pins it to the container's top-left corner, so the
     * container padding supplies the offset. For example, a frame of (10, 20, 300, 200) gives a
     * 300x200 view at 10,20.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frame.width, frame.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }


    // Creates the container and a new configured WebView inside it.
    private void createWebView() {
        // The container must exist before the view is added to it, and webClient is created first
        // because configureWebView installs it on the new view.
        createContainer();
        webClient = new LoadClient();
        webView = new WebView(manager.getActivity());
        // The new view has no page loaded yet.
        pageLoaded = false;
        configureWebView(webView);
        layoutParams = createLayoutParams();
        container.addView(webView, layoutParams);

        TopLayer.Present(container);
        webView.bringToFront();
        PopUpsBridgeClass.Log(1, "Creating web view", SOURCE_FILE, 169);
    }

    /**
     * Detaches the container from the manager's layout and destroys the view. It does nothing when
     * webView is null, so showComponent can call it before any view has been created.
     */
    private void destroyWebView() {
        if (null != webView) {
            webView.setVisibility(View.GONE);
            manager.getLayout().removeView(container);
            container = null;
            webView.destroy();
            webView = null;
        }

        if (null != webClient) {
            webClient = null;
        }
    }

    /**
     * The command runs as a javascript: URL on the UI thread and its result is discarded. The null
     * check sits inside the runnable because the view may be released between posting and running.
     */
    public void executeJavascript(String command) {
        String jsCall = "javascript:" + command;
        manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    webView.loadUrl(jsCall);
                }
            }
        });
    }


    // Run provided JavaScript in page and forward result via PopUpsBridgeClass.OnJavaScriptEvaluation
    public void evaluateScript(final String js, final long callId) {
        // When there is no view, this returns without ever calling OnJavaScriptEvaluation, so
        // callId gets no reply.
        PopUpsBridgeClass.Log(1, "Calling Javascript: " + js, SOURCE_FILE, 104);

        // ensure we have an instance
        if (null == webView) {
            return;
        }

        final String jsCall = "javascript:" + js;

        // post runs the evaluation on the view's UI thread, and the null check is repeated because
        // the view may be gone by then.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (null != webView) {
                    webView.evaluateJavascript(jsCall, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            PopUpsBridgeClass.OnJavaScriptEvaluation(value, callId);
                        }
                    });
                }
            }
        });
    }

    /**
     * showComponent(false, "") swaps in a fresh hidden view. The invisible state is reported even
     * when showComponent returned early because there was no view.
     */
    public void hideComponent() {
        showComponent(false, "");
        try {
            if (null != container) {
                container.setClickable(false);
            }
        } catch (Exception ex) {
            PopUpsBridgeClass.Log(3, "HideComponent error: " + ex.getMessage(), SOURCE_FILE, 311);
        }
        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.getValue());
    }

    public void sendControllerEvent(int controller, double value) {
        // With controller 2 and value 0.5 this gives "onControllerEvent(2, 0.500000)" in every locale.
        String jsCall = String.format(Locale.ROOT, "onControllerEvent(%d, %f)", controller, value);
        executeJavascript(jsCall);
    }

    /**
     * Unlike destroyWebView, this also removes the WebView from its container before destroying
     * it. Nothing is recreated afterwards.
     */
    public void releaseWebView() {
        if(null != webView) {

            webView.setVisibility(View.GONE);
            manager.getLayout().removeView(container);
            container.removeView(webView);
            webView.destroy();

            webView = null;
            container = null;

        }

        if(null != webClient) {
            webClient = null;
        }
    }

    /**
     * Needs a live view, since webView is used directly. Each channel is taken in the 0–255 range
     * by Color.argb.
     */
    public void setBackgroundArgb(int a, int r, int g, int b){
        int color = Color.argb(a, r, g, b);
        webView.setBackgroundColor(color);
    }


    /**
     * paddingX and paddingY become the container's padding, and width and height become the
     * WebView's size.
     */
    private class Frame {
        public int paddingX = 0;
        public int paddingY = 0;
        public int width = 0;
        public int height = 0;

        public Frame(int x, int y, int w, int h) {
            paddingX = x;
            paddingY = y;
            width = w;
            height = h;
        }
    }
    
    /**
     * Returns E_SUCCESSFUL only when showing and the URL load was issued. Hiding returns
     * E_UNDEFINED, both when it succeeds and when there was no view.
     */
    public PopUpsManager.PopUpsError showComponent(final boolean show, String url) {
        this.shown = show;

        PopUpsManager.PopUpsError result = PopUpsManager.PopUpsError.E_UNDEFINED;
        PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() start", SOURCE_FILE, 182);
        // Hiding when no view exists stops here, without building a new hidden view.
        if (false == show && null == webView) {
            PopUpsBridgeClass.Log(2, "PopUpsViewComponent.ShowComponent() error: (false == bShow && null == webView) is true", SOURCE_FILE, 186);
            return result;
        }

        if (show){
            PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() creating view", SOURCE_FILE, 193);
            // Each show starts from a new view and LoadClient, so stale failed or stopped flags
            // and pageLoaded cannot carry over.
            destroyWebView();
            createWebView();
            if (null != webView) {
                PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() loading file", SOURCE_FILE, 197);
                if (manager != null) {
                    webView.loadUrl(url);
                    result = PopUpsManager.PopUpsError.E_SUCCESSFUL;
                }
            } else {
                result = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
            }
        }

        webView.getVisibility();

        // When hiding, replace the view with a fresh hidden one
        if(!show) {
            destroyWebView();
            createWebView();
        }

        // createWebView leaves pageLoaded false, so while the load is still pending this keeps the
        // view gone, and handlePageFinished later sets visibility from shown.
        manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageLoaded)
                {
                    if(true == show) {
                        PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() runOnUiThread: show: true", SOURCE_FILE, 218);
                    } else {
                        PopUpsBridgeClass.Log(1, "PopUpsViewComponent.ShowComponent() runOnUiThread: show: false", SOURCE_FILE, 220);

                    }
                    webView.setVisibility((show ? View.VISIBLE : View.GONE));
                    controlVisible = show;
                }
                else
                {
                    PopUpsBridgeClass.Log(1, "setting visibility ", SOURCE_FILE, 225);
                    webView.setVisibility(View.GONE);
                    controlVisible = false;
                }
            }
        });
        return result;
    }


    /**
     * The checks are ordered, and shown wins first. For example, with a view, shown false,
     * controlVisible false and pageLoaded true, the result is invisible. Undefined is reached only
     * when pageLoaded is true, navigating is false, and either the view is null or controlVisible
     * is true while shown is false.
     */
    public int getViewState() {
        int result = 0;

        if (null != webView && shown) {
            result = PopUpsManager.ViewState.E_VS_VISIBLE.getValue();
        } else if (null != webView && !controlVisible && pageLoaded) {
            result = PopUpsManager.ViewState.E_VS_INVISIBLE.getValue();
        } else if (navigating) {
            result = PopUpsManager.ViewState.E_VS_INVISIBLE.getValue();
        } else if (!pageLoaded) {
            result = PopUpsManager.ViewState.E_VS_INVISIBLE.getValue();
        } else {
            result = PopUpsManager.ViewState.E_VS_UNDEFINED.getValue();
        }

        return result;
    }

    /**
     * Asks the loaded page to run redir('exit:') while the popup is shown. The method always
     * returns false.
     */
    public Boolean requestExit() {
        if (null != webView && shown) {
            executeJavascript("redir('exit:');");
        }
        return false;
    }

    /**
     * The container fills its parent, and the frame's offset is applied as start and top padding.
     */
    private void createContainer() {
        container = new RelativeLayout(manager.getActivity());
        container.setPaddingRelative(frame.paddingX, frame.paddingY, 0, 0);
        RelativeLayout.LayoutParams containerLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        manager.getLayout().addView(container, containerLayoutParams);
    }

    /**
     * The view starts transparent and gone, so nothing appears until handlePageFinished makes it
     * visible.
     */
    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(webClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {

                // Page console output goes to the bridge log, and returning true marks the message
                // as handled.
                PopUpsBridgeClass.Log(1, cm.message() + " -- From line " + cm.lineNumber(), SOURCE_FILE, 246);
                return true;
            }
        });

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.GONE);

    }

    /**
     * frame is stored at once so that later creates use it. The container is rebuilt with the new
     * padding and size only if one already exists; otherwise only the frame changes.
     */
    public void updateBounds(int x, int y, int w, int h) {
        this.frame = new Frame(x, y, w, h);

        manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != container) {
                    manager.getLayout().removeView(container);
                    // The WebView must leave the old container before it is added to the new one,
                    // because an Android view can have only one parent.
                    container.removeView(webView);
                    container = null;
                    container = new RelativeLayout(manager.getActivity());
                    container.setPadding(frame.paddingX, frame.paddingY, 0, 0);
                    RelativeLayout.LayoutParams containerLayoutParams =
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                    manager.getLayout().addView(container, containerLayoutParams);
                    layoutParams.width = frame.width;
                    layoutParams.height = frame.height;
                    container.addView(webView, layoutParams);
                    webView.bringToFront();
                }
            }
        });
    }


    /**
     * One instance belongs to each created view, and its failed and stopped flags track that
     * view's current load. Every callback is passed on to the outer class's handlers.
     */
    private class LoadClient extends WebViewClient {
        public boolean failed = false;
        public boolean stopped = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            PopUpsViewComponent.this.handlePageFinished(this, view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PopUpsViewComponent.this.handlePageStarted(this, view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return PopUpsViewComponent.this.handleUrlLoading(this, view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PopUpsViewComponent.this.handleLoadError(this, view, errorCode, description, failingUrl);
        }

        /**
         * A lost renderer is handled like an intercepted URL: the popup is hidden and "Crash:" is
         * reported through asset tracking. Returning true tells WebView that the app has handled
         * the loss.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            super.onRenderProcessGone(view, detail);
            return handleUrlLoading(this, view, "Crash:");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Marking lc.failed makes handlePageFinished ignore this load's finish. The error is reported
     * as E_UNDEFINED, and the popup is hidden, which rebuilds the view, only if it was visible.
     */
    private void handleLoadError(final LoadClient lc, WebView view, int errorCode, String description, String failingUrl) {
        lc.failed = true;
        pageLoaded = false;
        loadSucceeded = false;
        pageReady = true;
        PopUpsBridgeClass.Log(3, "failed loading url" + failingUrl, SOURCE_FILE, 329);
        PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.getValue());

        if (controlVisible)
        {
            hideComponent();
        }
    }

    /**
     * Loads marked stopped or failed are ignored. Otherwise the view becomes visible only if shown
     * is set.
     */
    private void handlePageFinished(final LoadClient lc, WebView view, String url) {
        if (lc.stopped || lc.failed) {
            return;
        }
        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_VISIBLE.getValue());

        PopUpsBridgeClass.Log(1, "Page finished loading " + url, SOURCE_FILE, 341);
        int visibility = view.getVisibility();

        if (shown) {
            visibility = View.VISIBLE;
            PopUpsBridgeClass.Log(1, "Control visible", SOURCE_FILE, 350);
            controlVisible = true;
        } else {
            PopUpsBridgeClass.Log(2, "Control not visible", SOURCE_FILE, 346);
            visibility = View.GONE;
            controlVisible = false;
        }

        pageLoaded = true;
        // View.VISIBLE is 0 and View.GONE is 8, so the log shows 0 when the popup is being shown.
        PopUpsBridgeClass.Log(1, "Setting visibility " + visibility + " expected 0", SOURCE_FILE, 356);
        view.setVisibility(visibility);
        pageReady = true;
        loadSucceeded = true;
    }
    /**
     * Clears the per-load flags at each navigation start, so an earlier failure does not suppress
     * this load's finish.
     */
    private void handlePageStarted(final LoadClient lc, WebView view, String url, Bitmap favicon) {
        PopUpsBridgeClass.Log(1, "navigating to " + url, SOURCE_FILE, 363);
        lc.failed = false;
        lc.stopped = false;
        navigating = true;
    }

    /**
     * Every link navigation is blocked by returning true. The popup is hidden and the URL is
     * passed to asset tracking, so tapping a link closes the popup and reports that URL.
     */
    private boolean handleUrlLoading(final LoadClient lc, WebView view, String url) {
        hideComponent();
        PopUpsBridgeClass.OnAssetTracking(url);
        return true;
    }

}
