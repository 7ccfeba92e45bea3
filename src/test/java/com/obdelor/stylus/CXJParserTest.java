/*
 * Checks CXJParser on a fixed source, with the line number of each source line noted beside it.
 * The tests cover error reporting, finding classes by name and by line, listing members and
 * imports, and the type of a name at a given line. Every test except the file test parses through
 * parsed(), which first asserts that parseBuffer succeeded.
 */
package com.obdelor.stylus;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.tools.java.ClassDefinition;

public class CXJParserTest
{
  static final String SOURCE =
      "package p.q;\n"                  // 1
    + "import java.util.*;\n"           // 2
    + "import java.io.File;\n"          // 3
    + "class A {}\n"                    // 4
    + "public class B extends A {\n"    // 5
    + "  int x;\n"                      // 6
    + "  abstract void g();\n"          // 7
    + "  B() {}\n"                      // 8
    + "  static {}\n"                   // 9
    + "  class Inner {\n"               // 10
    + "    int y;\n"                    // 11
    + "  }\n"                           // 12
    + "  void f(String s, int n) {\n"   // 13
    + "    int z = n;\n"                // 14
    + "  }\n"                           // 15
    + "}\n";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Both constructor arguments are null, and the tests show the parser working without them.
   */
  private final CXJParser parser = new CXJParser(null, null);

  private CXJParser parsed()
  {
    assertTrue(parser.parseBuffer(SOURCE));
    return parser;
  }

  @Test public void parseBufferKeepsTheErrorsOfBrokenSourceOnly()
  {
    assertEquals(0, parsed().getLastErrors().length);
    // parseBuffer still returns true on broken source and keeps each error as
    // ":line:column:message". Another parser parses good source before the errors are read, and
    // the asserts show this parser's errors are unchanged by it.
    assertTrue(parser.parseBuffer("class C { void f( { }"));
    assertTrue(new CXJParser(null, null).parseBuffer(SOURCE));
    assertArrayEquals(new Object[] { ":1:19:Type expected.", ":1:22:'}' expected." }, parser.getLastErrors());
  }

  @Test public void mainClassCarriesItsPackageOnce()
  {
    // The main class is the public class B, qualified with its package exactly once.
    assertEquals("p.q.B", parsed().getMainClsName());
    assertEquals("p.q", parser.getCurrentPackage());
  }

  @Test public void classesResolveByNameAndByLine()
  {
    ClassDefinition b = parsed().resolveClass("p.q.B");
    assertEquals("p.q.B", parser.getNameFromDef(b));
    assertNull(parser.resolveClass("p.q.Nope"));
    assertEquals("p.q.A", parser.getNameFromDef(parser.getDefFromWhere(4)));
    assertSame(b, parser.getDefFromWhere(6));
    assertEquals("p.q.B$Inner", parser.getNameFromDef(parser.getDefFromWhere(11)));
    assertSame(b, parser.getClsDefFromWhere("p.q.A", null, 6));
    ClassDefinition a = parser.getClsDefFromWhere("p.q.A", null, -1);
    assertEquals("p.q.A", parser.getNameFromDef(a));
    parser.setDefFromWhere(a, 11);
    assertSame(a, parser.getDefFromWhere(11));
  }

  @Test public void membersLeaveOutInnerClassesInitializersConstructorsAndOnRequestAbstracts()
  {
    ClassDefinition b = parsed().resolveClass("p.q.B");
    // Members come in source order, with Inner, the static initializer and the constructor left
    // out, and with parameter names dropped. Passing false also leaves out the abstract g().
    assertArrayEquals(new Object[] { "int x", "abstract void g()", "void f(String, int)" }, parser.getMembers(b, true));
    assertArrayEquals(new Object[] { "int x", "void f(String, int)" }, parser.getMembers(b, false));
  }

  @Test public void importsListPackagesFirst()
  {
    // java.lang.* comes first although the source never imports it, followed by the source's
    // imports in order.
    assertEquals("[java.lang.*, java.util.*, java.io.File]", Arrays.toString(parsed().getImports("p.q.B")));
  }

  @Test public void typeOfAnArgumentAtALine()
  {
    String[] func = new String[1];
    assertEquals("int", parsed().getTypeFromWhere("n", 14, func));
    assertTrue(func[0], func[0].contains("z"));
    assertEquals("String", parser.getTypeFromWhere("s", 14, func));
    assertEquals("p.q.B", parser.getTypeFromWhere("this", 14, func));
    assertEquals("", parser.getTypeFromWhere("nothing", 14, func));
  }

  @Test public void superClassOfAParsedClass()
  {
    assertEquals("p.q.A", parsed().getSuperClassFromDef(parser.resolveClass("p.q.B")));
  }

  @Test public void parseFileMakesItsClassResolvable() throws Exception
  {
    File source = new File(tmp.newFolder("p"), "D.java");
    Files.write(source.toPath(), "package p;\npublic class D { int k; }\n".getBytes());
    // parseFile reads the source from disk; a missing file gives false rather than an exception.
    assertTrue(parser.parseFile(source.getPath()));
    assertEquals("p.D", parser.getNameFromDef(parser.resolveClass("p.D")));
    assertFalse(parser.parseFile(new File(tmp.getRoot(), "Missing.java").getPath()));
  }
}
