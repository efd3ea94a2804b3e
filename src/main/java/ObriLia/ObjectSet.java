/*
 * Set of objects with add, a membership test and bulk add from a list.
 */
package ObriLia;

import java.util.List;

public interface ObjectSet {
	void add(Object object);
	boolean contains(Object object);
	boolean addAll(List<Object> anotherSet);
}
