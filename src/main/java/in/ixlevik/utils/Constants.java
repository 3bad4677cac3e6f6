/*
 * Build-wide flags: testing mode off and a fixed test device id.
 */
package in.ixlevik.utils;

public class Constants {
	public static final boolean IS_TESTING_MODE = false;

    public static final String TEST_DEVICE_ID = "235D501B6ACDCC9562526E1B7857F688";
}
