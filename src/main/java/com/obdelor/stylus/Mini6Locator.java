/*
 * Source location copied from a com.icl.saxon node's system ID and line by setLocation. Before
 * that call the line is -1 and the system ID is null. The column is always -1 and the public ID is
 * always null.
 */
package com.obdelor.stylus;

class Mini6Locator implements javax.xml.transform.SourceLocator
{
  public int getColumnNumber()
  {
    return -1;
  }

  public int getLineNumber()
  {
    return m_line;
  }

  public String getPublicId()
  {
    return null;
  }

  public String getSystemId()
  {
    return m_uri;
  }

  public void setLocation(com.icl.saxon.om.NodeInfo ni)
  {
    m_uri    = ni.getSystemId();
    m_line   = ni.getLineNumber();
  }

  private int       m_line = -1;
  private String    m_uri  = null;
}
