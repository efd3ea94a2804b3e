package ObriLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver's connection properties, read from a flat array of 18 strings per property.
 */
public class PropertyDescriptorSet {
  static final int FIELDS = 18;
  private final List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();

  public PropertyDescriptorSet(String[] properties) {
    // Only whole runs of 18 are read and a shorter tail is dropped, so 40 strings give 2
    // properties.
    for (int i = 0; i + FIELDS <= properties.length; i += FIELDS) {
      descriptors.add(new PropertyDescriptor(Arrays.copyOfRange(properties, i, i + FIELDS)));
    }
  }

  public List<PropertyDescriptor> getDescriptors() {
    // The list itself, not a copy.
    return descriptors;
  }

  /** Finds a property by its key name, without regard to case; null when there is none. */
  public PropertyDescriptor lookup(String name) {
    for (PropertyDescriptor d : descriptors) {
      // When several names differ only in case, the first one wins.
      if (d.getName().equalsIgnoreCase(name)) {
        return d;
      }
    }
    return null;
  }
}
