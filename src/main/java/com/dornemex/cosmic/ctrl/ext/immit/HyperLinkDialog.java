/*
 * A modal dialog that edits the hyperlink targets kept as a user object on one cell. On opening,
 * the stored list is split among the tabs by each map's "ASSEMBLER_NAME". On OK every tab is
 * validated first, and only if all pass are their targets gathered into one new list that replaces
 * the stored one. Cancel closes without touching the cell.
 */
package com.dornemex.cosmic.ctrl.ext.immit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.immit.bill.BillHyperLinkAssembler;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.util.CtrlSwingUtilities;

/**
 * The hyperlink settings of a cell: one tab per assembler, each showing the cell's targets it made
 * (their "ASSEMBLER_NAME" is its class). OK checks every tab and stores the targets of all tabs on
 * the cell as a list of maps under {@link #KEY_HYPERLINK_TARGETS} (none: the key is cleared).
 */
public class HyperLinkDialog extends KDDialog {

	private static final long serialVersionUID = 1L;

	public static final String KEY_HYPERLINK_TARGETS = "HYPERLINK_TARGETS";

	private final Cell cell;

	private final List<AbstractHyperLinkAssembler> assemblers = new ArrayList<AbstractHyperLinkAssembler>();

	private final JTabbedPane tabs = new JTabbedPane();

	public HyperLinkDialog(KDExt ext, Cell cell) {
		super(ext, CtrlEXTMessages.getMLS("hyperlinkSettings", "超链接设置"), true);
		this.cell = cell;
		addAssembler(new BillHyperLinkAssembler(ext));
		JButton ok = new JButton(CtrlEXTMessages.getMLS("ok", "确定"));
		JButton cancel = new JButton(CtrlEXTMessages.getMLS("cancel", "取消"));
		ok.addActionListener(e -> ok());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		CtrlSwingUtilities.putActionMap("escClose", this);
		setSize(560, 480);
		setLocationRelativeTo(ext);
	}

	public List<AbstractHyperLinkAssembler> getAssemblers() {
		return assemblers;
	}

	private void addAssembler(AbstractHyperLinkAssembler assembler) {
		List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
		// Each tab reads the stored value itself; a stored value that is not a List gives the tab
		// no targets.
		Object stored = cell.getUserObjectValue(KEY_HYPERLINK_TARGETS);
		if (stored instanceof List) {
			for (Object target : (List<?>) stored) {
				// A target belongs to a tab when its "ASSEMBLER_NAME" equals the tab's fully
				// qualified class name, such as BillHyperLinkAssembler's. Every element must be a
				// Map, or the cast throws.
				if (assembler.getClass().getName().equals(((Map<?, ?>) target).get("ASSEMBLER_NAME"))) {
					targets.add((Map<String, Object>) target);
				}
			}
		}
		assembler.setAssembledTargets(targets);
		assemblers.add(assembler);
		tabs.addTab(assembler.getDisplayName(), assembler);
	}

	/**
	 * Stores the targets of all tabs on the cell and closes, unless a tab refuses them (that tab is
	 * then shown).
	 */
	public boolean ok() {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		// All tabs are checked before any targets are read, so a refusal leaves the cell as it
		// was.
		for (AbstractHyperLinkAssembler assembler : assemblers) {
			if (!assembler.checkValid()) {
				tabs.setSelectedComponent(assembler);
				return false;
			}
		}
		// The new list holds only what the tabs return, so a stored target that no tab claimed is
		// not carried over.
		for (AbstractHyperLinkAssembler assembler : assemblers) {
			List<Map<String, Object>> targets = assembler.getAssembledTargets();
			if (targets != null) {
				all.addAll(targets);
			}
		}
		// Two bill targets store a list of two; no targets stores null, which clears the key.
		cell.setUserObject(KEY_HYPERLINK_TARGETS, all.isEmpty() ? null : all);
		dispose();
		return true;
	}
}
