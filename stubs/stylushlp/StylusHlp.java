/*
 * Stand-in for the host program's native DOM (library StylusHlp, see ../StylusHlp.c): the host's
 * part that opens a document for Java code, and the Java half that does the work of the CX
 * wrappers' native methods on the JDK's own DOM.
 */
package stylushlp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import com.obdelor.stylus.*;

public final class StylusHlp
{
  /** The DOM objects behind the handles that the wrappers hold in objPtr. */
  private static final Map<Integer, Object> objects = new ConcurrentHashMap<>();
  private static final AtomicInteger lastHandle = new AtomicInteger();
  private static final Class<?>[] APIS =
    { Document.class, Element.class, Attr.class, Node.class, NodeList.class, NamedNodeMap.class };

  /** The host's part: opens an XML file as a CXDocument. */
  public static CXDocument open(String fileName) throws Exception
  {
    System.loadLibrary("StylusHlp");
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
    return (CXDocument) wrap(doc, Document.class, "open");
  }

  /** Called by the library for each native method: the DOM method of the same name does the work. */
  static Object call(Object self, String name, Object[] args) throws Throwable
  {
    int handle = self.getClass().getField("objPtr").getInt(self);
    if (name.equals("finalize"))
    {
      objects.remove(handle);
      return null;
    }
    Object target = objects.get(handle);
    for (int i = 0; i < args.length; i++)
      if (args[i] instanceof CXNode) args[i] = objects.get(((CXNode) args[i]).objPtr);
    for (Class<?> api : APIS)
      if (api.isInstance(target))
        for (Method m : api.getMethods())
          if (m.getName().equals(name) && m.getParameterCount() == args.length)
          {
            try
            {
              return wrap(m.invoke(target, args), m.getReturnType(), name);
            }
            catch (InvocationTargetException e)
            {
              throw e.getCause();
            }
          }
    throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR, "Function not supported: " + name);
  }

  /** Wraps a DOM object in the project's class of its kind, under a new handle. */
  private static Object wrap(Object o, Class<?> declared, String name)
  {
    if (o == null || declared.isPrimitive() || declared == String.class) return o;
    int h = lastHandle.incrementAndGet();
    Object w = declared == NodeList.class ? new CXNodeList(h)
      : declared == NamedNodeMap.class ? new CXNodeMap(h)
      : o instanceof Element ? new CXElement(h)
      : o instanceof CDATASection ? new CXCData(h)
      : o instanceof Text ? new CXText(h)
      : o instanceof Comment ? new CXComment(h)
      : o instanceof Attr ? new CXAttribute(h)
      : o instanceof Document ? new CXDocument(h)
      : o instanceof DocumentFragment ? new CXDocumentFragment(h)
      : o instanceof Node ? new CXNode(h) : null;
    if (!declared.isInstance(w))
      throw new CXDOMException(DOMException.NOT_SUPPORTED_ERR, "Function not supported: " + name);
    objects.put(h, o);
    return w;
  }
}
