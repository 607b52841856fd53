/*
 * A Swing panel for trying out named functions by hand: the user picks a name from a list, types
 * up to three arguments into text areas and presses the button to run it. Picking a name shows the
 * help text stored at the same index in attentions. Pressing the button goes to convertAndRun,
 * which fetches the function object through Functions.getFuncObject and matches the name to one
 * call method. That method turns the raw text into the argument types it needs, calls invoke and
 * writes the labelled result or the exception message into the result area. The arrays strs and
 * attentions and the int index fields must stay in the same order, and installListener must run
 * after initComponent because it attaches listeners to the components that initComponent creates.
 */
package com.dornemex.cosmic.ctrl.data.process.function;

import com.dornemex.cosmic.ctrl.common.layout.table.Table;
import com.dornemex.cosmic.ctrl.common.layout.table.TableLayout;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Holds every widget and every call method, so one instance is one independent tester whose state
 * is just the text in its areas and the list selection.
 */
public class DemoFunctionTest extends JPanel {
	/**
	 * Only doWithException writes to this logger, so every failed call ends up here with its stack
	 * trace.
	 */
	private static final Logger logger = LogUtil.getPackageLogger(DemoFunctionTest.class);

	/**
	 * Its entries are the strs array itself, so a selected value is always one of those names, and
	 * that name drives both the help text and the dispatch in convertAndRun.
	 */
	private JList listFunction;

	/**
	 * Exactly three argument areas; getParams reads them in index order, so area 0 is always the
	 * first argument of a call.
	 */
	private JTextArea[] txtParams;
	/**
	 * Written either with the labelled result built in a call method or with an exception message
	 * from doWithException; a right-click clears it.
	 */
	private JTextArea txtResult;
	/**
	 * Read-only help area, filled from attentions by the list selection listener.
	 */
	private JTextArea txtAttention;
	/**
	 * Its listener runs convertAndRun only when something is selected in the list.
	 */
	private JButton btnOk;

	/**
	 * The field initializers for strs, attentions and the index fields run before this body, so
	 * initComponent can hand strs to the list safely.
	 */
	public DemoFunctionTest() {

		// Components must exist first, because installListener attaches listeners to listFunction,
		// btnOk and txtParams.
		initComponent();
		installListener();
	}

	// Indexes into strs (and attentions) for each function name
	private int intABS = 0;
	/**
	 * Each value must equal the position of its name in strs; for example strs[35] is "QUARTER",
	 * which matches intQUARTER = 35, and the last entry, strs[59] "DATEDIFF", matches intDATEDIFF.
	 * Inserting a name in strs without renumbering these fields shifts the dispatch and the help
	 * texts.
	 */
	private int intACOS = 1;
	private int intADD_DAYS = 2;
	private int intADD_HOURS = 3;
	private int intADD_MINUTES = 4;
	private int intADD_MONTHS = 5;
	private int intADD_SECONDS = 6;
	private int intADD_YEARS = 7;
	private int intASCII = 8;
	private int intASIN = 9;
	private int intATAN = 10;
	private int intATN2 = 11;
	private int intCEILING = 12;
	private int intCHAR = 13;
	private int intCHARINDEX = 14;
	private int intCONTACT = 15;
	private int intLEFT = 16;
	private int intLEN = 17;
	private int intLOWER = 18;
	private int intLTRIM = 19;
	private int intREPLACE = 20;
	private int intRIGHT = 21;
	private int intRTRIM = 22;
	private int intSOUNDEX = 23;
	private int intSUBSTRING = 24;
	private int intTRIM = 25;
	private int intUPPER = 26;
	private int intTOCHAR = 27;
	private int intISNULL = 28;
	private int intNULLIF = 29;
	private int intTO_DATE = 30;
	private int intTO_INTEGER = 31;
	private int intTO_NUMBER = 32;
	private int intCURDATE = 33;
	private int intNOW = 34;
	private int intQUARTER = 35;
	private int intHOUR = 36;
	private int intMINUTE = 37;
	private int intMONTH = 38;
	private int intWEEK = 39;
	private int intSECOND = 40;
	private int intDAYOFMONTH = 41;
	private int intDAYOFYEAR = 42;
	private int intDAYOFWEEK = 43;
	private int intMONTHS_BETWEEN = 44;
	private int intDAYNAME = 45;
	private int intMONTHNAME = 46;
	private int intMOD = 47;
	private int intCOS = 48;
	private int intEXP = 49;
	private int intFLOOR = 50;
	private int intLOG = 51;
	private int intPOWER = 52;
	private int intROUND = 53;
	private int intSIGN = 54;
	private int intSIN = 55;
	private int intSQRT = 56;
	private int intTAN = 57;
	private int intDATEADD = 58;
	private int intDATEDIFF = 59;

