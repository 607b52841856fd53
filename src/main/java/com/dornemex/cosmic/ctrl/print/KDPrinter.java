/*
 * Coordinates printing and previewing of a MultiBufferPrintJobs container: print() goes through
 * print2(), which shows the print dialog and, depending on the returned status, prints through
 * ControlPrint, opens the lazily created KDPreview, or resets the config model. Both printing and
 * previewing first run preParePrint(), which notifies action listeners and then paginates the job.
 * Print-action and config-change listeners share one EventListenerList and are told apart by their
 * registration class. The XML translator registry, the header/footer presets and FIRST_LOAD are
 * static, so every KDPrinter instance shares them.
 */
package com.dornemex.cosmic.ctrl.print;

import com.dornemex.cosmic.ctrl.print.config.IXmlTranslate;
import com.dornemex.cosmic.ctrl.print.config.ui.KDPrintServiceUI;
import com.dornemex.cosmic.ctrl.print.config.ui.PrintConfigModel;
import com.dornemex.cosmic.ctrl.print.control.ControlPrint;
import com.dornemex.cosmic.ctrl.print.printjob.IPrintJob;
import com.dornemex.cosmic.ctrl.print.printjob.MultiBufferPrintJobs;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.print.ui.IPaintFilter;
import com.dornemex.cosmic.ctrl.print.util.KDPrintUtil;
import com.dornemex.cosmic.ctrl.print.util.TempFileUtil;
import com.dornemex.cosmic.ctrl.swing.KDOptionPane;

import java.awt.Component;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.print.PrintService;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * <p>Title: KDPrinter</p>
 *
 * <p>Description: 打印组件类</p>
 */
public class KDPrinter implements KDPConstant {

    /**
     * 打印的内容的容器
     */
    private IPrintJob printJob;

    /**
     * 打印绘制控制器
     */
    private ControlPrint controlPrint;

    /**
     * 打印预览类
     */
    private KDPreview preview;

    /**
     * 配置类
     */
    private ConfigManager config;

    /**
     * 全局变量设置区信息的解析位置
     */
    private IVariantParser defaultVariantParser;
    /**
     * Unlike defaultVariantParser, this has no fallback: getVariantParser returns null until
     * setVariantParser is called.
     */
    private IVariantParser variantParser;

    /**
     * Stores alternating (listener class, listener) entries, which is why every fire method steps
     * through the array two at a time.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * True only while closePreview is disposing the preview, so code that reads isStopPagination()
     * during that dispose call sees true.
     */
    private boolean isStopPagination = false;
    
    /**
     * Kept in step with MultiBufferPrintJobs.changeReFecthPage through setDividePage, which
     * forwards only actual changes.
     */
    private boolean isDividePage = false;
    
    private IPaintFilter paintFilter;
    
    private boolean isCompositePrint = false;

    /**
     * Shared by all instances in the JVM: the first clear() call on any KDPrinter deletes temp
     * files and sets this to false, so later calls skip the deletion.
     */
    public static boolean FIRST_LOAD = true;

    /**
     * 页眉页脚预定义列表
     */
    public static String[] headFootPreList;

    static {
        headFootPreList = null;
        // Six presets: index 0 is an empty entry, index 4 is a literal date and time field
        // pattern, and the remaining entries come from localized resources.
        headFootPreList = new String[6];
        headFootPreList[0] = "";
        headFootPreList[1] = Resources.getMsg("header.Predefine1");
        headFootPreList[2] = Resources.getMsg("header.Predefine2");
        headFootPreList[3] = Resources.getMsg("header.Predefine3");
        headFootPreList[4] = "&[Date] &[Time]";
        headFootPreList[5] = Resources.getMsg("header.Predefine4");
    }
    
    private Component parentWindow;
    /**
     * 构造方法
     */
    public KDPrinter(){
        // ControlPrint and ConfigManager both receive this printer. The job container also gets a
        // back-reference, so all three helpers can reach the printer's state.
        controlPrint = new ControlPrint(this);
        config = new ConfigManager(this);
        printJob = new MultiBufferPrintJobs();
        printJob.setPrinter(this);
    }
    /**
     * 设置配置类
     * @param config ConfigManager
     */
    public void setPrintConfig(ConfigManager config) {
        this.config = config;
    }

