package ObriLia;

import java.util.HashMap;

/**
 * Values kept by name until cleared; a CacheGroup clears four of them together.
 */
public class Cache extends HashMap<String, Object> {
}
