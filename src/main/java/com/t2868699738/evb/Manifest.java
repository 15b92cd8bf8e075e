/*
 * Holds one platform permission name as a constant for code.
 */
package com.t2868699738.evb;

public final class Manifest {
	public static final class permission {
		public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
	}
}
