/*
 * Reaches the active sheet through MiscUtil, which resolves the designer's active report
 * perspective to its spread and then to the book's active sheet. Reading returns null at any
 * missing link. Writing does nothing when there is no sheet; otherwise it ends an open edit and
 * writes to the selection's active cell, creating that cell if needed.
 */
package com.dornemex.cosmic.ctrl.ext.ui.wizards.formula;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;

/**
 * What the formula wizards share: the active cell's formula of the designer's active spread, read
 * and written back.
 */
public class FormulaWizardMisc {

	private final KDExt ext;

	public FormulaWizardMisc(KDExt ext) {
		this.ext = ext;
	}

	private Sheet activeSheet() {
		SpreadContext context = MiscUtil.getActiveSpreadContext(ext);
		// The result is null when no report perspective is active or when its spread has no book.
		return context == null || context.getBook() == null ? null : context.getBook().getActiveSheet();
	}

	/**
	 * The active cell's formula, or null.
	 */
	public String getActiveCellFormula() {
		Sheet sheet = activeSheet();
		// An empty active cell may come back as null, in which case the result is null rather than
		// an empty formula.
		Cell cell = sheet == null ? null : sheet.getActiveCell();
		return cell == null ? null : cell.getFormula();
	}

	/**
	 * Ends a cell edit and puts the formula into the active cell.
	 */
	public void setActiveCellFormula(String formula) {
		Sheet sheet = activeSheet();
		if (sheet == null) {
			return;
		}
		// An open in-cell edit is stopped before the write, so the formula is set on a sheet that
		// is not mid-edit.
		MiscUtil.getActiveSpreadContext(ext).getStateManager().stopEditing();
		Position p = sheet.getSheetOption().getSelection().getActiveCell();
		// The final true argument makes getCell create the cell when it does not exist, so writing
		// to an empty cell still succeeds.
		sheet.getCell(p.getRow(), p.getCol(), true).setFormula(formula);
	}
}
