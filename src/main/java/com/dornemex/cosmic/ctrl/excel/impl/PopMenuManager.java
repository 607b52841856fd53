/*
 * Builds the spreadsheet's right-click menus and shows or hides cell-menu entries to suit the
 * current selection. Named menu items are created on first request from the context's action
 * manager, given localized text and cached by key, so the cell and embedded-object menus reuse one
 * item per key. The cell menu is assembled once from an ordered list of item groups, which starts
 * with five default groups that callers may extend. Groups must be extended before the first
 * getPopMenu call, since later changes to the list are not copied into the built menu. Each
 * getPopMenu call then toggles visibility, except for items whose action carries the Action_Lock
 * flag; the tab-bar, chart and other embedded-object menus are built lazily on first use and
 * reused.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.core.TabbedBar;
import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.impl.state.SpreadStateManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Selection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart;
import com.dornemex.cosmic.ctrl.res.Resource;
import com.dornemex.cosmic.ctrl.swing.KDMenu;
import com.dornemex.cosmic.ctrl.swing.KDMenuItem;
import com.dornemex.cosmic.ctrl.swing.KDPopupMenu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds and manages the spreadsheet's context menus.
 */
public final class PopMenuManager implements TabbedBar.ITabbedBarPopupProvider
{
    /**
     * Index value meaning the start of a group: items added at 0 go in front of the existing ones.
     */
    public static final int First = 0;

    /**
     * As a group index it selects the last group in the list; as an item index it fails the 0 to
     * size range check in addGroupItemImpl, so the item is appended.
     */
    public static final int Last = -1;

    /**
     * The item keys below are passed to getItem; createItem maps each one to an action name and a
     * localized label.
     */
    public static final String MenuItem_Cut = "MenuItem_Cut";
    
    public static final String MenuItem_Copy = "MenuItem_Copy";
    
    public static final String MenuItem_SelectablePaste = "MenuItem_SelectablePaste";
    
    public static final String MenuItem_Paste = "MenuItem_Paste";
    
    public static final String MenuItem_Insert = "MenuItem_Insert";
    
    public static final String MenuItem_Delete = "MenuItem_Delete";
    
    public static final String MenuItem_InsertRow = "MenuItem_InsertRow";
    
    public static final String MenuItem_DeleteRow = "MenuItem_DeleteRow";
    
    public static final String MenuItem_InsertCol = "MenuItem_InsertCol";
    
    public static final String MenuItem_DeleteCol = "MenuItem_DeleteCol";
    
    public static final String MenuItem_Comment = "MenuItem_Comment";
    
    public static final String MenuItem_HyperLink = "MenuItem_HyperLink";
    
    public static final String MenuItem_Style = "MenuItem_Style";
    
    public static final String MenuItem_Hide = "MenuItem_Hide";
    
    public static final String MenuItem_Unhide = "MenuItem_Unhide";
    
    public static final String MenuItem_RowHeight = "MenuItem_RowHeight";
    
    public static final String MenuItem_ColumnWidth = "MenuItem_ColumWidth";
    
    public static final String MenuItem_InsertPaste = "MenuItem_InsertPaste";
    
    public static final String MenuItem_InsertCutPaste = "MenuItem_InsertCutPaste";
    
    public static final String MenuItem_ChartProperty = "MenuItem_ChartProperty";
    
    public static final String MenuItem_EmbedObjectConfig = "MenuItem_EmbedObjectConfig";
    
    /**
     * The four Enter keys build items that share one action and differ only in their action
     * command; they are placed in a submenu of the cell menu.
     */
    public static final String MenuItem_EnterRight = "MenuItem_EnterRight";
    
    public static final String MenuItem_EnterLeft = "MenuItem_EnterLeft";
    
    public static final String MenuItem_EnterDown = "MenuItem_EnterDown";
    
    public static final String MenuItem_EnterUp = "MenuItem_EnterUp";

    /**
     * Action property key; when its value is "true" the item's visibility is no longer changed.
     */
    public static final String Action_Lock = "Action_Lock";
    
