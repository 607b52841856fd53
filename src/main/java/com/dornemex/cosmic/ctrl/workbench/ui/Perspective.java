/*
 * Hosts a dockable Swing layout of trim widgets split by TrimWidgetPlaceholder nodes, and saves
 * and restores that layout as text. persistToCache walks the tree breadth-first into ioCache: a
 * version line, then a root line with an optional exclusive trim id, then one line per split.
 * persist writes ioCache to the I/O provider's stream, or to a .conf file under
 * TrimDatabase.CONFIG_DIR when there is no provider. instantiate rebuilds the tree through
 * TrimWidgetManager, from the file on first use and from ioCache afterwards. Showing one trim
 * alone snapshots the layout into ioCache first, and restoring all trims replays that snapshot.
 */
package com.dornemex.cosmic.ctrl.workbench.ui;

import com.dornemex.cosmic.ctrl.common.LanguageManager;
import com.dornemex.cosmic.ctrl.common.restype.def.io.Xml2ResTypeDefs;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.swing.KDMenuBar;
import com.dornemex.cosmic.ctrl.swing.MessageDialog;
import com.dornemex.cosmic.ctrl.workbench.logic.TrimWidgetManager;
import com.dornemex.cosmic.ctrl.workbench.persist.IIOProvider;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;
import com.dornemex.cosmic.ctrl.workbench.splash.NotifyObject;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * 透视图实现。
 */
public class Perspective extends JPanel implements IDockable {

	/* 透视图版本用于透视图变化后新老排版文件不兼容时的识别。 */

	/** 日志组件。 */
	public static final Logger log = LogUtil.getPackageLogger(Xml2ResTypeDefs.class);
	/** 调试开关。 */
	private static final boolean DEBUG = true;

	/** 停靠提示区。 */
	private Rectangle dockRect;
	/** 托盘管理器。 */
	private TrimWidgetManager trimWidgetManager;
	/** 单独显示的托盘。 */
	private ITrimWidget exclusiveTrim;
	/** 透视图名称或标识。 */
	private String perspectiveName;
	/** i/o 提供者。 */
	private IIOProvider ioProvider;

	/**
	 * Looks up a localized message under this class for the given key, falling back to defaultStr;
	 * the KEY_ constants below are the keys used by the constructors and the restore-failure
	 * dialog.
	 */
	public static String getLocalText(String key, String defaultStr) {
		return LanguageManager.getLangMessage(key, Perspective.class, defaultStr);
	}

	public static final String KEY_MSG = "msg";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MSG1 = "msg1";
	public static final String KEY_MSG2 = "msg2";

	private boolean autoInstantiated = false;
	private String version;
	/* 透视图布局信息读写缓冲区 */
	private String ioCache;

	/** 透视图包含的托盘面板（ITrimWidget接口的实现）。(trimId, trimWidgetInstance) */
	private HashMap trimInstances = new HashMap();

	/**
	 * Taken when the panel is built; nextStage sends every progress message to this instance.
	 */
	private NotifyObject notice = NotifyObject.getCurrentInstance();
	/** 读取进度消息。 */
	private String[] messages = new String[] { "解析模板文件",
			"解析模板文件完毕", "加载拖拽布局管理器",
			"加载属性表" };
	/** 当前读取进度。 */
	private int progress = -1;

	/**
	 * 构造函数。
	 *
	 * @param perspectiveName
	 *            透视图标识或名称。
	 * @param version
	 *            所有者版本。
	 */
	public Perspective(String perspectiveName, String version) {
		// Both values are required because instantiate, called last, compares the version against
		// the first saved line and uses the name to locate the .conf file.
		if (perspectiveName == null || version == null) {
			throw new NullPointerException(getLocalText(KEY_MSG, "透视图名称和版本号均不可为空"));
		}

		this.perspectiveName = perspectiveName;
		this.version = version;

		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Loading happens inside the constructor; a missing or version-mismatched file leaves the
		// panel empty with autoInstantiated false.
		autoInstantiated = this.instantiate();
	}

