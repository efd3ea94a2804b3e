/*
 * Formatter that returns its first argument unchanged.
 */
package ObriLia;

public class ToStringFormatter extends BaseFunction implements ScalarFunction2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='TOSTRING(string_value1)' " +
    "desc='Converts the value of this instance to its equivalent string representation.'>" +
    "<ns prefix=SqlString         name=http://www.scriptlib.example/formatters/string />" +
    "<input name='string_value1' desc='The string to be converted.' req=true/>" +
    "<output desc='The string value.' />" +
    "</rsb:info>";   
  }

  @Override
  public String evaluate(String[] args) throws ScriptException
  {
    // A null or empty argument array yields an empty string; otherwise any arguments after the
    // first are ignored.
    if ((args == null) || args.length <= 0)
    	return "";

    return args[0];
  }

}
