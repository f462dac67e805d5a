/*
 * Estimates heap headroom in megabytes from the Java runtime.
 */
package com.meltatix.cmxsdk.utils;

public class MemUtils {
	public static final float BYTES_PER_PIXEL = 4.0f;
	public static final float BYTES_IN_MB = 1048576.0f;
	public static final long FIVE_L = 500000;
	public static final long THIRTY_L = 3000000;
	
	/**
	 * maxMemory minus totalMemory is the heap the runtime has not yet claimed; a 256 MB maximum
	 * with 64 MB claimed leaves 192.
	 */
	public static float megaBytesFree() {
		return megaBytesAvailable() - (Runtime.getRuntime().totalMemory() / BYTES_IN_MB);
	}

	
	public static float megaBytesAvailable() {		
	    return Runtime.getRuntime().maxMemory() / BYTES_IN_MB;
	}

}
