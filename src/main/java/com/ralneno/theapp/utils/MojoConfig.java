/*
 * Two static checks that read build properties and the file system on every call and cache
 * nothing.
 */
package com.ralneno.theapp.utils;

import android.os.Build;

import java.io.File;

/**
 * Device checks reported at sign-in.
 */
public class MojoConfig {

	public static boolean isRunningOnEmulator() {
		// A single matching build value is enough to mark the device as an emulator.
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk") || "goldfish".equals(Build.HARDWARE)
				|| "ranchu".equals(Build.HARDWARE);
	}

	public static boolean isRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		// Even when none of the listed su or Superuser paths exists, a build signed with test keys
		// still counts as rooted.
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}
}