	private void initComponent() {
		// Index 0 ("ABS") is selected here, before installListener adds the selection listener, so
		// that first selection never fires it and the help area stays empty until the user picks a
		// name.
		listFunction = new JList();
		listFunction.setListData(strs);
		listFunction.setSelectedIndex(0);
		JScrollPane scrollForFunction = new JScrollPane(listFunction);

		// Three areas, which is why getParams cannot serve more than three arguments.
		txtParams = new JTextArea[3];
		for (int i = 0; i < txtParams.length; i++) {
			txtParams[i] = new JTextArea();
		}

		// Read-only, with line wrapping so the long help texts break inside the left column.
		txtAttention = new JTextArea();
		txtAttention.setEditable(false);
		txtAttention.setLineWrap(true);
		txtAttention.setSize(50, 100);

		btnOk = new JButton("计算结果");
		txtResult = new JTextArea();
		txtResult.setSize(100, 150);
		txtResult.setLineWrap(true);

		// A right-click empties the result area; a left-click does nothing here.
		txtResult.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					txtResult.setText(null);
				}
			}

		});

		// The panel is one row of two cells: cell 0 holds the list and help text, cell 1 holds the
		// argument and result widgets.
		TableLayout tl = TableLayout.split(1, 2);
		setLayout(tl);

		tl.colStyle(0).setMarginRight(10);

		tl.style().setMargin(10, 10, 10, 10);

		// Nine rows, filled below in pairs: a label row followed by an area row for each of the
		// three arguments and for the result, then one row for the button.
		Table rightColumn = tl.cell(1).split(9, 1);

		// Rows 1, 3 and 5 are the three argument areas; each gets the same fixed height and
		// margin.
		rightColumn.rowStyle(1).setMargin(0, 0, 0, 10);
		rightColumn.rowStyle(1).setHeight(20);

		rightColumn.rowStyle(3).setMargin(0, 0, 0, 10);
		rightColumn.rowStyle(3).setHeight(20);

		rightColumn.rowStyle(5).setMargin(0, 0, 0, 10);
		rightColumn.rowStyle(5).setHeight(20);

		// Row 7 is the result area; unlike the argument rows it gets no fixed height. Row 8, the
		// button, is fixed at 20.
		rightColumn.rowStyle(7).setPriY(1);
		rightColumn.rowStyle(8).setHeight(20);

		// Row 0 holds the scrolling list and row 1 the help text, which gets a fixed height of
		// 100.
		Table leftColumn = tl.cell(0).split(3, 1);
		leftColumn.rowStyle(0).setMarginBottom(10);
		leftColumn.rowStyle(0).setPriY(1);
		leftColumn.rowStyle(1).setHeight(100);

		// The scroll pane is added rather than the list, so a list of sixty names can scroll.
		add(scrollForFunction, leftColumn.cell(0));

		add(txtAttention, leftColumn.cell(1));

		// Each label sits in an even row directly above the area it names; rows 0 to 5 hold
		// arguments 1 to 3.
		add(new JLabel("参数1:"), rightColumn.cell(0));
		add(txtParams[0], rightColumn.cell(1));
		add(new JLabel("参数2:"), rightColumn.cell(2));
		add(txtParams[1], rightColumn.cell(3));
		add(new JLabel("参数3:"), rightColumn.cell(4));
		add(txtParams[2], rightColumn.cell(5));

		add(new JLabel("结果:"), rightColumn.cell(6));
		add(txtResult, rightColumn.cell(7));
		add(btnOk, rightColumn.cell(8));
	}

	/**
	 * Connects the list to the help area, the button to convertAndRun and a right-click on each
	 * argument area to clearing it.
	 */
	private void installListener() {
		listFunction.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedIndex returns -1 when the selection is cleared, so the check keeps
				// attentions from being indexed with -1.
				int i = listFunction.getSelectedIndex();
				if (i >= 0) {
					txtAttention.setText(attentions[i]);
				}
			}
		});
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedValue is null when nothing is selected; without this check
				// convertAndRun would call toString on null.
				if (listFunction.getSelectedValue() != null)
					convertAndRun(listFunction.getSelectedValue());
			}

		});
		// The three listeners below are identical apart from the index: a right-click empties that
		// one argument area.
		txtParams[0].addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					txtParams[0].setText(null);
				}
			}

		});

		txtParams[1].addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					txtParams[1].setText(null);
				}
			}

		});

		txtParams[2].addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					txtParams[2].setText(null);
				}
			}

		});
	}

	/**
	 * Runs the call method that matches the selected name, then replaces the result area's text
	 * with whatever that method appended to buffer; when it appended nothing, the exception message
	 * doWithException put there stays. selected is a list entry, one of the strs strings.
	 */
	private void convertAndRun(Object selected) {

		// toString on a list entry yields the name itself, since the entries are the strs strings.
		String funcName = selected.toString();
		// The function object is fetched by name once, before dispatch. The call methods only use
		// it through invoke, so any failure from invoke is caught inside them.
		Functions.IFunction function = Functions.getFuncObject(funcName);
		// Each call method appends to this buffer only on success, so an empty buffer after
		// dispatch means an exception happened or nothing matched.
		StringBuffer buffer = new StringBuffer();

		// The checks are separate ifs with no else, but the names in strs are all different, so at
		// most one call method runs for a given name.
		if (StringUtil.equals(funcName, strs[intABS])) {
			callABS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intACOS])) {
			callACOS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_DAYS])) {
			callADD_DAYS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_HOURS])) {
			callADD_HOURS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_MINUTES])) {
			callADD_MINUTES(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_MONTHS])) {
			callADD_MONTHS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_SECONDS])) {
			callADD_SECONDS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intADD_YEARS])) {
			callADD_YEARS(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intASCII])) {
			callASCII(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intASIN])) {
			callASIN(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intATAN])) {
			callATAN(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intATN2])) {
			callATN2(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intCEILING])) {
			callCEILING(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intCHAR])) {
			callCHAR(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intCHARINDEX])) {
			callCHARINDEX(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intCONTACT])) {
			callCONTACT(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intLEFT])) {
			callLEFT(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intLEN])) {
			callLEN(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intLOWER])) {
			callLOWER(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intLTRIM])) {
			callLTRIM(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intREPLACE])) {
			callREPLACE(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intRIGHT])) {
			callRIGHT(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intRTRIM])) {
			callRTRIM(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSOUNDEX])) {
			callSOUNDEX(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSUBSTRING])) {
			callSUBSTRING(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intTRIM])) {
			callTRIM(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intUPPER])) {
			callUPPER(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intTOCHAR])) {
			callTOCHAR(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intISNULL])) {
			callISNULL(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intNULLIF])) {
			callNULLIF(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intTO_DATE])) {
			callTO_DATE(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intTO_INTEGER])) {
			callTO_INTEGER(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intTO_NUMBER])) {
			callTO_NUMBER(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intCURDATE])) {
			callCURDATE(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intNOW])) {
			callNOW(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intQUARTER])) {
			callQUARTER(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intHOUR])) {
			callHOUR(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intMINUTE])) {
			callMINUTE(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intMONTH])) {
			callMONTH(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intWEEK])) {
			callWEEK(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSECOND])) {
			callSECOND(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intDAYOFMONTH])) {
			callDAYOFMONTH(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intDAYOFYEAR])) {
			callDAYOFYEAR(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intDAYOFWEEK])) {
			callDAYOFWEEK(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intMONTHS_BETWEEN])) {
			callMONTHS_BETWEEN(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intDAYNAME])) {
			callDAYNAME(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intMONTHNAME])) {
			callMONTHNAME(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intMOD])) {
			callMOD(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intCOS])) {
			callCOS(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intEXP])) {
			callEXP(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intFLOOR])) {
			callFLOOR(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intLOG])) {
			callLOG(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intPOWER])) {
			callPOWER(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intROUND])) {
			callROUND(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSIGN])) {
			callSIGN(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSIN])) {
			callSIN(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intSQRT])) {
			callSQRT(function, buffer);
		}
		if (StringUtil.equals(funcName, strs[intTAN])) {
			callTAN(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intDATEADD])) {
			callDATEADD(function, buffer);
		}

		if (StringUtil.equals(funcName, strs[intDATEDIFF])) {
			callDATEDIFF(function, buffer);
		}

		// If nothing was appended, the result area keeps what doWithException wrote, or its old
		// text if no name matched.
		if (buffer.length() > 0)
			txtResult.setText(buffer.toString());
	}

	/**
	 * Returns the untrimmed text of the first count parameter areas. count must be 0
	 * to 3, since only three areas exist; a larger value throws ArrayIndexOutOfBoundsException.
	 * Because nothing is trimmed, " 4" fails Integer.parseInt but is accepted by
	 * Double.parseDouble, which ignores surrounding whitespace.
	 */
	private String[] getParams(int count) {
		String[] texts = new String[count];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = txtParams[i].getText();
		}
		return texts;
	}

	/**
	 * Shows the exception message in the result area and logs the full stack trace. A message of
	 * null, as many exceptions carry, leaves the area empty because setText(null) clears it.
	 */
	private void doWithException(Exception e) {
		txtResult.setText(e.getMessage());
		logger.error("err", e);
	}

	/**
	 * Empty text becomes a null argument; any other text must be a whole number for
	 * Integer.parseInt. For example "-2" becomes Integer -2, while "2.5" throws
	 * NumberFormatException and its message goes to the result area.
	 */
	private void callABS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Integer.parseInt(params[i]);
				}
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ABS result is :\n" + "null");
			} else {
				buffer.append("call ABS result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Argument 1 is parsed as a Date, argument 2 as the Integer amount. Only the date may be left
	 * empty to give null; an empty amount makes Integer.parseInt throw.
	 */
	private void callADD_DAYS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {

				// DateFormat.getDateInstance uses the default style and locale, so which text
				// parses depends on the machine's locale. A date-only format yields midnight of
				// that day in the default time zone, and text that does not parse throws
				// ParseException, which the catch reports.
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_DAYS result is : \n" + " null");
			} else {
				buffer.append("call ADD_DAYS result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callADD_DAYS: an optional Date that comes out at midnight,
	 * followed by a required Integer.
	 */
	private void callADD_HOURS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];

			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_HOURS result is : \n" + " null");
			} else {
				buffer.append("call ADD_HOURS result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callADD_DAYS; only the label differs.
	 */
	private void callADD_MONTHS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];

			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_MONTHS result is : \n" + " null");
			} else {
				buffer.append("call ADD_MONTHS result is : \n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callADD_DAYS; the date has no time part unless the locale's date
	 * format supplies one.
	 */
	private void callADD_SECONDS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_SECONDS result is : \n" + " null");
			} else {
				buffer.append("call ADD_SECONDS result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callADD_DAYS: empty date gives null, amount through
	 * Integer.parseInt.
	 */
	private void callADD_YEARS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_YEARS result is : \n" + " null");
			} else {
				buffer.append("call ADD_YEARS result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callADD_DAYS; an empty second area throws before invoke is
	 * reached.
	 */
	private void callADD_MINUTES(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			Object[] objs = new Object[2];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			objs[1] = Integer.parseInt(strs[1]);

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ADD_MINUTES result is : \n" + " null");
			} else {
				buffer.append("call ADD_MINUTES result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One Double argument; empty text gives null. Double.parseDouble also accepts forms such as
	 * "1e-1" and surrounding spaces, so " 0.5 " becomes 0.5.
	 */
	private void callASIN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("result is :\n" + " null");
			} else {
				buffer.append("result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One Double argument, with empty text turned into null, as in callASIN.
	 */
	private void callATAN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append(" result is :\n" + " null");
			} else {
				buffer.append(" result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Two Double arguments, each optional; for example "1" and "" become [1.0, null].
	 */
	private void callATN2(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("result is :\n" + " null");
			} else {
				buffer.append("call MOD result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callACOS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MOD result is :\n" + " null");
			} else {
				buffer.append("call MOD result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Only the first character is passed, boxed as a Character; "abc" passes 'a', and empty text
	 * passes null instead of calling charAt, which would throw on an empty string.
	 */
	private void callASCII(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = params[i].charAt(0);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call ASCII result is :\n" + " null");
			} else {
				buffer.append("call ASCII result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, so "2" is passed as 2.0 and not as an Integer.
	 */
	private void callCEILING(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call CEILING result is :\n" + " null");
			} else {
				buffer.append("call CEILING result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The argument is passed as a Double even though whole codes are typed; "65" becomes 65.0.
	 */
	private void callCHAR(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call CHAR result is :\n" + " null");
			} else {
				buffer.append("call CHAR result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Both arguments are passed as the raw text, with empty areas turned into null.
	 */
	private void callCHARINDEX(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = params[i];
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call CHARINDEX result is :\n" + " null");
			} else {
				buffer.append("call CHAEINDEX result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The String array from getParams is passed straight to invoke, so empty areas arrive as ""
	 * and not null. A null result still shows, because StringBuffer.append(Object) writes "null".
	 */
	private void callCONTACT(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object result = function.invoke(params);
			buffer.append("call CONTACT result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly; an empty area arrives as "".
	 */
	private void callLEN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call LEN result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Argument 1 is the raw text and is never turned into null; argument 2 is an optional Double,
	 * for example "3" becomes 3.0.
	 */
	private void callLEFT(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];
			objs[0] = params[0];
			if (StringUtil.isEmptyString(params[1])) {
				objs[1] = null;
			} else {
				objs[1] = Double.parseDouble(params[1]);
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call LEFT result is :\n" + "null");
			} else {
				buffer.append("call LEFT result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Raw text passed directly, with no conversion and no null for empty input.
	 */
	private void callLOWER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call LOWER result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly; it is not trimmed here, so the leading spaces reach the function.
	 */
	private void callLTRIM(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call LTRIM result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Three raw strings passed as they are, in area order.
	 */
	private void callREPLACE(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(3);
			Object result = function.invoke(params);
			buffer.append("call REPLACE result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Same argument handling as callLEFT: raw text plus an optional Double count; a null result
	 * shows as "null" through append.
	 */
	private void callRIGHT(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];
			objs[0] = params[0];
			if (StringUtil.isEmptyString(params[1])) {
				objs[1] = null;
			} else {
				objs[1] = Double.parseDouble(params[1]);
			}
			Object result = function.invoke(objs);
			buffer.append("call RIGHT result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly, trailing spaces included.
	 */
	private void callRTRIM(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call RTRIM result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly.
	 */
	private void callSOUNDEX(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call SOUNDEXresult is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Both numeric arguments are required: empty text makes Double.parseDouble throw
	 * NumberFormatException, which the catch reports. For example "hello", "1", "3" become
	 * ["hello", 1.0, 3.0].
	 */
	private void callSUBSTRING(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(3);
			Object[] objs = new Object[params.length];
			objs[0] = params[0];
			objs[1] = Double.parseDouble(params[1]);
			objs[2] = Double.parseDouble(params[2]);
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call SUBSTRING result is :\n" + "null");
			} else {
				buffer.append("call SUBSTRING result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly.
	 */
	private void callTRIM(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call TRIM result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly.
	 */
	private void callUPPER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object result = function.invoke(params);
			buffer.append("call UPPER result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * obj is a fresh one-slot array, so when the area is empty obj[0] keeps its default null and
	 * invoke receives [null]; otherwise it receives the parsed Double.
	 */
	private void callTOCHAR(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] obj = new Object[1];
			if (StringUtil.isEmptyString(params[0])) {
				params[0] = null;
			} else {
				obj[0] = Double.parseDouble(params[0]);
			}
			Object result = function.invoke(obj);
			if (result == null) {
				buffer.append("call TOCHAR result is :\n" + "null");
			} else {
				buffer.append("call TOCHAR result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Both arguments are passed as raw text, so an empty area is "" and not null.
	 */
	private void callISNULL(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object result = function.invoke(params);
			buffer.append("call ISNULL result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Both arguments are passed as raw text; two empty areas pass two equal "" values.
	 */
	private void callNULLIF(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object result = function.invoke(params);
			buffer.append("call NULLIF result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * The text is passed unparsed; only empty text is replaced by null in the same array that goes
	 * to invoke.
	 */
	private void callTO_DATE(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			if (StringUtil.isEmptyString(params[0])) {
				params[0] = null;
			}

			Object result = function.invoke(params);
			if (result == null) {
				buffer.append("call TO_DATE result is :\n+" + " null");
			} else {
				buffer.append("call TO_DATE result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly; any conversion happens inside the function.
	 */
	private void callTO_INTEGER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);

			Object result = function.invoke(params);
			buffer.append("call TO_INTEGER result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Raw text passed directly, as in callTO_INTEGER.
	 */
	private void callTO_NUMBER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);

			Object result = function.invoke(params);
			buffer.append("call TO_NUMBER result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Takes no arguments: invoke receives null rather than an empty array, and the argument areas
	 * are ignored.
	 */
	private void callCURDATE(Functions.IFunction function, StringBuffer buffer) {
		try {
			Object result = function.invoke(null);
			buffer.append("call TO_NUMBER result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * Called with a null argument array, the same way as callCURDATE.
	 */
	private void callNOW(Functions.IFunction function, StringBuffer buffer) {
		try {
			Object result = function.invoke(null);
			buffer.append("call NOW result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One optional Date, parsed with the locale's default date format, so the function gets
	 * midnight of that day.
	 */
	private void callQUARTER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call QUATER result is : \n" + " null");
			} else {
				buffer.append("call QUATER result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The Date comes from a date-only format, so unless the locale's format includes a time, every
	 * parsed value is at midnight local time.
	 */
	private void callHOUR(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call HOUR result is : \n" + " null");
			} else {
				buffer.append("call HOUR result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The same single optional Date as callHOUR, parsed to midnight of the given day.
	 */
	private void callMINUTE(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MINUTE result is : \n" + " null");
			} else {
				buffer.append("call MINUTE result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callMONTH(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MOUTH result is : \n" + " null");
			} else {
				buffer.append("call MOUTH result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callSECOND(Functions.IFunction function, StringBuffer buffer) {
		try {

			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call SECOND result is : \n" + " null");
			} else {
				buffer.append("call SECOND result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callWEEK(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call WEEK result is : \n" + " null");
			} else {
				buffer.append("call WEEk result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callDAYOFMONTH(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DAYOFMONTH result is : \n" + " null");
			} else {
				buffer.append("call DAYOFMONTH result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callDAYOFYEAR(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DAYOFYEAR result is : \n" + " null");
			} else {
				buffer.append("call DAYOFYEAR result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callDAYOFWEEK(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DAYOFWEEK result is : \n" + " null");
			} else {
				buffer.append("call DAYOFWEEK result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Two optional Dates parsed with one shared format instance; either area may be empty to pass
	 * null in its slot.
	 */
	private void callMONTHS_BETWEEN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(2);
			java.text.DateFormat format = DateFormat.getDateInstance();
			Object[] objs = new Object[2];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				Date date1 = format.parse(strs[0]);
				objs[0] = date1;
			}

			if (StringUtil.isEmptyString(strs[1])) {
				objs[1] = null;
			} else {
				Date date2 = format.parse(strs[1]);
				objs[1] = date2;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MONTHS_BETWEEN result is : \n" + " null");
			} else {
				buffer.append("call MONTHS_BETWEEN result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callDAYNAME(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DAYNAME result is : \n" + " null");
			} else {
				buffer.append("call DAYNAME result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Two optional Integer arguments; for example "7" and "3" become [7, 3], and a decimal such as
	 * "7.5" throws NumberFormatException.
	 */
	private void callMOD(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Integer.parseInt(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MOD result is :\n" + " null");
			} else {
				buffer.append("call MOD result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callCOS(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("result is :\n" + " null");
			} else {
				buffer.append("result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Date, parsed as in callQUARTER.
	 */
	private void callMONTHNAME(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(1);

			Object[] objs = new Object[1];
			if (StringUtil.isEmptyString(strs[0])) {
				objs[0] = null;
			} else {
				DateFormat format = DateFormat.getDateInstance();
				Date date = format.parse(strs[0]);
				objs[0] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MONTHNAME result is : \n" + " null");
			} else {
				buffer.append("call MONTHNAME result is : \n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callEXP(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];

			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call MOD result is :\n" + " null");
			} else {
				buffer.append("call MOD result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}
	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callFLOOR(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call FLOOR result is :\n" + " null");
			} else {
				buffer.append("call FLOOR result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument; a value such as "0" or "-1" is still passed through, and how
	 * it is handled is up to the function.
	 */
	private void callLOG(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call LOG result is :\n" + " null");
			} else {
				buffer.append("call LOG result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Two optional Doubles, base then exponent in area order; "2" and "10" become [2.0, 10.0].
	 */
	private void callPOWER(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(2);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call POWER result is :\n" + " null");
			} else {
				buffer.append("call POWER result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Both areas are required: there is no empty check, so empty text makes Double.parseDouble
	 * throw. The arguments go to invoke as a Double array, for example "3.14159" and "2" become
	 * [3.14159, 2.0].
	 */
	private void callROUND(Functions.IFunction function, StringBuffer buffer) {
		try {

			String[] params = getParams(2);
			Double[] values = new Double[params.length];
			for (int i = 0; i < params.length; i++) {

				values[i] = Double.parseDouble(params[i]);
			}
			Object result = function.invoke(values);
			buffer.append("call ROUND result is :\n").append(result);
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callSIGN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call SIGN result is :\n" + " null");
			} else {
				buffer.append("call SIGN result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callSIN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call SIN result is :\n" + " null");
			} else {
				buffer.append("call SIN result is :\n").append(result);
			}
		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument, parsed as in callASIN.
	 */
	private void callTAN(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call TAN result is :\n" + " null");
			} else {
				buffer.append("call TAN result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * One optional Double argument; negative input is passed through unchanged.
	 */
	private void callSQRT(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] params = getParams(1);
			Object[] objs = new Object[params.length];
			for (int i = 0; i < params.length; i++) {
				if (StringUtil.isEmptyString(params[i])) {
					objs[i] = null;
				} else {
					objs[i] = Double.parseDouble(params[i]);
				}
			}
			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call SQRT result is :\n" + " null");
			} else {
				buffer.append("call SQRT result is :\n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * Argument 1 is passed as raw text and is never turned into null; arguments 2 and 3 are
	 * optional Dates parsed with one shared format.
	 */
	private void callDATEDIFF(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(3);

			Object[] objs = new Object[3];
			DateFormat format = DateFormat.getDateInstance();

			objs[0] = strs[0];
			if (StringUtil.isEmptyString(strs[1])) {
				objs[1] = null;
			} else {
				Date date = format.parse(strs[1]);
				objs[1] = date;
			}

			if (StringUtil.isEmptyString(strs[2])) {
				objs[2] = null;
			} else {
				Date date = format.parse(strs[2]);
				objs[2] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DATEDIFF result is : \n" + " null");
			} else {
				buffer.append("call DATEDIFF result is : \n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The order is raw text, an optional Integer amount, then an optional Date; for example "day",
	 * "4" and a date give [text, 4, that date at midnight].
	 */
	private void callDATEADD(Functions.IFunction function, StringBuffer buffer) {
		try {
			String[] strs = getParams(3);

			Object[] objs = new Object[3];
			DateFormat format = DateFormat.getDateInstance();

			objs[0] = strs[0];
			if (StringUtil.isEmptyString(strs[1])) {
				objs[1] = null;
			} else {
				objs[1] = Integer.parseInt(strs[1]);
			}

			if (StringUtil.isEmptyString(strs[2])) {
				objs[2] = null;
			} else {
				Date date = format.parse(strs[2]);
				objs[2] = date;
			}

			Object result = function.invoke(objs);
			if (result == null) {
				buffer.append("call DATEADD result is : \n" + " null");
			} else {
				buffer.append("call DATEADD result is : \n").append(result);
			}

		} catch (Exception ee) {
			doWithException(ee);
		}

	}

	/**
	 * The help texts, looked up by the list's selected index, so entry i must describe strs[i];
	 * the two arrays must keep the same length and order.
	 */
	private String[] attentions = new String[] {
			"ABS,求绝对值,一个参数(Number)\n" +
					" 例如: -2",
			"ACOS,求反余旋值，一个参数(Double)\n" +
					" 例如: 0.2",
			"ADD_DAYS,给日期型增加天数，两个参数，一个是Date，一个是增加的天数\n" +
					" 例如:2005-02-4 4",
			"ADD_HOURS,给日期型增加小时数，两个参数，一个是Date，一个是增加的小时数\n" +
					" 例如:2005-02-4 4",
			"ADD_MINUTE,给日期型增加分钟数，两个参数，一个是Date，一个是增加的分钟数\n" +
					" 例如:2005-02-4 4",
			"ADD_MONTHS,给日期型增加月份数，两个参数，一个是Date，一个是增加的月份数\n" +
					" 例如:2005-02-4 4",
			"ADD_SECONDS,给日期型增加秒钟数，两个参数，一个是Date，一个是增加的秒钟数\n" +
					" 例如:2005-02-4 4",
			"ADD_YEARS,给日期型增加年份数，两个参数，一个是Date，一个是增加的年份数\n" +
					" 例如:2005-02-4 4",
			"ASCII,找出字符的ASCII码,一个char参数",
			"ASIN,反正切函数,需要一个参数(Double)",
			"ATAN,数学Tan函数,需要一个参数(Double)",
			"ATN2,不知道干什么的,两个参数(Double,Double)",
			"CEILING,计算Double型的上顶整数,一个参数(Double)",
			"CHAR,不知道干啥子,需要一个参数(Double)",
			"CHARINDEX,不知道干啥子,需要一个两个参数,两个都是String",
			"CONTACT,不知道干什么,需要两个String 参数",
			"LEFT,也不知道搞什么的,需要两个参数,一个String,一个Double",
			"LEN,计算字符串长度,需要一个参数String",
			"LOWER,一个参数(String)",
			"LTRIM,左调整,一个参数(String)",
			"REPLACE,替换,需要三个参数,都是(String)",
			"RIGHT,需要两个参数,一个是Sting ,一个是Double",
			"RTRIM,右调整,需要一个参数Sting",
			"SOUNDEX,需要一个参数Stirng",
			"SUBSTRING,需要三个参数,一个String ,两个Double",
			"TRIM,需要一个参数",
			"UPPER,需要一个参数(String)",
			"TOCHAR,需要一个参数(Double)",
			"ISNULL,判断是否为空,两个参数(String)",
			"NULLIF - 如果两个指定的表达式相等，则返回空值,否则返回expression1",
			"TO_DATE,一个参数Sting",
			"TO_INTEGER,一个参数Object",
			"TO_NUMBER,一个参数Object",
			"CURDATE,不需要参数",
			"NOW,不需要参数",
			"QUARTER,需要一个参数Date",
			"HOUR,需要一个参数Date",
			"MINUTE,需要一个参数Date",
			"MONTH,需要一个参数Date",
			"WEEK,需要一个参数Date",
			"SECOND,需要一个参数Date",
			"DAYOFMONTH,需要一个参数Date",
			"DAYOFYEAR,需要一个参数Date",
			"DAYOFWEEK,需要一个参数Date",
			"MONTHS_BETWEEN,需要两个参数都是Date",
			"DAYNAME,需要一个参数Date",
			"MONTHNAME,需要一个参数Date",
			"MOD,求模,需要两个int型参数",
			"COS,余弦，一个参数（Double）",
			"EXP，e的x次幂，需要一个参数（Double）",
			"FLOOR,需要一个参数（Double）",
			"LOG,求LOG函数,需要一个参数(Double)",
			"POWER,需要两个参数（Double）",
			"ROUND,需要两个参数(Double)",
			"SIGN,--返回符号,正数 1,负数 -1,需要一个参数(Double)",
			"SIN,正旋,需要一个参数(Double)",
			"SQRT,求平方根,需要一个参数(Double)",
			"TAN,正切,需要一个参数(Double)",
			"DATEADD,三个参数,一个String ,一个integer,一个Date",
			"DATEDIFF,三个参数,一个String ,两个Date" };

	/**
	 * These names are the list entries, the lookup keys for Functions.getFuncObject, and the match
	 * strings in convertAndRun. Their order fixes the int index fields and must match attentions.
	 */
	private String[] strs = new String[] { "ABS", "ACOS", "ADD_DAYS", "ADD_HOURS",
			"ADD_MINUTES", "ADD_MONTHS", "ADD_SECONDS", "ADD_YEARS", "ASCII",
			"ASIN", "ATAN", "ATN2", "CEILING", "CHAR", "CHARINDEX", "CONTACT",
			"LEFT", "LEN", "LOWER", "LTRIM", "REPLACE", "RIGHT", "RTRIM", "SOUNDEX",
			"SUBSTRING", "TRIM", "UPPER", "TOCHAR", "ISNULL", "NULLIF", "TO_DATE",
			"TO_INTEGER", "TO_NUMBER", "CURDATE", "NOW", "QUARTER", "HOUR", "MINUTE",
			"MONTH", "WEEK", "SECOND", "DAYOFMONTH", "DAYOFYEAR", "DAYOFWEEK",
			"MONTHS_BETWEEN", "DAYNAME", "MONTHNAME", "MOD", "COS", "EXP", "FLOOR",
			"LOG", "POWER", "ROUND", "SIGN", "SIN", "SQRT", "TAN", "DATEADD",
			"DATEDIFF" };

	/**
	 * Splits on single spaces, then splits any token that contains a newline again on newlines.
	 * For example "a b\nc" gives [a, b, c]. Repeated spaces leave empty tokens, so "a  b" gives
	 * [a, "", b]. A null str throws NullPointerException inside the try, which prints the message
	 * and returns null.
	 */
	public String[] analyseString(String str) {
		try {
			ArrayList list = new ArrayList();
			// trim first, so leading and trailing spaces and newlines do not produce empty first
			// or last tokens.
			String[] tokens = str.trim().split(" ");
			for (int i = 0; i < tokens.length; i++) {

				if (tokens[i].indexOf('\n') > -1) {
					// String.split drops trailing empty strings, so "b\n" yields just [b], but
					// "b\n\nc" keeps the empty middle piece.
					String[] pieces = tokens[i].trim().split("\n");
					for (int k = 0; k < pieces.length; k++) {
						list.add(pieces[k]);
					}
				} else {
					list.add(tokens[i]);
				}
			}

			// The raw ArrayList is copied into an array through toString, which works because only
			// Strings are ever added.
			String[] result = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				result[i] = list.get(i).toString();
			}

			return result;
		} catch (Exception e) {
			System.out.println("解析输入字符有错");
			return null;
		}
	}

	/**
	 * Builds one panel in a frame sized to the whole screen.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		DemoFunctionTest panel = new DemoFunctionTest();
		frame.getContentPane().add(panel);
		Toolkit kit = Toolkit.getDefaultToolkit();
		frame.setSize(kit.getScreenSize());
		// No close operation is set, so closing the window uses the JFrame default.
		frame.show();
	}
}
