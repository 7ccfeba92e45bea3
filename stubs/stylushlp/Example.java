/*
 * Example: plays the host program's part, as in the README. Given an XML file, it opens it
 * through the StylusHlp stand-in and prints each element with its attributes and text through
 * the CX wrappers; given a Java source file, it parses it with CXJParser and prints the errors,
 * the main class and the members of each class.
 */
package stylushlp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import com.obdelor.stylus.CXJParser;

import sun.tools.java.ClassDefinition;

public class Example
{
  public static void main(String[] args) throws Exception
  {
    if (args[0].endsWith(".java"))
    {
      printJava(args[0]);
      return;
    }
    try
    {
      printXml(StylusHlp.open(args[0]).getDocumentElement(), "");
    }
    catch (SAXException e)
    {
      System.out.println("error: " + e.getMessage());
    }
  }

  static void printXml(Node node, String indent)
  {
    if (node instanceof Text)
    {
      String text = ((Text) node).getData().trim();
      if (text.length() > 0) System.out.println(indent + text);
    }
    if (node.getNodeType() != Node.ELEMENT_NODE) return;
    StringBuilder line = new StringBuilder(indent).append('<').append(node.getNodeName());
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      line.append(' ').append(attributes.item(i).getNodeName()).append("=\"").append(attributes.item(i).getNodeValue()).append('"');
    System.out.println(line.append('>'));
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
      printXml(child, indent + "  ");
  }

  static void printJava(String fileName) throws Exception
  {
    String source = new String(Files.readAllBytes(Paths.get(fileName)));
    CXJParser parser = new CXJParser(null, null);
    if (!parser.parseBuffer(source))
    {
      System.out.println("parse failed");
      return;
    }
    for (Object error : parser.getLastErrors()) System.out.println("error " + error);
    System.out.println("main class: " + parser.getMainClsName());
    Set<ClassDefinition> classes = new LinkedHashSet<>();
    int lines = source.split("\n", -1).length;
    for (int line = 1; line <= lines; line++)
    {
      ClassDefinition def = parser.getDefFromWhere(line);
      if (def == null || !classes.add(def)) continue;
      System.out.println("class " + parser.getNameFromDef(def));
      for (Object member : parser.getMembers(def, true)) System.out.println("  " + member);
    }
  }
}