    /**
     * 取得配置类
     * @return ConfigManager
     */
    public ConfigManager getPrintConfig(){
        return config;
    }

    /**
     * 取得打印绘制控制器
     * @return ControlPrint
     */
    public ControlPrint getControlPrint(){
        return controlPrint;
    }

    /**
     * 取得被打印的内容的容器
     * @return IPrintJob
     */
    public IPrintJob getPrintJob(){
        return printJob;
    }

    /**
     * 取得所选择的打印服务
     */
    public PrintService getPrintService() {
    	return config.getPrintService();
    }
    
    /**
     * 打印
     * 检测是否直接打印
     */
    public void print() {
        if(isPrintDirect()){
            // Looks up the printer name saved for this job name and searches the available
            // services by exact name. A match becomes the model's selected service. If nothing
            // matches, the saved entry is deleted and the normal dialog path (print2) is used
            // instead.
            String printServiceName = KDPrintUtil.getInstance().getPrinterName(config.getPrintJobName());
            PrintService[] printService = config.getModel().getPrintServices();
            boolean isPrinterExists = false;
            if(printService != null && printService.length > 0){
                for (PrintService service : printService) {
                    if(service.getName().equals(printServiceName)){
                        isPrinterExists = true;
                        config.getModel().setPrintService(service);
                        break;
                    }
                }
            }

            if(isPrinterExists){
                printDirect();
            }else{
                KDPrintUtil.getInstance().deleteNotExistPrinter(printServiceName);
                print2();
            }
        }else {
        	print2();
        }
    }
    
    /**
     * 打印
     */
    public int print2() {
		int status = printDialog(parentWindow);
		// 1: 打印, 3: 预览
		if (status == STATUS_PRINT) {
            // When the user ticked direct printing, the job-name-to-printer mapping is saved, so a
            // later print() can look that printer up by job name.
            if(config.getModel().getPrintDirect()){
                KDPrintUtil.getInstance().addConfigToXml(config.getPrintJobName(), config.getModel().getPrintService().getName());
            }
			printDirect();
		} 
		else if(status == STATUS_PREVIEW){
			printPreview(true);
		}
		else {
			// Any status other than print or preview, such as cancel, resets the config model.
			config.getModel().reset();
		}
		return status;
	}

	public void setParentWindow(Component parent) {
		parentWindow = parent;
	}

	public Component getParentWindow() {
		return parentWindow;
	}

    /**
     * 直接打印
     */
    public void printDirect() {
    	// Pagination must run before ControlPrint.print so the pages reflect the current
    	// configuration. printDirectNoPagination skips this and prints whatever pagination the job
    	// already holds.
    	preParePrint();
    	controlPrint.print(getPrintJob());
    }

	public void preParePrint() {
		// Listeners receive beforePrintOrPreview before pagination starts, so any content they
		// change is included in the pages.
		firePrintPaginationListener();    // 发送开始分页的事件
		getPrintJob().preparePagination();      // 把打印内容准备好指定分页
	}
    
    /**
     * 不分页，直接打印
     */
    public void printDirectNoPagination(){
        controlPrint.print(getPrintJob());
    }

    /**
     * 打印配置显示器
     * @return int 返回按下的按钮的类型
     */
    public int printDialog(Component owner) {
    	// The change flag is cleared before the dialog, and checkChange runs only when the user
    	// did not cancel. configOver is still fired in every case, cancel included.
    	config.setChange(false);
        int status = KDPrintServiceUI.printdialog(config, owner);
        
        // 2: 取消
        if (status != STATUS_CANCEL) {
            // 只有不是取消才需要触发IConfigChangeListener接口方法
            config.checkChange();
        }
        fireConfigOver();
        return status;
    }

    /**
     * 打印预览
     */
    public void printPreview(){
        printPreview(parentWindow, null);
    }

    /**
     * 打印预览
     */
    public void printPreview(boolean printDirect){
        printPreview(parentWindow, null, printDirect);
    }

