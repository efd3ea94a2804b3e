/*
 * Marker interface combining ValueSource and ExprValue, with no members of its own.
 */
package ObriLia;

interface TableSource extends ValueSource, ExprValue {

}