    /**
     * Cache from item key to the JMenuItem made by createItem, filled by getItem, so later calls
     * with a key return the same item instance.
     */
    private HashMap _menuItems = new HashMap();

    /**
     * Cell context menu, built once on the first getPopMenu call from _groupMenuItems; after that
     * only the visibility of its items changes.
     */
    private JPopupMenu _menu;

    // list of item groups, each an ArrayList of Component or Action
    private ArrayList _groupMenuItems;
    
    /**
     * Sheet tab bar menu, built on the first getCtrlPopup call.
     */
    private JPopupMenu _barPopup;
    
    /**
     * Menus for charts and for other embedded objects, each built on first request in
     * getEmbedPopMenu and reused afterwards.
     */
    private JPopupMenu _chartPopup;
    
    private JPopupMenu _emPopup;
    
    /**
     * Supplies the action manager, the workbook with its active sheet, and the copy/cut state read
     * when the cell menu is shown.
     */
    private SpreadContext _context;

    /**
     * Package-private; no menu or item exists until one is first requested.
     */
    PopMenuManager(SpreadContext context)
    {
        _context = context;
    }

    public JPopupMenu getEmbedPopMenu(EmbedObject eo)
    {
        // A chart gets the chart-properties item plus the general configuration item; any other
        // embedded object gets only the configuration item.
        if(eo instanceof Chart){
            if(_chartPopup == null){
                _chartPopup = new KDPopupMenu();
                _chartPopup.add(getItem(MenuItem_ChartProperty, true));
                _chartPopup.add(getItem(MenuItem_EmbedObjectConfig, true));
            }
            return _chartPopup;
        }
        if(_emPopup == null){
            _emPopup = new KDPopupMenu();
            _emPopup.add(getItem(MenuItem_EmbedObjectConfig, true));
        }
        return _emPopup;
    }
    
    /**
     * Returns the cell context menu, with items shown according to the current selection.
     * @return JPopupMenu
     */
    public JPopupMenu getPopMenu()
    {
        // The group list may already exist if items were added before the menu was first shown;
        // then the defaults are not rebuilt and the added items are kept.
        if (_menu == null) {
            if (_groupMenuItems == null) {
                initDefaultMenuItems();
            }
            _menu = new KDPopupMenu(); 
            initPopMenu(_menu, _groupMenuItems);          	
        }
        
        // Read fresh on each call, so the visibility set below follows the selection of whichever
        // sheet is active now.
        Sheet sheet = _context.getBook().getActiveSheet();
        Selection sel = sheet.getSheetOption().getSelection();

        // The insert-paste item appears only while a copy is pending and the insert-cut-paste item
        // only while a cut is pending; unless locked, both are hidden when neither is pending.
        setItemVisible(getItem(MenuItem_InsertPaste, false), _context
                .getStateManager().isState(SpreadStateManager.Key_Copy));
        setItemVisible(getItem(MenuItem_InsertCutPaste, false), _context
                .getStateManager().isState(SpreadStateManager.Key_Cut));
        
        // Whole-row selections show row height, hide/unhide and row insert/delete; whole-column
        // selections show the column counterparts; any other selection shows cell insert/delete,
        // comment and hyperlink. Example: selecting entire rows 3 to 5 shows the row insert and
        // delete items and hides the cell-level ones. The row check comes first, so it wins
        // whenever isRowBlocks is true.
        if (sel.isRowBlocks()) {
            setItemVisible(getItem(MenuItem_ColumnWidth, false), false);
            setItemVisible(getItem(MenuItem_RowHeight, false), true);
            setItemVisible(getItem(MenuItem_Hide, false), true);
            setItemVisible(getItem(MenuItem_Unhide, false), true);
            setItemVisible(getItem(MenuItem_Comment, false), false);
            setItemVisible(getItem(MenuItem_HyperLink, false), false);
            // Items fetched with getItem(name) are created if missing, while those fetched with
            // getItem(name, false) stay null if absent, and setItemVisible ignores null.
            setItemVisible(getItem(MenuItem_Insert), false);
            setItemVisible(getItem(MenuItem_Delete), false);
            setItemVisible(getItem(MenuItem_InsertRow), true);
            setItemVisible(getItem(MenuItem_DeleteRow), true);
            setItemVisible(getItem(MenuItem_InsertCol), false);
            setItemVisible(getItem(MenuItem_DeleteCol), false);
        } else if (sel.isColBlocks()) {
            setItemVisible(getItem(MenuItem_ColumnWidth, false), true);
            setItemVisible(getItem(MenuItem_RowHeight, false), false);
            setItemVisible(getItem(MenuItem_Hide, false), true);
            setItemVisible(getItem(MenuItem_Unhide, false), true);
            setItemVisible(getItem(MenuItem_Comment, false), false);
            setItemVisible(getItem(MenuItem_HyperLink, false), false);
            setItemVisible(getItem(MenuItem_Insert), false);
            setItemVisible(getItem(MenuItem_Delete), false);
            setItemVisible(getItem(MenuItem_InsertRow), false);
            setItemVisible(getItem(MenuItem_DeleteRow), false);
            setItemVisible(getItem(MenuItem_InsertCol), true);
            setItemVisible(getItem(MenuItem_DeleteCol), true);
        } else {
            setItemVisible(getItem(MenuItem_ColumnWidth, false), false);
            setItemVisible(getItem(MenuItem_RowHeight, false), false);
            setItemVisible(getItem(MenuItem_Hide, false), false);
            setItemVisible(getItem(MenuItem_Unhide, false), false);
            setItemVisible(getItem(MenuItem_Comment, false), true);
            setItemVisible(getItem(MenuItem_HyperLink, false), true);
            setItemVisible(getItem(MenuItem_Insert), true);
            setItemVisible(getItem(MenuItem_Delete), true);
            setItemVisible(getItem(MenuItem_InsertRow), false);
            setItemVisible(getItem(MenuItem_DeleteRow), false);
            setItemVisible(getItem(MenuItem_InsertCol), false);
            setItemVisible(getItem(MenuItem_DeleteCol), false);
        }

        // Lays the menu out again after the visibility changes above.
        _menu.doLayout();

        return _menu;
    }
    
