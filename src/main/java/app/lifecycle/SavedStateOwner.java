package app.lifecycle;

import androidx.lifecycle.q_2;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends q_2 {
	SavedStateRegistry getSavedStateRegistry();
}
