/*
 * Hosts a KDPreview's toolbar, body and status bar, either in a maximized frame or in a dialog
 * sized to the usable desktop, and closes the printer's preview once that window is closed. Each
 * show call replaces the display field with a new window and registers this adapter for window and
 * window-state events. Both windows dispose on close, so closing them delivers windowClosed. That
 * calls closePreview on the KDPreview given to the constructor, not the one passed to the show
 * call. PreviewFrame and PreviewDialog implement the two IPreviewWindow methods on top of the KD
 * window classes.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.print.KDPreview;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDFrame;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class PreviewWindow extends WindowAdapter {
	private static final Logger logger = LogUtil.getPackageLogger(PreviewWindow.class);

	/**
	 * Used only by windowClosed; the show methods take their own KDPreview argument.
	 */
	KDPreview preview;
	
	/**
	 * Holds the window from the latest show call, which dispose releases.
	 */
	private Window display;//展示的窗体容器

	public PreviewWindow(KDPreview preview) {
		this.preview = preview;
	}

	public void showFrame(KDPreview previewUI, String title, Image icon) {
		display = new PreviewFrame(toTitle(title));
		Image tIcon = toIcon(icon);
		// toIcon returns its argument unchanged, so a null icon leaves the frame's default icon.
		if (tIcon != null)
			display.setIconImage(icon);

		display.addWindowStateListener(this);
		display.addWindowListener(this);
		((JFrame) display).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		((JFrame) display).setExtendedState(JFrame.MAXIMIZED_BOTH);

		// 添加工具条
		((PreviewFrame) display).addToolBar(previewUI.getPreviewBar().getToolBar());
		// 设置主体为内容面板
		((PreviewFrame) display).setPreviewContent(previewUI.getPreviewBody());
		// 添加状态栏
		((PreviewFrame) display).setStatusBar(previewUI.getStatusBar());
		((PreviewFrame) display).showPreviewWindow();
		// Called after the frame is shown.
		previewUI.firstShow();
	}

	public void showFrame(KDPreview previewUI, String title) {
		showFrame(previewUI, title, null);
	}

	public void showDialog(KDPreview previewUI, Component parent, String title, boolean modal) {
		Window owner = null;
		// The owner is the parent itself if it is a Frame or Dialog, or a JComponent's window
		// ancestor if that is one; any other parent leaves no owner.
		if (parent instanceof Frame) {
			owner = (Frame) parent;
		} else if (parent instanceof Dialog) {
			owner = (Dialog) parent;
		} else if (parent instanceof JComponent) {
			owner = SwingUtilities.getWindowAncestor(parent);
			if (!(owner instanceof Frame) && !(owner instanceof Dialog)) {
				owner = null;
			}
		}
		// Without an owner the dialog is created ownerless, so the title is set separately and
		// modal is not applied.
		if (owner == null) {
			display = new PreviewDialog();
			((PreviewDialog) display).setTitle(toTitle(title));
		} else if (owner instanceof Frame) {
			display = new PreviewDialog((Frame) owner, toTitle(title), modal);
		} else if (owner instanceof Dialog) {
			display = new PreviewDialog((Dialog) owner, toTitle(title), modal);
		}
		((PreviewDialog) display).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		display.addWindowStateListener(this);

		Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
		//得到屏幕尺寸
		Dimension screenSize = defaultToolkit.getScreenSize();

		// Without an owner, the dialog itself supplies the graphics configuration used to read the
		// screen insets.
		if (owner == null ) {
			logger.warn("对话框的父窗体不存在或格式不匹配");
			owner = display;
		}

		// The usable area is the screen minus the insets; for a 1920x1080 screen with a 40-pixel
		// taskbar at the bottom, it is 1920x1040 at (0,0).
		Insets screenInsets = defaultToolkit.getScreenInsets(owner.getGraphicsConfiguration());
		// 设置桌面矩形，以留出特定区域（例如，面板和任务栏）
		Rectangle desktopBounds = new Rectangle(screenInsets.left, screenInsets.top, screenSize.width
				- screenInsets.left - screenInsets.right, screenSize.height - screenInsets.top - screenInsets.bottom);

		display.addWindowListener(this);

		// 添加工具条到预览窗体
		((PreviewDialog) display).addToolBar(previewUI.getPreviewBar().getToolBar());
		// 设置主体为预览窗体的内容面板
		((PreviewDialog) display).setPreviewContent(previewUI.getPreviewBody());
		// 添加状态栏到预览窗体
		((PreviewDialog) display).setStatusBar(previewUI.getStatusBar());

		//设置窗口的显示大小
		display.setSize(desktopBounds.width, desktopBounds.height);
		//设置窗口位置
		display.setLocation(desktopBounds.x, desktopBounds.y);
		((PreviewDialog) display).setResizable(true);
		// Runs before the dialog is shown, because a modal dialog's show blocks until the dialog
		// is closed.
		previewUI.firstShow();
		((PreviewDialog) display).showPreviewWindow();
	}

	
	/**
	 * A null or empty title falls back to the resource text for the print preview dialog.
	 */
	private static String toTitle(String title) {
		if (title != null && title.length() > 0)
			return title;
		return Resources.getMsg("dialog.printpreview");
	}

	private static Image toIcon(Image icon) {
		if (icon != null)
			return icon;
		return null;
	}

	public void dispose() {
		// Disposing a shown window makes AWT deliver windowClosed, so closePreview runs here too;
		// calls made once display is null do nothing.
		if (display != null) {
			display.dispose();
			display = null;
		}
	}

	static class PreviewFrame extends KDFrame implements IPreviewWindow {
		private static final long serialVersionUID = 1617043190863011400L;

		public void showPreviewWindow() {
			show();
		}

		public PreviewFrame() {
			super();
		}

		public PreviewFrame(String title) {
			super(title);
		}

		public void setPreviewContent(JComponent p) {
			setContentPane(p);
		}
	}

	static class PreviewDialog extends KDDialog implements IPreviewWindow {
		private static final long serialVersionUID = 1592908557559406521L;

		public PreviewDialog() {
			super();
		}

		public PreviewDialog(Dialog owner) {
			super(owner);
		}

		public PreviewDialog(Dialog owner, boolean modal) {
			super(owner, modal);
		}

		public PreviewDialog(Dialog owner, String title) {
			super(owner, title);
		}

		public PreviewDialog(Dialog owner, String title, boolean modal) {
			super(owner, title, modal);
		}

		public PreviewDialog(Frame owner) {
			super(owner);
		}

		public PreviewDialog(Frame owner, boolean modal) {
			super(owner, modal);
		}

		public PreviewDialog(Frame owner, String title) {
			super(owner, title);
		}

		public PreviewDialog(Frame owner, String title, boolean modal) {
			super(owner, title, modal);
		}

		public void showPreviewWindow() {
			show();
		}

		public void setPreviewContent(JComponent p) {
			setContentPane(p);
		}
	}

	public void windowClosed(WindowEvent e) {
		// Runs for the frame and the dialog alike, since both use DISPOSE_ON_CLOSE; a
		// hide-on-close window would not send this event.
		preview.getPrinter().closePreview();
	}

	/**
	 * Lets the frame and the dialog be given their body and shown the same way.
	 */
	interface IPreviewWindow {
		void showPreviewWindow();

		void setPreviewContent(JComponent p);
	}
}
