package ObriLia;

/**
 * Base of the formatters.
 */
public abstract class BaseFunction implements ScalarFunction2 {
}
