/*
 * Base launcher in which launch forwards its input to launchWithOptions with null options, and
 * unregister ends the registration.
 */
package app.result;

import androidx.core.app.ActivityOptionsCompat;

public abstract class ActivityResultLauncher {
	public abstract void unregister();

	public void launch(Object input) {
		launchWithOptions(input, null);
	}

	public abstract void launchWithOptions(Object input, ActivityOptionsCompat options);
}
