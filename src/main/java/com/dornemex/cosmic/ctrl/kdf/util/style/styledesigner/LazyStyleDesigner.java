/*
 * Runs a modal style editor: setSA takes a copy of the caller's attributes, showDialog loads each
 * named page from that copy's Style and blocks until the dialog hides, and OK applies every page
 * to a fresh copy that then replaces the held set, so Cancel leaves it unchanged. Pages are built
 * once and kept in _panes across showings.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonUIMessages;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.swing.KDButton;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDPanel;

/**
 * 样式设计器：a modal dialog with one page per part of a style. The pages are named by
 * {@link #setPanels(String[])} ("font", "interior") and built when first asked for. OK writes the
 * pages' edits over the attributes given by {@link #setSA(StyleAttributes)}.
 */
public class LazyStyleDesigner extends KDDialog {

	private static final long serialVersionUID = 1L;

	private final Map<String, StylePane> _panes = new HashMap<String, StylePane>();
	private final JTabbedPane _tabs = new JTabbedPane();
	/**
	 * Pages used when setPanels is not called; their order sets both the tab order and the order
	 * in which applyTo runs.
	 */
	private String[] _panels = { "font", "interior" };
	private StyleAttributes _sa = Styles.getEmptySA();
	private boolean _ok;

	public LazyStyleDesigner(Dialog owner) {
		super(owner, true);
		initComponents();
	}

	public LazyStyleDesigner(Frame owner) {
		super(owner, true);
		initComponents();
	}

	private void initComponents() {
		setSize(430, 360);
		KDButton ok = new KDButton(CtrlCommonUIMessages.getMLS("confirm", "确定"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The round trip through the interned set yields a new StyleAttributes, so the
				// pages write into a copy; a page applied later overwrites keys that earlier pages
				// wrote.
				StyleAttributes sa = Styles.getSA(Styles.getSSA(_sa));
				for (int i = 0; i < _panels.length; i++) {
					getPanel(_panels[i]).applyTo(sa);
				}
				_sa = sa;
				_ok = true;
				setVisible(false);
			}
		});
		KDButton cancel = new KDButton(CtrlCommonUIMessages.getMLS("cancel", "取消"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		KDPanel buttons = new KDPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(_tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Sets the pages shown, by name, in order.
	 */
	public void setPanels(String[] panels) {
		_panels = panels;
	}

	/**
	 * @return the named page, built on first call
	 */
	public StylePane getPanel(String name) {
		StylePane pane = _panes.get(name);
		if (pane == null) {
			if ("font".equals(name)) {
				pane = new FontPane();
			} else if ("interior".equals(name)) {
				pane = new InteriorPane();
			} else {
				// Only font and interior exist; any other name, including one given to setPanels,
				// fails here when the dialog is shown or confirmed.
				throw new IllegalArgumentException(name);
			}
			_panes.put(name, pane);
		}
		return pane;
	}

	public void setSA(StyleAttributes sa) {
		// Copies, so changes the caller later makes to sa do not reach the dialog.
		_sa = Styles.getSA(Styles.getSSA(sa));
	}

	/**
	 * @return the attributes given, with the edits of the last OK
	 */
	public StyleAttributes getSA() {
		return _sa;
	}

	/**
	 * Shows the pages for the attributes given and waits for the dialog to close.
	 * 
	 * @return true when closed with OK
	 */
	public boolean showDialog() {
		// Tabs are rebuilt on each call, so a changed page list takes effect at the next showing.
		_tabs.removeAll();
		for (int i = 0; i < _panels.length; i++) {
			StylePane pane = getPanel(_panels[i]);
			pane.setStyle(Styles.getStyle(_sa));
			// Any page not named font gets the fallback title 图案.
			_tabs.addTab(CtrlCommonUIMessages.getMLS(_panels[i], "font".equals(_panels[i]) ? "字体" : "图案"), pane);
		}
		_ok = false;
		// Modal, so this returns only after the dialog is hidden; _ok was reset just before, so
		// closing any way other than OK reports false.
		setVisible(true);
		return _ok;
	}
}
