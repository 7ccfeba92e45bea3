/*
 * A DOM comment node that inherits all of its read-only character-data behaviour.
 */
package com.obdelor.stylus;

public class CXComment extends CXCharacterData implements org.w3c.dom.Comment
{
  public CXComment(int objPtr)
  {
    super(objPtr);
  }
}
