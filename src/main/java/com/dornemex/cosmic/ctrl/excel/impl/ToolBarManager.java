/*
 * Builds the two spreadsheet toolbars, a common bar and a style bar, and keeps them in step with
 * the book. Items are created on demand by key and cached. getToolBar fills a list of groups for a
 * bar on first request, lays the groups out with separators, and then copies the active sheet's
 * style and protection into the controls. The book, sheet, property and graph callbacks repeat
 * that copy on later events and rebuild the undo and redo step menus, raising the shared _syncing
 * flag so the font combos ignore values being set into them. Inner actions apply font, colour, sum
 * and conditional-format choices to the current selection through the SpreadContext.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.excel.impl.action.SpreadAction;
import com.dornemex.cosmic.ctrl.excel.impl.facade.ComboBorderChooser;
import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.impl.facade.editor.CellTextEditor;
import com.dornemex.cosmic.ctrl.excel.impl.icons.ResourceManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Protection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Range;
import com.dornemex.cosmic.ctrl.excel.model.struct.Selection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetBaseMath;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphChangedEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphPropertyChangedEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDMenu;
import com.dornemex.cosmic.ctrl.swing.KDMenuItem;
import com.dornemex.cosmic.ctrl.swing.KDPopupMenu;
import com.dornemex.cosmic.ctrl.swing.KDToggleButton;
import com.dornemex.cosmic.ctrl.swing.KDToolBar;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.swing.event.ComboColorViewPicClickEvent;
import com.dornemex.cosmic.ctrl.swing.event.ComboColorViewPicClickListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Receives book, sheet, sheet-property and graph events; every callback ends in one or more of the
 * private sync methods further down.
 */
