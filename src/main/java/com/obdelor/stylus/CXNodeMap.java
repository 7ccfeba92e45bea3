/*
 * Presents a native attribute map as a DOM NamedNodeMap, with the handle passed to CXDOMBase;
 * lookups by plain name and by index are native.
 */
package com.obdelor.stylus;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CXNodeMap extends CXDOMBase implements NamedNodeMap
{
  public CXNodeMap(int objPtr) { super (objPtr); }
 
  public native Node getNamedItem(String name);
  public native Node setNamedItem(Node arg) throws DOMException;
  public native Node removeNamedItem(String name) throws DOMException;
  public native Node item(int index);
  public native int getLength();

  /**
   * The namespace-aware variants are not implemented and throw CXDOMException with
   * NOT_SUPPORTED_ERR.
   */
  public Node getNamedItemNS(String namespaceURI, String localName)
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: getNamedItemNS");}

  public Node setNamedItemNS(Node arg) throws DOMException
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: setNamedItemNS");}

  public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
  { throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR,"Function not supported: removeNamedItemNS");}

}
