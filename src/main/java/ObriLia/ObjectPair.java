/*
 * A Pair of two objects that tags itself with type 3.
 */
package ObriLia;

public class ObjectPair extends Pair {
 public ObjectPair(Object first, Object second) {
   super(first, second); 
   setType(3); 
  }
}
