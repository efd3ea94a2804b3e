/*
 * A scalar formatter that replaces every occurrence of one string in the input with another. It
 * can optionally read the search text as a hexadecimal character code, and getInfo returns the
 * markup that describes its parameters.
 */
package ObriLia;

public class ReplaceFormatter extends BaseFunction implements ScalarFunction2
{

	@Override
	public String getInfo() {

		return "<rsb:info title='[rss:attr | replace(oldvalue, newvalue[, ishex])]' desc='Replaces all occurrences of the first parameter in the string represented by the attribute value with the value of the second parameter.'>" +
			"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
			"<input name='oldvalue' desc='The string to be replaced.' required='true' />" +
			"<input name='newvalue' desc='The string to replace all occurrences of the first parameter.' required='true' />" +
			"<input name='ishex' desc='The optional boolean value specifying whether the first parameter is a hex representation of a character to replace. Default is false.' default='false' />" +
			"<output desc='The attribute value with all occurrences of the first parameter replaced with the value of the second parameter.'/>" +
			"</rsb:info>";

	}

	@Override
	public String evaluate(String input, String[] arguments) throws ScriptException
	{

		// Both the old and new values are required, and fewer than two arguments raises a
		// ScriptException.
		if (arguments.length < 2) {
			throw new ScriptException(PlatformUtils.getClassName(this), "You must set at least one parameter.");
		}

		// Input that PlatformUtils.isEmpty reports as empty is returned unchanged before the hex
		// flag is read.
		if (PlatformUtils.isEmpty(input))
		{
			return input;
		}

		//if the parameters is hex vs char
		if ((arguments.length > 2) && ("true".equals(arguments[2].toLowerCase())))
		{
			// A third argument equal to true, in any case, turns the search text into a single
			// character and overwrites the caller's array slot. For example, "41" becomes the char
			// with code 0x41.
			arguments[0] = hexToChar(arguments[0]);
		}

		// An empty search value returns the replacement value itself rather than the input.
		if (PlatformUtils.isEmpty(arguments[0])) {
			return arguments[1];

		}
		else {
			return PlatformUtils.replace(input, arguments[0], arguments[1]);
		}


	}


	/**
	 * Parses the text as base 16 and casts it to char, so only the low 16 bits survive. Text that
	 * is not hex throws NumberFormatException.
	 */
	private String hexToChar(String input) {

		//parse the hex string into an integer for using the value to create a character
		int character = Integer.parseInt(input, 16);

		//create the char
		return new Character((char)character).toString();

	}

}
