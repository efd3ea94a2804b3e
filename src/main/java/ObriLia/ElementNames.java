package ObriLia;

/**
 * The names a keyword's element may have: its plain name and its prefixed forms, such as "render",
 * "rsb:render", "api:render".
 */
public class ElementNames {
  private final String[] names;

  public ElementNames(String... names) {
    this.names = names;
  }

  /** The name the element is known by: its qualified name when it is one of these, else the first. */
  public String forElement(TemplateElement element) {
    for (String name : names) {
      // The comparison ignores case, but the element's own spelling is what comes back.
      if (name.equalsIgnoreCase(element.getQualifiedName())) {
        return element.getQualifiedName();
      }
    }
    return names[0];
  }

  /** The keyword with the prefix of the name: ("rsb:render", "catch") gives "rsb:catch". */
  public static String qualify(String name, String keyword) {
    // With no colon, indexOf gives -1 and the keyword comes back bare: ("render", "catch") gives
    // "catch".
    return name.substring(0, name.indexOf(':') + 1) + keyword;
  }
}
