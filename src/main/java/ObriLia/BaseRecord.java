package ObriLia;

/**
 * Base of a record.
 */
abstract class BaseRecord {
}
