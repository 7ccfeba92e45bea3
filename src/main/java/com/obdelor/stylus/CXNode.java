/*
 * Presents a node held by native code as a DOM Node. objPtr is the handle the native side works
 * with, and the core navigation, query and mutation methods are native. The namespace-aware and
 * newer DOM methods are not implemented; each throws CXDOMException with the not-supported code.
 */
package com.obdelor.stylus;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public class CXNode implements Node
{
  /**
   * Only stores the handle; all later native calls depend on it.
   */
  public CXNode(int ptr)
  { objPtr = ptr; }
  public int objPtr = 0;
  
  /**
   * Finalization also runs in native code when the node is collected.
   */
  protected native void finalize() throws Throwable;
  /**
   * Same value as DOMException.NOT_SUPPORTED_ERR, so callers can test the code of a thrown
   * exception against either constant.
   */
  public static final short NOT_SUPPORTED = DOMException.NOT_SUPPORTED_ERR;

  // Node
  public native String getNodeName();
  public native String getNodeValue() throws DOMException;
  public native void setNodeValue(String s) throws DOMException;
  public native short getNodeType();
  public native Node getParentNode();
  public native NodeList getChildNodes();
  public native Node getFirstChild();
  public native Node getLastChild();
  public native Node getPreviousSibling();
  public native Node getNextSibling();
  public native NamedNodeMap getAttributes();
  public native Document getOwnerDocument(); 
  /**
   * Tree changes are native too, and their failures are declared as DOMException.
   */
  public native Node insertBefore(Node newChild, Node refChild) throws DOMException;
  public native Node replaceChild(Node newChild, Node oldChild) throws DOMException;
  public native Node removeChild(Node oldChild) throws DOMException;
  public native Node appendChild(Node newChild) throws DOMException;
  public native boolean hasChildNodes();
  public native Node cloneNode(boolean deep);

  /**
   * From here on every method throws instead of returning. Even isSupported and hasAttributes,
   * which would normally answer with a boolean, throw, so callers must catch CXDOMException.
   */
  public void normalize(){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: normalize");}
  public boolean isSupported(String feature, String version){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: isSupported");}
  public String getNamespaceURI(){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getNamespaceURI");}
  public String getPrefix(){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getPrefix");}
  public void setPrefix(String prefix){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: setPrefix");}
  public String getLocalName(){ throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getLocalName");}
  public boolean hasAttributes() { throw new CXDOMException(NOT_SUPPORTED,"Function not supported: hasAttributes");}

  public short compareDocumentPosition(Node other)
  throws DOMException{throw new CXDOMException(NOT_SUPPORTED,"Function not supported: compareDocumentPosition");}

  /**
   * The later DOM methods, including text content, node comparison and user data, are equally
   * unsupported.
   */
  public String getBaseURI(){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getBaseURI");}
  public Object getFeature(String feature, String version){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getFeature");}
  public String getTextContent() throws DOMException{throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getTextContent");}
  public Object getUserData(String key){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: getUserData");}
  public boolean isDefaultNamespace(String namespaceURI){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: isDefaultNamespace");}
  public boolean isEqualNode(Node arg){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: isEqualNode");}
  public boolean isSameNode(Node other){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: isSameNode");}
  public String lookupNamespaceURI(String prefix){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: lookupNamespaceURI");}
  public String lookupPrefix(String namespaceURI){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: lookupPrefix");}
  public void setTextContent(String textContent) throws DOMException{throw new CXDOMException(NOT_SUPPORTED,"Function not supported: setTextContent");}
  public Object setUserData(String key, Object data, UserDataHandler handler){throw new CXDOMException(NOT_SUPPORTED,"Function not supported: setUserData");}
    
}
