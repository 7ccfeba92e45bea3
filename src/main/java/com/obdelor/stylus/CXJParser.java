/*
 * Parses Java source with the JDK's sun.tools compiler classes, then answers questions about the
 * result: which class encloses a line, the type of a method argument, and a class's members,
 * imports, superclass and fields. parseBuffer builds fresh environments and a line range for each
 * parsed class, then publishes them together under the object's lock. The synchronized query
 * methods read those shared fields, so the line-based queries need a successful parseBuffer first.
 * Compiler messages arrive through pushError during a parse and become visible through
 * getLastErrors only when that parse succeeds.
 */
package com.obdelor.stylus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import sun.tools.java.ClassDeclaration;
import sun.tools.java.ClassDefinition;
import sun.tools.java.ClassFile;
import sun.tools.java.ClassNotFound;
import sun.tools.java.CompilerError;
import sun.tools.java.Constants;
import sun.tools.java.Environment;
import sun.tools.java.Identifier;
import sun.tools.java.Imports;
import sun.tools.java.MemberDefinition;
import sun.tools.java.Type;
import sun.tools.javac.BatchEnvironment;
import sun.tools.javac.ErrorConsumer;
import sun.tools.javac.SourceClass;
import sun.tools.tree.Statement;

public class CXJParser implements Constants,ErrorConsumer
{ static public boolean debug = false;
  static public void enableTrace(boolean f) { debug = f; }

  static public int getLine(long wl) { return (int) (wl >>>32); }
  static public int getOffSet(long wl) { return (int) (wl & 0x00000000FFFFFFFFL); }
  static public String wheretoString(long where)
  { StringBuffer buffer = new StringBuffer();
    buffer.append(getLine(where));
    return buffer.toString();
  }

  public final static int METHODS = 1;
  public final static int MEMBERS = 2;

  /**
   * Limit on stored messages per parse, checked in pushError.
   */
  protected final static int MAX_ERRORS = 50;

  protected SmartClassPath[] classPaths;
  protected String strSourcePath;
  protected String strBinaryPath;
  protected SmartBatchParser smartBatchParser;
  protected BatchEnvironment env;
  protected Environment toplevelEnv;
  /**
   * One entry per class from the last successful parseBuffer, in parse order, each holding the
   * class and its first and last source lines; the line-based queries scan this array.
   */
  protected SmallCtx[] contexts;
  /**
   * errors is the list published by the last successful parseBuffer, while _errors receives
   * pushError messages for the parse in progress.
   */
  protected Vector errors = new Vector(10);
  protected Vector _errors = new Vector(10);
  protected String mainClassName;
  protected String currentPackage;

  protected int errn;

  /**
   * Defaults: the binary path comes from the env.class.path property or "."; the source path falls
   * back to the binary path; the boot path comes from sun.boot.class.path, then java.class.path,
   * then an empty string.
   */
  protected static SmartClassPath[] classPaths(String sourcePath, String binaryPath, 
                            String bootPath, String extDirs)
  {
    StringBuffer path = new StringBuffer();

    if (binaryPath == null) {
      binaryPath = System.getProperty("env.class.path");
      if (binaryPath == null) binaryPath = ".";
    }


    if (sourcePath == null) {
      sourcePath = binaryPath;
    }

    if (bootPath == null) {
      bootPath = System.getProperty("sun.boot.class.path");
      if (bootPath == null) {
    	bootPath = System.getProperty("java.class.path");
        if (bootPath == null) {
      	  bootPath = "";
        }
      }
    }

    appendPath(path, bootPath);

    if (extDirs == null)
      extDirs = System.getProperty("java.ext.dirs");

    if (extDirs != null) {
      // Each extension directory contributes every .jar file it lists, not the directory itself;
      // names that are not directories add nothing.
      StringTokenizer st = new StringTokenizer(extDirs, File.pathSeparator);
      while (st.hasMoreTokens()) {
	    String extDirName = st.nextToken();
	    File extDir = new File(extDirName);
	    // The separator is appended only to build each jar path; the File object above keeps the
	    // name as given.
	    if (!extDirName.endsWith(File.separator)) {
	      extDirName = extDirName + File.separator;
  	    }
	    if (extDir.isDirectory()) {
	      String[] files = extDir.list();
	      for (int i = 0; i < files.length; i++) {
	        String file = files[i];
	        if (file.endsWith(".jar")) {
	          appendPath(path, extDirName + file);
	        }
	      }
	    }
      }
    }
  
    // The binary path goes last, after the boot and extension entries: boot "/b", one extension
    // directory "/e" holding a.jar and binary "." yield "/b:/e/a.jar:." on a Unix-style system.
    // The array holds the source path first and this combined path second, the order parseBuffer
    // passes to BatchEnvironment.
    appendPath(path, binaryPath);
    SmartClassPath srcClassPath = new SmartClassPath(sourcePath);
    SmartClassPath binClassPath = new SmartClassPath(path.toString());
    SmartClassPath[] results = {srcClassPath, binClassPath};
    return results;
  }

