/*
 * Tests three tools on files written to a temp folder. The first is the scanner that collects
 * string literals holding Chinese text from Java sources. The second writes the three locale
 * property files, and the third rewrites mapped literals into resource lookups. Sources are
 * written and read back as UTF-8.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CNScannerTest {
    @TempDir
    Path dir;

    @Test
    void scanResolvesEscapesAndSkipsCommentsCharLiteralsAndOtherText() throws Exception {
        // Char literals holding quote characters, a line comment and a block comment must not
        // start strings. String escapes, both unicode and octal, are resolved before the values
        // are compared, so \101 becomes A.
        write("A.java", "class A {\n  char q = '\"', b = '\\''; // \"注释\n"
            + "  String s = \"\\u786e\\u5b9a\" + \"说\\\"你好\\\"\\t\\101\" + \"ok\" + \"//不是注释\";\n"
            + "  /* \"注释\" */ String t = \"/*不是*/\";\n}\n");
        write("B.java", "class B { String s = \"none\"; }\n");
        write("note.txt", "\"中文\"");
        List items = new ArrayList();
        // B.java has no Chinese literal and note.txt is not a Java source, so only A.java yields
        // an item.
        CNScanner.scan(dir.toFile(), items);
        assertEquals(1, items.size());
        CNItem item = (CNItem) items.get(0);
        List<String> values = new ArrayList<>();
        for(int i = 0; i < item.getItemCount(); i++) {
            values.add(item.getItem(i).getValue());
        }
        // "ok" has no Chinese and is left out. Text that looks like a comment but sits inside a
        // string is kept.
        assertEquals(List.of("确定", "说\"你好\"\tA", "//不是注释", "/*不是*/"), values);
    }

    @Test
    void buildPropertiesEscapesWhatPropertiesReadsBackAndLeavesOutMissingTexts() throws Exception {
        // The output base uses backslashes and a dotted class name. The returned path is the zh_CN
        // file under com/a.
        String out = dir.toString().replace('/', '\\') + "\\com.a.R";
        // Each value array holds the English, simplified and traditional texts. The key contains a
        // space and =, and the values contain a leading space, #, a newline, a colon and a
        // backslash, all of which must survive Properties.load.
        String path = CNScanner.buildProperties(Map.of("a key=1", new String[]{" lead # x", "行一\n行二:\\", null},
            "b", new String[]{"B", "乙", "乙"}), out);
        assertEquals(dir.resolve("com/a/R_zh_CN.properties").toString(), path);
        assertEquals(Map.of("a key=1", "行一\n行二:\\", "b", "乙"), load("com/a/R_zh_CN.properties"));
        assertEquals(Map.of("a key=1", " lead # x", "b", "B"), load("com/a/R_en.properties"));
        // A null text is left out of its file, not written as an empty value.
        assertEquals(Map.of("b", "乙"), load("com/a/R_zh_TW.properties"));
    }

    @Test
    void reFileKeepsPresentImportsAndLineEndsAndTouchesOnlyMappedChineseLiterals() throws Exception {
        write("A.java", "package p;\r\n\r\nimport q.*;\r\nimport r.Res;\r\n\r\nclass A { String s = \"甲\" + \"乙\" + \"OK\"; }\r\n");
        // Imports that are already present are not added again, whether listed directly or covered
        // by q.*. The undotted Top is not added either. Only s.Res is added, placed after the last
        // import and keeping the file's CRLF line ends.
        CNScanner.reFile("Res.get(\"${key}\")", new String[]{"q.Base", "r.Res", "s.Res", "Top"},
            dir.resolve("A.java").toString(), dir.resolve("B.java").toString(), Map.of("甲", "k1", "OK", "k2"));
        // OK is mapped but not Chinese, and 乙 is Chinese but unmapped, so only 甲 becomes a lookup.
        assertEquals("package p;\r\n\r\nimport q.*;\r\nimport r.Res;\r\nimport s.Res;\r\n\r\n"
            + "class A { String s = Res.get(\"k1\") + \"乙\" + \"OK\"; }\r\n", read("B.java"));
    }

    private void write(String path, String text) throws Exception {
        Files.write(dir.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
    }

    private Properties load(String path) throws Exception {
        Properties p = new Properties();
        try(InputStream in = Files.newInputStream(dir.resolve(path))) {
            p.load(in);
        }
        return p;
    }
}
