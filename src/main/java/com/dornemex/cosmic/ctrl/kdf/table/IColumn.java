/*
 * Implemented by KDTable's columns. setWidth sets both the preferred and the current width, and
 * the editor is placed on the Swing TableColumn.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;

/**
 * A column of a {@link KDTable}: its width, its style (a hidden column is not shown, a locked one is
 * not edited) and its cell editor.
 */
public interface IColumn {

	void setWidth(int width);

	StyleAttributes getStyleAttributes();

	void setEditor(KDTDefaultCellEditor editor);
}