  /**
   * Skips empty entries and puts the separator only between entries, so appending "" and then "x"
   * yields "x" with no leading separator.
   */
  private static void appendPath(StringBuffer path, String entry) {
    if (entry.length() > 0) {
      if (path.length() > 0) {
		path.append(File.pathSeparator);
      }
      path.append(entry);
    }
  }

  /**
   * Records the line range of a class parsed from source at ctx[pos]; for other definitions the
   * slot stays unset. A public class also sets mainClassName and currentPackage, so with several
   * public classes the last one wins.
   */
  private void StoreContext(ClassDefinition cls, SmallCtx[] ctx, int pos)
  {
	  // The Class object is looked up once and cached in the static field shared with getImports.
	  if(sourceClassType == null){sourceClassType = classForName("sun.tools.javac.SourceClass");}
      if(!sourceClassType.isInstance(cls)) return;
	  
      SourceClass scl = (SourceClass) cls;
      ctx[pos] = new SmallCtx();
      ctx[pos].def = cls;
      ctx[pos].begin = getLine(scl.getWhere());
      ctx[pos].end = getLine(scl.getEndPosition());
      if(scl.isPublic()) 
      { mainClassName = getNameFromDef(cls); 
        currentPackage = scl.getImports().getCurrentPackage().toString();
      }
  }

  //-----------------------------------------------------------
  // PUBLIC
  //-----------------------------------------------------------
  public CXJParser(String strSourcePath, String strBinaryPath)
  { this.strSourcePath = strSourcePath;
    this.strBinaryPath = strBinaryPath;
    // Class paths are computed once here and reused by every later parse.
    classPaths = classPaths(strSourcePath, strBinaryPath, null, null);
	end_public_method();
  }

  private void begin_public_method()
  {
  }
   
  private void end_public_method()
  {
  }
  
