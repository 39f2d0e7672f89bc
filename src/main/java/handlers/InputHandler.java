package handlers;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GloftAN2P.PackageUtils.JNIBridge;
import com.solsatra.popupslib.PopUpsManager;

/**
 * Hands touch, generic motion and key events to the engine.
 */
public class InputHandler {

    /** Every pointer of the event goes with the event's action. */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        for (int i = 0; i < event.getPointerCount(); i++)
            JNIBridge.NativeOnTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
        return true;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        JNIBridge.NativeOnGenericMotion(event.getActionMasked(), event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        return true;
    }

    /** Volume keys are left to the system; a shown web popup takes Back, down and up, before the engine. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && PopUpsManager.IsPopupShow()) {
            PopUpsManager.handleBackKey();
            return true;
        }
        if (isVolumeKey(keyCode))
            return false;
        JNIBridge.NativeOnKey(keyCode, true);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && PopUpsManager.IsPopupShow())
            return true;
        if (isVolumeKey(keyCode))
            return false;
        JNIBridge.NativeOnKey(keyCode, false);
        return true;
    }

    private static boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }
}
