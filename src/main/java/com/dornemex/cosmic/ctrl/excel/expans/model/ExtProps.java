/*
 * Holds a spreadsheet cell's expansion properties and performs the expansion. These are the anchor
 * cell, the merge extent stored as offsets, left (y) and top (x) head links that form chains
 * ending at the sheet sentinels LEFT00/TOP00, each head's list of subs, and a direction code (-1
 * uncomputed, 0 none, 1 horizontal, 2 vertical). calcExtendProps must run in the order size, then
 * heads, then direction, because getHead's containment tests read the size and getExtensible
 * compares the heads with the sentinels. Heads and direction are cached only while
 * sheet.isCalcExtend() is on. extend copies a head's bounding region extCount times, grows the
 * enclosing heads, relinks the copies, hands out group or row values and shifts relative formula
 * references. setCurrentGroup pushes groups and rows along the head chains into their data sets.
 */
package com.dornemex.cosmic.ctrl.excel.expans.model;

import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.common.variant.Variant;
import com.dornemex.cosmic.ctrl.excel.expans.model.collection.SortedExtPropFormulasArray;
import com.dornemex.cosmic.ctrl.excel.expans.model.collection.SortedExtPropsArray;
import com.dornemex.cosmic.ctrl.excel.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.excel.expans.model.data.ExtGroup;
import com.dornemex.cosmic.ctrl.excel.expans.model.data.ExtRow;
import com.dornemex.cosmic.ctrl.excel.model.expr.Expr;
import com.dornemex.cosmic.ctrl.excel.model.expr.IExprNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellPropAction;
import com.dornemex.cosmic.ctrl.excel.model.struct.Dependents;
import com.dornemex.cosmic.ctrl.excel.model.struct.MergeBlocks;
import com.dornemex.cosmic.ctrl.excel.model.struct.Row;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetAction_InsDel;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.CellBlockNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.NamedObjectNode;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;

/**
 * 扩展属性
 *
 */
public class ExtProps extends ExtConst implements Cloneable {
    /**
     * Null only for the LEFT00/TOP00 sentinels. getRow/getCol then give 0, getRow2/getCol2 give
     * -1, isCell00 is true and toString prints the sentinel name. _source starts as this, so a
     * copy whose source is never set counts as its own origin in getSubBySource.
     */
    private Cell _cell;

    // 纵向（左）前置头
    private ExtProps _yHead;

    // 横向（上）前置头
    private ExtProps _xHead;

    // 源属性
    private ExtProps _source = this;

    // 扩展条件公式
    private SortedExtPropFormulasArray _formulas;

    // 基于此单元格的分组
    private ExtGroup _group;

    // 基于此单元格的数据行
    private ExtRow _row;

    // 扩展标识
    // -1 未计算
    //  0 normal
    //  1 horizon
    //  2 vertical
    private int _extensible;

    // 高-1，即相对位置，锚点所在行+Height为合并区域最后行
    private int _height;

    // 宽-1，即相对位置，锚点所在列+Width为合并区域最后列
    private int _width;

    // 产生的扩展后代数组
    private ExtProps[] _exts;

    // 以此为头的后代扩展属性
    private SortedExtPropsArray _subs;

    // 范围边界：后代扩展属性与自身最小包围矩形（扩展时需要）
    private CellBlock _subsBound;

    /**
     * 构造函数
     *
     * @param cell
     */
    public ExtProps(Cell cell) {
        _cell = cell;
        // With -1, the first getExtensible(true) derives the direction from the heads instead of
        // trusting a stored value.
        _extensible = -1; // 未确定
    }

    /**
     * 克隆此扩展属性对象
     *
     * @return Object
     */
    public Object clone() {
        // super.clone copies every field reference, including both heads, _exts and _subsBound.
        // Clearing _subs keeps the clone from sharing the original's sub list. The formula
        // collection gets its own clone so that editing one object's action formulas does not
        // touch the other's. Because the class implements Cloneable, the catch is not reached in
        // practice and ep is returned.
        ExtProps ep = null;
        try {
            ep = (ExtProps) super.clone();
            ep._subs = null;
            if (_formulas != null) {
                ep._formulas = (SortedExtPropFormulasArray) _formulas.clone();
            }
        } catch (CloneNotSupportedException ex) {
        }
        return ep;
    }

    /**
     * 计算高宽、表头和扩展方向
     */
    public void calcExtendProps() {
        // CellBlock height and width are counts, and the fields keep count minus one. A merge 3
        // rows by 2 columns gives _height 2 and _width 1. With no merge the fields keep their
        // current values (0 for a new object). The sizes must be set before the head searches
        // below, because containRow and containCol read them.
        CellBlock merge = _cell.getMerge(false);
        if (merge != null) {
            _height = merge.getHeight() - 1;
            _width = merge.getWidth() - 1;
        }
        getHead(true, true);
        getHead(false, true);
        getExtensible(true);
    }

    /**
     * 清后继
     */
    public void clearSubs() {
        if (_subs != null) {
            _subs.clear();
        }
    }

    /**
     * 获得分组对象。
     *
     * @return 返回分组。
     */
    public ExtGroup getGroup() {
        return _group;
    }

    /**
     * 设置分组对象。
     *
     * @param group 分组
     */
    public void setGroup(ExtGroup group) {
        _group = group;
    }