  /**
   * Returns false if any step throws, leaving the previous parse's contexts, environments and
   * errors in place, since they are replaced only in the synchronized block at the end.
   */
  public boolean parseBuffer(String buf)
  { boolean result = true;
  	begin_public_method();
  	File temp = null;
	try{ 
     ByteArrayInputStream inIO = new ByteArrayInputStream( buf.getBytes() ) ;
     // Passing this as the error consumer routes compiler messages to pushError during the parse.
     BatchEnvironment _env = new BatchEnvironment(System.out,classPaths[0],classPaths[1],this);
     
     // The buffer is also written to a temporary file so the environment gets a real canonical
     // path as its source name, while the parser reads from the in-memory stream.
     temp = File.createTempFile("sstudio", ".java");
     FileOutputStream out = new FileOutputStream (temp);
     try { out.write (buf.getBytes()); } finally { out.close(); }
     Environment currentEnv = new Environment(_env, temp.getCanonicalPath());
     currentEnv.setCharacterEncoding(_env.getCharacterEncoding());
     SmartBatchParser _smartBatchParser = new SmartBatchParser(currentEnv, inIO);
     // Per-parse state is reset before parsing because pushError and StoreContext write to it
     // during and after the parse.
     _errors = new Vector(10);
     errn = 0;
     mainClassName = null;
     currentPackage = null;
     // next line does the actual work of parsing the file
     _smartBatchParser.parseFile();

     // flushErrors delivers any buffered messages to pushError before the collected list is
     // published.
     _env.flushErrors();
     temp.delete();

     Imports imp = _smartBatchParser.getImports();
     Environment _toplevelEnv = imp.newEnvironment(currentEnv);

     try{ inIO.close(); }catch(IOException e){ if(debug){e.printStackTrace();} }
     // cln is the context index; it advances for every class, inner ones included, so ctx has
     // exactly one slot per class the parser returned.
     int cln = 0;
     Enumeration e = _smartBatchParser.getClasses().elements();
     SmallCtx[] ctx = new SmallCtx[_smartBatchParser.getClasses().size()];
     if (e.hasMoreElements()) 
      { ClassDefinition prev, first = (ClassDefinition)e.nextElement();
		StoreContext(first, ctx, cln);
        // The first class must be top-level, because it anchors the dependency ring built below.
        if (first.isInnerClass()) { throw new CompilerError("CompilerError: First class is inner"); }
        prev = first;
        while (e.hasMoreElements()) 
          { ClassDefinition nxt = (ClassDefinition)e.nextElement();
            cln++;
            StoreContext(nxt, ctx, cln);
            // Inner classes keep their context entry but stay out of the dependency links.
            if(nxt.isInnerClass()) continue;
            // Each pair of consecutive top-level classes is linked in both directions.
            prev.addDependency(nxt.getClassDeclaration());
	        nxt.addDependency(prev.getClassDeclaration());
            prev = nxt;
          }
        // Closes the ring by linking the last top-level class back to the first. Example: classes
        // A, A$In and B give A and B linked in the loop, then again here because B is not the
        // first; a single top-level class needs no closing.
        if(prev != first)
	    { prev.addDependency(first.getClassDeclaration());
	      first.addDependency(prev.getClassDeclaration());
	    }
      }
	  // Everything is published together under the object's lock, so synchronized queries never
	  // see a mix of old and new parses.
	  synchronized(this)
      { contexts = ctx; 
	    env = _env;
        smartBatchParser = _smartBatchParser;
        errors = _errors;
        toplevelEnv = _toplevelEnv;
      }
    }
    catch(Throwable t)
    { if(debug){t.printStackTrace();}
      if(temp != null) temp.delete();
      result = false;
    } 
	end_public_method();
    return result;
  }

  /**
   * Parses a file from disk into a new environment without an error consumer. Unlike parseBuffer,
   * it replaces env and toplevelEnv without taking the lock and leaves contexts, errors,
   * mainClassName and currentPackage untouched; it returns false if anything throws.
   */
  public boolean parseFile(String strFileName)
  { boolean result = true;
    begin_public_method();
    try
    {
      File _tempFile = new File(strFileName);
      env = new BatchEnvironment(classPaths[0], classPaths[1]);
      env.parseFile(ClassFile.newClassFile(_tempFile));
      toplevelEnv = (new Imports(env)).newEnvironment(env);
    }
    catch(Throwable t)
    { if(debug){t.printStackTrace();}
      result = false;
    }
    end_public_method();
    return result;
  }

  /**
   * Returns the superclass name only when resolveClass yields its definition, so a superclass
   * available only in binary form gives null.
   */
  public synchronized String getSuperClassFromDef(ClassDefinition cls)
  { begin_public_method();
  	String strResult = null;
	try
	{
	  if((cls != null) && (cls.getSuperClass(env) != null))
	  { ClassDefinition supercls = resolveClass(cls.getSuperClass(env).getName().toString());
	    if(supercls != null) strResult = getNameFromDef(supercls);
	  }
	}
	catch(Throwable e){ if(debug){e.printStackTrace();}}
	end_public_method();
    return strResult;
  }

