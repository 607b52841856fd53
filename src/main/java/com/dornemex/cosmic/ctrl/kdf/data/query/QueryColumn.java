/*
 * Holds a column's name and formula exactly as read from the Column element's attributes; either
 * one may be null.
 */
package com.dornemex.cosmic.ctrl.kdf.data.query;

/**
 * A column of a metadata query: its display name and the formula behind it.
 */
public class QueryColumn
{
  private String name;
  private String formula;

  public QueryColumn(String name, String formula)
  {
    this.name = name;
    this.formula = formula;
  }

  public String getName()
  {
    return name;
  }

  public String getFormula()
  {
    return formula;
  }
}
