package cn.tordenix.android;

import android.os.Environment;

import java.io.File;

/**
 * Finds the device's storage root with the most free space.
 */
public final class StorageLocator {

	private static StorageLocator instance;
	private StorageLocation location;

	public static synchronized StorageLocator getInstance() {
		if (instance == null)
			instance = new StorageLocator();
		return instance;
	}

	public final synchronized void refresh() {
		File[] roots = { Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
				Environment.getDownloadCacheDirectory() };
		location = null;
		for (File root : roots) {
			long free = ApkDownloader.getAvailableSpace(root.getPath());
			if (location == null || free > location.freeBytes)
				location = new StorageLocation(root.getPath(), free);
		}
	}

	public final synchronized StorageLocation getLocation() {
		if (location == null)
			refresh();
		return location;
	}
}