	/**
	 * 构造函数。
	 *
	 * @param perspectiveName
	 *            透视图名称。
	 * @param version
	 *            透视图版本。
	 * @param ioProvider
	 *            I/O 提供者。
	 */
	public Perspective(String perspectiveName, String version, IIOProvider ioProvider) {
		if (perspectiveName == null || version == null) {
			throw new NullPointerException(getLocalText(KEY_MSG, "透视图名称和版本号均不可为空"));
		}

		// Assigned before instantiate runs at the end of the constructor, because instantiate
		// reads the layout through getIOProvider.
		this.ioProvider = ioProvider;
		this.perspectiveName = perspectiveName;
		this.version = version;

		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		autoInstantiated = this.instantiate();
	}

	/**
	 * 透视图布局信息暂存区。
	 */
	public String getIOCache() {
		return ioCache;
	}

	/**
	 * 获得布局信息提供者。
	 *
	 * @return io provider.
	 */
	public IIOProvider getIOProvider() {
		return ioProvider;
	}

	/**
	 * 返回是否实例化成功。
	 */
	public boolean isAutoInstantiated() {
		return autoInstantiated;
	}

	/**
	 * 返回透视图的拖拽布局管理器。
	 */
	public TrimWidgetManager getTrimWidgetManager() {
		// Created lazily on the first load and then reused, so every restore adds trims through
		// the same manager bound to this panel.
		if (trimWidgetManager == null) {
			trimWidgetManager = new TrimWidgetManager(this);
		}
		return trimWidgetManager;
	}

	/**
	 * 返回透视图的根布局元素。
	 */
	public Component getPerspectiveRootElement() {
		// The BorderLayout holds at most one child, either a single trim or the outermost
		// TrimWidgetPlaceholder, and the persistence walk starts from it.
		return this.getComponentCount() == 0 ? null : this.getComponent(0);
	}

