/*
 * A CDATA section node that takes all its text behaviour from CXText.
 */
package com.obdelor.stylus;

public class CXCData extends CXText implements  org.w3c.dom.CDATASection
{
  public CXCData(int objPtr)
  {
    super(objPtr);
  }

}
