package ObriLia;

import java.util.EnumMap;

/**
 * The privileges granted to one name, each YES or NO (NO until granted).
 */
abstract class PrivilegeEntry implements Cloneable {
  private final String name;
  /**
   * Not final so that clone can give the copy its own map. Absent keys read as NO.
   */
  private EnumMap<Privilege, YesNo> privileges = new EnumMap<Privilege, YesNo>(Privilege.class);

  PrivilegeEntry(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public YesNo getPrivilege(Privilege privilege) {
    return privileges.getOrDefault(privilege, YesNo.NO);
  }

  public void setPrivilege(Privilege privilege, YesNo value) {
    privileges.put(privilege, value);
  }

  /** A copy with its own privileges. */
  @Override
  public Object clone() {
    try {
      PrivilegeEntry copy = (PrivilegeEntry) super.clone();
      // super.clone shares the map, so it is copied here. Without this, a change to the copy would
      // change this entry too.
      copy.privileges = privileges.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
