/*
 * Returns the directory part of a path string, giving an empty string for empty input. If the
 * platform's parent-path lookup throws, it cuts the string at the last slash or backslash itself.
 */
package ObriLia;

public class DirectoryNameFunction extends BaseFunction implements ScalarFunction2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | "+ PlatformUtils.getFormatterName(this) + "()]' desc='Returns the directory name from the path represented by the attribute value.'>"
				+"<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />"
				+"<output desc='The directory name.'/></rsb:info>";
	}
	@Override
	public String evaluate(String propInput, String[] outputValues) throws ScriptException {
		if(PlatformUtils.isEmpty(propInput)) {
			return "";
		}
		else {
			try {
				return PlatformUtils.getParentPath(propInput);
			}
			catch(Exception ex) {
				int lastIndex = Math.max(propInput.lastIndexOf("\\"),  propInput.lastIndexOf("/"));
				String val = propInput;
				if(lastIndex >= 0) {
					val = propInput.substring(0, lastIndex);
				}

				// For example, "./x" cuts at index 1 to "." and becomes empty, while "a/b/c.txt"
				// cuts at index 3 and gives "a/b".
				return (val.equals("..") || val.equals("."))? "" : val;
			}

		}
	}

}
