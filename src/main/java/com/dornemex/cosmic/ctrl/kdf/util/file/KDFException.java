/*
 * Signals that a KDF document cannot be read, written or upgraded, with or without an underlying
 * cause.
 */
package com.dornemex.cosmic.ctrl.kdf.util.file;

/**
 * A KDF file cannot be read, written or upgraded.
 */
public class KDFException extends Exception
{
  public KDFException(String message)
  {
    super(message);
  }

  public KDFException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
