/*
 * Base for one tab of the hyperlink dialog. The dialog hands each subclass the stored targets that
 * belong to it, later asks it to validate, and then collects its edited targets; the subclass
 * decides how targets are edited. It also gives subclasses the designer window and helpers that
 * turn formula props into text and back.
 */
package com.dornemex.cosmic.ctrl.ext.immit;

import java.awt.Insets;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.CommonCalculableProps;

/**
 * A tab of the hyperlink dialog: it edits the link targets of one kind, loaded from and returned as
 * maps (one a target), and checks them before the dialog stores them on the cell.
 */
public abstract class AbstractHyperLinkAssembler extends JPanel implements IHyperTabContext {

	private static final long serialVersionUID = 1L;

	protected KDExt ext;

	public AbstractHyperLinkAssembler(KDExt ext) {
		this.ext = ext;
	}

	/**
	 * The empty space around the tab's content.
	 */
	public void setCustomInsets(Insets insets) {
		// Only the inset sizes are used; the border is empty and draws nothing.
		setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
	}

	/**
	 * The formula text of props, or null.
	 */
	protected String getFormula(CommonCalculableProps props) {
		// A null props gives null instead of failing, so a target with no formula shows no text.
		return props == null ? null : props.getFormula();
	}

	/**
	 * The props of a formula text, or null when it does not parse.
	 */
	protected CommonCalculableProps getCommonCalculableProps(String formula) {
		return CommonCalculableProps.parse(formula);
	}

	/** Shows the given targets (the maps this tab returned before). */
	public abstract void setAssembledTargets(List<Map<String, Object>> targets);

	/** The edited targets, one map each. */
	public abstract List<Map<String, Object>> getAssembledTargets();

	/** The target the link opens when none is chosen, or null. */
	public abstract Map getSuggestedDefaultTarget();

	/** Whether the targets may be stored; a refusal has been told to the user. */
	public abstract boolean checkValid();
}
