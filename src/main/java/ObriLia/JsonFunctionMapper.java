/*
 * Maps parsed function calls to JSON function implementations by name.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

class JsonFunctionMapper extends FunctionMapperBase {
	public JsonFunctionMapper() {
		super();
	}
	
	/**
	 * Returns null for every function node.
	 */
	@Override
	protected Function mapFunction(FunctionNode node) throws Exception {
		return null;
	}

	/**
	 * Matches the call name case-insensitively against CacheQueryStatement.JSON_FUNCTIONS and maps
	 * each argument in order. JSON_EXTRACT, JSON_COUNT, JSON_SUM, JSON_MIN and JSON_MAX become
	 * AggregateFunctions that keep the name as written; the rest take the list's spelling. An
	 * unmatched name yields a DummyFunction.
	 */
	@Override
	protected Function mapCall(FunctionCall scalar) throws Exception {
		String name = scalar.getName();
		ExprList arguments = scalar.getArguments();
		for (int i = 0; i < CacheQueryStatement.JSON_FUNCTIONS.length; i++) {
			if (PlatformUtils.equalsIgnoreCase(CacheQueryStatement.JSON_FUNCTIONS[i], name)) {
				List cacheArguments = new ArrayList(arguments.size());
				for (int j = 0; j < arguments.size(); j++) {
					cacheArguments.add(mapExpression((Expression)arguments.get(j)));
				}

				if (PlatformUtils.equalsIgnoreCase("JSON_EXTRACT", name) || 
						PlatformUtils.equalsIgnoreCase("JSON_COUNT", name) || 
						PlatformUtils.equalsIgnoreCase("JSON_SUM", name) || 
						PlatformUtils.equalsIgnoreCase("JSON_MIN", name) || 
						PlatformUtils.equalsIgnoreCase("JSON_MAX", name)) {
					return new AggregateFunction(scalar, name, cacheArguments);
				} else {
					return new BuiltinFunction(scalar, CacheQueryStatement.JSON_FUNCTIONS[i], cacheArguments);
				}
			}
		}

		return new DummyFunction();
	}

	/**
	 * Evaluates to the constant "Dummy" for any row.
	 */
	class DummyFunction extends BuiltinFunction {
		public DummyFunction() {
			super(null, null, null);
		}
		
		@Override
		public ExprValue evaluate(ScanRow context) throws Exception {
			return new ConstantValue("Dummy", 0, 0, 0);
		}
	}
}
