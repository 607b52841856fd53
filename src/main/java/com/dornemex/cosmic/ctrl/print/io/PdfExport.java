/*
 * Writes every paper of a printer's output into one PDF using iText. begin opens the destination
 * file when no stream is held, sizes the document from the first paper and opens a PdfWriter.
 * exportPaper paints each paper with Java2D into a template on the writer's direct content and
 * then starts a new page. end closes the document and the stream. os, document and pdfContentByte
 * carry this state across the three calls, so one instance can serve only one export at a time.
 */
package com.dornemex.cosmic.ctrl.print.io;

import com.dornemex.cosmic.ctrl.common.KDToolkit;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleUtil;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.control.ControlPrint;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class PdfExport extends AbstractExport {
    private static final Logger logger = LogUtil.getPackageLogger(PdfExport.class);
	/**
	 * If this is already set when begin runs, it is written to as is and the title falls back to
	 * the timestamped default; end always resets it to null.
	 */
	OutputStream os;
	Document document;
	PdfContentByte pdfContentByte;
	/**
	 * One font mapper shared by the template graphics of every instance.
	 */
	static public KDFontMapperPlus DEFAULT_FONTMAPPERPLUS = new KDFontMapperPlus();

	
	public void begin(String fileNamePre, KDPrinter printer) {
        String displayDocTitle = null;
		String PDF_SUFFIX=".pdf";
        Date date = new Date();
        // The default title, for example "Report-<milliseconds>.pdf", is used only when os was set
        // before begin.
        String defaultTitle = "Report-"+date.getTime()+PDF_SUFFIX;
		if (os == null) {
			String des=fileNamePre;
			// "out/report" becomes "out/report.pdf" with the title "report.pdf", while a name
			// already ending in ".pdf" is kept unchanged.
			if (!des.endsWith(PDF_SUFFIX)) {
				des += PDF_SUFFIX;
			}
			File destFile = new File(FilenameUtils.normalize(des));
			displayDocTitle = destFile.getName();
			try {
				os = new FileOutputStream(destFile);
			} catch (FileNotFoundException e1) {
				throw new RuntimeException(destFile+" FileNotFoundException error:"+e1.getMessage(),e1);
			}
		}
		boolean opened = false;
		try {
            ControlPrint cPrint=printer.getControlPrint();
            // Page size and margins are taken from paper 0 only, so every page of the document
            // gets that paper's rectangle.
            Paper paper = cPrint.getPaper(0);
            float width = (float) paper.getWidth(); 
			float height = (float) paper.getHeight();
            Rectangle rc = new Rectangle((float)StyleUtil.pixelToPt((long)width), (float)StyleUtil.pixelToPt((long)height));
			

            float topM = (float) paper.getPainterInfo().getAttributeManager().getBodyTopMargin(1000);
            float bottomM = (float) paper.getPainterInfo().getAttributeManager().getBodyBottomMargin(1000);
            float leftM = (float) paper.getPainterInfo().getAttributeManager().getLeftMargin(1000);
            float rightM = (float) paper.getPainterInfo().getAttributeManager().getRightMargin(1000);

            // Each margin is multiplied by ten before lomToPt converts it to points.
            float topPt = (float) StyleUtil.lomToPt(topM * 10);
            float bottomPt = (float) StyleUtil.lomToPt(bottomM * 10);
            float leftPt = (float) StyleUtil.lomToPt(leftM * 10);
            float rightPt = (float) StyleUtil.lomToPt(rightM * 10);
            
	        document = new Document(rc,leftPt,rightPt,topPt,bottomPt);
	        PdfWriter pdfWriter = PdfWriter.getInstance(document, os);
	        // DisplayDocTitle makes viewers show the title set below instead of the file name.
	        pdfWriter.setViewerPreferences(PdfWriter.DisplayDocTitle);
	        document.addTitle(displayDocTitle == null ? defaultTitle :  displayDocTitle);
	        pdfWriter.createXmpMetadata();	        
	        document.open();
	        // Content drawn here uses absolute page coordinates, so the document margins do not
	        // shift it.
	        pdfContentByte = pdfWriter.getDirectContent();
	        opened = true;
		} catch (DocumentException e) {			
			throw new RuntimeException("PDF Document error:"+e.getMessage(),e);
		} finally {
			// end() does not run when begin fails, so the stream is closed here.
			if (!opened) {
				IOUtils.closeQuietly(os);
				os = null;
			}
		}
	}

    protected void exportPaper(Paper paper, String fileNamePre, int index) {
        long width = (long) paper.getWidth();
        long height = (long) paper.getHeight();
		
		PdfTemplate pdftemplate = pdfContentByte.createTemplate((float)StyleUtil.pixelToPt(width), (float)StyleUtil.pixelToPt(height));
    	Graphics2D graphics2d = pdftemplate.createGraphics((float)StyleUtil.pixelToPt(width),(float)StyleUtil.pixelToPt(height),DEFAULT_FONTMAPPERPLUS);    	
    	graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    	graphics2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_DEFAULT);

    	// Painting works in screen pixels, and scaling by 72 over the current dpi turns them into
    	// PDF points: at 96 dpi the factor is 0.75.
    	graphics2d.scale(72.0/KDToolkit.getCurrentDpi(), 72.0/KDToolkit.getCurrentDpi());
		paper.painting(graphics2d, paper.getPainterInfo());
	    // Disposing the graphics completes the drawing into the template before the template is
	    // placed on the page.
	    graphics2d.dispose();
	
		pdftemplate.setWidth((float)StyleUtil.pixelToPt(width)); 
		pdftemplate.setHeight((float)StyleUtil.pixelToPt(height)); 
		// The template is placed at the page origin, the bottom-left corner, and newPage makes the
		// next paper start on a page of its own.
		pdfContentByte.addTemplate(pdftemplate, 0, 0);
		document.newPage();
	}

	/**
	 * The document is closed before the stream so the PDF is finished first. I/O errors are
	 * logged, not thrown. A stream supplied from outside is closed too, and the next export opens
	 * its own file.
	 */
	public void end() {
		try {
			document.close();
			os.flush();
			os.close();
		} catch (IOException e) {
			logger.error("err", e);
		}
		os = null;
	}
    
    public void export(String fileNamePre, KDPrinter printer) {
        printer.getPrintJob().getPageCount();
        // The parent loop drives begin, exportPaper for each paper, and end.
        super.export(fileNamePre, printer);  
    }

	public void setPrintSetup(List<String[]> headerRow, List<String[]> footerRow) {
		super.setPrintSetup(headerRow, footerRow);
	}
}
