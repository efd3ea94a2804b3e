/*
 * Builds a jar from the test's own compiled classes, with a manifest that carries a Description
 * attribute, and loads the driver class from that jar through a fresh class loader. It then checks
 * the rows that EXEC ListConnectors returns with no filter and with several filters. The static
 * rows helper flattens each result row into a connector|library|Description string, so whole
 * result sets can be compared as lists.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EXEC ListConnectors (ModuleLister) run by a driver loaded from a jar, as the op reads jar manifests. */
class ModuleListerTest {
  @Test
  void listsTheConnectorsOfTheRegisteredOps(@TempDir Path dir) throws Exception {
    Path jar = dir.resolve("driver.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Description", "The HarperDB ops");
    // This is the directory or jar that ModuleLister was loaded from, and every regular file under
    // it is copied into driver.jar.
    Path classes = Path.of(ModuleLister.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file, manifest);
        Stream<Path> files = Files.walk(classes)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        // Entry names are made relative to the classes root and use '/' as jar paths require,
        // whatever the host's separator is.
        out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
        Files.copy(f, out);
      }
    }
    // The new jar comes first, so ObriLia classes are found there before the class path entries
    // added next, which supply the dependencies.
    List<URL> urls = new ArrayList<URL>(List.of(jar.toUri().toURL()));
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      urls.add(Path.of(entry).toUri().toURL());
    }
    // With the platform loader as parent, the test's own loader is bypassed, so the driver and the
    // op classes come from driver.jar.
    try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Connection c = ((Driver) loader.loadClass("ObriLia.SqlDriver").getDeclaredConstructor().newInstance())
            .connect(DriverConnectionTest.BASIC, new Properties())) {
      assertEquals(List.of("COREOPS|driver.jar|The HarperDB ops", "RSBOPS|driver.jar|The HarperDB ops",
          "RSSBUS.HARPERDBADOOPS|driver.jar|The HarperDB ops"), rows(c, "EXEC ListConnectors"));
      // Filtering on the CreateSchema operation keeps only the connector that defines it.
      assertEquals(List.of("COREOPS|driver.jar|The HarperDB ops"), rows(c, "EXEC ListConnectors operation = 'CreateSchema'"));
      assertEquals(List.of("RSSBUS.HARPERDBADOOPS|driver.jar|The HarperDB ops"), rows(c, "EXEC ListConnectors connector = 'HarperDBADO'"));
      // A wildcard operation pattern matches an op in every connector, so all three rows come
      // back.
      assertEquals(List.of("COREOPS|driver.jar|The HarperDB ops", "RSBOPS|driver.jar|The HarperDB ops",
          "RSSBUS.HARPERDBADOOPS|driver.jar|The HarperDB ops"), rows(c, "EXEC ListConnectors operation = '*S*'"));
      Path plain = dir.resolve("plain.jar");
      // This jar has a single entry and no manifest, so when passed as assembly it is listed as
      // external with no Description.
      try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(plain))) {
        out.putNextEntry(new JarEntry("a.txt"));
      }
      assertEquals(List.of("external|plain.jar|null"), rows(c, "EXEC ListConnectors assembly = '" + plain + "'"));
    }
  }

  static List<String> rows(Connection c, String sql) throws Exception {
    List<String> rows = new ArrayList<String>();
    ResultSet rs = c.createStatement().executeQuery(sql);
    while (rs.next()) {
      // A null column value turns into the text "null" through string concatenation, which the
      // last assertion relies on.
      rows.add(rs.getString("connector") + "|" + rs.getString("library") + "|" + rs.getString("Description"));
    }
    return rows;
  }
}
