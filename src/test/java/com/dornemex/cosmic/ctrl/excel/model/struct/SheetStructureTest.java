/*
 * Checks how Sheet.insertDelete shifts cells, formulas, merges and row and column sizes. It also
 * checks how conditional formats attach to blocks, how Range.mergeSelf joins blocks, and how often
 * the undo manager notifies its listeners. Each structural change is also undone and redone
 * through the book's undo manager, to show that the earlier layout comes back.
 * CellBlock.getNewCellBlock takes the top row, left column, bottom row and right column, in that
 * order.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Inserting and deleting cells, conditional formats and the undo history's change listener.
 */
class SheetStructureTest
{
    @Test
    void insertedAndDeletedCellsMoveWithTheFormulasThatReferToThem()
    {
        Book book = Book.Manager.getNewBook(null, 1);
        Sheet s = book.getSheet(0);
        s.getCell(0, 0, true).setValue(1);
        s.getCell(1, 0, true).setValue(2);
        s.getCell(0, 1, true).setFormula("=$A$2+A1");
        s.getCell(2, 0, true).setFormula("=SUM(A1:A2)");

        // two cells inserted in column A from row 2 on: only column A moves down
        s.insertDelete(CellBlock.getNewCellBlock(1, 0, 2, 0), true, true);
        // A2's value 2 now sits in A4. Inserting the two cells turned $A$2 into $A$4 and left A1
        // alone. The sum moved from A3 to A5, its range grew to A1:A4, and it still gives 1+2 = 3.
        assertEquals(2, s.getCell(3, 0, false).getValue());
        assertNull(s.getCell(1, 0, false));
        assertEquals("=$A$4+A1", s.getCell(0, 1, false).getFormula());
        assertEquals("=SUM(A1:A4)", s.getCell(4, 0, false).getFormula());
        assertEquals(3.0, s.getCell(4, 0, false).getValue());

        // a whole column deleted: the cells right of it move left
        s.insertDelete(CellBlock.getNewCellBlock(0, 0, CellBlock.MAX_ROW, 0), false, false);
        // The formula that was in B1 now sits in A1.
        assertEquals("=$A$4+A1", s.getCell(0, 0, false).getFormula());
        assertNull(s.getCell(3, 0, false));

        // The first undo restores column A, and the second undoes the insertion.
        book.getUndoManager().undo();
        assertEquals(2, s.getCell(3, 0, false).getValue());
        book.getUndoManager().undo();
        assertEquals(2, s.getCell(1, 0, false).getValue());
        assertEquals("=SUM(A1:A2)", s.getCell(2, 0, false).getFormula());
        book.getUndoManager().redo();
        assertEquals("=SUM(A1:A4)", s.getCell(4, 0, false).getFormula());
    }

