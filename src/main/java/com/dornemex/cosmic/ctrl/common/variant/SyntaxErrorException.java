/*
 * Checked exception holding an ExprErr code. Without a message, the code's error text becomes the
 * message, so new SyntaxErrorException(ExprErr.DIV0).getMessage() is "#DIV/0!". Callers read the
 * code through getErrorCode.
 */
package com.dornemex.cosmic.ctrl.common.variant;

/**
 * An expression error, carrying one of the ExprErr codes.
 */
public class SyntaxErrorException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final long _errorCode;

    public SyntaxErrorException(long errorCode)
    {
        this(errorCode, null);
    }

    public SyntaxErrorException(long errorCode, String message)
    {
        super(message == null ? ExprErr.getErrorText(errorCode) : message);
        _errorCode = errorCode;
    }

    public long getErrorCode()
    {
        return _errorCode;
    }
}
