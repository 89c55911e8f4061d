package cn.tordenix.android;

/**
 * A storage root and its free bytes.
 */
public final class StorageLocation {
	private final String path;
	final long freeBytes;

	StorageLocation(String path, long freeBytes) {
		this.path = path;
		this.freeBytes = freeBytes;
	}

	public final String getPath() {
		return path;
	}
}
