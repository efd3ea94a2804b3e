package ObriLia;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a profile stored in a Jar archive.
 */
public class JarProfile implements ProfileArchive
{
  // This value can be a local file or URL
  private String location;
  // The downloaded file path
  private String cachedPath;
  // Stores the list of profile entries in the profile archive.
  private List<String> entries;
  // Attributes read from the manifest file.
  private Hashtable<String, String> attributes;

  /**
   * Use the specified file path, or URL to open the profile package.
   *
   * @param location
   *   Full file path or URL to the file.
   */
  public JarProfile(String location)
  {
    this.location = location;
  }

  /**
   * Gets a list of the profile entries in the profile archive.
   *
   * @throws Exception
   *   An error has occurred.
   */
  @Override
  public List<String> getProfileNames()
    throws Exception
  {
    // The entry list is cached after the first call, so the archive is opened only once. Later
    // calls return the same list.
    if (entries == null) {
      JarExtractor extract = new JarExtractor();
      try {
        extract.open(openArchive());
        extract.collectEntries();

        entries = extract.getEntries();
      }
      finally {
        // Close failures are swallowed so they cannot hide the result or the original exception.
        try {
          extract.close();
        }
        catch (Exception ex) {}
      }
    }
    return entries;
  }

  /**
   * Gets the attributes of the manifest file in the profile.
   *
   * @throws Exception
   *   An error has occurred.
   */
  @Override
  public Hashtable<String, String> getProperties()
    throws Exception
  {
    // Cached like the entry list. An archive without a manifest yields an empty table rather than
    // null.
    if (attributes == null) {
      JarExtractor extractor = new JarExtractor();
      try {
        extractor.open(openArchive());
        extractor.collectEntries();
        String entryName = extractor.getManifestName();

        if (PlatformUtils.isEmpty(entryName)) {
          // The manifest is optional.
          attributes = new Hashtable<String, String>();
        }
        else {
          extractor.extractTo(entryName);
          byte[] manifestBytes = extractor.getFileBytes(entryName);
          attributes = parseAttributes(manifestBytes);
        }
      }
      finally {
        try {
          extractor.close();
        }
        catch (Exception ex) {}
      }
    }
    return attributes;
  }

