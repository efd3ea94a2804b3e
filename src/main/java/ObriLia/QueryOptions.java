package ObriLia;

/**
 * The options a query plan runs with.
 */
public class QueryOptions {
}