    /**
     * Returns the context menu of the sheet tab bar.
     * @return JPopupMenu
     */
    @Override
    public JPopupMenu getCtrlPopup(){
    	
    	// Built once; its items use the sheet actions and tab-bar local texts and are not placed
    	// in the cell menu's item cache.
    	if (_barPopup == null) {
			_barPopup = new KDPopupMenu();
			ActionManager actionManager = _context.getActionManager();
			
			KDMenuItem b = new KDMenuItem(actionManager.getAction("Sheet_Insert"));
			b.setText(TabbedBar.getLocalText("popMenuInsert"));
			_barPopup.add(b);
			
			b = new KDMenuItem(actionManager.getAction("Sheet_Delete"));
			b.setText(TabbedBar.getLocalText("popMenuDelete"));
			_barPopup.add(b);
			
			b = new KDMenuItem(actionManager.getAction("Sheet_Rename"));
			b.setText(TabbedBar.getLocalText("popMenuRename"));
			_barPopup.add(b);
			
			b = new KDMenuItem(actionManager.getAction("Sheet_MoveAndCopy"));
			b.setText(TabbedBar.getLocalText("popMenuMove"));
			_barPopup.add(b);
			
			b = new KDMenuItem(actionManager.getAction("Sheet_MultiSelect"));
			b.setText(TabbedBar.getLocalText("popMenuMultiSelect"));
			_barPopup.add(b);
			
			b = new KDMenuItem(actionManager.getAction("Sheet_SelectAll"));
			b.setText(TabbedBar.getLocalText("popMenuSelectAll"));
			_barPopup.add(b);
			
			_barPopup.addSeparator();
			
			b = new KDMenuItem(actionManager.getAction("Sheet_Hide"));
			b.setText("\u9690\u85cf");
			_barPopup.add(b);
			KDMenuItem unHide = new KDMenuItem(actionManager.getAction("Sheet_Unhide"));
			unHide.setText("\u53d6\u6d88\u9690\u85cf");
			_barPopup.add(unHide);
			// Stores the unhide item on the popup under its action name, so code holding the popup
			// can reach that item without scanning the children.
			_barPopup.putClientProperty("Sheet_Unhide", unHide);
			
			_barPopup.addSeparator();
			
			b = new KDMenuItem(actionManager.getAction("Sheet_SetTabColor"));
			b.setText(TabbedBar.getLocalText("popMenuColor"));
			_barPopup.add(b);
			
		}
		return _barPopup;
    }

