/*
 * Contract for registering an ActivityResultContract with a callback and getting back the launcher
 * that starts the request; one overload names the ActivityResultRegistry explicitly, the other
 * leaves the choice of registry to the implementer.
 */
package app.result;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

public interface ActivityResultCaller {
	ActivityResultLauncher registerForActivityResult(
			ActivityResultContract contract,
			ActivityResultRegistry registry,
			ActivityResultCallback callback);

	ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ActivityResultCallback callback);
}
