/*
 * Presents a natively backed node's value as read-only DOM character data. Reads go through
 * getNodeValue, and length and substrings are computed from that string. Every mutator throws
 * NO_MODIFICATION_ALLOWED_ERR.
 */
package com.obdelor.stylus;

public class CXCharacterData extends CXNode implements org.w3c.dom.CharacterData {

  public CXCharacterData(int objPtr)
  {
    super(objPtr);
  }

  public String getData()
    throws org.w3c.dom.DOMException
  {
    return getNodeValue();
  }

  public void setData(java.lang.String data)
    throws org.w3c.dom.DOMException
  {
    // Writes are refused because the node is treated as read only, and the other mutators below
    // refuse in the same way.
    throw new CXDOMException(org.w3c.dom.DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal function call on read only node: setData");
  }

  public int getLength()
  {
    // Counts the UTF-16 chars of the current value, which is fetched again on each call.
    return new StringBuffer(getData()).length();
  }

  public String substringData(int offset, int count)
    throws org.w3c.dom.DOMException
  {
    // An offset equal to the length, as on an empty value, gives an empty string.
    int strLen = getLength();

    // verify args match spec
    if ( offset < 0 || offset > strLen || count < 0)
    {
      throw new CXDOMException(org.w3c.dom.DOMException.INDEX_SIZE_ERR, "Index out of range in substringData");
    }

    // a count reaching past the end returns everything up to the end
    int end = offset + Math.min(count, strLen - offset);

    // For a value of length 5, offset 3 and count 10 give end = 3 + min(10, 2) = 5, so the last
    // two chars are returned. The min also keeps a huge count from overflowing offset + count.
    return (new StringBuffer(getData()).substring(offset, end));
  }

  public void appendData(java.lang.String arg)
    throws org.w3c.dom.DOMException
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal function call on read only node: appendData");
  }

  public void insertData(int offset, java.lang.String arg)
    throws org.w3c.dom.DOMException
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal function call on read only node: insertData");
  }

  public void deleteData(int offset, int count)
    throws org.w3c.dom.DOMException
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal function call on read only node: deleteData");
  }

  public void replaceData(int offset, int count, java.lang.String arg)
    throws org.w3c.dom.DOMException
  {
    throw new CXDOMException(org.w3c.dom.DOMException.NO_MODIFICATION_ALLOWED_ERR, "Illegal function call on read only node: replaceData");
  }
}
