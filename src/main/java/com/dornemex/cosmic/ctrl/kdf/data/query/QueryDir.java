/*
 * Keeps queries in a HashMap keyed by getID. A later query with the same id replaces the earlier
 * one, and getQueryMap returns the live map.
 */
package com.dornemex.cosmic.ctrl.kdf.data.query;

import java.util.HashMap;

/**
 * A directory of metadata queries, keyed by query ID.
 */
public class QueryDir
{
  private HashMap queryMap = new HashMap();

  public void addQuery(KDBasicQuery query)
  {
    queryMap.put(query.getID(), query);
  }

  public HashMap getQueryMap()
  {
    return queryMap;
  }
}
