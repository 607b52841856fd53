/*
 * Checks the XML zipper. It assigns codes to element names, attribute names and attribute values,
 * and lists each one as an element named by its code whose V attribute holds the original. The
 * first test checks that many names get distinct codes, and the second that Chinese text survives
 * saving and parsing a zipped file.
 */
package com.dornemex.cosmic.ctrl.res.tool.webmine.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XbrlZipperTest {

	@Test
	void manyNamesGetDistinctCodes() throws Exception {
		StringBuilder xml = new StringBuilder("<root>");
		// Builds 200 elements named item0 to item199, each with attribute a and its own value v0
		// to v199.
		for (int i = 0; i < 200; i++) {
			xml.append("<item").append(i).append(" a=\"v").append(i).append("\"/>");
		}
		xml.append("</root>");
		String zipped = new XbrlZipper().zipXmlString(xml.toString());
		Element root = new SAXBuilder().build(new ByteArrayInputStream(zipped.getBytes(StandardCharsets.UTF_8)))
				.getRootElement();
		// The first child of the zipped root holds one element per code.
		List<?> defs = ((Element) root.getChildren().get(0)).getChildren();
		Set<String> codes = new HashSet<>();
		Set<String> originals = new HashSet<>();
		for (Object o : defs) {
			Element e = (Element) o;
			// add returns false on a repeated code, and the failure message names that code.
			assertTrue(codes.add(e.getName()), "repeated code " + e.getName());
			originals.add(e.getAttributeValue("V"));
		}
		// root, item0..199 and a as names; v0..v199 as contents
		assertEquals(402, codes.size());
		assertTrue(originals.contains("item150") && originals.contains("v199"));
	}

	@Test
	void savedFileKeepsChineseText(@TempDir File dir) throws Exception {
		XbrlZipper zip = new XbrlZipper();
		File out = new File(dir, "zip.xml");
		zip.saveFile(out.getPath(), zip.zipXmlString("<root><city>上海浦东</city></root>"));
		Element root = new SAXBuilder().build(out).getRootElement();
		// The second child of the root holds the city text, which must be intact after the file is
		// written and parsed again.
		assertEquals("上海浦东", ((Element) root.getChildren().get(1)).getText());
	}
}
