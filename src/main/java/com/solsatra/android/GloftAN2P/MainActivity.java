/*
 * Hosts native code from the Game library: a static block loads it, and when that succeeds
 * onCreate builds a SurfaceView inside rootLayout while a black placeholder is shown. It then
 * polls the window until the visible frame has been measured with and without immersive mode,
 * makes rootLayout the content view and starts the native side. Touch, key, generic motion,
 * activity results and surface changes go to InputHandler, LifecycleHandler or JNIBridge only once
 * activityReady is set. Pause and resume forward to LifecycleHandler and pair the registering and
 * unregistering of the network and battery receivers, with paused and focusLost keeping those
 * pairs balanced. An "exception" preference is set when receivers are registered and cleared on
 * pause or restart, and onCreate reads it with a launch counter to turn on safemode.
 */
package com.solsatra.android.GloftAN2P;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evvarel.an1.StartupLogo;
import com.solsatra.android.GloftAN2P.GLUtils.CutoutHelper;
import com.solsatra.android.GloftAN2P.GLUtils.LowProfileListener;
import com.solsatra.android.GloftAN2P.GLUtils.TopLayer;
import com.solsatra.android.GloftAN2P.PackageUtils.AndroidUtils;
import com.solsatra.android.GloftAN2P.PackageUtils.JNIBridge;
import com.solsatra.android.GloftAN2P.PackageUtils.UtilsBatteryStateReceiver;
import com.solsatra.android.GloftAN2P.PackageUtils.UtilsNetworkStateReceiver;
import com.solsatra.android.GloftAN2P.solsatra.Tracking.CheckTimeReceiver;
import com.solsatra.popupslib.PopUpsBridgeClass;

import handlers.InputHandler;
import handlers.LifecycleHandler;
import res.ViewIds;

