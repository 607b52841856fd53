/*
 * Runs the V1.1 upgrade window end to end. Test resources are copied into a temporary folder, the
 * frame is opened, a KDM metadata file and KDF files are chosen through its file choosers,
 * Translate is pressed, and each message box is recorded. The first test reads the written _V31
 * file back through KDF and checks the DesignedDataSource XML stored as the data source's user
 * object. The second passes a file with the wrong version and a metadata file missing a table, and
 * checks that both are reported and nothing is written.
 */
package com.dornemex.cosmic.ctrl.kdf.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dornemex.cosmic.ctrl.kdf.data.datasource.DSParam;
import com.dornemex.cosmic.ctrl.kdf.data.datasource.DataSource;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDF;
import com.dornemex.cosmic.ctrl.kdf.util.file.KDFXmlReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The upgrade tool's window driven as a user would: KDM, Add, Translate, then the message box. */
class DesignedDataUpgradeFromV1_1Test {

	/**
	 * The DesignedDataSource child elements are all looked up in the KDF reader's common
	 * namespace.
	 */
	private static final Namespace C = KDFXmlReader.NS_COMMON;

	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() throws Exception {
		// All windows are disposed after each test, so the next test's frame and dialog searches
		// find no leftovers.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void translateWritesV31WithDesignedDataSource() throws Exception {
		File kdm = copy("X_meta.xml", "X_meta.xml", null, null);
		File kdf = copy("X.kdf", "X.kdf", null, null);

		List<String> msgs = runTool(kdm, kdf);

		// The output is written beside the input, with _V31 added before the extension.
		File out = dir.resolve("X_V31.kdf").toFile();
		assertTrue(msgs.get(0).contains("successfully"), msgs.get(0));
		KDF v31 = new KDF(out.getPath(), true);
		assertEquals("3.101", v31.getVersion());
		DataSource ds = v31.getDataSources()[0];
		assertEquals("P1", ((DSParam) ds.getParams().get(0)).getColName());
		Element dds = (Element) ds.getUserObject();
		assertEquals("DesignedDataSource", dds.getName());
		assertEquals("Q1", dds.getAttributeValue("id"));
		// selfDefineSql is stored Base64-encoded and decodes as UTF-8 to the query.
		assertEquals("select FBILLNO, FAMOUNT from T_SAL_ORDER",
				new String(Base64.getDecoder().decode(dds.getAttributeValue("selfDefineSql")), StandardCharsets.UTF_8));
		Element col = (Element) dds.getChild("Columns", C).getChildren("Column", C).get(1);
		assertEquals("[订单].[FAMOUNT]", col.getChildText("Formula4Sql", C));
		assertEquals("T_BD_CUSTOMER", ((Element) dds.getChild("SubQuerys", C).getChildren().get(1)).getAttributeValue("subQueryID"));
		List<?> filters = dds.getChild("Filters", C).getChildren();
		assertEquals("[订单].[FAMOUNT] > 100", ((Element) filters.get(0)).getChildText("Formula4Sql", C));
		assertEquals("false", ((Element) filters.get(1)).getAttributeValue("active"));
		Element join = dds.getChild("Joins", C).getChild("Join", C);
		assertEquals("1", join.getAttributeValue("type"));
		assertEquals("[订单].[FCUSTNUMBER]=[客户].[FNUMBER]", join.getChildText("Formula4Sql", C));
		List<?> items = dds.getChild("Sorts", C).getChild("Sort", C).getChildren();
		assertEquals("false", ((Element) items.get(0)).getAttributeValue("desc"));
		assertEquals("true", ((Element) items.get(1)).getAttributeValue("desc"));
		assertEquals("日期", ((Element) items.get(0)).getAttributeValue("columnID"));
		assertEquals("名称", dds.getChild("Group", C).getChild("GroupItem", C).getAttributeValue("columnID"));
		Element param = dds.getChild("Params", C).getChild("Param", C);
		assertEquals("T_BD_CUSTOMER", param.getAttributeValue("subTableID"));
		assertEquals("FNUMBER", param.getAttributeValue("subColumnID"));
		assertTrue(v31.getForm("Form").getUserObject() instanceof Element);
	}

	@Test
	void wrongVersionOrMetadataMismatchIsReportedAndNotWritten() throws Exception {
		// Renaming the customer table in the metadata makes X.kdf fail its table lookup. V3.kdf
		// declares 3.101 and is rejected as not 1.1. One message per KDF is expected, in the order
		// the files were added.
		File kdm = copy("X_meta.xml", "X_meta.xml", "name=\"客户\"", "name=\"Customer\"");
		File v3 = copy("X.kdf", "V3.kdf", "version=\"1.1\"", "version=\"3.101\"");
		File x = copy("X.kdf", "X.kdf", null, null);

		List<String> msgs = runTool(kdm, v3, x);

		assertEquals(2, msgs.size());
		assertTrue(msgs.get(0).contains("Version is not 1.1"), msgs.get(0));
		assertTrue(msgs.get(1).contains("元数据文件中找不到表") && msgs.get(1).contains("translate faild"), msgs.get(1));
		assertFalse(dir.resolve("V3_V31.kdf").toFile().exists());
		assertFalse(dir.resolve("X_V31.kdf").toFile().exists());
	}

	/**
	 * Reads a resource next to this class as UTF-8, replaces every occurrence of from with to when
	 * from is non-null, and writes the result into dir under name.
	 */
	private File copy(String resource, String name, String from, String to) throws Exception {
		try (InputStream in = getClass().getResourceAsStream(resource)) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (from != null)
				text = text.replace(from, to);
			return Files.writeString(dir.resolve(name), text).toFile();
		}
	}

	/** Opens the window, chooses the KDM file and the KDF files, presses Translate; gives each message box's text. */
	private static List<String> runTool(File kdm, File... kdfs) throws Exception {
		// showFrame runs on the event thread, and the frame used afterwards is the last showing
		// one in Frame.getFrames().
		SwingUtilities.invokeAndWait(() -> new DesignedDataUpgradeFromV1_1().showFrame());
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				frame = f;
		choose(button(frame, "KDM"), kdm);
		choose(button(frame, "Add"), kdfs);
		AbstractButton tra = button(frame, "Translate");
		// Translate shows modal message boxes, so it is clicked later on the event thread. The
		// loop expects one box per KDF file and closes each one by disposing its window.
		SwingUtilities.invokeLater(tra::doClick);
		List<String> msgs = new ArrayList<>();
		for (int i = 0; i < kdfs.length; i++) {
			JOptionPane pane = waitFor(JOptionPane.class);
			msgs.add(String.valueOf(pane.getMessage()));
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		}
		return msgs;
	}

	private static void choose(AbstractButton button, File... files) throws Exception {
		// Clicks the button later, waits for the modal chooser, then selects all the files when
		// multi-selection is on and only the first otherwise. approveSelection then closes the
		// chooser.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser fc = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (fc.isMultiSelectionEnabled())
				fc.setSelectedFiles(files);
			else
				fc.setSelectedFile(files[0]);
			fc.approveSelection();
		});
	}

	private static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, text);
	}

	private static <T> T waitFor(Class<T> type) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 s, and looks only in showing windows that have
		// an owner, so the tool's own frame is skipped and only dialogs count.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getOwner() != null) {
					T t = find(w, type, null);
					if (t != null)
						return t;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static <T> T find(Component c, Class<T> type, String text) {
		// When text is given, the match is cast to AbstractButton to compare its label, so text
		// may be passed only when the type is a button type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type, text);
				if (t != null)
					return t;
			}
		return null;
	}
}
