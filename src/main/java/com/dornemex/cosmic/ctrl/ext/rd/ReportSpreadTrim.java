/*
 * Shows a SpreadContext, built from Book.Manager.getNewBook(null, 1), in the centre of a
 * BorderLayout panel and hands it out through getSpreadContext. The trim's id is always the ID
 * constant. The perspective is kept exactly as setPerspective gives it, and exclusive
 * notifications are ignored.
 */
package com.dornemex.cosmic.ctrl.ext.rd;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.workbench.ui.ITrimWidget;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The trim of the report designer that holds the spread; it starts on an empty book until the
 * report's book is set.
 */
public class ReportSpreadTrim extends JPanel implements ITrimWidget {

	private static final long serialVersionUID = 1L;

	public static final String ID = "reportSpread";

	/**
	 * Final, so the panel holds this one SpreadContext for its whole life, and getSpreadContext
	 * always returns the component that is on screen.
	 */
	private final SpreadContext spreadContext = new SpreadContext(Book.Manager.getNewBook(null, 1));

	private Perspective perspective;

	public ReportSpreadTrim() {
		super(new BorderLayout());
		add(spreadContext, BorderLayout.CENTER);
	}

	public SpreadContext getSpreadContext() {
		return spreadContext;
	}

	public String getId() {
		return ID;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public void setPerspective(Perspective perspective) {
		this.perspective = perspective;
	}

	/**
	 * Does nothing: this trim reacts neither to gaining nor to losing exclusive display.
	 */
	public void exclusiveNotify(boolean exclusive) {
	}
}
