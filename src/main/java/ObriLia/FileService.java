package ObriLia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Opens and deletes files of the local file system for a request, paths resolved by
 * PlatformUtils.resolvePath. Ops find it as the session object "file.service" (CsvUtil).
 */
public class FileService {
  /** Opens the file for reading; the mode ("r") and flag are the caller's and need nothing here. */
  public InputStream openRead(String path, String mode, boolean flag) throws IOException {
    // The file must exist; FileInputStream throws FileNotFoundException when it does not.
    return new FileInputStream(PlatformUtils.resolvePath(path));
  }

  /** Opens the file for writing: from empty when truncate is set, else appending. */
  public OutputStream openWrite(String path, String mode, boolean truncate) throws IOException {
    // The append argument is !truncate, so truncate false appends to the file's end.
    return new FileOutputStream(PlatformUtils.resolvePath(path), !truncate);
  }

  public void delete(String path) throws IOException {
    // Files.delete throws NoSuchFileException when the file is missing.
    Files.delete(Path.of(PlatformUtils.resolvePath(path)));
  }
}