public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {

   /* ------------------------------------------------------------------
    * Members
    * ------------------------------------------------------------------ */

    public static MainActivity instance = null;
    /**
     * Static receivers created in onCreate when the library loads; registerReceivers registers
     * both, and onPause or a Galaxy Nexus focus loss unregisters both, so each unregister must
     * follow a register because Android throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private static UtilsNetworkStateReceiver networkReceiver;
    private static UtilsBatteryStateReceiver batteryReceiver;

    /**
     * Set by requestRestart just before restartApp reads it; false means restartApp only kills the
     * process.
     */
    private boolean restartRequested = false;
    /**
     * Set on pause or on a Galaxy Nexus focus loss and cleared by registerReceivers once
     * activityReady, so LifecycleHandler.onPause is forwarded once per pause even when both paths
     * fire.
     */
    public boolean paused = false;
    /**
     * Set only on a Galaxy Nexus focus loss. It makes onResume skip registerReceivers, since
     * resuming then happens on focus regain, and onPause skip the unregistering that the focus
     * loss did.
     */
    private boolean focusLost = false;
    /**
     * Written only by the static initializer; when false, onCreate builds no views or receivers
     * and the pause, resume, focus and trim callbacks return early.
     */
    private static boolean nativeLoaded = false;
    /**
     * Gates the forwarding of input, surface, activity-result and pause or resume events: onCreate
     * clears it, buildViews sets it after initEngine has created both handlers, and onPause clears
     * it when the activity is finishing.
     */
    private boolean activityReady;

    /**
     * Holds the SurfaceView; built in buildViews but made the content view only by
     * waitForWindowAndSetup, after the visible frame has been measured.
     */
    private RelativeLayout rootLayout = null;
    /**
     * Black placeholder used as the content view while the window is being measured.
     */
    public RelativeLayout contentLayout = null;
    private SurfaceView surfaceView = null;
    /**
     * Null until initHandlers runs, which is why the input callbacks test activityReady before
     * touching it.
     */
    private InputHandler inputHandler = null;
    private LifecycleHandler lifecycleHandler = null;
    /** Added from API 29 in buildViews, removed in onDestroy. */
    private PowerManager.OnThermalStatusChangedListener thermalListener = null;

    /**
     * Set true in onCreate; applyOrientation(true) asks for user landscape when it is true and
     * user portrait when it is false.
     */
    boolean landscapeLocked = false;

    /** Detected display cutout, updated when insets are applied */
    public CutoutHelper cutoutHelper = null;
    /**
     * Visible frame measured with immersive mode off; waitForWindowAndSetup compares
     * currentVisibleFrame, measured after entering immersive mode, against it.
     */
    public Rect initialVisibleFrame;
    public Rect currentVisibleFrame;
    public Intent launchIntent = null;
    public boolean launchedFromTask = false;
    /**
     * True when the immersive frame is wider or taller than the initial one, unless on API 30 and
     * up the status or navigation bar is still reported visible.
     */
    public boolean windowResized = false;
    public boolean startupFlag = true;

    // Store the original system UI visibility flags before entering immersive mode
    public int savedUiVisibility = -9999;

    /* ------------------------------------------------------------------
	 * Native library loading
	 * ------------------------------------------------------------------ */

    static {
        try {
            // Catching Throwable also catches UnsatisfiedLinkError when libGame cannot be found or
            // linked, leaving nativeLoaded false instead of failing class initialization.
            System.loadLibrary("Game");

            nativeLoaded = true;
        }
        catch (Throwable localThrowable) {
            nativeLoaded = false;
        }
    }

    /* ------------------------------------------------------------------
     * Lifecycle handlers
     * ------------------------------------------------------------------ */

    private void initEngine() {
        // Handlers must exist before immersive mode and AndroidUtils are set up; buildViews sets
        // activityReady only after this returns.
        initHandlers();

        LowProfileListener.ActivateImmersiveMode(this);

        AndroidUtils.init(this, false);
    }

    private void initHandlers() {
        inputHandler = new InputHandler();
        lifecycleHandler = new LifecycleHandler();
        // lifecycleHandler receives rootLayout, so this must run after buildViews has created it.
        lifecycleHandler.init(this, rootLayout);
    }

    private void nativeInit() {
        // Called once, from waitForWindowAndSetup, right after rootLayout becomes the content
        // view.
        JNIBridge.NativeInit();
    }

    private void restartApp() {
        // Clears the crash flag first so that the next onCreate does not read this deliberate
        // process kill as a crash and turn on safemode.
        AndroidUtils.SavePreferenceBool("exception", "exception", false);

        if(restartRequested) {
            // Above API 28 the launch intent is started directly; on older versions an RTC alarm
            // relaunches the activity 900 ms from now, after the process has been killed below.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {
                AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Copies the launching intent without its extras, adds flags that clear the
                // existing task, and wraps it as an immutable PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(getIntent())
                        .replaceExtras((Bundle) null).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_IMMUTABLE);
                alm.set(AlarmManager.RTC, System.currentTimeMillis() + 900, pi);
            }
        }

        // Ends the process whether or not a relaunch was scheduled.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void registerReceivers() {
        // Doubles as the resume path: LifecycleHandler.onResume is forwarded only once views and
        // handlers exist.
        if (activityReady) {
            paused = false;
            lifecycleHandler.onResume();
        }
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(batteryReceiver, UtilsBatteryStateReceiver.getIntentFilter());

        // Marks the app as in the foreground; onPause and restartApp clear it, so a true value at
        // the next onCreate means the process ended while resumed.
        AndroidUtils.SavePreferenceBool("exception", "exception", true);
    }

    private void setKeepScreenOn(boolean keepScreenOn)
    {
        // Views must be changed on the UI thread; other threads go through setKeepScreenOnAsync.
        surfaceView.setKeepScreenOn(keepScreenOn);
    }

    public static Activity getActivityContext()
    {
        // Null until onCreate passes the task-root check.
        return instance;
    }

    /* ------------------------------------------------------------------
     * View setup
     * ------------------------------------------------------------------ */

    private void buildViews() {
        rootLayout = new RelativeLayout(this);
        surfaceView = new SurfaceView(this);
        contentLayout = new RelativeLayout(this);

        contentLayout.setBackgroundColor(Color.BLACK);

        surfaceView.setEnabled(true);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        // Registers this activity for the surface callbacks that pass the Surface and its size to
        // JNIBridge.
        surfaceView.getHolder().addCallback(this);

        rootLayout.addView(surfaceView);
        // Only the black placeholder is shown at first; rootLayout is swapped in later by
        // waitForWindowAndSetup.
        setContentView(contentLayout);

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touches that arrive before initEngine has created the handlers are reported as
                // not handled.
                return activityReady
                        ? inputHandler.onTouchEvent(event)
                        : false;
            }
        });

        TopLayer.SetContainer(rootLayout);
        PopUpsBridgeClass.InitBridgeLibrary(this, rootLayout);

        initEngine();

        // Set only after initEngine so no callback reaches a handler that does not exist yet.
        activityReady = true;

        // Thermal status listeners exist from API 29; each status change is passed straight to
        // native code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            thermalListener = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    JNIBridge.NativeOnThermalStatusChanged(status);
                }
            };
            ((PowerManager) getSystemService(Context.POWER_SERVICE)).addThermalStatusListener(thermalListener);
        }
    }

    /* ------------------------------------------------------------------
     * Public API
     * ------------------------------------------------------------------ */

    public void requestRestart(boolean doRestart) {
        // Callable from any thread; restartApp then runs on the UI thread with this choice.
        restartRequested = doRestart;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                restartApp();
            }
        });
    }

    /**
     * Returns an ActivityInfo screen orientation. The first branch is a device whose natural
     * orientation is portrait. Example: ROTATION_90 with metrics 2400x1080 takes the first branch
     * and returns landscape. A tablet at ROTATION_0 that is wider than tall takes the second
     * branch and also returns landscape.
     */
    public int computeScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int width = 0;
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the size for the current rotation, so width and height swap when the
        // device turns.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Example: ROTATION_0 with metrics 1080x2400 passes the first test and returns portrait;
        // ROTATION_90 with 1080x2400 fails both tests and returns portrait from the second switch.
        if (((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    public void sendToBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Moves the whole task back even when this activity is not the task root; posted
                // because callers may be off the UI thread.
                moveTaskToBack(true);
            }
        });
    }

    public void setKeepScreenOnAsync(final boolean keep)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setKeepScreenOn(keep);
            }
        });
    }

    public void applyOrientation(boolean landscape) {
        // false locks the orientation computed from the current rotation and size; true asks for
        // the user landscape or user portrait range, chosen by landscapeLocked.
        if (!landscape)
            setRequestedOrientation(computeScreenOrientation());
        else {
            if (landscapeLocked) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        }
    }

    public void enterImmersiveMode()
    {
        // Does nothing before the window has a decor view.
        if (this.getWindow() == null || this.getWindow().getDecorView() == null)
            return;

        // -9999 marks no saved value; whichever of enterImmersiveMode and exitImmersiveMode runs
        // first stores the flags, and later calls keep that first value.
        if(savedUiVisibility == -9999) {
            savedUiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LowProfileListener.MakeImmersive(this);
    }

    /**
     * True only for the first poll in waitForWindowAndSetup, which shows the system bars before
     * measuring.
     */
    boolean firstPass = true;

    public void waitForWindowAndSetup() {
        // Runs a self-reposting poll on the UI thread, first after 100 ms. With a view found, pass
        // one leaves immersive mode; pass two, 500 ms later, records initialVisibleFrame and
        // enters immersive mode; pass three, 500 ms later, records currentVisibleFrame and either
        // swaps in rootLayout and calls nativeInit, or leaves immersive mode and tries once more
        // 300 ms later, when the final branch swaps without checking. Example: 1080x2274 then
        // 1080x2400 is taller, so pass three swaps at once.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // instance is this activity, set in onCreate before buildViews and this poll; the
                // decor view stands in when the content id is not found.
                View v = instance.findViewById(ViewIds.contentViewId);
                if(v == null && getWindow() != null){
                    v = getWindow().getDecorView();
                }
                if(v != null) {
                    if(firstPass)
                    {
                        exitImmersiveMode();

                        firstPass = false;

                        handler.postDelayed(this, 500);
                    }
                    else if (initialVisibleFrame == null) {
                        initialVisibleFrame = new Rect();
                        v.getWindowVisibleDisplayFrame(initialVisibleFrame);

                        // Switch back to fullscreen after initialization
                        enterImmersiveMode();
                        handler.postDelayed(this, 500);
                    }
                    else {
                        if (currentVisibleFrame == null) {
                            currentVisibleFrame = new Rect();
                            v.getWindowVisibleDisplayFrame(currentVisibleFrame);

                            if (currentVisibleFrame.width() > initialVisibleFrame.width() || currentVisibleFrame.height() > initialVisibleFrame.height()) {
                                windowResized = true;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                WindowInsetsController insetsController = getWindow().getInsetsController();
                                WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
                                if (rootWindowInsets != null) {
                                    // Visible status or navigation bars override a measured growth
                                    // and send this pass down the retry path.
                                    boolean navVisible = rootWindowInsets.isVisible(WindowInsets.Type.navigationBars());
                                    boolean statusVisible = rootWindowInsets.isVisible(WindowInsets.Type.statusBars());
                                    if (navVisible || statusVisible) {
                                        windowResized = false;
                                    }
                                }
                            }

                            if (!windowResized) {
                                exitImmersiveMode();
                                // The retry finds currentVisibleFrame set and takes the final
                                // branch, so at most one extra measurement is made.
                                handler.postDelayed(this, 300);
                            } else {
                                // rootLayout replaces the placeholder and the native side starts;
                                // no further poll is posted after this.
                                setContentView(rootLayout);
                                nativeInit();
                            }
                        }
                        else
                        {
                            setContentView(rootLayout);
                            nativeInit();
                        }
                    }

                    // Runs on every pass that finds a view, replacing the previous listener each
                    // time; the latest inset dispatch rebuilds cutoutHelper.
                    ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

                            // getDisplayCutout is null when the display has no cutout, and
                            // CutoutHelper receives that null.
                            cutoutHelper = new CutoutHelper(insets.getDisplayCutout());
                            // The insets are returned unconsumed, so child views still receive
                            // them.
                            return insets;
                        }
                    });

                    // Forces an inset dispatch so cutoutHelper is filled without waiting for the
                    // insets to change.
                    ViewCompat.requestApplyInsets(rootLayout);
                }
                else
                {
                    handler.postDelayed(this, 300);
                }
            }
        }, 100);
    }

    public void exitImmersiveMode()
    {
        if (this.getWindow() == null || this.getWindow().getDecorView() == null)
            return;

        if(savedUiVisibility == -9999) {
            savedUiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores the flags saved before immersive mode was first entered, or the current ones if
        // this call did the saving.
        this.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
    }

    /* ------------------------------------------------------------------
     * Activity lifecycle
     * ------------------------------------------------------------------ */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before activityReady are dropped, not queued.
        if (activityReady)
            lifecycleHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here re-requests user landscape whatever
        // landscapeLocked holds; Android calls this only for changes the activity declares it
        // handles and recreates it for the rest.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        FrameworkApplication.getContext(this);
        DataSharing.Init();

        launchIntent = getIntent();
        launchedFromTask = false;

        // Trace with the default -1 when unset: 0 is stored as 1 with no handler; 1, 2 and 3
        // install the safemode handler and store the next value; 4 and above, and the -1 default,
        // change nothing, so counting stops once the stored value passes 3.
        int safemodeCounter = AndroidUtils.GetPreferenceInt("safemode-counter", "safemode-counter", -1);
        if(safemodeCounter != 0) {
            if(safemodeCounter == 1 || safemodeCounter == 2 || safemodeCounter == 3) {
                // A true flag means the previous process ended while resumed without passing
                // through onPause or restartApp, which is recorded by turning on safemode.
                boolean lastExceptionCheck = AndroidUtils.GetPreferenceBool("exception", "exception", false);
                if(lastExceptionCheck) {
                    AndroidUtils.SavePreferenceBool("exception", "exception", false);
                    AndroidUtils.SavePreferenceBool("safemode", "safemode", true);
                }
                // Records safemode on any uncaught exception in any thread, then hands it to the
                // earlier handler, which ends the process.
                final Thread.UncaughtExceptionHandler earlierHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        AndroidUtils.SavePreferenceBool("safemode", "safemode", true);
                        if (earlierHandler != null)
                            earlierHandler.uncaughtException(t, e);
                    }
                });
                AndroidUtils.SavePreferenceInt("safemode-counter", "safemode-counter", safemodeCounter + 1);
            }
        }
        else
        {
            AndroidUtils.SavePreferenceInt("safemode-counter", "safemode-counter", safemodeCounter + 1);
        }

        // This activity is not the root of its task
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            if (intentAction != null) {
                if (intentAction.equals(Intent.ACTION_MAIN)) {
                    // A launcher start on top of an existing task finishes this copy and returns
                    // before instance, the play-time record and the views are set up.
                    finish();

                    StartupLogo.activity(this);

                    return;
                }
            }
        }

        instance = this;

        // The game's start opens the play time: CheckTimeReceiver ticks from here while it runs.
        getSharedPreferences("GL_AYCE", MODE_PRIVATE).edit().putLong("START_TIME_AYCE", SystemClock.elapsedRealtime()).putLong("PAUSE_TIME_AYCE", 0L).commit();
        // commit above writes synchronously, so the start time is stored before this explicit
        // broadcast goes out.
        sendBroadcast(new Intent(this, CheckTimeReceiver.class));

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Together with the next call, requests user landscape before any view is built.
        landscapeLocked = true;

        applyOrientation(true);

        activityReady = false;

        // Without the native library no receivers or views exist; the lifecycle callbacks return
        // early on nativeLoaded, so they never register or unregister null receivers.
        if (nativeLoaded) {
            networkReceiver = new UtilsNetworkStateReceiver();
            batteryReceiver = new UtilsBatteryStateReceiver();

            buildViews();
            // Must follow buildViews, since the poll swaps in the rootLayout built there.
            waitForWindowAndSetup();
        }

        StartupLogo.activity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (thermalListener != null)
            ((PowerManager) getSystemService(Context.POWER_SERVICE)).removeThermalStatusListener(thermalListener);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // activityReady short-circuits before inputHandler is used; unhandled events fall back to
        // the platform.
        return (activityReady && inputHandler.onGenericMotionEvent(event))
                || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key press, even before the handlers exist.
        LowProfileListener.onKeyDown(this, keyCode);
        return (activityReady && inputHandler.onKeyDown(keyCode, event))
                || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (activityReady && inputHandler.onKeyUp(keyCode, event))
                || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!nativeLoaded)
            return;

        // Skipped when a Galaxy Nexus focus loss already paused; focusLost then stays true and the
        // receivers, already unregistered, are not unregistered again.
        if (activityReady && !paused) {
            paused = true;
            focusLost = false;
            lifecycleHandler.onPause();
        }

        // Leaving the foreground normally clears the crash flag set in registerReceivers.
        AndroidUtils.SavePreferenceBool("exception", "exception", false);

        if (this.isFinishing()) {
            // A finishing activity stops forwarding input, surface and lifecycle events.
            activityReady = false;
        }

        if (!focusLost) {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(batteryReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!nativeLoaded)
            return;

        if (!focusLost)
            registerReceivers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (activityReady && inputHandler.onTouchEvent(event))
                || super.onTouchEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (nativeLoaded) {
            // Forwards the memory pressure level whenever the library is loaded, even before
            // activityReady.
            JNIBridge.NotifyTrimMemory(level);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!nativeLoaded)
            return;

        // Galaxy Nexus: pause and resume on focus changes
        if (Build.MODEL.equals("Galaxy Nexus")) {
            if (hasFocus) {
                if (paused) {
                    // Resumes on focus regain only after a focus-loss pause; registerReceivers
                    // clears paused only if views are ready.
                    registerReceivers();
                }
            } else {
                if (!paused) {
                    paused = true;
                    lifecycleHandler.onPause();
                    unregisterReceiver(networkReceiver);
                    unregisterReceiver(batteryReceiver);
                }
                focusLost = true;
            }
        }

        // Every focus gain, such as after a dialog closes, reapplies immersive mode.
        if (hasFocus)
            LowProfileListener.ActivateImmersiveMode(this);
    }

    /* ------------------------------------------------------------------
     * SurfaceHolder.Callback
     * ------------------------------------------------------------------ */

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only notify native for landscape dimensions
        if (!activityReady || width <= height)
            return;
        // Example: 2400x1080 is passed on; 1080x2400 and a square size are ignored.
        JNIBridge.NativeSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Surface will be passed to native layer when surfaceChanged fires
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A null surface of size 0x0 tells native code the surface is gone; skipped before
        // activityReady, as in surfaceChanged.
        if (activityReady)
            JNIBridge.NativeSurfaceChanged(null, 0, 0);
    }
}
