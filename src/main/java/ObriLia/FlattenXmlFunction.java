/*
 * Script function that flattens an XML document by an XPath. It hands the work to one XmlFlattener
 * shared by all instances and describes its arguments through getInfo.
 */
package ObriLia;

public class FlattenXmlFunction extends BaseFunction implements ScalarFunction2 {
	private static final XmlFlattener flattener = new XmlFlattener();

	public FlattenXmlFunction() {
	}

	/**
	 * Returns a fixed descriptor of the function's name, inputs and output.
	 */
	@Override
	public String getInfo() {
		return 
			"<rsb:info title='XML_EXTRACT(xml, xpath [, separator])' "+
				"desc='Extracts an XML document using the specified XPath " +
					"to flatten the XML. A comma is used to separate the " +
					"outputs by default, but this can be changed by " +
					"specifying the third parameter.'>"+
				"<ns prefix=SqlString         " +
					"name=http://www.vendor.example/formatters/string />"+
				"<input name='xml' desc='The XML document to extract.' "+
					"required='true'/>"+
				"<input name='xpath' desc='The XPath used to select the "+
					"nodes. The nodes selected will be returned in " +
					"a token-separated list.' required='true'/>"+
				"<input name='separator' desc='The optional token used "+
					"to separate the items in the flattened response. "+
					"If this is not specified, the separator will be "+
					"a comma.' default=','/>"+
				"<output desc='The result of adding the specified "+
					"parameter value to the attribute value.' "+
					"xsi:type='string'/>"+
			"</rsb:info>";
	}

    /**
     * rawArgs[0] is the XML; the remaining arguments, the XPath and an optional separator, are
     * shifted into a new array. For [doc, path, ;] the flattener gets doc and [path, ;]. Fewer
     * than two arguments raise an error before anything is copied.
     */
    @Override
    public String evaluate(String[] rawArgs) throws ScriptException {
		if (rawArgs.length < 2) {
			throw ErrorFactory.create("FLATTENXML", "You must set at least two parameters.", new Object[0]);
		}

		String[] args = new String[rawArgs.length-1];
		for (int i=1; i<rawArgs.length; i++) {
			args[i-1] = rawArgs[i];
		}

		return flattener.flatten(rawArgs[0], args);
	}
}