public final class ToolBarManager implements SheetChangeListener,
		BookChangeListener, SheetPropertyChangeListener, GraphChangeListener
{
	/** 标准工具条 */
	public static final String TOOLBAR_COMMON = "common";

	/** 格式工具条 */
	public static final String TOOLBAR_STYLE = "style";

	/** 第一组 */
	public static final int First = 0;

	/** 最后一组，如果群组不存在，则会被建立 */
	public static final int Last = -1;

	/** 打印 */
	public static final String ToolItem_Print = "ToolItem_Print";

	/** 打印预览 */
	public static final String ToolItem_PrintPreview = "ToolItem_PrintPreview";

	/** 页面设置 */
	public static final String ToolItem_PrintSetup = "ToolItem_PrintSetup";

	/** 剪切 */
	public static final String ToolItem_Cut = "ToolItem_Cut";

	/** copy */
	public static final String ToolItem_Copy = "ToolItem_Copy";

	/** paste */
	public static final String ToolItem_Paste = "ToolItem_Paste";

	/** 格式刷 */
	public static final String ToolItem_Stylebrush = "ToolItem_Stylebrush";

	/** undo */
	public static final String ToolItem_Undo = "ToolItem_Undo";

	/** redo */
	public static final String ToolItem_Redo = "ToolItem_Redo";

	/** 插入超链接 */
	public static final String ToolItem_Hyperlink = "ToolItem_Hyperlink";

	/** 插入斜线表头 */
	public static final String ToolItem_Diagonal = "ToolItem_Diagonal";

	/** 求和 */
	public static final String ToolItem_Sum = "ToolItem_Sum";

	/** 升序 */
	public static final String ToolItem_SortAscend = "ToolItem_SortAscend";

	/** 降序 */
	public static final String ToolItem_SortDecsend = "ToolItem_SortDecsend";

	/** 批注 */
	public static final String ToolItem_Comment = "ToolItem_Comment";

	/** 字体 */
	public static final String ToolItem_FontName = "ToolItem_FontName";

	/** 字体大小 */
	public static final String ToolItem_FontSize = "ToolItem_FontSize";

	/** 加粗 */
	public static final String ToolItem_FontBold = "ToolItem_FontBold";

	/** 斜体 */
	public static final String ToolItem_FontItalic = "ToolItem_FontItalic";

	/** 下划线 */
	public static final String ToolItem_FontUnderline = "ToolItem_FontUnderline";

	/** 左对齐 */
	public static final String ToolItem_AlignLeft = "ToolItem_AlignLeft";

	/** 居中对齐 */
	public static final String ToolItem_AlignCenter = "ToolItem_AlignCenter";

	/** 右对齐 */
	public static final String ToolItem_AlignRight = "ToolItem_AlignRight";

	/** 合并居中 */
	public static final String ToolItem_Merger = "ToolItem_Merger";

	/** 货币式 */
	public static final String ToolItem_Nf_Currency = "ToolItem_Nf_Currency";

	/** 百分比式 */
	public static final String ToolItem_Nf_Percent = "ToolItem_Nf_Percent";

	/** 千分位 */
	public static final String ToolItem_Nf_KilloSeparator = "ToolItem_Nf_KilloSeparator";
	
	/** 所有千元表* */
	public static final String ToolItem_Nf_Thousand_Sheet = "ToolItem_Nf_Thousand_Sheet";

	/** 增加小数位数 */
	public static final String ToolItem_Nf_Increase = "ToolItem_Nf_Increase";

	/** 减少小数位数 */
	public static final String ToolItem_Nf_Decrease = "ToolItem_Nf_Decrease";

	/** 单元格锁定 */
	public static final String ToolItem_Locked = "ToolItem_Locked";

	/** 边框 */
	public static final String ToolItem_Style_Border = "ToolItem_Style_Border";

	/** 背景色 */
	public static final String ToolItem_Style_Background = "ToolItem_Style_Background";

	/** 字体颜色 */
	public static final String ToolItem_Style_FontColor = "ToolItem_Style_FontColor";

	/** 格式设置 */
	public static final String ToolItem_Style = "ToolItem_Style";

	/** 冻结解锁 */
	public static final String ToolItem_Focus = "ToolItem_Focus";

	/** 单元格输入转化为数字 */
	public static final String ToolItem_CellValue_ToNumber = "ToolItem_CellValue_ToNumber";
	
	/** 显示/隐藏网格线 */
	public static final String ToolItem_ShowGrid = "ToolItem_ShowGrid";
	
	/**
	 * 区域计算
	 */
	public static final String ToolItem_CalcRange = "ToolItem_CalcRange";
	
	/**
	 * 进度条
	 */
	public static final String ToolItem_ConditionFormat = "ToolItem_ConditionFormat";
	

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	ToolBarManager(SpreadContext context)
	{
		// Only the context is stored; toolbars, groups and items are created on first request by
		// getToolBar, getItem or the add methods.
		_context = context;
	}

	/**
	 * 获得工具条实例，如果键为格式工具条的键就返回格式工具条，否则返回标准工具条
	 * 
	 * @param key
	 *            键
	 */
	public KDToolBar getToolBar(String key)
	{
		// Only the exact key "style" picks the style bar; every other key, null included, gets the
		// common bar, because equals on the constant returns false for them.
		if (TOOLBAR_STYLE.equals(key))
		{
			if (_styleBar == null)
			{
			    if (_groupMenuItemsForStyle == null)
                {
                    initMenuItemsForStyle();
                }
			    
				_styleBar = new KDToolBar();
				// 加入对象初始化值
				initToolBar(_styleBar, _groupMenuItemsForStyle);
				_styleBar.setPopupMenuShowable(false);
				// A freshly built bar holds default values, so the active sheet's style and
				// protection are copied in now rather than at the next book or sheet event.
				syncActiveSheet();
			}
			return _styleBar;
		} else
		{
			if (_commonBar == null)
			{
			    // The add methods may already have created and extended these groups, and reusing
			    // them keeps those additions; items added after this bar is built are not laid
			    // out, since initToolBar runs once per bar.
			    if (_groupMenuItemsForCommon == null)
                {
			        initMenuItemsForCommon();
                }
			    
				_commonBar = new KDToolBar();
				// 加入对象初始化值
				initToolBar(_commonBar, _groupMenuItemsForCommon);
				_commonBar.setPopupMenuShowable(false);
				syncActiveSheet();
			}
			return _commonBar;
		}
	}

	/**
	 * A bar built after the book's events shows the active sheet's style and protection as
	 * changed(BookChangeEvent) would.
	 */
	private void syncActiveSheet()
	{
		// _syncing is raised while the combos are set, so FontNameAction and FontSizeAction ignore
		// the action events that these programmatic selections fire.
		this._syncing = true;
		Sheet sheet = _context.getBook().getActiveSheet();
		syncStyleData(sheet);
		// syncEnable treats a null protection as fully enabled.
		syncEnable(sheet.getSheetOption().getProtection(false));
		this._syncing = false;
	}

	/**
	 * 增加一组到第一组的开始处
	 */
	public void addAllFirstGroupItem(Action[] menuItems, String toolBarKey)
	{
		// First is slot 0, the leading placeholder of the common groups, and position 0 puts the
		// items ahead of anything already there; addAllGroupItem walks the array backwards, so
		// [a,b,c] inserted one by one at 0 stays in that order.
		addAllGroupItem(menuItems, toolBarKey, First, 0);
	}

	/**
	 * 增加一组到最后一组的尾部
	 */
	public void addAllLastGroupItem(Action[] menuItems, String toolBarKey)
	{
		// Last resolves to the final group slot and, being negative, makes addGroupItem append;
		// because addAllGroupItem walks backwards, an array [a,b,c] is appended as c, b, a.
		addAllGroupItem(menuItems, toolBarKey, Last, Last);
	}

	/**
	 * 增加对象到第一组的开始处
	 */
	public void addFirstGroupItem(Action menuItem, String toolBarKey)
	{
		addGroupItem(menuItem, toolBarKey, First, 0);
	}

	/**
	 * 增加对象到最后一组的尾部
	 */
	public void addLastGroupItem(Action menuItem, String toolBarKey)
	{
		addGroupItem(menuItem, toolBarKey, Last, Last);
	}	
	
	  /**
	   * The Component overloads route to the same Object-based helpers as the Action ones, so both
	   * kinds of item can be mixed in one group.
	   */
	  public void addAllFirstGroupItem(Component[] menuItems, String toolBarKey)
	    {
	        addAllGroupItem(menuItems, toolBarKey, First, 0);
	    }

	    public void addAllLastGroupItem(Component[] menuItems, String toolBarKey)
	    {
	        addAllGroupItem(menuItems, toolBarKey, Last, Last);
	    }

	    public void addFirstGroupItem(Component menuItem, String toolBarKey)
	    {
	        addGroupItem(menuItem, toolBarKey, First, 0);
	    }

	    public void addLastGroupItem(Component menuItem, String toolBarKey)
	    {
	        addGroupItem(menuItem, toolBarKey, Last, Last);
	    }    
	
    /**
     * 设置指定Item显示/隐藏
     * @param itemKey
     * @param visible
     */
    public void setItemVisible(String itemKey, boolean visible)
    {
        // The lookup does not create anything, so an item that was never built is left alone.
        Object item = getItem(itemKey, false);
        // Component items are hidden directly; an ItemAction reaches its toolbar button through
        // the component that initToolBar recorded, so it must already be on a bar or getComponent
        // returns null.
        if (item instanceof Component)
        {
            ((Component)item).setVisible(visible);
        }
        else if (item instanceof ItemAction)
        {
            ((ItemAction)item).getComponent().setVisible(visible);
        }
    }
    
    /**
     * 
     * @param menuItems
     * @param menuKey
     * @param groupIndex
     * @param index
     */
    private void addAllGroupItem(Object[] menuItems, String menuKey,
			int groupIndex, int index)
	{
		// 顺序error,必须反向
		for (int i = menuItems.length - 1; i >= 0; i--)
			addGroupItem(menuItems[i], menuKey, groupIndex, index);
	}

	/**
	 * 如果工具条的键不是格式工具条则会把menuItem插入到标准工具条指定的位置groupIndex
	 * 
	 * @param menuItem
	 * @param toolBarKey
	 * @param groupIndex
	 * @param index
	 */
	private void addGroupItem(Object menuItem, String toolBarKey,
							int groupIndex, int index)
	{
		// Only the common groups are edited; when the key is the style key, this call changes
		// nothing.
		if (!TOOLBAR_STYLE.equals(toolBarKey))
		{
			// Creating the groups here lets items be added before the common bar is first built;
			// the bar later lays out whatever the groups hold at that moment.
			if (_groupMenuItemsForCommon == null)
			{
				initMenuItemsForCommon();
			}

			if (groupIndex == Last)
			{
				// The common list has six slots (null, print, edit, undo, normal, null), so Last
				// becomes 5, the trailing placeholder slot.
				groupIndex = _groupMenuItemsForCommon.size() - 1;
			}
			ArrayList group = (ArrayList) _groupMenuItemsForCommon.get(groupIndex);
			// Both placeholder slots start as null and get a list on first use; from then on
			// initToolBar shows that list as its own group behind a separator.
			if (group == null)
			{
				group = new ArrayList();
				_groupMenuItemsForCommon.set(groupIndex, group);
			}
			// A position from 0 up to the group size inserts; anything else, including Last (-1)
			// or an index past the end, appends. For example, in a group of 3, index 3 inserts at
			// the end and index 7 also ends up at the end.
			if (index >= First && index <= group.size())
			{
				group.add(index, menuItem);
			} else
			{
				group.add(menuItem);
			}
		}
	}

	/**
	 * 初始化标准的菜单项，数组中的元素为菜单定义
	 */
	private void initMenuItemsForCommon()
	{
		// Slot order is bar order: slots 0 and 5 are empty placeholders the add methods can fill,
		// and the four lists between them hold the built-in items. The capacity 5 is only a size
		// hint.
		_groupMenuItemsForCommon = new ArrayList(5);

		/* 标准工具条 */
		_groupMenuItemsForCommon.add(null);

		// group1
		ArrayList groupPrint = new ArrayList();
		// Each getItem call creates and caches its item, so the same object is later found by
		// setItemVisible and by the sync methods for that key.
		groupPrint.add(getItem(ToolItem_Print));
		groupPrint.add(getItem(ToolItem_PrintPreview));
		groupPrint.add(getItem(ToolItem_PrintSetup));
		_groupMenuItemsForCommon.add(groupPrint);

		// group2
		ArrayList groupEdit = new ArrayList();
		groupEdit.add(getItem(ToolItem_Cut));
		groupEdit.add(getItem(ToolItem_Copy));
		groupEdit.add(getItem(ToolItem_Paste));
		groupEdit.add(getItem(ToolItem_Stylebrush));
		_groupMenuItemsForCommon.add(groupEdit);

		// group3
		ArrayList groupUndo = new ArrayList();
		groupUndo.add(getItem(ToolItem_Undo));
		groupUndo.add(getItem(ToolItem_Redo));
		_groupMenuItemsForCommon.add(groupUndo);

		// group4
		ArrayList groupNormal = new ArrayList();
		groupNormal.add(getItem(ToolItem_Hyperlink));
		groupNormal.add(getItem(ToolItem_Diagonal));
		groupNormal.add(getItem(ToolItem_Sum));
		groupNormal.add(getItem(ToolItem_SortAscend));
		groupNormal.add(getItem(ToolItem_SortDecsend));
		groupNormal.add(getItem(ToolItem_Comment));
		_groupMenuItemsForCommon.add(groupNormal);

		// group5
		_groupMenuItemsForCommon.add(null);
	}

	/**
	 * 初始化格式要的菜单项目
	 */
	private void initMenuItemsForStyle()
	{
		// This produces eight slots, a null placeholder at each end around six item lists; the
		// capacity 6 is only a hint. addGroupItem never edits these, so the placeholders stay null
		// and initToolBar skips them.
		_groupMenuItemsForStyle = new ArrayList(6);

		/* 格式工具条 */
		_groupMenuItemsForStyle.add(null);

		// group1
		ArrayList groupFont = new ArrayList();
		// The font name and size combos sit in this group; syncStyleData finds them by key to show
		// the active cell's font.
		groupFont.add(getItem(ToolItem_FontName));
		groupFont.add(getItem(ToolItem_FontSize));
		groupFont.add(getItem(ToolItem_FontBold));
		groupFont.add(getItem(ToolItem_FontItalic));
		groupFont.add(getItem(ToolItem_FontUnderline));
		_groupMenuItemsForStyle.add(groupFont);

		// group2
		ArrayList groupAlign = new ArrayList();
		groupAlign.add(getItem(ToolItem_AlignLeft));
		groupAlign.add(getItem(ToolItem_AlignCenter));
		groupAlign.add(getItem(ToolItem_AlignRight));
		groupAlign.add(getItem(ToolItem_Merger));
		groupAlign.add(getItem(ToolItem_Locked));
		_groupMenuItemsForStyle.add(groupAlign);

		// group3
		ArrayList groupNf = new ArrayList();
		groupNf.add(getItem(ToolItem_Nf_Currency));
		groupNf.add(getItem(ToolItem_Nf_Percent));
		groupNf.add(getItem(ToolItem_Nf_KilloSeparator));
		groupNf.add(getItem(ToolItem_Nf_Increase));
		groupNf.add(getItem(ToolItem_Nf_Decrease));
		_groupMenuItemsForStyle.add(groupNf);

		// group4
		ArrayList groupNormal = new ArrayList();
		groupNormal.add(getItem(ToolItem_Style_Border));
		groupNormal.add(getItem(ToolItem_Style_Background));
		groupNormal.add(getItem(ToolItem_Style_FontColor));
		groupNormal.add(getItem(ToolItem_Style));
		groupNormal.add(getItem(ToolItem_Focus));
		groupNormal.add(getItem(ToolItem_CellValue_ToNumber));
		_groupMenuItemsForStyle.add(groupNormal);
		
		// group5
		ArrayList groupShowGrid = new ArrayList();
        groupShowGrid.add(getItem(ToolItem_ShowGrid));
		_groupMenuItemsForStyle.add(groupShowGrid);
		
		// group6
		ArrayList groupNewStyle = new ArrayList();
		groupNewStyle.add(getItem(ToolItem_Nf_Thousand_Sheet));
		groupNewStyle.add(getItem(ToolItem_CalcRange));
		groupNewStyle.add(getItem(ToolItem_ConditionFormat));
		_groupMenuItemsForStyle.add(groupNewStyle);
		
		
		// group7
		_groupMenuItemsForStyle.add(null);
	}

	/**
	 * 根据键值获得菜单项对象，如果不存在则会进行创建
	 */
	public Object getItem(String name)
	{
		// The public lookup always tries to create a missing item, so an unknown key returns null.
		return getItem(name, true);
	}

	/**
	 * 根据键值获得菜单项对象，如果不存且bcreate == true则会进行创建
	 */
	private Object getItem(String name, boolean bcreate)
	{
		// The cache is keyed by the ToolItem name; the sync methods pass bcreate false, so they
		// only touch items that a bar or caller has already created.
		Object item = this._toolItems.get(name);
		if (item == null && bcreate)
		{
			// createItem returns null for unknown names and that null is stored too; because a
			// stored null reads the same as a missing entry, the next lookup tries to create it
			// again.
			item = createItem(name);
			this._toolItems.put(name, item);
		} 
		return item;
	}

	/**
	 * 创建菜单项对象，返回创建的菜单项对象，如果名称未知则返回null
	 */
	private Object createItem(String name)
	{
		// Each branch builds one item around the named action from this context's ActionManager.
		// Most branches return ItemAction wrappers, which toolBar.add turns into buttons; toggles,
		// combos, colour choosers and buttons with drop-down menus are built here as Components.
		if (ToolItem_Print.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_Print_Wizzard"),
					ResourceManager.getImageIcon("print.gif"),
					MultiLanguageKeys.getLocalText("KEY_PRINT"));
		} else if (ToolItem_PrintPreview.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_PrinPreview_Wizzard"),
					ResourceManager.getImageIcon("tbtn_preview.gif"),
					MultiLanguageKeys.getLocalText("KEY_PRINTPREVIEW"));
		} else if (ToolItem_PrintSetup.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_PrintSetup_Wizzard"),
					ResourceManager.getImageIcon("setup.gif"),
					MultiLanguageKeys.getLocalText("KEY_PRINTSETUP"));
		} else if (ToolItem_Cut.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Cut"), ResourceManager
					.getImageIcon("tbtn_cut.gif"), MultiLanguageKeys
					.getLocalText("KEY_CUT"));
		} else if (ToolItem_Copy.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Copy"), ResourceManager
					.getImageIcon("tbtn_copy.gif"), MultiLanguageKeys
					.getLocalText("KEY_COPY"));
		} else if (ToolItem_Paste.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Paste"), ResourceManager
					.getImageIcon("tbtn_paste.gif"), MultiLanguageKeys
					.getLocalText("KEY_PASTE"));
		} else if (ToolItem_Stylebrush.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"inner_StyleBrush"), ResourceManager
					.getImageIcon("tbtn_formatpainter.gif"), MultiLanguageKeys
					.getLocalText("KEY_STYLEBRUSH"));
		} else if (ToolItem_Undo.equals(name))
		{
			// Undo gets a one-entry placeholder menu, which syncUndoRedo clears with removeAll and
			// refills with the real steps; the button starts disabled until that sync finds
			// canUndo.
			KDWorkButton undoBtn = new KDWorkButton();
			undoBtn.addAssistMenuItem(new ItemAction(null));
			undoBtn.setAction(this._context.getActionManager().getAction(
					"Undo"));
			// The icon and tooltip are set after setAction because setAction reconfigures the
			// button from the action's own properties.
			undoBtn.setIcon(ResourceManager.getImageIcon("tbtn_undo.gif"));
			undoBtn.setToolTipText(MultiLanguageKeys.getLocalText("KEY_UNDO"));
			undoBtn.setEnabled(false);
			return undoBtn;
		} else if (ToolItem_Redo.equals(name))
		{
			// Redo is wired exactly like undo; syncUndoRedo enables it and fills its menu from the
			// redoable edits.
			KDWorkButton redoBtn = new KDWorkButton();
			redoBtn.addAssistMenuItem(new ItemAction(null));
			redoBtn.setAction(this._context.getActionManager().getAction(
					"Redo"));
			redoBtn.setIcon(ResourceManager.getImageIcon("tbtn_redo.gif"));
			redoBtn.setToolTipText(MultiLanguageKeys.getLocalText("KEY_REDO"));
			redoBtn.setEnabled(false);
			return redoBtn;
		} else if (ToolItem_Hyperlink.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_Hyperlink_Wizzard"),
					ResourceManager.getImageIcon("tbtn_hyperlink.gif"),
					MultiLanguageKeys.getLocalText("KEY_INSHYPERLINK"));
		} else if (ToolItem_Diagonal.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_DiagonalHeader_Wizzard"), ResourceManager
					.getImageIcon("tbtn_diagonal.gif"), MultiLanguageKeys
					.getLocalText("KEY_INSDIAGONAL"));
		} else if (ToolItem_Sum.equals(name))
		{
			KDWorkButton sumBtn = new KDWorkButton();
			sumBtn.setAction(new SumBtnAction(SumBtnAction.SUM));
			// setText clears the label that setAction copied from the action's NAME.
			sumBtn.setText("");
			sumBtn.setIcon(ResourceManager.getImageIcon("tbtn_sum.gif"));
			sumBtn.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_AUTOSUM"));

			// The menu repeats SUM and adds four other functions; each entry is a separate
			// SumBtnAction whose type decides both its label and the formula it writes.
			sumBtn.addAssistMenuItem(new SumBtnAction(SumBtnAction.SUM));
			sumBtn.addAssistMenuItem(new SumBtnAction(SumBtnAction.AVERAGE));
			sumBtn.addAssistMenuItem(new SumBtnAction(SumBtnAction.COUNT));
			sumBtn.addAssistMenuItem(new SumBtnAction(SumBtnAction.MAX));
			sumBtn.addAssistMenuItem(new SumBtnAction(SumBtnAction.MIN));

			sumBtn.addSeparator();

			// The last entry forwards to the formula wizard action; its NAME is overwritten on the
			// wrapper only, so the wizard action keeps its own name.
			Action formulaAction = new ItemAction(this._context
					.getActionManager().getAction("Show_Formula_Wizzard"));
			String otherFuncName = MultiLanguageKeys.getLocalText("KEY_OTHERFUNC");
			formulaAction.putValue(Action.NAME, otherFuncName);
			sumBtn.addAssistMenuItem(formulaAction);

			return sumBtn;
		} else if (ToolItem_SortAscend.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Sort_Ascending"), ResourceManager
					.getImageIcon("tbtn_sortascending.gif"), MultiLanguageKeys
					.getLocalText("KEY_SORTASCEND"));
		} else if (ToolItem_SortDecsend.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Sort_Descending"), ResourceManager
					.getImageIcon("tbtn_sortdescending.gif"), MultiLanguageKeys
					.getLocalText("KEY_SORTDESCEND"));
		} else if (ToolItem_Comment.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_Comment_Wizzard"),
					ResourceManager.getImageIcon("tbtn_postil.gif"),
					MultiLanguageKeys.getLocalText("KEY_COMMENT"));
		} else if (ToolItem_FontName.equals(name))
		{
			// The installed font families are read at creation and kept in the static
			// sysFamilyName, which isSysFontName later uses to reject typed names that are not
			// installed.
			sysFamilyName = GraphicsEnvironment
					.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames();
			KDComboBox cFamily = new KDComboBox(sysFamilyName);
			cFamily
					.setToolTipText(MultiLanguageKeys.getLocalText("KEY_FONT"));
			// The combo is editable so a name can be typed; FontNameAction reads the editor text,
			// not the selected list item.
			cFamily.setEditable(true);
			cFamily.setLimitedSize(false);
			cFamily.setPreferredSize(new Dimension(120, 19));
			cFamily.setSelectedItem(Styles.getDefaultStyle().getFontName());
			cFamily.addActionListener(new FontNameAction());
			return cFamily;
		} else if (ToolItem_FontSize.equals(name))
		{
			// Sizes are offered from the fixed preset list, but the combo is editable, so
			// FontSizeAction also accepts any whole number typed in.
			KDComboBox cSize = new KDComboBox(sysFontSizeAll);
			cSize.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_FONTSIZE"));
			cSize.setEditable(true);
			cSize.setLimitedSize(false);
			cSize.setPreferredSize(new Dimension(60, 19));
			// The default font size is an int and is turned into a string so it can equal one of
			// the String presets.
			cSize.setSelectedItem(String.valueOf(Styles.getDefaultStyle()
					.getFontSize()));
			cSize.addActionListener(new FontSizeAction());
			return cSize;
		} else if (ToolItem_FontBold.equals(name))
		{
			// The bold, italic, underline, alignment, lock and freeze toggles are bound to named
			// actions; syncStyleData also sets their selected state from the active cell.
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Font_Bold"));
			button.setIcon(ResourceManager.getImageIcon("tbtn_blod.gif"));
			button
					.setToolTipText(MultiLanguageKeys.getLocalText("KEY_BOLD"));
			return button;
		} else if (ToolItem_FontItalic.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Font_Italic"));
			button.setIcon(ResourceManager.getImageIcon("tbtn_italic.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_ITALIC"));
			return button;
		} else if (ToolItem_FontUnderline.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Font_UnderLine"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_underline.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_UNDERLINE"));
			return button;
		} else if (ToolItem_AlignLeft.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Alignment_Left"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_leftalign.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_ALIGNLEFT"));
			return button;
		} else if (ToolItem_AlignCenter.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Alignment_Center"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_centeralign.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_ALIGNCENTER"));
			return button;
		} else if (ToolItem_AlignRight.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Alignment_Right"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_rightalign.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_ALIGNRIGHT"));
			return button;
		} else if (ToolItem_Merger.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Merge"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_mergeandcenter.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_MERGE"));
			return button;
		} else if (ToolItem_Nf_Currency.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"NumberFormat_Currency"), ResourceManager
					.getImageIcon("tbtn_currency.gif"), MultiLanguageKeys
					.getLocalText("KEY_CURRENCY"));
		} else if (ToolItem_Nf_Percent.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"NumberFormat_Precent"), ResourceManager
					.getImageIcon("tbtn_percentage.gif"), MultiLanguageKeys
					.getLocalText("KEY_PRECENT"));
		} else if (ToolItem_Nf_KilloSeparator.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"NumberFormat_KilloSeparator"), ResourceManager
					.getImageIcon("tbtn_commastyle.gif"), MultiLanguageKeys
					.getLocalText("KEY_KILLOSEP"));
		} else if (ToolItem_Nf_Increase.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"NumberFormat_DecimalIns"), ResourceManager
					.getImageIcon("tbtn_increasedecimal.gif"),
					MultiLanguageKeys.getLocalText("KEY_INCREASE"));
		} else if (ToolItem_Nf_Decrease.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"NumberFormat_DecimalDec"), ResourceManager
					.getImageIcon("tbtn_decreasedecimal.gif"),
					MultiLanguageKeys.getLocalText("KEY_DECREASE"));
		} else if (ToolItem_Locked.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"Cell_Locked"));
			button.setIcon(ResourceManager
					.getImageIcon("tbtn_Freeze.gif"));
			button
					.setToolTipText(MultiLanguageKeys
							.getLocalText("Key_Locked"));
			return button;
		} else if (ToolItem_Style_Border.equals(name))
		{
			// The border chooser receives the whole context; here it is only enabled or disabled,
			// by syncEnable.
			ComboBorderChooser borderChooser = new ComboBorderChooser(
					this._context);
			borderChooser.setToolTipText(MultiLanguageKeys
					.getLocalText("KEY_Border"));
			return borderChooser;
		} else if (ToolItem_Style_Background.equals(name))
		{
			// The background and font colour choosers are built by helpers that attach their own
			// listeners writing to the selection.
			return createBgComboColor();
		} else if (ToolItem_Style_FontColor.equals(name))
		{
			return createFontComboColor();
		} else if (ToolItem_Style.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"Show_Style_Wizzard"), ResourceManager
					.getImageIcon("tbtn_monadismsetting.gif"), MultiLanguageKeys
					.getLocalText("KEY_CELLSTYLE"));
		} else if (ToolItem_Focus.equals(name))
		{
			KDToggleButton button = new KDToggleButton();
			button.setForToolbar(true);
			button.setOpaque(false);
			button.setBorder(null);
			button.setAction(this._context.getActionManager().getAction(
					"SetFoucsLockedCells"));
			button.setIcon(ResourceManager.getImageIcon("tbtn_lock.gif"));
			button.setToolTipText(MultiLanguageKeys
					.getLocalText("Key_FocusLockedCells"));
			return button;
		} else if (ToolItem_CellValue_ToNumber.equals(name))
		{
			return createItemAction(this._context.getActionManager().getAction(
					"CellValue_ToNumber"),
					ResourceManager.getImageIcon("tbtn_monadismconversion.gif"),
					MultiLanguageKeys.getLocalText("Key_CellValue_ToNumber"));
		} else if (ToolItem_ShowGrid.equals(name))
		{
		    //显示网格线
		    return createShowGridCheckBox();
		    
		} else if (ToolItem_CalcRange.equals(name))
        {
            //区域计算
		    return createCalcrangeButton();
		}else if (ToolItem_Nf_Thousand_Sheet.equals(name))
        {
		    // Each menu action is tagged with an Integer under "display": 1 to 4 for the four
		    // scale choices and 0 for cancel. syncStyleData matches the active cell's "display"
		    // value against these tags to choose which entry the button shows.
		    KDWorkButton thousandBtn = new KDWorkButton();
		    
		    ActionManager actionManager = this._context.getActionManager();
            Action thousand = new ItemAction(actionManager
                    .getAction("NumberFormat_Thousand"));
            thousand.putValue(Action.NAME, 
                    MultiLanguageKeys.getLocalText("KEY_Thousand","千元表"));
            thousand.putValue("display", 1);
            
            Action thousandWithoutWord = new ItemAction(actionManager
                    .getAction("NumberFormat_Thousand_WithoutWord"));
            thousandWithoutWord.putValue(Action.NAME, 
                    MultiLanguageKeys.getLocalText("KEY_Thousand_WithoutWord","千元表(不带千元)"));
            thousandWithoutWord.putValue("display", 3);
            
            Action tenThousand = new ItemAction(actionManager
                    .getAction("NumberFormat_Ten_Thousand"));
            tenThousand.putValue(Action.NAME, 
                    MultiLanguageKeys.getLocalText("KEY_Ten_Thousand","万元表"));
            tenThousand.putValue("display", 2);
            
            Action tenThousandWithoutWord = new ItemAction(actionManager
                    .getAction("NumberFormat_Ten_Thousand_WithoutWord"));
            tenThousandWithoutWord.putValue(Action.NAME, 
                    MultiLanguageKeys.getLocalText("KEY_Ten_Thousand_WithoutWord","万元表(不带万元)"));
            tenThousandWithoutWord.putValue("display", 4);
            
            Action cancelThousand = new ItemAction(actionManager
                    .getAction("NumberFormat_Cancel_Thousand"));
            cancelThousand.putValue(Action.NAME, 
                    MultiLanguageKeys.getLocalText("KEY_Cancel_Thousand","取消"));
            cancelThousand.putValue("display", 0);
            
            // Menu order differs from tag order: it runs 1, 2, separator, 3, 4, 0.
            thousandBtn.addAssistMenuItem(thousand);
            thousandBtn.addAssistMenuItem(tenThousand);
            thousandBtn.addSeparator();
            thousandBtn.addAssistMenuItem(thousandWithoutWord);
            thousandBtn.addAssistMenuItem(tenThousandWithoutWord);
            thousandBtn.addAssistMenuItem(cancelThousand);
            
            // The button starts on the cancel action, tag 0, which also stands for a cell with no
            // "display" value, so syncStyleData swaps the action only when the cell's tag differs.
            thousandBtn.setAction(cancelThousand);
            thousandBtn.setText("千元表（未设置）");
            thousandBtn.setIcon(ResourceManager.getImageIcon("newthousand.png"));
            thousandBtn.setToolTipText("千元表样式没有设置");
		    
		    return thousandBtn;
        }else if (ToolItem_ConditionFormat.equals(name))
        {
            // Three submenus hold CFormatFurther actions: type 1 with one colour, type 2 with two
            // colours, and type 3 with three icon file names. The cancel entry removes such
            // formats from the selection.
            KDWorkButton cformatBtn = new KDWorkButton();
            cformatBtn.setText(MultiLanguageKeys.getLocalText("KEY_CONDITION_PROCESS","进度条"));
            cformatBtn.setIcon(ResourceManager.getImageIcon("newprogress.png"));
            cformatBtn.setToolTipText(MultiLanguageKeys.getLocalText("KEY_CONDITION_PROCESS","进度条"));

            KDMenu processMenu = new KDMenu(MultiLanguageKeys.getLocalText("KEY_CONDITION_PROCESS","进度条"));
            KDMenu colorMenu = new KDMenu(MultiLanguageKeys.getLocalText("KEY_CONDITION_COLOR_GRADATION","色阶"));
            KDMenu picMenu = new KDMenu(MultiLanguageKeys.getLocalText("KEY_CONDITION_PIC","图标集"));
            
            KDMenuItem process_blueMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_BLUE_PROCESS","蓝色进度条"));
            process_blueMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.blue},1));
            process_blueMenuItem.setIcon(ResourceManager.getImageIcon("blue_process.jpg"));
            
            KDMenuItem process_redMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_RED_PROCESS","红色进度条"));
            process_redMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.red},1));
            process_redMenuItem.setIcon(ResourceManager.getImageIcon("red_process.jpg"));
            
            KDMenuItem process_orangeMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_ORANGE_PROCESS","橙色进度条"));
            process_orangeMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.orange},1));
            process_orangeMenuItem.setIcon(ResourceManager.getImageIcon("orange_process.jpg"));

            
            KDMenuItem color_green_redMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_GREEN_RED_GRADATION","绿色-红色阶"));
            color_green_redMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.green,Color.red},2));
            color_green_redMenuItem.setIcon(ResourceManager.getImageIcon("color_green_red.jpg"));
            

            KDMenuItem color_red_greenMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_RED_GREEEN_GRADATION","红色-绿色阶"));
            color_red_greenMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.red,Color.green},2));
            color_red_greenMenuItem.setIcon(ResourceManager.getImageIcon("color_red_green.jpg"));
            

            KDMenuItem color_yellow_greenMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_YELLOW_GREEN_GRADATION","黄色-绿色阶"));
            color_yellow_greenMenuItem.setCustomAction( new CFormatFurther(this._context, new Color[]{Color.yellow,Color.green},2));
            color_yellow_greenMenuItem.setIcon(ResourceManager.getImageIcon("color_yellow_green.jpg"));
            
            
            KDMenuItem pic_arrowMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_ARROW_PIC","箭头图"));
            pic_arrowMenuItem.setCustomAction( new CFormatFurther(this._context, new String[]{"up.png","middle.png","down.png"},3));
            pic_arrowMenuItem.setIcon(ResourceManager.getImageIcon("up.png"));
            

            KDMenuItem pic_circleMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_CIRCLE_PIC","球形图"));
            pic_circleMenuItem.setCustomAction( new CFormatFurther(this._context, new String[]{"greenball.png","orangeball.png","redball.png"},3));
            pic_circleMenuItem.setIcon(ResourceManager.getImageIcon("orangeball.png"));

            KDMenuItem pic_flagMenuItem = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_FLAGE_PIC","旗子图"));
            pic_flagMenuItem.setCustomAction( new CFormatFurther(this._context, new String[]{"pic_green_flag.png","pic_yellow_flag.png","pic_red_flag.png"},3));
            pic_flagMenuItem.setIcon(ResourceManager.getImageIcon("pic_red_flag.png"));
            
            KDMenuItem cancel = new KDMenuItem(MultiLanguageKeys.getLocalText("KEY_Cancel_Thousand","取消"));
            cancel.setCustomAction(new CancelCFormatFurther(this._context));
            
            
            
            processMenu.add(process_blueMenuItem);
            processMenu.add(process_redMenuItem);
            processMenu.add(process_orangeMenuItem);
            processMenu.addSeparator();
            
            colorMenu.add(color_green_redMenuItem);
            colorMenu.add(color_red_greenMenuItem);
            colorMenu.add(color_yellow_greenMenuItem);
            colorMenu.addSeparator();
            
            picMenu.add(pic_arrowMenuItem);
            picMenu.add(pic_circleMenuItem);
            picMenu.add(pic_flagMenuItem);
            picMenu.addSeparator();
            
            
            cformatBtn.addAssistMenuItem(processMenu);
            cformatBtn.addAssistMenuItem(colorMenu);
            cformatBtn.addAssistMenuItem(picMenu);
            cformatBtn.addSeparator();
            cformatBtn.addAssistMenuItem(cancel);
            return cformatBtn;
        }
		// Unknown names fall through to null, which getItem caches and setItemVisible ignores.
		return null;
	}

	/**
	 * 通过Action创建弹出菜单
	 * 
	 * @param action
	 * @param icon
	 * @param text
	 */
	private Action createItemAction(Action action, Icon icon, String text)
	{
		// The wrapper carries its own icon and texts while forwarding clicks to the manager's
		// action and mirroring its enabled state, so the shared action's own properties stay
		// untouched.
		ItemAction aw = new ItemAction(action);
		aw.putValue(Action.SMALL_ICON, icon);
		aw.putValue(Action.SHORT_DESCRIPTION, text);
		// NAME gets the same localized text as the tooltip, so the item has a label wherever the
		// action is shown with text.
		aw.putValue(Action.NAME, text);
		return aw;
	}

	/**
	 * 初始化工具条，在其中加入菜单项目和工具按钮
	 * 
	 * @param toolBar
	 *            工具条
	 * @param groupMenuItems
	 *            菜单分组
	 */
	private void initToolBar(KDToolBar toolBar, ArrayList groupMenuItems)
	{
		// A separator goes only before a non-empty group that follows an earlier non-empty one, so
		// null placeholders and empty lists leave no leading or doubled separators. For example,
		// slots [null, A, [], B] give A | B.
		boolean hasPrefixGroup = false;
		for (int i = 0, size = groupMenuItems.size(); i < size; i++)
		{
			ArrayList agroup = (ArrayList) groupMenuItems.get(i);
			if (agroup != null && agroup.size() > 0)
			{
				if (hasPrefixGroup)
					toolBar.addSeparator();
				for (int j = 0, gsize = agroup.size(); j < gsize; j++)
				{
					Object o = agroup.get(j);
					if (o instanceof Component)
					{
						toolBar.add((Component) o);
					} else if (o instanceof Action)
					{
						// toolBar.add(Action) creates the button, and recording it in the
						// ItemAction lets setItemVisible reach it later. Entries that are neither
						// Component nor Action, such as a null cached for an unknown key, are
						// skipped.
						Component comp = toolBar.add((Action) o);
						if (o instanceof ItemAction)
						{
							((ItemAction) o).setComponent(comp);
						}
					}
				}
				hasPrefixGroup = true;
			}
		}
	}

	/** 在系统字体中检查是否包含 */
	private boolean isSysFontName(String fontName)
	{
		// sysFamilyName stays null until the font-name combo is created, and until then every name
		// is rejected.
		if (sysFamilyName == null)
			return false;

		for (int i = 0; i < sysFamilyName.length; i++)
		{
			// The match is exact and case-sensitive against the family names the graphics
			// environment reported.
			if (sysFamilyName[i].equals(fontName))
				return true;
		}
		return false;
	}

	/** 在预设字号中检查是否包含 */
	private boolean isSysFontSize(String fontSize)
	{
		// The match is on the exact string: "12" is a preset, but "012" and "12.0" are not.
		if (sysFontSizeAll == null)
			return false;

		for (int i = 0; i < sysFontSizeAll.length; i++)
		{
			if (sysFontSizeAll[i].equals(fontSize))
				return true;
		}
		return false;
	}

	/** 创建背景颜色ComboColor */
	private KDComboColor createBgComboColor()
	{
		// The chooser opens on yellow; its default entry is the transparent colour, which the
		// listeners below turn into a style with no fill pattern when its alpha is 0.
		KDComboColor cbc = new KDComboColor(2);
		cbc.setPictureForViewPic(ResourceManager
				.getImageIcon("tbtn_fillbgcolor.gif"));
		cbc.setDefaultColor(KDComboColor.TRANSPARENTCOLOR);
		cbc.setDefaultColorPrompt(MultiLanguageKeys
				.getLocalText("KEY_NOFILLCOLOR"));
		cbc.setToolTipText(MultiLanguageKeys.getLocalText("KEY_FILLCOLOR"));
		cbc.setColor(Color.yellow);
		cbc.getSelectionModel().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Fires when a colour is picked from the list; the book's selection gets a style
				// carrying only the background.
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color color = model.getSelectedColor();
				StyleAttributes sa = Styles.getEmptySA();
				sa.setBackground(color);
				// A zero-alpha colour also clears the fill pattern, so the cell ends up with no
				// fill rather than a fill in an invisible colour.
				if (color.getAlpha() == 0)
					sa.setPattern(Pattern.None);

				ToolBarManager.this._context.getRangeManager()
						.getSelectionRangeInBook().setStyle(sa,
								Styles.getEmptySA());
			}
		});
		cbc.addViewPicClickListener(new ComboColorViewPicClickListener()
		{

			// Clicking the picture part reapplies the colour currently shown without opening the
			// list, with the same zero-alpha rule.
			public void clicked(ComboColorViewPicClickEvent evt)
			{
				StyleAttributes sa = Styles.getEmptySA();
				sa.setBackground(evt.getCurrentColor());
				if (evt.getCurrentColor().getAlpha() == 0)
					sa.setPattern(Pattern.None);
				ToolBarManager.this._context.getRangeManager()
						.getSelectionRangeInBook().setStyle(sa,
								Styles.getEmptySA());
			}
		});
		return cbc;
	}

	/** 创建显示/隐藏网格线复选框 */
	private KDCheckBox createShowGridCheckBox()
	{
		KDCheckBox checkBox = new KDCheckBox(MultiLanguageKeys
				.getLocalText("gridlines", "网格线"));
		checkBox.setForeground(Color.WHITE);
		checkBox.addMouseListener(new MouseListener()
		{

			public void mouseReleased(MouseEvent e)
			{

			}

			// The press arrives before Swing toggles the box on release, so isSelected still holds
			// the old state, and the grid is set to the opposite, which is the state the box is
			// about to take.
			public void mousePressed(MouseEvent e)
			{
				Object source = e.getSource();
				if (source instanceof KDCheckBox)
				{
					KDCheckBox box = (KDCheckBox)source;
					boolean isSelected = box.isSelected();
					Sheet sheet = _context.getBook().getActiveSheet();
					// Horizontal and vertical lines are switched together; syncStyleData reads
					// back only the horizontal flag to set the box.
					sheet.getSheetOption().setShowHoriLines(!isSelected);
					sheet.getSheetOption().setShowVertLines(!isSelected);
					// The view is repainted here because only the sheet option changed.
					_context.repaint();
				}

			}

			public void mouseExited(MouseEvent e)
			{

			}

			public void mouseEntered(MouseEvent e)
			{

			}

			public void mouseClicked(MouseEvent e)
			{

			}

		});

		return checkBox;
	}
	
	/** 创建区域计算 */
	private KDWorkButton createCalcrangeButton()
	{
	    KDWorkButton bt = new KDWorkButton();
	    // The button is bound to the Calc_Range action, with its text, icon and tooltip set
	    // afterwards, since setAction would otherwise take them from the action.
	    bt.setBorderPainted(false);
	    
	    ActionManager actionManager = this._context.getActionManager();
	    bt.setAction(actionManager.getAction("Calc_Range"));  
	    bt.setText(MultiLanguageKeys.getLocalText("KEY_Cal_Range","区域计算"));
	    bt.setIcon(ResourceManager.getImageIcon("newrangecalc.png"));
	    bt.setToolTipText(MultiLanguageKeys.getLocalText("KEY_Cal_Range"));
	    
	    Action calcRange = new ItemAction(actionManager
                .getAction("Calc_Range"));
	    calcRange.putValue(Action.NAME, 
                MultiLanguageKeys.getLocalText("KEY_Cal_Range","区域计算"));
	    
	    return bt;
	}

	/** 创建前景颜色ComboColor */
	private KDComboColor createFontComboColor()
	{
		// Wired like the background chooser, but only the font colour is set and alpha gets no
		// special handling; it opens on red.
		KDComboColor cbc = new KDComboColor(2);
		cbc.setPictureForViewPic(ResourceManager
				.getImageIcon("tbtn_fontcolor.gif"));
		cbc.setToolTipText(MultiLanguageKeys.getLocalText("KEY_FONTCOLOR"));
		cbc.setColor(Color.red);
		cbc.getSelectionModel().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				Color color = model.getSelectedColor();
				StyleAttributes sa = Styles.getEmptySA();
				sa.setFontColor(color);
				ToolBarManager.this._context.getRangeManager()
						.getSelectionRangeInBook().setStyle(sa,
								Styles.getEmptySA());
			}
		});
		cbc.addViewPicClickListener(new ComboColorViewPicClickListener()
		{

			public void clicked(ComboColorViewPicClickEvent evt)
			{
				StyleAttributes sa = Styles.getEmptySA();
				sa.setFontColor(evt.getCurrentColor());
				ToolBarManager.this._context.getRangeManager()
						.getSelectionRangeInBook().setStyle(sa,
								Styles.getEmptySA());
			}
		});
		return cbc;
	}

	/**
	 * 根据名称获得组件对象
	 */
	private Component getItemAsCompoent(String name, boolean bcreate)
	{
		// This is a plain cast, so only keys whose item is a Component may be passed; items built
		// by createItemAction are Actions.
		return (Component) getItem(name, bcreate);
	}

	/**
	 * 设置菜单的控件是否有效
	 * 
	 * @param pro
	 *            当前活动的Protection对象
	 */
	private void syncEnable(Protection pro)
	{
		// A sheet with no protection object leaves the controls enabled; otherwise they follow
		// allowFormattingCells.
		boolean enabled = true;
		if (pro != null)
			enabled = pro.allowFormattingCells();
			
		// Only the six controls below are switched here; toggles and Action-backed buttons keep
		// their own enabled state, which for an ItemAction follows the wrapped action.
		Component comp = null;

		// 字体名
		comp = getItemAsCompoent(ToolItem_FontName, false);
		if (comp != null)
			comp.setEnabled(enabled);
		// 字号
		comp = getItemAsCompoent(ToolItem_FontSize, false);
		if (comp != null)
			comp.setEnabled(enabled);

		// 边框
		comp = getItemAsCompoent(ToolItem_Style_Border, false);
		if (comp != null)
			comp.setEnabled(enabled);

		// 背景色
		comp = getItemAsCompoent(ToolItem_Style_Background, false);
		if (comp != null)
			comp.setEnabled(enabled);

		// 字体颜色
		comp = getItemAsCompoent(ToolItem_Style_FontColor, false);
		if (comp != null)
			comp.setEnabled(enabled);

		// 求和按钮
		comp = getItemAsCompoent(ToolItem_Sum, false);
		if (comp != null)
			comp.setEnabled(enabled);
	}

	/**
	 * 设置按钮或选择项当前的属性
	 * 
	 * @param sheet
	 *            当前活动页
	 */
	private void syncStyleData(final Sheet sheet)
	{
		// Everything below reflects the style of the sheet's active cell, and a control not yet
		// created is skipped.
		Style style = sheet.getActiveCellStyle();

		Component comp = null;

		// 字体名
		comp = getItemAsCompoent(ToolItem_FontName, false);
		// setSelectedItem fires the combo's action event, which is why the callers hold _syncing
		// while this runs.
		if (comp != null)
			((JComboBox) comp).setSelectedItem(style.getFontName());

		// 字号
		comp = getItemAsCompoent(ToolItem_FontSize, false);
		if (comp != null)
			((JComboBox) comp).setSelectedItem(String.valueOf(style
					.getFontSize()));

		// 加粗
		comp = getItemAsCompoent(ToolItem_FontBold, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(style.isBold());

		// 斜体
		comp = getItemAsCompoent(ToolItem_FontItalic, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(style.isItalic());
		
		//锁定
		comp = getItemAsCompoent(ToolItem_Locked, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(style.isLocked());

		// 下划线
		comp = getItemAsCompoent(ToolItem_FontUnderline, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(style.isUnderline());

		// 左对齐
		Styles.HorizontalAlignment ha = style.getHorizontalAlign();
		// An alignment whose value is 0 leaves all three toggles off; otherwise only the toggle
		// equal to it is on, and any other alignment leaves all three off.
		boolean noAlign = ha.getValue() == 0;

		comp = getItemAsCompoent(ToolItem_AlignLeft, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(noAlign ? false : ha == Styles.HorizontalAlignment.LEFT);
		
		// 居中
		comp = getItemAsCompoent(ToolItem_AlignCenter, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(noAlign ? false : ha == Styles.HorizontalAlignment.CENTER);
		
		// 右对齐
		comp = getItemAsCompoent(ToolItem_AlignRight, false);
		if (comp != null)
			((JToggleButton) comp).setSelected(noAlign ? false : ha == Styles.HorizontalAlignment.RIGHT);

		// 合并居中
		comp = getItemAsCompoent(ToolItem_Merger, false);
		// The merge toggle follows whether sheet.hasMerger reports a merge for the current
		// selection range, not the active cell's style.
		if (comp != null)
			((JToggleButton) comp).setSelected(sheet
					.hasMerger(this._context.getRangeManager().getSelectionRange()));

		// 显示网格线
		comp = getItemAsCompoent(ToolItem_ShowGrid, false);
		if (comp != null)
			((KDCheckBox) comp).setSelected(sheet
					.getSheetOption().isShowHoriLines());
		// Cell单元格中的千元表设置选择
		comp = getItemAsCompoent(ToolItem_Nf_Thousand_Sheet, false);
		Cell cell = sheet.getActiveCell();
		if(null!=comp){
			// A missing active cell, or one with no "display" user object, counts as 0, the cancel
			// tag. For example, a cell carrying 2 while the button shows tag 0 makes the loop find
			// the entry tagged 2 and switch the button to it.
			Integer displayMode = null ;
			if(null!=cell){
				displayMode=(Integer) cell.getUserObjectValue("display");
			}
			if(null==displayMode){
				displayMode = 0;
			}
			
		    final KDWorkButton thousandBtn=(KDWorkButton)comp;
		    Integer currentInt = (Integer)thousandBtn.getAction().getValue("display");
		    
		    // Nothing changes when the button already shows the cell's tag.
		    if(displayMode.intValue()!=currentInt.intValue()){
    			Component[] components = thousandBtn.getAssistPopup().getComponents();
    			for (final Component cp : components) {
                    // Separators and other non-button children of the popup are skipped.
                    if(!(cp instanceof AbstractButton)){
                        continue;
                    }
                    Action action = ((AbstractButton)cp).getAction();
                    
                    final Integer displayNF =(Integer)action.getValue("display");
                    if(displayMode.intValue()==displayNF.intValue()){
                        // The swap runs later on the event queue, after the calling handler has
                        // already lowered _syncing; thousandBtn and action are captured for it.
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                // setAction sets the icon from the action, and these actions carry
                                // none, so the current icon is saved and put back afterwards; the
                                // text is likewise set after setAction.
                                Icon icon = thousandBtn.getIcon();
                                thousandBtn.setAction(action);
                                // Tag 0 shows a fixed "not set" label instead of the cancel
                                // entry's own name.
                                if(displayNF.intValue()==0){
                                    thousandBtn.setText("千元表（未设置）");
                                    thousandBtn.setToolTipText("没有设置千元表的显示样式");
                                }else{
                                    thousandBtn.setText((String)action.getValue(Action.NAME));
                                    thousandBtn.setToolTipText((String)action.getValue(Action.NAME));
                                }
                                thousandBtn.setIcon(icon);
                            }
                        });
                        // Only the first entry with a matching tag is used.
                        break;
                    }
                }
		    }
		}
	}

	/**
	 * 根据UndoManager状态修改undo和redo按钮状态同时设置右侧箭头菜单内容,该方法不会打开synchronize锁定
	 * 
	 * @param sheet
	 *            当前页
	 */
	private void syncUndoRedo(Sheet sheet)
	{
		// The undo manager belongs to the book, so the sheet argument only leads to the book, and
		// both menus list the book's whole history.
		UndoManager um = sheet.getBook().getUndoManager();

		// undo
		KDWorkButton btnUndo = (KDWorkButton) getItem(ToolItem_Undo, false);
		if (btnUndo != null)
		{
			KDPopupMenu pm = btnUndo.getAssistPopup();
			// The menus are rebuilt from scratch each time, which also drops the placeholder entry
			// added in createItem.
			pm.removeAll(); // 清空原有菜单
			boolean canUndo = um.canUndo();
			btnUndo.setEnabled(canUndo);
			if (canUndo)
			{
				// Edits below getIndexOfNextAdd are undoable and are listed newest first. With
				// index 3 the menu shows edits 2, 1 and 0 as items 0, 1 and 2, and picking item 2
				// calls undoSteps(3).
				int index = um.getIndexOfNextAdd();
				int itemIndex = 0;
				for (int i = index - 1; i >= 0; i--)
				{
					String presentationName = um.getEditAt(i)
							.getUndoPresentationName();
					UndoStepsAction aw = new UndoStepsAction();
					aw.setIndex(itemIndex++);
					aw.putValue(Action.NAME, presentationName);
					pm.add(aw);
				}
			}
		}

		// redo
		KDWorkButton btnRedo = (KDWorkButton) getItem(ToolItem_Redo, false);
		if (btnRedo != null)
		{
			KDPopupMenu pm = btnRedo.getAssistPopup();
			pm.removeAll(); // 清空原有菜单
			boolean canRedo = um.canRedo();
			btnRedo.setEnabled(canRedo);
			if (canRedo)
			{
				// Edits from getIndexOfNextAdd up to size are redoable and are listed in the order
				// they would be redone. With index 3 and size 5, edits 3 and 4 become items 0 and
				// 1, and picking item 1 calls redoSteps(2).
				int index = um.getIndexOfNextAdd();
				int itemIndex = 0;
				for (int i = index, size = um.size(); i < size; i++)
				{
					String presentationName = um.getEditAt(i)
							.getRedoPresentationName();
					RedoStepsAction aw = new RedoStepsAction();
					aw.setIndex(itemIndex++);
					aw.putValue(Action.NAME, presentationName);
					pm.add(aw);
				}
			}
		}
	}

	//-----------------------------------------------------------------------------------
	//	事件处理部分
	//-----------------------------------------------------------------------------------

	/**
	 * 当book中的SheetRemove或SheetHide时将产生该事件。如果不是群体事件且是当前活动页的改变，
	 * 则同步本类中相关的变量
	 */
	public void changed(BookChangeEvent e)
	{
	    // _syncing is held so the font combos ignore the selections that syncStyleData makes.
	    this._syncing = true;
		if (e.isSheetRemove() || e.isSheetHide())
		{
			// When a sheet is removed or hidden, the undo and redo menus are rebuilt from the
			// book's undo manager.
			syncUndoRedo(e.getSheet());
		}

		if (!e.isGroup() && e.isSheetActive()) // 不是群体事件、是当前活动页的改变
		{
			// 同步工具条数据并记录相关对象
			syncStyleData(e.getSheet());
			// 同步工具条使能状态
			syncEnable(e.getSheet().getSheetOption().getProtection(false));
		}
	    this._syncing = false;
	}

	/**
	 * 当页属性变化的时候将产生该事件，如果是有关保护属性变化的时候则同步工具条使能状态
	 */
	public void changed(SheetPropertyChangeEvent e)
	{
		// Only protection changes on the active sheet are handled here; another sheet's protection
		// is applied by the book event when that sheet becomes active.
		if (e.isSheetProtectionChanged()
				&& e.getSheet() == this._context.getBook().getActiveSheet())
		{
			Protection pro = e.getSheet().getSheetOption().getProtection(false);
			syncEnable(pro);
			// If the sheet is now protected, the undo and redo menus are rebuilt as well; _syncing
			// is not raised because syncEnable only changes enabled states.
			if (pro != null && pro.isProtected())
				syncUndoRedo(e.getSheet());
		}
	}

	/**
	 * 当页内容变化并划归Undo管理（Protect）的时候将产生该事件，我们将修改相应的工具条内容。
	 */
	public void changed(SheetChangeEvent e)
	{
	    this._syncing = true;
		// Style data is refreshed only for the active sheet, while the undo menus are rebuilt for
		// any sheet whose change touched the undo history.
		if (e.getSheet() == this._context.getBook().getActiveSheet())
		{
			// 同步工具条数据并记录相关对象
			syncStyleData(e.getSheet());
		}
		if (e.makeUndoRedoChange())
		{
			syncUndoRedo(e.getSheet());
		}
	    this._syncing = false;
	}

	/**
	 * 当图形变化并划归Undo管理（Protect）的时候将产生该事件，我们将修改相应的工具条内容。
	 */
	public void changed(GraphChangedEvent e)
	{
	    this._syncing = true;
		// Graph changes never touch the style controls, only the undo and redo menus.
		if (e.makeUndoRedoChange())
		{
			syncUndoRedo(e.getSheet());
		}
	    this._syncing = false;
	}

	/**
	 * 当图形的属性变化并划归Undo管理（Protect）的时候将产生该事件，我们将修改相应的工具条内容。
	 */
	public void propertyChanged(GraphPropertyChangedEvent e)
	{
	    this._syncing = true;
		// A graph property change likewise rebuilds only the undo and redo menus, and only when it
		// entered the undo history.
		if (e.makeUndoRedoChange())
		{
			syncUndoRedo(e.getSheet());
		}
	    this._syncing = false;
	}

	//-------------------------------------------------------
	//	内部类，实现一系列的Action用来完成一些工具条控件上
	//	才可以完成的功能，这些功能在菜单中无法预定义。
	//-------------------------------------------------------

	/**
	 * 撤销多步操作的菜单项
	 */
	private class UndoStepsAction extends AbstractAction
	{
		/**
		 * Position of this entry in its menu, where 0 is the newest undoable edit.
		 */
		private int _index;

		public void setIndex(int index)
		{
			this._index = index;
		}

		public void actionPerformed(ActionEvent e)
		{
			Book book = ToolBarManager.this._context.getBook();
			// Item n undoes n + 1 steps, so the chosen edit and every newer one are undone.
			book.getUndoManager().undoSteps(this._index + 1);
		}
	}

	/**
	 * 重做多步操作的菜单项
	 */
	private class RedoStepsAction extends AbstractAction
	{
		private int _index;

		public void setIndex(int index)
		{
			this._index = index;
		}

		public void actionPerformed(ActionEvent e)
		{
			Book book = ToolBarManager.this._context.getBook();
			// Item n redoes n + 1 steps, so the chosen edit and all edits listed before it are
			// redone.
			book.getUndoManager().redoSteps(this._index + 1);
		}
	}

	/**
	 * 实现对当前页的字体变更
	 */
	private class FontNameAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
		    // Events are skipped while a sync is setting the combo, so showing a cell's font never
		    // writes that font back to the selection.
		    if (!_syncing)
            {
                KDComboBox cb = (KDComboBox) e.getSource();
                // The editor text is used so that a typed name counts; only installed family names
                // are applied, but focus returns to the sheet either way.
                String fontName = cb.getEditor().getItem().toString();
                if (isSysFontName(fontName))
                {
                    StyleAttributes sa = Styles.getEmptySA();
                    sa.setFontName(fontName);
                    // The empty attribute set carries only the font name, and it is applied across
                    // the book's current selection range.
                    ToolBarManager.this._context.getRangeManager()
                            .getSelectionRangeInBook().setStyle(sa,
                                    Styles.getEmptySA());
                }
                ToolBarManager.this._context.requestFocus();
            }
		}
	}

	/**
	 * 实现对当前页的字号变更
	 */
	private class FontSizeAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
		    if (!_syncing)
            {
                KDComboBox cb = (KDComboBox) e.getSource();
                // A typed preset such as "12" is also selected in the list. Any text that parses
                // as an int is then applied even when it is not a preset, for example "13". Text
                // such as "12.5" or "abc" throws in parseInt and is swallowed, so nothing is
                // applied, while finally still returns focus to the sheet.
                String fontSize = cb.getEditor().getItem().toString();
                if (isSysFontSize(fontSize))
                {
                    cb.setSelectedItem(fontSize);
                }
                try
                {
                    StyleAttributes sa = Styles.getEmptySA();
                    sa.setFontSize(Integer.parseInt(fontSize));
                    ToolBarManager.this._context.getRangeManager()
                            .getSelectionRangeInBook().setStyle(sa,
                                    Styles.getEmptySA());
                } catch (Exception ex)
                {
                    return;
                } finally
                {
                    ToolBarManager.this._context.requestFocus();
                }
            }
		}
	}

	/**
	 * 实现ToolBarManager中的求和按钮带弹出菜单的功能，这里进行细致的处理，前面的按钮实现的是默认的行为，而后面的
	 * 菜单项实现的是用户自己选择后的行为。
	 */
	private class SumBtnAction extends AbstractAction
	{
		/**
		 * These are distinct bit values, but _type is only ever compared for equality.
		 */
		private static final int SUM = 0x01;
		private static final int AVERAGE = 0x02;
		private static final int COUNT = 0x04;
		private static final int MAX = 0x08;
		private static final int MIN = 0x10;

		private int _type;

		SumBtnAction(int type)
		{
			setType(type);
		}

		private void setType(int type)
		{
			_type = type;

			// An unknown type keeps the empty name.
			String name = "";
			if (_type == SUM)
				name = MultiLanguageKeys.getLocalText("KEY_SUM");
			else if (_type == AVERAGE)
				name = MultiLanguageKeys.getLocalText("KEY_AVERAGE");
			else if (_type == COUNT)
				name = MultiLanguageKeys.getLocalText("KEY_COUNT");
			else if (_type == MAX)
				name = MultiLanguageKeys.getLocalText("KEY_MAX");
			else if (_type == MIN)
				name = MultiLanguageKeys.getLocalText("KEY_MIN");
			putValue(NAME, name);
		}

		public void actionPerformed(ActionEvent e)
		{
			Book book = ToolBarManager.this._context.getBook();
			Sheet sheet = book.getActiveSheet();
			Selection sel = sheet.getSheetOption().getSelection();
			// Only a selection made of one block is handled; anything else does nothing.
			if (sel.isSingleBlock())
			{
				CellBlock cb = sel.getActiveBlock();
				// In the base-unit case the active cell is opened for editing: an existing formula
				// that already starts with this type's function is kept, and otherwise the empty
				// call, such as "=SUM()", is started.
				if (sel.isBaseUnit())
				{
					Cell cell = sheet.getCell(cb.getRow(), cb.getCol(), false);
					String formula = null;
					if (cell != null)
						formula = cell.getFormula();

					ToolBarManager.this._context.getStateManager().addState(
							ToolBarManager.this._context.getStateManager()
									.createEditState(
											(isAjustedFormula(formula)
													? formula
													: getDefinedFormula(""))));

					// 光标移到右括号之前
					CellTextEditor cte = ToolBarManager.this._context
							.getEditManager().getCurrentEditor();
					// Example: for "=SUM()" with the caret at its end, 6, stepping back gives 5,
					// between the parentheses; a caret at 0 is left where it is.
					int caret = cte.getCaretPosition() - 1;
					if (caret >= 0)
					{
						cte.setCaretPosition(caret);
					}
				} else
				{
					int col = cb.getCol();
					int col2 = cb.getCol2();
					int row = cb.getRow();
					int row2 = cb.getRow2();
					// colEmpty tells whether the block's last column holds no value in any block
					// row, and rowEmpty the same for its last row. Together they decide between
					// writing results into an empty edge inside the block and looking for empty
					// cells outside it.
					boolean colEmpty = isEmptyLine(sheet, cb, col2, 1);
					boolean rowEmpty = isEmptyLine(sheet, cb, row2, 0);
					// With both edges filled, the results go into empty cells found beyond the
					// block.
					if ((!colEmpty && !rowEmpty))
					{
						if (cb.getHeight() == 1)// 单行
						{
							// For a single row, the search for an empty position to the right
							// starts from the column before col2.
							Position pos = SheetBaseMath
									.getRightEmptyPosition(sheet, cb.getRow(),
											cb.getCol2() - 1);
							if (pos != null)
							{
								// When that position is the block's last column, the column is
								// dropped from the summed range so the formula does not include
								// its own cell; for example, block columns 0 to 3 with the
								// position at column 3 sum columns 0 to 2.
								if (pos.getCol() == cb.getCol2())
								{
									CellBlock nb = CellBlock
											.getNewCellBlock(cb);
									nb.setCol2(nb.getCol2() - 1);
									cb = nb;
								}
								ToolBarManager.this._context
										.getRangeManager()
										.getRange(pos.getRow(), pos.getCol())
										.setFormula(
												getDefinedFormula(Sheet
														.getBlockA1Name(cb,
																false)));
							}
						} else
						{
							// All formulas of the multi-row case form one undo group, so a single
							// undo removes them together.
							book.getUndoManager().startGroup();

							// 找到各列下方最大的空位行索引
							int maxPosRow = row2;
							// This first pass only finds the lowest empty row over all columns, so
							// every column's result lands on the same row.
							for (int j = col; j <= col2; j++)
							{
								Position pos = SheetBaseMath
										.getDownEmptyPosition(sheet, row2 - 1,
												j);
								// 如果发现有空位的位置
								if (pos != null)
								{
									maxPosRow = Math.max(pos.getRow(), maxPosRow);
								}
							}

							Position pos = null;
							for (int i = col; i <= col2; i++)
							{
								pos = SheetBaseMath.getDownEmptyPosition(sheet,
										row2 - 1, i);
								// 如果发现有空位的位置
								if (pos != null)
								{
									//把空的位置修改为maxPosRow
									pos.setRow(maxPosRow);
									// Each column sums rows row to row2, or to row2 - 1 when the
									// result row is row2 itself. For example, with rows 0 to 4 and
									// maxPosRow 6, the sum of rows 0 to 4 is written at row 6;
									// with maxPosRow 4, it covers rows 0 to 3 and sits in row 4.
									cb = CellBlock.getNewCellBlock(row, i,
											pos.getRow() == row2 ? row2 - 1
													: row2, i);

									// A column with no value in that range gets no formula.
									if (!isEmptyLine(sheet, cb, i, 1))
									{
										ToolBarManager.this._context
												.getRangeManager().getRange(
														pos.getRow(),
														pos.getCol()).setFormula(
														getDefinedFormula(Sheet
																.getBlockA1Name(
																		cb,
																		false)));
									}
								}
							}
							book.getUndoManager().endGroup();
						}
					} else
					{
						// At least one edge is empty here; results are written into that edge
						// inside the block, again as one undo group.
						book.getUndoManager().startGroup();

						if (colEmpty)// 末列空
						{
							for (int i = row; i <= row2; i++)
							{
								// Each row sums its columns from col up to col2 - 1 (only col when
								// the block is one column wide) into column col2. For example,
								// rows 1 to 3 and columns 1 to 4 give, for row 1, the sum of
								// columns 1 to 3 written at (1, 4).
								cb = CellBlock.getNewCellBlock(i, col, i, (col2
										- 1 < col ? col : col2 - 1));
								// A row with no value in its range gets no formula.
								if (!isEmptyLine(sheet, cb, i, 0))
								{
									ToolBarManager.this._context
											.getRangeManager().getRange(i, col2)
											.setFormula(
													getDefinedFormula(Sheet
															.getBlockA1Name(cb,
																	false)));
								}
							}
						}

						if (rowEmpty)// 末行空
						{
							for (int i = col; i <= col2; i++)
							{
								// Each column sums rows row up to row2 - 1 (only row for a one-row
								// block) into row row2.
								cb = CellBlock.getNewCellBlock(row, i, (row2
										- 1 < row ? row : row2 - 1), i);

								if (!isEmptyLine(sheet, cb, i, 1))
								{
									ToolBarManager.this._context
											.getRangeManager().getRange(row2, i)
											.setFormula(
													getDefinedFormula(Sheet
															.getBlockA1Name(cb,
																	false)));

								}
							}

							// With both edges empty, the corner (row2, col2) gets the sum of
							// column col2 above it. This runs after the colEmpty loop has written
							// into that column, and isEmptyLine checks the column as those writes
							// left it.
							if (colEmpty)
							{
								cb = CellBlock
										.getNewCellBlock(row, col2,
												(row2 - 1 < row ? row : row2 - 1),
												col2);
								if (!isEmptyLine(sheet, cb, col2, 1))
								{
									ToolBarManager.this._context
											.getRangeManager().getRange(row2,
													col2).setFormula(
													getDefinedFormula(Sheet
															.getBlockA1Name(cb,
																	false)));
								}
							}
						}

						book.getUndoManager().endGroup();
					}
				}
			}
		}
		
	    /**
	     * mark 1 tests column index over the block's rows, and mark 0 tests row index over its
	     * columns. An index outside the block, a missing cell or a cell with a null value counts
	     * as empty, and any other mark returns false.
	     */
	    private boolean isEmptyLine(Sheet sheet,CellBlock cb,int index,int mark){
	        int col = cb.getCol();
	        int col2 = cb.getCol2();
	        int row = cb.getRow();
	        int row2 = cb.getRow2();

	        if (mark == 1 ){// 某列
	            if(!cb.containsCol(index))
	                return true;
	            
	            for (int i = row; i <= row2; i++){
	                Cell cell = sheet.getCell(i, index, false);
	                if (cell != null && cell.getValue() != null){
	                    return false;
	                }
	            }
                return true;
            }else if(mark==0){// 某行
                if(!cb.containsRow(index))
                    return true;
                
                for (int i = col; i <= col2; i++){
                    Cell cell = sheet.getCell(index, i, false);
                    if (cell != null && cell.getValue() != null){
                        return false;
                    }
                }
                return true;
            }
	        
	        return false;
	    } 

		private boolean isAjustedFormula(String formula)
		{
			// An empty formula never counts, so a blank cell starts the default call.
			if (StringUtil.isEmptyString(formula))
				return false;

			// Upper-casing with Locale.ENGLISH lets "=sum(" match too and avoids locale-specific
			// case rules.
			formula = formula.toUpperCase(Locale.ENGLISH);
			if (_type == SUM)
			{
				return formula.startsWith("=SUM(");
			} else if (_type == AVERAGE)
			{
				return formula.startsWith("=AVERAGE(");
			} else if (_type == COUNT)
			{
				return formula.startsWith("=COUNT(");
			} else if (_type == MAX)
			{
				return formula.startsWith("=MAX(");
			} else if (_type == MIN)
			{
				return formula.startsWith("=MIN(");
			}

			return false;
		}

		/**
		 * 得到当前类型的公式表达，类型未定义时返回空串
		 */
		private String getDefinedFormula(String cbName)
		{
			// getDefinedFormula("") gives "=SUM()" for the SUM type; a block name n gives
			// "=SUM(n)". An unknown type yields an empty string.
			if (_type == SUM)
			{
				return "=SUM(" + cbName + ")";
			} else if (_type == AVERAGE)
			{
				return "=AVERAGE(" + cbName + ")";
			} else if (_type == COUNT)
			{
				return "=COUNT(" + cbName + ")";
			} else if (_type == MAX)
			{
				return "=MAX(" + cbName + ")";
			} else if (_type == MIN)
			{
				return "=MIN(" + cbName + ")";
			}

			return "";
		}
	}

	/**
	 * 维护按钮上弹出菜单项的可用状态
	 */
	private class ItemAction extends AbstractAction
	{
		/**
		 * Clicks are forwarded to this action; it may be null, as for the undo and redo
		 * placeholder entries.
		 */
		private Action _action;

		/**
		 * The toolbar button that initToolBar created for this wrapper; it is null until then.
		 */
		private Component _comp;

		ItemAction(Action action)
		{
			this._action = action;
			// The wrapper's enabled state follows the wrapped action on every change, so the
			// toolbar button greys out with it.
			if (this._action != null)
			{
				this._action.addPropertyChangeListener(new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt)
					{
						if (evt.getPropertyName().equals("enabled"))
						{
							ItemAction.this.setEnabled(ItemAction.this._action
									.isEnabled());
						}
					}
				});
			}

			// 侦听ItemAction的变化，然后把持续性的请求同步到原始的Action
			addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("continious"))
					{
						// Only the "continious" value is copied back to the wrapped action; other
						// values put on the wrapper, such as NAME and the icon, stay on the
						// wrapper.
						ItemAction.this._action.putValue("continious",
								ItemAction.this.getValue("continious"));
					}
				}
			});
		}

		void setComponent(Component comp)
		{
			this._comp = comp;
		}

		Component getComponent()
		{
			return this._comp;
		}

		public void actionPerformed(ActionEvent e)
		{
			// With no wrapped action, a click does nothing.
			if (this._action != null)
			{
				this._action.actionPerformed(e);
			}
		}
	}

	/**
	 * value and type are handed unchanged to insertConditionalformatFurther on the active sheet's
	 * selection range after mergeSelf; the one-argument constructor leaves them as null and 0.
	 */
	static class CFormatFurther extends SpreadAction{
		
		// 颜色数组或图标文件名数组
	    Object value;
	    
	    //进度条 ，色阶 图标
	    int type;
	    
	    public CFormatFurther(SpreadContext context) {
            super(context);
        } 
	    	  
	    public CFormatFurther(SpreadContext context,Object value,int type) {
            super(context);
            this.value=value;
            this.type=type;
        } 

		@Override
		protected void doAction(ActionEvent e) {
			   Sheet sheet = _context.getBook().getActiveSheet();
			    Range range = sheet.getSelectionRange();
			    range.mergeSelf();
			    range.insertConditionalformatFurther(value,type);
			    // The view is repainted after the format is added so the change shows.
			    _context.repaint();
		}
	}
	
	
	/**
	 * Removes the conditional formats of this kind from every block of the current selection on
	 * the active sheet.
	 */
	static class CancelCFormatFurther extends SpreadAction{
	    
	    //进度条 ，色阶 图标
        int type;
        
        public CancelCFormatFurther(SpreadContext context) {
            super(context);
        } 
            
        public CancelCFormatFurther(SpreadContext context, int type) {
            super(context);
            this.type=type;
        } 

        @Override
        protected void doAction(ActionEvent e) {
               Sheet sheet = _context.getBook().getActiveSheet();
               // The selection is converted to sorted blocks, the form that
               // removeConditionFormatFurther takes.
               SortedCellBlockArray scba = sheet.getSheetOption().getSelection().toSortedBlocks();
               sheet.getConditionFormatFurthers().removeConditionFormatFurther(sheet, scba);
               
               _context.repaint();
        }
    }
	

	private SpreadContext _context;

	/**
	 * A cache from ToolItem key to the Component or Action created for it, shared by both bars and
	 * read by every sync method.
	 */
	private HashMap _toolItems = new HashMap();

	/** 对象定义的格式工具条 */
	private KDToolBar _styleBar;

	/** 对象定义的标准工具条 */
	private KDToolBar _commonBar;

	/**
	 * One list per bar: each slot is null or an ArrayList of items in bar order; it is built once
	 * and reused by getToolBar and addGroupItem.
	 */
	private ArrayList _groupMenuItemsForCommon;

	/**
	 * The style bar's slots, built only by initMenuItemsForStyle and never changed by the add
	 * methods.
	 */
	private ArrayList _groupMenuItemsForStyle;

	/** 字体名 */
	private static String[] sysFamilyName;

	/** 字体大小 */
	private static String[] sysFontSizeAll = {
			"5", "6", "7", "8", "9",
			"10", "11", "12", "14",
			"16", "18", "20", "22",
			"24", "26", "28", "36",
			"48", "72" };
	
	/** 是否正在同步UI上的值, 同步过程中不启动事件的响应 */
	private boolean _syncing;
}
