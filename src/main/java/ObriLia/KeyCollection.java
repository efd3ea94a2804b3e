package ObriLia;

import java.security.Key;
import java.util.HashMap;

/**
 * Keys by key name, looked up before the key resolver is asked.
 */
class KeyCollection extends HashMap<String, Key> {
}
