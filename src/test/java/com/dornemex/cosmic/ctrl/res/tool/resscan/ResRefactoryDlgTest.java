/*
 * Tests the resource refactoring dialog end to end. Sources are written to a temp folder and
 * scanned, and the modal dialog is shown from the event thread. The test thread then clicks its
 * buttons, answers the option panes and file choosers it opens, and reads the table and the
 * written files. Clicks are queued with invokeLater because they may block in a modal dialog,
 * while reads and edits run through invokeAndWait. waitFor polls a condition on the event thread
 * until it holds, and every test disposes the dialog afterwards.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the dialog as a user would, under Xvfb, on sources written to a temp folder. */
class ResRefactoryDlgTest {
    @TempDir
    Path dir;
    /**
     * Assigned on the event thread by open and read from the test thread through edt or waitFor.
     */
    ResRefactoryDlg dlg;
    /**
     * Receives the value showDlg returns once the dialog closes. The refactor test waits for it to
     * become true.
     */
    final AtomicBoolean refactored = new AtomicBoolean();

    @AfterEach
    void close() throws Exception {
        if(dlg != null) {
            // Disposal runs on the event thread, like every other Swing call in this test.
            SwingUtilities.invokeAndWait(dlg::dispose);
        }
    }

    @Test
    void listsEachTextOnceAndEditsSortsFindsAndReportsDuplicateKeys() throws Exception {
        // The line comment, the quote char literal and the block comment must yield nothing. 确定
        // appears twice, and OK has no Chinese.
        write("src/com/a/A.java", "package com.a;\nclass A {\n  // \"注释\"\n  char c = '\"';\n"
            + "  String a = \"确定\", b = \"取消\", c2 = \"确定\", d = \"OK\"; /* \"注释\" */\n}\n");
        write("src/com/a/B.java", "package com.a;\nclass B { String s = \"简体中文\"; }\n");
        open();
        TableModel m = dlg.tblRes.getModel();
        // Each row holds the key, the simplified text, the traditional text and the English text,
        // which starts as E. Texts from both files are listed, each only once.
        assertEquals(List.of("res_1 确定 確定 E", "res_2 取消 取消 E", "res_3 简体中文 簡體中文 E"), rows());
        // Only the key and English columns can be edited.
        assertTrue(m.isCellEditable(0, 0) && m.isCellEditable(0, 3) && !m.isCellEditable(0, 1) && !m.isCellEditable(0, 2));

        edt(() -> { m.setValueAt("z_ok", 0, 0); m.setValueAt("OK", 0, 3); });
        click(dlg.jbSort);
        // Sort orders rows by key, so the renamed z_ok row moves last. waitFor is needed because
        // the click was only queued.
        waitFor(() -> rows().equals(List.of("res_2 取消 取消 E", "res_3 简体中文 簡體中文 E", "z_ok 确定 確定 OK")));

        click(dlg.jmFind);
        JOptionPane input = find(JOptionPane.class);
        // The search text is a pattern matching 確 or 取, which hits 取消 in row 0 and 確定 in row 2.
        edt(() -> { input.setInputValue("[確取]"); input.setValue(JOptionPane.OK_OPTION); });
        waitFor(() -> dlg.tblRes.getSelectedRow() == 0);
        // Find next moves to the following match, and from the last match it wraps back to the
        // first.
        click(dlg.jmFindNext);
        waitFor(() -> dlg.tblRes.getSelectedRow() == 2);
        click(dlg.jmFindNext);
        waitFor(() -> dlg.tblRes.getSelectedRow() == 0);

        edt(() -> m.setValueAt("res_2", 2, 0));
        click(dlg.jbCheck);
        // Row 2 now repeats res_2. The report gives the record count and names the duplicate with
        // its one-based row number, 3.
        assertEquals("资源记录＝3\n资源键重复：res_2  row_num=3\n==end==\n", answer(JOptionPane.OK_OPTION));
    }

