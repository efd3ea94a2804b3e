/*
 * Formats a value with a pattern through StringFormatter, but returns an empty string when Compat
 * reports that the BaseCodec feature flag is disabled.
 */
package ObriLia;

class SafeFormatter
{
	public static String formatOrEmpty(String pattern, String value)
	{
		return SafeFormatter.formatChecked(-2147483647, pattern, value);
	}
	
	private static String formatChecked(int error, String pattern, String value)
	{
		if (!Compat.isEnabled(BaseCodec.FEATURE_FLAG))
			return "";
		return StringFormatter.format(error, pattern, value);
	}
}
