package ObriLia;

/**
 * A visitor of Visitable nodes: R is what the visitor gives, P the parameter type of the nodes.
 */
public interface Visitor<R, P> {
}