  /**
   * Looks up a definition first among the classes of the last parse, then through the imports of
   * the top-level environment; the result is non-null only for a context match or a declaration in
   * the parsed state.
   */
  public synchronized ClassDefinition resolveClass(String strName)
  { begin_public_method();
  	ClassDefinition result = null;
	try
	{
  	  // The scan runs from the last context backwards, so a later entry with the same name wins;
  	  // the name must equal the mangled form from getNameFromDef exactly.
  	  if(contexts != null)
	    for(int i = contexts.length - 1; i>=0; i--)
           if((contexts[i].def != null) &&
              getNameFromDef(contexts[i].def).compareTo(strName) == 0) 
		   { end_public_method();
	         return contexts[i].def; // catch method calls of inner classes
           }

      // Without a top-level environment, before any parse or after shutdown, nothing beyond the
      // contexts can be resolved.
      if(toplevelEnv == null) { end_public_method(); return result; }

      // If the imports cannot resolve the name, the catch below resolves it through the batch
      // environment.
      Identifier id = Identifier.lookup(strName);
      try
      { id = toplevelEnv.getImports().resolve(toplevelEnv,id);
      }
      catch(ClassNotFound ex)
      { // fall back to the batch environment
        id = env.resolve(id);
      }
      
      ClassDeclaration ref = toplevelEnv.getClassDeclaration(id);
      if(ref == null) { end_public_method(); return result; }
      int status = ref.getStatus();
      // A declaration whose class was not found is loaded once, and its status is read again
      // afterwards, because loading changes it.
      if(status == CS_NOTFOUND) toplevelEnv.loadDefinition(ref);      
      status = ref.getStatus();
      switch(status){
	    case CS_BINARY:
	    case CS_CHECKED:
	    case CS_COMPILED:
           break;
	    case CS_SOURCE:
	    { ClassFile sourcefile=null;
	      // When the declaration already has a definition, its recorded source file is looked up
	      // in its package; this branch returns null either way.
	      if(ref.getClassDefinition() != null)
	      { try { sourcefile = env.getPackage(ref.getName().getQualifier()).getSourceFile((String) ref.getClassDefinition().getSource()); }
	        catch(IOException e){ if(debug) e.printStackTrace(); }

	        if(sourcefile == null)
	        { String sourceFileName = (String) ref.getClassDefinition().getSource();
	          ClassFile.newClassFile(new File(sourceFileName));
	        }
	        break;
	      }
          // Without a definition, the file is searched by the class's simple name in its package.
          Identifier idfq = ref.getName();
          try { sourcefile = env.getPackage(idfq.getQualifier()).getSourceFile(idfq.getName()); }
          catch(IOException e){ if(debug) e.printStackTrace(); }

	      // When no source file is found, the declaration is reset to not found.
	      if(sourcefile == null) ref.setDefinition(null,CS_NOTFOUND);
	    } break;
        // Only a parsed declaration produces a definition; every other status returns null.
        case CS_PARSED:
        { result = ref.getClassDefinitionNoCheck(env);
        } break;
        case CS_NOTFOUND:
          if(debug)System.out.println("class not found:" + strName );
          break;
        default:
          if(debug) {System.out.print(strName + " status "); System.out.println(status);}
          break;
      }
    }
    catch(Throwable e)
    { if(debug)e.printStackTrace(); 
    }
  	end_public_method();
    return result;
  }

   /**
    * Returns the mangled class name, the form resolveClass matches against, or an empty string for
    * null.
    */
   public synchronized String getNameFromDef(ClassDefinition cls)
   { begin_public_method();
     String result = new String();
     if (cls != null) result = Type.mangleInnerType(cls.getName()).toString();
     end_public_method();
     return result;
  }

  // get the class definition in the smallest scope, the last one found is for the
  // deepest class in case of nested classes
  public synchronized ClassDefinition getDefFromWhere(long where)
  { begin_public_method();
  	ClassDefinition def = null;
  	for(int i =0; i<contexts.length; i++)
     { if((where >= contexts[i].begin) && (where <= contexts[i].end))
         def = contexts[i].def;
       else if(where < contexts[i].begin)
         break;
     }
	end_public_method();
    return def;
  }

  // set the class definition on nested classes
  public synchronized void setDefFromWhere(ClassDefinition cd, long where)
  { begin_public_method();
	for(int i =0; i<contexts.length; i++)
     { if((where >= contexts[i].begin) && (where <= contexts[i].end))
         contexts[i].def = cd;
       else if(where < contexts[i].begin)
         break;
     }
	end_public_method();
  }
  
