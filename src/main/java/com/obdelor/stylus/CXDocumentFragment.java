package com.obdelor.stylus;

import org.w3c.dom.DocumentFragment;

/**
 * Fragment that adds nothing to CXNode; all behaviour comes from the inherited node methods for
 * this docId.
 */
public class CXDocumentFragment extends CXNode implements DocumentFragment
{
  public CXDocumentFragment(int docId)
  {
    super(docId);
  }

  // no extra methods...
}
