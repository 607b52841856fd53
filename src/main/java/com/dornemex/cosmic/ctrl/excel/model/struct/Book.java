/*
 * Holds one workbook: an ordered list of sheet entries, the active-sheet index, and per-book
 * containers for dependency data, 3D block dependents, names, undo and user objects. Entries
 * supplied by a provider start as SheetProxy objects, and getSheet swaps each one for a loaded
 * Sheet the first time it is asked for. Structural operations check protection, then shift
 * _activeIndex, renumber the sheets through updateSheetIndex and notify listeners through the fire
 * methods, which do nothing while _isSkipListeners is set. Calculation passes through calc or
 * calcQueue into Dependents. The nested Manager keeps a static registry of books by name so that
 * it can hand out unused names.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.common.variant.ExprErr;
import com.dornemex.cosmic.ctrl.common.variant.SyntaxErrorException;
import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookPropertyChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookPropertyChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.CellActionAfterListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.CellValueChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphChangedEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphPropertyChangedEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.CellBlock3DNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.CellBlockNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.NamedObjectNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.SortedNamedObjectNodeArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedSheetArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Ordering, equality and hashing all use _bookName alone, so two Book objects with the same name
 * compare equal and hash alike.
 */
public final class Book
        implements Comparable, ISelectMode
{
    /**
     * 日志输出
     */
    private Logger log = Logger.getLogger(Book.class.getName());

    /**
     * These are the values used for _cellDisplayMode; setCellDisplayMode stores whatever int it is
     * given without checking it against them.
     */
    public final static int CellDisplayMode_Formula = 1;
    public final static int CellDisplayMode_Value = 0;
    /**
     * 尚未赋值状态
     */
    public final static int CellDisplayMode_NotYetConfigged = 2;

    /**
     * These key strings are public constants for callers; nothing in this class reads them.
     */
    public static final String REPORT_PRINTINFO = "reportPrintInfo";
    public static final String PRINT_SCHEMEINFO = "printSchemeInfo";
    /**
     * _autoCalculate and _autoCalcCurrentCell are written together by setCalculate and
     * setAutoCalculate, so here they always hold the same value.
     */
    private boolean _autoCalculate = true;
    private boolean _autoCalcCurrentCell = true;
    /**
     * Read by calcQueue: while loading is true and auto-calculation is off, the pending
     * calculation list is kept instead of being discarded.
     */
    private boolean _loading = false;
    private String _bookName;
    private ShareStyleAttributes _ssa;

    private SortedUserObjectArray _userObjects;
    private Comment _comment;

    private BookProtection _protection;

    private UndoManager _undoMan;

    private Dependents _deps;

    private SortedCellBlockNodeShadowSpanArray _3DBlockDeps;
    private SortedNamedObjectNodeArray _names;

    /**
     * Slots hold Sheet or SheetProxy objects, or anything else the provider returned; getSheet and
     * getISheet replace a slot in place when they load it or find no usable sheet there.
     */
    private ObjectArray _sheets;
    /**
     * Maps a sheet name to the ICalculable nodes waiting on it, in the order they were registered.
     * pendingSheet fills it and updatePendingSheet drains it. It is concurrent so that both can
     * touch it without outside locking.
     */
    private ConcurrentHashMap _prevSheets;
    /**
     * Kept in range by makeValidActiveIndex whenever a sheet is activated; insertions and removals
     * at or before it shift it by one so that it stays on the same sheet.
     */
    private int _activeIndex;
    private CellBlockBuffer _blockBuffer;

    /**
     * When true, every fire method returns without notifying anyone; calc is the only place that
     * clears it, and only for the duration of its finishing events.
     */
    private boolean _isSkipListeners;
    /**
     * Set between startGroup and endGroup. While it is set, remove, hide and unhide do not
     * re-activate a sheet, and each BookChangeEvent carries the flag.
     */
    private boolean _isGroup;

    /**
     * Each listener list is created on the first add, so the fire methods must accept null.
     */
    private ObjectArray _graphListeners;
    private ObjectArray _sheetListeners;
    private ObjectArray _sheetPropertyListeners;
    private ObjectArray _bookListeners;
    private ObjectArray _bookPropertyListeners;

    private IUserObjectProvider _protectedUOProvider;

    private IBookProvider _provider;

    //原单元格显示模式
    private int _cellDisplayMode = CellDisplayMode_NotYetConfigged;

    private ComposingReference composingReference;

    private CellActionAfterListener cellActionAfterListener;
    private CellValueChangeListener cellValueChangeListener;

    public boolean isAutoPaint()
    {
        return isAutoPaint;
    }

    public void setAutoPaint(boolean bAutoPaint)
    {
        this.isAutoPaint = bAutoPaint;
    }

    /**
     * True only while calc() runs; the finally block in calc resets it even if the calculation
     * throws.
     */
    private boolean isCalc = false;

    public boolean isCalc()
    {
        return isCalc;
    }

    public int getFileVersion()
    {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion)
    {
        this.fileVersion = fileVersion;
    }

    private int fileVersion;
    //默认自动渲染
    private boolean isAutoPaint = true;

    /**
     * Fires a Global_Repaint property change with null old and new values rather than the modes,
     * so listeners must read the mode back through getCellDisplayMode.
     */
    public void setCellDisplayMode(int cellDisplayMode)
    {
        _cellDisplayMode = cellDisplayMode;
        fireBookPropertyChange(null, null, "Global_Repaint");
    }

    public int getCellDisplayMode()
    {
        return _cellDisplayMode;
    }

    private String copyUUID = "";

    /**
     * Maps a null stored value to "", so callers never get null from here.
     */
    public String getCopyUUID()
    {
        return copyUUID == null ? "" : copyUUID;
    }

    public void setCopyUUID(String copyUUID)
    {
        this.copyUUID = copyUUID;
    }

    /**
     * Builds the book from a provider. One SheetProxy is stored per provider sheet, and only the
     * active sheet is loaded here, through getSheet. A null provider or a negative sheet count is
     * rejected, and so is an active index that does not resolve to a sheet.
     */
    Book(IBookProvider provider)
            throws IllegalArgumentException
    {
        if (provider == null || provider.getSheetCount() < 0)
        {
            throw new IllegalArgumentException("need right provider");
        }

        this._provider = provider;

        _bookName = this._provider.getBookName();
        // initBookssa and init must run before anything that uses _undoMan or _deps, which the
        // state save further down does.
        initBookssa();
        init(_bookName);

        int initSheetCount = this._provider.getSheetCount();

        _sheets = new ObjectArray(initSheetCount);
        for (int i = 0; i < initSheetCount; i++)
        {
            _sheets.append(this._provider.getSheetProxy(i));
        }

        if (initSheetCount > 0)
        {
            int activeIndex = this._provider.getActiveSheetIndex();

            Sheet sheet = getSheet(activeIndex);
            if (sheet == null)
            {
                throw new IllegalArgumentException("need right provider");
            }

            sheet.getSheetOption().setSelected(true);

            _activeIndex = activeIndex;
        }

        // Saves the loading, auto-calculate and undo settings, then turns calculation and undo
        // recording off while provider.initBookOptions configures the book, so that option setup
        // neither recalculates nor leaves undo entries.
        boolean oldLoading = isLoading();
        boolean oldCalc = isAutoCalculate();
        boolean oldEnable = getUndoManager().isEnable();
        setAutoCalculate(false);
        getUndoManager().enable(false);
		provider.initBookOptions(this);
        
        // In extend mode, auto-calculation stays off after setup and the active sheet switches to
        // formula display; otherwise the saved auto-calculate setting is restored.
        if(this._deps.isExtendMode())
        {
        	setAutoCalculate(false);
            Sheet sheet = getSheet(this._provider.getActiveSheetIndex());
        	
        	if (sheet == null)
            {
                throw new IllegalArgumentException("need right provider");
            }
        	sheet.getSheetOption().setCellDisplayMode(Book.CellDisplayMode_Formula);
        }else
        {
			setAutoCalculate(oldCalc);
        }
        getUndoManager().enable(oldEnable);
		// Puts the loading flag back to its value before initBookOptions ran, whatever that call
		// did to it.
		setLoading(oldLoading);
    }


    Book(String bookName)
            throws IllegalArgumentException
    {
        // The sheet count comes from the InitSheetCount global property and defaults to 1.
        this(bookName, Global.getIntProperity("InitSheetCount", 1));
    }

    /**
     * Creates initSheetCount blank sheets. getNewSheetName counts the sheets appended so far, so
     * with the default prefix three sheets are named Sheet1, Sheet2 and Sheet3. With a count of 0
     * no sheet is selected and _activeIndex stays 0.
     */
    Book(String bookName, int initSheetCount)
            throws IllegalArgumentException
    {
        _bookName = bookName;
        initBookssa();
        init(bookName);

        _sheets = new ObjectArray(initSheetCount);
        for (int i = 0; i < initSheetCount; i++)
        {
            _sheets.append(new Sheet(this, getNewSheetName(null, false)));
        }

        if (initSheetCount > 0)
        {
            Sheet sheet = getSheet(0);
            if (sheet != null)
            {
                sheet.getSheetOption().setSelected(true);
                _activeIndex = 0;
            }
        }
    }

    /**
     * Creates the per-book containers. Both constructors call it before any sheet is created or
     * any undo or dependency state is touched.
     */
    private void init(String bookName)
    {
        _deps = new Dependents();
        _3DBlockDeps = new SortedCellBlockNodeShadowSpanArray();
        _names = new SortedNamedObjectNodeArray();
        _undoMan = new UndoManager();
        _prevSheets = new ConcurrentHashMap();
    }

    SortedCellBlockNodeShadowSpanArray get3DBlockDeps()
    {
        return _3DBlockDeps;
    }

    /**
     * Creates the buffer on first use. Each call returns whatever getEmptyBuffer gives, not the
     * buffer object itself.
     */
    CellBlockBuffer getCellBlockBuffer()
    {
        if (_blockBuffer == null)
        {
            _blockBuffer = new CellBlockBuffer();
        }
        return _blockBuffer.getEmptyBuffer();
    }

    /**
     * Empties sheets, dependencies, undo history, 3D dependents and user objects, and drops the
     * comment and provider. _names, the listener lists and _activeIndex are left as they are.
     */
    public void clear()
    {
        _sheets.clear();
        _deps.clear();
        _undoMan.discardAllEdits();

        _3DBlockDeps.clear();

        if (_userObjects != null)
        {
            _userObjects.clear();
        }

        _userObjects = null;
        _comment = null;
        _provider = null;
    }

    /**
     * Starts from the default shared style, sets font size 12 and normal horizontal alignment, and
     * keeps the result as the book-level shared style.
     */
    private void initBookssa()
    {
        StyleAttributes sa = Styles.getSA(
                Styles.getDefaultSSA());

        sa.setFontSize(12);
        sa.setHorizontalAlign(Styles.HorizontalAlignment.NORMAL);
        _ssa = Styles.getSSA(sa);
    }

    /**
     * Switching notation makes every cell the sheet's iterator returns for a null block regenerate
     * its formula text through updateFormula. Because getSheet is used, this loads every proxy
     * sheet. Setting the current value again does nothing. The previous value is returned.
     */
    public boolean setA1Style(boolean bA1Style)
    {
        boolean old = _deps.isA1Style();

        if (old != bA1Style)
        {
            _deps.setA1Style(bA1Style);

            int size = getSheetCount();

            for (int i = 0; i < size; i++)
            {
                Sheet sheet = getSheet(i);
                if (sheet != null)
                {
                    Sheet.ICellsIterator ri = sheet.getCellsIterator(
                            null, false, true);

                    while (ri.hasNext())
                    {
                        ri.next().updateFormula();
                    }
                }
            }
        }

        return old;
    }

    public boolean isAutoCalculate()
    {
          return _autoCalculate;
    }

    /**
     * Same effect as setAutoCalculate, but without returning the previous value.
     */
    public void setCalculate(boolean autoCalculate)
    {
        this._autoCalculate = autoCalculate;
        this._autoCalcCurrentCell = this._autoCalculate;
    }

    /**
     * Returns the previous value so that callers can restore it later, as the provider constructor
     * does.
     */
    public boolean setAutoCalculate(boolean autoCalculate)
    {
        boolean old = _autoCalculate;

        this._autoCalculate = autoCalculate;
        this._autoCalcCurrentCell = this._autoCalculate;

        return old;
    }

    public boolean isCalcCurrentCell()
    {
        return _autoCalcCurrentCell;
    }

    /**
     * Orders by book name. Any non-Book argument gives -1, so this book sorts before it.
     */
    public int compareTo(Object obj)
    {
        if (this == obj)
        {
            return 0;
        }

        if (obj instanceof Book)
        {
            return _bookName.compareTo(((Book) obj)._bookName);
        }

        return -1;
    }

    public int hashCode()
    {
        return _bookName.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj instanceof Book)
        {
            Book cmpBook = (Book) obj;

            return (_bookName.equals(cmpBook._bookName));
        }

        return false;
    }

    /**
     * Produces text like "Book1:<active sheet>{Sheet1,Sheet2,}", including a trailing comma.
     * Calling it loads the active sheet if that sheet is still a proxy.
     */
    public String toString()
    {
        StringBuilder str = new StringBuilder(getName()).append(":").append(
                getActiveSheet()).append("{");

        int count = getSheetCount();

        for (int i = 0; i < count; i++)
        {
            str.append(getSheetName(i)).append(",");
        }

        str.append("}");

        return str.toString();
    }

    public void startGroup()
    {
        _isGroup = true;
    }

    /**
     * Re-activating the current index fires Sheet_Deactive and then Sheet_Active and revalidates
     * _activeIndex after operations that skipped activation while grouped.
     */
    public void endGroup()
    {
        _isGroup = false;
        activeSheet(_activeIndex);
    }

    public void setSkipListeners(boolean b)
    {
        _isSkipListeners = b;
    }

    public boolean isSkipListeners()
    {
        return _isSkipListeners;
    }

    public String getName()
    {
        return _bookName;
    }

    public ShareStyleAttributes getSSA()
    {
        return _ssa;
    }

    public Dependents getDeps()
    {
        return _deps;
    }

    public BookProtection getProtection()
    {
        if (_protection == null)
        {
            _protection = new BookProtection(this);
        }

        return _protection;
    }

    public UndoManager getUndoManager()
    {
        return _undoMan;
    }

    /**
     * With an empty seed, the name is the prefix plus sheet count + 1, bumped until unused: with
     * Sheet1 and Sheet2 present it tries Sheet3. With a seed, the seed is returned unchanged if
     * unused; otherwise numbered tails are tried, "(n)" when copySign is set and a bare n when it
     * is not, starting at 2. The result is cut to 31 characters.
     */
    public synchronized String getNewSheetName(String seedName,
                                               boolean copySign)
    {
        String newName = seedName;

        if (StringUtil.isEmptyString(seedName))
        {
            String sheetNamePrefix = Global.getStringProperity(
                    "SheetNamePrefix", "Sheet");
            int num = (getSheetCount() + 1);

            newName = (sheetNamePrefix + num);

            while (getSheetIndexByName(newName) >= 0)
            {
                newName = (sheetNamePrefix + (++num));
            }
        }
        else
        {
            // A seed ending in "(n)" with n numeric restarts numbering at n on the stripped base:
            // "Data(3)" is taken, so "Data(3)" is tried again and then "Data(4)". If n does not
            // parse, as with "Data(x)" or "Data()", the seed is not stripped and numbering starts
            // at 2.
            int dup = 2;

            int rightIndex = seedName.lastIndexOf(')');
            int leftIndex = seedName.lastIndexOf('(');

            if (leftIndex >= 0 && rightIndex > (leftIndex - 1) &&
                    rightIndex == (seedName.length() - 1))
            {
                try
                {
                    dup = Integer.parseInt(seedName.substring(
                            leftIndex + 1, rightIndex));
                    seedName = seedName.substring(0, leftIndex);
                }
                catch (Exception e)
                {
                    dup = 2;
                }
            }

            // seedLen is measured after any "(n)" suffix has been stripped, so the 31-character
            // limit applies to the base plus the new tail.
            int seedLen = seedName.length();

            while (getSheetIndexByName(newName) >= 0)
            {
                String tail = (copySign ? ("(" + dup + ")") : String.valueOf(
                        dup));

                int tLen = tail.length();

                // Keeps the total at 31 characters by cutting the base rather than the tail: a
                // 30-character base with tail "(2)" keeps its first 28 characters.
                if ((seedLen + tLen) > 31)
                {
                    newName = seedName.substring(0, 31 - tLen) + tail;
                }
                else
                {
                    newName = seedName + tail;
                }

                dup++;
            }
        }

        return newName;
    }

    /**
     * An unknown name is reported through ExprErr.goError with the REF code, using sheet 0 as the
     * context.
     */
    public Sheet getSheetByName(String sheetName)
            throws SyntaxErrorException
    {
        int index = getSheetIndexByName(sheetName);

        if (index < 0)
        {
            ExprErr.goError(ExprErr.REF, getSheet(0));
        }

        return getSheet(index);
    }

    /**
     * Skips only a node that equals the last one appended for that sheet name, so registering A,
     * A, B, A leaves [A, B, A].
     */
    public void pendingSheet(String sheetName,
                             ICalculable node)
    {
        ObjectArray al = (ObjectArray) _prevSheets.get(sheetName);
        Object prev = null;

        if (al == null)
        {
            al = new ObjectArray();
            _prevSheets.put(sheetName, al);
        }

        int size = al.size();

        if (size > 0)
        {
            prev = al.get((size - 1));
        }

        if (node != prev)
        {
            al.append(node);
        }
    }

    /**
     * Calls updateExpr on each waiting node, newest first within each sheet name, and then clears
     * the map. The queue flag is read once from the auto-calculate setting before the loop.
     */
    public void updatePendingSheet()
    {
        if (_prevSheets.isEmpty())
        {
            return;
        }

        final boolean queue = isAutoCalculate();

        Iterator mi = _prevSheets.entrySet().iterator();
        while (mi.hasNext())
        {
            ObjectArray al = (ObjectArray) ((Map.Entry) mi.next()).getValue();
            for (int i = al.size() - 1; i >= 0; i--)
            {
                ((ICalculable) al.get(i)).updateExpr(queue);
            }
        }

        _prevSheets.clear();
    }

    /**
     * Walks from the last sheet to the first; getSheet loads any proxy sheet it reaches.
     */
    public void updateExpr(boolean queue)
    {
        Sheet sheet;

        for (int i = (getSheetCount() - 1); i >= 0; i--)
        {
            sheet = getSheet(i);
            if (sheet != null)
            {
                sheet.updateExpr(queue);
            }
        }
    }

    /**
     * Returns early when the unknown-method manager is empty. Otherwise each sheet gets a chance
     * to resume its pending calls, and the manager is cleared only after all sheets have been
     * visited.
     */
    public void resumeUnknownMethod()
    {
        UnknownMethodManager um = getDeps().getUnknownMethodManager();

        if (um.isEmpty())
        {
            return;
        }

        Sheet sheet;

        for (int i = (getSheetCount() - 1); i >= 0; i--)
        {
            sheet = getSheet(i);
            if (sheet != null)
            {
                sheet.resumeUnknownMethod(um);
            }
        }

        um.clear();
    }

    /**
     * A negative index gives no sheet, so the method logs an error and returns "" instead of null.
     */
    public String getSheetName(int index)
    {
        ISheet iSheet = getISheet(index);
        if (iSheet != null)
            return iSheet.getSheetName();
        log.error("获取sheet不存在");
        return "";
    }

    /**
     * 外部调用 sheetName是大小写 此方法解析裁剪能排除
     *
     * @param sheetName
     * @return -1:不存在
     * >=0:存在
     */
    public int getSheetIndexByName(String sheetName)
    {
        if (StringUtil.isEmptyString(sheetName))
        {
            return -1;
        }

        int index = -1;
        for (int i = getSheetCount() - 1; i >= 0; i--)
        {
            if (getSheetName(i)
                    .compareToIgnoreCase(Parser.getSheetName(sheetName)) == 0)
            {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * -1:没找到
     */
    public int getSheetIndexByID(String id)
    {
        if (StringUtil.isEmptyString(id))
        {
            return -1;
        }

        int index = -1;
        ISheet iSheet;
        for (int i = getSheetCount() - 1; i >= 0; i--)
        {
            iSheet = getISheet(i);
            if (iSheet != null && iSheet.getID().compareToIgnoreCase(id) == 0)
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * A negative index gives null. A slot holding something that is not an ISheet is replaced in
     * place by a new blank Sheet with a generated name, so this getter can change _sheets.
     */
    public ISheet getISheet(int index)
    {
        if (index < 0)
        {
            return null;
        }

        Object o = _sheets.get(index);

        if (o instanceof ISheet)
        {
            return (ISheet) o;
        }

        Sheet sheet = new Sheet(this, getNewSheetName(null, false));
        _sheets.set(index, sheet);
        return sheet;
    }

    /**
     * Loads a SheetProxy on first access. The new Sheet goes into the slot before
     * _provider.loadSheet runs, so any lookup of this index made during loading already finds the
     * Sheet. Selection, hidden state, tab colour, sheet type and ID are then copied from the
     * proxy. Any other non-Sheet slot is replaced by a blank Sheet. An index outside the range
     * gives null.
     */
    public Sheet getSheet(int index)
    {
        if (checkSheetIndex(index))
        {
            Object o = _sheets.get(index);

            if (o instanceof SheetProxy)
            {
                SheetProxy si = (SheetProxy) o;

                // 生成新的sheet就赋值可见性
                Sheet sheet = new Sheet(this, si.getSheetName());
                _sheets.set(index, sheet);
                _provider.loadSheet(sheet, si.getZipBytes());
                sheet.getSheetOption().setSelected(si.isSelected());
                sheet.getSheetOption().setHide(si.isHide());
                sheet.getSheetOption().setTabColor(si.getTabColor());
                sheet
                        .getSheetOption().setSheetType(si.getSheetType());
                sheet.setID(si.getID());
                return sheet;
            }
            else if (o instanceof Sheet)
            {
                return (Sheet) _sheets.get(index);
            }
            else
            {
                Sheet sheet = new Sheet(this, getNewSheetName(null, false));
                _sheets.set(index, sheet);
                return sheet;
            }
        }

        return null;
    }

    public Sheet getSheet(String name)
    {
        return getSheet(getSheetIndexByName(name));
    }

    public Sheet getSheetByID(String id)
    {
        return getSheet(getSheetIndexByID(id));
    }

    public Sheet getActiveSheet()
    {
        return getSheet(_activeIndex);
    }

    /**
     * Returns -1 out of range, -2 for a hidden sheet, and otherwise the index minus the number of
     * hidden sheets before it. For sheets [shown, hidden, shown, shown], index 3 maps to visible
     * index 2.
     */
    public int indexToVisibleIndex(int index)
    {
        if (!checkSheetIndex(index))
        {
            // 超出索引范围
            return -1;
        }

        ISheet iSheet = getISheet(index);
        if (iSheet == null)
            return -1;
        if (iSheet.isHide())
        {
            return -2;
        }

        int vindex = index;

        for (int i = 0; i < index; i++)
        {
            ISheet iSheet1 = getISheet(i);
            if (iSheet1 == null)
                return -1;
            if (iSheet1.isHide())
            {
                vindex--;
            }
        }

        return vindex;
    }

    /**
     * The range check uses the total sheet count, not the visible count. For [shown, hidden,
     * shown, shown], visible index 2 maps to 3, while visible index 3 passes the check but matches
     * nothing and gives -2.
     */
    public int visibleIndexToIndex(int index)
    {
        if (!checkSheetIndex(index))
        {
            return -1;
        }

        int vindex = 0;
        int size = getSheetCount();
        for (int i = 0; i < size; i++)
        {
            ISheet sheet = getISheet(i);
            if (sheet == null)
                return -1;
            if (!sheet.isHide())
            {
                if (index == vindex)
                {
                    return i;
                }
                vindex++;
            }
        }
        return -2;
    }

    public int getActiveSheetIndex()
    {
        return _activeIndex;
    }

    public int getSheetCount()
    {
        return _sheets.size();
    }

    public int getVisibleSheetCount()
    {
        int vsize = 0;
        int size = getSheetCount();
        for (int i = 0; i < size; i++)
        {
            ISheet sheet = getISheet(i);
            if (sheet != null && !sheet.isHide())
            {
                vsize++;
            }
        }
        return vsize;
    }

    public int getVisibleActiveSheetIndex()
    {
        return indexToVisibleIndex(getActiveSheetIndex());
    }

    /**
     * A negative result from visibleIndexToIndex falls through to getSheet, which then returns
     * null.
     */
    public Sheet getVisibleSheet(int index)
    {
        int i = visibleIndexToIndex(index);

        return getSheet(i);
    }

    public ISheet getVisibleISheet(int index)
    {
        int i = visibleIndexToIndex(index);

        return getISheet(i);
    }

    /**
     * The active index follows the sheet that was active: if index 1 was active and sheets 1 and 3
     * are swapped, index 3 becomes active. Nothing happens unless both indexes resolve.
     */
    public void exchangeSheetIndex(int index1,
                                   int index2)
    {
        ISheet s1 = getISheet(index1);
        ISheet s2 = getISheet(index2);
        if (s1 != null && s2 != null)
        {
            _sheets.set(index1, s2);
            _sheets.set(index2, s1);

            updateSheetIndex();

            if (_activeIndex == index1)
                _activeIndex = index2;
            else if (_activeIndex == index2)
                _activeIndex = index1;
        }
    }

    /**
     * Text before '!' names the sheet, as in "Sheet2!A1:B3", and an unknown sheet
     * gives null. A '!' at position 0 is not treated as a separator, so the whole text is resolved
     * on the active sheet.
     */
    public Range getRange(String name,
                          boolean withDefined)
    {
        // Only the first '!' splits the text, so everything after it is passed whole to the
        // sheet's getRange.
        int index = name.indexOf('!');

        if (index > 0)
        {
            String tname = name.substring(0, index);
            Sheet sheet = getSheet(tname);

            if (sheet != null)
            {
                return sheet.getRange(
                        name.substring(index + 1), withDefined);
            }

            return null;
        }

        Sheet activeSheet = getActiveSheet();

        if (activeSheet == null)
        {
            return null;
        }

        return activeSheet.getRange(name, withDefined);
    }

    // 此方法并不保证两个对象数组之间的对应关系
    public Range getSelectionRange()
    {
        Sheet active = getActiveSheet();
        if (active == null)
        {
            log.error("getActiveSheet is null");
            return new Range(this, getSelectSheets().getCopy(), (Object[]) null);
        }

        return new Range(
                this, getSelectSheets().getCopy(),
                active.getSheetOption().
                        getSelection().toSortedBlocks().toArray());
    }

    /**
     * Unlike getSelectionRange and getActiveCellRange, this returns null when there is no active
     * sheet.
     */
    public Range getActiveSelectionRange()
    {
        Sheet active = getActiveSheet();
        if (active == null)
        {
            log.error("getActiveSheet is null");
            return null;
        }
        return active.getSelectionRange();
    }

    public Range getActiveCellRange()
    {
        Sheet active = getActiveSheet();
        if (active == null)
        {
            log.error("getActiveSheet is null");
            return new Range(this, getSelectSheets().getCopy(), (Object[]) null);
        }

        return active.getActiveCellRange();
    }

    // 并不检查冲突
    public SortedSheetArray getSelectSheets()
    {
        // Each selected sheet is loaded through getSheet before it is added, so a selected proxy
        // is turned into a full Sheet here.
        SortedSheetArray array = new SortedSheetArray();
        int count = getSheetCount();

        for (int i = 0; i < count; i++)
        {
            ISheet iSheet = getISheet(i);
            if (iSheet != null && iSheet.isSelected())
            {
                Sheet sheet = getSheet(i);
                if (sheet != null)
                    array.insert(sheet);
            }
        }

        return array;
    }

    /**
     * Collects every sheet from the lower index to the higher, both ends included, whatever the
     * order of the arguments: sheets at 3 and 1 give sheets 1, 2 and 3.
     */
    public SortedSheetArray getSheetsArray(Sheet sheet,
                                           Sheet sheet2)
    {
        int from = getSheetIndexByName(sheet.getSheetName());
        int to = getSheetIndexByName(sheet2.getSheetName());

        if (from > to)
        {
            int tmp = from;

            from = to;
            to = tmp;
        }

        SortedSheetArray sa = new SortedSheetArray();

        for (; from <= to; from++)
        {
            sa.insert(getSheet(from));
        }

        return sa;
    }

    /**
     * Returns null when no user objects exist, when the key is unknown, or when the stored value
     * is itself null; callers cannot tell these cases apart.
     */
    public Object getUserObjectValue(String key)
    {
        if (_userObjects != null)
        {
            UserObject uo = _userObjects.getUserObject(key);

            if (uo != null)
            {
                return uo.getValue();
            }
        }

        return null;
    }

    public UserObject getUserObject(String key)
    {
        if (_userObjects != null)
        {
            return _userObjects.getUserObject(key);
        }
        else
            return null;
    }

    public Comment getComment()
    {
        return _comment;
    }

    /**
     * Hidden sheets are ignored and a missing entry gives false. A book with no sheets gives true.
     */
    public boolean isAllSheetSelected()
    {
        for (int i = getSheetCount() - 1; i >= 0; i--)
        {
            ISheet sheet = getISheet(i);
            if (sheet == null)
                return false;

            if (sheet.isHide())
                continue;

            if (!sheet.isSelected())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Clamps the index into the sheet range, then looks forward for the first sheet that can be
     * active, then backward down to index 1. If none is found it falls back to 0, un-hiding and
     * selecting sheet 0 if needed. For example, index 5 with 3 sheets starts the search at 2. The
     * search changes state: each visible sheet it reaches becomes selected, and each hidden one it
     * passes is deselected. A book with no sheet gives -1.
     */
    public int makeValidActiveIndex(int index)
    {
        int count = getSheetCount();

        if (count < 1)
        {
            return -1;
        }

        if (index >= count)
        {
            index = count - 1;
        }
        else if (index < 0)
        {
            index = 0;
        }

        for (int i = index; i < count; i++)
        {
            ISheet iSheet = getISheet(i);
            if (iSheet != null && sheetCanActive(iSheet))
            {
                return i;
            }
        }

        // The backward loop stops above 0, so sheet 0 is reached here only through the fallback,
        // except when the start index was 0 and the forward loop tried it first.
        for (int i = index - 1; i > 0; i--)
        {
            ISheet iSheet = getISheet(i);
            if (iSheet != null && sheetCanActive(iSheet))
            {
                return i;
            }
        }

        // This is reached, for example, with a start index above 0 and every sheet from 1 upward
        // hidden. sheetCanActive then selects a visible sheet 0 as a side effect; only a hidden
        // sheet 0 is forced visible and selected.
        ISheet sheet = getISheet(0);
        if (!sheetCanActive(sheet))
        {
            sheet.setSelected(true);
            sheet.setHide(false);
        }

        return 0;
    }

    /**
     * This check also changes state: a visible sheet is selected, and a hidden sheet that is
     * selected is deselected. This is how makeValidActiveIndex updates selection as it searches.
     */
    private boolean sheetCanActive(ISheet sheet)
    {
        if (!sheet.isHide())
        {
            sheet.setSelected(true);

            return true;
        }
        else
        {
            if (sheet.isSelected())
            {
                sheet.setSelected(false);
            }

            return false;
        }
    }

    /**
     * Fires Sheet_Deactive for the current sheet before the index changes and Sheet_Active
     * afterwards, even when the index stays the same. The current sheet may be null when
     * _activeIndex is out of range.
     */
    public void activeSheet(int index)
    {
        fireBookChange(getActiveSheet(), "Sheet_Deactive");
        _activeIndex = makeValidActiveIndex(index);
        fireBookChange(getSheet(_activeIndex), "Sheet_Active");
    }

    public void activeSheet(String sheetName)
    {
        activeSheet(getSheetIndexByName(sheetName));
    }

    public void activeSheet(Sheet sheet)
    {
        activeSheet(sheet.getSheetName());
    }

    /**
     * Each setActiveSheet overload forwards to the matching activeSheet overload with no further
     * logic.
     */
    public void setActiveSheet(int index)
    {
        activeSheet(index);
    }

    public void setActiveSheet(String sheetName)
    {
        activeSheet(sheetName);
    }

    public void setActiveSheet(Sheet sheet)
    {
        activeSheet(sheet);
    }

    /**
     * 插入sheet 但不输出消息
     *
     * @param index
     * @param sheet
     * @param bActive
     * @return true:执行插入 false:未插入
     */
    public boolean justInsertSheet(int index,
                                   Sheet sheet,
                                   boolean bActive)
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        if (sheet == null)
        {
            sheet = new Sheet(this, getNewSheetName(null, false));
        }
        else
        {
            sheet.setBook(this);
            // A sheet with an empty name, or one whose name already exists (compared
            // case-insensitively), is renamed in copy style: "Data" becomes "Data(2)".
            if (StringUtil.isEmptyString(sheet.getSheetName()) ||
                    getISheet(getSheetIndexByName(sheet.getSheetName())) != null)
            {
                String newName = getNewSheetName(sheet.getSheetName(), true);
                sheet.setName(newName);
            }
        }

        // An index at or past the end appends; a negative index inserts at position 0.
        if (index >= _sheets.size())
        {
            _sheets.append(sheet);
        }
        else
        {
            _sheets.insert((index < 0 ? 0 : index), sheet);
        }

        // Keeps the active sheet the same: with sheet 2 active, inserting at 1 moves the active
        // index to 3. A negative index also counts, which matches the insertion at 0.
        if (index <= _activeIndex)
        {
            _activeIndex++;
        }

        updateSheetIndex();

        // Unlike insertSheet, no Sheet_Insert event is fired here and the sheet is activated even
        // if hidden. makeValidActiveIndex clamps a negative or past-end index onto the sheet that
        // was just placed.
        if (bActive)
        {
            activeSheet(index);
        }
        else
        {
            // Clears any selection the incoming sheet carried, so that it does not join the
            // selected group.
            sheet.getSheetOption().setSelected(false);
        }

        return true;
    }

    /**
     * fire insert后决定市否fire copy
     *
     * @param sheet
     * @param isCopy
     */
    public void fireBookChange(Sheet sheet,
                               boolean isCopy)
    {
        fireBookChange(sheet, "Sheet_Insert");

        // Sheet_Insert is always fired first, so listeners know about the sheet before they
        // receive the Sheet_Copy notice.
        if (isCopy)
        {
            fireBookChange(sheet, "Sheet_Copy");
        }
    }

    /**
     * Same steps as justInsertSheet, but Sheet_Insert is fired after renumbering and before
     * activation, and a hidden sheet is never activated even when bActive is true.
     */
    public boolean insertSheet(int index,
                               Sheet sheet,
                               boolean bActive)
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        if (sheet == null)
        {
            sheet = new Sheet(this, getNewSheetName(null, false));
        }
        else
        {
            sheet.setBook(this);
            if (StringUtil.isEmptyString(sheet.getSheetName()) ||
                    getISheet(getSheetIndexByName(sheet.getSheetName())) != null)
            {
                String newName = getNewSheetName(sheet.getSheetName(), true);
                sheet.setName(newName);
            }
        }

        if (index >= _sheets.size())
        {
            _sheets.append(sheet);
        }
        else
        {
            _sheets.insert((index < 0 ? 0 : index), sheet);
        }

        if (index <= _activeIndex)
        {
            _activeIndex++;
        }

        updateSheetIndex();

        fireBookChange(sheet, "Sheet_Insert");

        if (bActive && !sheet.isHide())
        {
            activeSheet(index);
        }
        else
        {
            sheet.getSheetOption().setSelected(false);
        }

        return true;
    }

    public boolean insertSheet(int index,
                               Sheet sheet)
    {
        return insertSheet(index, sheet, true);
    }

    /**
     * Appends at the end and activates the new sheet, through insertSheet with bActive true.
     */
    public boolean addSheet(Sheet sheet)
    {
        return insertSheet(getSheetCount(), sheet);
    }

    public boolean addSheet(Sheet sheet,
                            boolean bActive)
    {
        return insertSheet(getSheetCount(), sheet, bActive);
    }

    public boolean removeSheet(int index)
    {
        return removeSheet(index, true);
    }

    public boolean removeSheet(int index,
                               boolean bActive)
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        // Runs pending calculation before the sheet leaves the list, while its cells can still be
        // reached.
        if (isAutoCalculate())
        {
            calcQueue();
        }

        ISheet removedSheet = getISheet(index);

        // The entry is removed by object, not by position.
        _sheets.remove(removedSheet);

        // Removing at or before the active sheet moves the index down, never below 0: with sheet 2
        // active, removing sheet 0 gives 1, and removing sheet 2 gives 1.
        if (removedSheet != null && index <= _activeIndex)
        {
            _activeIndex--;
            _activeIndex = (_activeIndex < 0 ? 0 : _activeIndex);
        }
        // Only a loaded Sheet is taken out of the calculation queue, has its related edits
        // dropped, fires Sheet_Remove, and has its visible names queued. A proxy that was never
        // loaded gets none of these steps.
        if (removedSheet instanceof Sheet)
        {
            ((Sheet) removedSheet).queue(false);
            ((Sheet) removedSheet).removeRelatedEdits();
            fireBookChange((Sheet) removedSheet, "Sheet_Remove");

            updateSheetChanging((Sheet) removedSheet);
        }

        updateSheetIndex();

        if (bActive && !_isGroup)
        {
            activeSheet(_activeIndex);
        }

        // Returns true only if an entry was found at the index.
        return removedSheet != null;
    }

    public boolean removeSheet(String name)
    {
        return removeSheet(getSheetIndexByName(name));
    }

    public boolean removeSheet(Sheet sheet)
    {
        return removeSheet(sheet.getSheetName());
    }

    public boolean hideSheet(Sheet sheet)
    {
        return hideSheet(sheet.getSheetName());
    }

    public boolean hideSheet(String sheetName)
    {
        return hideSheet(getSheetIndexByName(sheetName));
    }

    public boolean hideSheet(int index)
    {
        return hideSheet(index, true);
    }

    // 隐藏工作表后 不一定跟着同步激活
    public boolean hideSheet(int index,
                             boolean bActive)
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        ISheet hidedSheet = getISheet(index);

        if (hidedSheet == null)
        {
            log.error("getISheet is null");
            return false;
        }
        hidedSheet.setHide(true);
        hidedSheet.setSelected(false);
        // Only a loaded Sheet has its related edits dropped and fires Sheet_Hide.
        if (hidedSheet instanceof Sheet)
        {
            ((Sheet) hidedSheet).removeRelatedEdits();
            fireBookChange((Sheet) hidedSheet, "Sheet_Hide");
        }

        if (bActive && !_isGroup)
        {
            activeSheet(_activeIndex);
        }

        return true;
    }

    public boolean unhideSheet(Sheet sheet)
    {
        return unhideSheet(sheet.getSheetName());
    }

    public boolean unhideSheet(String sheetName)
    {
        return unhideSheet(getSheetIndexByName(sheetName));
    }

    public boolean unhideSheet(int index)
    {
        return unhideSheet(index, true);
    }

    /**
     * Activation happens only when the sheet was actually hidden. Sheet_UnHide is fired for any
     * loaded Sheet at the index, even one that was already visible. The method returns true
     * whenever protection allows, even if no sheet was found.
     */
    public boolean unhideSheet(int index,
                               boolean bActive)
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        ISheet sheet = getISheet(index);

        if (sheet != null && sheet.isHide())
        {
            sheet.setHide(false);

            if (bActive && !_isGroup)
            {
                activeSheet(index);
            }
        }
        if (sheet instanceof Sheet)
        {
            fireBookChange((Sheet) sheet,
                    "Sheet_UnHide");
        }
        return true;
    }

    /**
     * Only the hidden flags change: no event is fired and the active sheet and selection are left
     * alone.
     */
    public boolean unhideAllSheets()
    {
        if (!getProtection().allowOperatorStruct())
        {
            return false;
        }

        ISheet sheet;
        int size = getSheetCount();

        for (int i = 0; i < size; i++)
        {
            sheet = getISheet(i);

            if (sheet != null && sheet.isHide())
            {
                sheet.setHide(false);
            }
        }

        return true;
    }

    /**
     * Runs a full recalculation. Empty names are removed, the query manager is cleared, each
     * calculation-enabled sheet is queued (which loads every proxy), unknown methods are resumed,
     * and then _deps.calc runs.
     */
    public void calc()
    {
        isCalc = true;
        Queue<Sheet> sourceSheets = new LinkedList();
        try
        {
            _names.removeEmptyName();

            _deps.getQueryManager().clear();

            int i = 0;
            for (int size = getSheetCount(); i < size; i++)
            {
                Sheet sheet = getSheet(i);
                if (sheet != null && sheet.isEnableCalculation())
                {
                    sheet.queue(false);

                    sourceSheets.add(sheet);
                }
            }

            resumeUnknownMethod();

            _deps.calc();
        }
        finally
        {
            isCalc = false;

            boolean oldState = this._isSkipListeners;
            this._isSkipListeners = false;
            for (Sheet sheet : sourceSheets)
            {
                fireSheetChange(sheet, null, SheetChangeEvent.Calculation_Finish);
            }
            this._isSkipListeners = oldState;
        }
    }

    /**
     * With auto-calculation on, the queued work runs. With it off and not loading, the queued work
     * is discarded. With it off while loading, the queue is kept.
     */
    public void calcQueue()
    {
        if (isAutoCalculate())
        {
            resumeUnknownMethod();
            _deps.calc();
        }
        else if (!isLoading())
        {
            _deps.clearCalcList();
        }
    }

    /**
     * The store is created on first use; what is returned is whatever the sorted array's insert
     * returns for the new UserObject.
     */
    public UserObject setUserObject(String key, Object obj)
    {
        UserObject uo = new UserObject(key, obj);

        if (_userObjects == null)
        {
            _userObjects = new SortedUserObjectArray();
        }

        return _userObjects.insert(uo);
    }

    public UserObject removeUserObject(String key)
    {
        if (_userObjects != null)
        {
            return _userObjects.removeByKey(key);
        }
        return null;
    }

    public void setComment(Comment comment)
    {
        _comment = comment;
    }

    /**
     * 单元格块编辑时间迭代器
     *
     * @param rg
     * @param bDescend
     */
    public Sheet.ICellsIterator getRangeCellsIterator(Range rg, boolean bDescend, boolean forContentCell)
    {
        return new RangeCellsIterator(rg, bDescend, forContentCell);
    }

    public void setUserObjectsProvider(IUserObjectProvider provider)
    {
        _protectedUOProvider = provider;
    }

    public IUserObjectProvider getUserObjectsProvider()
    {
        return _protectedUOProvider;
    }

    /**
     * A null listener is ignored, and no duplicate check is made before appending.
     */
    public void addGraphChangeListener(GraphChangeListener l)
    {
        if (l != null)
        {
            if (_graphListeners == null)
            {
                _graphListeners = new ObjectArray();
            }

            _graphListeners.append(l);
        }
    }

    public void removeGraphChangeListener(GraphChangeListener l)
    {
        if (l != null && _graphListeners != null)
        {
            _graphListeners.remove(l);
        }
    }

    public void addSheetChangeListener(SheetChangeListener sheetListener)
    {
        if (sheetListener != null)
        {
            if (_sheetListeners == null)
            {
                _sheetListeners = new ObjectArray();
            }

            _sheetListeners.append(sheetListener);
        }
    }

    public void removeSheetChangeListener(SheetChangeListener sheetListener)
    {
        if (_sheetListeners != null)
        {
            _sheetListeners.remove(sheetListener);
        }
    }

    public void addBookChangeListener(BookChangeListener bookListener)
    {
        if (bookListener != null)
        {
            if (_bookListeners == null)
            {
                _bookListeners = new ObjectArray();
            }

            _bookListeners.append(bookListener);
        }
    }

    public void removeBookChangeListener(BookChangeListener bookListener)
    {
        if (_bookListeners != null)
        {
            _bookListeners.remove(bookListener);
        }
    }

    public void addSheetPropertyChangeListener(SheetPropertyChangeListener l)
    {
        if (l != null)
        {
            if (_sheetPropertyListeners == null)
            {
                _sheetPropertyListeners = new ObjectArray();
            }

            _sheetPropertyListeners.append(l);
        }
    }

    public void removeSheetPropertyChangeListener(SheetPropertyChangeListener l)
    {
        if (_sheetPropertyListeners != null)
        {
            _sheetPropertyListeners.remove(l);
        }
    }

    public void addBookPropertyChangeListener(BookPropertyChangeListener l)
    {
        if (l != null)
        {
            if (_bookPropertyListeners == null)
            {
                _bookPropertyListeners = new ObjectArray();
            }

            _bookPropertyListeners.append(l);
        }
    }

    public void removeBookPropertyChangeListener(BookPropertyChangeListener l)
    {
        if (_bookPropertyListeners != null)
        {
            _bookPropertyListeners.remove(l);
        }
    }

    /**
     * Renumbers only loaded Sheet objects. Going through getISheet may replace slots that hold no
     * ISheet.
     */
    private void updateSheetIndex()
    {
        for (int i = _sheets.size() - 1; i >= 0; i--)
        {
            ISheet sheet = getISheet(i);

            if (sheet instanceof Sheet)
            {
                ((Sheet) sheet).updateSheetIndex();
            }
        }
    }

    /**
     * Queues each visible named-object node of the sheet being removed, passing true to queue.
     */
    private void updateSheetChanging(Sheet sheet)
    {
        SortedNamedObjectNodeArray sao = sheet.getNames();
        int size = sao.size();

        for (int i = 0; i < size; i++)
        {
            NamedObjectNode no = sao.getObjectNode(i);

            if (no.isVisible())
            {
                no.queue(true);
            }
        }
    }

    private boolean checkSheetIndex(int index)
    {
        return (index >= 0 && index < getSheetCount());
    }

    /**
     * References that come from a Sheet.ParserHelper are not registered and give null; all others
     * go into the book's 3D block dependents.
     */
    public CellBlockNode setDependent(ICalculable refer, CellBlock3DNode cbReferTo)
    {
        if (refer instanceof Sheet.ParserHelper)
        {
            return null;
        }
        return _3DBlockDeps.setDependent(refer, cbReferTo);
    }

    public SortedNamedObjectNodeArray getNames()
    {
        return _names;
    }

    public SortedUserObjectArray getUserObjects()
    {
        return _userObjects;
    }

    /**
     * Returns without work when listeners are skipped or none are registered; each listener
     * receives the same event object.
     */
    public void fireGraphChange(GraphChangedEvent e)
    {
        if (_isSkipListeners || _graphListeners == null)
        {
            return;
        }

        int size = _graphListeners.size();

        if (size <= 0)
        {
            return;
        }

        for (int i = 0; i < size; i++)
        {
            ((GraphChangeListener) _graphListeners.get(i)).changed(e);
        }
    }

    public void fireGraphPropertyChange(GraphPropertyChangedEvent e)
    {
        if (_isSkipListeners || _graphListeners == null)
        {
            return;
        }

        int size = _graphListeners.size();

        if (size <= 0)
        {
            return;
        }

        for (int i = 0; i < size; i++)
        {
            ((GraphChangeListener) _graphListeners.get(i)).propertyChanged(e);
        }
    }

    /**
     * sheet内容变化事件
     *
     * @param sheet
     * @param blocks
     */
    public void fireSheetChange(Sheet sheet,
                                SortedCellBlockArray blocks,
                                long states)
    {
        // The event is built only after confirming there is at least one listener, and one
        // instance is shared by all of them.
        if (_isSkipListeners || _sheetListeners == null)
        {
            return;
        }

        int size = _sheetListeners.size();

        if (size <= 0)
        {
            return;
        }

        SheetChangeEvent e = new SheetChangeEvent(sheet, blocks, states);

        for (int i = 0; i < size; i++)
        {
            ((SheetChangeListener) _sheetListeners.get(i)).changed(e);
        }
    }

    /**
     * book结构变化
     *
     * @param sheet
     * @param type
     */
    void fireBookChange(Sheet sheet, String type)
    {
        if (!_isSkipListeners && _bookListeners != null)
        {
            int size = _bookListeners.size();

            if (size <= 0)
            {
                return;
            }

            BookChangeEvent e = new BookChangeEvent(sheet, type,
                    _isGroup);

            for (int i = 0; i < size; i++)
            {
                ((BookChangeListener) _bookListeners.get(i)).changed(e);
            }
        }
    }

    void fireBookPropertyChange(Object oldValue, Object newValue,
                                String type)
    {
        if (!_isSkipListeners && _bookPropertyListeners != null)
        {
            int size = _bookPropertyListeners.size();

            if (size <= 0)
            {
                return;
            }

            // The event's source is this book, unlike the sheet events, which carry the sheet.
            BookPropertyChangeEvent e =
                    new BookPropertyChangeEvent(this, oldValue, newValue,
                            type);

            for (int i = 0; i < size; i++)
            {
                ((BookPropertyChangeListener) _bookPropertyListeners.get(i)).changed(e);
            }
        }
    }

    public void fireSheetPropertyChange(Sheet sheet, Object oldValue,
                                 Object newValue, String type)
    {
        if (!_isSkipListeners && _sheetPropertyListeners != null)
        {
            int size = _sheetPropertyListeners.size();

            if (size <= 0)
            {
                return;
            }

            SheetPropertyChangeEvent e =
                    new SheetPropertyChangeEvent(sheet, oldValue, newValue,
                            type);

            for (int i = 0; i < size; i++)
            {
                ((SheetPropertyChangeListener) _sheetPropertyListeners.get(i)).changed(e);
            }
        }
    }

    /**
     * 清除各sheet的空单元格
     */
    public void clearEmptyCells()
    {
        int i = 0;

        for (int count = getSheetCount(); i < count; i++)
        {
            Sheet sheet = getSheet(i);

            if (sheet != null)
            {
                sheet.clearEmptyCells();
            }
        }
    }

    /**
     * range的名称的单元格编辑的迭代器
     */
    private class RangeCellsIterator
            implements Sheet.ICellsIterator
    {

        Sheet.ICellsIterator[] _iters;
        int _curIndex;
        Range rg;
        boolean bDescend;
        boolean forContentCell;

        RangeCellsIterator(Range rg,
                           boolean bDescend, boolean forContentCell)
        {
            _curIndex = 0;

            int ssize = rg._sheets.size();
            int rsize = rg.size();
            this.rg = rg;
            this.bDescend = bDescend;
            this.forContentCell = forContentCell;
            _iters = new Sheet.ICellsIterator[ssize *
                    rsize];

            int si = 0;
            for (; si < ssize; si++)
            {
                Sheet sheet = rg._sheets.getSheet(si);

                for (int ri = 0; ri < rsize; ri++)
                {
                    _iters[si * rsize + ri] = sheet.getCellsIterator(
                            rg.getBlock(ri), bDescend, forContentCell);
                }
            }
        }

        public boolean hasNext()
        {
            // Moves past every exhausted child, so empty blocks in between do not end the walk.
            for (; _curIndex < _iters.length; _curIndex++)
            {
                if (_iters[_curIndex].hasNext())
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Relies on hasNext having moved _curIndex to a child that still has cells, so hasNext
         * must be called before each next.
         */
        public Cell next()
        {
            return _iters[_curIndex].next();
        }

        /**
         * Builds a new iterator over the same range so this one's position is not changed, and
         * stops at the first cell whose isEmptyContent2 is false.
         */
        public boolean hasData()
        {
            boolean flag = false;
            Sheet.ICellsIterator ri = new RangeCellsIterator(rg, bDescend, forContentCell);
            while (ri.hasNext())
            {
                Cell cell = ri.next();
                if (!cell.isEmptyContent2())
                {
                    flag = true;
                    break;
                }
            }
            return flag;
        }
    }

    /**
     * book管理类
     */
    public static class Manager
    {

        /**
         * Maps each registered book name to its Book; getNewBookName checks names against these
         * keys.
         */
        private static final HashMap _books = new HashMap();

        public static synchronized Book getNewBook()
        {
            return getNewBook(null);
        }

        /**
         * The name is made unique against the registry before the book is created and added.
         */
        public static synchronized Book getNewBook(String bookName)
        {
            Book book = new Book(getNewBookName(bookName));
            _books.put(book.getName(), book);

            return book;
        }

        /**
         * The provider's book name is used as given, with no uniqueness check, so HashMap.put
         * replaces any book already registered under that name.
         */
        public static synchronized Book getNewBookWithProvider(IBookProvider provider)
        {
            Book book = new Book(provider);
            _books.put(book.getName(), book);

            return book;
        }

        public static synchronized Book getNewBook(String bookName,
                                                   int initSheetCount)
        {
            Book book = new Book(getNewBookName(bookName), initSheetCount);
            _books.put(book.getName(), book);

            return book;
        }

        /**
         * An empty seed becomes the prefix plus registered count + 1 and is then passed through
         * this method again to make it unique. The suffix is a bare number: with two books
         * registered and "Book3" taken, the result is "Book32".
         */
        public static synchronized String getNewBookName(String seedName)
        {
            String newName;

            if (StringUtil.isEmptyString(seedName))
            {
                String bookNamePrefix = Global.getStringProperity(
                        "BookNamePrefix", "Book");
                int num = (_books.size() + 1);
                newName = getNewBookName(bookNamePrefix + num);
            }
            else
            {
                int dup = 2;

                newName = seedName;

                while (_books.containsKey(newName))
                {
                    newName = seedName + (dup++);
                }
            }

            return newName;
        }
    }

    /**
     * Stored by setUserObjectsProvider and returned by getUserObjectsProvider; this class does not
     * call its methods.
     */
    public static interface IUserObjectProvider
    {

        String[] getKeepKeys();

        String getString(String key,
                         Object obj);

        Object getObject(String key,
                         String str);
    }


    /**
     * Both flags are only stored and returned here; nothing in this class reads them.
     */
    private boolean _4Mobile;
    private boolean _encrypted;

    public void set4Mobile(boolean b)
    {
        _4Mobile = b;
    }

    public boolean is4Mobile()
    {
        return _4Mobile;
    }

    public void setEncrypted(boolean b)
    {
        _encrypted = b;
    }

    public boolean isEncrypted()
    {
        return _encrypted;
    }

    public boolean isLoading()
    {
        return _loading;
    }


    /**
     * Returns the previous value so that a caller can restore it, as the provider constructor
     * does.
     */
    public boolean setLoading(boolean loading)
    {
        boolean old = _loading;

        this._loading = loading;

        return old;
    }

    /**
     * Returns the first sheet, scanning from index 0, whose getSheetType() is 1. Every sheet up to
     * the match is loaded along the way, and null means there is none.
     */
    public Sheet getExtSheet()
    {
        int i = 0;

        for (int count = getSheetCount(); i < count; i++)
        {
            Sheet sheet = getSheet(i);

            if (sheet != null && sheet.getSheetType() == 1)
            {
                return sheet;
            }
        }

        return null;
    }

    /**
     * Same scan as getExtSheet but for sheet type 2, loading sheets up to the match.
     */
    public Sheet getFilterSheet()
    {
        int i = 0;

        for (int count = getSheetCount(); i < count; i++)
        {
            Sheet sheet = getSheet(i);

            if (sheet != null && sheet.getSheetType() == 2)
            {
                return sheet;
            }
        }

        return null;
    }

    /**
     * Created only when create is true; with false this may return null.
     */
    public ComposingReference getComposingReference(boolean create)
    {
        if (create && composingReference == null)
        {
            composingReference = new ComposingReference(this);
        }
        return composingReference;
    }

    /**
     * Holds a single listener, not a list; setting a new one replaces the old.
     */
    public CellActionAfterListener getCellActionAfterListener()
    {
        return cellActionAfterListener;
    }

    public void setCellActionAfterListener(
            CellActionAfterListener cellActionAfterListener)
    {
        this.cellActionAfterListener = cellActionAfterListener;
    }

    public CellValueChangeListener getCellValueChangeListener()
    {
        return cellValueChangeListener;
    }

    public void setCellValueChangeListener(
            CellValueChangeListener cellValueChangeListener)
    {
        this.cellValueChangeListener = cellValueChangeListener;
    }

}
