package res;

/**
 * Fixed view id of the activity's content view (android.R.id.content).
 */
public abstract class ViewIds {
    public static int contentViewId = android.R.id.content;
}
