/*
 * Adds nothing to BaseRecord; only its distinct type differs.
 */
package ObriLia;

class LinkedRecord extends BaseRecord {
}
