/*
 * Exports a printer's laid-out pages through a page writer that subclasses supply. export runs a
 * fixed sequence. It calls begin first. Then, for each paper from index 0 until the control print
 * returns null, it fills the header and footer from the rows given to setPrintSetup and passes the
 * paper to exportPaper. After the last paper it destroys the buffered print files and calls end.
 * Subclasses keep their output state across begin, exportPaper and end, so one export calls them
 * in that order.
 */
package com.dornemex.cosmic.ctrl.print.io;

import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.kdf.headfootdesigner.HeadFootModel;
import com.dornemex.cosmic.ctrl.kdf.headfootdesigner.HeadFootRow;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.control.ControlPrint;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.print.printjob.IPrintJob;
import com.dornemex.cosmic.ctrl.print.printjob.MultiBufferPrintJobs;
import com.dornemex.cosmic.ctrl.print.ui.component.HeaderFooter;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExport {
	
	/** 列表型导出的头 */
	private List<String[]> headerRow;
	
	/** 列表型导出的尾部*/
	private List<String[]> footerRow;

    /**
     * Runs before the first paper is read and is empty here, so a subclass overrides it to open
     * its output.
     */
    public void begin(String fileNamePre, KDPrinter printer) {    	
    }
    
	public void export(String fileNamePre, KDPrinter printer) {
        begin(fileNamePre, printer);
	    ControlPrint cPrint = printer.getControlPrint();

	    // The loop stops at the first null paper, so papers must be numbered from 0 with no gaps;
	    // with no papers only begin, cleanup and end run.
	    int index=0;
	    while (true) {
	        Paper paper = cPrint.getPaper(index);
	        if (paper == null)
	            break;
	        
	    	addHeaderFooter(paper);
	        exportPaper(paper, fileNamePre, index);
	        index++;
        }
	    //打印成功,删除模板文件
	    deleteTemplateFile(printer);
	    end();
    }

	private void addHeaderFooter(Paper paper) {
		// A new model is built for each paper from the same stored rows, and the header is placed
		// at its own x with the layer value as its y.
		HeaderFooter header = (HeaderFooter) paper.getHeader();
		if (header != null) {
			HeadFootModel headerModel = new HeadFootModel();
			List<HeadFootRow> headerList = wrapperHeaderFooter(headerRow);
			headerModel.setRowList(headerList);
			header.setModel(headerModel);
			header.setPainterLocation(header.getX(), header.getLayer());
		}
		
		HeaderFooter footer = (HeaderFooter) paper.getFooter();
		if (null != footer) {
			HeadFootModel footerModel = new HeadFootModel();
			List<HeadFootRow> footerList = wrapperHeaderFooter(footerRow);
			footerModel.setRowList(footerList);
			footer.setModel(footerModel);
			// The footer's y is measured up from the paper's bottom edge: a height of 1000 and a
			// layer of 60 put it at 940.
			footer.setPainterLocation(footer.getX(), paper.getHeight() - footer.getLayer());
		}
	}
	
	/**
	 * 每一行由各数组同一位置的文本用 &| 连接而成，空文本以空格代替
	 * 
	 * @param list List<String[]>
	 */
	private List<HeadFootRow> wrapperHeaderFooter(List<String[]> list) {
		int len=0;
		String SPLIT="&|";
		if (list != null && list.size() != 0) {
			for (String[] strs : list) {
				// The row count is the longest array's length, and shorter arrays give a space for
				// positions they lack: [["A","B"],["C"]] yields two rows, "A&|C" and "B&| ".
				len=Math.max(strs.length, len);
			}
			List<HeadFootRow> lst=new ArrayList<HeadFootRow>(len);
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < len; i++) {
				HeadFootRow row=new HeadFootRow();
				sb.setLength(0);
				for (int j = 0; j < list.size(); j++) {
					String[] strs = list.get(j);
					if (strs.length > i && !StringUtil.isEmptyString(strs[i])) {
						sb.append(strs[i]);
					} else {
						sb.append(" ");
					}
					
					if (j < (list.size() - 1)) {
						sb.append(SPLIT);
					}
				}
				row.setText(sb.toString());
				lst.add(row);
		        
			}
			
			return lst;
		}
		// Null or empty input yields null, not an empty list, and that null is passed on to
		// setRowList.
		return null;
	}
	
	public void setPrintSetup(List<String[]> headerRow, List<String[]> footerRow) {
		this.headerRow = headerRow;
		this.footerRow = footerRow;
	}

	private void deleteTemplateFile(KDPrinter printer) {
	    // The printer's job must be a MultiBufferPrintJobs. Tasks of other types are skipped, and
	    // only BufferPrintJobs holding a file buffer have it destroyed.
	    MultiBufferPrintJobs jobs = (MultiBufferPrintJobs) printer.getPrintJob();
	    int taskCount = jobs.getTaskCount();
	    for (int i = 0; i < taskCount; i++) {
            IPrintJob iprintJob = jobs.getPrintJob(i);
            if (iprintJob instanceof BufferPrintJob) {
                BufferPrintJob bjob = (BufferPrintJob) iprintJob;
                if (bjob.getPrintFileBuffer() != null) {
                    bjob.getPrintFileBuffer().destroy();
                }
            }
        }
    }
	
    /**
     * Writes one paper whose header and footer are already set; index is its zero-based position
     * in the export.
     */
    protected abstract void exportPaper(Paper paper, String fileNamePre, int index);    

    /**
     * Runs after the template files are destroyed and is empty here.
     */
    public void end() {
	}

}