  /**
   * Returns the class name of the argument named varname in the method enclosing line where, or
   * the enclosing class name for "this" when no argument matches; a negative line or any failure
   * yields an empty string. func must have at least one slot, which receives the printed method
   * body.
   */
  public synchronized String getTypeFromWhere(String varname, long where, String[] func)
  { begin_public_method();
   	String clname = "";
    if(where < 0) { return clname; }
	try
    { ClassDefinition cls = getDefFromWhere(where);
	  if(cls == null) { end_public_method(); return clname; }
       // we're looking for method or constructor with the most recent where
       MemberDefinition mf, mbr = null; 
       Object o;
       int maxDecl = 0;
       for (mf = cls.getFirstMember(); mf != null; mf = mf.getNextMember()) 
       { if(mf.isMethod() || mf.isConstructor()) { int decl = getLine(mf.getWhere()); if(decl > maxDecl) { maxDecl = decl; if(where >= decl) mbr = mf; }}
       }
       if(mbr != null && (mbr.isMethod() || mbr.isConstructor()))
       { Vector nm = mbr.getArguments();
         Type[] tp = mbr.getType().getArgumentTypes();
         if(nm != null)
         { // print the method body into func[0], then look the name up among the arguments
           Statement s = (Statement) mbr.getValue();
           ByteArrayOutputStream bout= new ByteArrayOutputStream();
           PrintStream out= new PrintStream(bout);
           s.print(out);
           func[0] = bout.toString();
           // Arguments are tried from last to first, and the first name match ends the search. For
           // types such as int, getClassName throws CompilerError and the type's own string form
           // is used.
           for(int k = nm.size()-1; k >=0; k--)
           {  if((o = nm.get(k)) != null && o.toString().compareTo(varname) == 0)
              { try
                { clname = tp[k].getClassName().toString(); }
                catch(CompilerError e)
                { clname = tp[k].toString(); }
                break;
              }
           }

           // The "this" fallback applies only when the method has an argument list.
           if(clname.length() == 0 && varname.compareTo("this") == 0)
           { clname = getNameFromDef(cls);
           }
         }
       } 
    }
    catch(Throwable e){if(debug){e.printStackTrace();}}
	end_public_method();
    return clname;
  }

  /**
   * A non-negative where takes priority: the class at that line is returned and clsname and cls
   * are ignored. Otherwise cls is returned as given or, when it is null, the class resolved from
   * clsname.
   */
  public synchronized ClassDefinition getClsDefFromWhere(String clsname, ClassDefinition cls, long where)
  { begin_public_method();
  	ClassDefinition resp = null;
    try
    { if(where > -1){ end_public_method(); return getDefFromWhere(where); }
      resp = cls;
      if(resp == null)
      { resp = resolveClass(clsname);
        if(resp == null) { end_public_method(); return resp; }
      }
    }
    catch(Throwable e){ if(debug){e.printStackTrace();}}
	end_public_method();
    return resp;
  }

  /**
   * Lists each member as text: the modifier string, a space if there are modifiers, then the
   * member's own string form. Inner classes, initializers and constructors are always left out,
   * and abstract members are left out unless includeAbstractMeths is set; a null class gives an
   * empty array.
   */
  public synchronized Object[] getMembers(ClassDefinition cls, boolean includeAbstractMeths)
  { begin_public_method();
  	ArrayList resp = new ArrayList();
    try
    { if(cls == null) { end_public_method(); return resp.toArray(); }
       MemberDefinition mf;
       for (mf = cls.getFirstMember(); mf != null; mf = mf.getNextMember()) 
       { if(mf.isInnerClass()||mf.isInitializer()||mf.isConstructor()||(mf.isAbstract() && !includeAbstractMeths)) continue; // skip abstract
 		   StringBuffer buffer = new StringBuffer();
            if(Modifier.toString(mf.getModifiers()).length() > 0)
		 	   buffer.append(Modifier.toString(mf.getModifiers()) + " ");
           buffer.append(mf);
           resp.add(buffer.toString());
       }
    }
    catch(Throwable e){ if(debug){e.printStackTrace();}}
	end_public_method();
    return resp.toArray();
  }  

