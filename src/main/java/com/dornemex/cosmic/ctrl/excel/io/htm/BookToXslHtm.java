/*
 * Turns a Book spreadsheet model into HTML that carries spreadsheet XML islands, VML comments and
 * charts. It writes either one page, or a frameset page plus a companion folder of per-sheet
 * pages. Every export overload ends in exportImpl, which writes the root html tag and calls
 * buildBook; buildBook picks the frameset layout only when a file name is known and more than one
 * selected sheet has content. Styles are first gathered into _saCache keyed by style UID and
 * written as CSS classes; sheets are then written row by row, with comment anchors collected into
 * commentList during cell output and their bodies written after each sheet's table. Charts are
 * saved as PNG files beside the output, and a sheet with a registered PagingIterator is written as
 * a series of page tables while paging is on. The book is switched to A1 references for the
 * duration of a build.
 */
package com.dornemex.cosmic.ctrl.excel.io.htm;

import com.dornemex.cosmic.ctrl.common.util.ArrayUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.common.variant.SyntaxErrorException;
import com.dornemex.cosmic.ctrl.common.variant.Variant;
import com.dornemex.cosmic.ctrl.excel.io.BookIOController;
import com.dornemex.cosmic.ctrl.excel.io.IBookFieldFlags;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.BookProtection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Comment;
import com.dornemex.cosmic.ctrl.excel.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.excel.model.struct.PrintSetup;
import com.dornemex.cosmic.ctrl.excel.model.struct.Protection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Row;
import com.dornemex.cosmic.ctrl.excel.model.struct.Selection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetBaseMath;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetOption;
import com.dornemex.cosmic.ctrl.excel.model.struct.SortedAttributeSpanArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart;
import com.dornemex.cosmic.ctrl.kdf.headfootdesigner.HeadFootRow;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Inherits the FLAG_ constants used with touchControllerFlag from IBookFieldFlags. Fields such as
 * fileName, folderName, commentNum, commentList and pagingIterator change while an export runs, so
 * two exports running at the same time on one instance would overwrite each other's state.
 */
