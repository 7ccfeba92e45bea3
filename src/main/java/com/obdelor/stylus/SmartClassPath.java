package com.obdelor.stylus;

import java.io.File;

import sun.tools.java.ClassPath;

/**
 * A ClassPath built from one path string; the entries are handed on split at the platform path
 * separator, the form of ClassPath that takes any path.
 */
public class SmartClassPath extends ClassPath
{
  public SmartClassPath(String path)
  {
    // A null path throws here. An empty path gives one empty entry.
    super(path.split(File.pathSeparator));
  }
}
