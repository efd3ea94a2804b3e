/*
 * Holds a status, an entry list and a text buffer as public fields.
 */
package ObriLia;

import java.util.Vector;

class DecryptContext extends BaseStatement {
   public int status = 0;
   public Vector entries = new Vector();
   public StringHolder buffer = new StringHolder();
}
