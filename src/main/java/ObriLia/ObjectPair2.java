/*
 * Key-value pair whose constructor marks it as type 4.
 */
package ObriLia;

public class ObjectPair2 extends Pair {
  public ObjectPair2(Object key, Object value) {
    super(key, value);
    setType(4);
  }
}
