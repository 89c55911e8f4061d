package cn.tordenix.android;

/**
 * Whether the ad page may still post the click (read by PostClickTask).
 */
public final class AdFlags {

	static boolean postEnabled;
}
