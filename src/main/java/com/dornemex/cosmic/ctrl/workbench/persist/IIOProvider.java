/*
 * Lets a caller supply the streams that TrimDatabase reads and writes its catalogue with.
 * TrimDatabase closes them and logs any IOException, and a null input stream counts as an empty
 * catalogue.
 */
package com.dornemex.cosmic.ctrl.workbench.persist;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a workbench layout is read from and written to, in place of a file in the config folder.
 */
public interface IIOProvider {

	InputStream getPersistenceInputStream() throws IOException;

	OutputStream getPersistenceOutputStream() throws IOException;
}
