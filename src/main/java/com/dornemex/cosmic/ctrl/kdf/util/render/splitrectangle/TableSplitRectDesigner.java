/*
 * Edits how a block of table cells is divided by diagonal lines that start at a chosen base
 * corner, along with the text, flags and style of each region those lines make.
 * TableSplitDesignerPanel draws a 300-pixel preview of a DesignerInfo with clickable handles
 * around its edges. Pressing a handle toggles a row or column split through DesignerInfo.actionRow
 * or actionCol, and pressing inside a region selects it. The side controls act on the selected
 * region, and syncComponents copies that region's values back into them while _isSync keeps their
 * listeners from reacting. Callers pass a DesignerInfo to setInfo, show the dialog, and then read
 * getInfo.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonUIMessages;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner.FontPane;
import com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner.LazyStyleDesigner;
import com.dornemex.cosmic.ctrl.swing.KDButton;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDLabel;
import com.dornemex.cosmic.ctrl.swing.KDLabelContainer;
import com.dornemex.cosmic.ctrl.swing.KDPanel;
import com.dornemex.cosmic.ctrl.swing.KDSeparator;
import com.dornemex.cosmic.ctrl.swing.KDTextField;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeEvent;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeListener;
import com.dornemex.cosmic.ctrl.swing.util.CtrlSwingUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * 组合斜线切分矩形设计器
 */
public class TableSplitRectDesigner extends KDDialog {
	/**
	 * Source-over blend at 20% opacity, used in paint to tint the selected region so its lines and
	 * text stay visible under the blue.
	 */
	private static final Composite COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
	/**
	 * One style dialog is shared by every instance. getStyleDesigner creates it on first use with
	 * the owner and position of whichever dialog asks first, and later instances reuse it
	 * unchanged.
	 */
	private static LazyStyleDesigner sd;

	/**
	 * 使用缺省的Frame构造器.
	 */
	public TableSplitRectDesigner() {
		// The no-argument KDDialog constructor runs implicitly here; the controls are built
		// exactly as in the other constructors.
		initComponents();
	}

	/**
	 * 使用指定的Frame构造器.
	 * 
	 * @param parent
	 *            指定父窗口
	 */
	public TableSplitRectDesigner(Frame parent) {
		// The single-argument Frame and Dialog constructors always pass modal as true.
		this(parent, true);
	}

	/**
	 * 使用指定的Dialog构造器.
	 * 
	 * @param parent
	 *            指定父窗口
	 */
	public TableSplitRectDesigner(Dialog parent) {
		this(parent, true);
	}

