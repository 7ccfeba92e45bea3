/*
 * DOM Element view of a native node: attribute read, write and removal by plain name,
 * attribute-node access, descendant search and normalize are native calls, while the tag name
 * reuses the node name inherited from CXNode. The namespace-aware DOM 2 methods, hasAttribute and
 * the DOM 3 schema and ID methods throw CXDOMException with NOT_SUPPORTED_ERR, so only the
 * plain-name subset works on these elements.
 */
package com.obdelor.stylus;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class CXElement extends CXNode implements Element
{
  /**
   * objPtr is passed unchanged to CXNode and identifies the native node.
   */
  public CXElement(int objPtr)
  {
    super(objPtr);
  }

  // DOM methods...
  
  public String getTagName()
  {
    // Returns the inherited node name, so getTagName and getNodeName give the same string for any
    // element.
    return getNodeName();
  }

  public native String getAttribute(String name);

  public native void setAttribute(String name, String value) throws DOMException;

  public native void removeAttribute(String name) throws DOMException;

  public native Attr getAttributeNode(String name);

  public native Attr setAttributeNode(Attr newAttr) throws DOMException;

  public native Attr removeAttributeNode(Attr oldAttr) throws DOMException;

  /**
   * CXDocument.getElementsByTagName reaches this native search through the root element.
   */
  public native NodeList getElementsByTagName(String name);

  public native void normalize();


  // DOM 2 methods...

  public String getAttributeNS(String namespaceURI, String localName)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getAttributeNS");
  }

  public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
    throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setAttributeNS");
  }

  public void removeAttributeNS(String namespaceURI, String localName) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: removeAttributeNS");
  }

  public Attr getAttributeNodeNS(String namespaceURI, String localName)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getAttributeNodeNS");
  }

  public Attr setAttributeNodeNS(Attr attr) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setAttributeNodeNS");
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getElementsByTagNameNS");
  }

  /**
   * This throws even though it takes a plain name, so presence tests have to go through
   * getAttributeNode or getAttribute instead.
   */
  public boolean hasAttribute(String name)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: hasAttribute");
  }

  public boolean hasAttributeNS(String namespaceURI, String localName)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: hasAttributeNS");
  }  

  // DOM 3 methods...

  public TypeInfo getSchemaTypeInfo()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getSchemaTypeInfo");
  }

  /**
   * Attributes cannot be marked as IDs, which matches CXDocument.getElementById also being
   * unsupported.
   */
  public void setIdAttribute(String name, boolean isId) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setIdAttribute");
  }

  public void setIdAttributeNode(Attr attr, boolean isId) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setIdAttributeNode");
  }

  public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setIdAttributeNS");
  }
}
