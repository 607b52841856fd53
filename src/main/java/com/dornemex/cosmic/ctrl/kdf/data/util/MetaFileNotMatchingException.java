/*
 * A checked exception that carries only a message, so callers must either catch it or declare it.
 */
package com.dornemex.cosmic.ctrl.kdf.data.util;

/**
 * The KDM metadata file lacks tables or fields that a KDF file names.
 */
public class MetaFileNotMatchingException extends Exception
{
  public MetaFileNotMatchingException(String message)
  {
    super(message);
  }
}
