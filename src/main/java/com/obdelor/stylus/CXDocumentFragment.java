package com.obdelor.stylus;

import org.w3c.dom.DocumentFragment;

/**
 * Fragment that adds nothing to CXNode; all behaviour comes from the inherited node methods on
 * the native node in objPtr.
 */
public class CXDocumentFragment extends CXNode implements DocumentFragment
{
  public CXDocumentFragment(int objPtr)
  {
    super(objPtr);
  }

  // no extra methods...
}