    /**
     * 预览
     * @param title String 预览标题
     */
    public void printPreview(String title) {
        printPreview(parentWindow, title);
    }

    /**
     * 打印预览 但在特定父构建中显示
     * @param parent Component
     */
    public void printPreview(Component parent) {
        printPreview(parent, null);
    }

    /**
     * 预览打印页面
     * @param parent Component
     * @param title String
     */
    public void printPreview(Component parent, String title) {
        // isPrintDirect() always returns false, so previews opened through these overloads start
        // with direct printing off.
        boolean printDirect = isPrintDirect();
    	printPreview(parent, title, printDirect);
    }

    private boolean isPrintDirect(){
        return false;
    }

    /**
     * Order is pagination, then beforePreview listeners, then the direct-print flag, then display,
     * so the preview window opens on finished pages.
     */
    public void printPreview(Component parent, String title, boolean printDirect) {
        // 分页
        preParePrint();
        
        firePreviewActionListener();

        getPrintPreview().setPrintDirect(printDirect);

        getPrintPreview().preview(parent, title);
    }
    
    /**
     * 取得打印预览类
     * @return KDPreview
     */
    public KDPreview getPrintPreview() {
        // Created on first use. Callers such as prompt and pageDialog also go through here, so
        // they create a preview object even when none is shown.
        if (preview == null) {
            preview = new KDPreview(this);
        }
        return preview;
    }

    public void closePreview() {
        // Does nothing unless a preview exists and is currently showing.
        if(preview != null && preview.isPreviewing()){
            preview.setPrintDirect(false);
            // The flag is raised only for the duration of dispose and lowered before listeners are
            // notified and the model is reset.
            isStopPagination = true;
            preview.dispose();
            isStopPagination = false;

            fireClosePreviewActionListener();
            config.getModel().reset();
        }
    }

    /**
     * 清空打印缓存，包括打印作业和配置管理类
     */
    public void clear() {
    	// Clears the config and the job container on every call. The temp file deletion happens
    	// only once per JVM, guarded by FIRST_LOAD.
    	getPrintConfig().clear();
    	printJob.clear();
    	if(FIRST_LOAD){
    		TempFileUtil.deleteTempFile();
    		FIRST_LOAD = false;
    	}
    }

    /**
     * 打印时的提示
     */
    public void prompt(String message) {
        // While a preview is showing, the message is attached to the preview component; otherwise
        // it is attached to the parent window set through setParentWindow, which may be null.
        Component parent = null;
        if(getPrintPreview().isPreviewing()){
            parent = getPrintPreview().getPreviewComponent();
        }else{
            parent = getParentWindow();
        }
        
        // If the chosen component has no window ancestor, the component itself owns the message
        // dialog; with no component at all the dialog has no owner.
        Component owner = (parent == null) ? null : SwingUtilities.getWindowAncestor(parent);

        if (owner == null) {
            owner = parent;
        }

        KDOptionPane.showMessageDialog(owner,
                                    message);
    }

    /**
     * 添加被打印的内容
     * @param job IPrintJob
     */
    public void addPrintJob(IPrintJob job) {
        printJob.addPrintJob(job);
    }

    /**
     * 纸张设置
     * @return int 返回按下的按钮的类型，现在有保存与取消两种按钮
     */
    public int pageDialog(Component parent, int paperIndex, boolean isPreviewing) {
        // Clears the change flag, then fires configWillChange before the page dialog of the job
        // chosen by paper index. checkChange runs only on a non-cancel status.
        config.setChange(false);

        int status = 0;

        IPrintJob job = getPrintJobByPaperIndex(paperIndex);

        fireConfigWillChange();
        status = job.pageDialog2(parent, isPreviewing);

        // 2: 取消
        if (status != STATUS_CANCEL) {
            config.checkChange();
        }
        // The model is reset only when no preview is showing, so settings changed from inside a
        // preview stay in effect for that preview.
        if(!getPrintPreview().isPreviewing()){
            config.getModel().reset();
        }
        fireConfigOver();
        return status;
    }

