/*
 * A NodeList snapshot: the node's children are copied into an array at construction, so later
 * additions or removals are not seen. Out-of-range indexes return null.
 */
package com.obdelor.stylus;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NList implements NodeList
{
  public NList(Node theNode)
  {
    NodeList l = theNode.getChildNodes();
    m_nodes = new Node[l.getLength()];
    for ( int i = 0; i < l.getLength(); i++ )
    {
      m_nodes[i] = l.item(i);
    }
  }

  public Node item(int index)
  {
    return index >= 0 && index < m_nodes.length ? m_nodes[index] : null;
  }

  public int getLength()
  {
    return m_nodes.length;
  }

  Node m_nodes[];
}