	/**
	 * 使用指定的Frame构造器.
	 * 
	 * @param parent
	 *            指定父窗口
	 * @param modal
	 *            模式状态
	 */
	public TableSplitRectDesigner(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * 使用指定的Dialog构造器.
	 * 
	 * @param parent
	 *            指定父窗口
	 * @param modal
	 *            模式状态
	 */
	public TableSplitRectDesigner(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	/**
	 * 设置当前设计信息
	 * 
	 * @param info
	 *            切分矩形信息 DesignerInfo
	 * @see #getInfo()
	 */
	public void setInfo(DesignerInfo info) {
		// The panel resets its selection to region 0 and rebuilds its edge handles before the
		// controls are refreshed from the new info.
		_panel.setInfo(info);
		syncComponents();
	}

	/**
	 * 获得设计后组合切分信息
	 * 
	 * @return DesignerInfo 组合切分信息
	 * @see #setInfo(DesignerInfo)
	 */
	public DesignerInfo getInfo() {
		// Returns null unless the dialog was closed with OK, including when it is read before
		// closing. Otherwise it returns the same object passed to setInfo, which every handler
		// edits in place, so edits stay in that object even after Cancel.
		return _changed ? _panel.getInfo() : null;
	}

	private void initComponents() {
		setResizable(false);
		setSize(640, 480);

		KDSeparator separator = new KDSeparator();
		// This must run before the buttons are added below, because it is where they are created.
		// createRenderPanel must run before createTypePanel, whose setSelectedIndex(0) fires a
		// listener that reads _panel.
		initOkCancel();
		KDPanel panRender = createRenderPanel();
		KDPanel panType = createTypePanel();
		KDPanel panAttrs = createAttrsPanel();
		KDLabel labRender = new KDLabel(CtrlCommonUIMessages.getMLS(
				"diagonalSplit", "斜线切分："));
		Container ctn = getContentPane();
		// With no layout manager, every child needs the explicit bounds set below.
		ctn.setLayout(null);
		ctn.add(panType);
		ctn.add(labRender);
		ctn.add(panRender);
		ctn.add(panAttrs);
		ctn.add(separator);
		ctn.add(_okBtn);
		ctn.add(_escBtn);
		panType.setBounds(10, 10, 260, 30);
		labRender.setBounds(10, 40, 320, 20);
		panRender.setBounds(10, 60, 320, 320);
		panAttrs.setBounds(340, 64, 284, 180);
		separator.setBounds(0, 410, 640, 2);
		_okBtn.setBounds(456, 420, 80, 21);
		_escBtn.setBounds(540, 420, 80, 21);
	}

	private KDPanel createRenderPanel() {
		_panel = new TableSplitDesignerPanel();
		_panel.addMouseListener(new MouseAdapter() {
			// The field text is committed first so it lands on the region that was selected before
			// the press, since a split toggle can renumber regions. Handles take priority, and a
			// press is tried as a region selection only when it toggles no split.
			public void mousePressed(MouseEvent e) {
				DesignerInfo info = _panel.getInfo();
				if (info != null) {
					commitValue();
					boolean changed = pressOnPoint(e.getPoint());
					if (!changed) {
						changed = pressOnTriangle(e.getPoint());
					}
					if (changed) {
						syncComponents();
					}
				}
			}
		});
		return _panel;
	}

	private KDPanel createTypePanel() {
		_cnerSelector = new KDComboBox();
		_cnerSelector.setFocusable(false);
		// The item order sets the index mapping in the listener below: 0 upper-left, 1
		// upper-right, 2 lower-left, 3 lower-right.
		_cnerSelector.addItems(new String[] {
				CtrlCommonUIMessages.getMLS("upleft", "左上"),
		CtrlCommonUIMessages.getMLS("upright", "右上"),
		CtrlCommonUIMessages.getMLS("bottomleft", "左下"),
		CtrlCommonUIMessages.getMLS("bottomright", "右下")});
		_cnerSelector.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignerInfo info = _panel.getInfo();
				// _isSync is true while syncComponents sets the index, so that programmatic change
				// does not reset the splits. The setSelectedIndex(0) below runs while the panel
				// has no info, so it does nothing either.
				if (!_isSync && info != null) {
					KDComboBox cb = (KDComboBox) e.getSource();
					int index = cb.getSelectedIndex();
					Integer pos = null;
					if (index == 0) {
						pos = ISplitRectInfo.RELATE_TO_UPLEFT;
					} else if (index == 1) {
						pos = ISplitRectInfo.RELATE_TO_UPRIGHT;
					} else if (index == 2) {
						pos = ISplitRectInfo.RELATE_TO_DOWNLEFT;
					} else {
						pos = ISplitRectInfo.RELATE_TO_DOWNRIGHT;
					}

					// Changing the base corner discards the current layout and splits at every
					// cell boundary: each gap is one cell, with one gap fewer than cells. For
					// example, 3 rows by 2 columns give rOffs {1,1} and cOffs {1}, and a single
					// row gives an empty array, meaning no horizontal split.
					int rows = info._row2 - info._row + 1;
					int cols = info._col2 - info._col + 1;
					int[] rOffs = new int[rows - 1];
					Arrays.fill(rOffs, 1);
					int[] cOffs = new int[cols - 1];
					Arrays.fill(cOffs, 1);

					info.setSplitInfo(pos, rOffs, cOffs);
					syncComponents();
				}
			}
		});
		_cnerSelector.setSelectedIndex(0);
		_cnerSelector.setEditable(false);
		_cnerSelector.setLimitedSize(false);

		String label = CtrlCommonUIMessages.getMLS("basePoint", "基点位置");
		KDLabelContainer lbc = CtrlSwingUtilities.createLabelContainer(
				_cnerSelector, label, 120);
		lbc.setBounds(0, 0, 255, 20);

