/*
 * Builds the report perspective around the spread trim and supplies its toolbars and menu bar to
 * the frame managers, each built once and cached. The trim classes must be in the catalogue before
 * the parent constructor reads a layout, so the registration runs inside the super call's
 * argument. It also keeps the designer window listening to whichever book the spread holds at the
 * moment.
 */
package com.dornemex.cosmic.ctrl.ext.rd;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.impl.ToolBarManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.ext.ExtActionManager;
import com.dornemex.cosmic.ctrl.ext.IExtActionManager;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.swing.KDMenu;
import com.dornemex.cosmic.ctrl.swing.KDMenuBar;
import com.dornemex.cosmic.ctrl.swing.KDMenuItem;
import com.dornemex.cosmic.ctrl.workbench.logic.TrimWidgetManager;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * The report designer's perspective: the spread, with the property sheet docked at its right
 * unless a saved layout says otherwise. Its toolbars are the spread's, its menu bar holds the
 * designer's and the spread's actions. When the spread is given a book, the designer is made a
 * listener of that book, so the book's sheet activation reaches it.
 */
public class ReportPerspective extends RptPerspective {

	private static final long serialVersionUID = 1L;

	private final KDExt ext;

	private List toolBars;

	private KDMenuBar menuBar;

	public ReportPerspective(KDExt ext, String perspectiveName, String version) {
		// registerTrims runs while the super arguments are evaluated, and so before the parent
		// constructor.
		super(registerTrims(perspectiveName), version);
		this.ext = ext;
		// With no saved layout, the spread is laid out alone and the property editor is docked to
		// its right.
		if (getPerspectiveRootElement() == null) {
			TrimWidgetManager manager = getTrimWidgetManager();
			manager.addTrim(getTrimWidget(ReportSpreadTrim.ID));
			manager.addTrim(TrimWidgetManager.DOCK_RIGHT, getTrimWidget(KDExt.KEY_PROPERTY_EDITOR),
					getTrimWidget(ReportSpreadTrim.ID), 0.22);
		}
		// Moves the designer's book listener from the old book to the new one; without the
		// removal, a replaced book would still notify the designer.
		getSpreadContext().addPropertyChangeListener("book", e -> {
			// The first book that is set has no old value.
			if (e.getOldValue() != null) {
				((Book) e.getOldValue()).removeBookChangeListener(this.ext);
			}
			((Book) e.getNewValue()).addBookChangeListener(this.ext);
		});
	}

	/**
	 * Enters the trims of the report perspective in the workbench's catalogue, before the layout is
	 * read.
	 */
	private static String registerTrims(String perspectiveName) {
		TrimDatabase.registerTrimWidget(ReportSpreadTrim.ID, ReportSpreadTrim.class);
		TrimDatabase.registerTrimWidget(KDExt.KEY_PROPERTY_EDITOR, PropertyEditorTrim.class);
		return perspectiveName;
	}

	public SpreadContext getSpreadContext() {
		return ((ReportSpreadTrim) getTrimWidget(ReportSpreadTrim.ID)).getSpreadContext();
	}

	@Override
	public List getToolBars() {
		// Built once, so every activation hands the toolbar manager the same two bar objects,
		// which it removes and adds again.
		if (toolBars == null) {
			ToolBarManager manager = getSpreadContext().getToolBarManager();
			toolBars = new ArrayList();
			toolBars.add(manager.getToolBar(ToolBarManager.TOOLBAR_COMMON));
			toolBars.add(manager.getToolBar(ToolBarManager.TOOLBAR_STYLE));
		}
		return toolBars;
	}

	@Override
	public KDMenuBar getMenuBar() {
		// Built once on first request. The designer's own actions come from its action manager,
		// and the editing ones come from the spread's by name.
		if (menuBar == null) {
			menuBar = new KDMenuBar();
			IExtActionManager own = ext.getExtActionManager();
			menuBar.add(menu(ExtActionManager.getLocalText("menuFile", "文件"), own.getAction(IExtActionManager.ACTION_OPEN),
					own.getAction(IExtActionManager.ACTION_SAVE), own.getAction(IExtActionManager.ACTION_SAVE_AS), null,
					spread("Show_PrintSetup_Wizzard"), spread("Show_PrinPreview_Wizzard"), spread("Show_Print_Wizzard"),
					null, own.getAction(IExtActionManager.ACTION_EXIT)));
			menuBar.add(menu(ExtActionManager.getLocalText("menuEdit", "编辑"), spread("Undo"), spread("Redo"), null,
					spread("Cut"), spread("Copy"), spread("Paste"), spread("Show_SelectablePaste_Wizzard"), null,
					spread("Insert_Row"), spread("Delete_Row"), spread("Insert_Col"), spread("Delete_Col"), null,
					spread("Sort_Ascending"), spread("Sort_Descending")));
			menuBar.add(menu(ExtActionManager.getLocalText("menuInsert", "插入"), spread("Show_Formula_Wizzard"),
					spread("Show_Comment_Wizzard"), spread("Show_Hyperlink_Wizzard"),
					spread("Show_DiagonalHeader_Wizzard"), spread("Show_Chart_Wizzard"), null, spread("Sheet_Insert")));
			menuBar.add(menu(ExtActionManager.getLocalText("menuFormat", "格式"), spread("Show_Style_Wizzard"), null,
					spread("Font_Bold"), spread("Font_Italic"), spread("Font_UnderLine"), null, spread("Alignment_Left"),
					spread("Alignment_Center"), spread("Alignment_Right"), spread("Merge"), null, spread("Resize_Row"),
					spread("Resize_Col")));
		}
		return menuBar;
	}

	/**
	 * The action is looked up by name in the spread's action manager on every call, so the names
	 * must match that manager's keys exactly.
	 */
	private Action spread(String name) {
		return getSpreadContext().getActionManager().getAction(name);
	}

	/**
	 * A menu of the actions, a null making a separator.
	 */
	private static KDMenu menu(String title, Action... actions) {
		KDMenu menu = new KDMenu(title);
		// Order is kept: items and separators appear as listed.
		for (Action a : actions) {
			if (a == null) {
				menu.addSeparator();
			} else {
				menu.add(new KDMenuItem(a));
			}
		}
		return menu;
	}
}
