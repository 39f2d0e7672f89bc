/*
 * Contract for an object that supplies an ActivityResultRegistry to its callers.
 */
package app.result;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultRegistryOwner {
	ActivityResultRegistry getActivityResultRegistry();
}
