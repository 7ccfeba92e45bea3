package com.obdelor.stylus;

import sun.tools.java.ClassDefinition;

/**
 * A parsed class and the lines it spans, from its first line to its last.
 */
class SmallCtx
{
  public ClassDefinition def;
  public int begin;
  public int end;
}
