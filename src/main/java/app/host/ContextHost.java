/*
 * Contract for an object that exposes a Context and accepts or removes OnContextAvailableListener
 * registrations.
 */
package app.host;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public interface ContextHost {
	void addOwner(OnContextAvailableListener listener);

	void removeOwner(OnContextAvailableListener listener);

	Context getContext();
}
