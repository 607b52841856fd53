/*
 * Builds a KDExt on the event thread whose callback returns the picked field from its bill picker,
 * opens the active cell's hyperlink dialog, and drives the dialog's first assembler, the bill tab,
 * through its two tables and four buttons. Each test gets a fresh frame and dialog: open builds
 * the frame and calls reopen, which fires the hyperlink action and collects dlg, tab, report,
 * params and buttons, and close disposes both. Helpers click and edit as a user would, all inside
 * edt. refusal and reopen poll from the test thread because the dialogs they wait for are modal.
 */
package com.dornemex.cosmic.ctrl.ext.immit.bill;


import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.ext.BasicExtCallback;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.immit.HyperLinkDialog;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.kdf.table.KDTable;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.CommonCalculableProps;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDPromptBox;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;
import com.dornemex.cosmic.ctrl.stub.bill.BillCatalogue;

/** Drives the bill tab of a cell's hyperlink dialog as a user would, under Xvfb. */
class BillHyperLinkAssemblerTest {
    /**
     * Each bill's display name is the path text after its last slash, so AR shows 应收单 and AP shows
     * 应付单.
     */
    static final BillProp AR = bill("ar_finarbill", "1001", "ar", "财务云/应收管理/应收单");
    static final BillProp AP = bill("ap_finapbill", "1002", "ap", "财务云/应付管理/应付单");

    KDExt ext;
    SpreadContext spread;
    Cell cell;
    HyperLinkDialog dlg;
    BillHyperLinkAssembler tab;
    KDTable report, params;
    List<KDWorkButton> buttons; // delete, insert, delete ID, insert ID
    BillProp picked; // what the F7 bill picker hands back

    @TempDir
    static Path config;
    static String configDir;

    @BeforeAll
    static void configFolder() {
        configDir = TrimDatabase.CONFIG_DIR; // the designer's layouts stay out of the home folder
        TrimDatabase.CONFIG_DIR = config.toString();
    }

    @AfterAll
    static void configBack() {
        TrimDatabase.CONFIG_DIR = configDir;
    }

