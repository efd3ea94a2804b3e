/*
 * Formatter that returns one of two strings depending on whether the attribute value begins with a
 * given substring; getInfo describes its inputs and evaluate applies them.
 */
package ObriLia;

public class StartsWithFormatter extends BaseFunction implements ScalarFunction2
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | startswith(substring[, iftrue][, iffalse])]' " +
    "desc='Returns true (or iftrue) if the attribute value starts with the specified parameter, false (or iffalse) otherwise.'>" +
    "<ns prefix=String         name=http://www.scriptlib.example/formatters/string />" +
    "<input name='substring' desc='The string expected at the begining.' required='true' />" + 
    "<input name='iftrue' desc='The optional value returned if the attribute value starts with the parameter value.' default= 'true' />" +
    "<input name='iffalse' desc='The optional value returned if the attribute value does not start with the parameter value.' default= 'false' />" +
    "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
    "</rsb:info>";   
  }

  @Override
  public String evaluate(String p1, String[] args) throws ScriptException
  {
		if (args.length < 1)
			throw new ScriptException(PlatformUtils.getClassName(this), "You must set one parameter.");

    // Missing optional arguments fall back to the strings true and false: with args {"ab"} and
    // value "abc" the result is "true", with {"ab","yes","no"} it is "yes".
    String ifTrue = (args != null && args.length > 1) ? args[1] : "true";
    String ifFalse = (args != null && args.length > 2) ? args[2] : "false";
    // String.startsWith compares case-sensitively.
    return (p1.startsWith(args[0])? ifTrue: ifFalse);
  }

}
