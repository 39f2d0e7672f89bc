package plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * A part of the game that follows the game activity's lifecycle. LifecycleHandler drives every
 * plugin; each overrides only the calls that it needs.
 */
public interface ActivityPlugin {
    default void onCreate(Activity activity, ViewGroup viewGroup) {}

    default void setup(Activity activity, ViewGroup viewGroup) {}

    default void onStart() {}

    default void onResume() {}

    default void onPause() {}

    default void onStop() {}

    default void onDestroy() {}

    /** Returns true when the plugin handled the result. */
    default boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