    @BeforeEach
    void open() throws Exception {
        edt(() -> {
            // fetchBillTarget returns whatever addTarget stored in picked at the moment the
            // selector asks.
            BasicExtCallback callback = new BasicExtCallback() {
                public BillProp fetchBillTarget() {
                    return picked;
                }
            };
            callback.setBillCatalogue(new BillCatalogue());
            ext = new KDExt(callback);
            try {
                ext.refresh();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            spread = MiscUtil.getActiveSpreadContext(ext);
            // The cell at row 0, column 0 is kept so its saved hyperlink targets can be read after
            // OK.
            cell = spread.getBook().getActiveSheet().getCell(0, 0, true); // the active cell
        });
        // reopen runs outside edt because it waits from the test thread for the modal dialog.
        reopen();
    }

    @AfterEach
    void close() throws Exception {
        edt(() -> {
            // Both windows are disposed so that the next test's searches over Window.getWindows
            // find only the new dialog.
            dlg.dispose();
            ext.dispose();
        });
    }

    @Test
    void addsTwoTargetsPickedThroughF7WithIdFormulas() throws Exception {
        edt(() -> {
            addTarget(AR);
            assertEquals("应收单", report.getCell(0, 1).getValue());
            // Before its link type changes, a list target's read-only cell in column 3 does not
            // open for editing; once linkTo sets "表单", it does.
            assertFalse(report.getEditManager().editCellAt(0, 3)); // a list target is never read-only
            linkTo(0, "表单");
            assertTrue(report.getEditManager().editCellAt(0, 3));
            // The first check box in the report table is the read-only flag, and clicking it gives
            // the true seen in AR's saved description.
            find(report, KDCheckBox.class).get(0).doClick();
            addId("=A1");
            // Typing "abc" into the path cell and committing must leave AR in place, because only
            // the F7 pick sets the target.
            report.getEditManager().editCellAt(0, 0); // typed path text is rolled back
            tab._targetFetcher.setText("abc");
            tab._targetFetcher.postActionEvent();
            assertEquals(AR, report.getCell(0, 0).getValue());

            addTarget(AP); // goes before the selected row
            // A newly added target has no IDs, so the ID table is empty while it is selected.
            assertEquals(0, params.getRowCount());
            addId("=B1");
            tab.getAssembledTargets(); // fetched between edits: the edits after it still count
            addId("=B2");
            // Column 0 of the ID table numbers the rows from 1.
            assertEquals(Arrays.asList(1, 2), Arrays.asList(params.getCell(0, 0).getValue(), params.getCell(1, 0).getValue()));
            assertTrue(dlg.ok());
        });
        // The saved list comes back with AP first, because AP was inserted before AR. Each entry
        // is flattened by describe.
        List<Map<String, Object>> saved = (List<Map<String, Object>>) cell.getUserObjectValue(HyperLinkDialog.KEY_HYPERLINK_TARGETS);
        assertEquals(Arrays.asList("应付单 列表 false 1002 ap [=B1, =B2]", "应收单 表单 true 1001 ar [=A1]"),
            Arrays.asList(describe(saved.get(0)), describe(saved.get(1))));
        // Each saved target carries the "BILL_LINK:" prefix.
        assertEquals("BILL_LINK:", saved.get(0).get("HYPERLINK_PREFIX"));
    }

    @Test
    void okRefusesBadSetsAndTheSavedSetShowsAgain() throws Exception {
        edt(() -> {
            addTarget(AR);
            addId("=A1");
            addTarget(AP);
            report.getSelectManager().select(1, 0); // the selected target has an ID, the other none
        });
        // The first refusal names the target that has no ID.
        assertEquals("联查目标 [应付单] 没有配置任何单据ID！", refusal());
        edt(() -> {
            report.getSelectManager().select(0, 0);
            // After AP gets an ID, renaming row 0 to AR's name triggers the duplicate-name check,
            // which is reported against row 2.
            addId("=B1");
            rename(0, "应收单");
        });
        assertEquals("第2行的显示名称 [应收单] 与其他行重复！", refusal());
        edt(() -> rename(0, ""));
        assertEquals("第1行的显示名称不可为空！", refusal());
        edt(() -> {
            // A target linked to "表单" accepts one ID only, so adding =B2 is refused. Deleting that
            // second ID row with button 2 then lets ok() pass.
            rename(0, "应付单");
            linkTo(0, "表单");
            addId("=B2");
        });
        assertEquals("[应付单]为联查到“表单”，只能设置一条单据ID！", refusal());
        edt(() -> {
            params.getSelectManager().select(1, 1);
            buttons.get(2).doClick(); // deletes the selected ID
            assertTrue(dlg.ok());
        });

        // Reopening must show the saved set: AP first with its form link, AR with the default list
        // link, and AP's one remaining ID =B1 in column 1 of the ID table.
        reopen();
        edt(() -> {
            assertEquals(Arrays.asList(AP.getPathAlias(), "应付单", "表单", false), row(0));
            assertEquals(Arrays.asList(AR.getPathAlias(), "应收单", "列表", false), row(1));
            assertEquals(1, params.getRowCount());
            assertEquals("=B1", params.getCell(0, 1).getValue());
        });
    }

    private void addTarget(BillProp bill) {
        // Insert adds an empty target row. picked is set before showSelector so that the
        // overridden fetchBillTarget returns it, as an F7 press would.
        buttons.get(1).doClick();
        picked = bill;
        tab._targetFetcher.showSelector(); // F7 in the path cell
    }

    private void addId(String formula) {
        // Insert ID adds a row to the ID table. The first prompt box found there is its editor,
        // and posting its action commits the formula.
        buttons.get(3).doClick();
        KDPromptBox box = find(params, KDPromptBox.class).get(0);
        box.setText(formula);
        box.postActionEvent();
    }

    private void linkTo(int row, String linkTo) {
        // Editing column 2 opens a combo box editor, and selecting the item sets the link type.
        report.getEditManager().editCellAt(row, 2);
        find(report, KDComboBox.class).get(0).setSelectedItem(linkTo);
    }

    private void rename(int row, String name) {
        report.getEditManager().editCellAt(row, 1);
        // The filter keeps only a plain JTextField and skips any JTextField subclass in the table,
        // so the name cell's editor is the one used.
        JTextField field = find(report, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class).findFirst().get();
        field.setText(name);
        field.postActionEvent();
    }

    /**
     * Gives the four column values of a report row, in the form the reopen check compares.
     */
    private List<Object> row(int row) {
        List<Object> values = new ArrayList<Object>();
        for (int col = 0; col < 4; col++) {
            values.add(report.getCell(row, col).getValue());
        }
        return values;
    }

    /** OK is refused: the message shown, after closing it. */
    private String refusal() throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
        // ok() runs later on the event thread, where it blocks on its modal message box. The test
        // thread polls every 50 ms, for up to 10 s, for a showing JDialog that holds a
        // JOptionPane.
        SwingUtilities.invokeLater(() -> ok.set(dlg.ok()));
        JOptionPane[] pane = new JOptionPane[1];
        long end = System.currentTimeMillis() + 10000;
        while (pane[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                        pane[0] = find(w, JOptionPane.class).get(0);
                    }
                }
            });
        }
        assertTrue(pane[0] != null, "no message shown");
        String message = String.valueOf(pane[0].getMessage());
        // Answering OK lets ok() return. The loop below waits for its result, which must be false.
        edt(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        while (ok.get() == null) {
            Thread.sleep(20);
        }
        assertFalse(ok.get());
        return message;
    }

    /** The designer's hyperlink action opens the dialog for the active cell. */
    private void reopen() throws Exception {
        // The action shows a modal dialog, so it is fired with invokeLater. The loop polls every
        // 50 ms, for up to 10 s, until a showing HyperLinkDialog is found; a dialog from an
        // earlier open is no longer showing, so the loop waits for the new one.
        SwingUtilities.invokeLater(() -> spread.getActionManager().getAction("Show_Hyperlink_Wizzard")
            .actionPerformed(new ActionEvent(spread, ActionEvent.ACTION_PERFORMED, null)));
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof HyperLinkDialog && w.isShowing()) {
                        dlg = (HyperLinkDialog) w;
                    }
                }
            });
        } while ((dlg == null || !dlg.isShowing()) && System.currentTimeMillis() < end);
        edt(() -> {
            // The bill tab is the first assembler. Its first KDTable is the target list and its
            // second is the ID list, and the buttons come in the order noted on the field.
            tab = (BillHyperLinkAssembler) dlg.getAssemblers().get(0);
            List<KDTable> tables = find(tab, KDTable.class);
            report = tables.get(0);
            params = tables.get(1);
            buttons = find(tab, KDWorkButton.class);
        });
    }

    /**
     * Joins the name, link type, read-only flag, ID, app ID and ID formulas into one line, e.g.
     * "应收单 表单 true 1001 ar [=A1]".
     */
    private static String describe(Map<String, Object> target) {
        List<String> ids = new ArrayList<String>();
        for (CommonCalculableProps id : (CommonCalculableProps[]) target.get(BillHyperLinkAssembler.UI_ID_LIST)) {
            ids.add(id.getFormula());
        }
        return target.get("DISPLAY_NAME") + " " + target.get(BillHyperLinkAssembler.UI_LINK_TO) + " "
            + target.get(BillHyperLinkAssembler.UI_READ_ONLY) + " " + target.get(BillHyperLinkAssembler.UI_ID) + " "
            + target.get(BillHyperLinkAssembler.UI_APPID) + " " + ids;
    }

    private static BillProp bill(String fid, String id, String appId, String path) {
        // With no slash in the path, lastIndexOf gives -1 and the whole path becomes the name.
        BillProp bill = new BillProp(fid, id, path.substring(path.lastIndexOf('/') + 1));
        bill.setAppId(appId);
        bill.setPathAlias(path);
        return bill;
    }

    /**
     * Collects every descendant of the type in depth-first order, not counting the container
     * itself; callers depend on this order through get(0) and get(1).
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    /**
     * invokeAndWait cannot be called from the event thread itself, so every caller here runs on
     * the test thread.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
