/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.evvolia.bounceballking1;

public final class Manifest { static public final class permission {
	public static final String C2D_MESSAGE = "com.evvolia.bounceballking1.permission.C2D_MESSAGE";	
}
	
}
