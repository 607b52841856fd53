/*
 * Follows the prompt-selector sequence. The caller sets the editing data and the impresario, calls
 * show, then reads isCanceled and getData. The dialog is modal, so setVisible blocks until dispose
 * is called, and by the time show returns, canceled and data reflect what the user did. OK
 * validates the text with CommonCalculableProps.parse, and only a text that parses is stored.
 */
package com.dornemex.cosmic.ctrl.ext.ui.wizards.formula.dlg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.CommonCalculableProps;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDPromptBox;
import com.dornemex.cosmic.ctrl.swing.KDPromptSelector;

/**
 * The F7 selector of a formula box: a modal formula dialog over the impresario dialog (the designer
 * when there is none) editing the box's formula. OK takes the formula when it parses and otherwise
 * says so and stays open; Cancel or closing takes nothing.
 */
public class FormulaWizardPopupForF7 implements KDPromptSelector {

	private final KDExt ext;

	private final KDPromptBox promptBox;

	private KDDialog impresario;

	private String editingData;

	private String data;

	/**
	 * Starts true and is reset on every show. Closing the window with its close button therefore
	 * counts as a cancel, because only the OK path sets it to false.
	 */
	private boolean canceled = true;

	public FormulaWizardPopupForF7(KDExt ext, KDPromptBox promptBox) {
		this.ext = ext;
		this.promptBox = promptBox;
	}

	public void setEditingData(String editingData) {
		this.editingData = editingData;
	}

	public void setImpresario(KDDialog impresario) {
		this.impresario = impresario;
	}

	public void show() {
		canceled = true;
		String title = CtrlEXTMessages.getMLS("formulaWizard", "公式向导");
		final KDDialog dlg = impresario != null ? new KDDialog(impresario, title, true) : new KDDialog(ext, title, true);
		// A null editing value shows an empty field. The 30 sets the field's preferred width in
		// columns.
		final JTextField text = new JTextField(editingData == null ? "" : editingData, 30);
		JButton ok = new JButton(CtrlEXTMessages.getMLS("ok", "确定"));
		JButton cancel = new JButton(CtrlEXTMessages.getMLS("cancel", "取消"));
		ok.addActionListener(e -> {
			// A null parse result means the formula is rejected. The handler returns before
			// dispose, so the dialog stays open for another try.
			if (CommonCalculableProps.parse(text.getText()) == null) {
				MessageUtil.msgboxInfo(dlg, String.format(
						CtrlEXTMessages.getMLS("formulaParseError", "公式\" %s \"不能被正确解析！"), text.getText()));
				return;
			}
			// The untrimmed text is what gets validated, but the trimmed text is what gets stored.
			// For example, "  A1+1 " is saved as "A1+1".
			data = text.getText().trim();
			canceled = false;
			dlg.dispose();
		});
		// Pressing Enter in the field clicks OK, so Enter goes through the same validation.
		text.addActionListener(e -> ok.doClick());
		// Cancel only disposes the dialog and leaves canceled true, so isCanceled reports the
		// cancel.
		cancel.addActionListener(e -> dlg.dispose());
		JPanel center = new JPanel(new BorderLayout(5, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		center.add(new JLabel(CtrlEXTMessages.getMLS("formula", "公式")), BorderLayout.WEST);
		center.add(text, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dlg.getContentPane().add(center, BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.pack();
		// The dialog is centred over the prompt box that opened it.
		dlg.setLocationRelativeTo(promptBox);
		dlg.setVisible(true);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Object getData() {
		return data;
	}
}