    @Test
    void buildsThePropertiesFilesAndMergesExistingOnesIntoTheMatchingRows() throws Exception {
        write("src/com/a/A.java", "package com.a;\nclass A { String a = \"确定\", b = \"取消\"; }\n");
        open();
        // The field names a folder plus a dotted class name. The files are written under the
        // matching package path with _en, _zh_CN and _zh_TW suffixes.
        edt(() -> dlg.jtBosFile.setText(dir + "/out/com.a.AResource"));
        click(dlg.jbBuildRes);
        answer(JOptionPane.OK_OPTION); // the Windows "cmd /c start" fails elsewhere and says so
        assertEquals("{res_1=E, res_2=E}", load("out/com/a/AResource_en.properties").toString());
        assertEquals("{res_1=确定, res_2=取消}", load("out/com/a/AResource_zh_CN.properties").toString());
        assertEquals("{res_1=確定, res_2=取消}", load("out/com/a/AResource_zh_TW.properties").toString());

        // ok carries the same Chinese text as row res_1, and extra matches no row.
        write("old/com/a/OldResource_en.properties", "ok=OK\nextra=New\n");
        write("old/com/a/OldResource_zh_CN.properties", "ok=\\u786e\\u5b9a\nextra=\\u65b0\\u7684\n");
        write("old/com/a/OldResource_zh_TW.properties", "ok=\\u78ba\\u5b9a\nextra=\\u65b0\\u7684\n");
        edt(() -> dlg.jtBosFile.setText(dir + "/old/com.a.OldResource"));
        click(dlg.jbLoad);
        JFileChooser fc = find(JFileChooser.class);
        // The chooser is approved as it opened, without a file being picked here.
        edt(fc::approveSelection);
        assertEquals("融合完毕(2)：\n    融合键=1\n    加入键=1", answer(JOptionPane.OK_OPTION));
        // ok takes over row res_1 together with its English text, res_2 is untouched, and extra is
        // appended as a new row.
        assertEquals(List.of("ok 确定 確定 OK", "res_2 取消 取消 E", "extra 新的 新的 New"), rows());
    }

    @Test
    void mergesAPlainGbkFileWhoseNameEndsInZhTwWithoutUnderscore() throws Exception {
        write("src/com/a/A.java", "package com.a;\nclass A { String a = \"确定\"; }\n");
        open();
        Path plain = dir.resolve("Reszh_TW.properties");
        // The file holds raw GBK bytes with no escapes and has no _en or _zh_CN companion, so
        // English stays E in both rows.
        Files.write(plain, "ok=确定\nnew=新的\n".getBytes(Charset.forName("GBK")));
        click(dlg.jbLoad);
        JFileChooser fc = find(JFileChooser.class);
        edt(() -> { fc.setSelectedFile(plain.toFile()); fc.approveSelection(); });
        assertEquals("融合完毕(2)：\n    融合键=1\n    加入键=1", answer(JOptionPane.OK_OPTION));
        assertEquals(List.of("ok 确定 確定 E", "new 新的 新的 E"), rows());
    }

    @Test
    void refactorsEachLiteralIntoItsResourceLookupAndAddsTheImports() throws Exception {
        String a = "package com.a;\n\nimport java.util.List;\n\nclass A {\n"
            + "  String a = \"确定\" + \"OK\";\n  String b = \"取消\\n\";\n}\n";
        write("src/com/a/A.java", a);
        write("src/com/a/b/B.java", "package com.a.b;\nclass B { String s = \"确定\"; }\n");
        open();
        // Row 0, 确定, is renamed ok, and the resource class is AResource in package com.a under
        // src.
        edt(() -> { dlg.tblRes.getModel().setValueAt("ok", 0, 0); dlg.jtBosFile.setText(dir + "/src/com.a.AResource"); });
        click(dlg.jbRefactory);
        answer(JOptionPane.CLOSED_OPTION); // the prompt closed without an answer refactors nothing
        assertEquals(a, read("src/com/a/A.java"));
        click(dlg.jbRefactory);
        answer(JOptionPane.YES_OPTION);
        // After Yes the dialog reports success, then closes, and showDlg returns true, which
        // waitFor picks up.
        assertEquals("重构完毕！", answer(JOptionPane.OK_OPTION));
        waitFor(refactored::get);
        // A is in com.a itself, so it gets only the BaseResource import after its last import. OK
        // stays a literal, and the escaped 取消\n literal maps to res_2.
        assertEquals("package com.a;\n\nimport java.util.List;\nimport com.dornemex.cosmic.ctrl.res.BaseResource;\n\n"
            + "class A {\n  String a = AResource.getString(\"ok\") + \"OK\";\n  String b = AResource.getString(\"res_2\");\n}\n",
            read("src/com/a/A.java"));
        // B lives in a subpackage, so it also needs the com.a.AResource import. Both imports go
        // right after its package line.
        assertEquals("package com.a.b;\n\nimport com.dornemex.cosmic.ctrl.res.BaseResource;\nimport com.a.AResource;\n"
            + "class B { String s = AResource.getString(\"ok\"); }\n", read("src/com/a/b/B.java"));
    }

