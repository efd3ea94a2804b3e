package ObriLia;

/**
 * A source that gives values, such as a table's rows.
 */
interface ValueSource {
}
