/*
 * Pairs an index with a counter that starts at one.
 */
package com.obdelor.stylus;

class CProfilerStackEle
{
  public CProfilerStackEle(int index)
  { m_nCounter = 1;
    m_nIndex = index;
  }

  public int    m_nCounter;
  public int    m_nIndex;
}
