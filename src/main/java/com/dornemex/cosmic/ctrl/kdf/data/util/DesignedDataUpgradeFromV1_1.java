/*
 * Upgrades version 1.1 report files by rebuilding each designed query from the old form XML into a
 * new DesignedDataSource element, attaching it to the matching data source and then relabelling
 * the file version. Field references written with display names are rewritten to their formulas
 * through two lookup maps built from a system query directory, which must be set before any
 * conversion. transer(KDF) drives the work one QueryObject at a time: it rebuilds the maps, then
 * parseQuery assembles columns, subqueries, filters, joins, sorts, group and params. Columns are
 * parsed first so that the aliases they add are known to the later parts. A small Swing window
 * lets a user pick a metadata XML file, list source files and convert each one into a sibling file
 * ending in _V31.kdf.
 */
package com.dornemex.cosmic.ctrl.kdf.data.util;

import com.dornemex.cosmic.ctrl.common.LanguageManager;
import com.dornemex.cosmic.ctrl.common.ui.WindowUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DSParam;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DataSource;
import com.dornemex.cosmic.ctrl.kdf.data.query.KDBasicQuery;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryColumn;
import com.dornemex.cosmic.ctrl.kdf.data.query.QueryDir;
import com.dornemex.cosmic.ctrl.kdf.data.wizard.KDDataManager;
import com.dornemex.cosmic.ctrl.kdf.util.Base64;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDF;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDFException;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDFXmlReader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jdom.Element;

public class DesignedDataUpgradeFromV1_1
{
  /**
   * Data sources of the file being converted; set by transer(KDF) and searched by getDataSource
   * both to attach each rebuilt query and to read parameter associations.
   */
  private DataSource[] dataSources;
  /**
   * Maps each system query name to its ID; rebuilt for every QueryObject and used by
   * parseSubQuerys to resolve table names.
   */
  private HashMap allMetaTable;
  /**
   * Maps a display reference such as [Orders].[Amount] to its formula form such as [Orders].[AMT];
   * filled by cacheAllSubQuerysAndField, extended by parseColumns and read by replaceFieldsZh2En.
   */
  private HashMap allMetaField;

  /**
   * Source of the query names, IDs and columns; it must be set by the constructor, the setter or
   * the KDM button before transer runs, because the map rebuild reads it.
   */
  private QueryDir sysQueryDir;

  public DesignedDataUpgradeFromV1_1(){}

  public DesignedDataUpgradeFromV1_1(QueryDir _sysQueryDir)
  {
    setSysQueryDir(_sysQueryDir);
  }

