/*
 * Evaluates ASIN on one argument: null gives null, otherwise the value is converted to double and
 * passed to Math.asin.
 */
package ObriLia;

/**
 * implementation of inverse sine function
 */
public class ArcSineFunction extends ConstantValue {
	public ArcSineFunction() {
		super("ASIN", 8, 1, 1);
	}

	@Override
	public Object evaluate(ScanRow ctx, Object[] args) throws Exception {
		checkArgs(args);
		if (isNull(args[0])) {
			return null;
		}
		double val = converter.toDouble(args[0], 0.0);
		val = Math.asin(val);

		return wrap(val);
	}
}
