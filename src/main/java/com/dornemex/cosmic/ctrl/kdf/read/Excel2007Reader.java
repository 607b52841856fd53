/*
 * Converts an .xlsx workbook into a KDSBook by streaming each worksheet's XML through one SAX
 * parser. XlsxContentHander routes every element to the handler registered for its tag name.
 * CellHandler fills cells, row heights, column widths, merges and formulas, and expands shared
 * formulas from the group's first cell. ConditionalFormatHandler, ConditionHandler, FormulaHandler
 * and DataValidationHandler assemble conditional formats and validations through the tempCache
 * map. The style helpers translate POI cell styles and differential formats into StyleAttributes,
 * several of them setting a value only when it differs from the default shared style. All handlers
 * share the reader's fields, so the sheets are parsed one after another on one instance.
 */
package com.dornemex.cosmic.ctrl.kdf.read;

import com.dornemex.cosmic.ctrl.common.util.ArrayUtil;
import com.dornemex.cosmic.ctrl.common.util.ColorUtil;
import com.dornemex.cosmic.ctrl.common.util.NumberUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetBaseMath;
import com.dornemex.cosmic.ctrl.excel.model.struct.cformat.ConditionalFormatVO;
import com.dornemex.cosmic.ctrl.excel.model.struct.cformat.util.Condition;
import com.dornemex.cosmic.ctrl.excel.model.struct.cformat.util.ConditionVO;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.util.MessagedValidateVO;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.kdf.excel.wrapper.CompareOnOperatorMapping;
import com.dornemex.cosmic.ctrl.kdf.kds.ICells;
import com.dornemex.cosmic.ctrl.kdf.kds.KDSBook;
import com.dornemex.cosmic.ctrl.kdf.kds.KDSCell;
import com.dornemex.cosmic.ctrl.kdf.kds.KDSSheet;
import com.dornemex.cosmic.ctrl.kdf.util.POIUtil;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleUtil;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.util.StringUtils;

