/*
 * Holds a fixed list of three plugins and relays the activity's calls to them in list order. On
 * pause and resume the plugins run first and the engine after them.
 */
package handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GloftAN2P.AndroidLayerUtils;
import com.solsatra.android.GloftAN2P.PackageUtils.JNIBridge;
import com.solsatra.android.GloftAN2P.PackageUtils.PermissionPlugin;
import com.solsatra.android.GloftAN2P.PackageUtils.QALogsPlugin;

import java.util.ArrayList;
import java.util.List;

import plugin.ActivityPlugin;

/**
 * Hands the game activity's lifecycle to the engine and to the plugins.
 */
public class LifecycleHandler {
    private final List<ActivityPlugin> plugins = new ArrayList<>(List.of(
            new AndroidLayerUtils(), new PermissionPlugin(), new QALogsPlugin()));

    public void init(Activity activity, ViewGroup root) {
        // Each plugin runs onCreate, setup and onStart before the next one begins, so
        // AndroidLayerUtils is fully started before PermissionPlugin's onCreate.
        for (ActivityPlugin plugin : plugins) {
            plugin.onCreate(activity, root);
            plugin.setup(activity, root);
            plugin.onStart();
        }
    }

    public void onPause() {
        for (ActivityPlugin plugin : plugins)
            plugin.onPause();
        JNIBridge.NativeOnPause();
    }

    public void onResume() {
        for (ActivityPlugin plugin : plugins)
            plugin.onResume();
        JNIBridge.NativeOnResume();
    }

    /** Each plugin sees the result until one handles it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // List order decides which plugin gets the first claim on a request code; later plugins
        // never see a result an earlier one handled.
        for (ActivityPlugin plugin : plugins)
            if (plugin.onActivityResult(requestCode, resultCode, data))
                return;
    }
}
