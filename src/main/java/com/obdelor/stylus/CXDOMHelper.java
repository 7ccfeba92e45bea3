/*
 * Holds reflection and formatting helpers. It looks up methods by name by walking up the
 * superclass chain, formats decimal numbers from a pattern with optional explicit symbols, and
 * captures a stack trace as a string.
 */
package com.obdelor.stylus;

import java.lang.reflect.Method;

public class CXDOMHelper
{
  /**
   * Matches by name alone across the declared methods of any access, from the given class up to
   * Object. A null class gives false.
   */
  static boolean hasMethod(Class objClass, String methName)
  {
    boolean ret = false;

    while (objClass != null)
    {
      Method methList[] = objClass.getDeclaredMethods();
      for (int i=0; i<methList.length; i++)
      {
        if (methList[i].getName().compareTo( methName ) == 0)
        {
          ret = true;
          break;
        }
      }

      if (ret)
      {
        break;
      }

      objClass = objClass.getSuperclass();
    }

    return ret;
  }

  /**
   * Returns the first declared method with that name and parameter count, searching subclasses
   * before superclasses. Among overloads with equal counts, the choice depends on
   * getDeclaredMethods order, which is unspecified.
   */
  static Method findMethod(Class objClass, String methName, int params)
  {
    while (objClass != null)
    {
      Method methList[] = objClass.getDeclaredMethods();
      for (int i=0; i<methList.length; i++)
      {
        if (methList[i].getName().compareTo( methName ) == 0)
        {
          if ( methList[i].getParameterTypes().length == params )
          {
            return methList[i];
          }
        }
      }

      objClass = objClass.getSuperclass();
    }

    return null;
  }

  // formats a number with a localized pattern and explicitly given symbols
  static String formatNumber(double inNum, String patern, char decimal, char gruping,
                 String infinit, char minus, String nan, char percent, char perm,
                 char zeroD, char digit, char patSep )
  {
    java.text.DecimalFormatSymbols dfs = new java.text.DecimalFormatSymbols();

    dfs.setDecimalSeparator(decimal);
    dfs.setGroupingSeparator(gruping);
    dfs.setInfinity(infinit);
    dfs.setMinusSign(minus);
    dfs.setNaN(nan);
    dfs.setPercent(percent);
    dfs.setPerMill(perm);
    dfs.setZeroDigit(zeroD);
    dfs.setDigit(digit);
    dfs.setPatternSeparator(patSep);

    java.text.DecimalFormat df = new java.text.DecimalFormat();
    df.setDecimalFormatSymbols(dfs);
    // A localized pattern is written in the symbols just set. With ',' as the decimal separator
    // and '.' for grouping, the pattern "#.##0,00" formats 1234.5 as "1.234,50".
    df.applyLocalizedPattern(patern);

    return(df.format(inNum));
  }

  static String formatNumber(double inNum, String patern)
  {
    java.text.DecimalFormat df = new java.text.DecimalFormat(patern);
    return(df.format(inNum));
  }


  static String getStackTrace(Throwable e)
    {
      java.io.StringWriter sw = new java.io.StringWriter();
      java.io.PrintWriter  pw = new java.io.PrintWriter(sw);

      e.printStackTrace(pw);

      return sw.toString();
    }
}