	@Override
	protected void paintChildren(Graphics g) {
		// The dock hint is drawn after the children so the 3-pixel blue frame stays on top of the
		// trims.
		super.paintChildren(g);

		if (dockRect != null) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(Color.blue.brighter());
			g2d.setStroke(new BasicStroke(3));
			g2d.drawRect(dockRect.x, dockRect.y, dockRect.width, dockRect.height);
		}
	}

	@Override
	public void dockingTo(int areaId) {
		int w = this.getWidth();
		int h = this.getHeight();
		// The hint band is 20% of the panel on the chosen side; for a 500x300 panel dockx is 100
		// and docky 60, so DOCK_TOP gives (1,1,497,57) and DOCK_RIGHT gives (401,1,97,297).
		int dockx = (int) (w * 0.2);
		int docky = (int) (h * 0.2);

		switch (areaId) {
		case TrimWidgetManager.DOCK_TOP:
			dockRect = new Rectangle(1, 1, w - 3, docky - 3);
			this.repaint();
			break;
		case TrimWidgetManager.DOCK_BOTTOM:
			dockRect = new Rectangle(1, h - docky + 1, w - 3, docky - 3);
			this.repaint();
			break;
		case TrimWidgetManager.DOCK_LEFT:
			dockRect = new Rectangle(1, 1, dockx - 3, h - 3);
			this.repaint();
			break;
		case TrimWidgetManager.DOCK_RIGHT:
			dockRect = new Rectangle(w - dockx + 1, 1, dockx - 3, h - 3);
			this.repaint();
			break;
		// Any other area id clears the hint and repaints, which removes the frame.
		default:
			dockRect = null;
			this.repaint();
		}
	}

	/**
	 * 设置仅显示的托盘。
	 *
	 * @param exclusiveTrim
	 *            要单独显示的托盘。
	 */
	public void setExclusiveTrim(ITrimWidget exclusiveTrim) {

		if (exclusiveTrim.getPerspective() == null)
			// 元素尚未实例化，不予理睬。
			return;

		// The full layout must be recorded before removeAll discards it, since showAllInclusions
		// later rebuilds from ioCache; if another trim is already shown alone, persistToCache
		// restores the full tree first.
		persistToCache();
		// Every trim in the old tree loses its perspective link; the chosen trim gets it back on
		// the next lines.
		dissociateDescendantTrims();
		this.removeAll();

		exclusiveTrim.setPerspective(this);
		this.exclusiveTrim = exclusiveTrim;
		exclusiveTrim.exclusiveNotify(true);
		this.add((Component) exclusiveTrim);
		this.revalidate();
		this.repaint();
	}

	/**
	 * 解除与所有子孙托盘的关联。
	 */
	private void dissociateDescendantTrims() {
		Component c = getPerspectiveRootElement();
		if (c == null) {
			return;
		}
		// Recurses through the split tree; every node that is not a TrimWidgetPlaceholder is cast
		// to ITrimWidget, so the tree may hold only those two kinds of component.
		if (c instanceof TrimWidgetPlaceholder) {
			dissociateDescendantTrims((TrimWidgetPlaceholder) c);
		} else {
			((ITrimWidget) c).setPerspective(null);
		}
	}

	private void dissociateDescendantTrims(TrimWidgetPlaceholder placeholder) {
		Component left = placeholder.getLeftComponent();
		if (left instanceof TrimWidgetPlaceholder) {
			dissociateDescendantTrims((TrimWidgetPlaceholder) left);
		} else {
			((ITrimWidget) left).setPerspective(null);
		}

		Component right = placeholder.getRightComponent();
		if (right instanceof TrimWidgetPlaceholder) {
			dissociateDescendantTrims((TrimWidgetPlaceholder) right);
		} else {
			((ITrimWidget) right).setPerspective(null);
		}
	}

	/**
	 * 取消单独显示，恢复显示所有托盘。
	 */
	public void showAllInclusions() {
		if (!isExclusiveView()) {
			return;
		}

		exclusiveTrim.setPerspective(null);
		exclusiveTrim.exclusiveNotify(false);
		exclusiveTrim = null;

		this.removeAll();

		// ignoreExclusive is true so the exclusive id stored on the cached root line does not
		// immediately bring the single-trim view back.
		instantiate(true);

		this.revalidate();
		this.repaint();
	}

	/**
	 * 返回是否有一个单独显示中的托盘。
	 */
	public boolean isExclusiveView() {
		return exclusiveTrim != null;
	}

	/**
	 * 返回单独显示的托盘。
	 */
	public ITrimWidget getExclusiveView() {
		return exclusiveTrim;
	}

	/**
	 * 获得相关联的透视图名称或标识。
	 *
	 * @return 相关联的透视图名称或标识。
	 */
	public String getPerspectiveName() {
		return perspectiveName;
	}

	/**
	 * 返回透视图所属主体版本。
	 *
	 * @return 版本号。
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 获得指定Id的托盘，尚未创建时创建之。
	 *
	 * @param trimId
	 *            托盘Id。
	 */
	public ITrimWidget getTrimWidget(String trimId) {
		// Trims are cached by id and shared across restores; only a cache miss advances the
		// progress message and asks TrimDatabase to create the widget.
		Object trim = trimInstances.get(trimId);
		if (trim != null) {
			return (ITrimWidget) trim;
		}
		nextStage();
		trim = TrimDatabase.createTrimWidget(trimId);
		trimInstances.put(trimId, trim);

		return (ITrimWidget) trim;
	}

	/**
	 * 透视图包含的所有托盘。
	 *
	 * @return 构成透视图的所有托盘。
	 */
	public HashMap getTrims() {
		return trimInstances;
	}

	private void nextStage() {
		// Progress is increased before the message is sent and stops at the last index, so the
		// first call shows messages[0] and repeated calls keep showing the last message.
		if (progress < messages.length - 1) {
			progress++;
		}
		notice.notice(0, messages[progress]);
	}

	/**
	 * 注册一个托盘构件实现。
	 *
	 * @param trimId
	 *            托盘Id。
	 * @param trim
	 *            构件实现。
	 */
	public void registerTrimWidget(String trimId, ITrimWidget trim) {
		trimInstances.put(trimId, trim);
	}

	/**
	 * 实例化透视图。若已实例化，抛弃现有布局。
	 *
	 * @return true for instantiating fine, false otherwise.
	 */
	public boolean instantiate() {
		return instantiate(false);
	}

	/**
	 * 实例化透视图。若已实例化，抛弃现有布局。
	 *
	 * @param ignoreExclusive
	 *            是否忽略单独显示的托盘
	 *
	 * @return true for instantiating fine, false otherwise.
	 */
	public boolean instantiate(boolean ignoreExclusive) {

		// The first call shows the first progress message; each trim created and the root being
		// added advance it further.
		nextStage();

		try {
			long t1 = System.currentTimeMillis();

			// 处理透视图下原布局。
			if (this.getComponentCount() > 0) {
				this.removeAll();
			}

			// load from file
			if (ioCache == null) {
				InputStream is;

				// The file branch runs only until ioCache is first filled; later calls, including
				// showAllInclusions, rebuild from the cached text without touching the provider or
				// the file.
				IIOProvider ioProvider = getIOProvider();
				if (ioProvider != null) {
					is = ioProvider.getPersistenceInputStream();
				} else {
					File configFile = new File(FilenameUtils.normalize(
							TrimDatabase.CONFIG_DIR + File.separator + this.getPerspectiveName() + ".conf"));
					// A missing file reports failure, while an empty file counts as success with
					// no trims and leaves ioCache null, so the next call reads the file again.
					if (!configFile.exists()) {
						return false;
					}

					if (configFile.length() == 0) {
						return true;
					}

					is = new FileInputStream(configFile);
				}

				BufferedReader br = null;
				StringBuilder sb = new StringBuilder();
				InputStreamReader isr = null;
				try {
					// Decoded with the platform default charset, the same one the PrintStream in
					// persist writes with, whereas the cache branch uses UTF-8 both ways.
					isr = new InputStreamReader(is);
					br = new BufferedReader(isr);
					TrimWidgetManager manager = getTrimWidgetManager();
					// 比对透视图版本。
					String line = br.readLine();
					// A layout saved under another version is rejected with false and no dialog,
					// leaving the panel empty.
					if (!this.getVersion().equals(line)) {
						return false;
					} else {
						sb.append(line).append("\n");
					}

					// Line two holds the id of the leftmost trim, optionally followed by the gap
					// and the id of the trim shown alone; if the line is missing, split throws and
					// the catch below shows the dialog.
					line = br.readLine();
					sb.append(line).append("\n");

					// Example: "main  props" gives rootIds [main, props], so main starts the
					// layout and props is shown alone at the end.
					String[] rootIds = line.split(this.getGap());
					ITrimWidget trim = getTrimWidget(rootIds[0]);
					if (trim == null) {
						return false;
					}
					manager.addTrim(trim);
					this.nextStage();

					line = br.readLine();
					while (line != null) {
						sb.append(line).append("\n");

						// Example: "editor  props  VERTICAL_SPLIT  0.7000" docks props to the
						// right of editor with ratio 0.7; a line with fewer than four fields
						// throws and falls into the catch.
						String[] fields = line.split(this.getGap());
						// 组合托盘，创建托盘实例。
						ITrimWidget target = getTrimWidget(fields[0]);
						ITrimWidget source = getTrimWidget(fields[1]);
						if (target == null || source == null) {
							return false;
						}
						int side = TrimWidgetManager.DOCK_RIGHT;
						if ("HORIZONTAL_SPLIT".equals(fields[2])) {
							side = TrimWidgetManager.DOCK_BOTTOM;
						}
						// The file stores the ratio as one minus the divider location, and it is
						// passed back unchanged; HORIZONTAL_SPLIT docks below and any other word
						// to the right.
						manager.addTrim(side, source, target, Double.parseDouble(fields[3]));

						line = br.readLine();
					}

					// 是否有独占托盘
					if (rootIds.length > 1 && !ignoreExclusive) {
						// The exclusive trim is applied only after the whole tree is built,
						// because setExclusiveTrim snapshots the full layout before hiding it.
						trim = getTrimWidget(rootIds[1]);
						if (trim == null) {
							return false;
						}
						setExclusiveTrim(trim);
					}

					long t2 = System.currentTimeMillis();
					System.out.println(
							"perspective(" + this.getPerspectiveName() + ") recovered from the config file. time elapsed "
									+ (t2 - t1));

				} finally {
					if (br != null) {
						br.close();
					}
					if (is != null) {
						is.close();
					}
				}

				// Only a complete read reaches here; every line is kept as read, each ending in a
				// newline, so the cache matches the text persistToCache produces.
				ioCache = sb.toString();
				return true;
			}
			// use the cache
			else {
				// Replays the same format from memory; unlike the file branch it has no version or
				// null checks, so any failure falls into the catch below.
				InputStream is = new ByteArrayInputStream(ioCache.getBytes(StandardCharsets.UTF_8));
				BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
				TrimWidgetManager manager = getTrimWidgetManager();
				String line = br.readLine(); // version line, ignored
				line = br.readLine();
				String[] rootIds = line.split(this.getGap());
				manager.addTrim(getTrimWidget(rootIds[0]));
				line = br.readLine();
				this.nextStage();
				while (line != null) {
					String[] fields = line.split(this.getGap());
					// 组织托盘，创建托盘实例。
					ITrimWidget target = getTrimWidget(fields[0]);
					ITrimWidget source = getTrimWidget(fields[1]);
					int side = TrimWidgetManager.DOCK_RIGHT;
					if ("HORIZONTAL_SPLIT".equals(fields[2])) {
						side = TrimWidgetManager.DOCK_BOTTOM;
					}
					manager.addTrim(side, source, target, Double.parseDouble(fields[3]));

					line = br.readLine();
				}
				if (rootIds.length > 1 && !ignoreExclusive) {
					setExclusiveTrim(getTrimWidget(rootIds[1]));
				}

				long t2 = System.currentTimeMillis();
				System.out.println(
						"perspective(" + this.getPerspectiveName() + ") recovered from the config cache. time elapsed "
								+ (t2 - t1));

				br.close();

				return true;
			}
		} catch (Exception e) {
			// A failed restore clears the partly built layout so the panel is empty rather than
			// half assembled, then asks the user to redefine the view.
			this.removeAll();
			MessageDialog.show(this, getLocalText(KEY_MSG1, "无法恢复视图{") + this.getPerspectiveName()
					+ getLocalText(KEY_MSG2, "}，请使用<视图-视图管理>重新定义本视图"), getLocalText(KEY_TITLE, "工作台消息"),
					JOptionPane.PLAIN_MESSAGE);
			return false;
		}
	}

	/**
	 * 将透视图布局写入文件。
	 */
	public void persist() {
		// The layout is first serialized to ioCache, which also brings all trims back if one was
		// shown alone; the file or stream then receives exactly that text.
		persistToCache();

		if (ioCache == null) {
			return;
		}

		OutputStream os = null;
		try {
			IIOProvider ioProvider = getIOProvider();
			if (ioProvider != null) {
				os = ioProvider.getPersistenceOutputStream();
			} else {
				os = new FileOutputStream(new File(FilenameUtils.normalize(
						TrimDatabase.CONFIG_DIR + File.separator + this.getPerspectiveName() + ".conf")));
			}

			try (PrintStream ps = new PrintStream(os)) {
				ps.print(ioCache);
				ps.flush();
			}

		} catch (Exception e) {
			// 写入失败时忽略。
		} finally {
			// Write failures are dropped silently; only a failure to close the stream is logged.
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				log.info("error", e);
			}
		}
	}

	/**
	 * 将当前透视图的各要素的名称及组织在内存中记录下来。
	 */
	public void persistToCache() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// 显示所有托盘。
		ITrimWidget exclusiveTrim = this.getExclusiveView();
		// The exclusive trim is captured before this call clears it; showAllInclusions rebuilds
		// the full tree from the previous cache, so the walk below sees the whole layout and the
		// captured id goes back on the root line.
		this.showAllInclusions();

		long t1 = System.currentTimeMillis();

		PrintStream ps = new PrintStream(bos, false, StandardCharsets.UTF_8);
		// 写入透视图版本信息。
		ps.println(getVersion());

		// 最多只可能两种情况：ROOT为托盘；ROOT为组合器。
		Object node = this.getPerspectiveRootElement();
		// With no root element, only the version line is stored.
		if (node == null) {
			ps.print("");
			ps.flush();
			ps.close();
			ioCache = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			return;
		} else if (node instanceof ITrimWidget) {
			// 根为托盘。
			if (exclusiveTrim == null) {
				ps.println(((ITrimWidget) node).getId());
			} else {
				ps.println(((ITrimWidget) node).getId() + this.getGap() + exclusiveTrim.getId());
			}

			long t2 = System.currentTimeMillis();
			System.out.println("perspective(" + this.getPerspectiveName()
					+ ") persisted to the config cache. time elapsed " + (t2 - t1));

			ps.flush();
			ps.close();
			ioCache = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			return;
		} else {
			// Splits are visited breadth-first, so the outermost split is written before any split
			// nested inside it, and instantiate replays the lines in that order.
			Queue queue = new LinkedList();
			queue.offer(node);
			Object firstTrim = node;
			// The root line names the leftmost leaf, reached by always taking the left child;
			// instantiate adds this trim first.
			while (!(firstTrim instanceof ITrimWidget)) {
				firstTrim = ((TrimWidgetPlaceholder) firstTrim).getLeftComponent();
			}
			if (exclusiveTrim == null) {
				ps.println(((ITrimWidget) firstTrim).getId());
			} else {
				ps.println(((ITrimWidget) firstTrim).getId() + this.getGap() + exclusiveTrim.getId());
			}

			TrimWidgetPlaceholder twp;
			while (!queue.isEmpty()) {
				node = queue.poll();

				if (node instanceof TrimWidgetPlaceholder) {
					twp = (TrimWidgetPlaceholder) node;
					this.buildInformation4Composite(twp, ps);
					queue.offer(twp.getLeftComponent());
					queue.offer(twp.getRightComponent());
				}
			}

			long t2 = System.currentTimeMillis();
			System.out.println("perspective(" + this.getPerspectiveName()
					+ ") persisted to the config cache. time elapsed " + (t2 - t1));

			ps.flush();
			ps.close();

			ioCache = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public List getToolBars() {
		return null;
	}

	public KDMenuBar getMenuBar() {
		return null;
	}

	/**
	 * 输出TrimPlaceholder留出的托盘信息。
	 */
	private void buildInformation4Composite(TrimWidgetPlaceholder twp, PrintStream ps) {
		// Each side of the split is reduced to its leftmost leaf; for left=(A|B) and right=(C|D)
		// this line names A and C, and the nested splits are written later as A-B and C-D.
		Component leftLeaf = twp.getLeftComponent();
		Component rightLeaf = twp.getRightComponent();
		while (!(leftLeaf instanceof ITrimWidget)) {
			leftLeaf = ((TrimWidgetPlaceholder) leftLeaf).getLeftComponent();
		}
		while (!(rightLeaf instanceof ITrimWidget)) {
			rightLeaf = ((TrimWidgetPlaceholder) rightLeaf).getLeftComponent();
		}

		ps.print(((ITrimWidget) leftLeaf).getId());
		ps.print(getGap());
		ps.print(((ITrimWidget) rightLeaf).getId());
		ps.print(getGap());
		ps.print(getOrientation(twp));
		ps.print(getGap());
		// The stored ratio is one minus the divider location, rounded half-up to four places: a
		// location of 0.3 is written as 0.7000.
		BigDecimal bd = new BigDecimal(1.0 - twp.getDividerLocation());
		bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
		ps.println(bd);
	}

	// 节点之间的空格。
	private String getGap() {
		// Fields are separated by two spaces and read back with String.split, so trim ids must not
		// contain two consecutive spaces.
		return "  ";
	}

	/**
	 * Any orientation other than VERTICAL_SPLIT is written as HORIZONTAL_SPLIT, the only word
	 * instantiate maps to DOCK_BOTTOM.
	 */
	private String getOrientation(TrimWidgetPlaceholder twp) {
		return twp.getOrientation() == TrimWidgetPlaceholder.VERTICAL_SPLIT ? "VERTICAL_SPLIT" : "HORIZONTAL_SPLIT";
	}

}
