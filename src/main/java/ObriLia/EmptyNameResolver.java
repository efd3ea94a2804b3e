/*
 * Name resolver that returns an empty array whatever the arguments.
 */
package ObriLia;

public class EmptyNameResolver implements NameResolver {
   @Override
   public String[] resolveNames(String cat, String schem, String table) {
      String[] names = new String[0];
      return names;
   }
}
