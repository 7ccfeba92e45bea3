package com.obdelor.stylus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sun.tools.java.Environment;
import sun.tools.java.Imports;
import sun.tools.javac.BatchParser;

/**
 * A BatchParser that hands out what it parsed: the imports and the classes of the source.
 */
public class SmartBatchParser extends BatchParser
{
  /**
   * Unlike the superclass, this exposes the parsed imports and classes to callers.
   */
  public SmartBatchParser(Environment env, InputStream in) throws IOException
  {
    super(env, in);
  }

  public Imports getImports()
  {
    return imports;
  }

  /**
   * This hands out the parser's own Vector, not a copy, so callers and any later parsing share it.
   */
  public Vector getClasses()
  {
    return classes;
  }
}
