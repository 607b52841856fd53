/*
 * Parses KDF XML from a file path or from text with JDOM's SAXBuilder and returns the root only
 * when it is a KDF element in NS_COMMON. Parse and I/O failures are both wrapped in KDFException.
 * The two namespace constants are shared with KDF, which uses them to find and to write every
 * element.
 */
package com.dornemex.cosmic.ctrl.kdf.util.file;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Reads the XML of a KDF file. The file's own elements and the data source designs are in
 * NS_COMMON, the form designs in NS_FORM.
 */
public class KDFXmlReader
{
  public static final Namespace NS_COMMON = Namespace.getNamespace("http://www.dornemex.com/cosmic/kdf/common");
  /**
   * Prefixed "form", so a root that declares it lets form designs be written as form:... elements.
   */
  public static final Namespace NS_FORM = Namespace.getNamespace("form", "http://www.dornemex.com/cosmic/kdf/form");

  /**
   * The root element of a KDF document, read from a file or, when isFile is false, from the text
   * itself.
   */
  public static Element read(String source, boolean isFile) throws KDFException
  {
    Document doc;
    try
    {
      SAXBuilder builder = new SAXBuilder();
      // The same string is either a path or the document text, depending on isFile.
      doc = isFile ? builder.build(new File(source)) : builder.build(new StringReader(source));
    }
    catch (JDOMException | IOException e)
    {
      throw new KDFException("Cannot read KDF: " + e.getMessage(), e);
    }
    Element root = doc.getRootElement();
    // Both the local name and the namespace must match: a KDF root without the NS_COMMON namespace
    // is rejected too.
    if (!"KDF".equals(root.getName()) || !NS_COMMON.equals(root.getNamespace()))
      throw new KDFException("Not a KDF document: <" + root.getQualifiedName() + ">");
    return root;
  }
}
