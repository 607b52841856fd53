/*
 * Holds one form of a KDF document: its name and its design as read, with no setters, so both are
 * fixed once built.
 */
package com.dornemex.cosmic.ctrl.kdf.util.file;

/**
 * A form of a KDF file: its name and its design (a JDOM Element).
 */
public class KDFForm
{
  private String name;
  private Object userObject;

  public KDFForm(String name, Object userObject)
  {
    this.name = name;
    this.userObject = userObject;
  }

  public String getName()
  {
    return name;
  }

  public Object getUserObject()
  {
    return userObject;
  }
}
