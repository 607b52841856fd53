/*
 * Holds three strings fixed at construction: a column name, plus the source and field it is
 * associated with. There are no setters, and nulls are stored as given.
 */
package com.dornemex.cosmic.ctrl.kdf.data.datasource;

/**
 * A parameter of a data source, bound to a field of an associated source.
 */
public class DSParam
{
  private String colName;
  private String associateSource;
  private String associateField;

  public DSParam(String colName, String associateSource, String associateField)
  {
    this.colName = colName;
    this.associateSource = associateSource;
    this.associateField = associateField;
  }

  public String getColName()
  {
    return colName;
  }

  public String getAssociateSource()
  {
    return associateSource;
  }

  public String getAssociateField()
  {
    return associateField;
  }
}
