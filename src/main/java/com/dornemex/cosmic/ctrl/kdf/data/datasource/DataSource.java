/*
 * Holds an id fixed at construction, a parameter list that is returned live so callers can add
 * DSParam entries to it directly, and an untyped user object that is stored and returned
 * unchanged.
 */
package com.dornemex.cosmic.ctrl.kdf.data.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of a KDF file: its ID, its parameters and the design object attached to it.
 */
public class DataSource
{
  private String id;
  private List params = new ArrayList();
  private Object userObject;

  public DataSource(String id)
  {
    this.id = id;
  }

  public String getID()
  {
    return id;
  }

  /**
   * The parameters, a List of DSParam.
   */
  public List getParams()
  {
    return params;
  }

  public Object getUserObject()
  {
    return userObject;
  }

  public void setUserObject(Object userObject)
  {
    this.userObject = userObject;
  }
}
