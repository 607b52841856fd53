/*
 * Edits a list of hyperlink targets that each lead to a bill, shown as a list or as a single form,
 * in a two-table panel. The upper table holds one row per target: path, display name, link type
 * and read-only flag, plus hidden fid, id and app id cells. Each row's user object is a map whose
 * UI_ID_LIST holds that target's bill ID formulas. The lower table shows and edits the formulas of
 * the active upper row, and syncParams reloads it whenever that row changes. setAssembledTargets
 * turns incoming maps into rows, checkValid vets the rows, and getAssembledTargets builds maps
 * back from them.
 */
package com.dornemex.cosmic.ctrl.ext.immit.bill;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.common.layout.table2.TableLayout2;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.immit.AbstractHyperLinkAssembler;
import com.dornemex.cosmic.ctrl.ext.immit.IExtCallback;
import com.dornemex.cosmic.ctrl.ext.immit.IHyperTabContext;
import com.dornemex.cosmic.ctrl.ext.ui.icons.ResourceManager;
import com.dornemex.cosmic.ctrl.ext.ui.wizards.formula.dlg.FormulaWizardPopupForF7;
import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.kdf.table.ICell;
import com.dornemex.cosmic.ctrl.kdf.table.IRow;
import com.dornemex.cosmic.ctrl.kdf.table.KDTDefaultCellEditor;
import com.dornemex.cosmic.ctrl.kdf.table.KDTable;
import com.dornemex.cosmic.ctrl.kdf.table.KDTableHelper;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTEditAdapter;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTEditEvent;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTSelectEvent;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTSelectListener;
import com.dornemex.cosmic.ctrl.kdf.table.util.KDTableUtil;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.CommonCalculableProps;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDLabel;
import com.dornemex.cosmic.ctrl.swing.KDPromptBox;
import com.dornemex.cosmic.ctrl.swing.KDPromptSelector;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.swing.event.SelectorEvent;
import com.dornemex.cosmic.ctrl.swing.event.SelectorListener;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.SwingUtilities;

