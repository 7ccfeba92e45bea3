/*
 * Loads classes from its own list of directories and JAR files and keeps each defined class in a
 * cache keyed by the requested name. init splits the path, records each entry as a File for class
 * lookup, and builds a URLClassLoader that is used only for resources. loadClass sends names that
 * match the prefix set by setFilter to findClass and all other names to parent delegation.
 * findClass checks the filtered-class table, then the cache, then reads bytes with
 * getClassImplFromClassPath and defines them. The no-argument constructor skips init, so the path
 * list and cache stay null until init is called.
 */
package com.obdelor.stylus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class CXClassLoader extends ClassLoader
{
    /**
     * Name prefix set by setFilter. Classes starting with it are loaded by this loader instead of
     * the parent and are kept in resiliantClasses, which clearCache and flushClass never touch.
     */
    private String resiliantFilter;
    private Hashtable resiliantClasses;

    /**
     * Loads the native helper library once, when the class initializes. A link failure is printed
     * and swallowed, so class initialization still completes.
     */
    static
    {
    try
    {
       System.loadLibrary("StylusHlp");
    }
    catch (UnsatisfiedLinkError e)
    {
       e.printStackTrace();
    }
  }

  /**
   * Cache of classes defined by findClass, keyed by the name as requested. It is null before init
   * and after clearCache, and findClass creates a new one when it is null.
   */
  private Hashtable classes =  null;
  private Vector classPath =  null;

  /**
   * Resource-only loader over the same path entries. It is null when the path is empty, and
   * findResource then returns null.
   */
  private URLClassLoader ucl = null;
  public CXClassLoader()
  {   }

  public CXClassLoader(ClassLoader parent, String path)
  {
    super(parent);

    init( path );
  }

  public CXClassLoader(String path)
  {
    init( path );
  }

  protected void init(String path)
  {
    // Entries are split on the platform separator, ':' on Unix, so "a.jar:classes" yields two
    // entries that are searched in that order.
    StringTokenizer items = new StringTokenizer(path, File.pathSeparator);

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Classpath property: " + System.getProperty("java.class.path") );

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Internal classpath: " );

    classPath = new Vector();
    int ii = 0;
    // Sized from countTokens before the loop, so there is one slot per entry. A slot whose URL
    // conversion throws is left null.
    URL[] cps = new URL[items.countTokens()];

    while (items.hasMoreElements())
    {
      String item = items.nextToken();
      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "   " + item );

      File pathItem = new File( item );
      classPath.addElement( pathItem );

      try
      {
        cps[ii] = pathItem.toURL();
      }
      catch (Throwable ex)
      {
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[findResource]" + ex );
      }

      ii++;
    }

    if (cps.length > 0)
    {
      ucl = new URLClassLoader(cps);
    }

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] End") ;

    // The cache is created last, so calling init again discards every class cached before.
    classes = new Hashtable();
  }

  public void clearCache()
  {
    // Does nothing when the cache was never built or has already been cleared.
    if ( classes == null ) return;

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER: Clearing cache]");

    for (Enumeration e = classes.elements(); e.hasMoreElements();)
    {
      Class c = (Class)e.nextElement();

      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "   " + c );
    }

    classes.clear();

    // Once the reference is dropped, flushClass returns false, and findClass builds a new table on
    // its next miss.
    classes = null;

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER: End]");
  }

  public boolean flushClass(String className)
  {
    if ( CXDebug.enabled )
    {
      StringBuffer output = new StringBuffer();

      output.append("[CLASSLOADER: flushing class ");
      output.append(className);
      output.append("]");
      CXDebug.println(CXDebug.CLASSLOADER, output.toString() );
    }

    // Returns true only when the class was in the cache. Filtered classes are held in
    // resiliantClasses and are not removed here.
    return classes != null && classes.remove(className) != null;
  }

  /**
   * Synchronized so that concurrent lookups cannot race to define the same class twice.
   */
  public synchronized Class findClass(String name) throws ClassNotFoundException
  {
    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Attempting to find class: " + name);

    Class cl = null;

    // Filtered classes are checked first and are returned without the cache log message.
    if (resiliantClasses != null)
    {
      cl = (Class)resiliantClasses.get(name);
      if(cl != null)
        return cl;
    }

    if  (classes != null)
    {
      if ((cl = (Class)classes.get(name)) != null)
      {
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Class " + name + " found in class cache");
        return cl;
      }
    }
    else
    {
      classes = new Hashtable();
    }

    // On a miss, the bytes come from the path entries in order, and the first directory or JAR
    // that holds the class wins.
    byte data[] = getClassImplFromClassPath(name);
    if(data==null)
    {
      if ( CXDebug.enabled )
         CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Class " + name + " not found");

       throw new ClassNotFoundException( name );
    }

    // Slashes become dots for the JVM, so "a/b/C" is defined as "a.b.C", while both tables still
    // key on the name as given.
    String cln   = replace(name, "/", ".");

    // A flushed name is found here again, because a loader cannot define a name twice and keeps
    // returning the Class it already defined.
    cl = findLoadedClass(cln);
    if (cl == null) cl = defineClass(cln, data, 0, data.length);

    if (cl == null)
    {
      String msg = "[CLASSLOADER] defineClass failed for class: " + name;
      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, msg);
      new Throwable().printStackTrace();

      throw new ClassFormatError(msg);
    }
    else
    {
      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Class loaded: " + name );
    }

    // Filtered names go to the separate table, so clearing or flushing the cache leaves them in
    // place.
    if (resiliantFilter != null && name.startsWith(resiliantFilter))
    {
      if (resiliantClasses == null)
        resiliantClasses = new Hashtable();

      resiliantClasses.put(name, cl );
    }
    else
    {
      classes.put(name, cl );
    }

    return cl;
  }

  protected synchronized Class loadClass(String name, boolean resolve)
      throws ClassNotFoundException
  {
    // A class this loader has already defined is returned without consulting the filter or the
    // parent.
    Class loadedClass = findLoadedClass(name);
    if (loadedClass == null)
    {
      // Filtered names skip the parent, so this loader defines its own copy even when the parent
      // could load the class.
      if (resiliantFilter != null && name.startsWith(resiliantFilter))
      {
        loadedClass = findClass(name);
      }
      else
      {
        // Other names take the standard parent-first lookup, which falls back to findClass when
        // the parent cannot load the name.
        String dotted = replace(name, "/", ".");
        loadedClass = super.loadClass(dotted, resolve);
      }
    }

    return loadedClass;
  }

  private byte[] getClassImplFromClassPath(String className)
  {
    String classFile;

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Searching classpath for: " + className );

    // Iterates over a clone because getClassFromJar may remove an entry from classPath while this
    // loop runs.
    for (Enumeration e = ((Vector)classPath.clone()).elements(); e.hasMoreElements();)
    {
      File file = (File)e.nextElement();

      // A missing entry is skipped but kept in the list, so it is checked again on later lookups.
      if (!file.exists())
      {
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Classpath entry not readable: " + file.getPath() );
        continue;
      }

      if (file.isDirectory())
      {
        try
        {
          // Dots become file separators under the canonical directory, so "a.b.C" under /lib
          // resolves to /lib/a/b/C.class.
          classFile = file.getCanonicalPath() + File.separatorChar + className.replace('.', File.separatorChar) + ".class";
          if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Searching for: " + classFile );

          File cf = new File( classFile);
          byte ret[] = null;

          if (cf.exists())
          {
            FileInputStream fis = new FileInputStream(cf);
            ret = new byte[ fis.available() ];
            fis.read(ret);
            fis.close();
            if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Class " + className + " loaded from file: " + cf.getPath() );
            return ret;
          }
        }
        catch (Exception ex)
        {
          // A read error is logged, and the search moves on to the next entry.
          if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Exception while looking for " + file.getPath() );
          if ( CXDebug.enabled ) CXDebug.printStackTrace( ex );
        }
      }
      else
      {
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Searching Jar entry on classpath: " + file.getName() );
        // JAR entry names use '/', so separators are converted back, and on Windows a\b\C.class
        // becomes a/b/C.class.
        classFile = className.replace('.',File.separatorChar) + ".class";

        byte ret[] = getClassFromJar( file, classFile.replace('\\','/'));
        if (ret != null)
        {
          return ret;
        }
      }
    }

    return null;
  }

  /**
   * Returns one entry's bytes, or null when the entry is missing or reading fails. The JAR is
   * opened and closed on each call.
   */
  public byte[] getClassFromJar(File jarFileObject, String classFile)
  {
    byte ret[] = null;
    JarFile jf = null;

    try
    {
      jf = new JarFile(jarFileObject);
      ZipEntry entry = jf.getEntry(classFile);
      if (entry != null)
      {
        InputStream is = jf.getInputStream(entry);
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Found class=" + classFile + " in Jar=" + jf.getName());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies in 1024-byte chunks until read returns -1, so the entry size does not need to be
        // known in advance.
        byte inbuf[] = new byte[1024];
        int len = 0;

        while ( (len = is.read(inbuf,0,inbuf.length)) != -1)
        {
          baos.write(inbuf,0,len);
        }

        is.close();
        ret = baos.toByteArray();
      }
      else
      {
        if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Can't find entry: " + classFile );
      }
    }

    catch (JarException jex)
    {
      if ( CXDebug.enabled ) CXDebug.printStackTrace( jex );

      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] File not a JAR, removing from classpath: " + jarFileObject.getName() );

      // On a JarException the entry is removed from the path so that later lookups skip it, while
      // other IO errors leave it listed.
      classPath.remove( jarFileObject );
    }
    catch (IOException ioex)
    {
      if ( CXDebug.enabled ) CXDebug.printStackTrace( ioex );
      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER] Error reading from file: " + jarFileObject.getName() );
    }
    finally
    {
      // Closing is attempted on every path, and a close failure is ignored so it cannot replace
      // the result.
      try { if (jf != null) jf.close(); } catch (IOException ioex) {}
    }

    return ret;
  }

  /**
   * Logs the cached class names only, and filtered classes are not listed.
   */
  protected void dump()
  {
    if ( classes == null ) return;

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER: " + classes.size() + " classes]" );

    for (Enumeration e = classes.keys(); e.hasMoreElements();)
    {
      String key = (String)e.nextElement();

      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "   " + key );
    }

    if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[CLASSLOADER: End]" );
  }

  /**
   * Looks the resource up on the internal classpath; a leading slash is dropped.
   * @param resourceName String
   * @return URL, or null if not found
   */
  public URL findResource(String resourceName)
  {
    if (resourceName.startsWith("/"))
    {
      resourceName = resourceName.substring(1);
    }

    URL result = null;

    try
    {
      // Resources are found only through the URL loader, and the File list used for classes is not
      // consulted here.
      result = ucl != null ? ucl.findResource(resourceName) : null;
    }
    catch (Throwable ex)
    {
      if ( CXDebug.enabled ) CXDebug.println(CXDebug.CLASSLOADER, "[findResource]" + ex );
      result = null;
    }

    return result;
  }

  /**
   * Resources on this loader's own path take precedence over the parent's, the reverse of the
   * default parent-first order.
   */
  public URL getResource(String name)
  {
    // Tries the local class path first
    URL url = findResource(name);

    if (url == null)
    {
      // Otherwise asks the delegation classloader for one
      url = super.getResource(name);
    }

    return url;
  }

  protected String findLibrary(String libname)
  {
    // mapLibraryName turns "StylusHlp" into libStylusHlp.so on Linux or StylusHlp.dll on Windows.
    // Returning null lets the JVM search its default library path.
    String binaryName = System.mapLibraryName(libname);

    // only the working directory is searched
    File libfile = new File(binaryName);

    if (libfile.exists())
    {
      return libfile.getAbsolutePath();
    }

    return null;
  }

  /**
   * Replaces every occurrence, so replace("a/b/c", "/", ".") gives "a.b.c". Each pass searches
   * again from the start, so the pattern must be non-empty and must not occur in the replacement.
   */
  public static String replace(String str, String pattern, String replace)
  {
    int e = 0;

    while((e = str.indexOf(pattern)) > -1)
    {
      str = new StringBuffer(str).replace(e, e + pattern.length(), replace).toString();
    }

    return str;
  }

  /**
   * Set this before loading so that matching names are routed to findClass. A null filter turns
   * the routing off.
   */
  public void setFilter(String filter)
  {
    resiliantFilter = filter;
  }

    /**
     * Opens the named file for appending and reroutes System.out for stream 0 or System.err for
     * stream 1. Any other stream value closes the new stream and returns false, as does a file
     * that cannot be opened. println flushes through the 128-byte buffer.
     */
    public static boolean redirectStream(byte theStream, String theFileName)
    {
        boolean bOk = false;   

        try
        {
            FileOutputStream fos = new FileOutputStream(theFileName, true);

            BufferedOutputStream bos = new BufferedOutputStream(fos, 128);

            PrintStream ps = new PrintStream(bos, true);

            switch(theStream)
            {

            case 0: System.setOut(ps); bOk = true; break;
            case 1: System.setErr(ps); bOk = true; break;
            default: ps.close(); break;
            }

        } catch (FileNotFoundException eFNF) {}

        return bOk;
    }
}
