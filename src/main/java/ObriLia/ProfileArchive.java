package ObriLia;

import java.util.Hashtable;
import java.util.List;

/**
 * A package of profiles (script files): their names, the package's properties, a profile's text
 * and the thumbprint of the package's signer, the signature checked when asked.
 */
public interface ProfileArchive {
  List<String> getProfileNames() throws Exception;

  Hashtable<String, String> getProperties() throws Exception;

  /**
   * verify asks for the package's signature to be checked as well.
   */
  String getThumbprint(boolean verify) throws Exception;

  /**
   * verify asks for the signature to be checked before the text is read.
   */
  String readProfile(String fileName, boolean verify) throws Exception;

  /** Lets go of the local copies the package was read from. */
  void release();
}
