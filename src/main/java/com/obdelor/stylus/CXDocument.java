/*
 * Java-side DOM Document backed by native code: the integer given to the constructor goes to
 * CXNode, and the doctype, implementation, root element and node-creation methods are native, so
 * their results come from the native side rather than from Java state. getElementsByTagName is the
 * one Java-implemented lookup; it delegates to the root element's native search. Every
 * namespace-aware, import, ID and DOM Level 3 method throws CXDOMException with NOT_SUPPORTED_ERR,
 * so generic DOM code must stay within the Level 1 subset or catch that exception.
 */
package com.obdelor.stylus;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class CXDocument extends CXNode implements Document
{
  /**
   * docId is passed unchanged to the CXNode constructor and is not checked here.
   */
  public CXDocument(int docId)
  {
    super(docId);
  }

  /**
   * Native methods have no Java body, so what they return, null included, is decided by native
   * code.
   */
  public native DocumentType getDoctype();

  public native DOMImplementation getImplementation();

  public native Element getDocumentElement();

  public native Element createElement(String tagName) throws DOMException;

  public native DocumentFragment createDocumentFragment();

  public native Text createTextNode(String data);

  public native Comment createComment(String data);

  public native CDATASection createCDATASection(String data) throws DOMException;

  public native ProcessingInstruction createProcessingInstruction(String target, String data)
    throws DOMException;

  public native Attr createAttribute(String name) throws DOMException;

  public native EntityReference createEntityReference(String name) throws DOMException;

  /**
   * Searches from the root element rather than from the document node itself, reusing CXElement's
   * native getElementsByTagName.
   */
  public NodeList getElementsByTagName(String tagname)
  {
    // This needs a root element: if getDocumentElement returned null, this call would raise
    // NullPointerException instead of returning an empty list.
    return getDocumentElement().getElementsByTagName(tagname);
  }

  /**
   * Nodes from another Document cannot be copied in, so build equivalents with the create methods
   * of this document instead.
   */
  public Node importNode(Node importedNode, boolean deep) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: importNode");
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: createElementNS");
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: createAttributeNS");
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: getElementsByTagNameNS");
  }

  /**
   * This throws rather than returning null, so ID lookups have to walk the tree themselves, for
   * example with getElementsByTagName and getAttribute.
   */
  public Element getElementById(String elementId)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: getElementById");
  }

  // DOM level 3 methods...

  public Node adoptNode(Node source) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: adoptNode");
  }

  /**
   * Property getters throw as well, so serializers or other code that reads the encoding, version
   * or standalone flag has to catch the exception.
   */
  public String getDocumentURI()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR, "Function not supported: getDocumentURI");
  }

  public DOMConfiguration getDomConfig()
  {
    // The message names DOMConfiguration rather than getDomConfig, unlike the other messages, so
    // matching on method names misses this one.
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: DOMConfiguration");
  }

  public String getInputEncoding()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getInputEncoding");
  }

  public boolean getStrictErrorChecking()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getStrictErrorChecking");
  }

  public String getXmlEncoding()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getXmlEncoding");
  }

  public boolean getXmlStandalone()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getXmlStandalone");
  }

  public String getXmlVersion()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: getXmlVersion");
  }

  public void normalizeDocument()
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: normalizeDocument");
  }

  public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: renameNode");
  }

  public void setDocumentURI(String documentURI)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setDocumentURI");
  }

  /**
   * Setters throw even when the value would change nothing, for example
   * setStrictErrorChecking(true).
   */
  public void setStrictErrorChecking(boolean strictErrorChecking)
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setStrictErrorChecking");
  }

  public void setXmlStandalone(boolean xmlStandalone) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setXmlStandalone");
  }

  public void setXmlVersion(String xmlVersion) throws DOMException
  {
    throw new CXDOMException(CXDOMException.NOT_SUPPORTED_ERR,
      "Function not supported: setXmlVersion");
  }
}
