package ObriLia;

import java.util.ArrayList;

/**
 * The containers being collected as single values, innermost last: each with its path, the stack
 * index it starts at, its type, and the sink that gathers its content.
 */
public class AggregateStack {
  private final ArrayList<PathSink> entries = new ArrayList<PathSink>();

  /**
   * The index is the stack index where this container's content starts.
   */
  public void push(String path, int index, ContainerType type) {
    entries.add(new PathSink(path, index, type));
  }

  /**
   * Paths match exactly, with regard to case.
   */
  public boolean contains(String path) {
    for (PathSink entry : entries) {
      if (entry.path.equals(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Changes every entry with the path, not only the first.
   */
  public void setType(String path, ContainerType type) {
    for (PathSink entry : entries) {
      if (entry.path.equals(path)) {
        entry.type = type;
      }
    }
  }

  public int size() {
    return entries.size();
  }

  public PathSink getBuffer(int i) {
    return entries.get(i);
  }

  public String getPath(int i) {
    return entries.get(i).path;
  }

  public int getIndex(int i) {
    return entries.get(i).index;
  }

  public ContainerType getType(int i) {
    return entries.get(i).type;
  }

  /**
   * Removes by position, so the later entries move down by one.
   */
  public void remove(int i) {
    entries.remove(i);
  }
}
