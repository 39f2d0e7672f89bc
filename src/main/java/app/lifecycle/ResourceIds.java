/*
 * Holds a single public, non-final static int that any code may read or reassign.
 */
package app.lifecycle;

public abstract class ResourceIds {
	public static int resourceId = 2131231192;
}