    /**
     * 获得数据行。
     *
     * @return 返回数据行。
     */
    public ExtRow getExtRow() {
        return _row;
    }

    /**
     * 设置数据行。
     *
     * @param row 数据行。
     */
    public void setExtRow(ExtRow row) {
        _row = row;
    }

    /**
     * 取得扩展条件公式集合
     *
     * @param bCreate 不存在时是否创建
     * @return 公式集合
     */
    public SortedExtPropFormulasArray getFormulas(boolean bCreate) {
        // Created lazily and bound to this sheet and cell. getSheet dereferences _cell, so it
        // needs a non-sentinel object.
        if (_formulas == null && bCreate) {
            _formulas = new SortedExtPropFormulasArray(getSheet(), _cell);
        }
        return _formulas;
    }

    /**
     * 设置公式集合
     * @param formulas
     */
    public void setFormulas(SortedExtPropFormulasArray formulas) {
        _formulas = formulas;
    }

    /**
     * 根据表单动作取得公式
     *
     * @param action 表单动作
     * @return 公式
     */
    public String getFormula(CellPropAction action) {
        return _formulas != null ? _formulas.get(action) : null;
    }

    /**
     * 根据表单动作移除公式
     *
     * @param action 表单动作
     */
    public void removeFormula(CellPropAction action) {
        // The collection is dropped once its last formula is removed. After that, getFormula
        // answers null and getFormulas(false) returns null, as they do for an object that never
        // had formulas.
        if (_formulas != null && _formulas.remove(action) != null && _formulas.isEmpty()) {
            _formulas = null;
        }
    }

    /**
     * 转化为String格式
     * @return String
     */
    public String toString() {
        String str;

        // Sentinels are told apart only by direction: 2 prints LEFT00 and anything else prints
        // TOP00.
        if (_cell == null) { // 模拟LEFT00和TOP00
            if (_extensible == 2) {
                str = "LEFT00";
            } else {
                str = "TOP00";
            }
        } else {
            // Output looks like the cell text, a direction letter (N, H, V, or U for uncomputed),
            // then height and width offsets, e.g. "<cell> V 2 0".
            StringBuilder sb = new StringBuilder(_cell.toString());

            switch (_extensible) {
                case 0:
                    sb.append(" N ");
                    break;

                case 1:
                    sb.append(" H ");
                    break;

                case 2:
                    sb.append(" V ");
                    break;

                default:
                    sb.append(" U ");
                    break;
            }
            sb.append(_height);
            sb.append(' ');
            sb.append(_width);
            str = sb.toString();
        }
        return str;
    }

    /////////////////////// CELL部分 ///////////////////////

    /**
     * 获得关联的单元对象
     *
     * @return Cell
     */
    public Cell getCell() {
        return _cell;
    }

    /**
     * 设置关联的单元对象
     *
     * @param cell
     */
    public void setCell(Cell cell) {
        _cell = cell;
    }

    /**
     * 获得扩展区域所在的表单
     *
     * @return 表单
     */
    public Sheet getSheet() {
        return _cell.getSheet();
    }

    /**
     * 获得扩展区域左上角的行或列
     *
     * @param bRow boolean
     * @return int
     */
    public int getRC(boolean bRow) {
        return bRow ? getRow() : getCol();
    }

    /**
     * 获得扩展区域左上角的行
     *
     * @return int
     */
    public int getRow() {
        return _cell == null ? 0 : _cell.getRow();
    }

    /**
     * 获得扩展区域右下角的行
     *
     * @return int
     */
    public int getRow2() {
        // Inclusive last row: anchor row 5 with _height 2 spans rows 5 to 7. A sentinel's -1
        // places it before every real row.
        return _cell == null ? -1 : _cell.getRow() + _height;
    }

    /**
     * 获得扩展区域左上角的列
     *
     * @return int
     */
    public int getCol() {
        return _cell == null ? 0 : _cell.getCol();
    }

    /**
     * 获得扩展区域右下角的列
     *
     * @return int
     */
    public int getCol2() {
        return _cell == null ? -1 : _cell.getCol() + _width;
    }

    /**
     * getSource
     *
     * @return ExtProps
     */
    public ExtProps getSource() {
        return _source;
    }

    public void setSource(ExtProps src) {
        _source = src;
    }

    /**
     * 取扩展对象和它后继的包围边界
     *
     * @return CellBlock
     */
    public CellBlock getSubsBound() {
        // The cached bound is reset only by addSub on this object. Adding a sub deeper in the
        // chain clears that sub's own bound, not the bound of its heads.
        if (_subsBound == null) {
            _subsBound = calcSubsBound(null);
        }
        return _subsBound;
    }

    /**
     * Called with null it starts a block from this object's own extent. Otherwise it widens bd in
     * place. It then recurses into every sub with the same block, so the result is the smallest
     * rectangle covering the whole subtree. Example: self rows 4..4, a sub at rows 5..6 and
     * another at column 3 width 1 give rows 4..6 and columns up to 4.
     */
    private CellBlock calcSubsBound(CellBlock bd) {
        int row = getRow(), col = getCol();

        if (bd == null) {
            bd = CellBlock.getNewCellBlock(row, col, row + _height, col + _width);
        } else { // 已有子区域
            if (row < bd.getRow()) {
                bd.setRow(row);
            }
            if (row + _height > bd.getRow2()) {
                bd.setRow2(row + _height);
            }
            if (col < bd.getCol()) {
                bd.setCol(col);
            }
            if (col + _width > bd.getCol2()) {
                bd.setCol2(col + _width);
            }
        }

        if (_subs != null) { // 后继
            for (int i = _subs.size() - 1; i >= 0; i--) {
                ExtProps sub = (ExtProps) _subs.get(i);
                sub.calcSubsBound(bd);
            }
        }
        return bd;
    }

