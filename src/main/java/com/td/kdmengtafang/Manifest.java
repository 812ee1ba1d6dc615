/*
 * Holds the name of the custom permission for receiving push messages.
 */
package com.td.kdmengtafang;

public final class Manifest {
	public static final class permission {
		public static final String receive = "com.td.kdmengtafang.dianhuan.permission.push.message.receive";
	}
}
