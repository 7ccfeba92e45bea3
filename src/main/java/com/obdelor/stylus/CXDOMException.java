/*
 * Passes a DOM error code and message straight to DOMException.
 */
package com.obdelor.stylus;

public class CXDOMException extends org.w3c.dom.DOMException
{
  public CXDOMException(short cause, String message)
  {
    super(cause, message);
  }
}
