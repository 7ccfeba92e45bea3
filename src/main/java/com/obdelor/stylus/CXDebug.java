/*
 * Keeps one process-wide debug log. A bitmask of categories decides which level-tagged messages
 * are written, and output goes to a log file that is opened lazily. setDebugLevel and
 * clearDebugLevel update the mask together with the public enabled flag, which callers test before
 * building messages. If no file was set, the first write opens debug.log in the working directory
 * and overwrites it.
 */
package com.obdelor.stylus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class CXDebug
{
  /**
   * True whenever any category bit is set. Both level setters keep it in step with debugLevel.
   */
  public static  boolean   enabled    = false;

  private static PrintStream logFile   = null;
  private static boolean     bLogFile  = false;
  private static String      fileName  = null;
  private static int debugLevel = 0;

  public static final int CLIENT       = 0x0001;
  public static final int SERVER       = 0x0002;
  public static final int XMLPARSE     = 0x0004;
  public static final int SERVLET      = 0x0008;
  public static final int MISC         = 0x0010;
  public static final int CLASSLOADER  = 0x0020;

  public static final int ALL         = 0xffff;
  /**
   * ALL_CLIENT is 0x1 + 0x4 + 0x10 = 0x15. ALL_SERVER is 0x2 + 0x4 + 0x8 + 0x10 + 0x20 = 0x3E.
   */
  public static final int ALL_CLIENT = CLIENT + XMLPARSE + MISC;
  public static final int ALL_SERVER = SERVER + XMLPARSE + SERVLET + MISC + CLASSLOADER;

  public static void setDebugLevel(int level)
  {
    // Adds bits rather than replacing them, so setting CLIENT and then SERVER gives 0x3.
    debugLevel |= level;
    enabled = debugLevel != 0;
  }

  public static void clearDebugLevel(int level)
  {
    // Clears only the given bits, and clearing ALL turns enabled off.
    debugLevel &= ~level;
    enabled = debugLevel != 0;
}

  /**
   * A null name means debug.log. The name is made absolute so that getLogFileName reports the full
   * path. bLogFile is set even when opening fails, so later writes do not retry.
   */
  public static void setLogFile(String file, boolean append)
  {
    if (file == null)
    {
      file = "debug.log";
    }

    fileName = file;
    try
    {
      File theFile = new File(fileName);
      fileName = theFile.getAbsolutePath();
      FileOutputStream fos = new FileOutputStream(fileName, append);
      // The old stream is closed only after the new one has opened, so a failed switch keeps
      // logging to the old file.
      if (logFile != null) logFile.close();
      logFile = new PrintStream( fos );
    }
    catch (IOException e) {}

    bLogFile = true;
  }

  public static void setLogFile(String file)
  {
    setLogFile(file, false);
  }

  public static String getLogFileName()
  {
    return fileName;
  }

  public static void println(Object out)
  {
    if (!bLogFile)
    {
      setLogFile(null);
    }

    if (logFile != null)
    {
      logFile.println(out);
      logFile.flush();
    }
  }

  public static void print(Object out)
  {
    if (!bLogFile)
    {
      setLogFile(null);
    }

    if (logFile != null)
    {
      logFile.print(out);
      logFile.flush();
    }
  }

  /**
   * Writes only when a bit of level is enabled. For example, CLASSLOADER against ALL_CLIENT gives
   * 0x20 & 0x15 = 0, so nothing is written.
   */
  public static void println(int level, Object out)
  {
    if (( debugLevel & level) != 0)
      println(out);
    return;
  }

  public static void print(int level, Object out)
  {
    if (( debugLevel & level) != 0)
      print(out);
    return;
  }

  /**
   * Resets state so the next write reopens debug.log and overwrites it, instead of reopening the
   * file just closed.
   */
  public static void close()
  {
    logFile.close();
    bLogFile = false;
    fileName = null;
  }

  public static void printStackTrace(Throwable t)
  {
    printStackTrace(t, false);
  }

  /**
   * Writes a timestamp line and the trace to the log, and also to System.err when bSystemErr is
   * set.
   */
  public static void printStackTrace(Throwable t, boolean bSystemErr)
  {
    if (!bLogFile)
    {
      setLogFile(null);
    }

    if (logFile != null)
    {
      Date d = new Date();

      println("Exception stacktrace on " + d.toString());
      t.printStackTrace(logFile);
    }

    if (bSystemErr )
    {
      t.printStackTrace();
    }
  }

    /**
     * Hex helpers used for dumps, producing lowercase digits.
     */
    static class UnicodeFormatter {

        /**
         * Converts a byte to a hex string.
         *
         * @param b the byte to convert
         */
	    public static String byteToHex(byte b)
        {
            char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };

            // Masking after the shift removes the sign extension, so byte -1 gives "ff" rather
            // than a negative index.
            char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };

            return (new String (array));
        }

        /**
         * Converts a char to a hex string.
         *
         * @param c the char to convert
         */
        public static String charToHex(char c)
        {
            // Returns hex String representation of char as four hex digits.

            String hexStr = new StringBuffer().append(byteToHex((byte)(c >>> 8))).
                    append(byteToHex((byte)(c & 0xff))).toString();

            return(hexStr);
        }
    }

    /**
     * Prints each byte as "   0x" followed by two hex digits, eight bytes per line. A partial last
     * line is ended before the end marker, so five bytes give one line of five.
     */
    public static void dumpHexBytes(String theName, byte[] theBa)
    {
        println("[HEXDUMP: " + theName + "]");

        int i = 0;
        int j = 0;

        for(i = 0; i < theBa.length; i++)
		{
            print("   0x" + UnicodeFormatter.byteToHex(theBa[i]));

            if (++j == 8)
            {
                j = 0;
                println("");
            }
		}

		if (j != 0)
		{
			println("");
		}

        println("[HEXDUMP: End]");
    }
}
