/*
 * Covers Book, the workbook model. It checks creating books through Book.Manager, and inserting,
 * hiding, moving and removing sheets together with the change events they fire. It also covers
 * lazy sheet loading through an IBookProvider, grouped changes, values, formulas and styles, and
 * ranges over several selected sheets. The remaining tests cover sheet naming, calculation, undo
 * and redo, user objects, reference style and protection. Each test builds its own book and
 * observes it only through listeners and getters. Sheet indexes start at zero, and getCell takes
 * the row before the column.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.common.variant.ExprErr;
import com.dornemex.cosmic.ctrl.common.variant.SyntaxErrorException;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BookTest
{
    @Test
    void sheetsAreInsertedRemovedHiddenMovedAndActivatedWithEvents()
    {
        Book a = Book.Manager.getNewBook();
        Book b = Book.Manager.getNewBook();
        assertNotEquals(a.getName(), b.getName());
        // After the book named Rep exists, asking for that name again yields Rep2.
        assertEquals("Rep2", Book.Manager.getNewBook(Book.Manager.getNewBook("Rep").getName()).getName());

        // A null name with a count of 2 gives sheets named Sheet1 and Sheet2, which the later
        // assertions rely on.
        Book book = Book.Manager.getNewBook(null, 2);
        List<String> events = new ArrayList<String>();
        List<Long> sheetStates = new ArrayList<Long>();
        book.addBookChangeListener(e -> events.add(e.getType() + ":" + e.getSheet().getSheetName()));
        book.addSheetChangeListener(e -> sheetStates.add(e.getChangedStates()));

        // A sheet inserted at index 2 with the name of an existing sheet is renamed with a "(2)"
        // suffix and becomes active. The events come in order: insert, then deactivation of the
        // old active sheet, then activation of the new one.
        assertTrue(book.insertSheet(2, new Sheet(book, "Sheet1")));
        assertEquals("Sheet1(2)", book.getSheetName(2));
        assertEquals(2, book.getActiveSheetIndex());
        assertEquals(List.of("Sheet_Insert:Sheet1(2)", "Sheet_Deactive:Sheet1", "Sheet_Active:Sheet1(2)"), events);

        events.clear();
        // Hiding the active sheet moves activation back to index 1 and leaves 2 of the 3 sheets
        // visible. Unhiding it by name makes it active again.
        assertTrue(book.hideSheet(2));
        assertTrue(book.getSheet(2).isHide());
        assertEquals(1, book.getActiveSheetIndex());
        assertEquals(2, book.getVisibleSheetCount());
        assertTrue(events.contains("Sheet_Hide:Sheet1(2)"));
        assertTrue(book.unhideSheet("Sheet1(2)"));
        assertEquals(2, book.getActiveSheetIndex());

        // Exchanging indexes 0 and 2 carries the active sheet along, so the active index follows
        // it to 0.
        book.exchangeSheetIndex(0, 2);
        assertEquals("Sheet1(2)", book.getSheetName(0));
        assertEquals(0, book.getActiveSheetIndex());

        events.clear();
        // An unknown name returns false instead of throwing. The first event after a removal is
        // the removal itself.
        assertTrue(book.removeSheet("Sheet2"));
        assertFalse(book.removeSheet("none"));
        assertEquals(List.of("Sheet1(2)", "Sheet1"), List.of(book.getSheetName(0), book.getSheetName(1)));
        assertEquals("Sheet_Remove:Sheet2", events.get(0));

        // Writing a value reports Changed_Content to sheet listeners, and calc reports
        // Calculation_Finish.
        book.getSheet(0).getCell(0, 0, true).setValue(1);
        book.calc();
        assertTrue(sheetStates.contains(SheetChangeEvent.Changed_Content));
        assertTrue(sheetStates.contains(SheetChangeEvent.Calculation_Finish));
    }

    @Test
    void providerSheetsLoadOnFirstUse()
    {
        List<String> loaded = new ArrayList<String>();
        // While the book is built, only the provider's active sheet, index 1, is loaded. Sheet 0
        // stays a SheetProxy until it is looked up by ID. At that point loadSheet receives the
        // proxy's bytes, whose first byte is 0, and writes it into A1.
        Book book = Book.Manager.getNewBookWithProvider(new IBookProvider()
        {
            public int getSheetCount()
            {
                return 2;
            }

            public String getBookName()
            {
                return "Lazy";
            }

            public SheetProxy getSheetProxy(int index)
            {
                return new SheetProxy("S" + index, "id" + index, new byte[] {(byte) index}, false, false, Color.BLUE, 1);
            }

            public int getActiveSheetIndex()
            {
                return 1;
            }

            public void initBookOptions(Book book)
            {
                book.getDeps().setExtendMode(true);
            }

            public void loadSheet(Sheet sheet, byte[] zipBytes)
            {
                loaded.add(sheet.getSheetName());
                sheet.getCell(0, 0, true).setValue((int) zipBytes[0]);
            }
        });
        assertEquals(List.of("S1"), loaded);
        assertInstanceOf(SheetProxy.class, book.getISheet(0));
        // A book built from this provider has auto-calculate off, and its active sheet shows
        // formulas.
        assertFalse(book.isAutoCalculate());
        assertEquals(Book.CellDisplayMode_Formula, book.getActiveSheet().getSheetOption().getCellDisplayMode());
        assertEquals(0, book.getSheetByID("id0").getCell(0, 0, false).getValue());
        assertEquals(Color.BLUE, book.getSheet(0).getSheetOption().getTabColor());
        assertEquals(List.of("S1", "S0"), loaded);

        // A book with zero sheets has no active sheet. addSheet(null) creates Sheet1 and activates
        // it, and removing that sheet leaves no active sheet again.
        Book empty = Book.Manager.getNewBook("E", 0);
        assertNull(empty.getActiveSheet());
        assertTrue(empty.addSheet(null));
        assertEquals("Sheet1", empty.getActiveSheet().getSheetName());
        assertTrue(empty.removeSheet(0));
        assertNull(empty.getActiveSheet());
    }

    @Test
    void groupedRemovalKeepsActiveUntilEndGroup()
    {
        Book book = Book.Manager.getNewBook("G", 3);
        List<BookChangeEvent> events = new ArrayList<BookChangeEvent>();
        book.addBookChangeListener(events::add);
        // Between startGroup and endGroup every event is flagged as grouped and none activates a
        // sheet. Activation moves from the hidden sheet 0 to sheet 1 only at endGroup.
        book.startGroup();
        book.hideSheet(0);
        assertTrue(events.stream().allMatch(BookChangeEvent::isGroup));
        assertTrue(events.stream().noneMatch(BookChangeEvent::isSheetActive));
        book.endGroup();
        assertEquals(1, book.getActiveSheetIndex());
    }

    @Test
    void valuesFormulasAndStylesReadBackAndRangesCrossSelectedSheets()
    {
        Book book = Book.Manager.getNewBook("V", 3);
        Sheet s1 = book.getSheet(0);
        s1.getCell(0, 0, true).setValue("text");
        s1.getCell(1, 0, true).setValue("=A1");
        StyleAttributes sa = Styles.getEmptySA();
        sa.setBold(true);
        // Only A1:B2 turns bold. A cell created outside it, such as C3, is not bold, and cells
        // both inside and outside the range report a font size of 12.
        s1.getRange("A1:B2", false).setStyle(sa, Styles.getEmptySA());
        assertEquals("text", s1.getCell(0, 0, false).getValue());
        assertEquals("=A1", s1.getCell(1, 0, false).getFormula());
        assertTrue(s1.getCell(1, 1, false).getStyle().isBold());
        assertEquals(12, s1.getCell(1, 1, false).getStyle().getFontSize());
        assertFalse(s1.getCell(2, 2, true).getStyle().isBold());
        assertEquals(12, s1.getCell(2, 2, false).getStyle().getFontSize());

        // sheets 1 and 3 selected; A1:A2 filled on both, nothing in C1:C2 between them
        book.getSheet(2).setSelected(true);
        book.getSheet(2).getCell(1, 0, true).setValue(5);
        // The selection holds C1:C2 first and then A1:A2. With these flags the iterator yields
        // only cells that exist, sheet by sheet: A1 and A2 on Sheet1, and only A2 on Sheet3.
        s1.getSheetOption().getSelection().select(CellBlock.getNewCellBlock(0, 2, 1, 2));
        s1.getSheetOption().getSelection().addBlock(CellBlock.getNewCellBlock(0, 0, 1, 0));
        Range rg = book.getSelectionRange();
        Sheet.ICellsIterator it = book.getRangeCellsIterator(rg, false, true);
        List<Object> seen = new ArrayList<Object>();
        while (it.hasNext())
        {
            Cell c = it.next();
            seen.add(c.getSheet().getSheetName() + "!" + c.getRow());
        }
        assertEquals(List.of("Sheet1!0", "Sheet1!1", "Sheet3!1"), seen);
        assertTrue(it.hasData());
        // A Range with null blocks over the selected sheets yields no cells.
        assertFalse(book.getRangeCellsIterator(new Range(book, book.getSelectSheets(), null), false, false).hasNext());
        assertEquals("Sheet2", book.getRange("Sheet2!B3", false).getSheets().getSheet(0).getSheetName());
    }

    @Test
    void sheetNamesAndVisibleIndexRules()
    {
        Book book = Book.Manager.getNewBook("N", 3);
        String seed = "012345678901234567890123456789";
        // The seed name has 30 characters. The duplicate is cut to its first 28 before "(2)" is
        // appended, giving 31 characters.
        book.insertSheet(3, new Sheet(book, seed), false);
        book.insertSheet(4, new Sheet(book, seed), false);
        assertEquals("0123456789012345678901234567(2)", book.getSheetName(4));
        book.insertSheet(5, new Sheet(book, "Data(3)"), false);
        // An existing "Data(3)" leads to the next number, "Data(4)".
        assertEquals("Data(4)", book.getNewSheetName("Data(3)", true));
        // With six sheets in the book, the next default name is Sheet7.
        assertEquals("Sheet7", book.getNewSheetName(null, false));
        // The lookup matches regardless of case and surrounding single quotes.
        assertEquals(1, book.getSheetIndexByName("'sheet2'"));

        book.hideSheet(1);
        // A hidden sheet maps to -2. Sheet 2 becomes visible index 1, and visibleIndexToIndex maps
        // it back.
        assertEquals(-2, book.indexToVisibleIndex(1));
        assertEquals(1, book.indexToVisibleIndex(2));
        assertEquals(2, book.visibleIndexToIndex(1));
        assertFalse(book.isAllSheetSelected());
        // getSheetByName throws with the REF error code for an unknown name, while getRange
        // returns null for the same kind of name.
        SyntaxErrorException e = assertThrows(SyntaxErrorException.class, () -> book.getSheetByName("nope"));
        assertEquals(ExprErr.REF, e.getErrorCode());
        assertNull(book.getRange("nope!A1", false));
        // A columns-only address spans rows 0 to MAX_ROW and, for A:C, columns 0 to 2.
        assertEquals(CellBlock.getNewCellBlock(0, 0, CellBlock.MAX_ROW, 2), book.getRange("A:C", false).getBlock(0));
    }

    @Test
    void calcComputesFormulasAndDropsQueueWithoutAutoCalculation() throws Exception
    {
        Book book = Book.Manager.getNewBook("C", 2);
        Sheet s = book.getSheet(0);
        book.setAutoCalculate(false);
        for (int r = 0; r < 3; r++)
        {
            s.getCell(r, 0, true).setValue(r + 1);
        }
        Cell sum = s.getCell(3, 0, true);
        sum.setFormula("=SUM(A1:A3)");
        book.getSheet(1).getCell(0, 0, true).setFormula("=Sheet1!A4*2");
        s.getCell(4, 0, true).setFormula("=1/0");
        s.getCell(5, 0, true).setFormula("=NOSUCHFUNC(1)");
        assertNull(sum.getValue());
        // With auto-calculate off, setting formulas leaves their values null. calcQueue empties
        // the calculation list without computing anything, and only calc evaluates.
        book.calcQueue();
        assertEquals(0, book.getDeps().getCalcListSize());
        assertNull(sum.getValue());

        book.calc();
        // SUM gives 1+2+3 = 6, and Sheet2 doubles it to 12. Dividing by zero yields DIV0, and an
        // unknown function yields NAME.
        assertEquals(6.0, sum.getValue());
        assertEquals(12.0, book.getSheet(1).getCell(0, 0, false).getValue());
        assertEquals(new ExprErr(ExprErr.DIV0), s.getCell(4, 0, false).getValue());
        assertEquals(new ExprErr(ExprErr.NAME), s.getCell(5, 0, false).getValue());

        book.setAutoCalculate(true);
        // With auto-calculate on, setting A1 to 10 recalculates at once: 10+2+3 = 15 on Sheet1 and
        // 30 on Sheet2.
        s.getCell(0, 0, false).setValue(10);
        assertEquals(15.0, sum.getValue());
        assertEquals(30.0, book.getSheet(1).getCell(0, 0, false).getValue());
    }

    @Test
    void undoAndRedoCellEditsAndSheetChanges()
    {
        Book book = Book.Manager.getNewBook("U", 2);
        Sheet s = book.getSheet(0);
        UndoManager um = book.getUndoManager();
        Cell a1 = s.getCell(0, 0, true);
        a1.setValue(1);
        a1.setValue(2);
        // The formula is adjusted per cell: "=C1" in A1 becomes "=D2" in B2, shifted one row and
        // one column.
        s.getRange("A1:B2", false).setFormula("=C1");
        assertEquals("=D2", s.getCell(1, 1, false).getFormula());
        s.setTabColor(Color.RED);
        s.merge(CellBlock.getNewCellBlock(0, 0, 1, 1));
        // Five steps are recorded: two value edits, the range formula, the tab color and the
        // merge.
        assertEquals(5, um.getIndexOfNextAdd());
        assertTrue(s.hasMerger(s.getRange("B2", false)));
        // the undo drop-down lists the steps by these names
        assertEquals("撤销 值 A1", um.getEditAt(0).getUndoPresentationName());
        assertEquals("恢复 合并 A1:B2", um.getEditAt(4).getRedoPresentationName());

        // Undoing two steps reverts the merge and the tab color. The next undo reverts the range
        // formula, and the one after that reverts the second value edit.
        um.undoSteps(2);
        assertNull(s.getSheetOption().getTabColor());
        assertEquals(0, s.getMergeBlocks().size());
        um.undo();
        assertEquals(2, a1.getValue());
        assertNull(s.getCell(1, 1, false).getFormula());
        um.undo();
        assertEquals(1, a1.getValue());
        // Redoing three steps restores the value edit, the formula and the tab color. The merge
        // stays undone.
        um.redoSteps(3);
        assertEquals("=C1", a1.getFormula());
        assertEquals(Color.RED, s.getSheetOption().getTabColor());
        assertEquals(0, s.getMergeBlocks().size());

        book.getUndoManager().enable(false);
        a1.setValue(9);
        book.getUndoManager().enable(true);
        // The edit made while recording was disabled added no step, so the history still holds
        // five.
        assertEquals(5, um.size());
        book.getSheet(1).getCell(0, 0, true).setValue(3);
        book.removeSheet(0);
        // Removing sheet 0 after an edit on the other sheet leaves a history of one step, which
        // can still be undone.
        assertEquals(1, um.size());
        assertTrue(um.canUndo());
    }

    @Test
    void userObjectsReferenceStyleAndProtection()
    {
        Book book = Book.Manager.getNewBook("P", 1);
        // setUserObject returns the entry it replaced, or null if there was none. removeUserObject
        // returns the entry it removed.
        assertNull(book.setUserObject("k", "v1"));
        assertEquals("v1", book.setUserObject("k", "v2").getValue());
        assertEquals("v2", book.getUserObjectValue("k"));
        assertEquals("v2", book.removeUserObject("k").getValue());
        assertNull(book.getUserObject("k"));

        Cell c = book.getSheet(0).getCell(3, 2, true);
        c.setFormula("=SUM(A1:A3)+$B$1+'My Sheet'!C4&\"A1\"");
        // Both return values match the style that was in force before the call.
        assertTrue(book.setA1Style(false));
        // The cell is C4 (row 3, column 2). A1 becomes R[-3]C[-2], $B$1 becomes R1C2, and 'My
        // Sheet'!C4 is the same position, so RC. The quoted "A1" is left as text.
        assertEquals("=SUM(R[-3]C[-2]:R[-1]C[-2])+R1C2+'My Sheet'!RC&\"A1\"", c.getFormula());
        c.setFormula("=R[-1]C+R2C[1]");
        assertFalse(book.setA1Style(true));
        // Converted back from C4: R[-1]C becomes C3, and R2C[1] becomes D$2.
        assertEquals("=C3+D$2", c.getFormula());

        book.getProtection().protect("pw");
        // While the book is protected, insertSheet and hideSheet return false, and a wrong
        // password leaves the protection in place.
        assertFalse(book.insertSheet(1, null));
        assertFalse(book.hideSheet(0));
        assertFalse(book.getProtection().unprotect("bad"));
        assertTrue(book.getProtection().unprotect("pw"));
        assertTrue(book.addSheet(null));
        assertEquals(2, book.getSheetCount());
        Protection sp = book.getSheet(0).getSheetOption().getProtection(true);
        List<Boolean> changes = new ArrayList<Boolean>();
        book.addSheetPropertyChangeListener(e -> changes.add(e.isSheetProtectionChanged()));
        // Protecting with a null password turns off cell formatting and fires exactly one sheet
        // property change marked as a protection change.
        sp.protect(null);
        assertFalse(sp.allowFormattingCells());
        assertEquals(List.of(true), changes);
    }
}