import java.awt.Color;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.apache.poi.xssf.model.SharedStrings;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellAlignment;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDxf;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STPatternType;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Excel2007Reader {

    private static final Logger logger = Logger.getLogger(Excel2007Reader.class);

    /**
     * Book built by the current parse call; each call to parse(String) replaces it with a new one.
     */
    private KDSBook book = null;

    /**
     * Sheet being filled right now; parserSheet sets it before parsing each worksheet stream, and
     * every handler writes into it.
     */
    private KDSSheet kdSheet = null;

    /**
     * Height in points from the sheetFormatPr element, applied to each row element that has no ht
     * attribute.
     */
    private float defaultRowHeight = 0;

    /**
     * Width from the most recent col element, in the sheet's own width units, converted to
     * millimetres when stored.
     */
    private float defaultColWidth = 0;

    /**
     * Shared string table handed to fetchSheetParser; a cell of type "s" holds an index into it as
     * its v text.
     */
    private SharedStrings sst;

    /**
     * Text received since the latest start element seen by CellHandler; each CellHandler start
     * resets it, so at the end of a v or f element it holds that element's text.
     */
    private String lastContents;

    /**
     * True from the start of a cell with t="s" until the next cell starts.
     */
    private boolean nextIsString;

    /**
     * Zero-based row of the row element being read, taken from its one-based r attribute.
     */
    private int curRow = 0;

    /**
     * Zero-based column of the current cell, taken from the letters of its reference.
     */
    private int curCol = 0;

    /**
     * Workbook styles, used to resolve a cell's s index and a conditional rule's dxfId.
     */
    public StylesTable stylesTable;

    /**
     * The s attribute of the current cell, a decimal index into stylesTable, or null when the cell
     * has none; reset after each cell.
     */
    private String stylesIndex; // 单元格样式索引

    /**
     * Formula text for the current cell after conversion or shared formula expansion; null for
     * cells without one.
     */
    private String formula; // 公式

    private boolean nextIsBoolean;

    /**
     * Type code put on the current cell: 1 after a shared string lookup, 2 for a formula, 4 for a
     * boolean, 0 otherwise. A later step in the same cell overrides an earlier one, and the code
     * returns to 0 after each cell.
     */
    private short type = 0;

    /**
     * Marker that convertFormula removes from every formula, wherever it occurs.
     */
    public final static String NULL_FORMULA = "ATTR(semiVolatile)"; // 后端需要把公式中的此字符串给去掉,否则解析会有错！！

    /**
     * Used as a regular expression, this matches a backslash followed by a single quote.
     */
    public final static String KD_SINGLE_COMMA = "\\\\'";

    /**
     * Plain single quote, which convertFormulaSpecialString turns into a double quote.
     */
    public final static String KD_DOUBLE_COMMA = "'";

    /**
     * Placeholder that holds escaped single quotes while the plain ones are turned into double
     * quotes.
     */
    public final static String KD_EXCHANGE_COMMA = "KD_EXCHANGE_COMMA";

    /**
     * Marker whose presence makes convertFormula split the text into a formula part and a value
     * part.
     */
    public static final String KD_FORMULA_SPLIT = "_@_";


    /**
     * Value for the current cell: the trimmed v text, turned into date or number text by the
     * cell's style, or the value part of a split formula; null again after each cell.
     */
    private Object value = null;

    /**
     * Palette from Integer index to HSSFColor; every getAWTColor lookup goes through it.
     */
    private Map colors;

    /**
     * Cache from style index string to converted StyleAttributes, so each cell style is converted
     * once per sheet; cleared at the end of sheetData and also used by ConditionHandler.
     */
    private Map styles;

    /**
     * For the current sheet, maps a shared group's si to the Parser of the group's first formula;
     * set to null after each sheet and rebuilt when a shared formula appears.
     */
    private Map sharedFormulas;

    /**
     * Maps si to formula text for groups whose first formula carried the split marker; followers
     * in such a group copy this text unchanged.
     */
    private Map sameFormulas;

    /**
     * si of the latest shared f element.
     */
    private String sharedIdentity;

    /**
     * True while the current f element starts a shared group, that is, has a non-empty ref.
     */
    private boolean hasBeenShared;

    /**
     * True while the current f element follows a shared group: it has an si but no ref, so its
     * text is rebuilt from the group.
     */
    private boolean hasShared;

    /**
     * A1-style reference of the current cell, such as "C7".
     */
    private String curCell;

    /**
     * Maps si to the reference of the cell holding the group's first formula, the base from which
     * followers' references are shifted.
     */
    private Map srcCells;

    /**
     * Parameter key whose value is read into importFormula.
     */
    public final static String EXPORT_FORMULA = "EXPORT_FORMULA";

    /**
     * Parameter key whose value is read into importFormat.
     */
    public final static String IMPORT_FORMAT = "IMPORT_FORMAT";

    /**
     * Parameter key whose value is read into importStyle.
     */
    public final static String IMPORT_STYLE = "IMPORT_STYLE";

    /**
     * When false, f elements are ignored and cells get no formulas.
     */
    private boolean importFormula = true;

    /**
     * When false, number formats are not copied into cell styles.
     */
    private boolean importFormat = true;

    /**
     * When false, font, alignment, protection, border and fill are skipped, though number formats
     * can still be copied.
     */
    private boolean importStyle = true;

    public Excel2007Reader() {
        // The palette map is keyed by Integer index.
        colors = HSSFColor.getIndexHash();
        styles = new HashMap();
        sharedFormulas = new HashMap();
        sameFormulas = new HashMap();
        srcCells = new HashMap();
    }

    /**
     * tempCache key for the conditional format being built.
     */
    private static String currentConditionalFormating = "conditionalFormatting"; // 当前正在解析的ConditionalFormatVO

    /**
     * tempCache key for the list of rules in that format.
     */
    private static String currentRule = "rule"; // 当前正在解析的ConditionVO

    /**
     * tempCache key for the list of rule styles, kept parallel to the rule list.
     */
    private static String currentDxfId = "dxfId"; // 当前正在解析的Style

    /**
     * tempCache key for the formulas collected by FormulaHandler since the last clear.
     */
    private static String currentFormula = "formula";

    /**
     * tempCache key for the data validation being built.
     */
    private static String currentDataValidation = "dataValidation"; // 当前正在解析的MessagedValidate

    /**
     * Hand-off area between nested handlers: a parent's start puts an object here, child handlers
     * add to lists here, and the parent's end reads the entries and clears the lists.
     */
    private Map<String, Object> tempCache = new HashMap<String, Object>();

    public KDSBook parse(String fileName, HashMap parameter)
            throws Exception {
        // A flag keeps its current value when its key is missing or empty. Any other text gives
        // true only for "true" in any letter case. The flags stay set for later parse calls on the
        // same instance.
        String sImportFormula = (String) parameter.get(EXPORT_FORMULA);
        if (!StringUtil.isEmptyString(sImportFormula)) {
            importFormula = Boolean.parseBoolean(sImportFormula);
        }
        String sImportFormat = (String) parameter.get(IMPORT_FORMAT);
        if (!StringUtil.isEmptyString(sImportFormat)) {
            importFormat = Boolean.parseBoolean(sImportFormat);
        }
        String sImportStyle = (String) parameter.get(IMPORT_STYLE);
        if (!StringUtil.isEmptyString(sImportStyle)) {
            importStyle = Boolean.parseBoolean(sImportStyle);
        }
        return parse(fileName);
    }

    public KDSBook parse(String filename)
            throws Exception {
        // Each call starts a new book; the one parser built below is reused for every worksheet.
        book = new KDSBook("aa");
        OPCPackage pkg = null;
        try {
            // Opened read-only; the finally block closes the package whether parsing succeeds or
            // throws.
            pkg = OPCPackage.open(filename, PackageAccess.READ);
            XSSFReader reader = new XSSFReader(pkg);
            // Local variable only; fetchSheetParser stores it in the field used by CellHandler.
            SharedStrings sst = reader.getSharedStringsTable();
            stylesTable = reader.getStylesTable();
            XMLReader parser = fetchSheetParser(sst);
            // The iterator yields worksheets in workbook order, each as a stream of its XML.
            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            while (sheets.hasNext()) {
                parserSheet(parser, sheets);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (null != pkg) {
                pkg.close();
            }
        }
        return book;
    }

    private void parserSheet(XMLReader parser, XSSFReader.SheetIterator sheets)
            throws Exception {
        // next() must run before getSheetName, which names the sheet last returned by next.
        InputStream sheet = sheets.next();
        try {
            kdSheet = new KDSSheet(book, sheets.getSheetName());
            book.addSheet(null, kdSheet);
            InputSource sheetSource = new InputSource(sheet);
            parser.parse(sheetSource);

            // Dropping the maps keeps shared formula groups of this sheet out of the next one;
            // CellHandler creates new maps at the next shared formula.
            sharedFormulas = null;
            sameFormulas = null;
            srcCells = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The stream is closed even when parsing throws.
            if (null != sheet) {
                sheet.close();
            }
        }
    }

    public XMLReader fetchSheetParser(SharedStrings sst)
            throws SAXException {
        // Requests the Xerces SAX parser by class name; the feature set below makes it reject any
        // document with a DOCTYPE declaration.
        XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        this.sst = sst;
        // One CellHandler serves all the cell-related tags because they share cell state. Tags are
        // matched by qualified name, so a prefixed tag such as "x:c" would fall to the default
        // handler.
        XlsxContentHander contentHander = new XlsxContentHander();
        CellHandler cellHandler = new CellHandler();
        contentHander.registerHandler("c", cellHandler);
        contentHander.registerHandler("v", cellHandler);
        contentHander.registerHandler("f", cellHandler);
        contentHander.registerHandler("sheetFormatPr", cellHandler);
        contentHander.registerHandler("col", cellHandler);
        contentHander.registerHandler("row", cellHandler);
        contentHander.registerHandler("mergeCell", cellHandler);
        contentHander.registerHandler("sheetData", cellHandler);
        contentHander.registerHandler("conditionalFormatting", new ConditionalFormatHandler());
        contentHander.registerHandler("cfRule", new ConditionHandler());
        // Each formula tag gets its own FormulaHandler because it buffers text; all of them append
        // to the same list in tempCache, which the enclosing cfRule or dataValidation handler
        // reads.
        contentHander.registerHandler("formula", new FormulaHandler());
        contentHander.registerHandler("formula1", new FormulaHandler());
        contentHander.registerHandler("formula2", new FormulaHandler());
        contentHander.registerHandler("dataValidation", new DataValidationHandler());
        parser.setContentHandler(contentHander);
        return parser;
    }

    // 在kdc中处理合并单元格
    private void parseMergeCell(String[] mergeCellStrs) {
        // "B2:D5" splits into zero-based ends: stripping letters gives row 2 - 1 = 1 and
        // calCellColumn("B") - 1 = 1, so the merge spans rows 1 to 4 and columns 1 to 3.
        int firstRow = Integer.parseInt(mergeCellStrs[0].replaceAll("[A-Z]", "")) - 1;
        int firstCol = calCellColumn(mergeCellStrs[0]) - 1;
        int lastRow = Integer.parseInt(mergeCellStrs[1].replaceAll("[A-Z]", "")) - 1;
        int lastCol = calCellColumn(mergeCellStrs[1]) - 1;
        kdSheet.getMerges().addMerge(firstRow, firstCol, lastRow, lastCol);
    }

    private String calFormula(Parser parser, String srcCell, String cellPos) {
        // Rewrites the group's first formula for the current cell by moving each reference by the
        // distance from the source cell to curRow and curCol. Example: source B2 (row 1, col 1)
        // and current cell B4 (row 3, col 1) give offsetX 0 and offsetY 2, so a reference at row
        // 0, col 0 moves to row 2, col 0. curRow and curCol must already point at the current
        // cell.
        String tempFormula = parser.getFormula();
        int srcCol = calCellColumn(srcCell) - 1;
        int srcRow = Integer.parseInt(srcCell.replaceAll("[A-Z]", "").trim()) - 1;
        int offsetX = curCol - srcCol;
        int offsetY = curRow - srcRow;
        ObjectArray parametersArray = parser.getParameters();
        Parameter parameter = null;
        StringBuilder sb = new StringBuilder(tempFormula);
        StringBuffer temp = null;
        // Token positions refer to the unchanged text, so offsetLength adds up how much earlier
        // replacements grew or shrank the builder. Replacing a two-character token with three
        // characters moves every later token right by one. This holds only while the parameters
        // come left to right.
        int offsetLength = 0;
        for (int i = 0; i < parametersArray.size(); i++) {
            temp = new StringBuffer();
            parameter = (Parameter) parametersArray.get(i);
            temp.append(SheetBaseMath.getColumnName(parameter.getColNum() + offsetX, 0, true, false));
            temp.append(SheetBaseMath.getRowName(parameter.getRowNum() + offsetY, 0, true, false));
            sb.delete(parameter.getTokenPos() + offsetLength, parameter.getTokenLength() + parameter.getTokenPos()
                    + offsetLength);
            sb.insert(parameter.getTokenPos() + offsetLength, temp.toString());
            offsetLength += temp.toString().length() - parameter.getTokenLength();
        }
        return sb.toString();
    }

    // 对公式一些不符合规范的值做一些转换
    // 当returnValue[1]为1时,表示是将俩参数,同id的1个参数的formula作删除,第一个公式作下保留
    // 为0时,无特殊情况,可按一般方法来处理
    private String[] convertFormula(String formula) {
        String formula2007 = formula;
        String[] returnValue = new String[3];
        // Result: [0] the converted formula; [1] "1" when the text held the split marker, else
        // "0"; [2] the value part in the split case, else null.
        returnValue[1] = "0";
        String formulaValue = "";
        int splitIndex = formula2007.indexOf(KD_FORMULA_SPLIT); // 将俩参数,同id的删除
        if (splitIndex != -1) {
            // The formula part runs from index 5 up to the marker. The value part runs from after
            // the marker up to, but not including, the character just before the next-to-last
            // comma. The text must hold at least two commas, or the substring calls throw.
            int beginIndex = 5;
            int endIndex = splitIndex;
            int valueIndex = formula2007.lastIndexOf(',');
            formulaValue = formula2007.substring(0, valueIndex - 1);
            valueIndex = formulaValue.lastIndexOf(',') - 1;
            formula = formula2007.substring(beginIndex, endIndex);
            String sValue = formula2007.substring(endIndex + KD_FORMULA_SPLIT.length(), valueIndex);
            // Both parts go through convertFormulaSpecialString, which undoes their quote escapes.
            formula = convertFormulaSpecialString(formula);
            sValue = convertFormulaSpecialString(sValue);
            returnValue[1] = "1";
            returnValue[2] = sValue;
        }
        // 给后台传递公式时，需要把formula中的ATTR(semiVolatile)给去掉,否则解析会有问题
        int iNullIndex = formula.indexOf(NULL_FORMULA);
        int iNullLen = NULL_FORMULA.length();
        while (iNullIndex != -1) {
            formula = formula.substring(0, iNullIndex) + formula.substring(iNullIndex + iNullLen);
            iNullIndex = formula.indexOf(NULL_FORMULA);
        }
        // 先处理单引号
        if (formula != null) {
            // A numeric sheet name before '!' gets quoted, so "12!A1" becomes "'12'!A1"; a '!' at
            // position 0, or none at all, leaves the text as it is.
            int pos = formula.indexOf('!');
            if (pos > 0) {
                String sheetName = formula.substring(0, pos);
                try {
                    if (StringUtil.isNumber(sheetName)) {
                        // parseDouble serves only as a check; if it throws, the exception is
                        // printed and the formula stays unquoted.
                        Double.parseDouble(sheetName);
                        formula = "'" + sheetName + "'" + formula.substring(pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        returnValue[0] = formula;
        return returnValue;
    }

    private String convertFormulaSpecialString(String text) {
        // Text a\'b'c becomes a'b"c: the escaped quote first turns into the placeholder, the plain
        // quote into a double quote, and the placeholder into a plain quote. Without the
        // placeholder step, the escaped quote would come out as a backslash and a double quote.
        text = text.replaceAll(KD_SINGLE_COMMA, KD_EXCHANGE_COMMA);
        text = text.replaceAll(KD_DOUBLE_COMMA, "\"");
        text = text.replaceAll(KD_EXCHANGE_COMMA, "'");
        return text;
    }

    public int calCellColumn(String curCell) {
        // abc的值=(a的ASCII-'A'的ASCII码+1)*26的n次方+(b的ASCII-'A'的ASCII码+1)*26的n-1次方+(c的ASCII-'A'的ASCII码+1)*26的n-2次方+
        curCell = curCell.replaceAll("[^A-Z]", "");
        byte[] colLetters = curCell.getBytes(StandardCharsets.UTF_8);
        int len = colLetters.length;
        float num = 0;
        for (int i = 0; i < len; i++) {
            num += (colLetters[i] - 'A' + 1) * Math.pow(26, len - i - 1);
        }
        return (int) num;
    }

    /**
     * Routes SAX events by element. Each start pushes the handler registered for its tag, or a new
     * DefaultHandler that ignores it, so the stack mirrors the open elements and each end pops its
     * own entry. A registered parent never sees text or ends of its unregistered children.
     */
    static class XlsxContentHander
            extends DefaultHandler {

        private Deque<ContentHandler> handlerStack = new LinkedList<ContentHandler>();

        // no thread safe;
        private Map<String, ContentHandler> contentHanderRegister = new HashMap<String, ContentHandler>();

        /**
         * Registering the same tag again replaces the earlier handler.
         */
        public void registerHandler(String qName, ContentHandler handler) {
            contentHanderRegister.put(qName, handler);

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            ContentHandler handler = contentHanderRegister.get(qName);
            if (null != handler) {
                handlerStack.push(handler);
                // The handler receives only its own tag's start; child elements are dispatched
                // separately.
                handler.startElement(uri, localName, qName, attributes);
            } else {
                // pushDefault Handler
                handlerStack.push(new DefaultHandler());
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // SAX delivers balanced start and end events, so this pop finds the entry pushed for
            // the same element.
            ContentHandler handler = handlerStack.pop();
            if (null != handler) {
                handler.endElement(uri, localName, qName);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // Popping and pushing back amounts to reading the top entry, so text goes only to the
            // innermost open element's handler.
            ContentHandler handler = handlerStack.pop();
            if (null != handler) {
                handler.characters(ch, start, length);
                handlerStack.push(handler);
            }
        }

    }

    /**
     * Builds the style of a differential format used by conditional rules: font, alignment and
     * fill, each read only when the dxf has it; borders and protection are not read.
     */
    private StyleAttributes parseKDStyleAttributes(CTDxf dxf) {
        StyleAttributes sa = Styles.getEmptySA();
        ShareStyleAttributes defaultssa = Styles.getDefaultSSA();
        if (null != dxf.getFont()) {
            font2SA(defaultssa, sa, new XSSFFont(dxf.getFont()));
        }
        if (dxf.isSetAlignment()) {
            XSSFCellAlignment cellAlignment = new XSSFCellAlignment(dxf.getAlignment());
            // The text rotation is narrowed to short to fit alignment2SA.
            alignment2SA(defaultssa, sa, cellAlignment.getHorizontal(), cellAlignment.getVertical(), cellAlignment.getWrapText(), (short) cellAlignment.getTextRotation());
        }
        if (dxf.isSetFill()) {
            XSSFCellFill xssfCellFill = new XSSFCellFill(dxf.getFill(), null);
            interior2SA(defaultssa, sa, xssfCellFill);
        }
        return sa;
    }

    public FillPatternType getFillPattern(XSSFCellFill xssfCellFill) {
        // STPatternType numbers start at 1 for none, while FillPatternType codes start at 0 for no
        // fill, so subtracting 1 lines them up; a fill with no pattern type counts as no fill.
        STPatternType.Enum ptrn = xssfCellFill.getPatternType();
        if (ptrn == null)
            return FillPatternType.NO_FILL;
        return FillPatternType.forInt(ptrn.intValue() - 1);
    }

    private void interior2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, XSSFCellFill cellFill) {
        // For a differential fill, the foreground color wins when set, otherwise the background
        // color is used.
        FillPatternType backmode = getFillPattern(cellFill);
        Pattern pn = getkdpattern(backmode);

        XSSFColor fillForegroundColor = cellFill.getFillForegroundColor();
        XSSFColor fillBackgroundColor = cellFill.getFillBackgroundColor();

        if (null != fillForegroundColor) {
            // The palette color is set first, but both tint branches below call setBackground
            // again, so the final background is the direct color or its tinted RGB.
            Color awtcolor = getAWTColor(fillForegroundColor.getIndexed());
            if (!defaultssa.getBackground().equals(awtcolor))
                sa.setBackground(awtcolor);
            double tint = fillForegroundColor.getTint();
            // A tint of 0 uses the stored color as it is; otherwise POIUtil.getRgbWithTint
            // supplies shaded RGB bytes, which changeRGB turns into 0 to 255 values.
            if (ArrayUtil.isEqual(tint, 0.0)) {
                sa.setBackground(wrapperColor(fillForegroundColor));
            } else {
                byte[] rgbWithTint = POIUtil.getRgbWithTint(fillForegroundColor);
                sa.setBackground(new Color(changeRGB(rgbWithTint[0]), changeRGB(rgbWithTint[1]),
                        changeRGB(rgbWithTint[2])));
            }
        } else if (null != fillBackgroundColor) {
            Color awtcolor = getAWTColor(fillBackgroundColor.getIndexed());
            /** 设置默认的背景色* */
            if (!defaultssa.getBackground().equals(awtcolor))
                sa.setBackground(awtcolor);
            double tint = fillBackgroundColor.getTint();
            if (ArrayUtil.isEqual(tint, 0.0)) {
                sa.setBackground(wrapperColor(fillBackgroundColor));
            } else {
                byte[] rgbWithTint = POIUtil.getRgbWithTint(fillBackgroundColor);
                sa.setBackground(new Color(changeRGB(rgbWithTint[0]), changeRGB(rgbWithTint[1]),
                        changeRGB(rgbWithTint[2])));
            }
            // 有背景色但无填充模式时改为实心填充，背景色才能生效
            if (Pattern.None == pn) {
                pn = Pattern.Solid;
            }
        }

        sa.setPattern(pn);
    }

    private StyleAttributes parseKDStyleAttributes(XSSFCellStyle cellStyle) {
        // Starts from the empty set, so only the attributes written below end up in the style.
        StyleAttributes sa = Styles.getEmptySA();
        ShareStyleAttributes defaultssa = Styles.getDefaultSSA();
        if (importStyle) {
            XSSFFont xssfFont = cellStyle.getFont();
            font2SA(defaultssa, sa, xssfFont);

            alignment2SA(defaultssa, sa, cellStyle.getAlignment(), cellStyle.getVerticalAlignment(),
                    cellStyle.getWrapText(), cellStyle.getRotation());

            protection2SA(defaultssa, sa, cellStyle);
            borders2SA(defaultssa, sa, cellStyle);
            interior2SA(defaultssa, sa, cellStyle);
        }
        // Data format 0 is the built-in General format, so it is not copied.
        if ((importFormat) && (cellStyle.getDataFormat() != 0)) {
            try {
                String format = cellStyle.getDataFormatString();
                // 会计类指定了__后边会有1个_)的显示需要替换补上.
                if (!StringUtil.isEmptyString(format)) {
                    // An accounting format such as "(#,##0_);(#,##0)" loses its leading "(" and
                    // becomes "#,##0_);(#,##0)"; formats that don't start with "(" or lack "_);"
                    // stay as they are.
                    if (format.indexOf('(') == 0) {
                        if (format.indexOf("_);") != -1) {
                            format = format.substring(1);
                        }
                    }
                }
                sa.setNumberFormat(format);
            } catch (Exception e) {
                logger.error("errmsg", e);
            }
        }
        return sa;
    }

    private void interior2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, XSSFCellStyle cellStyle) {
        // Solid fills take their color from the fill foreground. Other patterns take the
        // background from the fill background and the pattern color from the foreground palette
        // index, white when the index is not in the palette. With no fill, no colors are set but
        // Pattern.None is still stored.
        FillPatternType backmode = cellStyle.getFillPattern();

        Pattern pn = getkdpattern(backmode);

        if (pn != Pattern.None) {
            if (pn == Pattern.Solid) {
                Color awtcolor = getAWTColor(cellStyle.getFillForegroundColor());
                if (!defaultssa.getBackground().equals(awtcolor))
                    sa.setBackground(awtcolor);
                // As with differential fills, the tint check below overwrites the palette color
                // set just above.
                double tint = cellStyle.getFillForegroundXSSFColor().getTint();
                if (ArrayUtil.isEqual(tint, 0.0)) {
                    sa.setBackground(wrapperColor(cellStyle.getFillForegroundXSSFColor()));
                } else {
                    byte[] rgbWithTint = POIUtil.getRgbWithTint(cellStyle.getFillForegroundXSSFColor());
                    sa.setBackground(new Color(changeRGB(rgbWithTint[0]), changeRGB(rgbWithTint[1]),
                            changeRGB(rgbWithTint[2])));
                }
            } else {
                Color awtcolor = getAWTColor(cellStyle.getFillBackgroundColor());
                if (!defaultssa.getBackground().equals(awtcolor))
                    sa.setBackground(awtcolor);
                // The background comes from the fill's background color, which a pattern fill may
                // leave out; then no background is set.
                XSSFColor bgColor = cellStyle.getFillBackgroundXSSFColor();
                double tint = null == bgColor ? 0.0 : bgColor.getTint();
                if (ArrayUtil.isEqual(tint, 0.0)) {
                    sa.setBackground(wrapperColor(bgColor));
                } else {
                    byte[] rgbWithTint = POIUtil.getRgbWithTint(bgColor);
                    sa.setBackground(new Color(changeRGB(rgbWithTint[0]), changeRGB(rgbWithTint[1]),
                            changeRGB(rgbWithTint[2])));
                }

                awtcolor = getAWTColor(cellStyle.getFillForegroundColor(), Color.WHITE);
                if (!defaultssa.getPatternColor().equals(awtcolor))
                    sa.setPatternColor(awtcolor);
            }
        }
        sa.setPattern(pn);
    }

    private int changeRGB(int number) {
        // Turns a possibly negative byte into 0 to 255 by masking its two nibbles: byte 0xC8
        // arrives as -56, its high nibble gives 12 x 16 = 192 and its low nibble 8, so the result
        // is 200.
        return (((number & 0xf0) >> 4)) * 16 + (number & 0xf);
    }

    private Color getAWTColor(short index, Color deflt) {
        // The index is boxed as an Integer to match the palette keys; an index missing from the
        // palette gives deflt.
        HSSFColor clr = (HSSFColor) colors.get((int) index);
        if (clr == null)
            return deflt;
        return getAWTColor(clr);
    }

    private Color getAWTColor(int index) {
        HSSFColor clr = (HSSFColor) colors.get(index);
        if (clr == null)
            return null;
        return getAWTColor(clr);
    }

    private Color getAWTColor(HSSFColor clr) {
        // The triplet holds red, green and blue as shorts from 0 to 255.
        short rgb[] = clr.getTriplet();
        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    private Pattern getkdpattern(FillPatternType backmode) {
        // Maps POI FillPatternType codes 1 to 18 onto KD patterns; code 0, no fill, and any other
        // code give Pattern.None.
        Pattern pn;
        switch (backmode.getCode()) {
            case 1:
                pn = Pattern.Solid;
                break;
            case 2:
                pn = Pattern.Percent50;
                break;
            case 3:
                pn = Pattern.Percent25;
                break;
            case 4:
                pn = Pattern.Percent70;
                break;
            case 5:
                pn = Pattern.DarkHorizontal;
                break;
            case 6:
                pn = Pattern.DarkVertical;
                break;
            case 7:
                pn = Pattern.DarkDownwardDiagonal;
                break;
            case 8:
                pn = Pattern.DarkUpwardDiagonal;
                break;
            case 9:
                pn = Pattern.SmallCheckerBoard;
                break;
            case 10:
                pn = Pattern.Trellis;
                break;
            case 11:
                pn = Pattern.Percent60;
                break;
            case 12:
                pn = Pattern.LightVertical;
                break;
            case 13:
                pn = Pattern.LightDownwardDiagonal;
                break;
            case 14:
                pn = Pattern.LightUpwardDiagonal;
                break;
            case 15:
                pn = Pattern.SmallGrid;
                break;
            case 16:
                pn = Pattern.Percent30;
                break;
            case 17:
                pn = Pattern.Percent20;
                break;
            case 18:
                pn = Pattern.Percent10;
                break;
            default:
                pn = Pattern.None;
                break;
        }
        return pn;
    }

    private void borders2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, XSSFCellStyle cellStyle) {
        // The int picks the side in borderColor2SA: 0 left, 1 top, 2 right, 3 bottom.
        borderColor2SA(sa, cellStyle, XSSFCellBorder.BorderSide.BOTTOM, 3);
        borderColor2SA(sa, cellStyle, XSSFCellBorder.BorderSide.LEFT, 0);
        borderColor2SA(sa, cellStyle, XSSFCellBorder.BorderSide.TOP, 1);
        borderColor2SA(sa, cellStyle, XSSFCellBorder.BorderSide.RIGHT, 2);

        borderstyle2sa(sa, Styles.Position.BOTTOM, cellStyle.getBorderBottom());
        borderstyle2sa(sa, Styles.Position.LEFT, cellStyle.getBorderLeft());
        borderstyle2sa(sa, Styles.Position.RIGHT, cellStyle.getBorderRight());
        borderstyle2sa(sa, Styles.Position.TOP, cellStyle.getBorderTop());
    }

    private void borderColor2SA(StyleAttributes sa, XSSFCellStyle cellStyle, XSSFCellBorder.BorderSide side, int pos) {
        XSSFColor borderColor = cellStyle.getBorderColor(side);
        // A side with no color leaves its border color unset, as does any pos outside 0 to 3.
        if (null != borderColor) {
            switch (pos) {
                case 0:
                    sa.setBorderColor(Styles.Position.LEFT, wrapperColor(borderColor));
                    break;
                case 1:
                    sa.setBorderColor(Styles.Position.TOP, wrapperColor(borderColor));
                    break;
                case 2:
                    sa.setBorderColor(Styles.Position.RIGHT, wrapperColor(borderColor));
                    break;
                case 3:
                    sa.setBorderColor(Styles.Position.BOTTOM, wrapperColor(borderColor));
                    break;
            }
        }
    }

    private Color wrapperColor(XSSFColor borderColor) {
        // 参数可能为null,或者内部值为null
        if (null == borderColor || null == borderColor.getARGBHex())
            return null;

        Color color = new Color(0, 0, 0);
        // An ARGB hex such as "FF1F4E79" loses its two alpha digits and becomes "#1F4E79" for
        // ColorUtil.parseColor.
        color = ColorUtil.parseColor("#" + borderColor.getARGBHex().substring(2));
        return color;
    }

    private void borderstyle2sa(StyleAttributes sa, Styles.Position pos, BorderStyle xssfborder) {
        // Medium styles map to DOUBLE_LINE_B and DOUBLE maps to TRIGRAM_HOLLOW_LINE; styles
        // without a case, such as THICK or HAIR, become a single solid line. NONE sets only the
        // line style.
        switch (xssfborder) {
            case NONE:
                sa.setBorderLineStyle(pos, LineStyle.NULL_LINE);
                break;
            case THIN:
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                sa.setBorderPenStyle(pos, PenStyle.PS_SOLID);
                break;
            case DASH_DOT:
                sa.setBorderPenStyle(pos, PenStyle.PS_DASHDOTDOT);
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                break;
            case DASH_DOT_DOT:
                sa.setBorderPenStyle(pos, PenStyle.PS_DASHDOT);
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                break;
            case DASHED:
                sa.setBorderPenStyle(pos, PenStyle.PS_DOT);
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                break;
            case DOTTED:
                sa.setBorderPenStyle(pos, PenStyle.PS_CONTINUOUS);
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                break;
            case MEDIUM:
                sa.setBorderPenStyle(pos, PenStyle.PS_SOLID);
                sa.setBorderLineStyle(pos, LineStyle.DOUBLE_LINE_B);
                break;
            case MEDIUM_DASHED:
                sa.setBorderPenStyle(pos, PenStyle.PS_DOT);
                sa.setBorderLineStyle(pos, LineStyle.DOUBLE_LINE_B);
                break;
            case MEDIUM_DASH_DOT:
                sa.setBorderPenStyle(pos, PenStyle.PS_DASHDOTDOT);
                sa.setBorderLineStyle(pos, LineStyle.DOUBLE_LINE_B);
                break;
            case MEDIUM_DASH_DOT_DOT:
                sa.setBorderPenStyle(pos, PenStyle.PS_DASHDOT);
                sa.setBorderLineStyle(pos, LineStyle.DOUBLE_LINE_B);
                break;
            case DOUBLE:
                sa.setBorderPenStyle(pos, PenStyle.PS_SOLID);
                sa.setBorderLineStyle(pos, LineStyle.TRIGRAM_HOLLOW_LINE);
                break;
            default:
                sa.setBorderLineStyle(pos, LineStyle.SINGLE_LINE);
                sa.setBorderPenStyle(pos, PenStyle.PS_SOLID);
        }
    }

    private void protection2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, XSSFCellStyle cellStyle) {
        // Locked and hidden are written only when they differ from the default shared style.
        boolean bLock = cellStyle.getLocked();
        if (defaultssa.isLocked() != bLock)
            sa.setLocked(bLock);
        boolean bhide = cellStyle.getHidden();
        if (defaultssa.isHided() != bhide)
            sa.setHided(bhide);
    }

    private void alignment2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, HorizontalAlignment hAlignment,
                              VerticalAlignment vAlignment, boolean isWraptext, short roration) {

        Styles.HorizontalAlignment halign;
        // Only LEFT, RIGHT and CENTER carry over; GENERAL, JUSTIFY, FILL and the rest leave the
        // horizontal alignment unset.
        switch (hAlignment) {
            case LEFT:
                halign = Styles.HorizontalAlignment.LEFT;
                break;

            case RIGHT:
                halign = Styles.HorizontalAlignment.RIGHT;
                break;
            case CENTER:
                halign = Styles.HorizontalAlignment.CENTER;
                break;
            default:
                halign = null;
                break;
        }

        if (halign != null)
            sa.setHorizontalAlign(halign);

        Styles.VerticalAlignment valign;
        // Vertical values other than TOP and CENTER, such as JUSTIFY or DISTRIBUTED, count as
        // BOTTOM, and the result is stored only when it differs from the default.
        switch (vAlignment) {
            case TOP:
                valign = Styles.VerticalAlignment.TOP;
                break;
            case CENTER:
                valign = Styles.VerticalAlignment.MIDDLE;
                break;
            case BOTTOM:
                valign = Styles.VerticalAlignment.BOTTOM;
                break;
            default:
                valign = Styles.VerticalAlignment.BOTTOM;
                break;
        }

        if (defaultssa.getVerticalAlign() != valign)
            sa.setVerticalAlign(valign);

        if (defaultssa.isWrapText() != isWraptext)
            sa.setWrapText(isWraptext);

        if (defaultssa.getRotation() != roration)
            sa.setRotation(roration);

    }

    private void font2SA(ShareStyleAttributes defaultssa, StyleAttributes sa, XSSFFont xssfFont) {
        String fontName = xssfFont.getFontName();
        // Font size is set every time, while the name, color and flags are set only when they
        // differ from the default shared style.
        if (!defaultssa.getFontName().equals(fontName))
            sa.setFontName(fontName);
        int fontSize = xssfFont.getFontHeightInPoints();
        sa.setFontSize(fontSize);
        XSSFColor xssfColor = xssfFont.getXSSFColor();
        // A font with an XSSF color uses its RGB through wrapperColor, which can yield null;
        // otherwise the palette index is looked up, with black as the fallback.
        if (xssfColor != null) {
            sa.setFontColor(wrapperColor(xssfColor));
        } else {
            /** 获取HSSFColor** */
            Color awtclr = getAWTColor(xssfFont.getColor(), Color.BLACK);
            if (!defaultssa.getFontColor().equals(awtclr))
                sa.setFontColor(awtclr);
        }
        boolean bvalue = xssfFont.getBold();
        if (defaultssa.isBold() != bvalue)
            sa.setBold(bvalue);
        bvalue = xssfFont.getItalic();
        if (defaultssa.isItalic() != bvalue)
            sa.setItalic(bvalue);
        bvalue = xssfFont.getStrikeout();
        if (defaultssa.isStrikeThrough() != bvalue)
            sa.setStrikeThrough(bvalue);
        // Any underline kind other than none, such as double, counts as underlined.
        bvalue = (xssfFont.getUnderline() != Font.U_NONE);
        if (defaultssa.isUnderline() != bvalue)
            sa.setUnderline(bvalue);
    }

    private boolean isFormula(String text) {
        // The text must not be empty. Text starting with '=' or any character above '9', such as a
        // letter, counts as a formula; digits, quotes and '-' stay literal, so "A1>5" is a formula
        // while "10" is not.
        char head = text.charAt(0);
        return ('=' == head) || (head > '9');
    }

    private String convert2BookFormula(String text) {
        // 参数不会为null
        String result = null;
        if (isFormula(text)) {
            // 加上等号
            if (text.charAt(0) != '=') {
                result = '=' + text;
            } else {
                result = text;
            }
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Start events record the attributes of sheetFormatPr, col, row, c, f and mergeCell into the
     * reader's fields. Text collects in lastContents. End events turn the v and f text into the
     * value and formula of the open cell, which is written to kdSheet when its c element ends.
     */
    class CellHandler
            extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes)
                throws SAXException {
            if ("sheetFormatPr".equals(name)) {
                // The defaultRowHeight attribute must be present, since parseFloat of null throws.
                defaultRowHeight = Float.parseFloat(attributes.getValue("defaultRowHeight"));
            }
            if ("col".equals(name)) {
                defaultColWidth = Float.parseFloat(attributes.getValue("width"));
                String colId = attributes.getValue("max");
                // curCol ends at the last column of the range; the next c element sets it again.
                curCol = Integer.parseInt(colId) - 1;
                // One col entry sets the width of every column from min to max.
                for (int col = Integer.parseInt(attributes.getValue("min")) - 1; col <= curCol; col++)
                    kdSheet.getColumns().setColumnWidth(col, (float) StyleUtil.unitToMM(defaultColWidth));
            }
            if ("row".equals(name)) {
                String rowId = attributes.getValue("r");
                curRow = Integer.parseInt(rowId) - 1;
                String rowHeight = attributes.getValue("ht");// 有ht属性行高才有改变
                // Rows without ht still get an explicit height: the sheet default, converted the
                // same way as ht.
                if (rowHeight != null) {
                    // ht 以点为单位
                    kdSheet.getRows().setRowHeight(curRow,
                            (float) (StyleUtil.ptToLom(Float.parseFloat(rowHeight)) / 10.0));
                } else {
                    kdSheet.getRows().setRowHeight(curRow,
                            (float) (StyleUtil.ptToLom(defaultRowHeight) / 10.0));
                }
            }
            if ("c".equals(name)) {
                // 如果下次元素是 单元格
                String cellType = attributes.getValue("t");
                // 获取单元格样式索引
                stylesIndex = attributes.getValue("s");
                // 获取列
                curCell = attributes.getValue("r");
                // "C7" gives column 3 - 1 = 2; the row index comes from the enclosing row element,
                // not from this reference.
                curCol = calCellColumn(curCell) - 1;
                // Only t="s" and t="b" are singled out; numbers, inline strings, formula strings
                // and errors leave both flags false.
                if (cellType != null && cellType.equals("s")) {
                    nextIsString = true;
                } else {
                    nextIsString = false;
                }
                if (cellType != null && cellType.equals("b")) {
                    nextIsBoolean = true;
                } else {
                    nextIsBoolean = false;
                }
            }

            if (importFormula) {
                if ("f".equals(name)) {
                    // Both flags start false for each f element, so a plain formula is neither a
                    // group start nor a follower.
                    hasBeenShared = false;
                    hasShared = false;
                    String formulaType = attributes.getValue("t");
                    if (formulaType != null) {
                        if ("shared".equals(formulaType.trim())) {
                            String ref = attributes.getValue("ref");
                            sharedIdentity = attributes.getValue("si");
                            // sharedFormulas and srcCells are null after each sheet, so the first
                            // shared formula of a sheet creates them again.
                            if (sharedFormulas == null) {
                                sharedFormulas = new HashMap();
                            }

                            if (srcCells == null) {
                                srcCells = new HashMap();
                            }
                            if (null != ref && !StringUtil.isEmptyString(ref)) {
                                hasBeenShared = true;
                            } else {
                                hasShared = true;
                            }
                        }
                    }
                }
            }

            if ("mergeCell".equals(name)) {
                String[] mergeCellStrs = attributes.getValue("ref").split(":");
                parseMergeCell(mergeCellStrs);
            }
            // Reset at each start of a CellHandler tag, so text from an earlier element never
            // leaks into the next.
            lastContents = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // SAX may split one text node across several calls, so the pieces are joined here.
            lastContents += new String(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            // At the end of v, lastContents holds a shared string index, replaced here by the
            // string at that index. Non-numeric text is left alone, and lookup failures are
            // printed and ignored.
            if (nextIsString) {
                try {
                    if (StringUtil.isNumber(lastContents)) {
                        int idx = Integer.parseInt(lastContents);
                        // 获取单元格的值
                        lastContents = new XSSFRichTextString(sst.getItemAt(idx).getString()).toString();
                        type = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (nextIsBoolean) {
                type = 4;
            }
            // Only non-empty v or t text sets the value; a cell without such text keeps value null
            // unless a split formula supplies one.
            if ((!StringUtil.isEmptyString(lastContents)) && (("v".equals(name)) || ("t".equals(name)))) {
                value = lastContents.trim();
                // 是日期
                if (!StringUtils.isEmpty(stylesIndex)) {
                    // A date format with a numeric value turns the serial number into "yyyy-MM-dd"
                    // text through POI's DateUtil; when the style has no format string, the
                    // built-in format for its index is used.
                    XSSFCellStyle cellStyle = stylesTable.getStyleAt(Integer.parseInt(stylesIndex));
                    short formatIndex = cellStyle.getDataFormat();
                    String formatString = cellStyle.getDataFormatString();
                    if (formatString == null) {
                        formatString = BuiltinFormats.getBuiltinFormat(formatIndex);
                    }
                    if (org.apache.poi.ss.usermodel.DateUtil.isADateFormat(formatIndex, formatString)
                            && StringUtil.isNumber((String) value)) {
                        Date date = org.apache.poi.ss.usermodel.DateUtil.getJavaDate(Double.parseDouble((String) value));
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        value = simpleDateFormat.format(date);
                    } else if (!nextIsString) {
                        long numFmtId = cellStyle.getCoreXf().getNumFmtId();
                        String formatAt = stylesTable.getNumberFormatAt((short) numFmtId);
                        // For number format id 176 only, the value is rounded HALF_UP to as many
                        // decimals as the format has digits after its first '.': "0.00" gives
                        // scale 2, so "3.14159" becomes "3.14". A value with fewer decimals, such
                        // as "3.1", stays unchanged.
                        if (numFmtId == 176) {
                            // 按格式中的小数位数对值四舍五入
                            if (formatAt != null) {
                                int scale = 0;
                                int tempIndex = formatAt.indexOf('.');
                                if (tempIndex != -1) {
                                    tempIndex++;
                                    while (tempIndex < formatAt.length() && Character.isDigit(formatAt.charAt(tempIndex))) {
                                        tempIndex++;
                                        scale++;
                                    }
                                }

                                // Without a '.', indexOf gives -1 and the whole text is measured,
                                // so "12", of length 2, with scale 2 is rounded to "12.00".
                                if (lastContents.substring(lastContents.indexOf('.') + 1).length() >= scale) {
                                    BigDecimal bd = new BigDecimal(lastContents);
                                    lastContents = bd.setScale(scale, RoundingMode.HALF_UP).toString();
                                }
                            }

                        }
                        value = NumberUtil.cutZero(lastContents.trim());
                    }
                }

            }
            if ((importFormula) && ("f".equals(name))) {
                // A formula that is not a follower converts its own text. A group start without
                // the split marker is also parsed and stored with its cell so followers can shift
                // it; a group start with the marker stores its text for followers to copy.
                if (!hasShared) {
                    formula = lastContents.trim();
                    String[] returnValue = convertFormula(formula);
                    // With the split marker, the value part replaces the value read so far.
                    if (returnValue[1].equals("1")) {
                        value = returnValue[2];
                    }
                    formula = returnValue[0];
                    if ((hasBeenShared) && (!returnValue[1].equals("1"))) {
                        Parser parser = new Parser();
                        parser.parse(formula);
                        sharedFormulas.put(sharedIdentity, parser);
                        srcCells.put(sharedIdentity, curCell);
                    }
                    if ((hasBeenShared) && (returnValue[1].equals("1"))) {
                        if (sameFormulas == null) {
                            sameFormulas = new HashMap();
                        }
                        sameFormulas.put(sharedIdentity, formula);
                    }
                } else {
                    // Followers copy the stored text when the group start had the split marker,
                    // and otherwise get the group start's references shifted to this cell.
                    if ((sameFormulas != null) && (sameFormulas.get(sharedIdentity) != null)) {
                        formula = String.valueOf(sameFormulas.get(sharedIdentity));
                    } else {
                        formula = calFormula((Parser) sharedFormulas.get(sharedIdentity),
                                String.valueOf(srcCells.get(sharedIdentity)),
                                curCell);
                    }
                }
                // Each formula cell gets type 2, whether a plain formula, a group start or a
                // follower.
                type = 2;
            }
            if ("c".equals(name)) {
                // 单元格元素结束
                ICells kdCells = kdSheet.getCells();
                XSSFCellStyle cellStyle = null;
                StyleAttributes kdsa = null;
                if (!StringUtils.isEmpty(stylesIndex)) {
                    if (styles == null) {
                        styles = new HashMap();
                    }
                    // The key is the s index string, so cells sharing a style share one converted
                    // StyleAttributes.
                    kdsa = (StyleAttributes) styles.get(stylesIndex);
                    if (kdsa == null) {
                        // 获取单元格样式
                        cellStyle = stylesTable.getStyleAt(Integer.parseInt(stylesIndex));
                        kdsa = parseKDStyleAttributes(cellStyle);
                        styles.put(stylesIndex, kdsa);
                    }
                }
                KDSCell kdCell = null;
                // An empty or missing style writes the value alone; otherwise setCell stores the
                // value, the formula and a shared style built from kdsa.
                if ((kdsa == null) || (kdsa.isEmpty())) {
                    kdCell = kdCells.setCellValue(curRow, curCol, value);
                } else {
                    kdCell = kdCells.setCell(curRow, curCol, value, formula, Styles.getSSA(kdsa));
                }
                kdCell.setType(type);
                // The formula goes onto the cell fetched with create set to true; without one, the
                // value is written again.
                if (formula != null) {
                    kdSheet.getCell(curRow, curCol, true).setFormula(formula);
                } else {
                    kdCells.setCellValue(curRow, curCol, value);
                }
                kdCell.setType(type);
                // Clearing the per-cell fields keeps a later cell without v, f or s from taking
                // this cell's value, formula or style.
                value = null;
                formula = null;
                stylesIndex = null;
                type = 0;
            }
            if ("sheetData".equals(name)) {
                // Clearing drops cell styles cached under numeric index strings, so the later
                // dxfId lookups in ConditionHandler, which use the same map, don't find them.
                styles.clear();
            }
        }

    }

    /**
     * Opens one conditional format per conditionalFormatting element. Its cfRule and formula
     * children fill the rule and style lists in tempCache, and the end event attaches both lists
     * before adding the format to kdSheet.
     */
    class ConditionalFormatHandler
            extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            // sqref lists the cell ranges that the format covers.
            String sqref = attributes.getValue("sqref");
            ConditionalFormatVO format = new ConditionalFormatVO();
            format.setSqref(sqref);
            setConditionFormat(format);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            ConditionalFormatVO format = getConditionFormat();
            format.setShareStyleAttributes(getStyle());
            format.setCondtionVOs(getCondition());
            kdSheet.getConditionFromats().add(format);

            // Clearing the lists lets the next conditionalFormatting start empty.
            clearConditions();
            clearStyles();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }

    }

    /**
     * Adds one rule and one style per cfRule, keeping the rule and style lists parallel by index;
     * the rule's formulas arrive between its start and end through FormulaHandler.
     */
    class ConditionHandler
            extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            // dxfId is optional: a color scale or data bar rule has none and gets an empty style.
            String dxfId = attributes.getValue("dxfId");
            StyleAttributes styleAttributes = dxfId == null ? Styles.getEmptySA() : (StyleAttributes) styles.get(dxfId);
            // 缓存中没有时从dxf样式表解析
            if (null == styleAttributes) {
                CTDxf dxf = stylesTable.getDxfAt(Integer.parseInt(dxfId));
                styleAttributes = parseKDStyleAttributes(dxf);
                styles.put(stylesIndex, styleAttributes);
            }
            addStyle(styleAttributes);

            ConditionVO condition = new ConditionVO();
            String conditionType = attributes.getValue("type");
            // Only expression rules get a type here; other kinds, such as cellIs, keep the
            // ConditionVO default.
            if ("expression".equals(conditionType)) {
                condition.setType(Condition.Type_Formula);
            }

            String qualifier = attributes.getValue("operator"); // 对应VO中的做符号

            // operator is optional; when present, CompareOnOperatorMapping maps it to a comparison
            // qualifier.
            if (!StringUtil.isEmptyString(qualifier)) {
                // 这里有对qualifier映射的转化  qualifier 对应condition中的qualifier<小于等符号>
                condition.setQualifier(CompareOnOperatorMapping.getQualifier(qualifier));
            }

            addCondition(condition);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Applies to the rule just opened, which is last in the list. A rule without formula
            // children, such as a color scale or data bar, keeps no min or max, and a third
            // formula is ignored.
            ConditionVO condition = getCondition().get(getCondition().size() - 1);

            List<String> formulas = getFormula();
            // 一个公式只设min,两个公式分别设min和max
            if (formulas == null) {
                return;
            } else if (formulas.size() == 1) {
                condition.setMin(convert2BookFormula(formulas.get(0)));
            } else {

                condition.setMin(convert2BookFormula(formulas.get(0)));
                condition.setMax(convert2BookFormula(formulas.get(1)));
            }
            // Clearing here keeps this rule's formulas from reaching the next rule.
            clearFormulas();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }

    }

    /**
     * Collects the text of one formula element and hands it to addFormula at its end; each
     * instance serves one tag name.
     */
    class FormulaHandler
            extends DefaultHandler {

        private StringBuilder builder = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            Excel2007Reader.this.addFormula(builder.toString());
            // A new builder keeps the next element's text apart.
            builder = new StringBuilder();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            builder.append(ch, start, length);
        }

    }

    /**
     * Builds one MessagedValidateVO per dataValidation element from its attributes, takes its
     * formula texts at the end, and adds it to kdSheet.
     */
    class DataValidationHandler
            extends DefaultHandler {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            MessagedValidateVO validateVO = new MessagedValidateVO();
            String validateType = attributes.getValue("type");
            String operator = attributes.getValue("operator");
            StringBuilder builder = new StringBuilder();
            // The type attribute is required here; its first letter is raised, so "list" becomes
            // "List" and "whole" becomes "Whole".
            builder.append(Character.toUpperCase(validateType.charAt(0)));
            builder.append(validateType.subSequence(1, validateType.length()));

            validateVO.setType(builder.toString());
            validateVO.setOperator(CompareOnOperatorMapping.getQualifier(operator)); // 对应控件中的getOperator

            // parseBoolean gives false unless the text is "true" in any letter case, so a missing
            // attribute means false.
            validateVO.setAllowBlank(Boolean.parseBoolean(attributes.getValue("allowBlank")));
            String errorStyle = attributes.getValue("errorStyle");
            // A missing or empty errorStyle defaults to "stop", and the message texts default to
            // "".
            validateVO.setErrorStyle(StringUtil.isEmptyString(errorStyle) ? "stop" : errorStyle);
            validateVO.setShowErrorMessage(Boolean.parseBoolean(attributes.getValue("showErrorMessage")));
            validateVO.setShowInputMessage(Boolean.parseBoolean(attributes.getValue("showInputMessage")));

            String errorTitle = attributes.getValue("errorTitle");
            validateVO.setErrorTitle(StringUtil.isEmptyString(errorTitle) ? "" : errorTitle);
            String error = attributes.getValue("error");
            validateVO.setError(StringUtil.isEmptyString(error) ? "" : error);
            String prompt = attributes.getValue("prompt");
            validateVO.setPrompt(StringUtil.isEmptyString(prompt) ? "" : prompt);
            String promptTitle = attributes.getValue("promptTitle");
            validateVO.setPromptTitle(StringUtil.isEmptyString(promptTitle) ? "" : promptTitle);
            validateVO.setSqref(attributes.getValue("sqref"));

            setValidate(validateVO);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            MessagedValidateVO validateVO = getValidate();
            List<String> formulas = getFormula();
            // The element needs at least one formula child, since the first formula is read
            // without a check.
            String formula1 = formulas.get(0);
            if (formula1.charAt(0) == '\"') {
                // 对于,以",样式出现的公式,需将"转换成普通的
                // 如"女","男"
                formula1 = convert2BookFormula(formula1).replace("\"", "");
            } else {
                // A reference such as "Sheet2!$A$1:$A$5" becomes "=Sheet2!$A$1:$A$5", while a
                // number such as "10" stays literal.
                formula1 = convert2BookFormula(formula1);
            }
            validateVO.setMin(formula1);
            // A max is set only when there are exactly two formulas.
            if (formulas.size() == 2) {
                validateVO.setMax(convert2BookFormula(formulas.get(1)));
            }
            clearFormulas();
            kdSheet.getMessagedValidateVOs().add(validateVO);
        }

    }

    public MessagedValidateVO getValidate() {
        return (MessagedValidateVO) tempCache.get(currentDataValidation);
    }

    public void setValidate(MessagedValidateVO validateVO) {
        tempCache.put(currentDataValidation, validateVO);
    }

    public ConditionalFormatVO getConditionFormat() {
        return (ConditionalFormatVO) tempCache.get(currentConditionalFormating);
    }

    /**
     * Returns null before the first rule of a format and after clearConditions.
     */
    public List<ConditionVO> getCondition() {
        return (List<ConditionVO>) tempCache.get(currentRule);
    }

    public List<ShareStyleAttributes> getStyle() {
        return (List<ShareStyleAttributes>) tempCache.get(currentDxfId);
    }

    public List<String> getFormula() {
        return (List<String>) tempCache.get(currentFormula);
    }

    public void setConditionFormat(ConditionalFormatVO format) {
        tempCache.put(currentConditionalFormating, format);
    }

    /**
     * The list is created on first use, so an entry in tempCache is never an empty placeholder.
     */
    public void addCondition(ConditionVO condition) {
        List<ConditionVO> conditions = getCondition();
        if (null == conditions) {
            conditions = new ArrayList<ConditionVO>();
            tempCache.put(currentRule, conditions);
        }
        conditions.add(condition);
    }

    public void addStyle(ShareStyleAttributes ssa) {
        List<ShareStyleAttributes> ssAttributes = getStyle();
        if (null == ssAttributes) {
            ssAttributes = new ArrayList<ShareStyleAttributes>();
            tempCache.put(currentDxfId, ssAttributes);
        }
        ssAttributes.add(ssa);
    }

    public void addFormula(String formula) {
        List<String> formulas = getFormula();
        if (null == formulas) {
            formulas = new ArrayList<String>();
            tempCache.put(currentFormula, formulas);
        }
        formulas.add(formula);
    }

    /**
     * Removing the key instead of emptying the list makes the next add start a new list and leaves
     * the list already handed to a ConditionalFormatVO untouched.
     */
    public void clearConditions() {
        tempCache.remove(currentRule);
    }

    public void clearStyles() {
        tempCache.remove(currentDxfId);
    }

    public void clearFormulas() {
        tempCache.remove(currentFormula);
    }
}
