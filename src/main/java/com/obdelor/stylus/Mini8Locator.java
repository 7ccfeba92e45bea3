/*
 * Source location copied from a net.sf.saxon instruction's system ID, line and column by
 * setLocation. Before that call the line and column are -1 and the system ID is null. The public
 * ID is always null.
 */
package com.obdelor.stylus;

class Mini8Locator implements javax.xml.transform.SourceLocator
{
  public int getColumnNumber()
  {
    return m_column;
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

  public void setLocation(net.sf.saxon.trace.InstructionInfo ni)
  {
    m_uri    = ni.getSystemId();
    m_line   = ni.getLineNumber();
    m_column = ni.getColumnNumber();
  }

  private int       m_line   = -1;
  private int       m_column = -1;
  private String    m_uri    = null;
}