    /**
     * Adds actions to the group at groupIndex starting at index; each action becomes a menu item
     * when the cell menu is built. groupIndex must be Last or 0 to size-1, since other values make
     * ArrayList.get throw.
     */
    public void addAllGroupItem(Action[] menuItems,int groupIndex,int index)
    {
    	addAllGroupItemImpl(menuItems, groupIndex, index);
    }
    
    /**
     * Single-action form of addAllGroupItem, with the same index rules.
     */
    public void addGroupItem(Action menuItem,int groupIndex,int index)
    {
    	addGroupItemImpl(menuItem, groupIndex, index);
    }
    
    /**
     * Component variant of addAllGroupItem; components such as submenus are added to the menu as
     * they are.
     */
    public void addAllFirstGroupItem(Component[] menuItems, int groupIndex, int index)
    {
    	addAllGroupItemImpl(menuItems, groupIndex, index);
    }
    
    public void addGroupItem(Component menuItem,int groupIndex,int index)
    {
    	addGroupItemImpl(menuItem, groupIndex, index);
    }
    
    // inserted in order, each after the one before, so the items keep their order
    private void addAllGroupItemImpl(Object[] menuItems,int groupIndex,int index)
    {
        // Example: adding [A, B] at index 1 to [x, y] inserts A, giving [x, A, y], then B at 2,
        // giving [x, A, B, y]. With Last or an index past the end A is appended, then B.
        for (int i = 0; i < menuItems.length; i++) {
            addGroupItemImpl(menuItems[i], groupIndex, index < 0 ? index : index++);
        }
    }
    
    private void addGroupItemImpl(Object menuItem,int groupIndex,int index)
    {
        // Default groups are created first, so added items join them rather than replacing them,
        // and group indices 0 to 4 refer to the default groups.
        if (_groupMenuItems == null) {
            initDefaultMenuItems();
        }
        
        // With the defaults, Last resolves to group 4, the style group.
        if (groupIndex == Last) {
            groupIndex = _groupMenuItems.size() - 1;
        }
        
        ArrayList group = (ArrayList)_groupMenuItems.get(groupIndex);
        if (group == null) {
            group = new ArrayList();
        }
        
        // An index from 0 to size inserts there and shifts later items; anything else appends.
        // Example: in a group of 3, index 3 appends, and index 7 or -1 also appends.
        if (index >= 0 && index <= group.size()) {
            group.add(index, menuItem);
        } else {
            group.add(menuItem);
        }
    }    
    
    /**
     * Public lookup that creates and caches a missing item; unknown keys yield null.
     */
    public JMenuItem getItem(String name)
    {
        return getItem(name, true);
    }

    /**
     * @param name item key
     * @param bcreate whether to create and cache the item when it does not exist yet
     * @return JMenuItem, or null if not found and not created
     */
    private JMenuItem getItem(String name, boolean bcreate)
    {
        Object o = _menuItems.get(name);

        // A key mapped to null counts as absent, so with bcreate set it goes through createItem
        // again.
        if (o == null && bcreate) {
            o = createItem(name);
            _menuItems.put(name, o);
        }

        return (JMenuItem) o;
    }
    
