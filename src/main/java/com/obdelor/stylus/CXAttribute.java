/*
 * Exposes a natively backed node as a DOM attribute. Name and value are read and written through
 * the inherited node accessors, and getSpecified is answered natively. The owner-element,
 * schema-type and ID queries each throw NOT_SUPPORTED_ERR, so callers that need the owning element
 * must track it themselves.
 */
package com.obdelor.stylus;

public class CXAttribute extends CXNode implements org.w3c.dom.Attr
{

  public CXAttribute(int objPtr)
  {
    super(objPtr);
  }

  public String getName()
  {
    return getNodeName();
  }

  public native boolean getSpecified();

  public String getValue()
  {
    return getNodeValue();
  }

  public void setValue(String s)
  {
    setNodeValue(s);
  }

  public org.w3c.dom.Element getOwnerElement()
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Function not supported: getOwnerElement");
  }

  /* (non-Javadoc)
   * @see org.w3c.dom.Attr#getSchemaTypeInfo()
   */
  public org.w3c.dom.TypeInfo getSchemaTypeInfo()
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Function not supported: getSchemaTypeInfo");
  }

  public boolean isId()
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NOT_SUPPORTED_ERR, "Function not supported: isId");
  }
}
