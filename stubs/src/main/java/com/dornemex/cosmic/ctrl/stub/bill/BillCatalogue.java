package com.dornemex.cosmic.ctrl.stub.bill;

import java.awt.KeyboardFocusManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.dornemex.cosmic.ctrl.ext.immit.bill.BillProp;

/**
 * STAND-IN for the platform's bill catalogue (the business bills a report can link to), which
 * the standalone designer does not have. It reads the small list {@code bills.txt} beside this
 * class (one bill a line: fid, ID, app ID, path alias, tab-separated) and picks from it in a plain
 * list dialog.
 */
public class BillCatalogue {

	private final List<BillProp> bills = new ArrayList<BillProp>();

	private BillProp selected;

	public BillCatalogue() {
		try (InputStream in = BillCatalogue.class.getResourceAsStream("bills.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f.length == 4 && !line.startsWith("#")) {
					BillProp bill = new BillProp(f[0], f[1], f[3].substring(f[3].lastIndexOf('/') + 1));
					bill.setAppId(f[2]);
					bill.setPathAlias(f[3]);
					bills.add(bill);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The bill the next pick starts from.
	 */
	public void setSelectedBill(BillProp bill) {
		selected = bill;
	}

	/**
	 * Lets the user pick a bill; null when cancelled.
	 */
	public BillProp fetchBillTarget() {
		JList<BillProp> list = new JList<BillProp>(bills.toArray(new BillProp[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedValue(bills.contains(selected) ? bills.get(bills.indexOf(selected)) : null, true);
		list.setVisibleRowCount(8);
		int answer = JOptionPane.showConfirmDialog(
				KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), new JScrollPane(list),
				"选择单据", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? list.getSelectedValue() : null;
	}

	/**
	 * The path alias of the bill with this ID in this app, or null.
	 */
	public String getEntityPath(String id, String appId) {
		for (BillProp bill : bills) {
			if (bill.getId().equals(id) && bill.getAppId().equals(appId)) {
				return bill.getPathAlias();
			}
		}
		return null;
	}
}
