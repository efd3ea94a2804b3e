package ObriLia;

/**
 * A place the names of a statement are resolved in, such as the statement itself.
 */
public interface Scope {
}