    /**
     * 根据纸张id查找对应的IPrintJob
     * @param paperIndex int
     * @return IPrintJob
     */
    public IPrintJob getPrintJobByPaperIndex(int paperIndex) {
        return printJob.getPrintJobByPaperIndex(paperIndex);
    }

    /**
     * 取得全局变量解析器
     * @return IVariantParser
     */
    public IVariantParser getVariantParser() {
        return variantParser;
    }

    /**
     * 设置全局变量解析器
     */
    public void setVariantParser(IVariantParser variantParser) {
        this.variantParser = variantParser;
    }

    /**
     * 取得默认全局变量解析器，未设置时创建
     * @return IVariantParser
     */
    public IVariantParser getDefaultVariantParser() {
    	if(defaultVariantParser == null){
    		defaultVariantParser = new DefaultVariantParser();
    	}
        return defaultVariantParser;
    }

    /**
     * 设置默认变量解析器
     * @param defaultVariantParser IVariantParser
     */
    public void setDefaultVariantParser(IVariantParser defaultVariantParser){
        this.defaultVariantParser = defaultVariantParser;
    }

    public String getID() {
        return null;
    }

    public void registerConfigUI(String key,
                                  Class configUIClass,
                                  int index) {
        config.registerConfigUI(key, configUIClass, index);
    }

    public void unRegisterConfigUI(String key) {
        config.unRegisterConfigUI(key);
    }

    public void setPrintPanel(Class panelClass, PrintConfigModel model) {
        config.setPrintPanel(panelClass, model);
    }

    /**
     * Shared by all instances and created lazily with capacity 1 on the first registration.
     * Lookups before any registration return null, and registering an existing painter name
     * replaces its translator.
     */
    private static Map painterXmlTranslateMap;
    public static IXmlTranslate getPainterXmlTranslate(String painterName){
        if(painterXmlTranslateMap != null)
            return (IXmlTranslate)painterXmlTranslateMap.get(painterName);
        else
            return null;
    }

    /**
     * 注册控件类型的xml转换器
     * @param painterName String
     * @param translate IXmlTranslate
     */
    public static void registerPainterXmlTranslate(String painterName, IXmlTranslate translate){
        if(painterXmlTranslateMap == null)
            painterXmlTranslateMap = new HashMap(1);

        painterXmlTranslateMap.put(painterName, translate);
    }

    /**
     * Null is ignored. Only registrations made under IPrintActionListener are removed here.
     */
    public void removePrintActionListener(IPrintActionListener l) {
        if (l == null) {
            return;
        }
        listenerList.remove(IPrintActionListener.class, l);
    }

    /**
     * Preview and print listeners are registered under the same class, so a listener added through
     * either method receives all four IPrintActionListener callbacks.
     */
    public void addPreviewActionListener(IPrintActionListener lisener) {
        addListener(IPrintActionListener.class, lisener);
    }

    public void addPrintActionListener(IPrintActionListener lisener) {
        addListener(IPrintActionListener.class, lisener);
    }
    
    public void addConfigChangeListener(IConfigChangeListener lisener) {
        addListener(IConfigChangeListener.class, lisener);
    }
    
    private void addListener(Class listenerClass,EventListener lisener){
    	// Null listeners are ignored, so the fire methods never see a null entry.
    	if (lisener == null) {
            return;
        }
        listenerList.add(listenerClass, lisener);
    }

    protected void firePrintPaginationListener() {
        Object[] listeners = listenerList.getListenerList();
        int len = listeners.length;
        // Walks from the end, so the last registered listener is called first. With A then B
        // registered, the array is [cls, A, cls, B] and has length 4: i=2 calls B, then i=0 calls
        // A.
        for (int i = len - 2; i >= 0; i -= 2) {
            if (listeners[i] == IPrintActionListener.class) {
                ((IPrintActionListener)listeners[i + 1]).beforePrintOrPreview();
            }
        }
    }

    /**
     * Not called from this class; it sends only beforePrint, which is separate from the
     * beforePrintOrPreview sent during pagination.
     */
    public void firePrintListener() {
        Object[] listeners = listenerList.getListenerList();
        int len = listeners.length;
        for (int i = len - 2; i >= 0; i -= 2) {
            if (listeners[i] == IPrintActionListener.class) {
                ((IPrintActionListener)listeners[i + 1]).beforePrint();
            }
        }
    }