public final class BookToXslHtm extends IBookFieldFlags implements
		IXslHtmConstants {
	static final char LeftBracket = '<';
	static final char RightBracket = '>';
	static final char Diagonal = '/';
	static final char Blank = ' ';
	static final char QuotationMark = '\"';
	static final char Colon = ':';
	static final char Equal = '=';
	/**
	 * Prefix placed before every node name built by buildANode, giving names such as x:AllowSort.
	 */
	static final char prefixion = 'x';
	/**
	 * Every line written to any output file or embedded script ends with this CRLF pair.
	 */
	static final String NewLine = "\r\n";
	/**
	 * Written first by exportImpl to open the main page; it declares the v, o and x namespace
	 * prefixes that the VML shapes, document properties and worksheet XML use later.
	 * buildDetailSheet writes the same opening for each sheet page.
	 */
	static final String InitSource = 
		"<html xmlns:v=\"urn:schemas-microsoft-com:vml\"" + NewLine +
		"xmlns:o=\"urn:schemas-microsoft-com:office:office\"" + NewLine +
		"xmlns:x=\"urn:schemas-microsoft-com:office:excel\"" + NewLine +
		"xmlns=\"http://www.w3.org/TR/REC-html40\">" + NewLine;
	/**
	 * SimpleDateFormat keeps mutable state and is not safe to share between threads, so each
	 * thread gets its own instance. The pattern gives date, time and milliseconds, and is used
	 * both for the document timestamps in buildFileInfo and for the x:DateTime attribute of date
	 * cells.
	 */
	private static ThreadLocal<DateFormat> sdf = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS");
		}
	};

	private StringBuffer _reuseSb = new StringBuffer();

	/**
	 * Maps a style's Integer UID to its ShareStyleAttributes; addSSA fills it, so a style shared
	 * by many cells is stored once. It is created lazily by getSaCache and cleared at the end of
	 * each build.
	 */
	private HashMap _saCache; // 存放样式

	/**
	 * Optional; while it is null every export flag counts as allowed and clipboard mode is off.
	 */
	private BookIOController _ctrl;

	/**
	 * Filled by addCommentInfo while cells are written, and read by buildComment after each
	 * sheet's table. Entries for all sheets stay in the list, and buildComment picks the current
	 * sheet's entries by sheet name.
	 */
	private List commentList = new ArrayList();
	/**
	 * Running comment number; it grows by one per commented cell and supplies both the ids and the
	 * [n] label shared by a cell's anchor and its comment body.
	 */
	private int commentNum;
	
	/**
	 * Set only by the export overloads that take a file name. It decides the layout in buildBook
	 * and is the base for the companion folder path, chart image paths and relative links; the
	 * folder code needs it to contain ".htm".
	 */
	private String fileName;
	/**
	 * Name of the companion folder created in buildMultiSheet, without its parent path; frameset
	 * and worksheet-source hrefs are built from it, relative to the main page.
	 */
	private String folderName;
	/**
	 * The three fixed companion files written into the folder in multi-sheet mode; buildFileList
	 * and the sheet pages refer to them by these names.
	 */
	private String styleFileName = "stylesheet.css";
	private String listFileName = "filelist.xml";
	private String tabFileName= "tabstrip.htm";
	
	/**
	 * Paging applies to a sheet only while this is true and pagingTable holds an iterator for that
	 * sheet (see isExportedByPage).
	 */
	private boolean exportedByPage; //是否做分页导出
	/**
	 * Iterator for the sheet being paged now. buildAllPages sets it and buildCellInPage reads its
	 * page bounds, so buildCellInPage only makes sense during buildAllPages.
	 */
	private PagingIterator pagingIterator;
	/**
	 * Maps a Sheet object to its PagingIterator; filled by setPagingIterator.
	 */
	private Hashtable pagingTable = new Hashtable();

	/**
	 * 设置IO控制器
	 * 
	 * @param ctrl
	 */
	public void setBookIOController(BookIOController ctrl) {
		_ctrl = ctrl;
	}

	/**
	 * 控制参数是否允许导出，默认值true
	 * 
	 * @param flag
	 * 
	 * @see IBookFieldFlags
	 */
	private boolean touchControllerFlag(int flag) {

		// Without a controller every flag is treated as allowed, so styles, formulas, data and
		// comments are all written.
		if (_ctrl == null) {
			return true;
		}
		return _ctrl.touchModeFlag(flag);
	}

	/**
	 * Clipboard mode only changes how buildExcelSheet decides whether a sheet is empty: it tests
	 * the selection's bounds instead of the used range.
	 */
	private boolean isToClipboard() {
		if (_ctrl == null) {
			return false;
		}
		return _ctrl.isToClipboard();
	}

	private boolean isForExcel() {
		if (_ctrl == null) {
			return false;
		}
		return _ctrl.isForExcel();
	}

	/**
	 * Passing null sheet names selects every sheet; the three-argument overload sets fileName
	 * again and opens the file.
	 */
	public void export(Book book, String fileName) throws IOException {
		this.fileName = fileName;
		export(book, fileName, null);
	}

	/**
	 * Leaves fileName as it is. On an instance that has never exported to a file it is null, which
	 * makes buildBook write a single page.
	 */
	public void export(Book book, Writer writer) throws IOException {
		export(book, writer, null);
	}

	public void export(Book book, OutputStream os) throws IOException {
		export(book, os, null);
	}

	/**
	 * Wraps the stream in a buffered UTF-8 writer. exportImpl flushes that writer but nothing here
	 * closes it, so the caller's stream stays open and is still the caller's to close.
	 */
	public void export(Book book, OutputStream os, String[] sheetNames) throws IOException {

		Writer writer = new BufferedWriter(new OutputStreamWriter(
				new BufferedOutputStream(os), "UTF8"));
		export(book, writer, sheetNames);
	}

	public void export(Book book, String fileName, String[] sheetNames)
			throws IOException {
		// fos is closed in finally whether or not the export throws. On success exportImpl has
		// already flushed the writer chain, so closing the raw stream loses no buffered bytes.
		FileOutputStream fos = null;
		this.fileName = fileName;
		try {
			fos = new FileOutputStream(fileName);
			export(book, fos, sheetNames);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * 
	 * @param book
	 *            要导出的Book数据模型
	 * 
	 * @param out
	 *            导出目标
	 * 
	 * @param sheetNames
	 *            导出sheet页列表
	 * 
	 * @throws IOException
	 */
	public void export(Book book, Writer out, String[] sheetNames)
			throws IOException {

		exportImpl(book, out, sheetNames);
	}

	private void exportImpl(Book book, Writer out, String[] sheetNames)
			throws IOException {

		// The namespace-bearing root tag must come first, since buildBook writes everything after
		// it. The flush pushes the buffered content through to the underlying stream.
		out.write(InitSource);
		buildBook(book, sheetNames, out);
		out.flush();
	}

	private HashMap getSaCache() {
		if (_saCache == null) {
			_saCache = new HashMap();
		}
		return _saCache;
	}

	private boolean needImported(String sheetName, String[] sheetNames) {
		// A null list means every sheet is exported. Otherwise matching is exact and
		// case-sensitive, and each entry must be non-null because equals is called on it. With
		// {"Sales","Cost"}, a sheet named "sales" is skipped.
		boolean importSheet = true;
		if (sheetNames != null) {
			importSheet = false;
			int c = sheetNames.length;
			for (int j = 0; j < c; j++) {
				if (sheetNames[j].equals(sheetName)) {
					importSheet = true;
					return importSheet;
				}
			}
			return importSheet;
		}
		return importSheet;
	}

	/**
	 * Collects every non-empty style used by the selected sheets into _saCache, so
	 * buildCustomStyle can write one CSS class per style. The sources are the header and footer
	 * rows of the print setup, the sheet's own style, each cell's style and its diagonal-header
	 * triangles, and the row and column spans. It runs only when FLAG_STYLE is allowed; duplicates
	 * collapse because the cache is keyed by UID.
	 */
	private void scanStyle(Book book, String[] sheetNames) {
		if (touchControllerFlag(FLAG_STYLE)) {
			ShareStyleAttributes ssa;
			int count = book.getSheetCount();
			for (int i = 0; i < count; i++) {
				Sheet sheet = book.getSheet(i);
				boolean importSheet = needImported(sheet.getSheetName(), sheetNames);
				if (importSheet) {
					// The print setup may be null, in which case no header or footer styles are
					// gathered.
					PrintSetup ps = sheet.getSheetOption().getPrintSetup(
							false);
					if (ps != null) {
						scanHeadFooterStyleImpl(ps.getHeadData());
						scanHeadFooterStyleImpl(ps.getFootData());
					}

					addSSA(sheet.getSSA());

					// Walks the whole range, from the first cell to the sheet's maximum row and
					// column index.
					Sheet.ICellsIterator iter = sheet.getCellsIterator(
							0, 0, sheet.getMaxRowIndex(),
							sheet.getMaxColIndex(), false, false);
					while (iter.hasNext()) {
						Cell cell = iter.next();
						DiagonalHeader dh = cell.getDiagonalHeader();
						if (dh != null) {
							int size = dh.size();
							for (int j = 0; j < size; j++) {
								ssa = dh.getTriangleInfo(j).getStyle();
								if (ssa != null && !ssa.isEmpty()) {
									addSSA(ssa);
								}
							}
						}
						addSSA(cell.getSSA());
					}

					SortedAttributeSpanArray rowSpans = sheet.getRowSpans();
					int size = rowSpans.size();
					for (int j = 0; j < size; j++) {
						addSSA(rowSpans.getAttributeSpan(j)
								.getSSA());
					}

					SortedAttributeSpanArray colSpans = sheet.getColSpans();
					size = colSpans.size();
					for (int j = 0; j < size; j++) {
						addSSA(colSpans.getAttributeSpan(j)
								.getSSA());
					}
				}
			}
		}
	}

	/**
	 * Each list element is cast to HeadFootRow. Rows without StyleAttributes are skipped; the
	 * others are turned into a shared style through Styles.getSSA before caching. A null list is
	 * ignored.
	 */
	private void scanHeadFooterStyleImpl(List listData) {
		ShareStyleAttributes ssa;
		if (listData == null) {
			return;
		}
		ListIterator iter = listData.listIterator();
		while (iter.hasNext()) {
			HeadFootRow row = (HeadFootRow) iter.next();
			StyleAttributes sa = row.getSA();
			if (sa != null) {
				ssa = Styles.getSSA(sa);
				addSSA(ssa);
			}
		}
	}

	/**
	 * Null or empty styles are not cached, since cells without a class fall back to the default td
	 * and style0 rules. A later style with the same UID replaces the earlier entry.
	 */
	private void addSSA(ShareStyleAttributes ssa) {
		if (ssa != null && !ssa.isEmpty()) {

			Integer key = ssa.getUID();
			getSaCache().put(key, ssa);
		}
	}

	private void buildBook(Book book, String[] sheetNames, Writer out)
			throws IOException {
		// A stream export has no file name, hence no folder for the sheet files: one page.
		boolean singleSheet = fileName == null || isSingleSheet(book, sheetNames);
		// Example: a file export of a book with two non-empty selected sheets goes to
		// buildMultiSheet. The same book exported with only one non-empty sheet goes to
		// buildSingleSheet.
		if (singleSheet) {
			buildSingleSheet(book, sheetNames, out);
		} else {
			buildMultiSheet(book, sheetNames, out);
		}
	}

	/**
	 * Writes one page: a head with document properties, an inline style block, the workbook XML
	 * island with each sheet's options, then every selected sheet's table in a single body. The
	 * book's A1 flag is switched on for the build and restored afterwards, and the style cache is
	 * emptied at the end.
	 */
	private void buildSingleSheet(Book book, String[] sheetNames, Writer out)
			throws IOException {
		// 处理行号列号
		boolean oldA1style = book.getDeps().isA1Style();
		// A1 references are needed because formulas and the RangeSelection text are written into
		// the page in that notation; the previous setting was saved just above.
		book.setA1Style(true);
		book.clearEmptyCells();
		// A space separates the root tag written by exportImpl from the head element.
		out.write(Blank);
		out.write("<head>" + NewLine);

		buildFileInfo(book, out);

		out.write("<style>" + NewLine);
		out.write("<!--" + NewLine);
		// The default rules must come before the custom classes, because every custom class names
		// style0 as its parent.
		buildDefaultStyle(out);
		buildCustomStyle(book, sheetNames, out);
		out.write("-->" + NewLine);
		out.write("</style>" + NewLine);

		// true makes buildExcelWorkSheets embed each sheet's options inline. This call also closes
		// the head element, so nothing may be written into the head after it.
		buildExcelWorkbook(book, sheetNames, out, true);
		buildExcelBody(book, sheetNames, out);

		// 保存最后的标志
		out.write("</html>");
		
		// 恢复标志
		book.setA1Style(oldA1style);
		//清空缓存
		getSaCache().clear();
	}

	/**
	 * Writes the frameset main page to out. Into a folder named after the main file with a .files
	 * suffix it writes a stylesheet, a file list, a tab strip page and one page per selected
	 * sheet. The main page carries the tab script and a workbook island that points at the sheet
	 * pages instead of holding their options.
	 */
	private void buildMultiSheet(Book book, String[] sheetNames, Writer out)
			throws IOException {
		// 处理行号列号
		boolean oldA1style = book.getDeps().isA1Style();
		book.setA1Style(true);
		book.clearEmptyCells();
		// Expanding null into the full list lets the file list, links, script arrays and frameset
		// index sheets by position; the order here becomes the tab order.
		if (sheetNames == null) { // every sheet, as in needImported
			sheetNames = new String[book.getSheetCount()];
			for (int i = 0; i < sheetNames.length; i++) {
				sheetNames[i] = book.getSheetName(i);
			}
		}

		out.write(Blank);
		out.write("<head>" + NewLine);

		out.write(
				"<meta name=\"Excel Workbook Frameset\">" + NewLine);
		buildFileInfo(book, out);
		buildLinks(book, sheetNames, out);

		// The script must follow the shLink elements written by buildLinks, since its functions
		// look them up by position.
		buildScriptBlock(book, sheetNames, out);

		//创建.files文件夹
		String path = fileName.substring(0, fileName.lastIndexOf(".htm"));
		path += ".files";
		File dir = new File(path);
		// Created together with any missing parent folders.
		if (!dir.exists())
			dir.mkdirs();
		// Only the folder's own name is kept, because hrefs in the main page are relative to the
		// folder that holds it.
		folderName = dir.getName();
		
		//导出样式定义文件
		FileOutputStream fo = null;
		try{
			// The stylesheet file gets the same default and custom CSS that a single page embeds
			// inline; the sheet pages link to it.
			fo = new FileOutputStream(path+File.separator+styleFileName);
			Writer fileOut = new BufferedWriter(new OutputStreamWriter(
					new BufferedOutputStream(fo), "UTF8"));
			try{
				buildDefaultStyle(fileOut);
				buildCustomStyle(book, sheetNames, fileOut);
				fileOut.flush();
			}finally{
				// Closing the writer also closes fo through the wrapper chain; the outer close in
				// finally still runs if the writer could not be built.
				fileOut.close();
			}
		} finally{
			if (fo!=null) fo.close();
		}
		
		//导出文件列表FileList
		try{
			// fo is reused for each companion file; each try block opens and closes its own stream
			// before the next one begins.
			fo = new FileOutputStream( path+File.separator+listFileName);
			Writer fileOut = new BufferedWriter(new OutputStreamWriter(
					new BufferedOutputStream(fo), "UTF8"));
			try{
				buildFileList(sheetNames, fileOut);
				fileOut.flush();
			}finally{
				fileOut.close();
			}
		} finally{
			if (fo!=null) fo.close();
		}
		//导出TabStrip
		try{
			fo = new FileOutputStream(path+File.separator+tabFileName);
			Writer fileOut = new BufferedWriter(new OutputStreamWriter(
					new BufferedOutputStream(fo), "UTF8"));
			try{
				buildTabStrip(sheetNames, fileOut);
				fileOut.flush();
			}finally{
				fileOut.close();
			}
		} finally{
			if (fo!=null) fo.close();
		}
		
		// false makes each worksheet entry point at its sheet page through x:WorksheetSource.
		buildExcelWorkbook(book, sheetNames, out, false);

		buildFrameset(book, sheetNames, out);

		//循环为每个工作表导出html
		for(int i=0;i<book.getSheetCount();i++){
			// Sheets run in book order, but each page receives its position within sheetNames as
			// its tab index.
			if (!needImported(book.getSheetName(i), sheetNames)) {
				continue;
			}
			try{
				Sheet sheet = book.getSheet(i);
				// resolveInFolder stops a sheet name such as "../x" from placing its page outside
				// the companion folder.
				fo = new FileOutputStream(resolveInFolder(dir, sheet.getSheetName()+".htm"));
				Writer fileOut =new BufferedWriter(new OutputStreamWriter(
						new BufferedOutputStream(fo), "UTF8"));
				try{
					// Example: with sheetNames {"B","A"}, sheet A's page is told it is tab 1, even
					// if it comes first in the book.
					buildDetailSheet(sheet,Arrays.asList(sheetNames).indexOf(sheet.getSheetName()),fileOut);
					fileOut.flush();
				}finally{
					fileOut.close();
				}
			}finally{
				if (fo!=null) fo.close();
			}
		}
		
		// 保存最后的标志
		out.write("</html>");
		// Only flushed, because out belongs to the caller; the companion files were each closed
		// above.
		out.flush();
		
		// Restores the reference style saved at the start; the cache filled by buildCustomStyle is
		// then emptied.
		book.setA1Style(oldA1style);
		//清除缓存
		getSaCache().clear();
		
	}
	
	/**
	 * Resolves name against the canonical folder and rejects a result that is the folder itself or
	 * lies outside it. Canonical paths resolve ".." segments and symbolic links, so "../x.htm"
	 * resolves to the folder's parent and raises IOException instead of being written.
	 */
	private static File resolveInFolder(File dir, String name) throws IOException {
		File base = dir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
			throw new IOException("Sheet file name is outside the export folder: " + name);
		}
		return target;
	}

	/**
	 * Writes one sheet's own page: meta tags, links back to the main file and to the shared file
	 * list and stylesheet, sheet-level CSS, a script that syncs the tab strip, the worksheet
	 * options island and the sheet table. sheetIndex must be the sheet's position in the tab list,
	 * since the script passes it to parent.fnSetActiveSheet.
	 */
	private void buildDetailSheet(Sheet sheet,final int sheetIndex ,Writer out) throws IOException{
		out.write("<html xmlns:v=\"urn:schemas-microsoft-com:vml\""+NewLine +
				"xmlns:o=\"urn:schemas-microsoft-com:office:office\""+ NewLine +
				"xmlns:x=\"urn:schemas-microsoft-com:office:excel\""+ NewLine +
				"xmlns=\"http://www.w3.org/TR/REC-html40\">"+ NewLine);
		
		out.write("<head>"+NewLine);
		
		buildExcelInfo(out);
		
		StringBuilder sb = new StringBuilder(100);
		// The main file sits one level above the companion folder, hence the "../" prefix. The
		// other links are plain names because those files share this page's folder.
		sb.append("<link id=Main-File rel=Main-File href=\"../").append(XslHtmUtil.getFileName(fileName)).append("\">").append(NewLine);
		sb.append("<link rel=File-List href=").append(listFileName).append('>').append(NewLine);
		sb.append("<link rel=Edit-Time-Data href=editdata.mso>").append(NewLine);
		sb.append("<link rel=Stylesheet href=").append(styleFileName).append('>').append(NewLine);
		sb.append("<style>").append(NewLine);
		sb.append("<!--").append(NewLine);
		out.write(sb.toString());
		
		//样式区块
		buildSheetFileStyle(out);
		
		sb = new StringBuilder(500);
		sb.append("-->").append(NewLine);
		sb.append("</style>").append(NewLine);
		// TabStrip 脚本
		sb.append("<![if !supportTabStrip]><script language=\"JavaScript\">")
				.append(NewLine);
		sb.append("<!--").append(NewLine);
		// fnUpdateTabs acts only under a parent reporting browser version 4 or later. Until both
		// the parent and the tab frame have finished loading it retries every 150 ms, then
		// highlights this sheet's tab.
		sb.append("function fnUpdateTabs()").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" if (parent.window.g_iIEVer>=4) {").append(NewLine);
		sb.append("  if (parent.document.readyState==\"complete\"")
				.append(NewLine);
		sb
				.append("    && parent.frames['frTabs'].document.readyState==\"complete\")")
				.append(NewLine);
		sb.append("   parent.fnSetActiveSheet(").append(sheetIndex).append(");")
				.append(NewLine);
		sb.append("  else").append(NewLine);
		sb
				.append("   window.setTimeout(\"fnUpdateTabs();\",150);")
				.append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		// A sheet page opened outside the frame named frSheet sends the browser to the main page,
		// so the sheet is always seen inside the frameset.
		sb.append("if (window.name!=\"frSheet\")").append(NewLine);
		sb.append(" window.location.replace(\"../")
				.append(XslHtmUtil.getFileName(fileName)).append("\");")
				.append(NewLine);
		sb.append("else").append(NewLine);
		sb.append(" fnUpdateTabs();").append(NewLine);
		sb.append("//-->").append(NewLine);
		sb.append("</script>").append(NewLine);
		sb.append("<![endif]>").append(NewLine);
		// The worksheet options that the main page leaves out in multi-sheet mode are written
		// here, inside the mso conditional XML block.
		sb.append("<!--[if gte mso 9]><xml>").append(NewLine);
		out.write(sb.toString());
		
		//工作表区块
		buildWorkSheetOptions(sheet,out);
		
		sb = new StringBuilder(100);
		sb.append("</xml><![endif]-->").append(NewLine);
		sb.append("</head>").append(NewLine);
		sb.append(NewLine);
		// Body
		sb.append("<body link=blue vlink=purple>").append(NewLine);
		sb.append(NewLine);
		out.write(sb.toString());
		
		//导出工作表
		buildExcelSheet(sheet,out);
		
		//结束
		sb = new StringBuilder(20);
		sb.append("</body>").append(NewLine);
		sb.append("</html>").append(NewLine);
		sb.append("").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Shared meta block with the UTF-8 content type, program id and generator tags; used by both
	 * the main page and every sheet page.
	 */
	private void buildExcelInfo(Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(100);
		sb.append("<meta http-equiv=Content-Type content=\"text/html;  charset=utf-8\">").append(NewLine);
		sb.append("<meta name=ProgId content=Excel.Sheet>").append(NewLine);
		sb.append("<meta name=Generator content=\"Microsoft Excel 11\">").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Counts selected sheets with content (a maximum row or column index of at least 0) and
	 * answers whether there is at most one. It returns false as soon as it meets another selected
	 * sheet after two have been counted; otherwise j decides. Example: one sheet with data and
	 * three empty selected sheets give j = 1 and a single page; two sheets with data give j = 2
	 * and false.
	 */
	private boolean isSingleSheet(Book book, String[] sheetNames) {
		int count = book.getSheetCount();
		int j = 0;
		for (int i = 0; i < count; i++) {
			Sheet sheet = book.getSheet(i);
			boolean importSheet = needImported(sheet.getSheetName(),
					sheetNames);
			if (importSheet) {
				if (j > 1) {
					return false;
				}

				int colNum = sheet.getMaxColIndex(true);
				int rowNum = sheet.getMaxRowIndex(true);
				if ((colNum >= 0) || (rowNum >= 0)) {
					j++;
				}
			}
		}

		return j <= 1;
	}
	
	/**
	 * Lists the main file one level up, the three companion files and one .htm per sheet name, in
	 * sheetNames order. Names are written as they are, matching how buildMultiSheet names the
	 * sheet pages.
	 */
	private void buildFileList(String[] sheetNames,Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(100);
		// Only the last path element of fileName is used, because the list lives in the companion
		// folder next to the main file.
		String mainFileName = new File(fileName).getName();
		sb.append("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\">").append(NewLine);
		sb.append("<o:MainFile HRef=\"../").append(mainFileName).append("\"/>").append(NewLine);
		sb.append("<o:File HRef=\"").append(tabFileName).append("\"/>").append(NewLine);
		sb.append("<o:File HRef=\"").append(styleFileName).append("\"/>").append(NewLine);
		sb.append("<o:File HRef=\"").append(listFileName).append("\"/>").append(NewLine);
		for(int i=0;i<sheetNames.length;i++){
			sb.append("<o:File HRef=\"").append(sheetNames[i]).append(".htm\"/>").append(NewLine);
		}
		sb.append("</xml>").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Writes one shLink element per sheet in sheetNames order, pointing to <main
	 * name>.files/<sheet>.htm, followed by one link without href. The tab script reads
	 * document.all.item("shLink")[i], so index i here must match c_rgszSh[i].
	 */
	private void buildLinks(Book book, String[] sheetNames, Writer out)
			throws IOException {
		StringBuilder sb = new StringBuilder(100);
		sb.append("<![if !supportTabStrip]>").append(NewLine);

		int length = sheetNames.length;
		// Despite its name, this holds the main file name without extension, which is the prefix
		// of the companion folder.
		String sheetName = XslHtmUtil.getFileNameWithoutExt(fileName);
		for (int i = 0; i < length; i++) {
			sb.append("<link id=\"shLink\" href=\"");
			sb.append(sheetName);
			sb.append(".files/");
			sb.append(sheetNames[i]);
			sb.append(".htm\">").append(NewLine);
		}
		sb.append("<link id=\"shLink\">").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Writes the meta tags, links to the file list and data files under the companion folder, and
	 * a document properties block that also asks for personal information to be removed.
	 */
	private void buildFileInfo(Book book, Writer out) throws IOException {
		buildExcelInfo(out);
		StringBuilder sb = new StringBuilder(200);
		String fNWithoutExt = null;
		sb.append("<link rel=File-List href=\"");
		fNWithoutExt = XslHtmUtil.getFileNameWithoutExt(fileName);
		sb.append(fNWithoutExt);
		sb.append(".files/filelist.xml\">").append(NewLine);

		sb.append("<link rel=Edit-Time-Data href=\"");
		sb.append(fNWithoutExt);
		sb.append(".files/editdata.mso\">").append(NewLine);

		sb.append("<link rel=OLE-Object-Data href=\"");
		sb.append(fNWithoutExt);
		sb.append(".files/oledata.mso\">").append(NewLine);

		sb.append("<!--[if gte mso 9]><xml>").append(NewLine);
		sb.append("<o:DocumentProperties>").append(NewLine);
		// Created and LastSaved both get the current time of this export, formatted with the
		// shared pattern.
		Date date = new Date();
		String dateTime = sdf.get().format(date);
		sb.append(" <o:Created>").append(dateTime).append(" </o:Created>")
				.append(NewLine);
		sb.append(" <o:LastSaved>").append(dateTime).append(" </o:LastSaved>")
				.append(NewLine);
		sb.append(" <o:Version>").append(" 11.9999").append(" </o:Version>")
				.append(NewLine);
		sb.append("</o:DocumentProperties>").append(NewLine);
		sb.append("<o:OfficeDocumentSettings>").append(NewLine);
		sb.append(" <o:RemovePersonalInformation/>").append(NewLine);
		sb.append("</o:OfficeDocumentSettings>").append(NewLine);
		sb.append("</xml><![endif]-->").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Static tab page for the frTabs frame, with one cell per sheet whose link loads that sheet's
	 * page into frSheet. When opened outside a frame named frTabs, its script sends the browser to
	 * the main file.
	 */
	private void buildTabStrip(String[] sheetNames, Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(500);
		sb.append("<html>").append(NewLine);
		sb.append("<head>").append(NewLine);
		sb.append(
				"<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">")
				.append(NewLine);
		sb.append("<meta name=ProgId content=Excel.Sheet>").append(
				NewLine);
		sb.append("<meta name=Generator content=\"Microsoft Excel 11\">")
				.append(NewLine);
		sb.append(
				"<link id=Main-File rel=Main-File href=\"../")
				.append(XslHtmUtil.getFileName(fileName)).append("\">")
				.append(NewLine);
		sb.append(NewLine);
		sb.append("<script language=\"JavaScript\">").append(NewLine);
		sb.append("<!--").append(NewLine);
		sb.append("if (window.name!=\"frTabs\")").append(NewLine);
		sb.append(" window.location.replace(document.all.item(\"Main-File\")")
				.append(".href);").append(NewLine);
		sb.append("//\t\t-->").append(NewLine);
		sb.append("</script>").append(NewLine);
		sb.append("<style>").append(NewLine);
		sb.append("<!--").append(NewLine);
		sb.append("A {").append(NewLine);
		sb.append("    text-decoration:none;").append(NewLine);
		sb.append("    color:#000000;").append(NewLine);
		sb.append("    font-size:9pt;").append(NewLine);
		sb.append('}').append(NewLine);
		sb.append("-->").append(NewLine);
		sb.append("</style>").append(NewLine);
		sb.append("</head>").append(NewLine);
		sb.append("<body topmargin=0 leftmargin=0 bgcolor=\"#808080\">").append(NewLine);
		sb.append("<table border=0 cellspacing=1>").append(NewLine);
		sb.append("<tr>").append(NewLine);
		for (int i = 0; i < sheetNames.length; i++) {
			sb.append("<td bgcolor=\"#FFFFFF\" nowrap><b><small><small>&nbsp;<a href=\"");
			sb.append(sheetNames[i]);
			sb.append(".htm\"");
			sb.append(" target=\"frSheet\"><font face=\"宋体\" color=\"#000000\">");
			sb.append(sheetNames[i]);
			sb.append("</font></a>&nbsp;</small></small></b></td>").append(NewLine);
		}
		sb.append(NewLine);
		sb.append(" </tr>").append(NewLine);
		sb.append("</table>").append(NewLine);
		sb.append("</body>").append(NewLine);
		sb.append("</html>").append(NewLine);
		sb.append(NewLine);
		out.write(sb.toString());
	}
	/**
	 * Writes the script that rebuilds the main page as a frameset with scrolling tabs. It declares
	 * the data arrays first: c_lTabs, one name per sheet in c_rgszSh and the colors in c_rgszClr.
	 * Then come the functions, and last a call to fnBuildFrameset that runs only when fnGetIEVer
	 * reports 4 or more.
	 */
	private void buildScriptBlock(Book book, String[] sheetNames, Writer out)
			throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("<script language=\"JavaScript\">").append(NewLine);
		sb.append("<!--").append(NewLine);
		int length = sheetNames.length;
		sb.append("var c_lTabs=").append(length).append(';').append(NewLine);
		sb.append("var c_rgszSh=new Array(c_lTabs);").append(NewLine);
		for (int i = 0; i < length; i++) {
			sb.append("c_rgszSh[").append(i).append("] =");
			sb.append('\"').append(sheetNames[i]).append('\"').append(';')
					.append(NewLine);
		}
		// Color slots, as the functions below use them: 0 active tab, 1 inactive tab background, 2
		// borders, 3 tab text, 4 strip background, 5 hovered tab, 6 scroll arrows, 7 hovered
		// arrow.
		sb.append("var c_rgszClr=new Array(8);").append(NewLine);
		sb.append("c_rgszClr[0]=\"window\";").append(NewLine);
		sb.append("c_rgszClr[1]=\"buttonface\";").append(NewLine);
		sb.append("c_rgszClr[2]=\"windowframe\";").append(NewLine);
		sb.append("c_rgszClr[3]=\"windowtext\";").append(NewLine);
		sb.append("c_rgszClr[4]=\"threedlightshadow\";").append(NewLine);
		sb.append("c_rgszClr[5]=\"threedhighlight\";").append(NewLine);
		sb.append("c_rgszClr[6]=\"threeddarkshadow\";").append(NewLine);
		sb.append("c_rgszClr[7]=\"threedshadow\";").append(NewLine);
		sb.append("").append(NewLine);
		// g_iShCur starts undefined, so the first fnSetActiveSheet call passes it to
		// fnSetTabProps, where the iTab>=0 test is false and nothing is reset.
		sb.append("var g_iShCur;").append(NewLine);
		sb.append("var g_rglTabX=new Array(c_lTabs);").append(NewLine);

		out.write(sb.toString());

		buildJSGetIEVer(out);
		buildJSBuildFrameset(out);
		buildJSBuildTabStrip(out);
		buildJSInit(out);
		buildJSTabToCol(out);
		buildJSNextTab(out);
		buildJSScrollTabs(out);
		buildJSFastScrollTabs(out);
		buildJSSetTabProps(out);
		buildJSMouseOverScroll(out);
		buildJSMouseOutScroll(out);
		buildJSMouseOverTab(out);
		buildJSMouseOutTab(out);
		buildJSSetActiveSheet(out);

		sb = new StringBuilder(50);
		// Entry point. g_iIEVer is stored on window so that sheet pages can read
		// parent.window.g_iIEVer before syncing the tabs.
		sb.append("window.g_iIEVer=fnGetIEVer();").append(NewLine);
		sb.append(" if (window.g_iIEVer>=4)").append(NewLine);
		sb.append("  fnBuildFrameset();").append(NewLine);
		sb.append("//-->").append(NewLine);
		sb.append("</script>").append(NewLine);
		sb.append("<![endif]>").append(NewLine);
		sb.append("").append(NewLine);

		out.write(sb.toString());
	}

	/**
	 * Reads the number between "MSIE " and the next dot, only on Win32; any other browser or
	 * platform gives 0. Example: a user agent containing "MSIE 6.0;" yields 6.
	 */
	private void buildJSGetIEVer(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnGetIEVer()").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" var ua=window.navigator.userAgent").append(NewLine);
		sb.append(" var msie=ua.indexOf(\"MSIE\")").append(NewLine);
		sb
				.append(" if (msie>0 && window.navigator.platform==\"Win32\")")
				.append(NewLine);
		sb
				.append("  return parseInt(ua.substring(msie+5,ua.indexOf(\".\", msie)));")
				.append(NewLine);
		sb.append(" else").append(NewLine);
		sb.append("  return 0;").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Replaces the document with a frameset: the sheet frame on top, loaded from the first shLink,
	 * over an 18-pixel row split into a 54-pixel scroll-button frame and the tab frame. The two
	 * lower frames start empty and are filled by fnBuildTabStrip right after.
	 */
	private void buildJSBuildFrameset(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnBuildFrameset()").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append("var szHTML=");
		sb.append("\"<frameset rows=\\\"*,18\\\" border=0 width=0 frameborder=no framespacing=0>\"+")
				.append(NewLine);
		sb
				.append(" \"<frame src=\\\"\"+document.all.item(\"shLink\")[0].href+\"\\\" name=\\\"frSheet\\\" noresize>\"+")
				.append(NewLine);
		sb
				.append(" \"<frameset cols=\\\"54,*\\\" border=0 width=0 frameborder=no framespacing=0>\"+")
				.append(NewLine);
		sb
				.append(" \"<frame src=\\\"\\\" name=\\\"frScroll\\\" marginwidth=0 marginheight=0 scrolling=no>\"+")
				.append(NewLine);
		sb
				.append(" \"<frame src=\\\"\\\" name=\\\"frTabs\\\" marginwidth=0 marginheight=0 scrolling=no>\"+")
				.append(NewLine);
		sb.append(" \"</frameset></frameset><plaintext>\";").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" with (document) {").append(NewLine);
		sb.append("  open(\"text/html\",\"replace\");").append(NewLine);
		sb.append("  write(szHTML);").append(NewLine);
		sb.append("  close();").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" fnBuildTabStrip();").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Writes the four scroll buttons into frScroll, then builds the tab table in frTabs. The table
	 * has (c_lTabs+1)*2 columns alternating a 1-pixel border column and a tab column, so 3 sheets
	 * give 8. Row 0 is the top border, row 1 holds a border cell then a tab cell per sheet (tab i
	 * lands in column 2i+1), rows 2 to 4 draw the tab edges and row 5 fills the rest. The tab
	 * body's onload calls fnInit.
	 */
	private void buildJSBuildTabStrip(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(500);
		sb.append("function fnBuildTabStrip()").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" var szHTML=").append(NewLine);
		sb.append("  \"<html><head><style>.clScroll {font:8pt Courier New;color:\"+c_rgszClr[6]+\";cursor:default;line-height:10pt;}\"+")
				.append(NewLine);
		sb.append("  \".clScroll2 {font:10pt Arial;color:\"+c_rgszClr[6]+\";cursor:default;line-height:11pt;}</style></head>\"+")
				.append(NewLine);
		sb.append("  \"<body onclick=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" onselectstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+\" topmargin=0 leftmargin=0><table cellpadding=0 cellspacing=0 width=100%>\"+")
				.append(NewLine);
		sb.append("  \"<tr><td colspan=6 height=1 bgcolor=\"+c_rgszClr[2]+\"></td></tr>\"+")
				.append(NewLine);
		sb.append("  \"<tr><td style=\\\"font:1pt\\\">&nbsp;<td>\"+")
				.append(NewLine);
		sb
				.append("  \"<td valign=top id=tdScroll class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(0);\\\" onmouseout=\\\"parent.fnMouseOutScroll(0);\\\"><a>&#171;</a></td>\"+")
				.append(NewLine);
		sb
				.append("  \"<td valign=top id=tdScroll class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(0);\\\" ondblclick=\\\"parent.fnScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(1);\\\" onmouseout=\\\"parent.fnMouseOutScroll(1);\\\"><a>&lt</a></td>\"+")
				.append(NewLine);
		sb
				.append("  \"<td valign=top id=tdScroll class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(1);\\\" ondblclick=\\\"parent.fnScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(2);\\\" onmouseout=\\\"parent.fnMouseOutScroll(2);\\\"><a>&gt</a></td>\"+")
				.append(NewLine);
		sb
				.append("  \"<td valign=top id=tdScroll class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(3);\\\" onmouseout=\\\"parent.fnMouseOutScroll(3);\\\"><a>&#187;</a></td>\"+")
				.append(NewLine);
		sb.append("  \"<td style=\\\"font:1pt\\\">&nbsp;<td></tr></table></body></html>\";")
				.append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" with (frames['frScroll'].document) {").append(NewLine);
		sb.append("  open(\"text/html\",\"replace\");").append(NewLine);
		sb.append("  write(szHTML);").append(NewLine);
		sb.append("  close();").append(NewLine);
		sb.append(" }").append(NewLine);

		sb.append("").append(NewLine);
		sb.append(" szHTML =").append(NewLine);
		sb.append("  \"<html><head>\"+").append(NewLine);
		sb
				.append("  \"<style>A:link,A:visited,A:active {text-decoration:none;\"+\"color:\"+c_rgszClr[3]+\";}\"+")
				.append(NewLine);
		sb
				.append("  \".clTab {cursor:hand;background:\"+c_rgszClr[1]+\";font:9pt 宋体;padding-left:3px;padding-right:3px;text-align:center;}\"+")
				.append(NewLine);
		sb
				.append("  \".clBorder {background:\"+c_rgszClr[2]+\";font:1pt;}\"+")
				.append(NewLine);
		sb
				.append("  \"</style></head><body onload=\\\"parent.fnInit();\\\" onselectstart=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+")
				.append(NewLine);
		sb
				.append("  \" topmargin=0 leftmargin=0><table id=tbTabs cellpadding=0 cellspacing=0>\";")
				.append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" var iCellCount=(c_lTabs+1)*2;").append(NewLine);
		sb.append("").append(NewLine);

		sb.append(" var i;").append(NewLine);
		sb.append(" for (i=0;i<iCellCount;i+=2)").append(NewLine);
		sb.append("  szHTML+=\"<col width=1><col>\";").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" var iRow;").append(NewLine);
		sb.append(" for (iRow=0;iRow<6;iRow++) {").append(NewLine);
		sb.append("").append(NewLine);
		sb.append("  szHTML+=\"<tr>\";").append(NewLine);
		sb.append("").append(NewLine);
		sb.append("  if (iRow==5)").append(NewLine);
		sb
				.append("   szHTML+=\"<td colspan=\"+iCellCount+\"></td>\";")
				.append(NewLine);
		sb.append("  else {").append(NewLine);
		sb.append("   if (iRow==0) {").append(NewLine);
		sb.append("    for(i=0;i<iCellCount;i++)").append(NewLine);
		sb
				.append("     szHTML+=\"<td height=1 class=\\\"clBorder\\\"></td>\";")
				.append(NewLine);
		sb.append("   } else if (iRow==1) {").append(NewLine);
		sb.append("    for(i=0;i<c_lTabs;i++) {").append(NewLine);
		sb
				.append("     szHTML+=\"<td height=1 nowrap class=\\\"clBorder\\\">&nbsp;</td>\";")
				.append(NewLine);
		sb.append("     szHTML+=").append(NewLine);
		sb
				.append("      \"<td id=tdTab height=1 nowrap class=\\\"clTab\\\" onmouseover=\\\"parent.fnMouseOverTab(\"+i+\");\\\" onmouseout=\\\"parent.fnMouseOutTab(\"+i+\");\\\">\"+")
				.append(NewLine);
		sb
				.append("      \"<a href=\\\"\"+document.all.item(\"shLink\")[i].href+\"\\\" target=\\\"frSheet\\\" id=aTab>&nbsp;\"+c_rgszSh[i]+\"&nbsp;</a></td>\";")
				.append(NewLine);
		sb.append("    }").append(NewLine);
		sb
				.append("    szHTML+=\"<td id=tdTab height=1 nowrap class=\\\"clBorder\\\"><a id=aTab>&nbsp;</a></td><td width=100%></td>\";")
				.append(NewLine);
		sb.append("   } else if (iRow==2) {").append(NewLine);
		sb.append("    for (i=0;i<c_lTabs;i++)").append(NewLine);
		sb
				.append("     szHTML+=\"<td height=1></td><td height=1 class=\\\"clBorder\\\"></td>\";")
				.append(NewLine);
		sb.append("     szHTML+=\"<td height=1></td><td height=1></td>\";")
				.append(NewLine);
		sb.append("  } else if (iRow==3) {").append(NewLine);
		sb.append("    for (i=0;i<iCellCount;i++)").append(NewLine);
		sb.append("     szHTML+=\"<td height=1></td>\";").append(NewLine);
		sb.append("   } else if (iRow==4) {").append(NewLine);
		sb.append("    for (i=0;i<c_lTabs;i++)").append(NewLine);
		sb
				.append("     szHTML+=\"<td height=1 width=1></td><td height=1></td>\";")
				.append(NewLine);
		sb.append("    szHTML+=\"<td height=1 width=1></td><td></td>\";")
				.append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append("  szHTML+=\"</tr>\";").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" szHTML+=\"</table></body></html>\";").append(NewLine);
		sb.append(" with (frames['frTabs'].document) {").append(NewLine);
		sb.append("  open(\"text/html\",\"replace\");").append(NewLine);
		sb.append("  charset=document.charset;").append(NewLine);
		sb.append("  write(szHTML);").append(NewLine);
		sb.append("  close();").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Records each tab's scroll stop: g_rglTabX[0] is 0, and g_rglTabX[i] is the right edge of tab
	 * i-1 less 6 pixels. It must run after the tab frame has been laid out, which is why the tab
	 * body's onload triggers it.
	 */
	private void buildJSInit(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnInit()").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" g_rglTabX[0]=0;").append(NewLine);
		sb.append(" var i;").append(NewLine);
		sb.append(" for (i=1;i<=c_lTabs;i++)").append(NewLine);
		sb
				.append("  with (frames['frTabs'].document.all.tbTabs.rows[1].cells[fnTabToCol(i-1)])")
				.append(NewLine);
		sb.append("   g_rglTabX[i]=offsetLeft+offsetWidth-6;").append(
				NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Tab i sits in column 2i+1 because each tab is preceded by its border column; tab 0 is column
	 * 1 and tab 2 is column 5.
	 */
	private void buildJSTabToCol(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(50);
		sb.append("function fnTabToCol(iTab)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" return 2*iTab+1;").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Returns the tab to scroll to, or -1. For fDir 0 (left) on a scrolled strip it finds the
	 * first stop at or past scrollLeft and steps back one. For a right move it acts only when the
	 * last stop plus 6 lies beyond the visible width, and takes the first stop beyond scrollLeft.
	 */
	private void buildJSNextTab(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnNextTab(fDir)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" var iNextTab=-1;").append(NewLine);
		sb.append(" var i;").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" with (frames['frTabs'].document.body) {").append(NewLine);
		sb.append("  if (fDir==0) {").append(NewLine);
		sb.append("   if (scrollLeft>0) {").append(NewLine);
		sb
				.append("    for (i=0;i<c_lTabs&&g_rglTabX[i]<scrollLeft;i++);")
				.append(NewLine);
		sb.append("    if (i<c_lTabs)").append(NewLine);
		sb.append("     iNextTab=i-1;").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("  } else {").append(NewLine);
		sb
				.append("   if (g_rglTabX[c_lTabs]+6>offsetWidth+scrollLeft) {")
				.append(NewLine);
		sb
				.append("    for (i=0;i<c_lTabs&&g_rglTabX[i]<=scrollLeft;i++);")
				.append(NewLine);
		sb.append("    if (i<c_lTabs)").append(NewLine);
		sb.append("     iNextTab=i;").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append(" return iNextTab;").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Scrolls the tab frame so the chosen tab's stop is at the left edge; the boolean return tells
	 * fnFastScrollTabs when to stop.
	 */
	private void buildJSScrollTabs(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnScrollTabs(fDir)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" var iNextTab=fnNextTab(fDir);").append(NewLine);
		sb.append(" if (iNextTab>=0) {").append(NewLine);
		sb
				.append("  frames['frTabs'].scroll(g_rglTabX[iNextTab],0);")
				.append(NewLine);
		sb.append("  return true;").append(NewLine);
		sb.append(" } else").append(NewLine);
		sb.append("  return false;").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * With more than 16 tabs it jumps straight to the first or last stop. Otherwise it repeats
	 * single steps every 5 ms until fnScrollTabs returns false; true > 0 holds in JavaScript,
	 * false > 0 does not.
	 */
	private void buildJSFastScrollTabs(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnFastScrollTabs(fDir)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" if (c_lTabs>16)").append(NewLine);
		sb
				.append("  frames['frTabs'].scroll(g_rglTabX[fDir?c_lTabs-1:0],0);")
				.append(NewLine);
		sb.append(" else").append(NewLine);
		sb
				.append("  if (fnScrollTabs(fDir)>0) window.setTimeout(\"fnFastScrollTabs(\"+fDir+\");\",5);")
				.append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Recolors the cells around one tab to draw it raised (fActive) or flat. Rows 0 to 4 of tbTabs
	 * are changed at columns iCol-1, iCol and iCol+1, the tab's left border, body and right
	 * border, but rows 0 and 4 only at iCol. A negative or undefined iTab does nothing, which
	 * covers the first activation, when no tab was current.
	 */
	private void buildJSSetTabProps(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(500);
		sb.append("function fnSetTabProps(iTab,fActive)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" var iCol=fnTabToCol(iTab);").append(NewLine);
		sb.append(" var i;").append(NewLine);
		sb.append("").append(NewLine);
		sb.append(" if (iTab>=0) {").append(NewLine);
		sb.append("  with (frames['frTabs'].document.all) {").append(
				NewLine);
		sb.append("   with (tbTabs) {").append(NewLine);
		sb.append("    for (i=0;i<=4;i++) {").append(NewLine);
		sb.append("     with (rows[i]) {").append(NewLine);
		sb.append("      if (i==0)").append(NewLine);
		sb
				.append("       cells[iCol].style.background=c_rgszClr[fActive?0:2];")
				.append(NewLine);
		sb.append("      else if (i>0 && i<4) {").append(NewLine);
		sb.append("       if (fActive) {").append(NewLine);
		sb
				.append("        cells[iCol-1].style.background=c_rgszClr[2];")
				.append(NewLine);
		sb
				.append("        cells[iCol].style.background=c_rgszClr[0];")
				.append(NewLine);
		sb
				.append("        cells[iCol+1].style.background=c_rgszClr[2];")
				.append(NewLine);
		sb.append("       } else {").append(NewLine);
		sb.append("        if (i==1) {").append(NewLine);
		sb
				.append("         cells[iCol-1].style.background=c_rgszClr[2];")
				.append(NewLine);
		sb
				.append("         cells[iCol].style.background=c_rgszClr[1];")
				.append(NewLine);
		sb
				.append("         cells[iCol+1].style.background=c_rgszClr[2];")
				.append(NewLine);
		sb.append("        } else {").append(NewLine);
		sb
				.append("         cells[iCol-1].style.background=c_rgszClr[4];")
				.append(NewLine);
		sb
				.append("         cells[iCol].style.background=c_rgszClr[(i==2)?2:4];")
				.append(NewLine);
		sb
				.append("         cells[iCol+1].style.background=c_rgszClr[4];")
				.append(NewLine);
		sb.append("        }").append(NewLine);
		sb.append("       }").append(NewLine);
		sb.append("      } else").append(NewLine);
		sb.append(
				"       cells[iCol].style.background=c_rgszClr[fActive?2:4];")
				.append(NewLine);
		sb.append("     }").append(NewLine);
		sb.append("    }").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("   with (aTab[iTab].style) {").append(NewLine);
		sb
				.append(
						"    cursor=(fActive?\"default\":\"hand\");")
				.append(NewLine);
		sb.append("    color=c_rgszClr[3];").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Hovering a scroll button colors it with slot 7; fnMouseOutScroll restores slot 6.
	 */
	private void buildJSMouseOverScroll(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(50);
		sb.append("function fnMouseOverScroll(iCtl)").append(NewLine);
		sb.append('{').append(NewLine);
		sb
				.append(
						" frames['frScroll'].document.all.tdScroll[iCtl].style.color=c_rgszClr[7];")
				.append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	private void buildJSMouseOutScroll(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(50);
		sb.append("function fnMouseOutScroll(iCtl)").append(NewLine);
		sb.append('{').append(NewLine);
		sb
				.append(
						" frames['frScroll'].document.all.tdScroll[iCtl].style.color=c_rgszClr[6];")
				.append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * The current sheet's tab keeps its active look; other tabs take the hover color.
	 */
	private void buildJSMouseOverTab(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(50);
		sb.append("function fnMouseOverTab(iTab)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" if (iTab!=g_iShCur) {").append(NewLine);
		sb.append("  var iCol=fnTabToCol(iTab);").append(NewLine);
		sb.append("  with (frames['frTabs'].document.all) {").append(
				NewLine);
		sb.append("   tdTab[iTab].style.background=c_rgszClr[5];")
				.append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Restores the inactive color only when the pointer really leaves the tab. Moves between the
	 * tab cell and its own link, where one element is the other's parent, are ignored; leaving the
	 * window or moving to another cell or link counts.
	 */
	private void buildJSMouseOutTab(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnMouseOutTab(iTab)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" if (iTab>=0) {").append(NewLine);
		sb
				.append("  var elFrom=frames['frTabs'].event.srcElement;")
				.append(NewLine);
		sb
				.append("  var elTo=frames['frTabs'].event.toElement;")
				.append(NewLine);
		sb.append("  if ((!elTo) ||").append(NewLine);
		sb
				.append("   (elFrom.tagName==elTo.tagName) ||")
				.append(NewLine);
		sb
				.append(
						"   (elTo.tagName==\"A\" && elTo.parentElement!=elFrom) ||")
				.append(NewLine);
		sb
				.append(
						"   (elFrom.tagName==\"A\" && elFrom.parentElement!=elTo)) {")
				.append(NewLine);
		sb.append("   if (iTab!=g_iShCur) {").append(NewLine);
		sb
				.append("    with (frames['frTabs'].document.all) {")
				.append(NewLine);
		sb.append("     tdTab[iTab].style.background=c_rgszClr[1];")
				.append(NewLine);
		sb.append("    }").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Moves the highlight from the current tab to tab iSh and remembers it; calling it for the tab
	 * that is already current does nothing.
	 */
	private void buildJSSetActiveSheet(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function fnSetActiveSheet(iSh)").append(NewLine);
		sb.append('{').append(NewLine);
		sb.append(" if (iSh!=g_iShCur) {").append(NewLine);
		sb.append("  fnSetTabProps(g_iShCur,false);").append(NewLine);
		sb.append("  fnSetTabProps(iSh,true);").append(NewLine);
		sb.append("  g_iShCur=iSh;").append(NewLine);
		sb.append(" }").append(NewLine);
		sb.append('}').append(NewLine);
		sb.append("").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Sets the displayed decimal separator to a dot and the thousands separator to a comma.
	 */
	private void buildTableStyle(Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(100);
		sb.append("table").append(NewLine);
		sb.append("{mso-displayed-decimal-separator:\"\\.\";").append(NewLine);
		sb.append("mso-displayed-thousand-separator:\"\\,\";}").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Page and header/footer margins used for printing, in inches.
	 */
	private void buildPageStyle(Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(100);
		sb.append("@page").append(NewLine);
		sb.append("{margin:1.0in .75in 1.0in .75in;").append(NewLine);
		sb.append("mso-header-margin:.5in;").append(NewLine);
		sb.append("mso-footer-margin:.5in;}").append(NewLine);
		out.write(sb.toString());
	}
	
	private void buildRubyStyle(Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(30);
		sb.append("ruby").append(NewLine);
		sb.append(" {ruby-align:left;}").append(NewLine);
		out.write(sb.toString());
	}
	/**
	 * Styles rt (ruby annotation text) elements and hides them with display:none.
	 */
	private void buildRtStyle(Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(200);
		sb.append("rt").append(NewLine);
		sb.append(" {color:windowtext;").append(NewLine);
		sb.append(" font-size:9.0pt;").append(NewLine);
		sb.append(" font-weight:400;").append(NewLine);
		sb.append(" font-style:normal;").append(NewLine);
		sb.append(" text-decoration:none;").append(NewLine);
		sb.append(" font-family:宋体;").append(NewLine);
		sb.append(" mso-generic-font-family:auto;").append(NewLine);
		sb.append(" mso-font-charset:134;").append(NewLine);
		sb.append(" mso-char-type:none;").append(NewLine);
		sb.append(" display:none;}").append(NewLine);
		out.write(sb.toString());
	}
	
	/**
	 * Sheet pages get only these generic rules inline; the default and per-style classes come from
	 * the linked stylesheet file.
	 */
	private void buildSheetFileStyle(Writer out)throws IOException{
		buildTableStyle(out);
		buildPageStyle(out);
		buildRubyStyle(out);
		buildRtStyle(out);
	}
	

	/**
	 * Base rules. style0 holds the default cell format, td repeats those values and names style0
	 * as its parent, and every class from buildCustomStyle also names style0, so a cell's class
	 * only has to list what differs. buildRubyStyle is included here as well.
	 */
	private void buildDefaultStyle(Writer out) throws IOException {
		buildRubyStyle(out);
		StringBuilder sb = new StringBuilder(200);
		sb.append("tr").append(NewLine);
		sb.append("{mso-height-source:auto;").append(NewLine);
		sb.append("mso-ruby-visibility:none;}").append(NewLine);
		sb.append("col").append(NewLine);
		sb.append("{mso-width-source:auto;").append(NewLine);
		sb.append("mso-ruby-visibility:none;}").append(NewLine);
		sb.append("br").append(NewLine);
		sb.append("{mso-data-placement:same-cell;}").append(NewLine);
		sb.append(".style0").append(NewLine);
		sb.append("{mso-number-format:General;").append(NewLine);
		sb.append("text-align:general;").append(NewLine);
		sb.append("vertical-align:middle;").append(NewLine);
		sb.append("white-space:nowrap;").append(NewLine);
		sb.append("mso-rotate:0;").append(NewLine);
		sb.append("mso-background-source:auto;").append(NewLine);
		sb.append("mso-pattern:auto;").append(NewLine);
		sb.append("color:windowtext;").append(NewLine);
		sb.append("font-size:12.0pt;").append(NewLine);
		sb.append("font-weight:400;").append(NewLine);
		sb.append("font-style:normal;").append(NewLine);
		sb.append("text-decoration:none;").append(NewLine);
		sb.append("font-family:宋体;").append(NewLine); 
		sb.append("mso-generic-font-family:auto;").append(NewLine);
		sb.append("mso-font-charset:134;").append(NewLine);
		sb.append("border:none;").append(NewLine);
		sb.append("mso-protection:locked visible;").append(NewLine);
		sb.append("mso-style-name:常规;").append(NewLine);
		sb.append("mso-style-id:0;}").append(NewLine);
		sb.append("td").append(NewLine);
		sb.append("{mso-style-parent:style0;").append(NewLine);
		sb.append("padding-top:1px;").append(NewLine);
		sb.append("padding-right:1px;").append(NewLine);
		sb.append("padding-left:1px;").append(NewLine);
		sb.append("mso-ignore:padding;").append(NewLine);
		sb.append("color:windowtext;").append(NewLine);
		sb.append("font-size:12.0pt;").append(NewLine);
		sb.append("font-weight:400;").append(NewLine);
		sb.append("font-style:normal;").append(NewLine);
		sb.append("text-decoration:none;").append(NewLine);
		sb.append("font-family:宋体;").append(NewLine);
		sb.append("mso-generic-font-family:auto;").append(NewLine);
		sb.append("mso-font-charset:134;").append(NewLine);
		sb.append("mso-number-format:General;").append(NewLine);
		sb.append("text-align:general;").append(NewLine);
		sb.append("vertical-align:middle;").append(NewLine);
		sb.append("border:none;").append(NewLine);
		sb.append("mso-background-source:auto;").append(NewLine);
		sb.append("mso-pattern:auto;").append(NewLine);
		sb.append("mso-protection:locked visible;").append(NewLine);
		sb.append("white-space:nowrap;").append(NewLine);
		sb.append("mso-rotate:0;}").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Adds the VML behavior bindings that comment shapes need outside mso; written once per sheet,
	 * before its first comment.
	 */
	private void buildCommentStyle(Writer out) throws IOException {
		if (touchControllerFlag(FLAG_CELL_COMMENT)) {
			StringBuilder sb = new StringBuilder(200);
			sb.append("<!--[if !mso]>").append(NewLine);
			sb.append("<style>").append(NewLine);
			sb.append("v\\:* {behavior:url(#default#VML);}").append(NewLine);
			sb.append("o\\:* {behavior:url(#default#VML);}").append(NewLine);
			sb.append("x\\:* {behavior:url(#default#VML);}").append(NewLine);
			sb.append(".shape {behavior:url(#default#VML);}").append(NewLine);
			sb.append("</style>").append(NewLine);
			sb.append("<![endif]-->").append(NewLine);
			out.write(sb.toString());
		}
	}

	/**
	 * Opens the dynCom style element that msoBrowserCheck fills with comment rules, plus the
	 * script holding msoCommentShow, msoCommentHide and the check. Nothing is written when
	 * comments are turned off.
	 */
	private void buildJSForComment(Writer out) throws IOException {
		if (touchControllerFlag(FLAG_CELL_COMMENT)) {
			StringBuilder sb = new StringBuilder(100);
			sb
					.append(
							"<![if !supportAnnotations]><style id=\"dynCom\" type=\"text/css\"><!-- --></style>")
					.append(NewLine);
			sb.append("<script language=\"JavaScript\"><!--").append(NewLine);
			sb.append("").append(NewLine);

			out.write(sb.toString());

			buildMsoCommentShow(out);
			buildMsoCommentHide(out);
			buildMsoBrowserCheck(out);

			sb = new StringBuilder(100);
			sb.append("//-->").append(NewLine);
			sb.append("</script>").append(NewLine);
			sb.append("<![endif]>").append(NewLine);
			sb.append("").append(NewLine);

			out.write(sb.toString());
		}
	}

	/**
	 * Places comment com_id next to anchor anchor_id and shows it. The anchor's page position is
	 * the sum of offsetLeft and offsetTop up to BODY. The comment goes to the right of the anchor
	 * unless it would overflow the visible area there and fits on the left. Example: x 500, aw 20,
	 * ah 10, cw 200, bw 600, bsl 0 give 500+200+5 = 705 > 600 and 500+20-5-200 = 315 >= 0, so left
	 * becomes 315. Top is chosen the same way against the height.
	 */
	private void buildMsoCommentShow(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function msoCommentShow(com_id,anchor_id) {").append(
				NewLine);
		sb.append("if(msoBrowserCheck()) {").append(NewLine);
		sb.append("   c = document.all(com_id);").append(NewLine);
		sb.append("   a = document.all(anchor_id);").append(NewLine);
		sb.append("   if (null != c) {").append(NewLine);
		sb.append("\tvar cw = c.offsetWidth;").append(NewLine);
		sb.append("\tvar ch = c.offsetHeight;").append(NewLine);
		sb.append("\tvar aw = a.offsetWidth;").append(NewLine);
		sb.append("\tvar ah = a.offsetHeight;").append(NewLine);
		sb.append("\tvar x = a.offsetLeft;").append(NewLine);
		sb.append("\tvar y = a.offsetTop;").append(NewLine);
		sb.append("\tvar el = a;").append(NewLine);
		sb.append("\twhile (el.tagName != \"BODY\") {").append(NewLine);
		sb.append("\t   el = el.offsetParent;").append(NewLine);
		sb.append("\t   x = x + el.offsetLeft;").append(NewLine);
		sb.append("\t   y = y + el.offsetTop;").append(NewLine);
		sb.append("\t   }").append(NewLine);
		sb.append("\tvar bw = document.body.clientWidth;").append(NewLine);
		sb.append("\tvar bh = document.body.clientHeight;").append(NewLine);
		sb.append("\tvar bsl = document.body.scrollLeft;").append(NewLine);
		sb.append("\tvar bst = document.body.scrollTop;").append(NewLine);
		sb
				.append(
						"\tif (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl ) {")
				.append(NewLine);
		sb.append("\t   c.style.left = x + aw - ah / 2 - cw; ").append(
				NewLine);
		sb.append("\t}").append(NewLine);
		sb.append("\telse {").append(NewLine);
		sb.append("\t   c.style.left = x + ah/2; ").append(NewLine);
		sb.append("\t}").append(NewLine);
		sb
				.append(
						"\tif (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst ) {")
				.append(NewLine);
		sb.append(" \t   c.style.top = y + ah/2 - ch;").append(NewLine);
		sb.append("\t} ").append(NewLine);
		sb.append("\telse {").append(NewLine);
		sb.append("\t   c.style.top = y + ah/2;").append(NewLine);
		sb.append("\t}").append(NewLine);
		sb.append("\tc.style.visibility = \"visible\";").append(NewLine);
		sb.append("   }").append(NewLine);
		sb.append('}').append(NewLine);
		sb.append('}').append(NewLine);
		sb.append("").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Hides the comment and parks it at -10000, the same off-screen spot the msocomtxt rule gives
	 * it at the start.
	 */
	private void buildMsoCommentHide(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function msoCommentHide(com_id) {").append(NewLine);
		sb.append("if(msoBrowserCheck()) {").append(NewLine);
		sb.append("  c = document.all(com_id)").append(NewLine);
		sb.append("  if (null != c) {").append(NewLine);
		sb.append("    c.style.visibility = \"hidden\";").append(NewLine);
		sb.append("    c.style.left = \"-10000\";").append(NewLine);
		sb.append("    c.style.top = \"-10000\";").append(NewLine);
		sb.append("  }").append(NewLine);
		sb.append('}').append(NewLine);
		sb.append('}').append(NewLine);
		sb.append("").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Takes the single character five places after "MSIE" as the version and requires at least 4;
	 * only then are the comment classes added to dynCom.
	 */
	private void buildMsoBrowserCheck(Writer out) throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("function msoBrowserCheck() {").append(NewLine);
		sb.append(" ms=navigator.appVersion.indexOf(\"MSIE\");").append(
				NewLine);
		sb
				.append(" vers = navigator.appVersion.substring(ms+5, ms+6);")
				.append(NewLine);
		sb.append(" ie4 = (ms>0) && (parseInt(vers) >=4);").append(NewLine);
		sb.append(" return ie4").append(NewLine);
		sb.append('}').append(NewLine);
		// These rules make anchors small and red, hide the fallback list entries, and keep comment
		// bodies absolutely positioned and hidden off-screen until msoCommentShow moves them.
		sb.append("if (msoBrowserCheck()) {").append(NewLine);
		sb
				.append(
						"document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:absolute\");")
				.append(NewLine);
		sb
				.append(
						"document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");")
				.append(NewLine);
		sb
				.append(
						"document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");")
				.append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");").append(NewLine);
		sb.append("document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");").append(NewLine);
		
		sb.append('}').append(NewLine);
		sb.append("").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Writes one comment body. The ids were assigned in addCommentInfo, so this body and the
	 * cell's anchor link to each other: the cell anchor is named with href and links to #name,
	 * while the body's link is named with name and points to #href. Each call writes its own
	 * comment-list wrapper and shape type.
	 */
	private void buildCommentDiv(CommentInfo commentInfo, int index, Writer out)
			throws IOException {
		StringBuilder sb = new StringBuilder(200);
		sb.append("<div style='mso-element:comment-list'><![if !supportAnnotations]>").append(NewLine);
		sb.append("<hr class=msocomhide align=left size=1 width=\"33%\">").append(NewLine);
		sb.append("<![endif]>").append(NewLine);
		sb.append("").append(NewLine);
		sb.append("<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" path=\"m,l,21600r21600,l21600,xe\">").append(NewLine);
		sb.append(" <v:stroke joinstyle=\"miter\"/>").append(NewLine);
		sb.append(" <v:path gradientshapeok=\"t\" o:connecttype=\"rect\"/>").append(NewLine);
		sb.append("</v:shapetype>").append(NewLine);

		// index is the entry's 0-based position in commentList and the label is one-based, so
		// position 0 prints [1], matching the [n] that the cell anchor shows.
		index++;
		String id = commentInfo.getId();
		String name = commentInfo.getName();
		String anchorId = commentInfo.getAnchorId();
		String href = commentInfo.getHref();
		String shapeId = commentInfo.getShapeId();
		int row = commentInfo.getRow();
		int col = commentInfo.getCol();
		String author = commentInfo.getComment().getAuthor();
		String text = commentInfo.getComment().getText();

		sb.append("<div style='mso-element:comment'><![if !supportAnnotations]>").append(NewLine);
		sb.append("<div id=\"").append(id).append('\"').append(" class=msocomtxt").append(NewLine);
		sb.append("onmouseover=\"msoCommentShow(").append('\'').append(id).append("','").append(anchorId).append("')\"").append(NewLine);
		sb.append("onmouseout=\"msoCommentHide('").append(id).append("')\" language=JavaScript><![endif]>").append(NewLine);
		sb.append("<div><![if !supportAnnotations]><a class=msocomhide href=\"#").append(href).append('\"').append(NewLine);
		sb.append("name=\"").append(name).append("\">[").append(index).append("]</a><![endif]><!--[if gte mso 9]><xml>").append(NewLine);
		// shapeId ties the VML shape to the fallback div below through v:shape.
		sb.append("<v:shape id=\"").append(shapeId).append("\" type=\"#_x0000_t202\" style='position:absolute;").append(NewLine);
		sb.append("margin-left:65.25pt;margin-top:1.5pt;width:96pt;height:59.25pt;z-index:1;").append(NewLine);
		sb.append("visibility:hidden' fillcolor=\"infoBackground [80]\" o:insetmode=\"auto\">").append(NewLine);
		sb.append("<v:fill color2=\"infoBackground [80]\"/>").append(NewLine);
		sb.append("<v:shadow on=\"t\" color=\"black\" obscured=\"t\"/>").append(NewLine);
		sb.append("<v:path o:connecttype=\"none\"/>").append(NewLine);
		sb.append("<v:textbox style='mso-direction-alt:auto'/>").append(NewLine);
		sb.append("<x:ClientData ObjectType=\"Note\">").append(NewLine);
		sb.append(" <x:MoveWithCells/>").append(NewLine);
		sb.append(" <x:SizeWithCells/>").append(NewLine);
		sb.append(" <x:AutoFill>False</x:AutoFill>").append(NewLine);
		sb.append(" <x:Row>").append(row).append("</x:Row>").append(NewLine);
		sb.append(" <x:Column>").append(col).append("</x:Column>").append(NewLine);
		sb.append(" <x:Author>").append(author).append("</x:Author>").append(NewLine);
		sb.append(" </x:ClientData>").append(NewLine);
		sb.append("</v:shape></xml><![endif]--><![if !vml]><span style='mso-ignore:vglayout'><![endif]>").append(NewLine);
		sb.append("<div v:shape=\"").append(shapeId).append("\" style='padding:.75pt 0pt 0pt .75pt;text-align:left'").append(NewLine);
		sb.append("class=shape><font class=\"font7\">")
				.append(author).append(":</font><font class=\"font6\"><br>").append(NewLine);
		sb.append(text).append("</font></div>").append(NewLine);
		sb.append("<![if !vml]></span><![endif]></div>").append(NewLine);
		sb.append("<![if !supportAnnotations]></div>").append(NewLine);
		sb.append("<![endif]></div>").append(NewLine);
		sb.append("").append(NewLine);
		sb.append("</div>").append(NewLine);

		out.write(sb.toString());
	}
	

	/**
	 * Scans the styles, lets XslHtmStyleParser.buildStylesElement turn the cache into a list of
	 * maps from style id to property maps, and writes each as a CSS class. Example: id s7 with
	 * property color=red becomes ".s7", "{mso-style-parent:style0;", "color:red;" and "}" on
	 * separate lines. With FLAG_STYLE not allowed, an empty string is written.
	 */
	private void buildCustomStyle(Book book, String[] sheetNames, Writer out)
			throws IOException {

		StringBuilder sb = new StringBuilder(200);
		if (touchControllerFlag(IBookFieldFlags.FLAG_STYLE)) {
			scanStyle(book, sheetNames);
			List stylesE = XslHtmStyleParser.buildStylesElement(getSaCache()
					.entrySet().iterator());
			if (stylesE != null) {
				for (int j = 0; j < stylesE.size(); j++) {
					HashMap style = (HashMap) stylesE.get(j);
					if (style != null) {
						Iterator i = style.entrySet().iterator();
						// 每个样式块
						while (i.hasNext()) {
							Map.Entry e = (Map.Entry) i.next();
							String styleId = e.getKey().toString();// 获取样式ID，如s3954
							// >>> .s3954
							sb.append('.');
							sb.append(styleId).append(NewLine);
							sb.append("{mso-style-parent:style0;").append(
									NewLine);
							List propertyList = (List) e.getValue();
							// 具体的样式参数设置
							if (propertyList != null
									&& propertyList.size() > 0) {
								for (int p = 0; p < propertyList.size(); p++) {
									HashMap property = (HashMap) propertyList
											.get(p);
									if (property != null) {
										Iterator it = property.entrySet()
												.iterator();
										while (it.hasNext()) {
											Map.Entry entry = (Map.Entry) it
													.next();
											String pName = entry
													.getKey().toString();
											String pValue = entry
													.getValue().toString();
											sb.append(pName).append(':');
											sb.append(pValue)
													.append(";")
													.append(NewLine);
										}
									}
								}
							}
						}
						// {......}结束
						sb.append("}").append(NewLine);
					}
				}
			}
		}
		out.write(sb.toString());
	}

	/**
	 * Writes the workbook XML island: one entry per selected sheet, then the structure and window
	 * protection flags when FLAG_BOOK_PROTECTION is allowed. It ends by closing the head element,
	 * so it has to be the last head content in both layouts.
	 */
	private void buildExcelWorkbook(Book book, String[] sheetNames, Writer out, boolean isSingle) throws IOException {

		StringBuilder sb = new StringBuilder(50);
		sb.append("<!--[if gte mso 9]><xml>").append(NewLine);
		sb.append(" <x:ExcelWorkbook>").append(NewLine);
		out.write(sb.toString());

		buildExcelWorkSheets(book, sheetNames, out,isSingle);

		sb = new StringBuilder(50);
		if (touchControllerFlag(FLAG_BOOK_PROTECTION)) {
			BookProtection pro = book.getProtection();
			sb.append("<x:ProtectStructure>");
			// True means protected, and it is written when operations on the structure are not
			// allowed; ProtectWindows below works the same way.
			if (!pro.allowOperatorStruct()) {
				sb.append("True");
			} else {
				sb.append("False");
			}
			sb.append("</x:ProtectStructure>").append(NewLine);

			sb.append("<x:ProtectWindows>");
			if (!pro.allowOperatorWindow()) {
				sb.append("True");
			} else {
				sb.append("False");
			}
			sb.append("</x:ProtectWindows>").append(NewLine);
		}
		sb.append("</x:ExcelWorkbook>").append(NewLine);
		sb.append("</xml>").append(NewLine);
		sb.append("<![endif]-->").append(NewLine);
		sb.append("</head>").append(NewLine);
		sb.append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * All selected sheets go into one body in book order, one table per non-empty sheet.
	 */
	private void buildExcelBody(Book book, String[] sheetNames, Writer out)throws IOException {

		StringBuilder sb = new StringBuilder(50);
		sb.append("<body link=blue vlink=purple>").append(NewLine);
		sb.append(NewLine);
		out.write(sb.toString());

			for (int i = 0; i < book.getSheetCount(); i++) {
				if (!needImported(book.getSheetName(i), sheetNames)) {
					continue;
				}
				Sheet sheet = book.getSheet(i);
				buildExcelSheet(sheet, out);
			}
			out.write("</body>" + NewLine);
	}
	
	/**
	 * Static frameset, with the tab strip page in a 39-pixel row below the sheet frame.
	 * Multi-sheet mode is only reached with at least two selected sheets that have content, so
	 * sheetNames always has a first entry here.
	 */
	private void buildFrameset(Book book, String[] sheetNames, Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(200);
		sb.append("<frameset rows=\"*,39\" border=0 width=0 frameborder=no framespacing=0>").append(NewLine);
		// the sheet frame opens the first listed sheet's file, as the script's frameset does
		sb.append("<frame src=\"").append(folderName).append('/').append(sheetNames[0]).append(".htm\" name=\"frSheet\">").append(NewLine);
		sb.append("<frame src=\"").append(folderName).append('/').append(tabFileName).append("\" name=\"frTabs\" marginwidth=0 marginheight=0>").append(NewLine);
		sb.append(" <noframes>").append(NewLine);
		sb.append("  <body>").append(NewLine);
		sb.append("   <p></p>").append(NewLine);
		sb.append("  </body>").append(NewLine);
		sb.append(" </noframes>").append(NewLine);
		sb.append("</frameset>").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Points a worksheet entry at its page in the companion folder, relative to the main file.
	 */
	private void buildWorksheetSource(Sheet sheet, Writer out)throws IOException {

		StringBuilder sb = new StringBuilder(50);
		sb.append("<x:WorksheetSource");
		sb.append(" HRef=\"");
		sb.append(folderName);
		sb.append('/');
		sb.append(XslHtmUtil.getFileName(sheet.getSheetName()));
		sb.append(".htm");
		sb.append("\"");
		sb.append("/>").append(NewLine);
		out.write(sb.toString());
	}

	/**
	 * Lists each selected sheet by name, in book order; isSingle chooses between inline options
	 * and a link to the sheet page.
	 */
	private void buildExcelWorkSheets(Book book, String[] sheetNames, Writer out,boolean isSingle) throws IOException {

		out.write("<x:ExcelWorksheets>" + NewLine);

				for (int i = 0; i < book.getSheetCount(); i++) {
					if (!needImported(book.getSheetName(i), sheetNames)) {
						continue;
					}
					StringBuilder sb = new StringBuilder(50);
					Sheet sheet = book.getSheet(i);

					sb.append("<x:ExcelWorksheet>").append(NewLine);
					sb.append("<x:Name>");
					sb.append(sheet.getSheetName());
					sb.append("</x:Name>").append(NewLine);
					out.write(sb.toString());
					if(isSingle){
						buildWorkSheetOptions(sheet, out);
					}else{
						buildWorksheetSource(sheet,out);
					}
					out.write("</x:ExcelWorksheet>" + NewLine);

				}
				out.write("</x:ExcelWorksheets>" + NewLine);
	}

	/**
	 * Writes the hidden and selected markers, the active pane with the selection's active cell and
	 * ranges, then the protection nodes. The active row and column are left out when they are 0.
	 * The range text is in A1 notation because the build switched the book to A1 style.
	 */
	private void buildWorkSheetOptions(Sheet sheet, Writer out) throws IOException {

		StringBuilder sb = new StringBuilder(200);
		sb.append("<x:WorksheetOptions>").append(NewLine);

		SheetOption so = sheet.getSheetOption();
		sheet.getSheetOption().getViewSplitInfo();
		boolean bHide = so.isHide();
		if (bHide) {
			sb.append("<x:").append("SheetHidden").append(">").append(NewLine);
		}

		boolean bSelected = so.isSelected();
		if (bSelected) {
			sb.append("<x:").append("Selected").append("/>").append(NewLine);
		}

		Selection sel = sheet.getSheetOption().getSelection();
		
		sb.append("<x:Panes>").append(NewLine);
		sb.append("<x:Pane>").append(NewLine);
		sb.append("<x:Number>").append(sheet.getSheetOption().getViewSplitInfo().getActivePane()).append("</x:Number>").append(NewLine);
		
		int activeRow = sel.getActiveRow();
		int activeCol = sel.getActiveCol();
		if (activeRow > 0) {
			sb.append("<x:ActiveRow>").append(sel.getActiveRow())
					.append("</x:ActiveRow>").append(NewLine);
		}
		if (activeCol > 0) {
			sb.append("<x:ActiveCol>").append(sel.getActiveCol())
					.append("</x:ActiveCol>").append(NewLine);
		}
		
		// SheetBaseMath.getBlocksName joins the sorted selection blocks into one reference list.
		sb.append("<x:RangeSelection>")
				.append(SheetBaseMath.getBlocksName(sel.toSortedBlocks(), true, true))
				.append("</x:RangeSelection>").append(NewLine);
		sb.append("</x:Pane>").append(NewLine);
		sb.append("</x:Panes>").append(NewLine);

		out.write(sb.toString());
		buildSheetProtectionElement(sheet, out);
		out.write("</x:WorksheetOptions>" + NewLine);
	}

	/**
	 * Writes one sheet as a table: col elements for widths, all rows, chart rows, and then the
	 * comment bodies after the table. An empty sheet writes nothing, and a sheet set up for paging
	 * is handed to buildAllPages.
	 */
	private void buildExcelSheet(Sheet sheet, Writer out) throws IOException {

		StringBuilder sb = new StringBuilder(200);
		int cindex = 0;
		int rindex = 0;
		// cindex and rindex only decide whether anything is written. In clipboard mode they are
		// one past the selection's bounding block; otherwise one past the used range, clamped so
		// that a sheet without content (maximum index -1) gives 0.
		if (isToClipboard()) {
			CellBlock cb = sheet.getSheetOption().getSelection()
					.toSortedBlocks().getBounds();
			cindex = cb.getCol2() + 1;
			rindex = cb.getRow2() + 1;
		}
		else {
			cindex = Math.max(0, sheet.getMaxColIndex(true) + 1);
			rindex = Math.max(0, sheet.getMaxRowIndex(true) + 1);
		}
		if (cindex > 0 || rindex > 0) {
			//如果是分页导出，调用buildAllPages(sheet, out)
			if (isExportedByPage(sheet)) {
				buildAllPages(sheet, out);
				return;
			}
			//输出Table
			sb.append("<table x:str border=0 cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'>")
					.append(NewLine);

			// 输出Col
			SortedAttributeSpanArray colSpans = sheet.getColSpans();
			int colspanN = colSpans.size();
			// bIndex is the last column already covered by a col element; -1 means none yet.
			int bIndex = -1;
			int defaultWidth = sheet.getOriginalDefColWidth();

			for (int i = 0; i < colspanN; i++) {
				SortedAttributeSpanArray.AttributeSpan colSpan = colSpans
						.getAttributeSpan(i);
				int index = colSpan.getStart();
				// 填补空列
				if (index - bIndex > 1) {
					sb.append("<col ");
					int n = index - bIndex - 1;
					if(n>1){
						sb.append("span=").append(n);
					}
					sb.append(" style=\'width:");
					sb.append(defaultWidth).append("pt").append('\'');
					sb.append('>').append(NewLine);
				}
				sb.append("<col ");
				// 确定span数
				if (colSpan.getExtent() > 1) {
					sb.append("span=")
							.append(
									String.valueOf(colSpan.getExtent()));
				}
				double width = colSpan.getOriginalLength();
				// A span of zero width keeps its span count but gets no width style.
				if (!ArrayUtil.isEqual(Double.valueOf(width), Double
						.valueOf(0.0))) {
					sb.append(" ");
					sb.append("style=\'mso-width-source:userset;width:");
					sb.append(width).append("pt").append('\'');
				}
				sb.append('>').append(NewLine);
				bIndex = colSpans.getSpan(i).getEnd();
			}
			// Columns after the last span, up to the maximum column index, get the default width;
			// with bIndex 4 and colNum 6 that is span=2.
			int colNum = sheet.getMaxColIndex(false);
			if (bIndex < colNum) {
				sb.append("<col ");
				int n = colNum - bIndex;
				if(n>1){
					sb.append("span=").append(n);
				}
				
				sb.append(" style=\'width:");
				sb.append(defaultWidth).append("pt").append('\'');
				sb.append('>').append(NewLine);
			}
			sb.append(NewLine);
			out.write(sb.toString());

			// Charts go in as extra rows of the same table. Comments come after the closing tag
			// because buildComment writes divs, not rows.
			buildAllRows(sheet, out);
			buildChart(sheet,out);
			out.write("</table>" + NewLine);
			buildComment(sheet,out);
		}
	}

	/**
	 * Writes every row from 0 to the sheet's maximum row index. Rows before or between row spans
	 * use buildRow with the default height. Inside a span, each stored row gets its own tr, and
	 * each run of unstored rows between them is merged into one tr with mso-xlrowspan.
	 * defaultRowIndex is always the next row not yet written.
	 */
	private void buildAllRows(Sheet sheet, Writer out) throws IOException {

		int defaultRowIndex = 0;

		SortedAttributeSpanArray rowSpans = sheet.getRowSpans();
		int defaultHeight = sheet.getOriginalDefRowHeight();
		int numOfRowSpans = rowSpans.size();
		for (int i = 0; i < numOfRowSpans; i++) {
			SortedAttributeSpanArray.AttributeSpan rowSpan = rowSpans
					.getAttributeSpan(i);
			// Rows from the current position up to just before the span's start are default-height
			// rows.
			int r = rowSpan.getStart() - 1;
			for (; defaultRowIndex <= r; defaultRowIndex++) {
				Row row = sheet.getRow(defaultRowIndex, true);
				buildRow(row, defaultHeight, out);
			}

			int start = rowSpan.getStart();
			// Iterates the rows stored in the span, from the current position to the span's end.
			Sheet.RowsIterator iter = sheet.getRowsIterator(defaultRowIndex,
					rowSpan.getEnd(), false);
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				int end = row.getRow() - 1;

				// Example: span 5..9 with only row 9 stored gives one tr for rows 5..8
				// (mso-xlrowspan:4), then row 9's own tr. With rows 6 and 8 stored it gives 5, 6,
				// 7 and 8 here, and 9 after the loop.
				if (start <= end) {
					buildRowSpan(rowSpan, null, start, end, defaultRowIndex, out);
					defaultRowIndex = end + 1;
				}

				buildRowSpan(rowSpan, row, row.getRow(), row.getRow(),
						defaultRowIndex, out);
				defaultRowIndex = row.getRow() + 1;
				start = defaultRowIndex;
			}
			// Rows after the last stored row, up to the span's end, form the final placeholder tr.
			if (start <= rowSpan.getEnd()) {
				buildRowSpan(rowSpan, null, start, rowSpan.getEnd(),
						defaultRowIndex, out);
			}
			defaultRowIndex = (rowSpan.getEnd() + 1);
		}

		// Rows after the last span, up to getMaxRowIndex(), use the default height.
		int maxRowIndex = sheet.getMaxRowIndex();
		for (; defaultRowIndex <= maxRowIndex; defaultRowIndex++) {
			Row row = sheet.getRow(defaultRowIndex, true);
			buildRow(row, defaultHeight, out);
		}
	}

	/**
	 * 以RowSpans为单位进行输出，start-end行的样式采用相同的
	 * 
	 * @param rowSpan
	 * @param row
	 * @param start
	 * @param end
	 * @param defaultRowIndex
	 * @param out
	 * @throws IOException
	 */
	private void buildRowSpan(SortedAttributeSpanArray.AttributeSpan rowSpan,
			Row row, int start, int end, int defaultRowIndex, Writer out)
			throws IOException {

		// With FLAG_STYLE allowed, the span's style class goes on the tr. height is added only
		// when the span has a non-zero length, and mso-xlrowspan only when the tr stands for more
		// than one row. Example: rows 5..8 at length 20 give
		// style='mso-height-source:userset;height:20pt;mso-xlrowspan:4'.
		StringBuilder sb = new StringBuilder(100);
		sb.append("<tr");
		if (touchControllerFlag(FLAG_STYLE)) {
			ShareStyleAttributes ssa = rowSpan.getSSA();
			if (ssa != null && !ssa.isEmpty()) {
				sb.append(' ').append("class=").append(
						XslHtmStyleParser.buildStyleID(ssa));
			}
		}

		sb.append(' ').append("style='mso-height-source:userset;");
		double length = rowSpan.getOriginalLength();
		if (!ArrayUtil.isEqual(Double.valueOf(length), Double.valueOf(0.0))) {
			sb.append("height:").append(rowSpan.getOriginalLength()).append(
					"pt");
		}
		int num = end - start + 1;// 具体输出行(span)数
		if (num > 1) {
			sb.append(";");
			sb.append("mso-xlrowspan:").append(num);
		}
		
		sb.append("\'");
		sb.append('>');
		sb.append(NewLine);
		out.write(sb.toString());

		// A null row marks a placeholder for unstored rows, so the tr stays empty.
		if (row != null) {
			buildCells(row, out);
		}

		out.write("</tr>" + NewLine);

	}

	/**
	 * Default-height row outside any row span; its cells, if any, are written normally.
	 */
	private void buildRow(Row row, int defaultRowHeight, Writer out)
			throws IOException {

		StringBuilder sb = new StringBuilder(20);
		sb.append("<tr");
		sb.append(" ");
		sb.append("style=");
		sb.append('\'');
		sb.append("height:");
		sb.append(defaultRowHeight).append("pt").append('\'');
		sb.append('>');
		sb.append(NewLine);
		out.write(sb.toString());

		// 输出cell
		buildCells(row, out);

		out.write("</tr>" + NewLine);
	}

	/**
	 * Rows with no content give an empty tr. Otherwise cells 0 through getMaxIntMark() are all
	 * requested, including empty ones, so every column position up to the last gets a td unless a
	 * merge covers it.
	 */
	private void buildCells(Row row, Writer out) throws IOException {
		if (row.isEmptyContent()){
			return;
		}
		int maxIndex = row.getMaxIntMark();
		for (int i = 0; i <= maxIndex; i++) {
			Cell cell = row.getCell(i, true);
			buildCell(cell, out);
		}
	}

	/**
	 * Writes one td, returning false for a cell covered by a merge but not at its top-left,
	 * because the top-left cell's colspan and rowspan already cover it. Example: a merge anchored
	 * at row 1, column 1 that is 3 wide and 2 high gives colspan=3 rowspan=2, and cell (1,2)
	 * writes nothing.
	 */
	private boolean buildCell(Cell cell, Writer out) throws IOException {

		int r = cell.getRow();
		int c = cell.getCol();

		// 跨行/跨列处理
		CellBlock mb = cell.getSheet().getMergeBlock(cell);

		StringBuilder sb = new StringBuilder(100);

		boolean bInnerMerger = (mb != null && (mb.getRow() != r || mb
				.getCol() != c));

		if (bInnerMerger) {
			return false;
		}

		sb.append("<td");
		if (mb != null && mb.getRow() == r && mb.getCol() == c) {
			if ((mb.getWidth() - 1) > 0) {
				sb.append(' ').append("colspan=").append(mb.getWidth());
			}
			if ((mb.getHeight() - 1) > 0) {
				sb.append(' ').append("rowspan=").append(mb.getHeight());
			}
		}

		if (touchControllerFlag(FLAG_STYLE)) {
			ShareStyleAttributes ssa = cell.getSSA();
			if (ssa != null && !ssa.isEmpty()) {
				sb.append(" ").append("class=").append(
						XslHtmStyleParser.buildStyleID(ssa));
			}
		}

		String formula = cell.getFormula();
		if (touchControllerFlag(FLAG_FORMULA) && cell.hasFormula()) {
				sb.append(' ').append("x:fmla=\"").append(XslHtmUtil.toXmlString(formula)).append('\"');
		}

		// The opening tag is left without its closing '>'; buildCellData writes it after the value
		// attribute.
		out.write(sb.toString());

		if (touchControllerFlag(FLAG_DATA)) {
			// A formula starting with an apostrophe marks a ticked cell, which writes its value
			// part even when the data string is empty.
			boolean ticked = StringUtil.isEmptyString(formula) ? false
					: formula.startsWith("'");
			buildCellData(cell, ticked, out);
		}

		out.write("</td>" + NewLine);
		return true;
	}

	/**
	 * Finishes the td's opening tag and writes the cell's content. The value's variant type
	 * decides between an x:num, x:Boolean or x:DateTime attribute holding the raw value, while the
	 * displayed text comes from cell.getText() escaped for XML. Null, error, empty and invalid
	 * values return at once.
	 */
	private void buildCellData(Cell cell, boolean ticked, Writer out)
			throws IOException {

		StringBuilder sb = new StringBuilder(30);
		if (!cell.isEmptyContent()) {
			String dataType = "String";
			Variant var = cell.getValue();
			int vt = var.getVt();
			switch (vt) {
			case Variant.VT_NULL:
			case Variant.VT_ERROR:
			case Variant.VT_EMPTY:
			case Variant.VT_INVALID:
				return;
			case Variant.VT_BYTE:
			case Variant.VT_SHORT:
			case Variant.VT_INTEGER:
			case Variant.VT_LONG:
			case Variant.VT_FLOAT:
			case Variant.VT_DOUBLE:
			case Variant.VT_BIGINTEGER:
			case Variant.VT_BIGDECIMAL:
				dataType = "num";
				break;
			case Variant.VT_BOOLEAN:
				dataType = "Boolean";
				break;
			case Variant.VT_DATE:
			case Variant.VT_CALENDAR:
				dataType = "DateTime";
				break;
			default:
				break;
			}
			String data = null;

			if ("Boolean".equals(dataType)) {
				// Booleans are written as 1 or 0.
				data = ((Boolean) var.getValue()).booleanValue() ? "1" : "0";
			} else if ("DateTime".equals(dataType)) {
				// Dates use the shared timestamp pattern; a value that cannot be turned into a
				// Date falls back to its escaped string.
				try {
					Date date = var.toDate();
					data = sdf.get().format(date);
				} catch (SyntaxErrorException e) {
					data = XslHtmUtil.toXmlString(var.toString());
				}
			} else {
				data = var.toString();
			}

			// An empty value closes the tag with no content, unless the cell is ticked.
			if (!ticked && StringUtil.isEmptyString(data)) {
				out.write(RightBracket);
			} else {
				sb.append(' ');
				// String values get no type attribute; a numeric value gets x:num holding
				// var.toString().
				if (!dataType.equals("String"))
					sb.append(' ').append("x:").append(dataType).append("=\"")
							.append(data).append('\"');
				sb.append(RightBracket);

				ShareStyleAttributes ssa = cell.getSSA();
				int index = ShareStyleAttributes.FONT_STRIKETHROUGH;
				boolean hasStrikeThrough = false;
				// A strikethrough font wraps both the text and the comment anchor in <s>.
				if (ssa.hasAttributes(index)) {
					Object obj = ssa.get(index);
					if (Boolean.TRUE.equals(obj)) {
						sb.append("<s>");
						hasStrikeThrough = true;
					}
				}

				sb.append(XslHtmUtil.toXmlString(cell.getText()));

				out.write(sb.toString());

				// The comment anchor goes inside the cell, right after its text.
				addCommentInfo(cell,out);

				if (hasStrikeThrough) {
					out.write("</s>");
				}
			}
		} else {
			out.write(RightBracket);
		}
	}

	/**
	 * For a cell with a comment, gives it the next commentNum, derives its ids, stores a
	 * CommentInfo for buildComment and writes the clickable [n] anchor. Example: the third comment
	 * gets _com_3, _msocom_3, _anchor_3, _msoanchor_3 and the shape id _x0000_s103.
	 */
	private void addCommentInfo(Cell cell,Writer out) throws IOException {
		if(touchControllerFlag(FLAG_CELL_COMMENT)){
			Comment comment = cell.getComment();
			if (comment != null) {
				CommentInfo commentInfo = new CommentInfo(comment, cell.getRow(), cell.getCol());
				commentNum++;
				String id = "_com_" + commentNum;
				String name = "_msocom_" + commentNum;
				String anchorId = "_anchor_" + commentNum;
				String href = "_msoanchor_" + commentNum;
				String shapeId = "_x0000_s10" + commentNum;
				commentInfo.setId(id);
				commentInfo.setName(name);
				commentInfo.setAnchorId(anchorId);
				commentInfo.setHref(href);
				commentInfo.setShapeId(shapeId);
				commentInfo.setSheet(cell.getSheet());
				commentList.add(commentInfo);

				StringBuilder sb = new StringBuilder(200);
				sb.append("<![if !supportAnnotations]><span").append(
						NewLine);
				sb.append("class=msocomspan1><span class=msocomspan2 id=\"")
						.append(anchorId).append('\"').append(NewLine);
				sb.append("onmouseover=\"msoCommentShow('").append(id).append(
						"','").append(anchorId).append("')\"").append(
						NewLine);
				sb.append("onmouseout=\"msoCommentHide('").append(id).append(
						"')\" language=JavaScript><a").append(NewLine);
				sb.append("class=msocomanch href=\"#").append(name).append(
						"\" name=\"").append(href).append("\">[").append(
						commentNum).append("]</a></span></span><![endif]>");
				out.write(sb.toString());
			}
		}
	}
	
	/**
	 * Writes a paged sheet as one labelled table per block from its PagingIterator. Each block is
	 * read as {first column, first row, last column, last row}. Charts follow in a separate table,
	 * and comment bodies after that.
	 */
	private void buildAllPages(Sheet sheet, Writer out) throws IOException{
		SortedAttributeSpanArray colSpans = sheet.getColSpans();
		int defaultWidth = sheet.getOriginalDefColWidth();
		int defaultHeight = sheet.getOriginalDefRowHeight();
		int[] cellBlock = null;
		int page = 1 ;
		pagingIterator = getPagingIterator(sheet);
		// reset restarts the iterator, so a later export can page the sheet again.
		pagingIterator.reset();
		//存储每一列的Col的Length,如value[3]=86,则第四列宽度（含合并） 为86
		int[] lengthMark = new int[sheet.getMaxColIndex(false)+1];
		int colspanN = colSpans.size();
		for(int i=0;i<colspanN;i++){
			SortedAttributeSpanArray.AttributeSpan colSpan = colSpans.getAttributeSpan(i);
			int length = colSpan.getOriginalLength();
			for(int j=colSpan.getStart();j<=colSpan.getEnd();j++){
				lengthMark[j] = length;
			}
		}
		
		while(pagingIterator.hasNext()){
			cellBlock =pagingIterator.next() ;
			//输出Page信息和table开始标识
			StringBuffer tableBuffer = new StringBuffer(200);
			// page counts from 1 for the red label written before each table.
			tableBuffer.append("<font color=red>Page ").append(page++).append(":</font>\r\n");
			tableBuffer.append("<table x:str border=0 cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'>\r\n");
			//输出col信息
			for(int i=cellBlock[0];i<=cellBlock[2];i++){
				tableBuffer.append("<col ");
				if(lengthMark[i]==0){
					tableBuffer.append(" style='width:");
					tableBuffer.append(defaultWidth).append("pt");
					tableBuffer.append("'>\r\n");
				}else{
					tableBuffer.append(" style='mso-width-source:userset;width:");
					tableBuffer.append(lengthMark[i]).append("pt");
					tableBuffer.append("'>\r\n");
				}
			}
			tableBuffer.append("\r\n");
			out.write(tableBuffer.toString());	
			tableBuffer = null;
			//输出cell
			for(int i=cellBlock[1];i<=cellBlock[3];i++){
				StringBuilder sb = new StringBuilder(50);
				sb.append("<tr");
				sb.append(" style='height:");
				// A row height of 0 from SheetBaseMath.getRowHeight falls back to the default
				// height.
				int rowHeight = SheetBaseMath.getRowHeight(sheet, i);
				sb.append(rowHeight==0?defaultHeight:rowHeight);
				sb.append("pt");
				sb.append("'>\r\n");
				out.write(sb.toString());
				
				for(int j=cellBlock[0];j<=cellBlock[2];j++){
					// Every cell of the block is requested; buildCellInPage decides whether it
					// writes a td.
					buildCellInPage(sheet.getCell(i, j, true),out);
				}
				out.write("</tr>\r\n");
			}
			out.write("</table>\r\n");
		}
		
		out.write("<table x:str border=0 cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'>\r\n");
		//输出图表
		buildChart(sheet,out);
		out.write("</table>\r\n");
		//输出批注
		buildComment(sheet,out);
		
	}
	
	/**
	 * Works like buildCell but clips merges at page edges. A covered cell is written only in three
	 * cases: on the page's first row in the merge's first column (case1), on the page's first
	 * column in the merge's first row (case2), or at the page's top-left corner otherwise (case3).
	 * These cells get an empty td with spans recomputed for the page, and case3 gets none.
	 * Anchored merges have their spans cut at the page's last row and column.
	 */
	private boolean buildCellInPage(Cell cell, Writer out) throws IOException {
		

		int r = cell.getRow();
		int c = cell.getCol();

		// 跨行/跨列处理
		CellBlock mb = cell.getSheet().getMergeBlock(cell);

		StringBuilder sb = new StringBuilder(100);

		boolean bInnerMerger = (mb != null && (mb.getRow() != r || mb
				.getCol() != c));
		if(bInnerMerger){
			boolean case1 = r==pagingIterator.leftUpRightDown[1] && c == mb.getCol();//非左上角点
			boolean case2 = c==pagingIterator.leftUpRightDown[0] && r == mb.getRow();//非左上角点
			boolean case3 = !case1 && !case2
							&& c == pagingIterator.leftUpRightDown[0]
							&& r == pagingIterator.leftUpRightDown[1];
			if(!case1 && !case2 && !case3){
				return false;
			}else{
				sb.append("<td");
				// If the merge runs past the page bottom, the iterator's row span is used.
				// Otherwise the span counts the rows from the page top to the merge bottom.
				// Example: merge rows 3..8 on page rows 5..20 give 8-5+1 = 4, so rowspan=4.
				if(case1 && (mb.getRow2() - r >0)){
					if(pagingIterator.leftUpRightDown[3]<mb.getRow2()){
						if(pagingIterator.getRowSpan()>1){
							sb.append(' ').append(" rowspan=").append(pagingIterator.getRowSpan());
						}
					}else{
						int rowHeight = mb.getRow2() - pagingIterator.leftUpRightDown[1] + 1;
						if(rowHeight>1){
							sb.append(' ').append(" rowspan=").append(rowHeight);
						}
					}
				}
				// The same clipping across columns, measured from the page's first column.
				if(case2 && (mb.getCol2() - c > 0)){
					if(pagingIterator.leftUpRightDown[2] < mb.getCol2()){
						if(pagingIterator.getColSpan()>1){
							sb.append(' ').append(" colspan=").append(pagingIterator.getColSpan());
						}
					}else{
						int colWidth = mb.getCol2() -pagingIterator.leftUpRightDown[0] + 1;
						if(colWidth>1){
							sb.append(' ').append(" colspan=").append(colWidth);
						}
					}
				}
				sb.append('>');
				sb.append("</td>").append(NewLine);
				out.write(sb.toString());
				return true;
			}
		}

		sb.append("<td");
		if (mb != null && mb.getRow() == r && mb.getCol() == c) {
			if ((mb.getWidth() - 1) > 0) {
				// Example: merge columns 4..7 on a page that ends at column 5 give colspan 5-4+1 =
				// 2.
				if(pagingIterator.leftUpRightDown[2] < mb.getCol2()){
					int spanWidth = pagingIterator.leftUpRightDown[2] - mb.getCol() + 1;//合并单元格只有一部分在页内
					if(spanWidth>1){
						sb.append(' ').append("colspan=").append(spanWidth);
					}
				}else{
					sb.append(' ').append("colspan=").append(mb.getWidth());//合并单元格全部都在页内
				}
			}
			if ((mb.getHeight() - 1) > 0) {
				if(pagingIterator.leftUpRightDown[3] < mb.getRow2()){
					int spanHeight = pagingIterator.leftUpRightDown[3] - mb.getRow() + 1;//合并单元格只有一部分在页内
					if(spanHeight > 1){
						sb.append(' ').append("rowspan=").append(spanHeight);
					}
				}else{
					sb.append(' ').append("rowspan=").append(mb.getHeight());//合并单元格全部都在页内
				}
			}
		}

		if (touchControllerFlag(FLAG_STYLE)) {
			ShareStyleAttributes ssa = cell.getSSA();
			if (ssa != null && !ssa.isEmpty()) {
				sb.append(" ").append("class=").append(
						XslHtmStyleParser.buildStyleID(ssa));
			}
		}

		String formula = cell.getFormula();
		if (touchControllerFlag(FLAG_FORMULA) && cell.hasFormula()) {
				sb.append(' ').append("x:fmla=\"").append(XslHtmUtil.toXmlString(formula)).append('\"');
		}
		out.write(sb.toString());

		if (touchControllerFlag(FLAG_DATA)) {
			boolean ticked = StringUtil.isEmptyString(formula) ? false
					: formula.startsWith("'");
			buildCellData(cell, ticked, out);
		}

		out.write("</td>" + NewLine);
		return true;
	}
	
	
	
	/********************************************************************************************
	 * 是否使用分页导出的模式，exportedByPage为true并且指定的Sheet分页信息不为null的情况下，
	 * 才算使用分页导出模式
	 * @return
	 */
	public boolean isExportedByPage(Sheet sheet) {
		// Needs both the flag and an iterator registered for this exact Sheet object.
		return exportedByPage && pagingTable.get(sheet) != null;
	}
	/**
	 * 指定是否进行分页导出
	 * @param b
	 */
	public void setExportedByPage(boolean b) {
		exportedByPage = b;
	}
	/**
	 * 获取分页迭代器
	 * @param sheet
	 * @return
	 */
	public PagingIterator getPagingIterator(Sheet sheet) {
		// Returns null when no iterator was set for the sheet.
		return (PagingIterator) pagingTable.get(sheet);
	}
	/**
	 * 设置指定Sheet的分页信息
	 * @param sheet
	 * @param height
	 * @param width
	 * @param order
	 */
	public void setPagingIterator(Sheet sheet, int height,int width,boolean order) {
	
		
		// Replaces any earlier iterator for the sheet; height, width and order are passed to the
		// PagingIterator constructor as given.
		pagingTable.put(sheet,new PagingIterator(sheet, height, width,order));

	}
	
	/**
	 * Renders the chart through JFreeChart into a PNG of the given size inside the companion
	 * folder, creating the folder if needed. The folder path comes from fileName as in
	 * buildMultiSheet, so chart output needs a file name containing ".htm".
	 */
	private void saveChartAsPNG(Chart chart, String picName,int width,int height) throws IOException{
		JFreeChart jFreeChart = chart.getJFreeChart();
		//保证路径上所有文件夹的存在
		String path = fileName.substring(0,fileName.lastIndexOf(".htm"));
		path += ".files";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		File file =  new File(path + File.separator +picName);
		ChartUtilities.saveChartAsPNG(file, jFreeChart, width, height);
	}
	
	/**
	 * Writes filelist.xml in the companion folder with the given file names; opening the file
	 * replaces any earlier content. try-with-resources closes the writer and the stream even on
	 * failure.
	 */
	private void savefileList(List fileList) throws IOException{
		String path = fileName.substring(0,fileName.lastIndexOf(".htm"));
		path += ".files";
		try (FileOutputStream fo = new FileOutputStream(path + File.separator + listFileName)) {
			try (Writer out = new BufferedWriter(new OutputStreamWriter(
					new BufferedOutputStream(fo), "UTF8"))) {
				buildFileList(fileList,out);
				out.flush();
			}
		}
		
	}
	/**
	 * The local fileName shadows the field, so the main file name is read through this.fileName.
	 */
	private void buildFileList(List fileList,Writer out) throws IOException{
		StringBuilder sb = new StringBuilder(100);
		String mainFileName = new File(this.fileName).getName();
		int length = fileList.size();
		sb.append("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\">").append(NewLine);
		sb.append("<o:MainFile HRef=\"../").append(mainFileName).append("\"/>").append(NewLine);
		for(int i=0;i<length;i++){
			String fileName = (String)fileList.get(i);
			sb.append("<o:File HRef=\"").append(fileName).append("\"/>").append(NewLine);
		}
		sb.append("<o:File HRef=\"").append(listFileName).append("\"/>").append(NewLine);
		sb.append("</xml>").append(NewLine);
		out.write(sb.toString());
	}
	/**
	 * 对图表进行处理
	 * 
	 * @param sheet
	 * @param out
	 */
	private void buildChart(Sheet sheet,Writer out) throws IOException{
		// For each chart embedded in the sheet, saves a PNG, then writes a table row holding a VML
		// chart description and an img fallback that points at the PNG. The image name is
		// image<sheet index>_00<embed index>.png, so embed 5 of sheet 2 gives image2_005.png.
		// After the loop the file list is rewritten with the images, even when no chart was found.
		EmbedhLayer layer =  sheet.getEmbedments(false);
		if(layer!=null){
			int embedCount = layer.size();
			List chartFiles = new ArrayList();
			for(int i=0;i<embedCount;i++){
				EmbedObject embed = layer.getEmbed(i);
				if(embed instanceof Chart){
					Chart chart = (Chart)embed;
					int height = chart.getHeight();
					int width = chart.getWidth();
					String picFileName = "image" + sheet.getSheetIndex() + "_00" + i + ".png";
					saveChartAsPNG(chart,picFileName,width,height);
					chartFiles.add(picFileName);
					// The returned list holds the chart type first and any sub-types after it,
					// which is how buildChartType reads it.
					List chartType = XslHtmStyleParser.parseChartType(chart.getChartType().getName());
					String chartName = chart.getName();
					// Only the first range of the chart's range becomes series, split up by
					// parseRangeToSeries.
					List series = parseRangeToSeries(chart.getChartRange().getRange()[0].toString());
					String shapeId = "_x0000_s20" + i;
					String src = XslHtmUtil.getFileNameWithoutExt(fileName) + ".files/" + picFileName;
					StringBuilder sb = new StringBuilder(500);
					
					sb.append("<tr>").append(NewLine);
					sb.append("<td height=").append(height).append(" width=").append(width).append('>').append(NewLine);
					sb.append("<!--[if gte vml 1]>").append(NewLine);
					sb.append("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\">").append(NewLine);
					sb.append("<v:stroke joinstyle=\"miter\"/>").append(NewLine);
					sb.append("<v:path shadowok=\"f\" o:extrusionok=\"f\" strokeok=\"f\" fillok=\"f\"  o:connecttype=\"rect\"/>").append(NewLine);
					sb.append("<o:lock v:ext=\"edit\" shapetype=\"t\"/>").append(NewLine);
					sb.append("</v:shapetype>").append(NewLine);
					sb.append("<v:shape id=\"").append(shapeId).append("\" type=\"#_x0000_t201\" style='position:absolute;").append(NewLine);
					sb.append("margin-left:24pt;margin-top:.75pt;width:298.5pt;height:201.75pt;z-index:1'").append(NewLine);
					sb.append("fillcolor=\"window [78]\" strokecolor=\"windowText [77]\" o:insetmode=\"auto\">").append(NewLine);
					sb.append("<v:fill color2=\"windowText [77]\"/>").append(NewLine);
					sb.append("   <o:lock v:ext=\"edit\" rotation=\"t\" text=\"t\"/>").append(NewLine);
					sb.append("   <x:ClientData ObjectType=\"Chart\">").append(NewLine);
					sb.append("   <x:WebChart>").append(NewLine);
					sb.append("     <x:Scaling>").append(NewLine);
					sb.append("      <x:ScaleID>0</x:ScaleID>").append(NewLine);
					sb.append("      <x:Orientation>MinMax</x:Orientation>").append(NewLine);
					sb.append("     </x:Scaling>").append(NewLine);
					sb.append("     <x:Scaling>").append(NewLine);
					sb.append("      <x:ScaleID>1</x:ScaleID>").append(NewLine);
					sb.append("      <x:Orientation>MinMax</x:Orientation>").append(NewLine);
					sb.append("     </x:Scaling>").append(NewLine);
					sb.append("     <x:Chart>").append(NewLine);
					sb.append("      <x:Name>").append(chartName).append("</x:Name>").append(NewLine);
					sb.append("      <x:Options>").append(NewLine);
					sb.append("       <x:SizeWithWindow/>").append(NewLine);
					sb.append("      </x:Options>").append(NewLine);
					sb.append("      <x:PageSetup>").append(NewLine);
					sb.append("       <x:ChartSize>FullPage</x:ChartSize>").append(NewLine);
					sb.append("      </x:PageSetup>").append(NewLine);
					sb.append("      <x:Font>").append(NewLine);
					sb.append("       <x:FontName>宋体</x:FontName>").append(NewLine);
					sb.append("       <x:Size>9.75</x:Size>").append(NewLine);
					sb.append("       <x:AutoScale/>").append(NewLine);
					sb.append("      </x:Font>").append(NewLine);
					sb.append("      <x:Left>0</x:Left>").append(NewLine);
					sb.append("      <x:Top>0</x:Top>").append(NewLine);
					sb.append("      <x:Width>5985</x:Width>").append(NewLine);
					sb.append("      <x:Height>4050</x:Height>").append(NewLine);
					sb.append("      <x:ChartGrowth>").append(NewLine);
					sb.append("       <x:HorzGrowth>1</x:HorzGrowth>").append(NewLine);
					sb.append("       <x:VertGrowth>1</x:VertGrowth>").append(NewLine);
					sb.append("      </x:ChartGrowth>").append(NewLine);
					sb.append("      <x:PlotArea>").append(NewLine);
					sb.append("       <x:Border>").append(NewLine);
					sb.append("        <x:ColorIndex>15</x:ColorIndex>").append(NewLine);
					sb.append("        <x:LineStyle>Solid</x:LineStyle>").append(NewLine);
					sb.append("        <x:Weight>Narrow</x:Weight>").append(NewLine);
					sb.append("       </x:Border>").append(NewLine);
					sb.append("       <x:Interior>").append(NewLine);
					sb.append("        <x:ColorIndex>14</x:ColorIndex>").append(NewLine);
					sb.append("        <x:BGColorIndex>Neutral</x:BGColorIndex>").append(NewLine);
					sb.append("       </x:Interior>").append(NewLine);
					sb.append("       <x:Font>").append(NewLine);
					sb.append("        <x:FontName>宋体</x:FontName>").append(NewLine);
					sb.append("        <x:Size>9.75</x:Size>").append(NewLine);
					sb.append("        <x:AutoScale/>").append(NewLine);
					sb.append("       </x:Font>").append(NewLine);
					sb.append("       <x:Graph>").append(NewLine);
					out.write(sb.toString());
					
					buildChartType(chartType,out);
					buildChartSeries(chartType,series,out);
					
					sb = new StringBuilder(50);
					sb.append("        <x:PlotVisible/>").append(NewLine);
					sb.append("       </x:Graph>").append(NewLine);
					out.write(sb.toString());
				
					buildChartAxis(chartType,out);
					
					sb = new StringBuilder(500);
					sb.append("      </x:PlotArea>").append(NewLine);
					sb.append("      <x:Legend>").append(NewLine);
					sb.append("       <x:Placement>Right</x:Placement>").append(NewLine);
					sb.append("       <x:Font>").append(NewLine);
					sb.append("        <x:FontName>宋体</x:FontName>").append(NewLine);
					sb.append("        <x:Size>9.75</x:Size>").append(NewLine);
					sb.append("        <x:AutoScale/>").append(NewLine);
					sb.append("       </x:Font>").append(NewLine);
					sb.append("      </x:Legend>").append(NewLine);
					sb.append("     </x:Chart>").append(NewLine);
					sb.append("    </x:WebChart>").append(NewLine);
					sb.append("   </x:ClientData>").append(NewLine);
					sb.append("  </v:shape>").append(NewLine);
					sb.append("<![endif]-->").append(NewLine);
					sb.append("<![if !vml]><span style='mso-ignore:vglayout'>").append(NewLine);
					sb.append("  <table cellpadding=0 cellspacing=0>").append(NewLine);
					sb.append("   <tr>").append(NewLine);
					sb.append("    <td width=32 height=1></td>").append(NewLine);
					sb.append("   </tr>").append(NewLine);
					sb.append("   <tr>").append(NewLine);
					sb.append("    <td></td>").append(NewLine);
					sb.append("    <td><![endif]>").append(NewLine);
					sb.append("<![if !excel]>").append(NewLine);
					sb.append("<img width=").append(width).append(" height=").append(height).append(NewLine);
					sb.append("    src=\"").append(src).append('\"').append(" v:shapes=\"").append(shapeId).append('\"').append(" class=shape v:dpi=\"96\">")
					.append("<![endif]><![if !vml]></td>").append(NewLine);
					sb.append("    <td width=1></td>").append(NewLine);
					sb.append("   </tr>").append(NewLine);
					sb.append("   <tr>").append(NewLine);
					sb.append("    <td height=14></td>").append(NewLine);
					sb.append("   </tr>").append(NewLine);
					sb.append("  </table>").append(NewLine);
					sb.append("  </span><![endif]><!--[if !mso & vml]><span style='width:324.0pt;height:213.75pt'></span><![endif]--></td>").append(NewLine);
					sb.append(" </tr>").append(NewLine);
					sb.append("").append(NewLine);
					
					out.write(sb.toString());
					
				}
			}
			savefileList(chartFiles);
		}
	}
	
	/**
	 * Scatter: the first series gives the categories and X values, each later series is a Y series
	 * numbered from 1, and fewer than two series write nothing. Other types: every series becomes
	 * a Value series numbered from 0. Example: scatter series {A, B, C} give two series, index 0
	 * with Y from B and index 1 with Y from C.
	 */
	private void buildChartSeries(List chartType,List series,Writer out) throws IOException{
		if(null != chartType){
			StringBuilder sb = new StringBuilder(500);
			String type = (String)chartType.get(0);
			if(type.equals("Scatter")){
				//XY散点
				if(series!=null && series.size()>1){
					String categoryData = (String)series.get(0);
					for(int n=1 ; n<series.size(); n++){
						String xValue = categoryData;
						String yValue = (String)series.get(n);
						sb.append("        <x:Series>").append(NewLine);
						sb.append("         <x:Index>").append(n-1).append("</x:Index>").append(NewLine);
						sb.append("         <x:Name>").append("序列").append(n).append("</x:Name>").append(NewLine);
						sb.append("         <x:Category>").append(NewLine);
						sb.append("          <x:DataSource>0</x:DataSource>").append(NewLine);
						sb.append("          <x:Data>Sheet1!").append(categoryData).append("</x:Data>").append(NewLine);
						sb.append("         </x:Category>").append(NewLine);
						sb.append("         <x:XValue>").append(NewLine);
						sb.append("          <x:DataSource>0</x:DataSource>").append(NewLine);
						sb.append("          <x:Data>Sheet1!").append(xValue).append("</x:Data>").append(NewLine);
						sb.append("         </x:XValue>").append(NewLine);
						sb.append("         <x:YValue>").append(NewLine);
						sb.append("          <x:DataSource>0</x:DataSource>").append(NewLine);
						sb.append("          <x:Data>Sheet1!").append(yValue).append("</x:Data>").append(NewLine);
						sb.append("          </x:YValue>").append(NewLine);
						sb.append("          </x:Series>").append(NewLine);
					}
				}
			}
			else{
				//其他
				for(int n=0 ; n<series.size(); n++){
					String serie =(String) series.get(n);
					sb.append("        <x:Series>").append(NewLine);
					sb.append("         <x:Index>").append(n).append("</x:Index>").append(NewLine);
					sb.append("         <x:Name>").append("序列").append(n).append("</x:Name>").append(NewLine);
					sb.append("         <x:Value>").append(NewLine);
					sb.append("          <x:DataSource>0</x:DataSource>").append(NewLine);
					sb.append("          <x:Data>Sheet1!").append(serie).append("</x:Data>").append(NewLine);
					sb.append("         </x:Value>").append(NewLine);
					sb.append("        </x:Series>").append(NewLine);
				}
			}
			out.write(sb.toString());
		}
	}
	
	/**
	 * Writes x:Type from the first list element and one x:SubType for each further element;
	 * Overlap 0 is added for every type except Area.
	 */
	private void buildChartType(List chartType,Writer out) throws IOException{
		if(chartType != null){
			StringBuilder sb = new StringBuilder(100);
			String type = (String)chartType.get(0);
			sb.append("        <x:Type>").append(type).append("</x:Type>").append(NewLine);
			int size = chartType.size();
			for(int n=1; n<size; n++){
				String subType = (String)chartType.get(n);
				sb.append("        <x:SubType>").append(subType).append("</x:SubType>").append(NewLine);
			}
			if(!type.equals("Area")){
				sb.append("\t       <x:Overlap>0</x:Overlap>").append(NewLine);
			}
			sb.append("        <x:ScaleID>0</x:ScaleID>").append(NewLine);
			sb.append("        <x:ScaleID>1</x:ScaleID>").append(NewLine);
			out.write(sb.toString());
		}
		
	}
	
	/**
	 * Bottom axis 0 crosses axis 1, and its type is value for Scatter and Automatic otherwise.
	 * Left axis 1 is a value axis with major gridlines, crossing at the minimum.
	 */
	private void buildChartAxis(List chartType,Writer out) throws IOException{
		if(null != chartType){
			StringBuilder sb = new StringBuilder(500);
			String type = (String)chartType.get(0);
			sb.append("       <x:Axis>").append(NewLine);
			sb.append("        <x:Placement>Bottom</x:Placement>").append(NewLine);
			sb.append("        <x:AxisID>0</x:AxisID>").append(NewLine);
			sb.append("        <x:ScaleID>0</x:ScaleID>").append(NewLine);
			sb.append("        <x:CrossingAxis>1</x:CrossingAxis>").append(NewLine);
			sb.append("       <x:Font>").append(NewLine);
			sb.append("         <x:FontName>宋体</x:FontName>").append(NewLine);
			sb.append("         <x:Size>9.75</x:Size>").append(NewLine);
			sb.append("         <x:AutoScale/>").append(NewLine);
			sb.append("        </x:Font>").append(NewLine);
			sb.append("         <x:Number>").append(NewLine);
			sb.append("         <x:SourceLinked/>").append(NewLine);
			sb.append("         <x:BuiltInFormat>0</x:BuiltInFormat>").append(NewLine);
			sb.append("        </x:Number>").append(NewLine);
			sb.append("        <x:MajorTick>Inside</x:MajorTick>").append(NewLine);
			sb.append("        <x:TickMarkSkip>1</x:TickMarkSkip>").append(NewLine);
			if(type.equals("Scatter")){
				sb.append("        <x:Type>value</x:Type>").append(NewLine);
			}else{
				sb.append("        <x:Type>Automatic</x:Type>").append(NewLine);
			}
			sb.append("       </x:Axis>").append(NewLine);
			sb.append("       <x:Axis>").append(NewLine);
			sb.append("        <x:Placement>Left</x:Placement>").append(NewLine);
			sb.append("        <x:AxisID>1</x:AxisID>").append(NewLine);
			sb.append("        <x:ScaleID>1</x:ScaleID>").append(NewLine);
			sb.append("        <x:MajorGridlines/>").append(NewLine);
			sb.append("        <x:CrossingAxis>0</x:CrossingAxis>").append(NewLine);
			sb.append("        <x:CrossesAt>Minimum</x:CrossesAt>").append(NewLine);
			sb.append("        <x:CrossBetween>Between</x:CrossBetween>").append(NewLine);
			sb.append("        <x:Font>").append(NewLine);
			sb.append("         <x:FontName>宋体</x:FontName>").append(NewLine);
			sb.append("         <x:Size>9.75</x:Size>").append(NewLine);
			sb.append("         <x:AutoScale/>").append(NewLine);
			sb.append("        </x:Font>").append(NewLine);
			sb.append("        <x:Number>").append(NewLine);
			sb.append("         <x:SourceLinked/>").append(NewLine);
			sb.append("         <x:BuiltInFormat>0</x:BuiltInFormat>").append(NewLine);
			sb.append("        </x:Number>").append(NewLine);
			sb.append("        <x:MajorTick>Inside</x:MajorTick>").append(NewLine);
			sb.append("        <x:Type>Value</x:Type>").append(NewLine);
			sb.append("       </x:Axis>").append(NewLine);
			out.write(sb.toString());
					
		}
	}
	
	/**
	 * Builds a self-closing node name with the x prefix: "AllowSort" gives "x:AllowSort/>"
	 * followed by a line break.
	 */
	private String buildANode(String str) {
		return new StringBuffer(60).append(prefixion).append(Colon).append(str)
				.append(Diagonal).append(RightBracket).append(NewLine).toString();
	}
	
	/**
	 * ProtectObjects and ProtectScenarios are always written, and are True only when a protection
	 * exists and forbids that edit. Without a protection nothing more is added. With one, each
	 * operation bit that hasOperation reports adds the node named next to it.
	 */
	private void buildSheetProtectionElement(Sheet sheet, Writer out) throws IOException {
		
		StringBuilder sb = new StringBuilder(200);
		Protection pro = sheet.getSheetOption().getProtection(false);
		
		if ((pro != null) && !pro.allowEditObjects()) {
			sb.append("<x:ProtectObjects>True</x:ProtectObjects>" + NewLine);
		}
		else{
			sb.append("<x:ProtectObjects>False</x:ProtectObjects>" + NewLine);
		}
		
		if((pro != null) && !pro.allowEditScenarios()){
			sb.append("<x:ProtectScenarios>True</x:ProtectScenarios>" + NewLine);
		}
		else{
			sb.append("<x:ProtectScenarios>False</x:ProtectScenarios>" + NewLine);
		}

		if (pro == null) {
			out.write(sb.toString());
			return;
		}

		if (pro.hasOperation(4)) {
			sb.append(buildANode("AllowFormatCells"));
		}

		if (pro.hasOperation(8)) {
			sb.append(buildANode("AllowSizeCols"));
		}

		if (pro.hasOperation(16)) {
			sb.append(buildANode("AllowSizeRows"));
		}

		if (pro.hasOperation(32)) {
			sb.append(buildANode("AllowInsertCols"));
		}

		if (pro.hasOperation(64)) {
			sb.append(buildANode("AllowInsertRows"));
		}

		if (pro.hasOperation(128)) {
			sb.append(buildANode("AllowInsertHyperlinks"));
		}

		if (pro.hasOperation(256)) {
			sb.append(buildANode("AllowDeleteCols"));
		}

		if (pro.hasOperation(512)) {
			sb.append(buildANode("AllowDeleteRows"));
		}

		if (pro.hasOperation(1024)) {
			sb.append(buildANode("AllowSort"));
		}

		if (pro.hasOperation(2048)) {
			sb.append(buildANode("AllowFilter"));
		}

		if (pro.hasOperation(4096)) {
			sb.append(buildANode("AllowUsePivotTables"));
		}

		if (pro.hasOperation(32768)) {
			sb.append(buildANode("AllowCommont"));
		}

		out.write(sb.toString());

	}
	
	/**
	 * Writes the bodies of the comments recorded for this sheet, chosen by sheet name, with the
	 * VML style and script before the first one. Passing the list position i keeps the label in
	 * step with the anchor, because the entry at position i was added when commentNum became i+1.
	 */
	private void buildComment(Sheet sheet,Writer out) throws IOException{
		if(commentNum>0){
			String curSheetName = sheet.getSheetName();
			boolean firstComment = true;
			for(int i=0;i<commentList.size();i++){
				CommentInfo commentInfo = (CommentInfo)commentList.get(i);
				if(curSheetName.equals(commentInfo.getSheet().getSheetName())){
					if(firstComment){
						buildCommentStyle(out);
						buildJSForComment(out);
						firstComment = false;
					}
					buildCommentDiv(commentInfo, i, out);
				}
			}
			
		}
		
	}
	
	/**
	 * Splits an A1 range into series references with $ signs. Same column: one series for the
	 * whole range, so "A1:A5" gives "$A$1:$A$5". Different columns: one series per row, so
	 * "A10:B20" gives "$A$10:$B$10" through "$A$20:$B$20", 11 entries. A single cell "C3" gives
	 * "$C$3".
	 */
	private List parseRangeToSeries(String range){
		List series = new ArrayList();
		StringBuilder newStr = new StringBuilder(10);
		// "A10:B20" gives column A, row 10 and column B, row 20; a single cell has no ':'
		int colon = range.indexOf(':');
		String first = colon < 0 ? range : range.substring(0, colon), last = range.substring(colon + 1);
		// Removing the digits leaves the column letters, and the row is what follows them. In the
		// multi-row case the row parts must be plain digits for parseInt.
		String col1 = first.replaceAll("[0-9]", ""), row1 = first.substring(col1.length());
		String col2 = last.replaceAll("[0-9]", ""), row2 = last.substring(col2.length());
		if(colon > 0){
			if(col1.equals(col2)){//同行或同列
				newStr.append('$').append(col1).append('$').append(row1).append(':').append('$').append(col2).append('$').append(row2);
				series.add(newStr.toString());
			}
			else{//多行或多列
				int rowBeginIndex = Integer.parseInt(row1);
				int rowEndIndex = Integer.parseInt(row2);
				for(int index = rowBeginIndex; index <= rowEndIndex ; index ++){
					newStr = new StringBuilder(10);
					newStr.append('$').append(col1).append('$').append(index).append(':').append('$').append(col2).append('$').append(index);
					series.add(newStr.toString());
				}
			}
		}
		else{//单个Cell
			newStr.append('$').append(col1).append('$').append(row1);
			series.add(newStr.toString());
		}
		
		return series;
	}
	/**
	 * Holds one comment with its cell position, the ids made by addCommentInfo and the sheet it
	 * belongs to. buildComment uses it to find the comment later, and buildCommentDiv to write a
	 * body that links to the cell's anchor.
	 */
	private static class CommentInfo{
		private int row;
		private int col;
		private Comment comment;
		private String id;
		private String name;
		private String anchorId;
		private String href;
		private String shapeId;
		private Sheet sheet;
		
		public CommentInfo(Comment comment, int row, int col){
			setComment(comment);
			setRow(row);
			setCol(col);
		}
		
		public void setRow(int row){
			this.row = row;
		}
		public void setCol(int col){
			this.col = col;
		}
		public void setSheet(Sheet sheet){
			this.sheet = sheet;
		}
		public void setComment(Comment comment){
			this.comment = comment;
		}
		public int getRow(){
			return row;
		}
		public int getCol(){
			return col;
		}
		public Comment getComment(){
			return comment;
		}
		public void setId(String id){
			this.id = id;
		}
		public void setName(String name){
			this.name = name;
		}
		public void setAnchorId(String anchorId){
			this.anchorId = anchorId;
		}
		public void setHref(String href){
			this.href = href;
		}
		public void setShapeId(String shapeId){
			this.shapeId = shapeId;
		}
		public String getId(){
			return id;
		}
		public String getName(){
			return name;
		}
		public String getAnchorId(){
			return anchorId;
		}
		public String getHref(){
			return href;
		}
		public String getShapeId(){
			return shapeId;
		}
		public Sheet getSheet(){
			return sheet;
		}
		
	}

}
