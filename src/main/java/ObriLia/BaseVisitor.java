package ObriLia;

/**
 * Base of a visitor of a statement's nodes.
 */
public abstract class BaseVisitor {
}