    protected void firePreviewActionListener() {
        Object[] listeners = listenerList.getListenerList();
        int len = listeners.length;
        for (int i = len - 2; i >= 0; i -= 2) {
            if (listeners[i] == IPrintActionListener.class) {
                ((IPrintActionListener)listeners[i + 1]).beforePreview();
            }
        }
    }

    protected void fireClosePreviewActionListener() {
        Object[] listeners = listenerList.getListenerList();
        int len = listeners.length;
        for (int i = len - 2; i >= 0; i -= 2) {
            if (listeners[i] == IPrintActionListener.class) {
                ((IPrintActionListener)listeners[i + 1]).closePreview();
            }
        }
    }

    public boolean isStopPagination() {
        return isStopPagination;
    }
    
    public boolean isDynamicPaper(){
    	return config.getModel().isDynamicPaper();
    }
    
    public void setDynamicPaper(boolean isDynamicpaper){
    	config.getModel().setDynamicPaper(isDynamicpaper);
    }
    
    public String[] getHeadFootPreList(){
        return headFootPreList;
    }
    
    public IPaintFilter getPaintFilter(){
    	return paintFilter;
    }
    
    public void setPaintFilter(IPaintFilter paintFilter){
    	this.paintFilter = paintFilter;
    }
    
    public boolean isDividePage() {
		return isDividePage;
	}
    
    public void setDividePage(boolean isReFetchPage){
    	// Forwards only real changes. The cast holds because the constructor creates printJob as
    	// MultiBufferPrintJobs and this class never replaces it.
    	if(this.isDividePage != isReFetchPage){
    		this.isDividePage = isReFetchPage;
    		((MultiBufferPrintJobs)getPrintJob()).changeReFecthPage(isDividePage);
    	}
    }
    
    /**
     * 设置打印预览界面类型
     * @param type 界面类型
     */
    public void setPreviewWindowType(int type){
    	// Creates the preview object if needed, so the window type can be set before the first
    	// preview opens.
    	getPrintPreview().setWindowType(type);
    }
    
    /**
     * 设置份数最大值
     * @param max
     */
    public void setMaxCopies(int max){
    	// Stored on the current config model, so it is tied to whichever ConfigManager is
    	// installed at the time of the call.
    	config.getModel().setMaxCopies(max);
    }
    
    public int getMaxCopies(){
    	return config.getModel().getMaxCopies();
    }

	public boolean isCompositePrint() {
		return isCompositePrint;
	}

	public void setCompositePrint(boolean isCompositePrint) {
		this.isCompositePrint = isCompositePrint;
	}
	
	
	/**
	 * Fired by pageDialog before its dialog opens. printDialog does not fire it.
	 */
	public void fireConfigWillChange() {
		Object[] listeners = listenerList.getListenerList();
		int len = listeners.length;
		for (int i = len - 2; i >= 0; i -= 2) {
			if (listeners[i] == IConfigChangeListener.class) {
				((IConfigChangeListener) listeners[i + 1]).configWillChange();
			}
		}
	}
	
	/**
	 * Not called from this class; it notifies the same IConfigChangeListener registrations as the
	 * other config events.
	 */
	public void fireConfigChange() {
		Object[] listeners = listenerList.getListenerList();
		int len = listeners.length;
		for (int i = len - 2; i >= 0; i -= 2) {
			if (listeners[i] == IConfigChangeListener.class) {
				((IConfigChangeListener) listeners[i + 1]).configChanged();
			}
		}
	}
	
	/**
	 * Fired at the end of both printDialog and pageDialog, whatever status the dialog returned.
	 */
	public void fireConfigOver() {
		Object[] listeners = listenerList.getListenerList();
		int len = listeners.length;
		for (int i = len - 2; i >= 0; i -= 2) {
			if (listeners[i] == IConfigChangeListener.class) {
				((IConfigChangeListener) listeners[i + 1]).configOver();
			}
		}
	}
}
