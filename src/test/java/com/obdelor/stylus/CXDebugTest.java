/*
 * Checks CXDebug's per-category logging: each test points the log at a temporary file, writes
 * through CXDebug, closes the log and reads its lines back. The enabled categories live in static
 * state, so reset clears every category after each test.
 */
package com.obdelor.stylus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXDebugTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @After public void reset()
  {
    CXDebug.clearDebugLevel(CXDebug.ALL);
  }

  private List<String> logOf(Runnable writes) throws Exception
  {
    File log = tmp.newFile("debug.log");
    CXDebug.setLogFile(log.getPath());
    writes.run();
    // close runs before the file is read, so the file holds everything written.
    CXDebug.close();
    return Files.readAllLines(log.toPath());
  }

  @Test public void onlyEnabledCategoriesReachTheLog() throws Exception
  {
    List<String> lines = logOf(() -> {
      CXDebug.setDebugLevel(CXDebug.CLIENT);
      CXDebug.setDebugLevel(CXDebug.SERVER);
      CXDebug.println(CXDebug.CLIENT, "client");
      CXDebug.print(CXDebug.SERVER, "server");
      // print ends no line, and the empty println completes the "server" line. MISC was never
      // enabled and CLIENT is cleared before "cleared", so neither of those reaches the log.
      CXDebug.println(CXDebug.SERVER, "");
      CXDebug.println(CXDebug.MISC, "misc");
      CXDebug.clearDebugLevel(CXDebug.CLIENT);
      CXDebug.println(CXDebug.CLIENT, "cleared");
      // enabled stays true while any category is set and turns false only when the last one is
      // cleared.
      assertTrue(CXDebug.enabled);
      CXDebug.clearDebugLevel(CXDebug.SERVER);
      assertFalse(CXDebug.enabled);
    });
    assertEquals(Arrays.asList("client", "server"), lines);
  }

  @Test public void stackTracesAndHexDumps() throws Exception
  {
    List<String> lines = logOf(() -> {
      CXDebug.printStackTrace(new IllegalStateException("boom"));
      // The dump puts eight bytes on a line, each as 0x and two lowercase hex digits. Ten bytes
      // therefore give one full line and a line of two, and 10 prints as 0x0a.
      CXDebug.dumpHexBytes("bytes", new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, (byte) 0xff, 10 });
    });
    assertTrue(lines.get(0).startsWith("Exception stacktrace on "));
    assertEquals("java.lang.IllegalStateException: boom", lines.get(1));
    int dump = lines.indexOf("[HEXDUMP: bytes]");
    assertEquals(Arrays.asList("   0x00   0x01   0x02   0x03   0x04   0x05   0x06   0x07", "   0xff   0x0a", "[HEXDUMP: End]"),
      lines.subList(dump + 1, lines.size()));
  }
}
