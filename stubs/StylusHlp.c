/*
 * Stand-in for the host program's native library StylusHlp, which holds the host's own DOM.
 * Every native method of the CX wrappers is handed on to the Java half, stylushlp.StylusHlp:
 * the receiver, the method's name and its arguments, boxed; what comes back is unboxed.
 */
#include <jni.h>

static jobject call(JNIEnv *env, jobject self, const char *name, int n, jobject a, jobject b)
{
  jclass host = (*env)->FindClass(env, "stylushlp/StylusHlp");
  if (host == NULL) return NULL;
  jmethodID m = (*env)->GetStaticMethodID(env, host, "call",
    "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
  jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
  if (n > 0) (*env)->SetObjectArrayElement(env, args, 0, a);
  if (n > 1) (*env)->SetObjectArrayElement(env, args, 1, b);
  return (*env)->CallStaticObjectMethod(env, host, m, self, (*env)->NewStringUTF(env, name), args);
}

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue v)
{
  jclass c = (*env)->FindClass(env, cls);
  return (*env)->CallStaticObjectMethodA(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), &v);
}

/* A null result (or a pending exception) unboxes to 0. */
#define UNBOX(T, CALL, M, SIG) \
  static T M(JNIEnv *env, jobject o) \
  { return o == NULL ? 0 : (*env)->CALL(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), #M, SIG)); }
UNBOX(jshort, CallShortMethod, shortValue, "()S")
UNBOX(jboolean, CallBooleanMethod, booleanValue, "()Z")
UNBOX(jint, CallIntMethod, intValue, "()I")

#define FN(R, C, M) JNIEXPORT R JNICALL Java_com_obdelor_stylus_##C##_##M
#define O0(C, M) FN(jobject, C, M)(JNIEnv *env, jobject s) { return call(env, s, #M, 0, NULL, NULL); }
#define O1(C, M) FN(jobject, C, M)(JNIEnv *env, jobject s, jobject a) { return call(env, s, #M, 1, a, NULL); }
#define O2(C, M) FN(jobject, C, M)(JNIEnv *env, jobject s, jobject a, jobject b) { return call(env, s, #M, 2, a, b); }
#define V0(C, M) FN(void, C, M)(JNIEnv *env, jobject s) { call(env, s, #M, 0, NULL, NULL); }
#define V1(C, M) FN(void, C, M)(JNIEnv *env, jobject s, jobject a) { call(env, s, #M, 1, a, NULL); }
#define V2(C, M) FN(void, C, M)(JNIEnv *env, jobject s, jobject a, jobject b) { call(env, s, #M, 2, a, b); }

V0(CXNode, finalize)
O0(CXNode, getNodeName)
O0(CXNode, getNodeValue)
V1(CXNode, setNodeValue)
FN(jshort, CXNode, getNodeType)(JNIEnv *env, jobject s) { return shortValue(env, call(env, s, "getNodeType", 0, NULL, NULL)); }
O0(CXNode, getParentNode)
O0(CXNode, getChildNodes)
O0(CXNode, getFirstChild)
O0(CXNode, getLastChild)
O0(CXNode, getPreviousSibling)
O0(CXNode, getNextSibling)
O0(CXNode, getAttributes)
O0(CXNode, getOwnerDocument)
O2(CXNode, insertBefore)
O2(CXNode, replaceChild)
O1(CXNode, removeChild)
O1(CXNode, appendChild)
FN(jboolean, CXNode, hasChildNodes)(JNIEnv *env, jobject s) { return booleanValue(env, call(env, s, "hasChildNodes", 0, NULL, NULL)); }
FN(jobject, CXNode, cloneNode)(JNIEnv *env, jobject s, jboolean deep)
{ jvalue v; v.z = deep; return call(env, s, "cloneNode", 1, box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v), NULL); }

FN(jboolean, CXAttribute, getSpecified)(JNIEnv *env, jobject s) { return booleanValue(env, call(env, s, "getSpecified", 0, NULL, NULL)); }

O0(CXDocument, getDoctype)
O0(CXDocument, getImplementation)
O0(CXDocument, getDocumentElement)
O1(CXDocument, createElement)
O0(CXDocument, createDocumentFragment)
O1(CXDocument, createTextNode)
O1(CXDocument, createComment)
O1(CXDocument, createCDATASection)
O2(CXDocument, createProcessingInstruction)
O1(CXDocument, createAttribute)
O1(CXDocument, createEntityReference)

O1(CXElement, getAttribute)
V2(CXElement, setAttribute)
V1(CXElement, removeAttribute)
O1(CXElement, getAttributeNode)
O1(CXElement, setAttributeNode)
O1(CXElement, removeAttributeNode)
O1(CXElement, getElementsByTagName)
V0(CXElement, normalize)

#define ITEM(C) FN(jobject, C, item)(JNIEnv *env, jobject s, jint i) \
  { jvalue v; v.i = i; return call(env, s, "item", 1, box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v), NULL); }
#define LENGTH(C) FN(jint, C, getLength)(JNIEnv *env, jobject s) { return intValue(env, call(env, s, "getLength", 0, NULL, NULL)); }
ITEM(CXNodeList)
LENGTH(CXNodeList)

O1(CXNodeMap, getNamedItem)
O1(CXNodeMap, setNamedItem)
O1(CXNodeMap, removeNamedItem)
ITEM(CXNodeMap)
LENGTH(CXNodeMap)
