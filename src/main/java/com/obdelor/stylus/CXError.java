/*
 * Mutable error record with public fields msg, nLine, nOffset and src.
 */
package com.obdelor.stylus;

class CXError
{
  public String msg;
  public int nLine;
  public int nOffset;
  public String src;
}
