/*
 * Rewrites Java sources so their Chinese string literals become resource lookups. scan walks a
 * folder tree and collects the unescaped Chinese literal texts of each file. buildProperties
 * writes key-to-text files for English, simplified and traditional Chinese. reFile replaces each
 * literal whose text has a key with a call built from a method template, then adds imports. All
 * three rely on literals() to locate quoted strings and on unescape() to compare texts as they
 * read at run time, so a scanned text and the text replaced later agree.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Finds the string literals holding Chinese text in Java sources (read and written as UTF-8),
 * writes the resource .properties files for them and rewrites the sources to fetch each text by
 * its resource key.
 */
public class CNScanner {
    /**
     * Matches a whole import line, including any trailing comment and its newline, so the match
     * end is the start of the next line.
     */
    private static final Pattern IMPORT = Pattern.compile("^[ \\t]*import\\s+[\\w.]+(\\.\\*)?\\s*;[^\\n]*\\n?", Pattern.MULTILINE);
    /**
     * Group 1 is the package name; the match ends at the start of the line after the package
     * statement.
     */
    private static final Pattern PACKAGE = Pattern.compile("^[ \\t]*package\\s+([\\w.]+)\\s*;[^\\n]*\\n?", Pattern.MULTILINE);

    /**
     * Scans the .java files under root (or root itself), in name order, and adds a CNItem to
     * items for each file that holds a Chinese literal.
     */
    public static void scan(File root, List items) throws IOException {
        if(root.isDirectory()) {
            File[] files = root.listFiles();
            // Sorting makes the order of the collected items repeatable.
            Arrays.sort(files);
            for(int i = 0; i < files.length; i++) {
                scan(files[i], items);
            }
        } else if(root.getName().endsWith(".java")) {
            String src = read(root.getPath());
            List found = new ArrayList();
            for(int[] lit : literals(src)) {
                String value = unescape(src.substring(lit[0] + 1, lit[1] - 1));
                if(hasChinese(value)) {
                    found.add(new ItemEntity(value));
                }
            }
            // Files without Chinese literals are left out, so every CNItem holds at least one
            // item.
            if(!found.isEmpty()) {
                items.add(new CNItem(root.getPath(), found));
            }
        }
    }

