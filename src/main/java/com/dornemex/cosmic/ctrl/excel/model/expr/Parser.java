package com.dornemex.cosmic.ctrl.excel.model.expr;

import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the reference parts of formula text: sheet names, A1 block names, and the A1/R1C1
 * forms of the references inside a formula. Calculation itself is left to the evaluator.
 */
public final class Parser
{
    private static final Pattern A1_REF = Pattern.compile(
            "(?<![A-Za-z0-9_.])(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]+)(?![A-Za-z0-9_(.])");
    private static final Pattern R1C1_REF = Pattern.compile(
            "(?<![A-Za-z0-9_.])[Rr](\\[-?[0-9]+\\]|[0-9]+)?[Cc](\\[-?[0-9]+\\]|[0-9]+)?(?![A-Za-z0-9_(.\\[])");
    private static final Pattern BLOCK = Pattern.compile(
            "\\$?([A-Za-z]{1,3})?\\$?([0-9]+)?(?::\\$?([A-Za-z]{1,3})?\\$?([0-9]+)?)?");

    private Parser()
    {
    }

    /**
     * The sheet name written in a formula: trimmed, and unquoted when in single quotes
     * ('My ''data''' gives My 'data').
     */
    public static String getSheetName(String sheetName)
    {
        String s = sheetName.trim();
        if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'')
        {
            s = s.substring(1, s.length() - 1).replace("''", "'");
        }
        return s;
    }

    /**
     * Column letters for a 0-based column: 0 is A, 26 is AA.
     */
    public static String getColName(int col)
    {
        StringBuilder sb = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26)
        {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    /**
     * The 0-based column of column letters, either case.
     */
    public static int getColIndex(String letters)
    {
        int col = 0;
        for (int i = 0; i < letters.length(); i++)
        {
            col = col * 26 + (Character.toUpperCase(letters.charAt(i)) - 'A' + 1);
        }
        return col - 1;
    }

    /**
     * Reads "A1", "A1:C3", "$A$1", "A:C" (whole columns) or "1:3" (whole rows); null for other
     * text.
     */
    public static CellBlock parseBlock(String text)
    {
        Matcher m = BLOCK.matcher(text.trim());
        if (!m.matches() || (m.group(1) == null && m.group(2) == null))
        {
            return null;
        }
        boolean range = m.group(3) != null || m.group(4) != null;
        if (!range && (m.group(1) == null || m.group(2) == null))
        {
            return null;
        }
        String c1 = m.group(1), r1 = m.group(2);
        String c2 = range ? m.group(3) : c1, r2 = range ? m.group(4) : r1;
        if ((c1 == null) != (c2 == null) || (r1 == null) != (r2 == null))
        {
            return null;
        }
        int col = c1 == null ? 0 : getColIndex(c1);
        int col2 = c2 == null ? CellBlock.MAX_COL : getColIndex(c2);
        int row = r1 == null ? 0 : Integer.parseInt(r1) - 1;
        int row2 = r2 == null ? CellBlock.MAX_ROW : Integer.parseInt(r2) - 1;
        if (row < 0 || row2 < 0)
        {
            return null;
        }
        return CellBlock.getNewCellBlock(row, col, row2, col2);
    }

    /**
     * Writes the A1 references of a formula in R1C1 form, relative to the cell (row, col):
     * "=SUM(A1:A3)" in C4 gives "=SUM(R[-3]C[-2]:R[-1]C[-2])", "$A$1" gives "R1C1".
     */
    public static String toR1C1(String formula, final int row, final int col)
    {
        return replaceRefs(formula, A1_REF, new Rewriter()
        {
            public String rewrite(Matcher m)
            {
                int c = getColIndex(m.group(2));
                int r = Integer.parseInt(m.group(4)) - 1;
                return "R" + part(!m.group(3).isEmpty(), r, row) + "C" + part(!m.group(1).isEmpty(), c, col);
            }
        });
    }

    /**
     * The inverse of toR1C1.
     */
    public static String toA1(String formula, final int row, final int col)
    {
        return replaceRefs(formula, R1C1_REF, new Rewriter()
        {
            public String rewrite(Matcher m)
            {
                String rp = m.group(1), cp = m.group(2);
                boolean rAbs = rp != null && rp.charAt(0) != '[';
                boolean cAbs = cp != null && cp.charAt(0) != '[';
                int r = rAbs ? Integer.parseInt(rp) - 1 : row + offset(rp);
                int c = cAbs ? Integer.parseInt(cp) - 1 : col + offset(cp);
                if (r < 0 || c < 0)
                {
                    return "#REF!";
                }
                return (cAbs ? "$" : "") + getColName(c) + (rAbs ? "$" : "") + (r + 1);
            }
        });
    }

    private static String part(boolean abs, int index, int base)
    {
        if (abs)
        {
            return String.valueOf(index + 1);
        }
        return index == base ? "" : "[" + (index - base) + "]";
    }

    private static int offset(String p)
    {
        return p == null ? 0 : Integer.parseInt(p.substring(1, p.length() - 1));
    }

    private interface Rewriter
    {
        String rewrite(Matcher m);
    }

    /**
     * Rewrites the references outside string literals ("...") and quoted sheet names ('...').
     */
    private static String replaceRefs(String formula, Pattern p, Rewriter rw)
    {
        StringBuilder out = new StringBuilder();
        int i = 0, n = formula.length();
        while (i < n)
        {
            char q = formula.charAt(i);
            int j = i;
            if (q == '"' || q == '\'')
            {
                for (j = i + 1; j < n; j++)
                {
                    if (formula.charAt(j) == q)
                    {
                        if (j + 1 < n && formula.charAt(j + 1) == q)
                        {
                            j++;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
                j = Math.min(j + 1, n);
                out.append(formula, i, j);
            }
            else
            {
                while (j < n && formula.charAt(j) != '"' && formula.charAt(j) != '\'')
                {
                    j++;
                }
                Matcher m = p.matcher(formula.substring(i, j));
                StringBuffer sb = new StringBuffer();
                while (m.find())
                {
                    m.appendReplacement(sb, Matcher.quoteReplacement(rw.rewrite(m)));
                }
                m.appendTail(sb);
                out.append(sb);
            }
            i = j;
        }
        return out.toString();
    }

    /**
     * Moves the A1 references of a formula as cells move when the block cb is inserted (cells from
     * it on shift down, or right when not vertical) or deleted (cells after it shift back; a
     * reference into it goes to its first row or column). Only references in cb's lane move.
     */
    public static String moveRefs(String formula, final CellBlock cb, final boolean insert, final boolean vertical)
    {
        return replaceRefs(formula, A1_REF, new Rewriter()
        {
            public String rewrite(Matcher m)
            {
                int c = getColIndex(m.group(2));
                int r = Integer.parseInt(m.group(4)) - 1;
                if (vertical ? cb.containsCol(c) : cb.containsRow(r))
                {
                    int p = vertical ? r : c;
                    int start = vertical ? cb.getRow() : cb.getCol();
                    int end = vertical ? cb.getRow2() : cb.getCol2();
                    int n = end - start + 1;
                    p = insert ? (p >= start ? p + n : p) : (p > end ? p - n : Math.min(p, start));
                    if (vertical)
                    {
                        r = p;
                    }
                    else
                    {
                        c = p;
                    }
                }
                return m.group(1) + getColName(c) + m.group(3) + (r + 1);
            }
        });
    }
}
