/*
 * Loads a KDF report document into memory and writes it back as XML. The constructor reads the
 * root through KDFXmlReader. It turns each DataSource element into a DataSource with its Param
 * rows and its first other child element as the design, and each Form element into a KDFForm
 * holding its first child element. These design elements are detached, so they move out of the
 * parsed tree into the model. saveToFile rebuilds the whole tree from the model in the same
 * layout, cloning the designs so that the model keeps its own.
 */
package com.dornemex.cosmic.ctrl.kdf.util.file;

import com.dornemex.cosmic.ctrl.kdf.data.datasource.DSParam;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A KDF report file: its version, its data sources and its forms.
 * <pre>
 * &lt;KDF xmlns="(NS_COMMON)" xmlns:form="(NS_FORM)" version="1.1"&gt;
 *   &lt;DataSources&gt;
 *     &lt;DataSource id="Q1"&gt;
 *       &lt;Params&gt;&lt;Param colName="" associateSource="" associateField=""/&gt;&lt;/Params&gt;
 *       (the data source's design element, if any)
 *     &lt;/DataSource&gt;
 *   &lt;/DataSources&gt;
 *   &lt;Forms&gt;
 *     &lt;Form name="Form"&gt;(the form's design element, e.g. form:DesignedForm)&lt;/Form&gt;
 *   &lt;/Forms&gt;
 * &lt;/KDF&gt;
 * </pre>
 */
public class KDF
{
  private String version;
  /**
   * Set once by the constructor. It is an empty array, not null, when the file has no DataSources
   * element, and getDataSources hands out this same array.
   */
  private DataSource[] dataSources;
  /**
   * Raw list of KDFForm, filled only by the constructor; no method adds or removes forms
   * afterwards.
   */
  private List forms = new ArrayList();

  /**
   * Reads a KDF from the file named source, or, when isFile is false, from the XML text source.
   */
  public KDF(String source, boolean isFile) throws KDFException
  {
    // Throws KDFException for unreadable input, or for a root that is not KDF in NS_COMMON, before
    // any field is set.
    Element root = KDFXmlReader.read(source, isFile);
    // Null when the root has no version attribute.
    version = root.getAttributeValue("version");

    List dsList = new ArrayList();
    // A missing DataSources or Forms element leaves that part empty instead of failing.
    Element nodeDSs = root.getChild("DataSources", KDFXmlReader.NS_COMMON);
    if (nodeDSs != null)
    {
      Iterator it = nodeDSs.getChildren("DataSource", KDFXmlReader.NS_COMMON).iterator();
      while (it.hasNext())
      {
        Element nodeDS = (Element)it.next();
        DataSource ds = new DataSource(nodeDS.getAttributeValue("id"));
        // Copies the child list first, because detach below removes elements from nodeDS's live
        // child list and would break an iterator running over it.
        Iterator itChild = new ArrayList(nodeDS.getChildren()).iterator();
        while (itChild.hasNext())
        {
          Element child = (Element)itChild.next();
          // Params counts only in NS_COMMON; in another namespace it may be taken as the design.
          // Several Params elements all add to the same list. Of the other children only the first
          // becomes the design, and later ones stay in the parsed tree.
          if ("Params".equals(child.getName()) && KDFXmlReader.NS_COMMON.equals(child.getNamespace()))
          {
            Iterator itP = child.getChildren("Param", KDFXmlReader.NS_COMMON).iterator();
            while (itP.hasNext())
            {
              Element nodeP = (Element)itP.next();
              // A missing attribute arrives as null, and saveToFile then leaves it out.
              ds.getParams().add(new DSParam(nodeP.getAttributeValue("colName"),
                nodeP.getAttributeValue("associateSource"), nodeP.getAttributeValue("associateField")));
            }
          }
          else if (ds.getUserObject() == null)
            ds.setUserObject(child.detach());
        }
        dsList.add(ds);
      }
    }
    dataSources = (DataSource[])dsList.toArray(new DataSource[dsList.size()]);

    Element nodeForms = root.getChild("Forms", KDFXmlReader.NS_COMMON);
    if (nodeForms != null)
    {
      Iterator it = nodeForms.getChildren("Form", KDFXmlReader.NS_COMMON).iterator();
      while (it.hasNext())
      {
        Element nodeForm = (Element)it.next();
        List children = nodeForm.getChildren();
        // Only the first child element of a Form is kept. A Form with no child gets a null design,
        // and saveToFile then writes an empty Form.
        Object design = children.isEmpty() ? null : ((Element)children.get(0)).detach();
        forms.add(new KDFForm(nodeForm.getAttributeValue("name"), design));
      }
    }
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public DataSource[] getDataSources()
  {
    return dataSources;
  }

  /**
   * The form of that name, or null.
   */
  public KDFForm getForm(String name)
  {
    Iterator it = forms.iterator();
    while (it.hasNext())
    {
      KDFForm form = (KDFForm)it.next();
      // Uses name.equals, so a null name throws NullPointerException; with duplicate names the
      // first form read wins.
      if (name.equals(form.getName()))
        return form;
    }
    return null;
  }

  public void saveToFile(String fileName) throws KDFException
  {
    Element root = new Element("KDF", KDFXmlReader.NS_COMMON);
    // Declares the form prefix on the root, so the form designs below can use it without each
    // declaring it.
    root.addNamespaceDeclaration(KDFXmlReader.NS_FORM);
    // The version attribute is left out when null, e.g. when the source file had none.
    if (version != null)
      root.setAttribute("version", version);

    Element nodeDSs = new Element("DataSources", KDFXmlReader.NS_COMMON);
    // Every data source gets a Params element, even an empty one, placed before its design, so a
    // reload finds the same order.
    for (int i = 0; i < dataSources.length; i++)
    {
      Element nodeDS = new Element("DataSource", KDFXmlReader.NS_COMMON);
      nodeDS.setAttribute("id", dataSources[i].getID());
      Element nodeParams = new Element("Params", KDFXmlReader.NS_COMMON);
      Iterator itP = dataSources[i].getParams().iterator();
      while (itP.hasNext())
      {
        DSParam p = (DSParam)itP.next();
        Element nodeP = new Element("Param", KDFXmlReader.NS_COMMON);
        if (p.getColName() != null)
          nodeP.setAttribute("colName", p.getColName());
        if (p.getAssociateSource() != null)
          nodeP.setAttribute("associateSource", p.getAssociateSource());
        if (p.getAssociateField() != null)
          nodeP.setAttribute("associateField", p.getAssociateField());
        nodeParams.addContent(nodeP);
      }
      nodeDS.addContent(nodeParams);
      // Designs that are not JDOM Elements are not written. The clone is added instead of the
      // model's element, so that element stays without a parent and the model can be saved again.
      if (dataSources[i].getUserObject() instanceof Element)
        nodeDS.addContent((Element)((Element)dataSources[i].getUserObject()).clone());
      nodeDSs.addContent(nodeDS);
    }
    root.addContent(nodeDSs);

    Element nodeForms = new Element("Forms", KDFXmlReader.NS_COMMON);
    Iterator it = forms.iterator();
    while (it.hasNext())
    {
      KDFForm form = (KDFForm)it.next();
      Element nodeForm = new Element("Form", KDFXmlReader.NS_COMMON);
      nodeForm.setAttribute("name", form.getName());
      if (form.getUserObject() instanceof Element)
        nodeForm.addContent((Element)((Element)form.getUserObject()).clone());
      nodeForms.addContent(nodeForm);
    }
    root.addContent(nodeForms);

    // Try-with-resources closes the stream even when output fails, but a partly written file may
    // then remain.
    try (OutputStream out = new FileOutputStream(fileName))
    {
      // Writes indented XML, with the declaration naming UTF-8 as the encoding.
      new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(new Document(root), out);
    }
    catch (IOException e)
    {
      // Keeps the IOException as the cause.
      throw new KDFException("Cannot write KDF file " + fileName + ": " + e.getMessage(), e);
    }
  }
}
