package ObriLia;

/**
 * Where a script object (a .rsd or .rsb file) was found: its name and folder, its file or its text,
 * and the kind of source (1 a file, 2 the embedded schema, 4 a resource).
 */
public class ObjectLocation {
  public String name;
  public String path;
  /**
   * Either file or content gives the object, as the class comment says.
   */
  public String file;
  public String content;
  public int kind;
}