    @Test
    void mergesAndLineSizesFollowInsertedAndDeletedLines()
    {
        Book book = Book.Manager.getNewBook(null, 1);
        Sheet s = book.getSheet(0);
        s.merge(CellBlock.getNewCellBlock(2, 1, 3, 2));
        s.merge(CellBlock.getNewCellBlock(6, 0, 7, 0));
        // Row 3 is given a height of 40, and row 5 is hidden. The next call gives column 2 a width
        // of 100.
        s.getRowSpans().setSpanAttribute(new Span(3, 3), null, 40, Boolean.TRUE, null, null, null);
        s.getRowSpans().setSpanAttribute(new Span(5, 5), null, -1, null, Boolean.TRUE, null, null);
        s.getColSpans().setSpanAttribute(new Span(2, 2), null, 100, Boolean.TRUE, null, null, null);

        // a row inserted above B3:C4: the merges, row 4's height and hidden row 6 move down
        s.insertDelete(CellBlock.getNewCellBlock(1, 0, 1, CellBlock.MAX_COL), true, true);
        // Inserting a row at index 1 moves both merges down one row. The 40 height moves from row
        // 3 to row 4, row 3 gets the default height, and the hidden row moves from 5 to 6.
        assertEquals(CellBlock.getNewCellBlock(3, 1, 4, 2), s.getMergeBlocks().getBlock(0));
        assertEquals(CellBlock.getNewCellBlock(7, 0, 8, 0), s.getMergeBlocks().getBlock(1));
        assertEquals(40, s.getRowSpans().getSize(4));
        assertEquals(s.getOriginalDefRowHeight(), s.getRowSpans().getSize(3));
        assertTrue(s.getRowSpans().isHide(6));

        // the merge's second row deleted: it shrinks to B4:C4, and the 40 high row goes
        s.insertDelete(CellBlock.getNewCellBlock(4, 0, 4, CellBlock.MAX_COL), false, true);
        // Deleting row 4 removes the merge's bottom row and the row 40 high. The merge below moves
        // up one, and the hidden row moves from 6 to 5.
        assertEquals(CellBlock.getNewCellBlock(3, 1, 3, 2), s.getMergeBlocks().getBlock(0));
        assertEquals(CellBlock.getNewCellBlock(6, 0, 7, 0), s.getMergeBlocks().getBlock(1));
        assertEquals(s.getOriginalDefRowHeight(), s.getRowSpans().getSize(4));
        assertTrue(s.getRowSpans().isHide(5));

        // column A deleted: its merge goes, B4:C4 and column C's width move left
        s.insertDelete(CellBlock.getNewCellBlock(0, 0, CellBlock.MAX_ROW, 0), false, false);
        // The merge that lay only in column A is dropped. The other merge moves to columns 0 to 1,
        // and the width of 100 moves from column 2 to column 1.
        assertEquals(1, s.getMergeBlocks().size());
        assertEquals(CellBlock.getNewCellBlock(3, 0, 3, 1), s.getMergeBlocks().getBlock(0));
        assertEquals(100, s.getColSpans().getSize(1));

        // Undoing the three changes restores the first layout, and redo applies the row insertion
        // again.
        book.getUndoManager().undoSteps(3);
        assertEquals(CellBlock.getNewCellBlock(2, 1, 3, 2), s.getMergeBlocks().getBlock(0));
        assertEquals(40, s.getRowSpans().getSize(3));
        assertEquals(100, s.getColSpans().getSize(2));
        book.getUndoManager().redo();
        assertEquals(CellBlock.getNewCellBlock(3, 1, 4, 2), s.getMergeBlocks().getBlock(0));
    }

    @Test
    void conditionalFormatsLieOverTheirBlocksUntilRemovedAndUndo()
    {
        Book book = Book.Manager.getNewBook(null, 1);
        Sheet s = book.getSheet(0);
        s.getRange("B2:B5", false).insertConditionalformatFurther(new Color[] {Color.BLUE}, 1);
        s.getRange("D1:D2", false).insertConditionalformatFurther(new Color[] {Color.RED, Color.GREEN}, 2);
        ConditionFormatFurthers cf = s.getConditionFormatFurthers();
        // Every cell of B2:B5 reports type 1. Row 5, just below the block, has no format.
        assertEquals(1, cf.get(3, 1).getType());
        assertNull(cf.get(5, 1));
        assertEquals(2, cf.get(0, 3).getType());

        SortedCellBlockArray blocks = new SortedCellBlockArray();
        blocks.insert(CellBlock.getNewCellBlock(4, 1));
        // Removing only B5 drops the whole B2:B5 format and leaves D1:D2. Undo brings it back.
        cf.removeConditionFormatFurther(s, blocks);
        assertNull(cf.get(1, 1));
        assertEquals(1, cf.size());
        book.getUndoManager().undo();
        assertEquals(1, cf.get(1, 1).getType());

        // mergeSelf joins overlapping blocks and leaves the cells unmerged
        Range r = new Range(book, s.getRange("A1", false).getSheets(),
                new Object[] {CellBlock.getNewCellBlock(0, 0, 1, 1), CellBlock.getNewCellBlock(5, 5), CellBlock.getNewCellBlock(1, 1, 2, 2)});
        // A1:B2 and B2:C3 overlap and become A1:C3, listed after F6, so two blocks remain. The
        // sheet's merge list stays empty.
        r.mergeSelf();
        assertEquals(2, r.size());
        assertEquals(CellBlock.getNewCellBlock(0, 0, 2, 2), r.getBlock(1));
        assertEquals(0, s.getMergeBlocks().size());
    }

    @Test
    void historyListenersHearEachStepOnce()
    {
        Book book = Book.Manager.getNewBook(null, 1);
        Sheet s = book.getSheet(0);
        AtomicInteger heard = new AtomicInteger();
        book.getUndoManager().addChangeListener(e -> heard.incrementAndGet());
        // Writing nine cells through one range notifies once. The single cell edit and each of the
        // two undo steps then notify once each, bringing the count to 4.
        s.getRange("A1:C3", false).setValue(5);
        assertEquals(1, heard.get());
        s.getCell(0, 0, false).setValue(6);
        book.getUndoManager().undoSteps(2);
        assertEquals(4, heard.get());
        assertFalse(book.getUndoManager().canUndo());
    }
}