public class BillHyperLinkAssembler extends AbstractHyperLinkAssembler 
										implements IHyperTabContext {

	/**
	 * Map key for a target's bill ID formulas; in a row's user object this is usually a list of
	 * formula strings, while the maps passed in and out hold CommonCalculableProps values.
	 */
	public static final String UI_ID_LIST = "ID_LIST";
	
	/**
	 * Map key for the read-only flag, which is written out as the string "true" or "false" and
	 * read back with Boolean.parseBoolean.
	 */
	public static final String UI_READ_ONLY = "UI_READ_ONLY";

	public static final String UI_PATH_ALIAS = "UI_PATH_ALIAS";

	/**
	 * Map key for the link type, stored as the localized BILL_LIST or BILL_DETAIL label text, so
	 * all comparisons use that text.
	 */
	public static final String UI_LINK_TO = "UI_LINK_TO";
	
	/**
	 * Map key written only on output: Boolean true when the link type equals BILL_DETAIL.
	 */
	public static final String UI_DETAIL = "UI_DETAIL";
	
	/**
	 * Map keys for the picked bill's fid, id and app id, which are kept in the hidden columns of
	 * the upper table.
	 */
	public static final String UI_FID = "UI_FID";
	
	public static final String UI_ID = "UI_ID";
	
	public static final String UI_APPID = "UI_APPID";

	private KDWorkButton delBtn;

	private KDWorkButton insertBtn;

	private KDWorkButton delParamBtn;

	private KDWorkButton insertParamBtn;

	private KDLabel reportLbl;
	
	private KDLabel paramLbl;
	
	private KDTable reportTable;

	private KDTable paramTable;
	
	/**
	 * Localized labels offered by the link-type combo box; they double as the stored link-type
	 * values.
	 */
	private final String BILL_LIST = CtrlEXTMessages.getMLS("list", "列表");
	
	private final String BILL_DETAIL = CtrlEXTMessages.getMLS("form", "表单");
	
	private static final String SEPARATOR = "/";

	// 单元格背景色
	private Color lockedBackground = new Color(220,220,220);

	/**
	 * Returned by getHyperLinkPrefix and also written into every assembled map under
	 * "HYPERLINK_PREFIX".
	 */
	public static final String PREFIX = "BILL_LINK:";

	/**
	 * Editor of the path column; its RptBizSelector hands back a BillProp, which editStopping then
	 * checks.
	 */
	protected KDPromptBox _targetFetcher;
	
	private RptBizSelector _rptSelector;

	/**
	 * Result of the latest getAssembledTargets call; setAssembledTargets resets it to null.
	 */
	private List<Map<String, Object>> lastAssembled;

	// 报表表格的列的别名值
	private static final int COL_TABLE_PATH = 0;

	private static final int COL_TABLE_DESC = 1;

	private static final int COL_TABLE_LINK_TO = 2;

	private static final int COL_TABLE_READONLY = 3;
	
	/**
	 * The fid, id and app id columns are hidden and written only from a picked BillProp or an
	 * incoming map.
	 */
	private static final int COL_TABLE_FID = 4;

	private static final int COL_TABLE_ID = 5;
	
	private static final int COL_TABLE_APPID = 6;

	/**
	 * Columns of the lower table: a locked 1-based serial number, then the editable formula.
	 */
	private static final int COL_PARAM_NO = 0;

	private static final int COL_PARAM_BILL_ID = 1;

	/**
	 * Components must exist before initListeners attaches handlers to them, hence this order.
	 */
	public BillHyperLinkAssembler(KDExt ext) {
		super(ext);
		initComps();
		initListeners();
	}

	private void initComps() {
		delBtn = new KDWorkButton(ResourceManager.getImageIcon("tbtn_Delete.gif"));
		insertBtn = new KDWorkButton(ResourceManager.getImageIcon("tbtn_Insert.gif"));
		delParamBtn = new KDWorkButton(ResourceManager.getImageIcon("tbtn_Delete.gif"));
		insertParamBtn = new KDWorkButton(ResourceManager.getImageIcon("tbtn_Insert.gif"));
		reportLbl = new KDLabel();
		paramLbl = new KDLabel();
		reportTable = new KDTable();
		paramTable = new KDTable();
		paramTable.getScriptManager().setScriptDisabled(true);
		reportLbl.setText(CtrlEXTMessages.getMLS("linkedSettings", "联查设置"));
		paramLbl.setText(CtrlEXTMessages.getMLS("parameterSettings", "参数设置"));
		initTables();
		setCustomInsets(new Insets(5,5,5,5));
		// The grid is 4 rows by 3 columns. Labels and buttons use rows 0 and 2, with 22-pixel
		// button columns and rows. The tables use rows 1 and 3, both ratable with weight 1, so
		// they split the leftover height equally.
		TableLayout2 layout = new TableLayout2(4, 3);
		setLayout(layout);
		layout.setRatableWidth(0, 1);
		layout.setFixedWidth(1, 22);
		layout.setFixedWidth(2, 22);
		layout.setFixedHeight(0, 22);
		layout.setRatableHeight(1, 1);
		layout.setFixedHeight(2, 22);
		layout.setRatableHeight(3, 1);
		layout.setRowSpacing(0, 5);
		layout.setRowSpacing(1, 10);
		layout.setRowSpacing(2, 5);
		layout.setColSpacing(1, 4);			
		add(reportLbl, TableLayout2.param(0, 0));
		add(delBtn, TableLayout2.param(0, 2));
		add(insertBtn, TableLayout2.param(0, 1));
		add(delParamBtn, TableLayout2.param(2, 2));
		add(insertParamBtn, TableLayout2.param(2, 1));
		add(reportTable, TableLayout2.param(1, 0, 1, 2));
		add(paramLbl, TableLayout2.param(2, 0));
		add(paramTable, TableLayout2.param(3, 0, 3, 2));
	}

	private void initTables() {
		// Formula editor for the bill ID column. Before its popup opens, it gets the cell's
		// current text and the enclosing dialog, which must be a KDDialog or the cast fails.
		final KDPromptBox f7FormulaWizard = new KDPromptBox();
		f7FormulaWizard.setHistoryRecordEnabled(false);
		f7FormulaWizard.setIcon(ResourceManager.getImageIcon("func_new.png").getImage());
		f7FormulaWizard.setSelector(new FormulaWizardPopupForF7(ext, f7FormulaWizard));
		f7FormulaWizard.addSelectorListener(new SelectorListener(){
			public void willShow(SelectorEvent e) {
				KDPromptBox f7 = (KDPromptBox) e.getSource();
				FormulaWizardPopupForF7 popup = (FormulaWizardPopupForF7) f7.getSelector();
				popup.setEditingData(f7.getText());
				popup.setImpresario((KDDialog) SwingUtilities.getWindowAncestor(BillHyperLinkAssembler.this));
			}});
		
		reportTable.getSelectManager().setSelectMode(KDTable.ROW_SELECT);
		reportTable.addColumns(7);
		reportTable.getColumn(COL_TABLE_PATH).setWidth(255);
		reportTable.getColumn(COL_TABLE_DESC).setWidth(130);
		reportTable.getColumn(COL_TABLE_LINK_TO).setWidth(70);
		reportTable.getColumn(COL_TABLE_READONLY).setWidth(40);
		// Hidden bill identity columns; setSelectedBillState and getAssembledTargets read them.
		reportTable.getColumn(COL_TABLE_FID).getStyleAttributes().setHided(true);
		reportTable.getColumn(COL_TABLE_ID).getStyleAttributes().setHided(true);
		reportTable.getColumn(COL_TABLE_APPID).getStyleAttributes().setHided(true);
		reportTable.addHeadRow();
		reportTable.getHeadRow(0).getCell(COL_TABLE_PATH).setValue(CtrlEXTMessages.getMLS("billPath", "单据路径"));
		reportTable.getHeadRow(0).getCell(COL_TABLE_DESC).setValue(CtrlEXTMessages.getMLS("displayName", "显示名称"));
		reportTable.getHeadRow(0).getCell(COL_TABLE_LINK_TO).setValue(CtrlEXTMessages.getMLS("linkTo", "联查到"));
		reportTable.getHeadRow(0).getCell(COL_TABLE_READONLY).setValue(CtrlEXTMessages.getMLS("readOnly", "只读"));
		reportTable.getHeadRow(0).getCell(COL_TABLE_FID).getStyleAttributes().setHided(true);
		reportTable.getHeadRow(0).getCell(COL_TABLE_ID).getStyleAttributes().setHided(true);
		reportTable.getHeadRow(0).getCell(COL_TABLE_APPID).getStyleAttributes().setHided(true);
		reportTable.getIndexColumn().getStyleAttributes().setHided(true);
		KDTableHelper.setEnterKeyJumpOrientation(reportTable, KDTableHelper.ENTER_JUMP_HORIZONTAL);

		paramTable.getSelectManager().setSelectMode(KDTable.ROW_SELECT);
		paramTable.addColumns(2);
		paramTable.getColumn(COL_PARAM_NO).setWidth(60);
		paramTable.getColumn(COL_PARAM_NO).getStyleAttributes().setLocked(true);
		paramTable.getColumn(COL_PARAM_BILL_ID).setWidth(300);
		paramTable.addHeadRow();
		paramTable.getHeadRow(0).getCell(COL_PARAM_NO).setValue(CtrlEXTMessages.getMLS("serialNumber", "序号"));
		paramTable.getHeadRow(0).getCell(COL_PARAM_BILL_ID).setValue(CtrlEXTMessages.getMLS("billID", "单据ID"));
		paramTable.getIndexColumn().getStyleAttributes().setHided(true);		

		// Both tables lose their own "Delete" action, so rows are removed only through the
		// buttons, whose handlers also keep the formula lists and numbering in step.
		ActionMap am = paramTable.getActionMap();
		am.remove("Delete");
		am = reportTable.getActionMap();
		am.remove("Delete");
		_targetFetcher = new KDPromptBox();
		_targetFetcher.setHistoryRecordEnabled(false);
		_rptSelector = new RptBizSelector();
		_targetFetcher.setSelector(_rptSelector);
		reportTable.getColumn(COL_TABLE_PATH).setEditor(
				new KDTDefaultCellEditor(_targetFetcher));
		reportTable.getColumn(COL_TABLE_LINK_TO).setEditor(
				new KDTDefaultCellEditor(new KDComboBox(new String[]{BILL_LIST, BILL_DETAIL})));
		reportTable.getColumn(COL_TABLE_READONLY).setEditor(
				new KDTDefaultCellEditor(new KDCheckBox()));
		paramTable.getColumn(COL_PARAM_BILL_ID).setEditor(
				new KDTDefaultCellEditor(f7FormulaWizard));
	}
	
	/**
	 * Prompt selector for the path cell. It reports a cancel when the callback returns no bill,
	 * and otherwise gives the picked BillProp as the editor value.
	 */
	protected class RptBizSelector implements KDPromptSelector {
		private BillProp billProp;
		private boolean isCancel;
		/**
		 * Tells the callback which bill the active row holds before asking it for a target, so the
		 * picker can start from the current choice.
		 */
		public void show() {
			IExtCallback callback = ext.getExtCallback();
			setSelectedBillState(callback);
			billProp = callback.fetchBillTarget();
			if (billProp == null) {
				isCancel = true;
				return;
			}
			isCancel = false;
		}

		public boolean isCanceled() {
			return isCancel;
		}

		public Object getData() {
			return billProp;
		}
	}

	/**
	 * Reads the formula list of the upper table's active row. With no active row, getRow gives
	 * null and the result is an empty immutable list.
	 */
	private List<Object> getCurrentTransitionIDList() {
		return getTransitionIDList(reportTable.getRow(reportTable.getSelectManager().getActiveRowIndex()));
	}

	/**
	 * For a row without a user object, creates a map with an empty ArrayList and stores it on the
	 * row. Later adds and removes on the returned list then land in the row's data.
	 */
	private List<Object> getTransitionIDList(IRow row) {
		if (row == null) {
			return Collections.emptyList();
		}
		Map<String,Object> map = (Map<String, Object>) row.getUserObject();
		if (map == null) {
			map = new HashMap<String, Object>(4);
			row.setUserObject(map);
			map.put(UI_ID_LIST, new ArrayList<Object>());
		}
		Object ids = map.get(UI_ID_LIST);
		// A single value or an array of props is turned into a new list of formula strings. That
		// new list is not stored back into the map.
		if (ids instanceof CommonCalculableProps[]) {
			CommonCalculableProps[] idProps =
				(CommonCalculableProps[]) ids;
			List<Object> list = new ArrayList<Object>(idProps.length);
			for (CommonCalculableProps prop : idProps) {
				list.add(getFormula(prop));
			}
			return list;
		} else if (ids instanceof CommonCalculableProps) {
			return Collections.singletonList(getFormula((CommonCalculableProps)ids));
		}
	
		// The list stored in the map is returned itself, so callers change the row's data through
		// it.
		return (List<Object>)ids;
	}

	private void initListeners() {
		delParamBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the active formula row, renumbers the rest, then drops that formula from
				// the active target's list. List.remove takes out only the first equal entry, so
				// with duplicates one copy stays.
				int selectIndex = paramTable.getSelectManager().getActiveRowIndex();
				IRow rowRemoved = paramTable.getRow(selectIndex);
				if (rowRemoved == null) {
					return;
				}
				paramTable.removeRow(selectIndex);
				alignParamNo();
				List<Object> list = getCurrentTransitionIDList();
				if (list != null) {
					list.remove(rowRemoved.getCell(COL_PARAM_BILL_ID).getValue());
				}
			}});
		
		insertParamBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Formulas belong to a target, so nothing is added unless an upper row is active.
				if (reportTable.getSelectManager().getActiveRowIndex() < 0) {
					return;
				}
				int index = paramTable.getSelectManager().getActiveRowIndex();
				IRow rowAdded;
				if (index<0) {
					rowAdded = paramTable.addRow();
				} else {
					// The new formula row goes just below the active one, or at the end when none
					// is active. Its number cell is locked and editing starts on the formula cell.
					// If that edit is cancelled, editCanceled removes the empty row.
					rowAdded = paramTable.addRow(index + 1);
				}
				lockCell(rowAdded.getCell(COL_PARAM_NO));
				alignParamNo();	
				paramTable.getEditManager().editCellAt(rowAdded.getRowIndex(), COL_PARAM_BILL_ID);
			}
			
		});
		
		delBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the active target row, then reloads the lower table for whichever row is
				// active afterwards.
				reportTable.removeRow(reportTable.getSelectManager().getActiveRowIndex());
				syncParams();
			}});
		
		insertBtn.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				int index = reportTable.getSelectManager().getActiveRowIndex();
				IRow rowAdded;
				if (index<0) {
					rowAdded =  reportTable.addRow();
				} else {
					// A new target row goes above the active one, unlike formula rows. It defaults
					// to the list link type with read-only false and locked, and editing starts on
					// the path cell.
					rowAdded = reportTable.addRow(index);
				}
				rowAdded.getCell(COL_TABLE_LINK_TO).setValue(BILL_LIST);
				rowAdded.getCell(COL_TABLE_READONLY).setValue(false);
				// 列表联查默认锁定
				lockCell(rowAdded.getCell(COL_TABLE_READONLY));
				reportTable.getEditManager().editCellAt(rowAdded.getRowIndex(), COL_TABLE_PATH);
				syncParams();
			}
		});

		reportTable.getSelectManager().addKDTSelectListener(new KDTSelectListener(){

			public void tableSelectChanged(KDTSelectEvent e) {
				// Any change of the active target reloads the lower table from that row's formula
				// list.
				syncParams();				
			}
		});
		
		reportTable.getEditManager().addKDTEditListener(new KDTEditAdapter(){

			public void editStarting(KDTEditEvent e) {
				// Makes the edited row the active one, because editStopping and RptBizSelector
				// look up the row by the active index.
				KDTableUtil.setSelectedRow(reportTable, e.getRowIndex());				
			}
			
			// Path edits only count when a BillProp was picked or a non-null old value was
			// cleared; anything else (typed text) rolls the edit back.
			public void editStopping(KDTEditEvent e) {
				int col = e.getColIndex();
				if (col == COL_TABLE_PATH) {
					if (!(e.getValue() instanceof BillProp)
							&& (e.getOldValue() == null || e.getValue() != null)) {
						e.setCancel(true);
						reportTable.getEditManager().editingCanceled();
						return;
					}
					IRow row = reportTable.getRow(reportTable.getSelectManager().getActiveRowIndex());
					Object descValue = row.getCell(COL_TABLE_DESC).getValue();
					BillProp billProp = (BillProp)e.getValue();
					// A cleared path leaves the display name and hidden ids as they were.
					if (billProp == null) {
						return;
					}
					// The display name is filled from the last segment of the path alias when it
					// is empty or a different bill was picked. For example, "a/b/c" gives "c".
					// Re-picking the same bill keeps a name the user typed.
					if (descValue == null || !billProp.equals(e.getOldValue())) {
						String[] pathSplit = billProp.getPathAlias()
										.split(SEPARATOR);
						descValue = pathSplit[pathSplit.length-1];
						row.getCell(COL_TABLE_DESC).setValue(descValue);
					}
					// The picked bill's identity goes into the hidden cells for later output and
					// for the next setSelectedBillState.
					row.getCell(COL_TABLE_FID).setValue(billProp.getFid());
					row.getCell(COL_TABLE_ID).setValue(billProp.getId());
					row.getCell(COL_TABLE_APPID).setValue(billProp.getAppId());
				} else if (col == COL_TABLE_LINK_TO) {
					IRow row = reportTable.getRow(reportTable.getSelectManager().getActiveRowIndex());
					ICell cell = row.getCell(COL_TABLE_READONLY);
					// Only form links may be read-only. Switching to list resets the flag to false
					// and locks the cell.
					if (BILL_DETAIL.equals(e.getValue())) {
						// 表单设置开放只读权限
						unLockCell(cell);
					} else {
						cell.setValue(false);
						// 列表单据锁定只读权限
						lockCell(cell);
					}
				}
			}
			
		});
		
		paramTable.getEditManager().addKDTEditListener(new KDTEditAdapter(){
			// A cancelled edit of a cell that was empty, typically a freshly inserted row, removes
			// that row and renumbers.
			public void editCanceled(KDTEditEvent e) {
				if (e.getOldValue() == null) {
					paramTable.removeRow(e.getRowIndex());
					alignParamNo();
				}
			}
			
			public void editStopping(KDTEditEvent e) {
				if (e.getColIndex() == COL_PARAM_BILL_ID) {
					Object oldValue = e.getOldValue();
					Object value = e.getValue();
					// Leaving an empty cell empty is treated as a cancel, so no null ends up in
					// the list.
					if (value == null && oldValue == null) {
						e.setCancel(true);
						paramTable.getEditManager().editingCanceled();
						alignParamNo();
						return;
					}
					// The old value is removed and the new one appended, so an edited formula
					// moves to the end of the list. For example, [A,B,C] with A changed to D
					// becomes [B,C,D], while the table still shows D,B,C until the next
					// syncParams.
					List<Object> list = getCurrentTransitionIDList();
					if (list != null) {
						list.remove(oldValue);
						if (e.getValue() != null) {
							list.add(value);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Locking pairs the grey background with the locked flag; unLockCell undoes both, and a null
	 * background returns the cell to the table default.
	 */
	private void lockCell(ICell cell) {
		StyleAttributes sa = cell.getStyleAttributes();
		sa.setBackground(lockedBackground);
		sa.setLocked(true);
	}
	
	private void unLockCell(ICell cell) {
		StyleAttributes sa = cell.getStyleAttributes();
		sa.setBackground(null);
		sa.setLocked(false);		
	}
	
	/**
	 * Rewrites the serial numbers as 1..n after any insert or removal. With three rows, for
	 * example, the numbers become 1, 2, 3.
	 */
	private void alignParamNo() {
		int rowCount = paramTable.getRowCount();
		for (int i=0;i<rowCount;++i) {
			ICell cell = paramTable.getRow(i).getCell(COL_PARAM_NO);
			cell.setValue(i + 1);
		}
	}
	
	/**
	 * Clears the lower table first, because refreshParamTable returns early on an empty list and
	 * would otherwise leave the previous target's formulas showing.
	 */
	private void syncParams() {
		paramTable.removeRows();
		refreshParamTable(getCurrentTransitionIDList());
		if (paramTable.getRowCount() > 0) {
			paramTable.getSelectManager().select(0, 0);
		}
	}
	
	private void refreshParamTable(List<Object> idList) {
		// Each formula gets its own row with a locked number cell, in list order.
		if (idList == null || idList.isEmpty()) {
			return;
		}
		paramTable.removeRows();
		for (int i=0;i<idList.size();++i) {
			IRow addedRow = paramTable.addRow();
			addedRow.getCell(COL_PARAM_BILL_ID).setValue(idList.get(i));
			ICell noCell = addedRow.getCell(COL_PARAM_NO);
			lockCell(noCell);
		}
		alignParamNo();
	}

	private void showMsgBox(String msg) {
		MessageUtil.msgboxInfo(this, msg);
	}

	/**
	 * Rebuilds both tables from the given maps. A null argument leaves them empty.
	 */
	@Override
	public void setAssembledTargets(List<Map<String, Object>> paramMaps) {
		lastAssembled = null;
		reportTable.removeRows();
		paramTable.removeRows();
		if (paramMaps == null) {
			return;
		}
		int size = paramMaps.size();
		for (int i = 0; i < size; i++) {
			// Each map is shallow-cloned, so replacing UI_ID_LIST on the row does not touch the
			// caller's map. It must be a HashMap, or the cast fails.
			Map<String, Object> map = paramMaps.get(i);
			// 填充IRow的userObject
			map = (Map<String, Object>)((HashMap)map).clone();
			IRow rowAdded = reportTable.addRow();
			rowAdded.getCell(COL_TABLE_DESC).setValue(
					map.get("DISPLAY_NAME"));
			Object linkTo = map.get(UI_LINK_TO);
			rowAdded.getCell(COL_TABLE_LINK_TO).setValue(linkTo);
			ICell readOnlyCell = rowAdded.getCell(COL_TABLE_READONLY);
			// List links always load as not read-only with a locked cell. Otherwise the stored
			// string is parsed, where null or anything but "true" gives false.
			if (BILL_LIST.equals(linkTo)) {
				lockCell(readOnlyCell);
				readOnlyCell.setValue(false);
			} else {
				readOnlyCell.setValue(Boolean.parseBoolean((String)map.get(UI_READ_ONLY)));
			}
			rowAdded.getCell(COL_TABLE_FID).setValue(map.get(UI_FID));
			rowAdded.getCell(COL_TABLE_ID).setValue(map.get(UI_ID));
			rowAdded.getCell(COL_TABLE_APPID).setValue(map.get(UI_APPID));
			// The visible path is looked up from the callback by id and app id, not taken from the
			// map.
			rowAdded.getCell(COL_TABLE_PATH).setValue(ext.getExtCallback()
					.getEntityPath((String)map.get(UI_ID), (String)map.get(UI_APPID)));

			CommonCalculableProps[] idList = null;
			Object props = map.get(UI_ID_LIST);
			// Incoming props, single or array, become formula strings, the form the lower table
			// edits. Other values of UI_ID_LIST stay as they are.
			if (props instanceof CommonCalculableProps) {
				idList = new CommonCalculableProps[] {
						(CommonCalculableProps)props};
			} else if (props instanceof CommonCalculableProps[]) {
				idList = (CommonCalculableProps[]) props;
			}
			if (idList != null) {
				List<String> list = new ArrayList<String>(idList.length);
				for (CommonCalculableProps commonCalculableProps : idList) {
					list.add(getFormula(commonCalculableProps));
				}
				map.put(UI_ID_LIST, list);
			}
			rowAdded.setUserObject(map);
		}
		// Selecting the first row lets the selection listener load its formulas into the lower
		// table.
		reportTable.getSelectManager().select(0, 0);
	}

	/**
	 * Builds one map per target row, in table order, and expects every row to have had a bill
	 * picked.
	 */
	@Override
	public List<Map<String, Object>> getAssembledTargets() {
		lastAssembled = null;
		int count = reportTable.getRowCount();
		for (int i = 0; i < count; i++) {
			// The list is created only inside the loop, so an empty upper table gives null rather
			// than an empty list.
			if (lastAssembled == null) {
				lastAssembled = new ArrayList<Map<String, Object>>();
			}
			IRow curRow = reportTable.getRow(i);
			Map<String, Object> map = (Map<String, Object>) curRow.getUserObject();
			if (map != null) {
				// The target is a copy: the row keeps its formula list, so later edits still reach it.
				map = new HashMap<String, Object>(map);
				// Formula strings are parsed back into props here. Array and single-prop values
				// come out as arrays, and a null or empty list is left unchanged.
				Object ids = map.get(UI_ID_LIST);
				if (ids instanceof CommonCalculableProps[]) {
					map.put(UI_ID_LIST, ids);
				} else if (ids instanceof CommonCalculableProps) {
					map.put(UI_ID_LIST, new CommonCalculableProps[]{
							(CommonCalculableProps)ids});
				} else {
					List<String> items = (List<String>) ids;
					if (items == null || items.isEmpty()) {
						// no process
					} else {
						CommonCalculableProps[] idList = new CommonCalculableProps[items
								.size()];
						int size = items.size();
						for (int j = 0; j < size; ++j) {
							idList[j] = getCommonCalculableProps(items.get(j));
						}
						map.put(UI_ID_LIST, idList);
					}
				}
			}
			// A row that never got a user object still produces a map with the fixed keys.
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			map.put("ASSEMBLER_NAME",
					BillHyperLinkAssembler.class.getName());
			map.put("HYPERLINK_PREFIX", BillHyperLinkAssembler.PREFIX);
			map.put("DISPLAY_NAME",
					curRow.getCell(COL_TABLE_DESC).getValue());
			map.put(UI_LINK_TO, curRow.getCell(COL_TABLE_LINK_TO).getValue());
			map.put(UI_DETAIL, BILL_DETAIL.equals(curRow.getCell(COL_TABLE_LINK_TO).getValue()));
			Object readOnlyVal = curRow.getCell(COL_TABLE_READONLY).getValue();
			// Read-only is written as a string to match the parseBoolean read in
			// setAssembledTargets. An empty cell gives "false".
			map.put(UI_READ_ONLY, readOnlyVal == null ? Boolean.FALSE.toString() : readOnlyVal.toString());
			// toString needs the hidden cells to be filled, as they are once a bill has been
			// picked or loaded.
			map.put(UI_FID, curRow.getCell(COL_TABLE_FID).getValue().toString());
			map.put(UI_ID, curRow.getCell(COL_TABLE_ID).getValue().toString());
			map.put(UI_APPID, curRow.getCell(COL_TABLE_APPID).getValue().toString());
			lastAssembled.add(map);
		}
		return lastAssembled;
	}

	/**
	 * This assembler offers no default target.
	 */
	@Override
	public Map getSuggestedDefaultTarget() {
		return null;
	}

	/**
	 * Checks the rows in order and stops at the first fault, showing a message and returning
	 * false.
	 */
	@Override
	public boolean checkValid() {
		Set<String> allAlias = new HashSet<String>(8);
		int count = reportTable.getRowCount();
		for (int i = 0; i < count; i++) {
			IRow curRow = reportTable.getRow(i);
			Object path = curRow.getCell(COL_TABLE_PATH).getValue();
			if (path == null) {
				showMsgBox(CtrlEXTMessages.getMLS("PageView_CN_DI", "第") + (i + 1) + "行的单据路径不可为空！");
				return false;
			}
			String desc = (String) curRow.getCell(COL_TABLE_DESC).getValue();
			if (desc == null) {
				showMsgBox(CtrlEXTMessages.getMLS("PageView_CN_DI", "第") + (i + 1) + "行的显示名称不可为空！");
				return false;
			}
			// Display names must be unique, since getAlias gathers them into a set, where
			// duplicates would merge.
			if (!allAlias.add(desc)) {
				showMsgBox(String.format(
						CtrlEXTMessages.getMLS("displayNameConflict", "第%d行的显示名称 [%s] 与其他行重复！"),
						i + 1,
						desc));
				return false;
			}
			// The user object is read before getTransitionIDList, which would create an empty map.
			// A row that never had formulas is therefore still caught.
			Map<String,Object> rowUserObject = (Map<String,Object>)curRow.getUserObject();
			List<Object> idList = getTransitionIDList(curRow);
			if (rowUserObject == null || idList == null || idList.isEmpty()) {
				showMsgBox(String.format(
						CtrlEXTMessages.getMLS("jointTargetConfig", "联查目标 [%s] 没有配置任何单据ID！"),
						curRow.getCell(COL_TABLE_DESC).getValue().toString()));
				return false;
			}
			// A form link opens one bill, so it allows exactly one formula. List links allow
			// several.
			if (BILL_DETAIL.equals(curRow.getCell(COL_TABLE_LINK_TO).getValue())
					&& idList.size() > 1) {
				showMsgBox(String.format(
						CtrlEXTMessages.getMLS("jointTargetForm", "[%s]为联查到“表单”，只能设置一条单据ID！"),
						curRow.getCell(COL_TABLE_DESC).getValue()));
				return false;
			}
			int size = idList.size();
			// Every formula must parse, since getAssembledTargets turns each one into props.
			for (int j=0;j<size;++j) {
				String formula = (String)idList.get(j);
				if (getCommonCalculableProps(formula) == null) {
					showMsgBox(String.format(
							CtrlEXTMessages.getMLS("formulaParseError", "公式\" %s \"不能被正确解析！"),
							formula));
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getHyperLinkPrefix() {
		return PREFIX;
	}

	/**
	 * Collects the display names of all target rows. Names repeated across rows appear once.
	 */
	@Override
	public Set<String> getAlias() {
		Set<String> alias = new HashSet<String>(8);
		int rowCount = reportTable.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			alias.add((String) reportTable.getCell(i, COL_TABLE_DESC)
					.getValue());
		}
		return alias;
	}

	@Override
	public String getDisplayName() {
		return CtrlEXTMessages.getMLS("billQuery", "单据联查");
	}
	
	// select row record
	public void setSelectedBillState(IExtCallback callback){
		
		// Sends the active row's fid, id, app id and display name to the callback as a BillProp.
		// It expects an active row, since getRow would otherwise give null.
		IRow row = reportTable.getRow(reportTable.getSelectManager().getActiveRowIndex());
		
		String fid = (String)row.getCell(COL_TABLE_FID).getValue();
		String id = (String)row.getCell(COL_TABLE_ID).getValue();
		String appId = (String)row.getCell(COL_TABLE_APPID).getValue();
		String name = (String)row.getCell(COL_TABLE_DESC).getValue();
		
		BillProp prop = new BillProp(fid, id, name);
		prop.setAppId(appId);
		
		callback.setSelectedBill(prop);
	}
}
