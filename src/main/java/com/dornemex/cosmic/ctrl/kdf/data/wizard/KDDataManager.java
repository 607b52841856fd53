/*
 * Reads the metadata file with JDOM. The file's path is set by setMetaFile, and its parsed result
 * is cached as a QueryDir until the next setMetaFile call. Each Query child of the root becomes a
 * KDBasicQuery, and each of its Column children becomes a QueryColumn, in document order.
 */
package com.dornemex.cosmic.ctrl.kdf.data.wizard;

import com.dornemex.cosmic.ctrl.kdf.data.query.KDBasicQuery;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryColumn;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryDir;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Loads the tables and columns of a KDM metadata file:
 * <pre>
 * &lt;KDM&gt;
 *   &lt;Query id="T_SAL_ORDER" name="Orders"&gt;
 *     &lt;Column name="Amount" formula="FAMOUNT"/&gt;
 *   &lt;/Query&gt;
 * &lt;/KDM&gt;
 * </pre>
 */
public class KDDataManager
{
  private String metaFile;
  private QueryDir dirSystem;

  public void setMetaFile(String metaFile)
  {
    this.metaFile = metaFile;
    // Clearing the cache makes the next getDirSystem call re-read the new file instead of
    // returning the old file's queries.
    this.dirSystem = null;
  }

  /**
   * The queries of the metadata file, read on the first call after setMetaFile.
   *
   * @throws IllegalStateException when the file cannot be read
   */
  public QueryDir getDirSystem()
  {
    if (dirSystem == null)
    {
      Document doc;
      try
      {
        doc = new SAXBuilder().build(new File(metaFile));
      }
      catch (JDOMException | IOException e)
      {
        // The cache stays null on failure, so the next call tries to read the file again.
        throw new IllegalStateException("Cannot read the metadata file " + metaFile, e);
      }
      QueryDir dir = new QueryDir();
      Iterator itQ = doc.getRootElement().getChildren("Query").iterator();
      while (itQ.hasNext())
      {
        Element nodeQ = (Element)itQ.next();
        // JDOM returns null for a missing attribute, so a query without an id ends up in the map
        // under a null key.
        KDBasicQuery query = new KDBasicQuery(nodeQ.getAttributeValue("id"), nodeQ.getAttributeValue("name"));
        Iterator itC = nodeQ.getChildren("Column").iterator();
        while (itC.hasNext())
        {
          Element nodeC = (Element)itC.next();
          query.getColumnList().add(new QueryColumn(nodeC.getAttributeValue("name"), nodeC.getAttributeValue("formula")));
        }
        // Queries that share an id replace one another, so only the last one in the file is kept.
        dir.addQuery(query);
      }
      // The cache is assigned only after the whole file has been read, so a failure part-way
      // through never leaves a half-filled directory cached.
      dirSystem = dir;
    }
    return dirSystem;
  }
}
