/*
 * Adapts one Swing component to the TableCellEditor contract. getTableCellEditorComponent loads
 * the cell's value into the component, and getCellEditorValue reads the value back, shaped
 * according to the component's type. The type checks run in a fixed order, and the first type that
 * matches decides. Components of any other type receive nothing and give back null.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import com.dornemex.cosmic.ctrl.swing.KDPromptBox;

/**
 * A cell editor over a prompt box (its data), a text field (its text, empty as null), a check
 * box (a Boolean) or a combo box (the selected item). The editor closes with its value on the
 * component's action: Enter, a pick, a click or a choice. Text editors open on a double click,
 * the others on one.
 */
public class KDTDefaultCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final Component component;

	public KDTDefaultCellEditor(Component component) {
		this.component = component;
		// One shared listener turns the component's action into stopCellEditing. The table then
		// receives editingStopped and takes the value from getCellEditorValue.
		ActionListener stop = e -> stopCellEditing();
		// The "JComboBox.isTableCellEditor" client property tells the Swing combo UI that the
		// combo is being used inside a table.
		if (component instanceof JTextField) {
			((JTextField) component).addActionListener(stop);
		} else if (component instanceof AbstractButton) {
			((AbstractButton) component).addActionListener(stop);
		} else if (component instanceof JComboBox) {
			((JComboBox<?>) component).putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			((JComboBox<?>) component).addActionListener(stop);
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		// A null value shows as empty text in a text component. For a button, only Boolean.TRUE
		// selects it, so null or any other value leaves it unselected.
		if (component instanceof KDPromptBox) {
			((KDPromptBox) component).setData(value);
		} else if (component instanceof JTextComponent) {
			((JTextComponent) component).setText(value == null ? "" : value.toString());
		} else if (component instanceof AbstractButton) {
			((AbstractButton) component).setSelected(Boolean.TRUE.equals(value));
		} else if (component instanceof JComboBox) {
			((JComboBox<?>) component).setSelectedItem(value);
		}
		return component;
	}

	public Object getCellEditorValue() {
		if (component instanceof KDPromptBox) {
			KDPromptBox box = (KDPromptBox) component;
			// Text typed into a prompt box but not yet committed is committed first, so it counts
			// as the result.
			if (box.isDirty()) {
				try {
					box.commitEdit();
				} catch (ParseException e) {
					// the box keeps its last data
				}
			}
			return box.getData();
		} else if (component instanceof JTextComponent) {
			String text = ((JTextComponent) component).getText();
			// Empty text comes back as null, so clearing a text cell stores null rather than "".
			return text.length() == 0 ? null : text;
		} else if (component instanceof AbstractButton) {
			// The selection state is autoboxed to a Boolean.
			return ((AbstractButton) component).isSelected();
		} else if (component instanceof JComboBox) {
			return ((JComboBox<?>) component).getSelectedItem();
		}
		return null;
	}

	public boolean isCellEditable(EventObject e) {
		// Events that are not mouse events, including the null event from a programmatic edit,
		// always start editing. A mouse event needs two clicks for a text component and one click
		// for anything else; a single click on a text cell therefore does not start editing.
		return !(e instanceof MouseEvent)
				|| ((MouseEvent) e).getClickCount() >= (component instanceof JTextComponent ? 2 : 1);
	}
}