    private void open() throws Exception {
        // scan fills a raw list with CNItem objects, which showDlg takes as an array.
        List items = new ArrayList();
        CNScanner.scan(dir.resolve("src").toFile(), items);
        CNItem[] cis = (CNItem[]) items.toArray(new CNItem[0]);
        SwingUtilities.invokeAndWait(() -> dlg = new ResRefactoryDlg(null));
        // Shown from the event thread as ResScanFrame does: a modal dialog shown from another
        // thread nests its event loop inside whatever modal loop the event thread is in.
        SwingUtilities.invokeLater(() -> refactored.set(dlg.showDlg(dir.toString(), cis)));
        // showDlg blocks while the dialog is shown, so the test goes on as soon as the dialog is
        // visible.
        waitFor(dlg::isShowing);
    }

    private List<String> rows() {
        TableModel m = dlg.tblRes.getModel();
        List<String> rows = new ArrayList<>();
        for(int i = 0; i < m.getRowCount(); i++) {
            // Joins the four columns with spaces, so a whole table compares as one list.
            rows.add(m.getValueAt(i, 0) + " " + m.getValueAt(i, 1) + " " + m.getValueAt(i, 2) + " " + m.getValueAt(i, 3));
        }
        return rows;
    }

    /** Closes the next option pane with the given answer and returns its message. */
    private String answer(int value) throws Exception {
        JOptionPane pane = find(JOptionPane.class);
        // Setting the value makes the option pane close its dialog. The message is read once the
        // pane is hidden.
        edt(() -> pane.setValue(value));
        waitFor(() -> !pane.isShowing());
        return String.valueOf(pane.getMessage());
    }

    /** Finds a component in a newly shown window; one already answered may still be closing. */
    private <T> T find(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand the match out.
        Object[] found = new Object[1];
        waitFor(() -> {
            for(Window w : Window.getWindows()) {
                // The assignment inside the condition records the match. The main dialog is
                // skipped, and a component already in answered is passed over because its window
                // may still be showing.
                if(w != dlg && w.isShowing() && (found[0] = search(w, type)) != null && !answered.contains(found[0])) {
                    return true;
                }
            }
            return false;
        });
        // Recorded so that the next find does not return the same pane while it is still closing.
        answered.add(found[0]);
        return type.cast(found[0]);
    }

    /**
     * Compares by reference. It is static, so it keeps its entries across tests.
     */
    private static final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private static Object search(Component c, Class<?> type) {
        // Depth-first, with the root itself checked first.
        if(type.isInstance(c)) {
            return c;
        }
        if(c instanceof Container) {
            for(Component child : ((Container) c).getComponents()) {
                Object o = search(child, type);
                if(o != null) {
                    return o;
                }
            }
        }
        return null;
    }

    private static void click(AbstractButton b) {
        // The click is queued, not waited for, because a click that opens a modal dialog does not
        // return until that dialog closes.
        SwingUtilities.invokeLater(b::doClick);
    }

    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Waits up to 30 s, checking every 50 ms. The do loop tries the condition at least once
        // even if the time is already short.
        long end = System.currentTimeMillis() + 30000;
        boolean[] ok = new boolean[1];
        do {
            // The condition runs on the event thread, so Swing state is read on the thread that
            // owns it, and ok carries the result out.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
            if(ok[0]) {
                return;
            }
            Thread.sleep(50);
        } while(System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private void write(String path, String text) throws Exception {
        Files.createDirectories(dir.resolve(path).getParent());
        // Creates the package folders first and writes the source as UTF-8.
        Files.write(dir.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
    }

    private Properties load(String path) throws Exception {
        Properties p = new Properties() {
            // Sorted output, so the asserts can compare a whole file as one string whatever the
            // hash order.
            public synchronized String toString() {
                return new java.util.TreeMap<>(this).toString();
            }
        };
        // load(InputStream) reads ISO-8859-1 with unicode escapes, so the files checked here must
        // hold their Chinese as escapes.
        try(InputStream in = new FileInputStream(dir.resolve(path).toFile())) {
            p.load(in);
        }
        return p;
    }
}
