/*
 * Checks helper methods and small adapters. It covers method lookup through superclasses, number
 * formatting, stack traces as text, NList, and the two locators that copy a position from a
 * com.icl.saxon tree node or from net.sf.saxon instruction details. Each check works on plain
 * objects built inside the test itself.
 */
package com.obdelor.stylus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.sax.SAXSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The helpers that the native side and the XSLT processors call. */
public class HelpersTest
{
  static class Base { void a(int x) {} }
  static class Sub extends Base { void b() {} }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void methodsAreFoundUpTheSuperclassChain()
  {
    // The lookup climbs from Sub to Base. findMethod also matches the parameter count, so a() with
    // two parameters is not found.
    assertTrue(CXDOMHelper.hasMethod(Sub.class, "a"));
    assertFalse(CXDOMHelper.hasMethod(Sub.class, "c"));
    assertEquals(Base.class, CXDOMHelper.findMethod(Sub.class, "a", 1).getDeclaringClass());
    assertNull(CXDOMHelper.findMethod(Sub.class, "a", 2));
  }

  @Test public void numbersFormatWithGivenOrDefaultSymbols()
  {
    // The characters after the pattern replace the default symbols. Here ',' is the decimal
    // separator and '.' the grouping one, so -1234.5 becomes -1.234,50.
    assertEquals("-1.234,50", CXDOMHelper.formatNumber(-1234.5, "#.##0,00", ',', '.', "inf", '-', "nan", '%', '\u2030', '0', '#', ';'));
    // Without symbols the defaults apply, and the pattern "000" pads 7 to three digits.
    assertEquals("007", CXDOMHelper.formatNumber(7, "000"));
  }

  @Test public void stackTraceAsText()
  {
    String trace = CXDOMHelper.getStackTrace(new IllegalStateException("boom"));
    assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
    assertTrue(trace.contains("at com.obdelor.stylus.HelpersTest"));
  }

  @Test public void locatorsTakeTheLocationOfSaxonNodesAndInstructions() throws Exception
  {
    File xml = tmp.newFile("d.xml");
    Files.write(xml.toPath(), "<?xml version='1.0'?>\n<r/>\n".getBytes());
    com.icl.saxon.tree.TreeBuilder builder = new com.icl.saxon.tree.TreeBuilder();
    // Line numbering must be switched on while the tree is built, or the node carries no line for
    // the locator to copy.
    builder.setLineNumbering(true);
    builder.setNamePool(com.icl.saxon.om.NamePool.getDefaultNamePool());
    com.icl.saxon.tree.DocumentImpl doc =
      (com.icl.saxon.tree.DocumentImpl) builder.build(new SAXSource(new InputSource(xml.toURI().toString())));
    Mini6Locator six = new Mini6Locator();
    six.setLocation((com.icl.saxon.om.NodeInfo) doc.getDocumentElement());
    assertEquals(new File(new java.net.URI(six.getSystemId())), xml);
    assertEquals(2, six.getLineNumber());
    assertEquals(-1, six.getColumnNumber());

    net.sf.saxon.instruct.InstructionDetails details = new net.sf.saxon.instruct.InstructionDetails();
    details.setSystemId("file:/s.xsl");
    details.setLineNumber(12);
    details.setColumnNumber(5);
    Mini8Locator eight = new Mini8Locator();
    // Each of the three values set on the details is expected back unchanged from the locator.
    eight.setLocation(details);
    assertEquals("file:/s.xsl", eight.getSystemId());
    assertEquals(12, eight.getLineNumber());
    assertEquals(5, eight.getColumnNumber());
  }

  @Test public void nListIsASnapshotOfTheChildren() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element parent = doc.createElement("p");
    Element first = (Element) parent.appendChild(doc.createElement("a"));
    parent.appendChild(doc.createElement("b"));
    NList list = new NList(parent);
    // The list was taken while a and b were the children, so removing a and adding c and d leave
    // it unchanged. An index past its two entries gives null.
    parent.removeChild(first);
    parent.appendChild(doc.createElement("c"));
    parent.appendChild(doc.createElement("d"));
    assertEquals(2, list.getLength());
    assertSame(first, list.item(0));
    assertNull(list.item(2));
  }
}