  /**
   * Loads the source file, converts it in memory and writes it to tarKDF only when the conversion
   * returns true, so a file that is not version 1.1 produces no output file.
   */
  public boolean transer(String srcKDF, String tarKDF)
    throws KDFException, MetaFileNotMatchingException
  {
    KDF kdf = null;
    try
    {
      // KDFException and MetaFileNotMatchingException reach the caller, which reports their
      // message. Any other exception is caught here and gives false, which the Translate button
      // reports as a wrong version or incorrect information.
      kdf = new KDF(srcKDF, true);
      if (!transer(kdf))
        return false;

      kdf.saveToFile(tarKDF);
      return true;
    }
    catch (KDFException | MetaFileNotMatchingException e) {
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns false without changes when the version is not exactly 1.1. Throws KDFException when
   * the designed form or its QueryObjects node is absent, and MetaFileNotMatchingException when a
   * table name is not in the metadata.
   */
  public boolean transer(KDF kdf)
    throws KDFException, MetaFileNotMatchingException
  {
    if (!"1.1".equals(kdf.getVersion()))
      return false;

    this.dataSources = kdf.getDataSources();

    // The Form's user object is read as the parsed designed form element; a null one stops the
    // upgrade with a localized message.
    Element designedForm = (Element)kdf.getForm("Form").getUserObject();
    if (designedForm == null)
      throw new KDFException(getMLS("noDesignedForm", "KDF(V1.1)中找不到<DesignedForm>节点，不能正确从1.1版本升级。"));

    Element qos = designedForm.getChild("QueryObjects", KDFXmlReader.NS_FORM);
    if (qos == null)
      throw new KDFException(getMLS("noQueryObjects", "KDF(V1.1)中找不到数据源设计信息<QueryObjects>节点，不能正确从1.1版本升级。"));

    Iterator it = qos.getChildren("QueryObject", KDFXmlReader.NS_FORM).iterator();
    while (it.hasNext())
    {
      // The maps are rebuilt before each query because parseColumns adds entries to allMetaField,
      // so aliases from one query do not carry over into the next.
      cacheAllSubQuerysAndField();
      Element qo = (Element)it.next();
      Element designedDS = parseQuery(qo);
      // The QueryObject's Name is matched against data source IDs. A query with no matching data
      // source is still parsed, and can still throw, but its result is dropped.
      DataSource ds = getDataSource(getChildText_Name(qo));
      if (ds != null)
        ds.setUserObject(designedDS);
    }

    // The new version is set only after every query has converted, so an exception leaves the
    // in-memory version at 1.1.
    kdf.setVersion("3.101");
    return true;
  }

  private String getChildText_Name(Element node)
  {
    return node.getChildText("Name", KDFXmlReader.NS_FORM);
  }

  private String getChildText_Text(Element node)
  {
    return node.getChildText("Text", KDFXmlReader.NS_FORM);
  }

  /**
   * Fills both maps from every query in sysQueryDir. For a query named Orders with a column Amount
   * whose formula is AMT, allMetaTable gets Orders mapped to its ID and allMetaField gets
   * [Orders].[Amount] mapped to [Orders].[AMT].
   */
  private void cacheAllSubQuerysAndField()
  {
    this.allMetaTable = new HashMap();
    this.allMetaField = new HashMap();

    HashMap sysQuerys = this.sysQueryDir.getQueryMap();
    Iterator itQK = sysQuerys.keySet().iterator();
    while (itQK.hasNext())
    {
      KDBasicQuery bQ = (KDBasicQuery)sysQuerys.get(itQK.next());
      this.allMetaTable.put(bQ.getName(), bQ.getID());
      // The shared prefix [name].[ is built once per query and copied into both the key and the
      // value of each column entry.
      StringBuffer tableName = new StringBuffer();
      tableName.append('[');
      tableName.append(bQ.getName());
      tableName.append("].[");
      Iterator itField = bQ.getColumnList().iterator();
      while (itField.hasNext())
      {
        QueryColumn field = (QueryColumn)itField.next();
        StringBuilder fKey = new StringBuilder();
        StringBuilder fValue = new StringBuilder();

        fKey.append(tableName);
        fKey.append(field.getName());
        fKey.append(']');

        fValue.append(tableName);
        fValue.append(field.getFormula());
        fValue.append(']');

        this.allMetaField.put(fKey.toString(), fValue.toString());
      }
    }
  }

  /**
   * Linear search by ID that returns null when nothing matches; callers treat null as nothing to
   * attach or no association to copy.
   */
  private DataSource getDataSource(String id)
  {
    for (int i = 0; i < this.dataSources.length; i++) {
      if (this.dataSources[i].getID().equals(id)) {
        return this.dataSources[i];
      }
    }
    return null;
  }

  /**
   * The old node's Name child becomes both the id and the name attributes, so the new element
   * keeps the old identifier.
   */
  private void transID(Element nodeOld, Element nodeNew)
  {
    String name = getChildText_Name(nodeOld);
    nodeNew.setAttribute("id", name);
    nodeNew.setAttribute("name", name);
  }

  /**
   * Formula keeps the display text as written, while the Formula4Sql element from transFormula4Sql
   * carries the version with references replaced by formulas.
   */
  private Element transFormula(String formula)
  {
    Element nodeFormula = new Element("Formula", KDFXmlReader.NS_COMMON);
    nodeFormula.setText(formula);
    return nodeFormula;
  }

  private Element transFormula4Sql(String formula4Sql) {
    Element nodeFormula4Sql = new Element("Formula4Sql", KDFXmlReader.NS_COMMON);
    nodeFormula4Sql.setText(formula4Sql);
    return nodeFormula4Sql;
  }

  /**
   * Builds one DesignedDataSource from a QueryObject and relies on allMetaTable and allMetaField
   * already being built. The order of the parse calls matters, because parseColumns adds aliases
   * that the later filter, join and sort translations look up.
   */
  public Element parseQuery(Element nodeQuery)
    throws MetaFileNotMatchingException
  {
    Element designedDS = new Element("DesignedDataSource", KDFXmlReader.NS_COMMON);
    transID(nodeQuery, designedDS);
    designedDS.setAttribute("queryType", String.valueOf(1));
    designedDS.setAttribute("objectClass", "KDQuery");
    designedDS.setAttribute("isLinked", "true");

    // The type attribute is compared without regard to case; for a custom query the old Text is
    // stored Base64-encoded in selfDefineSql.
    if ("custom".equalsIgnoreCase(nodeQuery.getAttributeValue("type")))
    {
      designedDS.setAttribute("isSelfDefine", "true");
      designedDS.setAttribute("selfDefineSql", Base64.encodeString(getChildText_Text(nodeQuery)));
    }
    else {
      designedDS.setAttribute("isSelfDefine", "false");
    }

    designedDS.addContent(parseColumns(nodeQuery));
    designedDS.addContent(parseSubQuerys(nodeQuery));
    designedDS.addContent(parseFilters(nodeQuery));
    designedDS.addContent(parseJoins(nodeQuery));
    designedDS.addContent(parseSorts(nodeQuery));
    designedDS.addContent(parseGroup(nodeQuery));
    designedDS.addContent(parseParams(nodeQuery));
    return designedDS;
  }

  /**
   * Each Field yields a Column holding both its raw text and its translated form.
   */
  private Element parseColumns(Element nodeQuery)
  {
    Element nodeCols = new Element("Columns", KDFXmlReader.NS_COMMON);
    Element nodeFields = nodeQuery.getChild("Fields", KDFXmlReader.NS_FORM);
    Iterator iter = nodeFields.getChildren("Field", KDFXmlReader.NS_FORM).iterator();
    while (iter.hasNext())
    {
      Element nodeField = (Element)iter.next();
      Element nodeCol = new Element("Column", KDFXmlReader.NS_COMMON);
      transID(nodeField, nodeCol);
      String text = getChildText_Text(nodeField);
      String formula = replaceFieldsZh2En(text);
      nodeCol.addContent(transFormula(text));
      nodeCol.addContent(transFormula4Sql(formula));
      nodeCols.addContent(nodeCol);

      // Also registers a short alias for the column. For the text [Orders].[Amount] the index is
      // 8, so the key becomes [ followed by ].[Amount], that is [].[Amount], mapped to the
      // translated formula so that later parts of this query can match that form.
      int index = text.indexOf("].[");
      if (index != -1) {
        text = "[" + text.substring(index);
        this.allMetaField.put(text, formula);
      }
    }
    return nodeCols;
  }

  /**
   * Each Table's Name is resolved to a query ID through allMetaTable. Missing names are collected
   * one per line and reported together in a single MetaFileNotMatchingException after the loop, so
   * the user sees every unmatched table at once.
   */
  private Element parseSubQuerys(Element nodeQuery)
    throws MetaFileNotMatchingException
  {
    Element nodeSubQs = new Element("SubQuerys", KDFXmlReader.NS_COMMON);
    Element nodeTables = nodeQuery.getChild("Tables", KDFXmlReader.NS_FORM);
    Iterator iter = nodeTables.getChildren("Table", KDFXmlReader.NS_FORM).iterator();
    StringBuilder metaTableNotFound = new StringBuilder();
    while (iter.hasNext())
    {
      Element nodeTable = (Element)iter.next();
      Element nodeSub = new Element("SubQuery", KDFXmlReader.NS_COMMON);
      transID(nodeTable, nodeSub);

      String tableAlias = getChildText_Name(nodeTable);
      Object tableName = this.allMetaTable.get(tableAlias);
      if (tableName == null)
        metaTableNotFound.append("\r\n").append(tableAlias);
      else {
        nodeSub.setAttribute("subQueryID", tableName.toString());
      }
      nodeSubQs.addContent(nodeSub);
    }

    String notFoundTables = metaTableNotFound.toString();
    if (!StringUtil.isEmptyString(notFoundTables))
    {
      throw new MetaFileNotMatchingException(getMLS("noMetaTable", "元数据文件中找不到表: ") + notFoundTables + "\r\n" + getMLS("cannotUpgrade", "不能正确从V1.1版本升级。"));
    }

    return nodeSubQs;
  }

  /**
   * Only the first Filter is marked active; every later one gets active set to false.
   */
  private Element parseFilters(Element nodeQuery)
  {
    Element nodeNewFilters = new Element("Filters", KDFXmlReader.NS_COMMON);
    Element nodeOldFilters = nodeQuery.getChild("Filters", KDFXmlReader.NS_FORM);
    Iterator iter = nodeOldFilters.getChildren("Filter", KDFXmlReader.NS_FORM).iterator();
    boolean isActive = true;
    while (iter.hasNext())
    {
      Element nodeOldFilter = (Element)iter.next();
      Element nodeNewFilter = new Element("Filter", KDFXmlReader.NS_COMMON);
      transID(nodeOldFilter, nodeNewFilter);
      nodeNewFilter.setAttribute("active", isActive ? "true" : "false");
      isActive = false;
      String text = getChildText_Text(nodeOldFilter);
      String formula = replaceFieldsZh2En(text);
      nodeNewFilter.addContent(transFormula(text));
      nodeNewFilter.addContent(transFormula4Sql(formula));

      nodeNewFilters.addContent(nodeNewFilter);
    }
    return nodeNewFilters;
  }

  /**
   * Maps the operator text to a join type: LEFT JOIN gives 1, RIGHT JOIN gives 2, and any other
   * value, including a missing one, gives 0. The two table IDs are read from TableL and TableR.
   */
  private Element parseJoins(Element nodeQuery)
  {
    Element nodeNewJoins = new Element("Joins", KDFXmlReader.NS_COMMON);
    Element nodeOldJoins = nodeQuery.getChild("Joins", KDFXmlReader.NS_FORM);
    Iterator iter = nodeOldJoins.getChildren("Join", KDFXmlReader.NS_FORM).iterator();
    while (iter.hasNext())
    {
      Element nodeOldJoin = (Element)iter.next();
      Element nodeNewJoin = new Element("Join", KDFXmlReader.NS_COMMON);
      transID(nodeOldJoin, nodeNewJoin);
      Element tableLR = nodeOldJoin.getChild("TableLR", KDFXmlReader.NS_FORM);
      String opr = tableLR.getAttributeValue("operator");
      int type = 0;
      if ("LEFT JOIN".equals(opr))
        type = 1;
      else if ("RIGHT JOIN".equals(opr)) {
        type = 2;
      }
      nodeNewJoin.setAttribute("type", String.valueOf(type));
      String firstTableID = tableLR.getChildText("TableL", KDFXmlReader.NS_FORM);
      nodeNewJoin.setAttribute("firstTableID", firstTableID);
      String secondTableID = tableLR.getChildText("TableR", KDFXmlReader.NS_FORM);
      nodeNewJoin.setAttribute("secondTableID", secondTableID);
      nodeNewJoin.setAttribute("active", "true");
      String text = getChildText_Text(nodeOldJoin);
      // Formula keeps the whole text, but only the part after the first " ON " is translated. For
      // A LEFT JOIN B ON [A].[x]=[B].[y], the +4 skips the four characters of " ON " and leaves
      // [A].[x]=[B].[y].
      int formulaStart = text.indexOf(" ON ");
      String formula = replaceFieldsZh2En(text.substring(formulaStart + 4));
      nodeNewJoin.addContent(transFormula(text));
      nodeNewJoin.addContent(transFormula4Sql(formula));

      nodeNewJoins.addContent(nodeNewJoin);
    }
    return nodeNewJoins;
  }

  /**
   * Each Order becomes a Sort holding one SortItem per ByField; only the first Sort is marked
   * active.
   */
  private Element parseSorts(Element nodeQuery)
  {
    Element nodeSorts = new Element("Sorts", KDFXmlReader.NS_COMMON);
    Element nodeOrders = nodeQuery.getChild("Orders", KDFXmlReader.NS_FORM);
    Iterator iter = nodeOrders.getChildren("Order", KDFXmlReader.NS_FORM).iterator();
    boolean isActive = true;
    while (iter.hasNext())
    {
      Element nodeOrder = (Element)iter.next();
      Element nodeSort = new Element("Sort", KDFXmlReader.NS_COMMON);
      transID(nodeOrder, nodeSort);
      nodeSort.setAttribute("active", isActive ? "true" : "false");
      isActive = false;

      Element nodeByFields = nodeOrder.getChild("ByFields", KDFXmlReader.NS_FORM);
      Iterator iterByField = nodeByFields.getChildren("ByField", KDFXmlReader.NS_FORM).iterator();
      while (iterByField.hasNext())
      {
        Element nodeByField = (Element)iterByField.next();
        Element nodeSortItem = new Element("SortItem", KDFXmlReader.NS_COMMON);
        transID(nodeByField, nodeSortItem);
        String desc = nodeByField.getAttributeValue("order");
        // desc is false only when order is exactly ASC; any other value, or no value, gives true.
        nodeSortItem.setAttribute("desc", "ASC".equals(desc) ? "false" : "true");
        String text = getChildText_Text(nodeByField);
        String formula = replaceFieldsZh2En(text);
        nodeSortItem.addContent(transFormula(text));
        nodeSortItem.addContent(transFormula4Sql(formula));
        // columnID is the text between the first ].[ and the last character. For
        // [Orders].[Amount], s is 8 and the substring runs from 11 to length minus 1, giving
        // Amount.
        int s = text.indexOf("].[");
        nodeSortItem.setAttribute("columnID", text.substring(s + 3, text.length() - 1));

        nodeSort.addContent(nodeSortItem);
      }
      nodeSorts.addContent(nodeSort);
    }
    return nodeSorts;
  }

  /**
   * Each old Group becomes a GroupItem under a single new Group element.
   */
  private Element parseGroup(Element nodeQuery)
  {
    Element nodeNewGroups = new Element("Group", KDFXmlReader.NS_COMMON);
    Element nodeOldGroups = nodeQuery.getChild("Groups", KDFXmlReader.NS_FORM);
    Iterator iter = nodeOldGroups.getChildren("Group", KDFXmlReader.NS_FORM).iterator();
    while (iter.hasNext())
    {
      Element nodeOldGroup = (Element)iter.next();
      Element nodeNewItem = new Element("GroupItem", KDFXmlReader.NS_COMMON);
      transID(nodeOldGroup, nodeNewItem);
      String text = getChildText_Text(nodeOldGroup);
      // Strips the first and last characters, so [Amount] yields the columnID Amount.
      String colID = text.substring(1, text.length() - 1);
      nodeNewItem.setAttribute("columnID", colID);
      String desc = nodeOldGroup.getAttributeValue("order");
      nodeNewItem.setAttribute("desc", "ASC".equals(desc) ? "false" : "true");

      nodeNewGroups.addContent(nodeNewItem);
    }
    return nodeNewGroups;
  }

  /**
   * Reads only the first Parameter. When there is none, or its source is not associate, the Params
   * element stays empty.
   */
  private Element parseParams(Element nodeQuery)
  {
    Element nodeNewParams = new Element("Params", KDFXmlReader.NS_COMMON);
    Element nodeOldParams = nodeQuery.getChild("Parameters", KDFXmlReader.NS_FORM);
    Iterator iter = nodeOldParams.getChildren("Parameter", KDFXmlReader.NS_FORM).iterator();
    if (iter.hasNext())
    {
      Element nodeOldParam = (Element)iter.next();
      if (!"associate".equals(nodeOldParam.getAttributeValue("source"))) {
        return nodeNewParams;
      }
      Element nodeNewParam = new Element("Param", KDFXmlReader.NS_COMMON);
      transID(nodeOldParam, nodeNewParam);
      nodeNewParam.setAttribute("active", "true");
      nodeNewParam.setAttribute("binding", "true");
      String dataType = nodeOldParam.getAttributeValue("dataType");
      nodeNewParam.setAttribute("typeName", dataType);
      String colID = nodeOldParam.getChildText("Field", KDFXmlReader.NS_FORM);
      nodeNewParam.setAttribute("columnID", colID);

      String id = getChildText_Name(nodeOldParam);
      // The association target is copied from the DSParam of this query's data source whose column
      // name equals the parameter's Name. When no data source or DSParam matches, the Param is
      // added without subTableID and subColumnID.
      DataSource dataSource = getDataSource(getChildText_Name(nodeQuery));
      if (dataSource != null)
      {
        Iterator it = dataSource.getParams().iterator();
        while (it.hasNext())
        {
          DSParam dsParam = (DSParam)it.next();
          if (dsParam.getColName().equals(id))
          {
            String subTableID = dsParam.getAssociateSource();
            nodeNewParam.setAttribute("subTableID", subTableID);

            String subColID = dsParam.getAssociateField();
            nodeNewParam.setAttribute("subColumnID", subColID);
            break;
          }
        }
      }
      nodeNewParams.addContent(nodeNewParam);
    }

    return nodeNewParams;
  }

  /**
   * Path of the metadata XML chosen through the KDM button.
   */
  private String kdmFile;
  /**
   * Builds the converter window. KDM picks the metadata file and loads the query directory, Add
   * and Del edit the list of source files, Translate converts each listed file and End exits.
   */
  public void showFrame() {
    JFrame frame = new JFrame("KDF DesignedDataSource translator (from V1.1)");
    // Closing the window ends the whole JVM, as the End button does.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    final DefaultListModel listModel = new DefaultListModel();
    JButton btnKDM = new JButton("KDM");
    JButton btnAdd = new JButton("Add");
    JButton btnDel = new JButton("Del");
    JButton btnTra = new JButton("Translate");
    JButton btnEnd = new JButton("End");
    final JTextField txtKDM = new JTextField(28);
    final JList lstFile = new JList(listModel);

    txtKDM.setEditable(false);

    JPanel panTop = new JPanel();
    panTop.add(btnKDM);
    panTop.add(txtKDM);
    JPanel panBtm = new JPanel();
    panBtm.add(btnAdd);
    panBtm.add(btnDel);
    panBtm.add(btnTra);
    panBtm.add(btnEnd);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(panTop, "North");
    frame.getContentPane().add(new JScrollPane(lstFile), "Center");
    frame.getContentPane().add(panBtm, "South");

    btnKDM.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        jfc.setFileFilter(new FileFilter()
        {
          // Directories are accepted so the user can browse. A file needs a name longer than four
          // characters that ends in .xml in any case, so a file named just .xml is not shown.
          public boolean accept(File file) {
            String filename = file.getName();
            if (file.isDirectory())
              return true;
            if (filename.length() > 4) {
              String ext = filename.substring(filename.length() - 4);
              return ext.equalsIgnoreCase(".xml");
            }
            return false;
          }
          public String getDescription()
          {
            return "XML";
          }
        });
        // The metadata is loaded only when a file is confirmed.
        if (jfc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
        {
          DesignedDataUpgradeFromV1_1.this.kdmFile = jfc.getSelectedFile().toString();
          txtKDM.setText(kdmFile);
          // A new KDDataManager reads the chosen file, and its system directory becomes
          // sysQueryDir, replacing any earlier one.
          KDDataManager dataManager = new KDDataManager();
          dataManager.setMetaFile(kdmFile);
          DesignedDataUpgradeFromV1_1.this.setSysQueryDir(dataManager.getDirSystem());
        }
      }
    });
    btnEnd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    btnAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JFileChooser jfc = new JFileChooser();
        jfc.setMultiSelectionEnabled(true);
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        jfc.setFileFilter(new FileFilter()
        {
          public boolean accept(File file) {
            String filename = file.getName();
            if (file.isDirectory())
              return true;
            if (filename.length() > 4) {
              String ext = filename.substring(filename.length() - 4);
              return ext.equalsIgnoreCase(".kdf");
            }
            return false;
          }
          public String getDescription()
          {
            return "KDF";
          }
        });
        if (jfc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
        {
          File[] files = jfc.getSelectedFiles();
          for (int i = 0; i < files.length; i++)
            listModel.addElement(files[i]);
        }
      }
    });
    btnDel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int[] sel = lstFile.getSelectedIndices();
        // Selected indices are removed from the highest down, so each removal leaves the lower
        // indices still pointing at the right items.
        for (int i = sel.length - 1; i >= 0; i--) {
          listModel.remove(sel[i]);
        }
      }
    });
    btnTra.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Nothing happens until a metadata file has been chosen and at least one source file is
        // listed.
        if (StringUtil.isEmptyString(txtKDM.getText()) || listModel.size() == 0)
          return;

        for (int i = 0; i < listModel.size(); i++)
        {
          String f = listModel.get(i).toString();
          // The output sits beside the source: the last four characters are dropped and _V31.kdf
          // is appended, so reports/a.kdf becomes reports/a_V31.kdf.
          String newF = f.substring(0, f.length() - 4) + "_V31.kdf";
          try {
            // Each file is reported in its own message box, and a failure reported by transer for
            // one file does not stop the loop from trying the next.
            if (DesignedDataUpgradeFromV1_1.this.transer(f, newF)) {
              WindowUtil.msgboxInfo(f + " ==> " + newF + "\r\n Translation has complated successfully.", "Prompt", frame);
            }
            else {
              WindowUtil.msgboxInfo(f + "\r\n Version is not 1.1 or Designed Infomation are incorrect.\r\n Do nothing.", "Prompt", frame);
            }
          }
          catch (KDFException e1)
          {
            WindowUtil.msgboxInfo(f + "\r\n" + e1.getMessage() + "\r\n translate faild.", "Prompt", frame);
            e1.printStackTrace();
          } catch (MetaFileNotMatchingException e1) {
            WindowUtil.msgboxInfo(f + "\r\n" + e1.getMessage() + "\r\n translate faild.", "Prompt", frame);
            e1.printStackTrace();
          }
        }
      }
    });
    frame.setSize(400, 300);
    frame.show();
  }

  /**
   * Starts with no query directory; one is set when the user picks a metadata file.
   */
  public static void main(String[] args) {
    DesignedDataUpgradeFromV1_1 upgrade = new DesignedDataUpgradeFromV1_1();
    upgrade.showFrame();
  }

  public void setSysQueryDir(QueryDir _dir)
  {
    this.sysQueryDir = _dir;
  }

  // Replaces each [table].[field] display reference with its formula from allMetaField.
  private String replaceFieldsZh2En(String fieldsZn)
  {
    ArrayList cache = new ArrayList();
    int lastEnd = 0;
    // The first pass collects every [a].[b] segment from left to right; the loop ends as soon as
    // any of the three markers is not found after lastEnd.
    while (lastEnd != -1)
    {
      int left = fieldsZn.indexOf('[', lastEnd);
      int mid = fieldsZn.indexOf("].[", left + 1);
      int right = fieldsZn.indexOf(']', mid + 1);
      if ((left == -1) || (mid == -1) || (right == -1)) {
        lastEnd = -1;
      }
      else {
        String aFieldZn = fieldsZn.substring(left, right + 1);
        cache.add(aFieldZn);
        lastEnd = right + 1;
      }
    }
    String fieldsEn = fieldsZn;
    Iterator it = cache.iterator();
    while (it.hasNext()) {
      String aFieldZn = (String)it.next();
      // The second pass replaces the first remaining occurrence of each collected segment that has
      // a formula, and segments with no formula stay as written. For example, [Orders].[Amount] >
      // 0 becomes [Orders].[AMT] > 0.
      Object aFieldEn = this.allMetaField.get(aFieldZn);
      if (aFieldEn != null) {
        int start = fieldsEn.indexOf(aFieldZn);
        fieldsEn = fieldsEn.substring(0, start) + aFieldEn + fieldsEn.substring(start + aFieldZn.length());
      }
    }

    return fieldsEn;
  }

  /**
   * Looks up a localized message by key, scoped by this class's fully qualified name, with the
   * built-in text passed as the default.
   */
  private String getMLS(String key, String defaultValue)
  {
    return LanguageManager.getLangMessage(key, "com.dornemex.cosmic.ctrl.kdf.data.util.DesignedDataUpgradeFromV1_1", defaultValue);
  }
}