  /**
   * Gets the thumb-print of the signing certificate.
   *
   * @param verify
   *   Value indicating whether to verify the integrity of the digital signature.
   */
  @Override
  public String getThumbprint(boolean verify)
    throws Exception
  {
    String value = null;
    String signatureName = null;
    String rsaName = null;
    byte[] sf = null;
    byte[] signature = null;
    JarExtractor extract = new JarExtractor();
    try {
      extract.open(openArchive());
      extract.collectEntries();
      // Only a .RSA or .DSA entry marks the archive as signed. Without one, this returns null.
      rsaName = extract.getRsaName();

      if (PlatformUtils.isEmpty(rsaName)) {
        return value;
      }

      // Verifying needs the .SF file, because the thumbprint then comes from checking the .SF
      // against the signature block.
      if (verify) {
        signatureName = extract.getSignatureName();

        if (PlatformUtils.isEmpty(signatureName)) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to find the signature file in the profile archive."
              , new Object[0]
              );
        }

        // Both files are extracted in one pass, with names joined by '|'.
        extract.extractTo(signatureName + "|" + rsaName);

        sf = extract.getFileBytes(signatureName);
        signature = extract.getFileBytes(rsaName);

        if (sf == null || signature == null) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to find the signature file or digital signature in the profile archive."
              , new Object[0]
              );
        }

        value = thumbprint(sf, signature);
      }
      else {
        extract.extractTo(rsaName);
        signature = extract.getFileBytes(rsaName);

        if (signature == null) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to read the digital signature file."
              , new Object[0]
              );
        }
        // Without verification, the signer thumbprint is read from the signature block alone.
        value = thumbprint(null, signature);
      }
    }
    finally {
      try {
        extract.close();
      }
      catch(Exception ex) {}
    }

    return value;
  }

  /**
   * Gets the contents of the specified file in this profile.
   *
   * @param fileName
   *   The name of the file as it is stored in the profile.
   * @param verify
   *   Value indicating whether to verify the digital signature.
   */
  @Override
  public String readProfile(String fileName, boolean verify)
    throws Exception
  {
    if (PlatformUtils.isEmpty(fileName))
      throw ErrorFactory.create("JarProfile"
          , "The profile name is empty."
          , new Object[0]
          );

    String profile = null;
    String signatureName = null;
    String rsaName = null;
    String manifest = null;
    byte[] sf = null;
    byte[] signature = null;
    byte[] manifestBytes = null;
    byte[] fileBytes = null;
    JarExtractor extract = new JarExtractor();
    try {
      extract.open(openArchive());

      // Entries are collected only when verifying. With verify false, rsaName stays null and the
      // file is read unchecked. An unsigned archive is also read unchecked even when verify is
      // true.
      if (verify) {
        extract.collectEntries();
        rsaName = extract.getRsaName();
      }

      if (!PlatformUtils.isEmpty(rsaName)) {
        signatureName = extract.getSignatureName();
        manifest = extract.getManifestName();

        if (PlatformUtils.isEmpty(signatureName)  || PlatformUtils.isEmpty(manifest)) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to find the signature file or manifest in the profile archive."
              , new Object[0]
              );
        }

        // All four files come out in one extraction pass, with names joined by '|'.
        extract.extractTo(PlatformUtils.format("{0}|{1}|{2}|{3}", new String[]{fileName, rsaName, signatureName, manifest}));

        signature = extract.getFileBytes(rsaName);
        sf = extract.getFileBytes(signatureName);
        manifestBytes = extract.getFileBytes(manifest);
        fileBytes = extract.getFileBytes(fileName);

        // A missing profile is checked later, so the signature chain is validated before the file
        // itself is looked at.
        if (signature == null || sf == null || manifestBytes == null) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to find the signature file, digital signature or manifest file in the profile archive."
              , new Object[0]
              );
        }

        // Verify digest of signature file.
        if (!verifySignatureFile(sf, signature)) {
          throw ErrorFactory.create("JarProfile"
              , "Invalid signature digest for .SF file."
              , new Object[0]
              );
        }

        // Verify digest of manifest file.
        if (!verifyManifest(manifestBytes, sf)) {
          throw ErrorFactory.create("JarProfile"
              , "Invalid signature digest for .MF file."
              , new Object[0]
              );
        }

        if (fileBytes == null) {
          throw ErrorFactory.create("JarProfile"
              , "Unable to find the '{0}' profile in the profile archive."
              , new Object[]{fileName}
              );
        }

        if (!verifyDigest(fileName, fileBytes, sf, manifestBytes)) {
          throw ErrorFactory.create("JarProfile"
              , "Invalid signature digest for '{0}' file."
              , new Object[]{fileName}
              );
        }

        // If everything is verified correctly, parse the manifest attributes.
        if (attributes == null)
          attributes = parseAttributes(manifestBytes);
      }
      else {
        // Extract the file, if the digital signature is not verified.
        extract.extractTo(fileName);
        fileBytes = extract.getFileBytes(fileName);
      }

      if (fileBytes == null) {
        throw ErrorFactory.create("JarProfile"
            , "Unable to find the '{0}' profile in the profile archive."
            , new Object[]{fileName}
            );
      }

      // Profile bytes are decoded as UTF-8.
      profile = PlatformUtils.getString(fileBytes, "utf-8");

    }
    finally {
      try {
        extract.close();
      }
      catch (Exception ex) {}
    }

    return profile;
  }

  /**
   * Releases the cached file resources.
   *
   * @description
   *   If the specified 'location' points to an external resource, then a copy of the resource is stored
   *   locally. This method deletes that local copy.
   */
  @Override
  public void release()
  {
    // Errors while deleting the download are ignored.
    if (cachedPath != null) {
      try {
        PlatformUtils.deleteFile(cachedPath);
      }
      catch(Exception ex) {}
    }
  }

  /**
   * Reads only the main section. A repeated attribute name overwrites the earlier value.
   */
  private Hashtable<String, String> parseAttributes(byte[] dsProps)
    throws Exception
  {
    AttributeReader reader = new AttributeReader(dsProps);
    Hashtable<String, String> result = new Hashtable<String, String>();
    String name;

    while (reader.nextAttribute()) {
      name = reader.getName();

      if (PlatformUtils.areEqual("NAME", name)) {
        // Stop at the first 'Name' attribute, which begins the next section.
        break;
      }

      result.put(name, reader.getValue());
    }
    return result;
  }

  /**
   * http and https locations are downloaded once into the temp directory, and the stream reads
   * that copy. Anything else, including strings URI.create rejects, is opened as a local path.
   */
  private InputStream openArchive()
    throws Exception
  {
    String file = location;

    if (PlatformUtils.isEmpty(file))
      throw ErrorFactory.create("JarProfile"
          , "Unable to open profile package, the 'Location' property is required."
          , new Object[0]
          );

    boolean isHTTP = false;

    // Check if the file is a URL, or a file path.
    try {
      URI uri = URI.create(file);
      isHTTP = PlatformUtils.equalsIgnoreCase(uri.getScheme(), "http") || PlatformUtils.equalsIgnoreCase(uri.getScheme(), "https");
    }
    catch(Exception ex) {}

    if (isHTTP) {
      if (PlatformUtils.isEmpty(cachedPath)) {
        synchronized(this) {
          // Checked again under the lock so concurrent callers download only once.
          if (PlatformUtils.isEmpty(cachedPath)) {
            UrlInfo fileUtils = new UrlInfo();
            fileUtils.setUrl(location);

            // Download the file locally.
            String path = PlatformUtils.combinePath(TempDirectory.getPath(), fileUtils.getFileName());
            // Removes a leftover file of the same name so the download starts empty.
            if (PlatformUtils.fileExists(path)) {
              PlatformUtils.deleteFile(path);
            }
            InputStream src = null;
            OutputStream dest = null;
            try {
              src = new UrlStreamOpener().openUrl(file, "r", false);
              dest = ProtectedFileIO.openOutput(FileContext.current, path, 2, true);

              byte[] buffer = new byte[10240];

              int size = 0;
              while ((size = src.read(buffer, 0, buffer.length)) > 0) {
                dest.write(buffer, 0, size);
              }
              // cachedPath is set only after a full copy. A failed download deletes the partial
              // file and rethrows, so the next call tries again.
              cachedPath = path;
            }
            catch (Exception ex) {
              try {
                PlatformUtils.deleteFile(path);
              }
              catch(Exception deleteEx) {}
              throw ex;
            }
            finally {
              if (src != null) try {
                src.close();
              }
              catch(Exception ex) {}
              if (dest != null) try {
                dest.close();
              }
              catch(Exception ex) {}
            }
          }
        }
      }
      file = cachedPath;
    }

    FileService factory = new FileService();

    return factory.openRead(file, "r", false);
  }

  /**
   * With no .SF, the signer thumbprint is taken straight from the signature block. Otherwise the
   * .SF is verified against the block and the signer thumbprint of that check is returned. Bytes
   * go into "Key=value" config strings via encodeBytes.
   */
  private String thumbprint(byte[] sf, byte[] profileData)
    throws Exception
  {
    if (sf == null) {
      // No signature file, return the signer certificate thumbprint.

      SignatureVerifier profileBuilder = new SignatureVerifier();
      return profileBuilder.config("SignerCertsThumbprint=" + PlatformUtils.encodeBytes(profileData));
    }

    SignatureVerifier profileBuilder = new SignatureVerifier();
    StringBuilder parameters = new StringBuilder();
    parameters.append("VerifyMessageSignature=");
    parameters.append(PlatformUtils.encodeBytes(sf));
    parameters.append(",");
    parameters.append(PlatformUtils.encodeBytes(profileData));
    profileBuilder.config(parameters.toString());
    return profileBuilder.getSignerThumbprint();
  }

  /**
   * Never returns false: a failed check surfaces as an exception from config.
   */
  private boolean verifySignatureFile(byte[] sf, byte[] profileData)
    throws Exception
  {
    SignatureVerifier profileBuilder = new SignatureVerifier();
    StringBuilder parameters = new StringBuilder();
    parameters.append("VerifyMessageSignature=");
    parameters.append(PlatformUtils.encodeBytes(sf));
    parameters.append(",");
    parameters.append(PlatformUtils.encodeBytes(profileData));
    profileBuilder.config(parameters.toString());
    return true; // If no exception has occurred, then the signature is successfully validated.
  }

  /**
   * Uses the first .SF attribute whose name ends with "-DIGEST-MANIFEST", ignoring case, such as
   * "SHA-256-Digest-Manifest". Its whole name serves as the algorithm, and the hash covers the
   * entire manifest.
   */
  private boolean verifyManifest(byte[] manifest, byte[] signatureFile)
    throws Exception
  {
    String algorithm = null;
    String digest = null;
    AttributeReader reader = new AttributeReader(signatureFile);
    while (reader.nextAttribute()) {
      if (PlatformUtils.endsWith(reader.getName(), "-DIGEST-MANIFEST", true)) {
        algorithm = reader.getName();
        digest = reader.getValue();
        break;
      }
    }
    if (PlatformUtils.isEmpty(algorithm) || PlatformUtils.isEmpty(digest))
      throw ErrorFactory.create("JarProfile"
          , "Unable to find the 'DIGEST-MANIFEST' attribute in .SF file."
          , new Object[0]
          );

    byte[] bytes = PlatformUtils.decodeBytes(digest);
    DigestInfo info = new DigestInfo();
    info.algorithm = algorithm;
    info.digest = bytes;
    return checkDigest(info, manifest);
  }

  private boolean verifyDigest(String fileName, byte[] file, byte[] signatureFile, byte[] manifest)
    throws Exception
  {
    // The returned digest is the manifest's digest for the file. It is only available after the
    // file's manifest section has been checked against the .SF.
    DigestInfo digest = findSectionDigest(fileName, manifest, signatureFile);
    if (digest == null || digest.algorithm == null || digest.digest == null)
      throw ErrorFactory.create("JarProfile"
          , "Unable to find the '{0}' digest in the .MF file"
          , new Object[]{fileName}
          );
    return checkDigest(digest, file);
  }

  /**
   * The algorithm is picked by name prefix, ignoring case: "SHA1…" selects 0 and "SHA-256…"
   * selects 2. Any other name throws. The computed hash is compared byte for byte with the decoded
   * expected digest.
   */
  private boolean checkDigest(DigestInfo info, byte[] content)
    throws Exception
  {
    HashComputer digest = new HashComputer();
    if (PlatformUtils.startsWith(info.algorithm, "SHA1", true))
      digest.setAlgorithm(0);
    else if (PlatformUtils.startsWith(info.algorithm, "SHA-256", true))
      digest.setAlgorithm(2);
    else
      throw ErrorFactory.create("JarProfile"
          , "Unsupported algorithm '{0}'."
          , new Object[]{info.algorithm}
          );
    digest.update(content, 0, content.length);
    digest.setEncoded(false);
    digest.compute();
    byte[] thumbprint = digest.getHash();
    return bytesEqual(info.digest, thumbprint);
  }

  /**
   * Hashes the manifest section that names the file and checks it against the .SF entry for that
   * file. It then returns the manifest's own digest entry for the file.
   */
  private DigestInfo findSectionDigest(String fileName, byte[] manifest, byte[] signatureFile)
    throws Exception
  {
    byte[] fileBytes = extractSection(manifest, fileName);
    if (fileBytes == null)
      throw ErrorFactory.create("JarProfile"
          , "Unable to find the '{0}' digest in the .MF file"
          , new Object[]{fileName}
          );

    DigestInfo digest = findManifestDigest(fileName, signatureFile);
    if (digest == null || digest.algorithm == null || digest.digest == null)
      throw ErrorFactory.create("JarProfile"
          , "Unable find the '{0}' digest in the .SF file."
          , new Object[]{fileName}
          );

    if (!checkDigest(digest, fileBytes))
      throw ErrorFactory.create("JarProfile"
          , "Invalid signature file digest."
          , new Object[0]
          );

    return findSignatureDigest(fileName, manifest);
  }

  /**
   * Finds the attribute whose value equals fileName, normally the "Name:" line, and takes the very
   * next attribute as the digest. Returns null if there is no match or nothing follows it.
   */
  private DigestInfo findManifestDigest(String fileName, byte[] sf)
    throws Exception
  {
    AttributeReader reader = new AttributeReader(sf);
    while (reader.nextAttribute()) {
      if (PlatformUtils.areEqual(reader.getValue(), fileName)) {
        if (reader.nextAttribute()) {
          DigestInfo info = new DigestInfo();
          info.algorithm = reader.getName();
          info.digest = PlatformUtils.decodeBytes(reader.getValue());
          return info;
        }
        break;
      }
    }
    return null;
  }

  /**
   * Same lookup as findManifestDigest, but run over the manifest.
   */
  private DigestInfo findSignatureDigest(String fileName, byte[] manifest)
    throws Exception
  {
    AttributeReader reader = new AttributeReader(manifest);
    while (reader.nextAttribute()) {
      if (PlatformUtils.areEqual(reader.getValue(), fileName)) {
        if (reader.nextAttribute()) {
          DigestInfo info = new DigestInfo();
          info.algorithm = reader.getName();
          info.digest = PlatformUtils.decodeBytes(reader.getValue());
          return info;
        }
        break;
      }
    }
    return null;
  }

  /**
   * Finds the first case-insensitive occurrence of the name and widens it from the start of its
   * line to the end of the section. Returns null if the name is absent or no line ending follows
   * it.
   */
  private byte[] extractSection(byte[] manifest, String resourceName)
    throws Exception
  {
    byte[] bytes = PlatformUtils.toBytes(resourceName);
    int index = indexOfIgnoreCase(manifest, bytes);

    byte[] section = null;

    if (index > -1) {
      // Example: in "Name: a.rsd\r\nSHA-256-Digest: X\r\n\r\n" the section runs from 'N' through
      // the final '\n', including the blank line. If the section is last with no blank line, it
      // ends at the last line break.
      int startIndex = findLineStart(manifest, index);
      int lastIndex = findSectionEnd(manifest, index);

      if (lastIndex > -1) {
        section = new byte[lastIndex + 1 - startIndex];
        System.arraycopy(manifest, startIndex, section, 0, section.length);
      }
    }
    return section;
  }

  /**
   * Returns the index just after the nearest preceding CR or LF, or 0 when there is none.
   */
  private static int findLineStart(byte[] bytes, int fromIndex)
  {
    for (int index = fromIndex; index > -1; index--) {
      byte b = bytes[index];
      if (b == '\r' || b == '\n')
        return index + 1;
    }
    return 0;
  }

  /**
   * Advances line by line and stops after the first empty line, whose terminator is included.
   * Returns -1 when fromIndex has no line ending after it.
   */
  private static int findSectionEnd(byte[] bytes, int fromIndex)
  {
    int index = findLineEnd(bytes, fromIndex);

    while (index != -1 && index + 1 < bytes.length) {
      byte b = bytes[index + 1];

      index = findLineEnd(bytes, index + 1);
      if (b == '\r' || b == '\n')
        break;
    }
    return index;
  }

  /**
   * Returns the index of the last byte of the line terminator: the LF, the LF of a CRLF, or a lone
   * CR. Returns -1 if there is none.
   */
  private static int findLineEnd(byte[] bytes, int fromIndex)
  {
    byte b;
    for (int index = fromIndex; index < bytes.length; index++) {
      b = bytes[index];
      if (b == '\n') {
        return index;
      }
      if (b == '\r') {
        if (index + 1 < bytes.length && bytes[index + 1] == '\n')
          return index + 1;

        return index;
      }
    }
    return -1;
  }

  /**
   * Only ASCII letters are case-folded, by flipping the case of the source byte. An empty pattern
   * matches at 0, and a null argument gives -1.
   */
  private static int indexOfIgnoreCase(byte[] src, byte[] find)
  {
    if (src == null || find == null)
      return -1;

    if (src.length < find.length)
      return -1;

    int index = 0;
    int i;
    byte b;

    if (src.length >= find.length) {
      while (index < src.length) {
        for (i = 0; i < find.length; i++) {
          if (index + i >= src.length)
            return -1;

          if (src[index + i] != find[i]) {
            b = src[index + i];
            if ('a' <= b && b <= 'z') {
              if (b - 32 != find[i])
                break;
            }
            else if ('A' <= b && b <= 'Z') {
              if (b + 32 != find[i])
                break;
            }
            else
              break;
          }
        }
        if (i == find.length)
          return index;

        index++;
      }
    }

    return -1;
  }

  /**
   * Two nulls count as equal, and one null never equals an array.
   */
  private static boolean bytesEqual(byte[] b1, byte[] b2)
  {
    if (b1 == null && b2 == null)
      return true;

    if (b1 == null || b2 == null)
      return false;

    if (b1.length != b2.length)
      return false;

    for (int index = 0; index < b1.length; index++) {
      if (b1[index] != b2[index])
        return false;
    }
    return true;
  }

  /**
   * Stores information about a digest in a manifest file.
   */
  class DigestInfo
  {
    /**
     * Holds the attribute name as read, such as "SHA-256-Digest", not a bare algorithm name.
     */
    public String algorithm;
    public byte[] digest;

    public DigestInfo()
    {
    }
  }

  /**
   * Used when reading an manifest file to extract the attribute names and their values.
   */
  class AttributeReader
  {
    /**
     * The reader does not see section boundaries, because blank lines are skipped like any other
     * line break.
     */
    private byte[] data;
    private int position;
    private String name;
    private String value;
    private GrowableByteBuffer buffer;

    /**
     * Used to read the attribute names and values in a byte array buffer.
     *
     * @param b
     *   The byte array buffer that contains attributes.
     */
    public AttributeReader(byte[] b)
    {
      data = b;
      position = 0;
      buffer = new GrowableByteBuffer();
    }

    /**
     * The name of the current attribute.
     */
    public String getName()
    {
      return name;
    }

    /**
     * Gets the Value of the current attribute.
     */
    public String getValue()
    {
      return value;
    }

    /**
     * Parses the next attribute name and value.
     *
     * @description
     *   If there are no more attributes, then it returns false.
     */
    public boolean nextAttribute()
      throws Exception
    {
      name = readToken(':');

      if (name == null)
        return false;

      // The value has no separator byte, so it runs until the next line that does not start with a
      // space.
      value = readToken('\0');

      return true;
    }

    private String readToken(char separator)
      throws Exception
    {
      // Returning null at the end of the data is what ends every nextAttribute loop.
      if (position >= data.length)
        return null;

      byte b = 0;
      int index = -1;
      boolean nextLine = false;
      buffer.clear();
      for (int i = position; i < data.length; i++) {
        b = data[i];
        // Leading spaces are dropped only before the first kept byte.
        if (b == ' ' && buffer.size() == 0) {
          continue;
        }
        else if (b == (byte)separator) {
          index = i + 1;
          break;
        }
        else if (b == '\r' || b == '\n') {
          nextLine = true;
          continue;
        }

        if (nextLine) {
          if (b == ' ') {
            // If the previous byte was end of line and the current byte is a white space, then eat up the white space character.
            nextLine = false;
            continue;
          }
          else {
            index = i;
            break;
          }
        }
        buffer.append(b);
      }

      // With no separator or new line, the token consumes the rest of the data.
      if (index == -1)
        index = data.length;

      position = index;
      return PlatformUtils.getString(buffer.getBytes(), "utf-8");
    }
  }

  /**
   * Used to read a file inside a profile archive.
   */
  class JarExtractor implements ArchiveListener
  {
    private List<String> entryNames;
    private String signatureName;
    private String rsaName;
    private String manifestName;
    /**
     * Keys are upper-cased names, so lookups ignore case.
     */
    private Hashtable<String, byte[]> fileDigests = new Hashtable<String, byte[]>();
    // Used to download one file at a time
    private GrowableByteBuffer buffer;
    // Stores the path of the current file being processed.
    private String currentName;
    // Any error returned by the extractor
    private Exception error;
    // The stream that is being used to read the profile archive
    private InputStream input;
    // The unzip object
    private ArchiveReader extractor;

    /**
     * Creates an instance of JarExtractor.
     */
    public JarExtractor()
    {
    }

    /**
     * Opens the specified input stream.
     *
     * @param is
     *   The input stream to open.
     *
     * @description
     *   Does nothing if a stream is already open.
     */
    public void open(InputStream is)
    {
      if (extractor == null) {
        extractor = new ArchiveReader(this, this);
        extractor.setInputStream(is);

        input = is;
      }
    }

    /**
     * Closes the stream if it is already open.
     */
    public void close()
      throws Exception
    {
      if (extractor != null) {
        extractor.closeArchive();
      }
      if (input != null) {
        input.close();
      }
    }

    /**
     * Finds out the names of the profile, signature, digital signature and manifest files.
     */
    public void collectEntries()
    {
      // Runs once per extractor. Profiles are taken only from the root, and META-INF files are
      // chosen by extension. When several match, the last one wins, and .RSA and .DSA share
      // rsaName.
      if (entryNames == null) {
        entryNames = new ArrayList<String>();
        extractor.readDirectory();

        int count = extractor.getFileCount();
        String fullName;
        String fileName;
        for (int i = 0; i < count; i++) {
          fullName = extractor.getFileName(i);
          fileName = PlatformUtils.getParentPath(fullName);

          if (PlatformUtils.isEmpty(fileName) || PlatformUtils.areEqual("\\", fileName) || PlatformUtils.areEqual("/", fileName)) {
            // Only the profile files at the root of the archive are stored.
            if (PlatformUtils.endsWith(fullName, ".rsd", true) || PlatformUtils.endsWith(fullName, ".rsb", true))
              entryNames.add(extractor.getFileName(i));
          }
          else if (PlatformUtils.areEqual("META-INF", fileName)) {
            if (PlatformUtils.endsWith(fullName, ".sf", true))
              signatureName = extractor.getFileName(i);
            else if (PlatformUtils.endsWith(fullName, ".rsa", true))
              rsaName = extractor.getFileName(i);
            else if (PlatformUtils.endsWith(fullName, ".dsa", true))
              rsaName = extractor.getFileName(i);
            else if (PlatformUtils.endsWith(fullName, ".mf", true))
              manifestName = extractor.getCurrentName();
          }
        }
      }
    }

    /**
     * Extracts one or more files into memory.
     *
     * @param files
     *   A list of file paths to extract. Multiple files can be separated using '|' (pipe).
     *
     * @throws Exception
     *   The file could not be extracted.
     *
     * @description
     *   If a file fails to extract, then an error is returned. Partial data is not returned by this method.
     */
    public void extractTo(String files)
      throws Exception
    {
      if (PlatformUtils.isEmpty(files))
        return;

      // Together these settings send extracted bytes to onData in memory, so nothing is written to
      // disk.
      extractor.config("writetoprogressevent=true");
      extractor.config("WriteToFile=false");
      extractor.extract(files);

      // error is never cleared, so once any callback fails, every later extractTo on this
      // extractor throws.
      if (error != null) {
        throw ErrorFactory.createWithCause("JarProfile"
            , "Unable to extract the files"
            , error
            , new Object[0]
            );
      }
    }

    /**
     * Gets the list of entry names in the profile archive.
     */
    public List<String> getEntries()
    {
      return entryNames;
    }

    /**
     * Gets the name of the .RSA or .DSA file that contains the digital signature.
     */
    public String getRsaName()
    {
      return rsaName;
    }

    /**
     * Gets the name of the .SF file of the signed file. If multiple signed files, this has the
     * name of the last signed file.
     */
    public String getSignatureName()
    {
      return signatureName;
    }

    /**
     * Gets the full name of the manifest file.
     */
    public String getManifestName()
    {
      return manifestName;
    }

    /**
     * Gets the extracted file, or returns NULL if no file is associated with the specified key.
     */
    public byte[] getFileBytes(String key)
    {
      if (!PlatformUtils.isEmpty(key)) {
        // Upper-cased to match how onEndFile stores keys.
        key = key.toUpperCase();
        if (fileDigests.containsKey(key))
          return fileDigests.get(key);
      }
      return null;
    }

    @Override
    public void onData(byte[] block, String entryName, long offset, int percentage)
    {
      // The name comes only from data callbacks. A file that produces no data block keeps a null
      // name and is not stored.
      currentName = entryName;
      try {
        buffer.append(block);
      }
      catch(Exception ex) {
        error = ex;
      }
    }

    @Override
    public void onError(String description, int error, int percentage, String entryName, boolean[] canceled)
    {
      // Only the first error is kept.
      if (this.error == null)
        this.error = new Exception(PlatformUtils.format("Unable to extract '{0}' file. Error[{1}]: {2}.", new String[]{entryName, error + "", description}));
    }

    @Override
    public void onFileList(String[] fileList, boolean[] isCanceled)
    {
    }

    @Override
    public void onBeginFile(int status, boolean[] isCanceled)
    {
      currentName = null;
      buffer = new GrowableByteBuffer();
    }

    @Override
    public void onEndFile(int percentage)
    {
      // The whole buffered file is stored under its upper-cased name, and the buffer is then
      // dropped.
      if (!PlatformUtils.isEmpty(currentName))
        fileDigests.put(currentName.toUpperCase(), buffer.getBytes());

      currentName = null;
      buffer = null;
    }
  }
}
