package ObriLia;

/**
 * A part of an SQL statement.
 */
public interface SqlConstruct {
}
