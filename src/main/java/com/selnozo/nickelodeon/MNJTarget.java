/*
 * Five integer target codes numbered 0 to 4, plain constants with no attached behaviour.
 */
package com.selnozo.nickelodeon;

public class MNJTarget {
	public static final int MNJ_TARGET_FRANCE = 0;
	public static final int MNJ_TARGET_BE = 1;
	public static final int MNJ_TARGET_COMMERCIAL = 2;
	public static final int MNJ_TARGET_VELIZY = 3;
	public static final int MNJ_TARGET_CHINE = 4;

}
