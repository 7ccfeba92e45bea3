/*
 * Checks the CX DOM wrappers end to end. Each test writes a small XML file, opens it with
 * StylusHlp.open, and then reads, changes and queries it only through the org.w3c.dom interfaces.
 * The asserts check both the values returned and the concrete CX class of each returned node. The
 * document is the same in every test: root r with attributes a and b, and children x holding
 * hello, an empty y, and x holding t2.
 */
package com.obdelor.stylus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import stylushlp.StylusHlp;

/** The DOM wrappers on a document that the host (here the StylusHlp stand-in) hands over. */
public class CXDomTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private CXDocument doc;
  private Element root;

  @Before public void open() throws Exception
  {
    File xml = tmp.newFile("d.xml");
    Files.write(xml.toPath(), "<r a=\"1\" b=\"2\"><x>hello</x><y/><x>t2</x></r>".getBytes());
    // Each test gets a freshly opened document, so changes made in one test never show in another.
    doc = StylusHlp.open(xml.getPath());
    root = doc.getDocumentElement();
  }

  private static void assertCode(short code, ThrowingRunnable call)
  {
    // Compares the code carried by the DOMException, because every DOM failure arrives as the same
    // exception class.
    assertEquals(code, assertThrows(DOMException.class, call).code);
  }

  @Test public void readADocument()
  {
    assertEquals(Node.DOCUMENT_NODE, doc.getNodeType());
    assertTrue(root instanceof CXElement);
    assertEquals("r", root.getTagName());
    assertNull(root.getNodeValue());
    NodeList children = root.getChildNodes();
    // There are exactly three children, because the source has no whitespace between the elements.
    assertEquals(3, children.getLength());
    assertEquals("y", children.item(1).getNodeName());
    Node first = root.getFirstChild(), last = root.getLastChild();
    assertEquals("y", first.getNextSibling().getNodeName());
    assertEquals("y", last.getPreviousSibling().getNodeName());
    assertNull(first.getPreviousSibling());
    assertEquals("r", first.getParentNode().getNodeName());
    // "#document" is the fixed node name the DOM gives to a document node.
    assertEquals("#document", first.getOwnerDocument().getNodeName());
    Node text = first.getFirstChild();
    assertTrue(text instanceof CXText);
    assertEquals(Node.TEXT_NODE, text.getNodeType());
    assertEquals("hello", text.getNodeValue());
    assertTrue(first.hasChildNodes());
    assertFalse(children.item(1).hasChildNodes());

    NamedNodeMap attributes = root.getAttributes();
    assertEquals(2, attributes.getLength());
    assertEquals("2", attributes.getNamedItem("b").getNodeValue());
    assertEquals("a", attributes.item(0).getNodeName());
    Attr a = root.getAttributeNode("a");
    assertTrue(a instanceof CXAttribute);
    assertEquals("1", a.getValue());
    // getSpecified is true because the attribute is written in the source rather than supplied as
    // a default.
    assertTrue(a.getSpecified());
    assertEquals("2", root.getAttribute("b"));

    // On the document, getElementsByTagName searches all descendants in document order, so both x
    // elements count and item(1) is the one holding t2.
    assertEquals(2, doc.getElementsByTagName("x").getLength());
    assertEquals("t2", doc.getElementsByTagName("x").item(1).getFirstChild().getNodeValue());
    assertEquals(1, root.getElementsByTagName("y").getLength());
  }

  @Test public void changeADocument()
  {
    Element z = doc.createElement("z");
    // createElement yields exactly CXElement, not a subclass of it.
    assertSame(z.getClass(), CXElement.class);
    root.appendChild(z);
    assertEquals("z", root.getLastChild().getNodeName());
    // insertBefore returns the inserted comment. The next steps replace it with a CDATA section
    // and then remove that, which leaves x first again.
    Node comment = root.insertBefore(doc.createComment("c"), root.getFirstChild());
    assertTrue(root.getFirstChild() instanceof CXComment);
    root.replaceChild(doc.createCDATASection("d"), comment);
    assertTrue(root.getFirstChild() instanceof CXCData);
    root.removeChild(root.getFirstChild());
    assertEquals("x", root.getFirstChild().getNodeName());
    // Appending root under z, its own child, would create a cycle, so the call is refused with
    // HIERARCHY_REQUEST_ERR.
    assertCode(DOMException.HIERARCHY_REQUEST_ERR, () -> z.appendChild(root));

    root.setAttribute("c", "3");
    assertEquals("3", root.getAttribute("c"));
    root.removeAttribute("c");
    // A missing attribute reads as an empty string through getAttribute but as null through
    // getAttributeNode.
    assertEquals("", root.getAttribute("c"));
    Attr d = doc.createAttribute("d");
    d.setValue("4");
    root.setAttributeNode(d);
    assertEquals("4", root.getAttribute("d"));
    root.removeAttributeNode(root.getAttributeNode("d"));
    assertNull(root.getAttributeNode("d"));

    // setNodeValue changes the text under the first x here, although the CharacterData setters are
    // refused in characterDataIsReadOnly.
    root.getFirstChild().getFirstChild().setNodeValue("changed");
    assertEquals("changed", root.getFirstChild().getFirstChild().getNodeValue());
    // Root now has x, y, x and z, so a deep clone has four children and a shallow clone has none.
    assertEquals(4, root.cloneNode(true).getChildNodes().getLength());
    assertFalse(root.cloneNode(false).hasChildNodes());

    DocumentFragment fragment = doc.createDocumentFragment();
    assertTrue(fragment instanceof CXDocumentFragment);
    fragment.appendChild(doc.createElement("f1"));
    fragment.appendChild(doc.createElement("f2"));
    // Appending a fragment moves its children rather than the fragment itself, so root gains f1
    // and f2 and goes from four children to six.
    root.appendChild(fragment);
    assertEquals("f2", root.getLastChild().getNodeName());
    assertEquals(6, root.getChildNodes().getLength());

    z.appendChild(doc.createTextNode("ab"));
    z.appendChild(doc.createTextNode("cd"));
    // normalize merges adjacent text nodes, so "ab" and "cd" become a single node holding "abcd".
    z.normalize();
    assertEquals(1, z.getChildNodes().getLength());
    assertEquals("abcd", z.getFirstChild().getNodeValue());
  }

  @Test public void characterDataIsReadOnly()
  {
    Text text = (Text) root.getFirstChild().getFirstChild();
    assertEquals("hello", text.getData());
    assertEquals(5, text.getLength());
    // A count that runs past the end is cut short, so offset 3 with count 10 on "hello" gives
    // "lo". An offset past the length (6 on five characters) or below zero fails with
    // INDEX_SIZE_ERR.
    assertEquals("lo", text.substringData(3, 10));
    assertCode(DOMException.INDEX_SIZE_ERR, () -> text.substringData(6, 1));
    assertCode(DOMException.INDEX_SIZE_ERR, () -> text.substringData(-1, 1));
    short readOnly = DOMException.NO_MODIFICATION_ALLOWED_ERR;
    // Each CharacterData method that would change the text, splitText included, fails with
    // NO_MODIFICATION_ALLOWED_ERR.
    assertCode(readOnly, () -> text.setData("x"));
    assertCode(readOnly, () -> text.appendData("x"));
    assertCode(readOnly, () -> text.insertData(0, "x"));
    assertCode(readOnly, () -> text.deleteData(0, 1));
    assertCode(readOnly, () -> text.replaceData(0, 1, "x"));
    assertCode(readOnly, () -> text.splitText(1));
  }

  @Test public void namespaceAndLevelThreeMembersAreNotSupported()
  {
    // Namespace members such as getAttributeNS and level 3 members such as getTextContent answer
    // NOT_SUPPORTED_ERR.
    assertCode(DOMException.NOT_SUPPORTED_ERR, () -> root.getAttributeNS(null, "a"));
    assertCode(DOMException.NOT_SUPPORTED_ERR, () -> root.getTextContent());
  }
}
