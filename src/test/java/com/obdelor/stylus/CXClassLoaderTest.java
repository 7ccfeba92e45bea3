/*
 * Checks CXClassLoader against real class files. Before each test the bytes of the nested Probe
 * class are copied into a temporary directory under their package path. The tests then load that
 * class from the directory or from a jar, and exercise the loader's cache, its resource and
 * library lookup, and its static helpers. Each test builds its own loaders, so no cached class
 * carries over from one test to the next.
 */
package com.obdelor.stylus;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXClassLoaderTest
{
  /**
   * Empty class whose compiled bytes serve as the class to load; being nested, its binary name
   * holds a dollar sign, e.g. com.obdelor.stylus.CXClassLoaderTest$Probe.
   */
  public static class Probe {}

  static final String PROBE = Probe.class.getName();
  /**
   * Path of the class file inside a directory or jar, e.g.
   * com/obdelor/stylus/CXClassLoaderTest$Probe.class.
   */
  static final String ENTRY = PROBE.replace('.', '/') + ".class";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private File dir;
  private byte[] probe;

  @Before public void writeProbe() throws Exception
  {
    // A relative resource name resolves against Probe's package, so this reads the compiled class
    // file from the test's own class path.
    probe = Probe.class.getResourceAsStream("CXClassLoaderTest$Probe.class").readAllBytes();
    dir = tmp.newFolder("dir");
    File file = new File(dir, ENTRY);
    // The package directories must exist first, because Files.write does not create parent
    // directories.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), probe);
  }

  @Test public void loadsFromADirectoryAndAJarOnItsPath() throws Exception
  {
    File jar = tmp.newFile("probe.jar");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
    {
      out.putNextEntry(new JarEntry(ENTRY));
      out.write(probe);
    }
    for (File entry : new File[] { dir, jar })
    {
      // The first path entry does not exist, so the loader must pass over it and find the class in
      // the second. With a null parent the class can only come from this loader, which assertSame
      // checks.
      CXClassLoader loader = new CXClassLoader(null, "missing" + File.pathSeparator + entry.getPath());
      assertSame(loader, loader.loadClass(PROBE).getClassLoader());
      assertThrows(ClassNotFoundException.class, () -> loader.loadClass("no.Such"));
    }
    // After both loaders are done the jar must no longer be held open; isOpen reads /proc/self/fd,
    // which exists only on Linux.
    assertFalse(isOpen(jar));
  }

  static boolean isOpen(File file) throws IOException
  {
    // toRealPath resolves symbolic links, so the path matches the targets the kernel reports for
    // open descriptors.
    Path real = file.toPath().toRealPath();
    try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd")))
    {
      return fds.anyMatch(fd -> {
        // A descriptor can close between the listing and the read, so a failed read counts as no
        // match.
        try { return Files.readSymbolicLink(fd).equals(real); } catch (IOException e) { return false; }
      });
    }
  }

  @Test public void filteredClassesBypassTheParentAndSurviveClearCache() throws Exception
  {
    CXClassLoader loader = new CXClassLoader(getClass().getClassLoader(), dir.getPath());
    // With the filter set, this loader defines the class itself even though the parent could load
    // it too. The asserts show that such a class is not dropped by flushClass or clearCache:
    // findClass still returns the same Class object.
    loader.setFilter("com.obdelor.");
    Class<?> c = loader.loadClass(PROBE);
    assertSame(loader, c.getClassLoader());
    assertFalse(loader.flushClass(PROBE));
    loader.clearCache();
    assertSame(c, loader.findClass(PROBE));
  }

  @Test public void otherClassesAreDroppedByClearCacheAndFlushClass() throws Exception
  {
    CXClassLoader flushed = new CXClassLoader(null, dir.getPath());
    Class<?> c = flushed.findClass(PROBE);
    // The second findClass returns the cached object. flushClass answers true only when it removed
    // an entry, so flushing twice gives true, then false.
    assertSame(c, flushed.findClass(PROBE));
    assertTrue(flushed.flushClass(PROBE));
    assertFalse(flushed.flushClass(PROBE));
    // no longer cached, the class the loader already defined comes back
    assertSame(c, flushed.findClass(PROBE));

    CXClassLoader cleared = new CXClassLoader(null, dir.getPath());
    c = cleared.findClass(PROBE);
    cleared.clearCache();
    assertFalse(cleared.flushClass(PROBE));
    // A fresh loader with nothing cached also answers false.
    assertFalse(new CXClassLoader().flushClass(PROBE));
    assertSame(c, cleared.findClass(PROBE));
  }

  @Test public void resourcesComeFromItsOwnPathFirst() throws Exception
  {
    File manifest = new File(dir, "META-INF/MANIFEST.MF");
    manifest.getParentFile().mkdirs();
    manifest.createNewFile();
    CXClassLoader loader = new CXClassLoader(getClass().getClassLoader(), dir.getPath());
    // The leading slash is accepted, and the manifest comes from the loader's own directory. The
    // JUnit class is not on that path, so it can only come through the parent.
    assertEquals(manifest.toURI().toURL(), loader.getResource("/META-INF/MANIFEST.MF"));
    assertNotNull(loader.getResource("org/junit/Test.class"));
  }

  @Test public void librariesAreLookedForInTheWorkingDirectoryOnly() throws Exception
  {
    // mapLibraryName gives the platform's file name, e.g. libCXProbe.so on Linux; the empty file
    // is created in the working directory.
    File lib = new File(System.mapLibraryName("CXProbe"));
    assertTrue(lib.createNewFile());
    try
    {
      CXClassLoader loader = new CXClassLoader(dir.getPath());
      assertEquals(lib.getAbsolutePath(), loader.findLibrary("CXProbe"));
      // the stand-in library lies on java.library.path, not in the working directory
      assertNull(loader.findLibrary("StylusHlp"));
    }
    finally
    {
      // Deleting in finally keeps a failed assertion from leaving the file behind in the working
      // directory.
      lib.delete();
    }
  }

  @Test public void replaceChangesEveryOccurrence()
  {
    assertEquals("a.b.c", CXClassLoader.replace("a/b/c", "/", "."));
  }

  @Test public void redirectStreamTakesStdoutAndStderrOnly() throws Exception
  {
    PrintStream out = System.out, err = System.err;
    File file = tmp.newFile("out.txt");
    try
    {
      // Stream 0 sends stdout and stream 1 sends stderr to the named file, and any other number
      // gets false. The expected "oe" shows that the second redirection keeps what the first one
      // wrote.
      assertTrue(CXClassLoader.redirectStream((byte) 0, file.getPath()));
      System.out.print("o");
      assertTrue(CXClassLoader.redirectStream((byte) 1, file.getPath()));
      System.err.print("e");
      assertFalse(CXClassLoader.redirectStream((byte) 2, file.getPath()));
    }
    finally
    {
      // Restoring both streams in finally keeps later tests printing to the console even when an
      // assertion fails.
      System.setOut(out);
      System.setErr(err);
    }
    assertEquals("oe", new String(Files.readAllBytes(file.toPath())));
  }
}
