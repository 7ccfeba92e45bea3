package com.obdelor.stylus;

/**
 * Base of the DOM wrappers: holds the native object handle given to each constructor.
 */
public class CXDOMBase
{
  // the constructor takes and sets the node's native object pointer
  public CXDOMBase(int ptr)
  {
    objPtr = ptr;
  }

  public int objPtr = 0;
}