    /**
     * Maps each known key to a new KDMenuItem bound to the named action from the context's action
     * manager, then replaces its text with a localized label; unknown keys return null. Caching is
     * left to getItem.
     */
    private JMenuItem createItem(String name)
    {

        if (MenuItem_Cut.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Cut"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_CUT"));
            return b;
        } else if (MenuItem_Copy.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Copy"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_COPY"));
            return b;
        } else if (MenuItem_SelectablePaste.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_SelectablePaste_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_SELECTABLE_PASTE"));
            return b;
        } else if (MenuItem_Paste.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Paste"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_PASTE"));
            return b;
        }if (MenuItem_Insert.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Insert_Cell"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_INSERT"));
            return b;
        } else if (MenuItem_Delete.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Delete_Cell"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_DELETE"));
            return b;
        }if (MenuItem_InsertRow.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Insert_Row"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_INSERT"));
            return b;
        } else if (MenuItem_DeleteRow.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Delete_Row"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_DELETE"));
            return b;
        }if (MenuItem_InsertCol.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Insert_Col"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_INSERT"));
            return b;
        } else if (MenuItem_DeleteCol.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Delete_Col"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_DELETE"));
            return b;
        } else if (MenuItem_Comment.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_Comment_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_COMMENT"));
            return b;
        } else if (MenuItem_HyperLink.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_Hyperlink_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_HYPERLINK"));
            return b;
        } else if (MenuItem_Style.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_Style_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_CELLSTYLE"));
            return b;
        } else if (MenuItem_ColumnWidth.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Resize_Col"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_COLUMNWIDTH"));
            return b;
        } else if (MenuItem_RowHeight.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Resize_Row"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_ROWHEIGHT"));
            return b;
        } else if (MenuItem_Hide.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Hide"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_HIDE"));
            return b;
        } else if (MenuItem_Unhide.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Unhide"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_UNHIDE"));
            return b;
        } else if (MenuItem_InsertPaste.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_InsertPaste_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_InsertPaste"));
            return b;
        } else if (MenuItem_InsertCutPaste.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_InsertPaste_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_InsertCutPaste"));
            return b;
        } else if (MenuItem_ChartProperty.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_Chart_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_SetChart"));
            return b;
        } else if (MenuItem_EmbedObjectConfig.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Show_EmbedObjectConfig_Wizzard"));
            b.setText(MultiLanguageKeys.getLocalText("Key_EmbededObjectProperties", "\u5d4c\u5165\u5f0f\u5bf9\u8c61\u5c5e\u6027\u8bbe\u7f6e"));
            return b;
        } else if (MenuItem_EnterRight.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Enter_ActionChange"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_ENTER_RIGHT"));
            b.setActionCommand("JUMP_ACTIVE_CELL_RIGHT");
            return b;
        } else if (MenuItem_EnterLeft.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Enter_ActionChange"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_ENTER_LEFT"));
            b.setActionCommand("JUMP_ACTIVE_CELL_LEFT");
            return b;
        } else if (MenuItem_EnterDown.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Enter_ActionChange"));
            b.setIcon(Resource.ICON_MOVE_DOWN);
            b.setText(MultiLanguageKeys.getLocalText("KEY_ENTER_DOWN"));
            b.setActionCommand("JUMP_ACTIVE_CELL_DOWN");
            return b;
        } else if (MenuItem_EnterUp.equals(name)) {
            KDMenuItem b = new KDMenuItem(_context.getActionManager().getAction(
                    "Enter_ActionChange"));
            b.setText(MultiLanguageKeys.getLocalText("KEY_ENTER_UP"));
            b.setActionCommand("JUMP_ACTIVE_CELL_UP");
            return b;
        }

        return null;
    }
    
    /**
     * Fills the menu from the item groups, with a separator between non-empty groups.
     * @param menu the menu to fill
     * @param groupMenuItems list of groups, each an ArrayList of Component or Action
     */
    private void initPopMenu(JPopupMenu menu,ArrayList groupMenuItems)
    {
        // Tracks whether a non-empty group has already been added, so separators go only between
        // groups: groups [A], [], [B] produce A, separator, B, with no leading or doubled
        // separator.
        boolean hasPrefixGroup = false;
        int size = groupMenuItems.size();        
        for(int i=0;i<size;i++){
            ArrayList agroup = (ArrayList)groupMenuItems.get(i);
            if(agroup!=null && agroup.size()>0){
                if (hasPrefixGroup) {
                    menu.addSeparator();
                }
                int gsize = agroup.size();
                for(int j=0;j<gsize;j++){
                    Object o = agroup.get(j);
                    // Components are added as they are; Actions go to JPopupMenu.add(Action),
                    // which creates a menu item for them; other objects are skipped.
                    if(o instanceof Component){
                    	menu.add((Component)o);
                    }else if(o instanceof Action){
                    	menu.add((Action)o);
                    }                    
                }     
                hasPrefixGroup = true;
            }            
        }                
    }
    
    private void initDefaultMenuItems()
    {
        // Five groups in menu order: clipboard, enter-direction submenu, insert/delete, comment,
        // then style, sizing, hide and hyperlink. Their positions are the group indices callers
        // pass to addGroupItem.
        _groupMenuItems = new ArrayList(5); 
        
        ArrayList groupCopyPaste = new ArrayList(); 
        groupCopyPaste.add(getItem(MenuItem_Cut));
        groupCopyPaste.add(getItem(MenuItem_Copy));
        groupCopyPaste.add(getItem(MenuItem_Paste));
        groupCopyPaste.add(getItem(MenuItem_SelectablePaste));
        _groupMenuItems.add(groupCopyPaste);
        
        ArrayList enterWay = new ArrayList(); 
        // The Enter items sit inside this submenu, and getPopMenu does not touch their visibility.
        KDMenu menu = new KDMenu(MultiLanguageKeys.getLocalText("KEY_ENTER_DIR"));
        menu.add(getItem(MenuItem_EnterRight));
        menu.add(getItem(MenuItem_EnterLeft));
        menu.add(getItem(MenuItem_EnterDown));
        menu.add(getItem(MenuItem_EnterUp));
        enterWay.add(menu);
        _groupMenuItems.add(enterWay);
        
        ArrayList groupInsDel = new ArrayList(); 
        groupInsDel.add(getItem(MenuItem_InsertPaste));
        groupInsDel.add(getItem(MenuItem_InsertCutPaste));
        groupInsDel.add(getItem(MenuItem_Insert));
        groupInsDel.add(getItem(MenuItem_Delete));
        groupInsDel.add(getItem(MenuItem_InsertRow));
        groupInsDel.add(getItem(MenuItem_DeleteRow));
        groupInsDel.add(getItem(MenuItem_InsertCol));
        groupInsDel.add(getItem(MenuItem_DeleteCol));
        _groupMenuItems.add(groupInsDel);
        
        ArrayList groupComment = new ArrayList(); 
        groupComment.add(getItem(MenuItem_Comment));
        _groupMenuItems.add(groupComment);
        
        ArrayList groupStyle = new ArrayList();
        groupStyle.add(getItem(MenuItem_Style));
        groupStyle.add(getItem(MenuItem_ColumnWidth));
        groupStyle.add(getItem(MenuItem_RowHeight));
        groupStyle.add(getItem(MenuItem_Hide));
        groupStyle.add(getItem(MenuItem_Unhide));
        // The hyperlink item sits in the style group while the comment item has its own group;
        // getPopMenu shows both only for selections that are neither whole rows nor whole columns.
        groupStyle.add(getItem(MenuItem_HyperLink));
        _groupMenuItems.add(groupStyle);
    }
    
    /**
     * Shows or hides the item and locks its action so later visibility updates are ignored.
     */
    public void setItemVisible(String itemKey,boolean b)
    {
    	// Creates the item if needed; the lock is set after the visibility change, so this call
    	// itself still applies when the action was not already locked.
    	JMenuItem item = getItem(itemKey);
        setItemVisible(item, b);
        // The flag sits on the Action, not the item, so it also stops later updates of any other
        // item built on the same Action object, such as both insert-paste items if the action
        // manager returns one instance for their shared action name.
        item.getAction().putValue(Action_Lock, "true");
    }
    
    /**
     * Sets the item's visibility unless its action is locked.
     */
    public void setItemVisible(JMenuItem item,boolean b)
    {
        // Null items and items without an action are left as they are.
        if (item != null) {
            Action action = item.getAction();
            if (action != null) {
            	Object lock = action.getValue(Action_Lock);
                // Only the exact string "true" locks; any other value, or none, lets the change
                // through.
                if (!"true".equals(lock)) {
                    item.setVisible(b);
                }
            }
        }
    }

}
