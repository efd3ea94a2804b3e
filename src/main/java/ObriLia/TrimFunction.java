/*
 * Script function TRIM that returns its one argument after passing it through the shared
 * StringFormatter with an empty argument list; getInfo returns the markup that documents the
 * function.
 */
package ObriLia;

public class TrimFunction extends BaseFunction implements ScalarFunction2 {
    /**
     * One formatter is shared by all instances.
     */
    private static final StringFormatter formatter = new StringFormatter();

    @Override
    public String getInfo() {
        return "<rsb:info title=\'TRIM(character_expression)\' desc=\'Returns the character expression with leading and trailing blanks removed.\'>"
                + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name=\'character_expression\' desc=\'The character expression.\' req=\'true\'/><output desc=\'The character expression with leading and trailing blanks removed.\'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ScriptException {
        // Any argument count other than one raises the error built by ErrorFactory.create.
        if (args.length != 1)
            throw ErrorFactory.create(PlatformUtils.getClassName(this), "You must set one parameter.", new Object[0]);
        return formatter.format(args[0], new String[0]);
    }
}
