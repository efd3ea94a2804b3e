package ObriLia;

/**
 * The evaluator of the HarperDB source, as FromEvaluator holds it: HarperDB evaluates the
 * statements the pipeline passes on, with every function not registered in LocalFunctionRegistry.
 */
public class HarperDbSourceEvaluator {
}