  /**
   * Lazily loaded Class for SourceClass, shared by StoreContext and getImports for instance
   * checks.
   */
  static Class sourceClassType;
    
  /**
   * Returns imported packages as "name.*", followed by single imported classes. A class that does
   * not resolve or did not come from source gives an empty array, since isInstance is false for
   * null; null is returned only when something throws.
   */
  public synchronized Object[] getImports(String strClassName) 
  { try
    { ClassDefinition cls = resolveClass(strClassName);
	  ArrayList arr = new ArrayList();
	  if(sourceClassType == null){sourceClassType = classForName("sun.tools.javac.SourceClass");}
      if(sourceClassType.isInstance(cls))
      { List imp = ((SourceClass)cls).getImports().getImportedPackages();
  	    if(imp != null)
  	      for (int i = 0; i < imp.size(); i++) 
	  	  { arr.add(imp.get(i)+ ".*");
	      }   

	    imp = ((SourceClass)cls).getImports().getImportedClasses();
  	    if(imp != null)
  	      for (int i = 0; i < imp.size(); i++) 
	  	  { arr.add(imp.get(i));
	      }   
	    
	  }
	 return arr.toArray();
	}
	catch(Throwable e){if(debug)e.printStackTrace(); }
	return null;
  }
	
  // should resolve the name in case that name is an alias
  public synchronized String resolveName(String clss, String var, long where)
  { begin_public_method();
    // Looks var up as a field through the resolved class's context and returns that field's name;
    // if the class does not resolve or the field is missing, the exception is caught and the empty
    // string is returned.
    String resp = new String();
    try
    { resp = (resolveClass(clss).getClassContext().getLocalField(Identifier.lookup(var))).getName().toString(); 
    }
    catch(Throwable e){if(debug)e.printStackTrace(); }
    end_public_method();
    return resp;
  }	

  /**
   * Shuts down and drops both environments; afterwards resolveClass can still match contexts, but
   * nothing else, until the next parse.
   */
  public synchronized void shutdown()
  { if (env != null) { env.shutdown(); env = null;}
    if (toplevelEnv != null) { toplevelEnv.shutdown(); toplevelEnv = null;}
  }
  
  public void pushError(String where, int nLine, String strMessage, String strText, String strPointer)
  {
  	try
  	{
	  // The check runs before the increment, so errn values 0 through 50 pass and a parse keeps at
	  // most 51 messages.
	  if(errn > MAX_ERRORS) return;
  	  errn++;
      StringBuffer buffer = new StringBuffer();
	  buffer.append(":");
      buffer.append(nLine);
	  buffer.append(":");
      buffer.append(strPointer.length());
	  buffer.append(":");
      buffer.append(strMessage);
      _errors.add(buffer.toString());
  	}
  	catch(Throwable e){ if(debug){e.printStackTrace();}}
  }
  
  /**
   * Returns the messages of the last successful parseBuffer, not those of a failed or ongoing one.
   */
  public Object[] getLastErrors()
  { Object[] results = null;
    try{ results = errors.toArray(); }
  	catch(Throwable e){ if(debug){e.printStackTrace();}}
    return results;
  }
  
  public String getCurrentPackage()
  { return currentPackage;
  }

  /**
   * Qualifies the main class name with the current package when it does not already start with it:
   * package "p" and name "Foo" give "p.Foo", while "p.Foo" stays as it is.
   */
  public String getMainClsName()
  { if(currentPackage != null && currentPackage.length() > 0 &&
       !mainClassName.startsWith(currentPackage))
      return currentPackage + "." + mainClassName; 
    return mainClassName;
  }
 
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked exception handling.
     */
    static Class classForName(String className) {
    	  try {
	        return Class.forName(className);
          } catch (ClassNotFoundException e) {
		        throw new NoClassDefFoundError(e.getMessage());
	      }
    }
    
}
