/*
 * Looks up a search string in an array of attribute values and returns where it occurs as text. A
 * match needs exact equality; null elements are skipped. getInfo returns the markup describing the
 * formatter's parameter and output.
 */
package ObriLia;

public class ArrayFindFormatter
  implements ScalarFunction2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | arrayfind(substring)]' desc='Returns the index at which the string is found in the attribute array. The index is 1 based.'>" +
      "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
      "<input name='searchstring' desc='The string to search for in the original value.' required='true' />" +
      "<output desc='The index at which the string is found.  If the string is not found, -1 is returned.'/>" +
      "</rsb:info>";
  }

  @Override
  public String evaluate(String[] strings, String[] formatterParams)
    throws ScriptException
  {
    // At least one parameter is required; only the first is used as the search string, and any
    // extras are ignored.
    if (formatterParams.length < 1)
      throw new ScriptException(PlatformUtils.getClassName(this), "You must set one parameter.");
    // Returns at the first match, so duplicates report their lowest position; for example,
    // {"a","b","b"} searched for "b" stops at i = 1 and returns "2".
    for (int i = 0; i < strings.length; i++) {
      if (strings[i] != null && strings[i].equals(formatterParams[0])) {
        return PlatformUtils.formatInt(i + 1);
      }
    }
    // An empty array or no match gives "-1".
    return PlatformUtils.formatInt(-1);
  }
}
