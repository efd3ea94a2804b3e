package ObriLia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip archive (a jar) from a stream with java.util.zip: readDirectory lists its entries and
 * extract hands the bytes of the named ones to the listener in blocks. The stream is read into
 * memory once, so the archive can be read more than once.
 */
class ArchiveReader {
  private final ArchiveListener listener;
  private final ArchiveListener errorListener;
  private final Map<String, String> settings = new HashMap<String, String>();
  private final List<String> names = new ArrayList<String>();
  private InputStream input;
  private byte[] archive;
  private String currentName;

  /** The entries and their bytes go to the listener, the errors to the error listener. */
  ArchiveReader(ArchiveListener listener, ArchiveListener errorListener) {
    this.listener = listener;
    this.errorListener = errorListener;
  }

  /**
   * Drops the cached bytes, so the next read takes the new stream.
   */
  public void setInputStream(InputStream input) {
    this.input = input;
    archive = null;
  }

  /**
   * Names read before an I/O error are still passed to onFileList.
   */
  public void readDirectory() {
    names.clear();
    try (ZipInputStream zip = open()) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        names.add(entry.getName());
      }
    } catch (IOException e) {
      errorListener.onError(PlatformUtils.getMessage(e), 1, 0, null, new boolean[1]);
    }
    listener.onFileList(names.toArray(new String[0]), new boolean[1]);
  }

  public int getFileCount() {
    return names.size();
  }

  /** The name of the entry at the index, which becomes the current entry. */
  public String getFileName(int index) {
    // An index outside 0 to getFileCount()-1 throws.
    currentName = names.get(index);
    return currentName;
  }

  public String getCurrentName() {
    return currentName;
  }

  /** Takes a setting "name=value"; with WriteToProgressEvent=true, extract hands the bytes to onData. */
  public void config(String setting) {
    // The setting must contain '='. Names are stored in lower case, so they are looked up that
    // way.
    int eq = setting.indexOf('=');
    settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
  }

  /** Extracts the entries named (separated by "|", without regard to case); names it lacks are skipped. */
  public void extract(String files) {
    // Both the wanted names and the entry names are compared in lower case.
    List<String> wanted = Arrays.asList(files.toLowerCase().split("\\|"));
    boolean toEvents = PlatformUtils.toBoolean(settings.get("writetoprogressevent"), false);
    try (ZipInputStream zip = open()) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (!wanted.contains(entry.getName().toLowerCase())) {
          continue;
        }
        currentName = entry.getName();
        boolean[] canceled = new boolean[1];
        listener.onBeginFile(0, canceled);
        // A cancel stops the whole extraction, and onEndFile is not called for this entry.
        if (canceled[0]) {
          return;
        }
        byte[] block = new byte[8192];
        long offset = 0;
        // The entry is read to its end even when no bytes go to the events.
        for (int n = zip.read(block); n > 0; offset += n, n = zip.read(block)) {
          if (toEvents) {
            // An entry's size can be unknown (-1), and then the percentage is 0. Otherwise 8192 of
            // 20000 bytes gives 40.
            listener.onData(Arrays.copyOf(block, n), currentName, offset, entry.getSize() > 0 ? (int) (100 * (offset + n) / entry.getSize()) : 0);
          }
        }
        listener.onEndFile(100);
      }
    } catch (IOException e) {
      errorListener.onError(PlatformUtils.getMessage(e), 1, 0, currentName, new boolean[1]);
    }
  }

  public void closeArchive() {
    archive = null;
    names.clear();
  }

  private ZipInputStream open() throws IOException {
    if (archive == null) {
      // The whole stream is read once and kept, so every open starts at the beginning of the
      // archive.
      archive = input.readAllBytes();
    }
    return new ZipInputStream(new ByteArrayInputStream(archive));
  }
}
