package app.host;

import android.content.Context;

public interface ContextHost {
	void addOwner(HostListener listener);

	void removeOwner(HostListener listener);

	Context getContext();
}
