/*
 * Presents native text as a read-only DOM Text node, with the handle passed up through
 * CXCharacterData.
 */
package com.obdelor.stylus;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

public class CXText extends CXCharacterData implements Text
{
  public CXText(int objPtr)
  {
    super(objPtr);
  }
  
  /**
   * Splitting reports NO_MODIFICATION_ALLOWED_ERR because the node is read-only, while the
   * remaining Text methods report NOT_SUPPORTED_ERR.
   */
  public Text splitText(int offset)
    throws DOMException
  { throw new CXDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR,"Illegal function call on read only node: splitText");}

  public String getWholeText()
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: getWholeText");}

  public boolean isElementContentWhitespace()
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: isElementContentWhitespace");}

  public Text replaceWholeText(String content) throws DOMException
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: replaceWholeText");}
  
}
