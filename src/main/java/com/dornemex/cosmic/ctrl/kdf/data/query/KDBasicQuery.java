/*
 * Holds an id and a name fixed at construction, and a column list returned live. KDDataManager
 * fills that list with QueryColumn entries in the order the file gives them.
 */
package com.dornemex.cosmic.ctrl.kdf.data.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata query (table): its ID, its display name and its columns.
 */
public class KDBasicQuery
{
  private String id;
  private String name;
  private List columnList = new ArrayList();

  public KDBasicQuery(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  public String getID()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  /**
   * The columns, a List of QueryColumn.
   */
  public List getColumnList()
  {
    return columnList;
  }
}
