/*
 * Exposes a native node list through a handle; item and getLength run natively.
 */
package com.obdelor.stylus;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CXNodeList implements NodeList
{
  public CXNodeList(int ptr) 
  { objPtr = ptr; }
  public int objPtr = 0;
  
  public native Node item(int index);
  public native int getLength();

}