    /**
     * Reads in, replaces each Chinese literal whose text is a key of textToKey by method with
     * "${key}" replaced by the text's resource key, adds the imports the file lacks and writes the
     * result to out. Names outside any package cannot be imported and are skipped.
     */
    public static void reFile(String method, String[] imports, String in, String out, Map textToKey) throws Exception {
        String src = read(in);
        StringBuilder sb = new StringBuilder(src.length());
        int last = 0;
        for(int[] lit : literals(src)) {
            String value = unescape(src.substring(lit[0] + 1, lit[1] - 1));
            // Lookups use the unescaped text, so textToKey must be keyed by the same values scan
            // collected.
            String key = (String) textToKey.get(value);
            if(key != null && hasChinese(value)) {
                // Copies the source up to the literal's opening quote, then the template with the
                // key filled in; for example, method Res.get("${key}") with key a1 puts
                // Res.get("a1") where the literal was.
                sb.append(src, last, lit[0]).append(method.replace("${key}", key));
                last = lit[1];
            }
        }
        // last moves past 0 only when a literal was replaced, so an untouched file is written as
        // it was read, with no imports added.
        if(last > 0) {
            sb.append(src.substring(last));
            src = addImports(sb.toString(), imports);
        }
        // The source is fully read before writing, so out may name the same file as in; the output
        // is always UTF-8.
        Files.write(new File(out).toPath(), src.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes out_en, out_zh_CN and out_zh_TW .properties (ISO-8859-1 with \\u escapes, keys in
     * order) from resMap (key → {en, zh_CN, zh_TW}); a null text leaves its key out of that file.
     * out is "folder/package.Class" (either separator); the package becomes folders under the
     * folder. Returns the path of the _zh_CN file.
     */
    public static String buildProperties(Map resMap, String out) throws Exception {
        // Either separator may split the folder from the name, and with no separator the path is
        // relative to the working folder. Example: "out/com.a.Msg" gives the base out/com/a/Msg
        // and files such as out/com/a/Msg_en.properties.
        int sep = Math.max(out.lastIndexOf('/'), out.lastIndexOf('\\'));
        String name = out.substring(sep + 1).replace('.', File.separatorChar);
        File base = sep < 0 ? new File(name) : new File(FilenameUtils.separatorsToSystem(out.substring(0, sep + 1)), name);
        if(base.getParentFile() != null) {
            base.getParentFile().mkdirs();
        }
        // TreeMap sorts the keys so every file lists them in the same order; the keys must be
        // mutually comparable, as Strings are.
        Map sorted = new TreeMap(resMap);
        String[] langs = {"en", "zh_CN", "zh_TW"};
        for(int l = 0; l < langs.length; l++) {
            StringBuilder sb = new StringBuilder();
            for(Object o : sorted.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Index l picks the text from the value array in the order of langs, so each array
                // needs three entries.
                String text = ((String[]) entry.getValue())[l];
                if(text != null) {
                    sb.append(escape((String) entry.getKey(), true)).append('=').append(escape(text, false)).append('\n');
                }
            }
            Files.write(new File(base.getPath() + '_' + langs[l] + ".properties").toPath(),
                sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return base.getPath() + "_zh_CN.properties";
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    static boolean hasChinese(String text) {
        // Tests each code point's script, so ideographs outside the basic plane count too, while
        // punctuation alone does not.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    /**
     * The {start, end} of each string literal in src, quotes included, skipping comments and
     * char literals.
     */
    static List<int[]> literals(String src) {
        List<int[]> found = new ArrayList<>();
        int n = src.length();
        int i = 0;
        while(i < n) {
            char c = src.charAt(i);
            // A line comment jumps to its newline; when no newline follows, the scan stops.
            if(c == '/' && i + 1 < n && src.charAt(i + 1) == '/') {
                i = src.indexOf('\n', i);
                if(i < 0) {
                    break;
                }
            } else if(c == '/' && i + 1 < n && src.charAt(i + 1) == '*') {
                int end = src.indexOf("*/", i + 2);
                // An unclosed block comment consumes the rest of the source.
                i = end < 0 ? n : end + 2;
            } else if(c == '\'' || c == '"') {
                int j = i + 1;
                // A backslash skips the next character, so an escaped quote does not end the
                // literal; a newline ends an unclosed one.
                while(j < n && src.charAt(j) != c && src.charAt(j) != '\n') {
                    j += src.charAt(j) == '\\' ? 2 : 1;
                }
                // Steps past the closing quote, clamped to the source end; for example, "ab"
                // starting at 10 yields {10, 14}.
                j = Math.min(j + 1, n);
                if(c == '"') {
                    // Char literals are stepped over but not recorded, so '"' does not open a
                    // string.
                    found.add(new int[]{i, j});
                }
                i = j;
            } else {
                i++;
            }
        }
        return found;
    }

    /** Resolves the Java escapes of a literal's body. */
    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A lone trailing backslash is kept as it is.
            if(c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            int k = "btnfr".indexOf(c);
            if(k >= 0) {
                sb.append("\b\t\n\f\r".charAt(k));
            } else if(c == 'u') {
                // Java allows several u's in one unicode escape; four hex digits follow them, and
                // i += 3 leaves i on the last digit for the loop's increment.
                while(s.charAt(i) == 'u') {
                    i++;
                }
                sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 3;
            } else if(c >= '0' && c <= '7') {
                int end = i + 1;
                // An octal escape takes up to three digits when the first is 0 to 3 and up to two
                // otherwise; for example, \\101 reads three digits, while \\477 reads \\47 and
                // leaves 7 as plain text.
                int max = c <= '3' ? i + 3 : i + 2;
                while(end < max && end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '7') {
                    end++;
                }
                sb.append((char) Integer.parseInt(s.substring(i, end), 8));
                i = end - 1;
            } else {
                // Any other escaped character, such as a quote or backslash, gives the character
                // itself.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes text as java.util.Properties reads it from an ISO-8859-1 file. */
    private static String escape(String text, boolean key) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Backslash and control characters get their letter escapes, which Properties.load
            // reads back.
            int k = "\\\t\n\r\f".indexOf(c);
            if(k >= 0) {
                sb.append('\\').append("\\tnrf".charAt(k));
            } else if("=:#!".indexOf(c) >= 0 || (c == ' ' && (key || i == 0))) {
                sb.append('\\').append(c);
            } else if(c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Adds "import X;" for each name the source does not import yet, after its last import or
     * else after its package line.
     */
    private static String addImports(String src, String[] imports) {
        Matcher pm = PACKAGE.matcher(src);
        String pkg = pm.find() ? pm.group(1) : "";
        // find(0) resets the matcher; without a package line, new imports go at the very start.
        int at = pm.find(0) ? pm.end() : 0;
        boolean imported = false;
        Matcher im = IMPORT.matcher(src);
        // The last import found wins, so new imports follow the existing block.
        while(im.find()) {
            at = im.end();
            imported = true;
        }
        String nl = src.contains("\r\n") ? "\r\n" : "\n";
        StringBuilder add = new StringBuilder();
        for(int i = 0; i < imports.length; i++) {
            String name = imports[i];
            int dot = name == null ? -1 : name.lastIndexOf('.');
            // A name is skipped when it has no dot, lies in the file's own package, is already
            // imported alone or through its package's wildcard, or is already queued; for example,
            // com.a.Res is skipped when the file has import com.a.*;.
            if(dot < 0 || name.substring(0, dot).equals(pkg)
                || Pattern.compile("^[ \\t]*import\\s+(" + Pattern.quote(name) + "|" + Pattern.quote(name.substring(0, dot))
                    + "\\s*\\.\\s*\\*)\\s*;", Pattern.MULTILINE).matcher(src).find()
                || add.indexOf("import " + name + ";") >= 0) {
                continue;
            }
            add.append("import ").append(name).append(';').append(nl);
        }
        // With a package line but no imports, a blank line separates the package from the new
        // imports.
        if(add.length() > 0 && at > 0 && !imported) {
            add.insert(0, nl);
        }
        // A package or import line at the end of the file without a newline gets one before the
        // added text.
        if(at > 0 && src.charAt(at - 1) != '\n') {
            add.insert(0, nl);
        }
        return src.substring(0, at) + add + src.substring(at);
    }
}
