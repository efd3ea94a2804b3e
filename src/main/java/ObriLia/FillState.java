/*
 * Fill levels Empty, Partial and Full, with ordinals in that order.
 */
package ObriLia;

enum FillState {

  Empty,

  Partial,

  Full

}