		KDPanel pan = new KDPanel(null);
		pan.add(lbc);
		return pan;
	}

	private KDPanel createAttrsPanel() {
		_editField = new KDTextField();
		_editField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignerInfo info = _panel.getInfo();
				int index = _panel.getIndex();
				// Pressing Enter stores the text and moves to the next region, wrapping after the
				// last one: with 3 regions, index 2 goes to 0. An out-of-range selection makes
				// Enter do nothing.
				if (!_isSync && info != null && index >= 0
						&& index < info.size()) {
					commitValue();

					index += 1;
					if (index == info.size()) {
						index = 0;
					}
					_panel.setIndex(index);

					syncComponents();
				}
			}
		});

		_drawBackBtn = new KDCheckBox(CtrlCommonUIMessages.getMLS("background", "背景"));
		_drawBackBtn.setFocusable(false);
		_drawBackBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignerInfo info = _panel.getInfo();
				if (!_isSync && info != null) {
					commitValue();
					boolean drawBackground = info.getTriangleInfo(_panel.getIndex())
							.isDrawBackground();
					// The flag is written only when the box differs from the region's current
					// value. The two boxes below follow the same pattern, and syncComponents then
					// refreshes every control.
					if (drawBackground != _drawBackBtn.isSelected()) {
						info.setDrawBackground(_drawBackBtn.isSelected(), _panel
								.getIndex());
					}
					syncComponents();
				}
			}
		});

		_zoomBtn = new KDCheckBox(CtrlCommonUIMessages.getMLS("scale", "缩放"));
		_zoomBtn.setFocusable(false);
		_zoomBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignerInfo info = _panel.getInfo();
				if (!_isSync && info != null) {
					commitValue();
					boolean autoZoom = info.getTriangleInfo(_panel.getIndex())
							.isAutoZoom();
					if (autoZoom != _zoomBtn.isSelected()) {
						info.setAutoZoom(_zoomBtn.isSelected(), _panel.getIndex());
					}
					syncComponents();
				}
			}
		});

		_leanBtn = new KDCheckBox(CtrlCommonUIMessages.getMLS("dip", "倾斜"));
		_leanBtn.setFocusable(false);
		_leanBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignerInfo info = _panel.getInfo();
				if (!_isSync && info != null) {
					commitValue();
					boolean lean = info.getTriangleInfo(_panel.getIndex()).isLean();
					if (lean != _leanBtn.isSelected()) {
						info.setLean(_leanBtn.isSelected(), _panel.getIndex());
					}
					syncComponents();
				}
			}
		});

		_styleBtn = new KDWorkButton(CtrlCommonUIMessages.getMLS("format", "格式"));
		_styleBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other handlers, this one checks neither _isSync nor a null info, so
				// it needs an info with an in-range selection. The designer opens on the region's
				// style, or on the default style when the region has none, and only a confirmed
				// dialog writes the result back.
				DesignerInfo info = _panel.getInfo();
				int index = _panel.getIndex();
				LazyStyleDesigner sd = getStyleDesigner();
				Style style = info.getTriangleInfo(index).getStyle();
				if (style == null) {
					style = Styles.getDefaultStyle();
				}
				sd.setSA(Styles.getSA(style));

				if (sd.showDialog()) {
					info.getTriangleInfo(index).setStyle(
							Styles.getStyle(sd.getSA()));
					repaint();
					// Focus returns to the text field, as it does at the end of syncComponents.
					_editField.requestFocus();
				}
			}
		});
		
		int labelWidth = 60;
		_boxColor = new KDComboColor();
		KDLabelContainer boxCon = new KDLabelContainer(_boxColor);
		boxCon.setBoundLabelText(CtrlCommonUIMessages.getMLS("slantcolor", "斜线颜色"));
		boxCon.setBoundLabelUnderline(true);
		boxCon.setBoundLabelLength(labelWidth);
		
		_boxColor.addDataChangeListener(new DataChangeListener(){
			public void dataChanged(DataChangeEvent eventObj) {
				DesignerInfo info = _panel.getInfo();
				int index = _panel.getIndex();
				Style style = info.getTriangleInfo(index).getStyle();
				if (style == null) {
					style = Styles.getDefaultStyle();
				}
				// The chosen colour is stored as the left border of the region's style, set to a
				// single solid line. syncComponents reads the same left-border colour back into
				// this box.
				StyleAttributes sa = Styles.getSA(style);
				sa.setBorderLineStyle(Styles.Position.LEFT, LineStyle.SINGLE_LINE);
				sa.setBorderPenStyle(Styles.Position.LEFT, PenStyle.PS_SOLID);
				sa.setBorderColor(Styles.Position.LEFT, (Color) eventObj.getNewValue());
				info.getTriangleInfo(index).setStyle(Styles.getStyle(sa));
				repaint();
			}
		});

		KDLabelContainer lbcText = CtrlSwingUtilities.createLabelContainer(
				_editField, CtrlCommonUIMessages.getMLS("titleText", "文字"), labelWidth);

		KDPanel pan = new KDPanel(null);
		pan.setBorder(BorderFactory.createTitledBorder(CtrlCommonUIMessages
				.getMLS("selectedAttributes", "选中区域属性")));
		pan.add(boxCon);
		pan.add(lbcText);
		pan.add(_drawBackBtn);
		pan.add(_zoomBtn);
		pan.add(_leanBtn);
		pan.add(_styleBtn);
		lbcText.setBounds(10, 24, 260, 20);
		boxCon.setBounds(10, 48, 260, 20);
		_drawBackBtn.setBounds(10, 72, 120, 20);
		_zoomBtn.setBounds(10, 96, 120, 20);
		_leanBtn.setBounds(10, 120, 120, 20);
		_styleBtn.setBounds(10, 144, 60, 20);
		return pan;
	}

	private void initOkCancel() {
		_okBtn = new KDButton(CtrlCommonUIMessages.getMLS("confirm", "确定"));
		_okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is committed before closing, and _changed makes getInfo return the
				// edited info. Cancel below clears it, so getInfo returns null.
				commitValue();
				setVisible(false);
				dispose();
				_changed = true;
			}
		});

		_escBtn = new KDButton(CtrlCommonUIMessages.getMLS("cancel", "取消"));
		_escBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				_changed = false;
			}
		});
	}

	/**
	 * Copies the field text into the selected region, so it needs a non-null info and an in-range
	 * panel index. The mouse, Enter and check-box handlers call this before changing anything.
	 */
	private void commitValue() {
		DesignerInfo info = _panel.getInfo();
		int index = _panel.getIndex();
		info.getTriangleInfo(index).setText(_editField.getText());
	}

	private LazyStyleDesigner getStyleDesigner() {
		if (null == sd) {
			// getWindowAncestor on a dialog returns its owner. A Dialog or Frame owner is passed
			// on, and any other case creates the designer without an owner.
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Dialog) {
				sd = new LazyStyleDesigner((Dialog) w);
			} else if (w instanceof Frame) {
				sd = new LazyStyleDesigner((Frame) w);
			} else {
				sd = new LazyStyleDesigner((Frame) null);
			}
			sd.setPanels(new String[] { "font", "interior" });
			FontPane fp = (FontPane) sd.getPanel("font");
			fp.setEnableStrikethrought(false);
			fp.setEnableUnderline(false);
			sd.setTitle(CtrlCommonUIMessages.getMLS("format", "格式"));
			sd.setLocationRelativeTo(this);
		}
		return sd;
	}

	/**
	 * Keeps the selection in step after a split toggle added or removed the region at index at. An
	 * insert at or before the selection moves it up by one. A removal strictly before it moves it
	 * down by one.
	 */
	private void resetIndex(int at, boolean bInsert) {
		if (bInsert) {
			// For example, with selection 2, an insert at 2 moves it to 3. A removal at 2 leaves
			// it at 2, which now points at the region that followed the removed one.
			if (at <= _panel.getIndex()) {
				_panel.setIndex(_panel.getIndex() + 1);
			}
		} else {
			if (at < _panel.getIndex()) {
				_panel.setIndex(_panel.getIndex() - 1);
			}
		}
	}

	private boolean pressOnPoint(Point p) {
		// 得到所有小控件，判断点击了那个
		Shape[] ptShapes = _panel.getPtShapes();
		DesignerInfo info = _panel.getInfo();
		final int size = ptShapes.length;
		int pi = -1;
		for (int i = 0; i < size; i++) {
			if (ptShapes[i].contains(p)) {
				pi = i;
				break;
			}
		}
		if (pi >= 0) {
			// 四个角点在小控件数组中的索引
			int rows = info._row2 - info._row + 1;
			int cols = info._col2 - info._col + 1;
			Integer pos = info._relatePos;
			// Handle order from syncPoints: 0 is top-left, 1 to cols-1 run left to right along the
			// top, cols is top-right, then the right edge runs top to bottom, rows+cols is
			// bottom-right, the bottom edge runs right to left, rows+2*cols is bottom-left, and
			// the left edge runs bottom to top. For 3 rows by 2 columns that is 10 handles: top 1,
			// right 3 and 4, bottom 6, left 8 and 9.
			int idxTopLeft = 0;
			int idxTopRight = cols;
			int idxBottomRight = rows + cols;
			int idxBottomLeft = rows + 2 * cols;

			// Only the two edges away from the base corner toggle splits. Corner handles and the
			// edges touching the base corner return false, so the press falls through to region
			// selection. Upper-left uses the right and bottom edges.
			if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_UPLEFT)) {
				if (pi > idxTopRight && pi < idxBottomRight) {
					// 点击了右边界的情况
					int osize = info.size();
					// pi - idxTopRight is the row count from the top: in the 3-by-2 example,
					// handle 4 gives 2. Comparing sizes tells resetIndex whether a region was
					// added or removed.
					int at = info.actionRow(pi - idxTopRight);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
				if (pi > idxBottomRight && pi < idxBottomLeft) {
					int osize = info.size();
					// The bottom edge runs right to left, so idxBottomLeft - pi counts columns
					// from the left: handle 6 gives 7 - 6 = 1.
					int at = info.actionCol(idxBottomLeft - pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
			} else if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_UPRIGHT)) {
				// Upper-right uses the left and bottom edges. The left edge runs bottom to top, so
				// size - pi counts rows from the top: handle 8 gives 10 - 8 = 2, and handle 9
				// gives 1.
				if (pi > idxBottomLeft) {
					int osize = info.size();
					int at = info.actionRow(size - pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
				if (pi > idxBottomRight && pi < idxBottomLeft) {
					int osize = info.size();
					int at = info.actionCol(idxBottomLeft - pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
			} else if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_DOWNRIGHT)) {
				// Lower-right uses the top and left edges. Top handle i sits i columns from the
				// left.
				if (pi > idxTopLeft && pi < idxTopRight) {
					int osize = info.size();
					int at = info.actionCol(pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
				if (pi > idxBottomLeft) {
					int osize = info.size();
					int at = info.actionRow(size - pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
			} else {
				// Any other corner value, including lower-left, uses the top and right edges.
				if (pi > idxTopLeft && pi < idxTopRight) {
					int osize = info.size();
					int at = info.actionCol(pi);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
				if (pi > idxTopRight && pi < idxBottomRight) {
					// 点击了右边界的情况
					int osize = info.size();
					int at = info.actionRow(pi - idxTopRight);
					int nsize = info.size();
					resetIndex(at, nsize > osize);
					return true;
				}
			}
		}

		return false;
	}

	private boolean pressOnTriangle(Point p) {
		// 获得点击的小区域，并设置为缺省选中区域
		DesignerInfo info = _panel.getInfo();
		// The region under the point, or a negative value when there is none.
		int index = info.contains(p);
		if (index >= 0) {
			_panel.setIndex(index);
			return true;
		}
		return false;
	}

	private void syncComponents() {
		int index = _panel.getIndex();
		DesignerInfo info = _panel.getInfo();
		if (info != null) {
			// The clamped copy only chooses which region the controls show. The panel's stored
			// index is left as it is, and paint highlights it only when it is in range.
			if (index < 0) {
				index = 0;
			} else if (index >= info.size()) {
				index = info.size() - 1;
			}

			// While this is set, the combo, text field and check-box listeners ignore the changes
			// made below.
			_isSync = true;

			TriangleInfo ti = info.getTriangleInfo(index);
			_editField.setText(ti.getText());
			_editField.selectAll();
			// The base-corner value is used directly as the combo index, so it must be a valid
			// item index in the order listed above.
			_cnerSelector.setSelectedIndex(info.getPosition());
			_zoomBtn.setSelected(ti.isAutoZoom());
			_leanBtn.setSelected(ti.isLean());
			_drawBackBtn.setSelected(ti.isDrawBackground());
			// When the region has no style, the colour box keeps whatever colour it showed before.
			if (_boxColor != null && ti.getStyle() != null) {
				_boxColor.setColor(ti.getStyle().getBorderColor(Styles.Position.LEFT));
			}
			
			_isSync = false;

			repaint();
		}
		// Focus is requested even when no info is set.
		_editField.requestFocus();
	}

	static class TableSplitDesignerPanel extends KDPanel {
		/**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;
        
		/**
		 * A 300-by-300 square inset 10 pixels inside the 320-pixel panel. DesignerInfo's 300.0
		 * pixel scale matches this size.
		 */
		private final static Rectangle SPLITRECT = new Rectangle(10, 10, 300,
				300);

		/**
		 * Edge handles in the ring order that pressOnPoint decodes. They are rebuilt only by
		 * setInfo.
		 */
		private Shape[] _ptShapes;
		private DesignerInfo _info;
		/**
		 * Index of the selected region. It is not range-checked here; paint and syncComponents
		 * each check it against the info.
		 */
		private int _index;
		private SplitRectTextRender _render = new SplitRectTextRender();

		public TableSplitDesignerPanel(DesignerInfo curRectInfo) {
			setInfo(curRectInfo);
		}

		public TableSplitDesignerPanel() {
		}

		public void setInfo(DesignerInfo info) {
			_info = info;
			_index = 0;
			if (_info != null) {
				syncPoints();
			}
		}

		public DesignerInfo getInfo() {
			return _info;
		}

		public Shape[] getPtShapes() {
			return _ptShapes;
		}

		public int getIndex() {
			return _index;
		}

		public void setIndex(int index) {
			_index = index;
		}

		private void syncPoints() {
			int x = SPLITRECT.x;
			int y = SPLITRECT.y;
			int w = SPLITRECT.width;
			int h = SPLITRECT.height;

			int rows = _info._row2 - _info._row + 1;
			int cols = _info._col2 - _info._col + 1;
			// Four corners, plus rows-1 handles on each vertical edge and cols-1 on each
			// horizontal edge: 3 rows by 2 columns give 10.
			_ptShapes = new Shape[2 * rows + 2 * cols];
			int idxTopLeft = 0;
			int idxTopRight = cols;
			int idxBottomRight = rows + cols;
			int idxBottomLeft = rows + 2 * cols;

			_ptShapes[idxTopLeft] = creatLittleShape(x, y);
			_ptShapes[idxTopRight] = creatLittleShape(x + w - 1, y);
			_ptShapes[idxBottomRight] = creatLittleShape(x + w - 1, y + h - 1);
			_ptShapes[idxBottomLeft] = creatLittleShape(x, y + h - 1);

			// Integer steps: with 3 columns, 300 / 3 = 100, so the top handles sit at x+100 and
			// x+200. The bottom and left edges count back from the far corner.
			int dx = w / cols;
			int dy = h / rows;
			int tx = dx, ty = dy;

			for (int i = idxTopLeft + 1; i < idxTopRight; i++) {
				_ptShapes[i] = creatLittleShape(x + tx, y);
				tx += dx;
			}
			for (int i = idxTopRight + 1; i < idxBottomRight; i++) {
				_ptShapes[i] = creatLittleShape(x + w - 1, y + ty);
				ty += dy;
			}
			tx = dx;
			for (int i = idxBottomRight + 1; i < idxBottomLeft; i++) {
				_ptShapes[i] = creatLittleShape(x + w - 1 - tx, y + h - 1);
				tx += dx;
			}
			ty = dy;
			for (int i = idxBottomLeft + 1; i < 2 * rows + 2 * cols; i++) {
				_ptShapes[i] = creatLittleShape(x, y + h - 1 - ty);
				ty += dy;
			}

		}

		private Shape creatLittleShape(int x, int y) {
			// A 9-by-9 square centred on the point, reaching 4 pixels to each side.
			return new Rectangle2D.Double(x - 4, y - 4, 9, 9);
		}

		public void paint(Graphics g) {
			super.paint(g);
			if (_info != null) {
				// Regions are drawn first, with the default style passed as the fallback, and the
				// frame and handles are drawn on top of them.
				_render.draw(g, SPLITRECT, _info, Styles.getDefaultStyle());
				Graphics2D g2d = (Graphics2D) g;
				g2d.setColor(Color.black);
				g2d.draw(SPLITRECT);

				int rows = _info._row2 - _info._row + 1;
				int cols = _info._col2 - _info._col + 1;
				int idxTopLeft = 0;
				int idxTopRight = cols;
				int idxBottomRight = rows + cols;
				int idxBottomLeft = rows + 2 * cols;

				// Interior edge handles get a white fill and a black outline. The corners are
				// skipped here.
				g2d.setColor(Color.white);
				for (int i = idxTopLeft + 1; i < idxTopRight; i++) {
					g2d.fill(_ptShapes[i]);
				}
				for (int i = idxTopRight + 1; i < idxBottomRight; i++) {
					g2d.fill(_ptShapes[i]);
				}
				for (int i = idxBottomRight + 1; i < idxBottomLeft; i++) {
					g2d.fill(_ptShapes[i]);
				}
				for (int i = idxBottomLeft + 1; i < 2 * (rows + cols); i++) {
					g2d.fill(_ptShapes[i]);
				}

				g2d.setColor(Color.black);
				for (int i = idxTopLeft + 1; i < idxTopRight; i++) {
					g2d.draw(_ptShapes[i]);
				}
				for (int i = idxTopRight + 1; i < idxBottomRight; i++) {
					g2d.draw(_ptShapes[i]);
				}
				for (int i = idxBottomRight + 1; i < idxBottomLeft; i++) {
					g2d.draw(_ptShapes[i]);
				}
				for (int i = idxBottomLeft + 1; i < 2 * (rows + cols); i++) {
					g2d.draw(_ptShapes[i]);
				}

				// Of the four corners, only the base-corner handle is drawn, filled black, to mark
				// where the diagonals start.
				int i = idxTopLeft;
				Integer pos = _info.getPosition();
				if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_UPRIGHT)) {
					i = idxTopRight;
				}
				if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_DOWNRIGHT)) {
					i = idxBottomRight;
				}
				if (Objects.equals(pos, ISplitRectInfo.RELATE_TO_DOWNLEFT)) {
					i = idxBottomLeft;
				}
				g2d.setColor(Color.black);
				g2d.fill(_ptShapes[i]);
				g2d.draw(_ptShapes[i]);

				if (_index >= 0 && _index < _info.size()) {
					g2d.setColor(Color.blue);
					// The composite is changed last, so only this overlay is translucent.
					g2d.setComposite(COMPOSITE);
					g2d.fill(_info.getTriangleInfo(_index).getAwtShape());
				}
			}
		}

	}

	/**
	 * Split data for the preview, adding split toggling that keeps each region's settings and
	 * pixel offsets scaled to the 300-pixel square.
	 */
	public static final class DesignerInfo extends AbstractTableSplitRectInfo {
		/**
		 * Toggles a horizontal split rowOff cells below the top. _rowOffs holds gaps, each counted
		 * from the previous split. If a split ends exactly at rowOff it is removed and its gap
		 * merged into the next one; otherwise one is inserted and the gap it falls in is divided.
		 * Example: {1,2} (splits at 1 and 3) with rowOff 2 gives {1,1,1}; with rowOff 1 it gives
		 * {3}. Returns the index of the region added or removed.
		 */
		int actionRow(int rowOff) {
			int sum = 0;
			for (int i = 0; i < _rowOffs.length; i++) {
				sum += _rowOffs[i];
			}

			// These defaults apply when rowOff lies beyond every split: the split is appended with
			// gap rowOff - sum. For example, {1,2} with rowOff 4 gives {1,2,1}.
			int rOff = rowOff - sum;
			int at = _rowOffs.length;
			boolean bInsert = true;
			sum = 0;
			for (int i = 0; i < _rowOffs.length; i++) {
				sum += _rowOffs[i];
				if (sum == rowOff) {
					at = i;
					bInsert = false;
					rOff = _rowOffs[i];
					break;
				} else if (sum > rowOff) {
					at = i;
					rOff = rowOff - sum + _rowOffs[i];
					break;
				}
			}

			int[] rowOffs;
			if (bInsert) {
				rowOffs = new int[_rowOffs.length + 1];
				System.arraycopy(_rowOffs, 0, rowOffs, 0, at);
				System.arraycopy(_rowOffs, at, rowOffs, at + 1, _rowOffs.length
						- at);
				rowOffs[at] = rOff;
				// Inserting shortens the following gap, if one exists, so later splits keep their
				// positions: {1,2} with rowOff 2 becomes {1,1,2} and then {1,1,1}.
				if (at < rowOffs.length - 1) {
					rowOffs[at + 1] -= rOff;
				}
			} else {
				rowOffs = new int[_rowOffs.length - 1];
				System.arraycopy(_rowOffs, 0, rowOffs, 0, at);
				System.arraycopy(_rowOffs, at + 1, rowOffs, at, _rowOffs.length
						- at - 1);
				// Removing the last split leaves no following gap to absorb its rows: {1,2} with
				// rowOff 3 gives {1}.
				if (at < rowOffs.length) {
					rowOffs[at] += rOff;
				}
			}
			// Each split adds or removes one region. Where that region sits in the region list
			// depends on the base corner, so tat is worked out per corner. Where the rows run
			// backwards in the list, a removal takes the lower of the two merged indexes.
			Integer pos = _relatePos;
			int tat;
			if (RELATE_TO_UPLEFT.equals(pos)) {
				tat = at;
			} else if (RELATE_TO_UPRIGHT.equals(pos)) {
				// size() is still the count before the change. For example, 4 regions with an
				// insert at 0 give tat 4 - 1 - 0 = 3.
				tat = size() - (bInsert ? 1 : 2) - at;
			} else if (RELATE_TO_DOWNRIGHT.equals(pos)) {
				tat = _ySplitNum - at - (bInsert ? 0 : 1);
			} else {
				tat = _xSplitNum + 1 + at;
			}

			TriangleInfo[] tInfos;
			// Each region's text, flags and style are copied before setSplitInfo and then
			// reapplied by index afterwards, so surviving regions keep their settings under their
			// new positions.
			if (bInsert) {
				int size = size();
				tInfos = new TriangleInfo[size + 1];
				for (int i = 0; i < tat; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i), true);
				}
				for (int i = tat; i < size; i++) {
					tInfos[i + 1] = new TriangleInfo();
					tInfos[i + 1].copyFrom(getTriangleInfo(i), true);
				}
				// The new region at tat starts from a fresh TriangleInfo.
				tInfos[tat] = new TriangleInfo();
			} else {
				int size = size();
				tInfos = new TriangleInfo[size - 1];
				// On removal, the region at tat is dropped and every later one moves down one
				// place.
				for (int i = 0; i < tat; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i), true);
				}
				for (int i = tat; i < size - 1; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i + 1), true);
				}
			}
			// Column gaps are unchanged. After this call, size() reflects the new count, which
			// equals tInfos.length.
			setSplitInfo(pos, rowOffs, _colOffs);
			int size = size();
			for (int i = 0; i < size; i++) {
				setAutoZoom(tInfos[i].isAutoZoom(), i);
				setDrawBackground(tInfos[i].isDrawBackground(), i);
				setLean(tInfos[i].isLean(), i);
				setText(tInfos[i].getText(), i);
				setStyle(tInfos[i].getStyle(), i);
			}
			// The region index that was added or removed, which the dialog passes to resetIndex.
			return tat;
		}

		/**
		 * The column counterpart of actionRow: it toggles a vertical split colOff cells from the
		 * left using the same gap bookkeeping, but maps to a region index by its own per-corner
		 * rules. For example, {1} with colOff 2 gives {1,1}, and with colOff 1 gives {}.
		 */
		int actionCol(int colOff) {
			int sum = 0;
			for (int i = 0; i < _colOffs.length; i++) {
				sum += _colOffs[i];
			}

			int cOff = colOff - sum;
			int at = _colOffs.length;
			boolean bInsert = true;
			sum = 0;
			for (int i = 0; i < _colOffs.length; i++) {
				sum += _colOffs[i];
				if (sum == colOff) {
					at = i;
					bInsert = false;
					cOff = _colOffs[i];
					break;
				} else if (sum > colOff) {
					at = i;
					cOff = colOff - sum + _colOffs[i];
					break;
				}
			}
			int[] colOffs;
			if (bInsert) {
				colOffs = new int[_colOffs.length + 1];
				System.arraycopy(_colOffs, 0, colOffs, 0, at);
				System.arraycopy(_colOffs, at, colOffs, at + 1, _colOffs.length
						- at);
				colOffs[at] = cOff;
				if (at < colOffs.length - 1) {
					colOffs[at + 1] -= cOff;
				}
			} else {
				colOffs = new int[_colOffs.length - 1];
				System.arraycopy(_colOffs, 0, colOffs, 0, at);
				System.arraycopy(_colOffs, at + 1, colOffs, at, _colOffs.length
						- at - 1);
				if (at < colOffs.length) {
					colOffs[at] += cOff;
				}
			}

			Integer pos = _relatePos;
			int tat;
			// For columns, upper-left counts back from the end of the region list, and lower-left
			// uses at directly.
			if (RELATE_TO_UPLEFT.equals(pos)) {
				tat = size() - (bInsert ? 1 : 2) - at;
			} else if (RELATE_TO_UPRIGHT.equals(pos)) {
				tat = _xSplitNum - at - (bInsert ? 0 : 1);
			} else if (RELATE_TO_DOWNRIGHT.equals(pos)) {
				tat = _ySplitNum + at + 1;
			} else {
				tat = at;
			}

			TriangleInfo[] tInfos;
			if (bInsert) {
				int size = size();
				tInfos = new TriangleInfo[size + 1];
				for (int i = 0; i < tat; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i), true);
				}
				for (int i = tat; i < size; i++) {
					tInfos[i + 1] = new TriangleInfo();
					tInfos[i + 1].copyFrom(getTriangleInfo(i), true);
				}
				tInfos[tat] = new TriangleInfo();
			} else {
				int size = size();
				tInfos = new TriangleInfo[size - 1];
				for (int i = 0; i < tat; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i), true);
				}
				for (int i = tat; i < size - 1; i++) {
					tInfos[i] = new TriangleInfo();
					tInfos[i].copyFrom(getTriangleInfo(i + 1), true);
				}
			}
			// Row gaps are kept as they were.
			setSplitInfo(pos, _rowOffs, colOffs);
			int size = size();
			for (int i = 0; i < size; i++) {
				setAutoZoom(tInfos[i].isAutoZoom(), i);
				setDrawBackground(tInfos[i].isDrawBackground(), i);
				setLean(tInfos[i].isLean(), i);
				setText(tInfos[i].getText(), i);
				setStyle(tInfos[i].getStyle(), i);
			}
			return tat;
		}

		public void setSplitInfo(Integer relatePos, int[] rOffs, int[] cOffs) {
			super.setSplitInfo(relatePos, rOffs, cOffs);
			// Clearing the caches makes getXSplitOffs and getYSplitOffs recompute from the new
			// gaps on their next call.
			_xOffs = null;
			_yOffs = null;
		}

		public double[] getXSplitOffs() {
			if (_xOffs == null) {
				_xOffs = new double[_xSplitNum];
				// Each column gap becomes pixels at 300/cols per column, one value per gap rather
				// than a running total. For example, 3 columns with gaps {1,1} give {100.0,
				// 100.0}.
				double x = 300.0 / (_col2 - _col + 1);
				for (int i = 0; i < _xSplitNum; i++) {
					_xOffs[i] = _colOffs[i] * x;
				}
			}
			return _xOffs;
		}

		public double[] getYSplitOffs() {
			if (_yOffs == null) {
				_yOffs = new double[_ySplitNum];
				// The same conversion for rows: 4 rows with gaps {2,1} give {150.0, 75.0}.
				double y = 300.0 / (_row2 - _row + 1);
				for (int i = 0; i < _ySplitNum; i++) {
					_yOffs[i] = _rowOffs[i] * y;
				}
			}
			return _yOffs;
		}

	}

	// 编辑框
	private TableSplitDesignerPanel _panel;
	/**
	 * Text of the selected region. It is written back on Enter, on a mouse press, on any check-box
	 * change and on OK.
	 */
	private KDTextField _editField;
	// 基点位置选择
	private KDComboBox _cnerSelector;
	private KDCheckBox _zoomBtn;
	private KDCheckBox _leanBtn;
	private KDCheckBox _drawBackBtn;
	private KDWorkButton _styleBtn;

	private KDButton _okBtn;
	private KDButton _escBtn;

	/**
	 * Set only by OK (true) and Cancel (false), and read by getInfo.
	 */
	private boolean _changed;
	/**
	 * True only while syncComponents copies region values into the controls.
	 */
	private boolean _isSync;
	/**
	 * Left-border colour of the selected region's style.
	 */
	private KDComboColor _boxColor;
	
}