    /**
     * 获得自身在扩展数组中的序号，未找到时为0
     *
     * @return int
     */
    public int getExtIndex() {
        // Searches by identity. 0 is returned both for the first entry and when the object is
        // absent or _exts is null, so callers cannot tell those cases apart.
        int index = 0;
        if (_exts != null) {
            for (int i = 0; i < _exts.length; i++) {
                if (this == _exts[i]) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 获得所有扩展数组中的对象
     *
     * @return ExtProps[]
     */
    public ExtProps[] getExts() {
        return _exts;
    }

    /**
     * 链接到前置头
     *
     * @param bYHead boolean
     */
    public void linkHead(boolean bYHead) {
        ExtProps head;

        // Registers this object in the sub list of a head it already references, without the cycle
        // check that setHead performs. It is a no-op when that head is null.
        if (null != (head = bYHead ? _yHead : _xHead)) { // 已经设置好前置头
            head.addSub(this);
        }
    }


    /**
     * 取表头，bCalc决定是否计算
     *
     * @param bYHead boolean
     * @param bCalc boolean
     * @return ExtProps
     */
    public ExtProps getHead(boolean bYHead, boolean bCalc) {
        // bYHead chooses the left head (_yHead) and false chooses the top head (_xHead). A stored
        // non-null head is returned without searching, whatever bCalc is.
        ExtProps head = bYHead ? _yHead : _xHead;

        if (head == null && bCalc) {
            if (_cell == null) { // LEFT00和TOP00
                return null;
            }

            int row = _cell.getRow(), col = _cell.getCol();
            Sheet sheet = _cell.getSheet();

            boolean follow = false; // 是否沿着前置对象的头找到头

            Sheet.ICellsIterator ci; // 所有的前趋单元格

            if (bYHead) {
                // Candidates for a left head are this row's cells in columns 0 to col-1. For a top
                // head, further down, they are this column's cells in rows 0 to row-1.
                ci = _cell.getRowObject().getCellsIterator(0, col - 1,
                        true, false);
            } else {
                ci = sheet.getCellsIterator(0, col, row - 1, col, true,
                        false);
            }

            while (ci.hasNext()) {
                Cell prevCell = ci.next();

                // A cell inside a merge that is not its first cell is replaced by the merge's
                // first cell, because only that anchor's ExtProps describes the merged region.
                if (!prevCell.isFirstMergedCell()) {
                    // 找所在合并区域的首格
                    CellBlock cb = sheet.getMergeBlock(prevCell);
                    if (cb != null) {
                        prevCell = sheet.getFirstCell(cb, false);
                    }
                }

                ExtProps prev = prevCell.getExtProps(false);
                if (prev == null) {
                    continue;
                }

                // Extensibility comes only from the cell's formula; a cell with no formula never
                // becomes a head directly.
                boolean prevCanExtend = false;
                if (prevCell.hasFormula()) {
                    // 由公式得到是否可扩展的状态
                    prevCanExtend = prevCell.getExpr().isExtensible();
                }

                // 前置对象可扩展、在本方向上包含此对象且扩展方向相符时，前置对象即为头；
                // 否则取前置对象的头
                if (!(prevCanExtend && (bYHead ? prev.containRow(this) : prev.containCol(this)))
                        || (prev.getExtensible(true) != (bYHead ? 2 : 1))) {
                    // This branch runs unless prev is extensible, contains this object along the
                    // search direction, and has the matching direction (2 for left, 1 for top). In
                    // this branch the candidate becomes prev's own stored head. An absent head or
                    // a sentinel head moves the scan on to the next cell.
                    ExtProps headOfPrev = bYHead ? prev._yHead : prev._xHead;

                    if (headOfPrev == null || headOfPrev.isCell00()) {
                        continue;
                    }

                    // 跳过会形成环的头
                    if (!isHeadOf(headOfPrev, bYHead)) {
                        // isHeadOf is true when this object already lies on the candidate's head
                        // chain, so accepting the candidate would close a loop. Setting follow
                        // makes the merge pass below check whether a closer head exists inside a
                        // merge that contains this one.
                        follow = true;
                        head = headOfPrev;
                        break;
                    }

                } else {
                    // A direct head still gets the loop check; on failure the scan continues with
                    // the next preceding cell.
                    if (!isHeadOf(prev, bYHead)) {
                        head = prev;
                        break;
                    }
                }
            }

            // 未找到头或沿前置对象的头找到时，在合并区域中找前置头
            if (head == null || follow) {
                // The merge pass runs when no head was found, or the head was reached indirectly
                // through another object's head.
                MergeBlocks merge = sheet.getMerger(false);
                if (merge != null) {
                    SortedCellBlockArray blocks;

                    if (bYHead) {
                        // For a left head these are merges touching this row to the left of the
                        // column. For a top head they are merges touching this column above the
                        // row.
                        blocks = merge.getTouchedBlocks(row, 0, row, col - 1);
                    }
                    else{
                        blocks = merge.getTouchedBlocks(0, col, row - 1, col);
                    }

                    if (blocks != null) {
                        // headRow and headCol matter only when follow is set. They then require
                        // each qualifying merge to contain the head already found, so the search
                        // can only narrow that head down.
                        int headRow = 0;
                        int headCol = 0;

                        if (follow) {
                            headRow = head.getRow();
                            headCol = head.getCol();
                        }

                        // Blocks are visited from the last index to the first, and the first match
                        // ends the loop.
                        for (int i = blocks.size() - 1; i >= 0; i--) {
                            CellBlock cb = blocks.getBlock(i);

                            // 已找到的头必须在此合并区域内
                            if ((head == null || cb.contains(headRow, headCol)) &&
                                // 扩展属性本方向相邻方向处于合并区域内
                                (bYHead ? cb.containsRow(row) : cb.containsCol(col)) &&
                                // 扩展属性本方向不属于合并区域内
                                (bYHead ? !cb.containsCol(col) : !cb.containsRow(row))) {

                                // A block qualifies when it spans this object's row (left) or
                                // column (top) without covering this object's own column or row.
                                // Its first cell's ExtProps is read without being created.
                                ExtProps prev = sheet.getCell(cb.getRow(), cb.getCol(), false).getExtProps(false);

                                if (prev != null) {
                                    boolean prevCanExtend = false;
                                    Cell prevCell = prev.getCell();

                                    if (prevCell.hasFormula()) {
                                        prevCanExtend = prevCell.getExpr().isExtensible();
                                    }

                                    // 合并区域首格可扩展且扩展方向相符，它就是头
                                    if ((prevCanExtend) &&
                                        (prev.getExtensible(true) == (bYHead ? 2 : 1))) {

                                        // Same test as the scan: an extensible formula with the
                                        // matching direction code. Containment is not required
                                        // here, because the block already spans this row or
                                        // column.
                                        head = prev;
                                        break;
                                    } else { // 否则取合并区域首格的头
                                        // Otherwise the first cell's stored head is used, if
                                        // present and not loop-forming; if not, the next block is
                                        // tried.
                                        ExtProps headOfPrev = bYHead ? prev._yHead : prev._xHead;

                                        // 跳过会形成环的头
                                        if ((headOfPrev != null) && !isHeadOf(headOfPrev, bYHead)) {
                                            head = headOfPrev;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only in calc-extend mode is the result stored; setHead turns null into the sentinel,
            // so a stored head is never null. Outside that mode the result is returned uncached,
            // with the sentinel as well when no head is found.
            if (sheet.isCalcExtend()) { // 计算扩展
                setHead(head, bYHead);
                return bYHead ? _yHead : _xHead;
            }
            if (head == null) {
                head = bYHead ? sheet.LEFT00 : sheet.TOP00;
            }
        }
        return head;
    }


    /**
     * Parses the text as an expression on this sheet. A single-cell reference makes that cell's
     * ExtProps (created if missing) the head. Every other input, including an empty string and the
     * Null named object, reaches setHead(null, …) and ends up with the sentinel for that
     * direction.
     */
    public void setHead(String headStr, boolean bYHead) {

        ExtProps head = null;

        if (!StringUtil.isEmptyString(headStr)) {
            Sheet sheet = getSheet();
            Expr expr = sheet.getExpr(null, headStr);

            if (expr.isSingleCell()) {
                CellBlockNode node = (CellBlockNode) expr.getParameters()[0];
                head = node.getFirstCell(true).getExtProps(true);
            } else if (expr.isNamedObject()) {
                IExprNode node = expr.getParameters()[0];
                if (node == NamedObjectNode.Null) {
                    head = bYHead ? sheet.LEFT00 : sheet.TOP00;
                }
            }
        }
        setHead(head, bYHead);
    }


    /**
     * 设置表头的有效引用，只负责链接，保底头关系逻辑检查不在此函数考虑
     *
     * @param head ExtProps 待设置的扩展对象的表头扩展对象
     * @param bYHead boolean
     * @return 是否设置成功
     */
    public boolean setHead(ExtProps head, boolean bYHead) {

        // Null stands for "no head" and is replaced by LEFT00 or TOP00, so a head set through this
        // method is never null.
        if (head == null) { // 设置LEFT00和TOP00
            Sheet sheet = getSheet();

            head = bYHead ? sheet.LEFT00 : sheet.TOP00;
        }

        // 此对象已是待设置头的头时不设置，避免成环
        if (isHeadOf(head, bYHead)) {
            return false;
        }

        if (bYHead) {
            _yHead = head;
        }
        else{
            _xHead = head;
        }

        // The head also gains this object as a sub, and its cached bound is cleared. The previous
        // head's sub list is not changed here.
        head.addSub(this);

        return true;
    }

    /**
     * 添加后继到此,并清除后继边界
     *
     * @param sub ExtProps
     */
    private void addSub(ExtProps sub) {
        if (_subs == null) {
            _subs = new SortedExtPropsArray();
        }

        // The cached bound is dropped because a new sub may lie outside it; getSubsBound
        // recomputes it on demand.
        _subs.insert(sub);
        _subsBound = null;
    }

    /**
     * 扩展区域高,纵向,0表明未合并
     *
     * @return int
     */
    public int getHeight() {
        return _height;
    }

    /**
     * 设置扩展区域高,纵向,0表明未合并
     *
     * @param height int
     */
    public void setHeight(int height) {
        _height = height;
    }

    /**
     * 扩展区域宽,横向,0表明未合并
     *
     * @return int
     */
    public int getWidth() {
        return _width;
    }

    /**
     * 设置扩展区域宽,横向,0表明未合并
     *
     * @param width int
     */
    public void setWidth(int width) {
        _width = width;
    }

    /**
     * 获得此区域是否可扩展
     *
     * @return boolean 不可扩展为false,扩展为true
     */
    public boolean isExtensible() {
        // Only directions 1 and 2 count. 0 (both heads present) and an uncomputed -1 give false,
        // though -1 only occurs if the computation itself failed.
        int ext = getExtensible(true);
        return (ext == 1) || (ext == 2);
    }

    /**
     * 获得扩展方向
     *
     * @param bCalc boolean
     * @return int
     */
    public int getExtensible(boolean bCalc) {
        // No left head and no top head gives 2 (vertical). No left head and a top head gives 1
        // (horizontal). A left head and no top head gives 2. Both heads give 0. Sentinels stand
        // for missing heads; this relies on getHead returning them rather than null.
        if ((_extensible == -1) && bCalc) {
            ExtProps leftHead = getHead(true, true);
            ExtProps topHead = getHead(false, true);
            Sheet sheet = getSheet();

            int extensible = 2;

            if (leftHead == sheet.LEFT00) {
                if (topHead != sheet.TOP00) {
                    extensible = 1;
                }
            } else { // 左边有前置头
                if (topHead != sheet.TOP00) {
                    extensible = 0;
                }
            }

            // Outside calc-extend mode the value is returned but not stored, so _extensible stays
            // -1 and every call recomputes it.
            if (!sheet.isCalcExtend()) {
                return extensible;
            }
            _extensible = extensible;
        }
        return _extensible;
    }

    /**
     * 设置扩展方向
     *
     * @param extensible int
     */
    public void setExtensible(int extensible) {
        // Any value other than 0, 1 or 2 resets the field to -1, which makes the next
        // getExtensible(true) recompute it.
        if ((extensible == 2) || (extensible == 1) ||
            (extensible == 0)) {
            _extensible = extensible;
        } else {
            _extensible = -1;
        }
    }

    /**
     * 获取此对象的后继
     *
     * @return SortedExtPropsArray
     */
    public SortedExtPropsArray getSubs() {
        return _subs;
    }

    /**
     * 通过扩展来源对象获得与其扩展方向对应的后继
     *
     * @param source ExtProps
     * @param bYHead boolean
     * @return ExtProps
     */
    public ExtProps getSubBySource(ExtProps source, boolean bYHead) {
        if (_subs == null) { // 无后继
            return null;
        }

        // Matching uses the argument's root source, so a copy made by extend and its original both
        // find the same sub.
        ExtProps src = source._source;

        if (!bYHead) { // 按行查找
            // For top heads the sorted lookup uses the source's row alone.
            return _subs.getSubBySourceRow(src, source.getRow());
        } else {
            int srcCol = source.getCol();
            // For left heads the sorted lookup uses this object's row and the source's column. If
            // that fails, a linear scan returns the first sub with the same source and column on
            // any row.
            ExtProps sub = _subs.getSubBySourceCol(src, getRow(), srcCol);

            if (sub != null) { // 找到了
                return sub;
            }

            // 轮询，找第一个
            int size = _subs.size();

            for (int i = 0; i < size; i++) {
                sub = (ExtProps) _subs.get(i); // 取得单个的后继
                if ((sub._source == src) && (sub.getCol() == srcCol)) {
                    return sub;
                }
            }
        }
        return null;
    }

    //////////////////// 边界处理 ///////////////////

    /**
     * 是否LEFT00或TOP00,即无关联单元格
     *
     * @return boolean
     */
    public boolean isCell00() {
        return _cell == null;
    }

    /**
     * 此区域在行方向上是否包含扩展区域
     *
     * @param sub ExtProps
     * @return boolean
     */
    public boolean containRow(ExtProps sub) {
        // Rows are inclusive. This at row 2 with _height 3 (rows 2..5) contains a sub at row 3
        // with _height 1 (rows 3..4), because 2 <= 3 and 5 >= 4. A sub starting above this row is
        // never contained.
        int row = getRow(), subRow = sub.getRow();
        if (row <= subRow) {
            return row + _height >= subRow + sub._height;
        }
        return false;
    }

    /**
     * 此区域在列方向上是否包含扩展区域
     *
     * @param sub ExtProps
     * @return boolean
     */
    public boolean containCol(ExtProps sub) {
        int col = getCol(), subCol = sub.getCol();
        if (col <= subCol) {
            return col + _width >= subCol + sub._width;
        }
        return false;
    }

    /**
     * 此区域是否为sub在该方向上的头（含sub自身）,sub为null返回false
     *
     * @param sub ExtProps
     * @param bYHead boolean
     * @return boolean
     */
    public boolean isHeadOf(ExtProps sub, boolean bYHead) {
        // Walks from sub up its chain in the given direction, counting sub itself. This only
        // terminates on acyclic chains, which setHead maintains by refusing loop-closing heads.
        for (; sub != null; sub = bYHead ? sub._yHead : sub._xHead) {
            if (this == sub) {
                return true;
            }
        }
        return false;
    }

    /**
     * 此区域是否为单元格区域首格扩展属性在该方向上的头
     *
     * @param cb CellBlockNode
     * @param direct boolean
     * @return boolean
     */
    private boolean isHeadOf(CellBlockNode cb, boolean direct) {
        // Looks at the reference's first cell only and creates neither the cell nor its ExtProps.
        // A reference with no cell or no ExtProps is treated as unrelated.
        Cell cll = cb.getFirstCell(false); // 不计算扩展属性

        if (cll != null) {
            ExtProps sub = cll.getExtProps(false); // 不计算扩展

            if (sub != null) {
                return isHeadOf(sub, direct);
            }
        }

        return false;
    }

    /**
     * 是否与另一个扩展区域有相同的行类型
     *
     * @param other ExtProps
     * @return boolean
     */
    public boolean sameRowTypeAs(ExtProps other) {
        return _cell.getRowObject().getType() ==
                other.getCell().getRowObject().getType();
    }

    /** 自身高宽增加
     * @param rowMergeInc
     * @param colMergeInc
     */
    private void expandSelf(int rowMergeInc, int colMergeInc) {

        // Sentinels have no extent and stay unchanged.
        if (_cell == null) {
            return;
        }

        _height += rowMergeInc;
        _width += colMergeInc;
    }

    /** 直接插入方式对头进行扩展
     * @param yDir
     * @param mergeInc
     */
    public void expandHead(boolean yDir, int mergeInc){

        // Zero or negative growth does nothing; extend passes 0 when extCount is 1.
        if (mergeInc <= 0) {
            return;
        }

        ExtProps head = yDir ? _yHead : _xHead, sub = this;

        // Climbs the head chain. At each level, every sibling except the branch just climbed from
        // grows when it spans this object in the expansion direction, and so does the head itself
        // unless it is a sentinel. Example: mergeInc 6 with a head at rows 2..9 containing this
        // gives rows 2..15. The loop expects every head on the chain to have a sub list, which
        // holds when links were made through setHead or linkHead.
        while (head != null) {
            // 扩展交叉
            SortedExtPropsArray headSubs = head._subs;

            int size = headSubs.size();

            for (int i = 0; i < size; i++) {
                ExtProps sibling = (ExtProps) headSubs.get(i);

                if (sibling != sub) {
                    if (yDir) { // 行扩展，检查兄弟是否包含本扩展属性
                        if(sibling.containRow(this)){
                            sibling.expandSelf(mergeInc, 0);
                        }
                    } else { // 列扩展，检查兄弟是否包含本扩展属性
                        if (sibling.containCol(this)) {
                            sibling.expandSelf(0, mergeInc);
                        }
                    }
                }
            }

            if (!head.isCell00()) {
                if (yDir) { // 行扩展
                    if (head.containRow(this)) {
                        head.expandSelf(mergeInc, 0);
                    }
                } else { // 列扩展
                    if (head.containCol(this)) {
                        head.expandSelf(0, mergeInc);
                    }
                }
            }

            sub = head; head = yDir ? head._yHead : head._xHead;
        }
    }

    /** 扩展
     * @param yDir boolean
     * @param extCount int
     */
    public void extend(boolean yDir, int extCount) {

        // 扩展区域包含后继区域边界
        CellBlock subs = getSubsBound();

        // 扩展区域范围
        int range = yDir ? subs.getHeight() : subs.getWidth();

        // range is the bound's row count (or column count). For bound rows 4..6 and extCount 4,
        // range is 3 and the copies start at rows 7, 10 and 13.
        Cell thisCell = getCell();

        Sheet sheet = getSheet();

        // The destination covers the extCount-1 extra copies directly after the bound; for the
        // example above, rows 7 to 4+12-1=15. The insert/delete action built over its range is
        // applied before any copy is written. expandHead then grows the enclosing heads by
        // range*(extCount-1), 9 rows here.
        if (extCount > 1) { // 如果需要扩展

            CellBlock cbDst;

            if (yDir) { // 行扩展,实际扩展范围,全行,向下
                cbDst = CellBlock.getNewCellBlock(subs.getRow2() + 1, 0,
                        subs.getRow() + range * extCount - 1, 16383);
            } else { // 列扩展,实际扩展范围,全列,向右
                cbDst = CellBlock.getNewCellBlock(0, subs.getCol2() + 1, CellBlock.MAX_ROW,
                        subs.getCol() + range * extCount - 1);
            }

            // The row case covers columns 0 to 16383 and the column case covers rows 0 to
            // CellBlock.MAX_ROW, so whole rows or columns are affected.
            SheetAction_InsDel sai = new SheetAction_InsDel(sheet.getRange(cbDst), true, yDir);

            sai.actionBlock(null, sheet, cbDst);
        }

        // 本地向头进行扩展
        expandHead(yDir, range * (extCount - 1));

        // Only cells inside the original bound are visited; the copies are reached through offsets
        // from these originals.
        Sheet.ICellsIterator ci;

        if (yDir) { // 行扩展
            ci = sheet.getEntireRowCellsIterator(subs.getRow(), subs.getRow2(), false, false);
        } else {
            ci = sheet.getEntireColCellsIterator(subs.getCol(), subs.getCol2(), false, false);
        }

        while (ci.hasNext()) { // each ExtProps
            // Cells without ExtProps, and ExtProps whose chain in this direction does not pass
            // through this object, are not copied.
            ExtProps sub = ci.next().getExtProps(false);

            if (sub == null) // 非扩展对象
            {
                continue;
            }

            if (!isHeadOf(sub, yDir)) {// 判断是待扩展区域的后继
                continue;
            }

            Cell subCell = sub.getCell();
            int subRow = subCell.getRow(), subCol = subCell.getCol();

            boolean hasFormula = subCell.hasFormula();
            ShareStyleAttributes subSSA = subCell.getSSA();

            // Copies along columns are fetched through the original row's Row object, which is
            // created if missing. Copies along rows come from the sheet.
            Row rowObj = yDir ? null : sheet.getRow(subRow, true);

            boolean extSelf = this == sub;
            boolean bGroup = false;
            Variant[] aValue = null;
            ExtRow[] aRow = null;
            // Only this object's own cell supplies per-copy values. It holds either an array of
            // Variants or a single ExtGroup. Either form must have at least extCount entries,
            // because index i is read for each copy.
            if (extSelf) { // 取自身值和分组
                Variant var = subCell.getValue();
                if (var.isArray()) {
                    // The first element decides whether every array element is treated as an
                    // ExtGroup.
                    aValue = (Variant[]) var.getValue();
                    bGroup = aValue[0].getValue() instanceof ExtGroup;
                } else {
                    ExtGroup group = (ExtGroup) var.getValue();
                    aValue = group.getValues();
                    aRow = group.getRows();
                }
            }

            // The sub's own head in this direction; it is computed if not yet known.
            ExtProps head = sub.getHead(yDir, true);

            int headRow = 0;
            int headCol = 0;

            // Set when that head is a real cell and lies on this object's subtree, including this
            // object itself. Each copy then needs a head shifted by the same offset rather than
            // the original one.
            boolean changeHead = (!head.isCell00() && isHeadOf(head, yDir));

            if (changeHead) {
                headRow = head.getRow();
                headCol = head.getCol();
            }

            // offset is i*range, so i = 0 is the original position and, for range 3 and extCount
            // 4, the copies sit at 3, 6 and 9.
            for (int i = 0, offset = 0; i < extCount; i++, offset += range) {
                Cell newCell; // 新扩展单元格

                if (yDir) {
                    newCell = sheet.getCell(subRow + offset, subCol, true);
                } else {
                    newCell = rowObj.getCell(subCol + offset, true);
                }

                ExtProps newProps = null;

                // 自身扩展
                if (newCell == thisCell) {
                    // Reached only for this object at offset 0. Its formula is removed and _exts
                    // is allocated so that index 0 holds this object and later indexes hold the
                    // copies.
                    newProps = sub;
                    newCell.setFormula(null);
                    _exts = new ExtProps[extCount];
                }

                if (newCell != subCell) {

                    // Every nonzero offset reaches this block. The copy cell gets an ExtProps
                    // through getExtProps(sub) and takes sub's shared style.
                    newProps = newCell.getExtProps(sub);
                    newCell.setSSA(subSSA);

                    // 重定前置头
                    if (changeHead) {
                        // The shifted head is the cell at the same offset. For example, a head at
                        // row 4 with offset 3 is taken from row 7; its ExtProps is obtained with
                        // the original head as argument. The copy is attached to it, and its
                        // other-direction head is linked. Without changeHead, both existing head
                        // references are only linked.
                        Cell newHeadCell;

                        if (yDir) {
                            newHeadCell = sheet.getCell(headRow + offset, headCol, true);
                        } else {
                            newHeadCell = sheet.getCell(headRow, headCol + offset, true);
                        }

                        ExtProps newHead = newHeadCell.getExtProps(head);
                        newProps.setHead(newHead, yDir);
                        newProps.linkHead(!yDir);
                    } else {
                        // 链接本方向的前置头
                        newProps.linkHead(yDir);
                        // 链接另一方向的前置头
                        newProps.linkHead(!yDir);
                    }
                }

                if (extSelf && (null != newProps)) { // 扩展本身

                    // For groups each copy shows the first value of group i and, unless that group
                    // is a null group, points at its first row. Otherwise it gets value i and row
                    // i, when rows exist.
                    _exts[i] = newProps;

                    if (bGroup) {
                        ExtGroup grp = (ExtGroup) aValue[i].getValue();
                        newProps.setGroup(grp); // 分组
                        newCell.setValue(grp.getValues()[0]); // 控件值
                        if (!grp.isNullGroup()) { // 分组不为空，有行序值
                            newProps.setExtRow(grp.getRows()[0]); // 分组行
                        }
                    } else {
                        newCell.setValue(aValue[i]); // 单元格值
                        if (aRow != null) { // 有行序
                            newProps.setExtRow(aRow[i]); // 行序值
                        }
                    }
                } else if (newCell != subCell) {// 非单元格自身
                    // Other subs copy the original's variable content. With a formula, relative
                    // same-sheet references under this head move by the offset, in the cell
                    // formula and in every action formula, before the cell is queued again.
                    newCell.cloneVarFrom(subCell); // 值克隆

                    if (hasFormula) { // 子扩展有公式

                        offsetExprCellBlockNode(this, newCell, newCell.getExpr(), offset, yDir);

                        // 偏移表单动作公式中的引用
                        SortedExtPropFormulasArray formulas = newProps.getFormulas(false);
                        if (formulas != null) {
                            for (int j = 0, jEnd = formulas.size(); j < jEnd; j++) {
                                SortedExtPropFormulasArray.Node node = (SortedExtPropFormulasArray.Node) formulas.get(j);
                                offsetExprCellBlockNode(this, newCell, node.getExpr(), offset, yDir);
                            }
                        }

                        newCell.setQueued(false);
                        newCell.setCalculating(false);

                        newCell.queue();
                    }
                }
            }
        }
    }

    /**
     * 以此单元格为头区域的引用调整（偏移）公式CellBlock引用后移
     *
     * @param extender
     *            偏移者
     * @param refer
     *            引用调整对象
     * @param expr
     *            公式
     * @param offset
     *            偏移量
     * @param isHRow
     *            true为按行偏移，false为按列偏移
     * @return 是否有引用被偏移调整
     */
    private boolean offsetExprCellBlockNode(ExtProps extender, Cell refer, Expr expr, int offset,
            boolean isHRow) {

        // No formula, or a formula without cell references, leaves everything unchanged and
        // returns false.
        if ((expr == null) || !expr.hasCellBlock()) {
            return false;
        }

        // Row expansion moves references down and column expansion moves them right, never both.
        int offsetY = 0, offsetX = 0;
        if (isHRow) {
            offsetY = offset;
        }
        else {
            offsetX = offset;
        }
        boolean offseted = false;

        // get Expr cell blocks and indexes
        Sheet sheet = getSheet();
        Dependents deps = sheet.getDeps();
        // A scratch array from the sheet's dependents, filled with the expression's
        // subexpressions. The count returned decides whether there is anything to scan.
        ObjectArray al = deps.getObjectArray(-1);
        if (expr.getParameters(al, false) > 0) {
            for (int i = 0, iEnd = al.size(); i < iEnd; i++) {
                Expr exp2 = (Expr) al.get(i);
                IExprNode[] nodes = exp2.getParameters();

                for (int j = nodes.length - 1; j >= 0; j--) {
                    IExprNode node = nodes[j];

                    if (node instanceof CellBlockNode) {
                        CellBlockNode cb = (CellBlockNode) node;

                        // 同表单、相对引用、有头关系
                        if (cb.getSheet() == sheet && !cb.isAbsolute() && extender.isHeadOf(cb, isHRow)) {
                            // Only references on this sheet, not absolute, whose first cell lies
                            // under extender in this direction are shifted. For example, a
                            // relative B5 under extender with offset 3 rows becomes B8. A clone is
                            // edited and written back into the parameter slot, via setDependent
                            // with refer, and the original node is left unchanged.
                            CellBlockNode cbNew = (CellBlockNode) cb.clone();
                            cbNew.setRefs(null);
                            cbNew.offset(offsetY, offsetX);
                            nodes[j] = cbNew.getSheet().setDependent(refer, cbNew);
                            offseted = true;
                        }
                    }
                }
            }
        }
        return offseted;
    }

    /**
     * 设置自身及前置对象中的当前分组/数据行
     */
    public void setCurrentGroup() {

        // Own group and row become current unconditionally.
        if (_group != null) {
            _group.getDataSet().setCurrentGroup(_group);
        }

        if (_row != null) {
            _row.getDataSet().setCurrentRow(_row);
        }

        // 纵向前趋，未设置时设置当前分组和数据行
        ExtDataSet headDataSet = null;

        // Left-chain entries only fill data sets that have no current group or row yet. Because
        // this runs after the object's own settings, those settings take precedence.
        for (ExtProps head = _yHead; head != null; head = head._yHead) {

            if (head._group != null) {
                headDataSet = head._group.getDataSet();
                if (headDataSet.getCurrentGroup() == null) {
                    headDataSet.setCurrentGroup(head._group);
                }
            }

            if (head._row != null) {
                headDataSet = head._row.getDataSet();
                if (headDataSet.getCurrentRow() == null) {
                    headDataSet.setCurrentRow(head._row);
                }
            }
        }

        // 横向前趋，设置当前分组为与已有当前分组的交集
        for (ExtProps head = _xHead; head != null; head = head._xHead) {

            // Top-chain groups narrow any current group to its intersection with the head's group.
            // The left chain has already run, so a left-head group and a top-head group over the
            // same data set combine into their intersection. Rows are only filled where none is
            // current.
            if (head._group != null) {
                ExtGroup current = head._group.getDataSet().getCurrentGroup();
                if (current != null) {
                    current = current.getDataSet().intersect(current, head._group);
                } else {
                    current = head._group;
                }
                current.getDataSet().setCurrentGroup(current);
            }

            if (head._row != null) {
                headDataSet = head._row.getDataSet();
                if (headDataSet.getCurrentRow() == null) {
                    headDataSet.setCurrentRow(head._row);
                }
            }

        }
    }
}
