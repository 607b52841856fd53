/*
 * Collects static Swing helpers that the controls share. It covers date bounds and calendar
 * building, window and popup placement, and null-tolerant equality and ordering checks. It also
 * handles key bindings and focus-traversal sets, committing the focused editor, and loading
 * images, including rewriting GIF frame delays. Most methods stand alone and keep no state. Three
 * things are shared across calls: the cached minimum and maximum dates, the reflectively found
 * toPlainString method with its one-time flag, and the global convertType setting. Keyboard-focus
 * and input-map helpers change live Swing and AWT objects, so their effects last after the call
 * returns.
 */
package com.dornemex.cosmic.ctrl.swing.util;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.common.util.ReflectUtil;
import com.dornemex.cosmic.ctrl.swing.EscCloseWindowAction;
import com.dornemex.cosmic.ctrl.swing.IAllowedMouseProcess;
import com.dornemex.cosmic.ctrl.swing.KDDatePicker;
import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDLabelContainer;
import com.dornemex.cosmic.ctrl.swing.KDPromptBox;
import com.dornemex.cosmic.ctrl.swing.KDSkinRootPane;
import com.dornemex.cosmic.ctrl.swing.KDSpinner;
import com.dornemex.cosmic.ctrl.swing.KDToolBar;
import com.dornemex.cosmic.ctrl.swing.common.i18n.CtrlSwingMessages;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicPopupMenuUI;
import javax.swing.text.NumberFormatter;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 *
 * 描述：  Swing 工具类 <p>
 */
public class CtrlSwingUtilities {
     /**
      * Equals 10^31 - 1, a 31-digit run of nines with scale 0: "1.0E31" parses with a negative
      * scale, and subtracting 1 gives the integer result.
      */
     public static final BigDecimal BUS_MAX_BIGDECIMAL = new BigDecimal("1.0E31").subtract(new BigDecimal("1"));
     /**
      * The negative mirror of BUS_MAX_BIGDECIMAL, -(10^31 - 1), so the two bounds are symmetric
      * around zero.
      */
     public static final BigDecimal BUS_MIN_BIGDECIMAL = new BigDecimal("-1.0E31").add(new BigDecimal("1"));
     /**
      * Lazily filled caches for getMaxDateValue and getMinDateValue; once set they are never
      * recomputed, so a later change to the UIManager keys has no effect.
      */
     private static Date maxYearValue = null;
     private static Date minYearValue = null;

     /** 组合控件实际编辑时使用的客户端属性键.*/
     public static final String EDITOR_MASK = "EditorForCompositeControl";

     private static final Logger log = LogUtil.getPackageLogger(CtrlSwingUtilities.class);

     /**
      * Builds the date once from the UIManager key "DatePicker.maxYearValue", falls back to 2999
      * when the key is missing, not an Integer, or negative, and returns the cached Date on every
      * later call.
      */
     public static Date getMaxDateValue() {
         if (CtrlSwingUtilities.maxYearValue == null) {
             int year = 2999;
             try {
                 final Object value = UIManager.get("DatePicker.maxYearValue");
                 if (value instanceof Integer) {
                     year = ((Integer) value).intValue();
                     // A negative configured year is replaced by 2999. Zero passes through
                     // unchanged, so the bound becomes year 0 rather than the default.
                     year = (year >= 0) ? year : 2999;
                 }
             } catch (Exception e) {
             }
             // set(year, month, day) leaves the hour, minute, second and millisecond of
             // Calendar.getInstance() untouched, so the cached bound carries the time of day of
             // the first call.
             final Calendar cal = Calendar.getInstance();
             cal.set(year, Calendar.DECEMBER, 31);
             CtrlSwingUtilities.maxYearValue = cal.getTime();
         }
         return CtrlSwingUtilities.maxYearValue;
     }

     /**
      * Mirrors getMaxDateValue for "DatePicker.minYearValue" with a default and negative fallback
      * of year 0, and sets January 1 instead of December 31.
      */
     public static Date getMinDateValue() {
         if (CtrlSwingUtilities.minYearValue == null) {
             int year = 0;
             try {
                 final Object value = UIManager.get("DatePicker.minYearValue");
                 if (value instanceof Integer) {
                     year = ((Integer) value).intValue();
                     year = (year >= 0) ? year : 0;
                 }
             } catch (Exception e) {
             }
             final Calendar cal = Calendar.getInstance();
             cal.set(year, Calendar.JANUARY, 1);
             CtrlSwingUtilities.minYearValue = cal.getTime();
         }
         return CtrlSwingUtilities.minYearValue;
     }

     /**
      * Returns a Date for the given year, zero-based month and day, built on the current instant,
      * so the time of day is the time of the call.
      */
     public static Date getDate(int year, int month, int day) {
         final Calendar cal = Calendar.getInstance();
         cal.set(Calendar.YEAR, year);
         // Only the month is clamped into 0..11, for example 14 becomes 11 and -3 becomes 0. The
         // year and day are passed through unchanged.
         if (month >= 12) {
             month = 11;
         } else if (month < 0) {
             month = 0;
         }
         cal.set(Calendar.MONTH, month);
         // The day is not clamped. A lenient default Calendar rolls it over, so month 1 with day
         // 31 lands in early March.
         cal.set(Calendar.DATE, day);
         return cal.getTime();
     }

     /**
      * Same clamping and roll-over rules as getDate, but returns the Calendar itself so callers
      * can keep adjusting fields.
      */
     public static Calendar getCalendar(int year, int month, int day) {
         final Calendar cal = Calendar.getInstance();
         cal.set(Calendar.YEAR, year);
         if (month >= 12) {
             month = 11;
         } else if (month < 0) {
             month = 0;
         }
         cal.set(Calendar.MONTH, month);
         cal.set(Calendar.DATE, day);
         return cal;
     }

     public static Calendar getCurrentCalendar() {
         final Calendar cal = Calendar.getInstance();
         cal.setTime(new Date(System.currentTimeMillis()));
         return cal;
     }

     /**
      * Returns midnight on January 1 of the given year, with every time field zeroed so that
      * values built this way compare exactly.
      */
     public static Calendar getYearHead(int year) {
         final Calendar cal = Calendar.getInstance();
         cal.set(Calendar.YEAR, year);
         cal.set(Calendar.MONTH, Calendar.JANUARY);
         cal.set(Calendar.DATE, 1);
         cal.set(Calendar.HOUR_OF_DAY, 0);
         cal.set(Calendar.MINUTE, 0);
         cal.set(Calendar.SECOND, 0);
         cal.set(Calendar.MILLISECOND, 0);
         return cal;
     }

     /**
      * Returns 23:59:59.000 on December 31. Milliseconds are set to 0, so an instant later within
      * that final second, such as 23:59:59.500, falls after this value.
      */
     public static Calendar getYearTail(int year) {
         final Calendar cal = Calendar.getInstance();
         cal.set(Calendar.YEAR, year);
         cal.set(Calendar.MONTH, Calendar.DECEMBER);
         cal.set(Calendar.DATE, 31);
         cal.set(Calendar.HOUR_OF_DAY, 23);
         cal.set(Calendar.MINUTE, 59);
         cal.set(Calendar.SECOND, 59);
         cal.set(Calendar.MILLISECOND, 0);
         return cal;
     }

     /**
      * Starts from getYearHead, so the result is always midnight on January 1 of theYear + years.
      * A negative years argument moves backwards with no clamping.
      */
     public static Calendar theYearIncreasing(int theYear, int years) {
         final Calendar cal = getYearHead(theYear);
         int year = cal.get(Calendar.YEAR) + years;
         cal.set(Calendar.YEAR, year);
         return cal;
     }

     public static Calendar theYearDecreasing(int theYear, int years) {
         final Calendar cal = getYearHead(theYear);
         int year = cal.get(Calendar.YEAR) - years;
         // Clamps the target year at 0. For example, theYear 5 with years 10 gives year 0 rather
         // than -5.
         year = (year <= 0) ? 0 : year;
         cal.set(Calendar.YEAR, year);
         return cal;
     }

     /**
      * Clones the argument so the caller's Calendar is left unchanged, and keeps every other field
      * of it. Only YEAR is shifted, and a null input returns null.
      */
     public static Calendar theYearIncreasing(Calendar theYear, int years) {
         if (theYear == null) {
             return null;
         }
         int year = theYear.get(Calendar.YEAR) + years;
         final Calendar cal = (Calendar) theYear.clone();
         cal.set(Calendar.YEAR, year);
         return cal;
     }

     /**
      * Same clone-and-shift approach as the Calendar increasing overload, with the year clamped at
      * 0 as in the int version.
      */
     public static Calendar theYearDecreasing(Calendar theYear, int years) {
         if (theYear == null) {
             return null;
         }
         int year = theYear.get(Calendar.YEAR) - years;
         year = (year <= 0) ? 0 : year;
         final Calendar cal = (Calendar) theYear.clone();
         cal.set(Calendar.YEAR, year);
         return cal;
     }

     /**
      * Centers on the primary screen size using integer division. A window larger than the screen
      * gets a negative coordinate, for example an 800-wide screen with a 1000-wide window gives x
      * = -100.
      */
     public static void centerWindow(Window window) {
         final Dimension screenSize = Toolkit.getDefaultToolkit()
                 .getScreenSize();
         final Dimension windowSize = window.getSize();
         window.setLocation((screenSize.width - windowSize.width) / 2,
                 (screenSize.height - windowSize.height) / 2);
     }

     /**
      * Delegates to Window.setLocationRelativeTo and does nothing when either argument is null.
      */
     public static void centerWindow(Window window, Window relativeTo) {
         if (window == null || relativeTo == null) {
             return;
         }
         window.setLocationRelativeTo(relativeTo);
     }

     /**
      * Creates a modal JDialog owned by the nearest Frame of parentComponent, or by its nearest
      * Dialog when no Frame is an ancestor. parentComponent must not be null.
      */
     public static JDialog createDialog(Component parentComponent, String title) {
         Frame frame = getFrameForComponent(parentComponent);
         JDialog dialog;
         if (frame != null) {
             dialog = new JDialog(frame, title, true);
         } else {
             // getDialogForComponent may also find nothing, in which case the null result is
             // passed as the owner.
             Dialog parentDialog = getDialogForComponent(parentComponent);
             dialog = new JDialog(parentDialog, title, true);
         }
         dialog.setLocationRelativeTo(parentComponent);
         return dialog;
     }

     /**
      * Same owner search as createDialog, but creates the skinned KDDialog.
      */
     public static KDDialog createKDDialog(Component parentComponent,
             String title) {
         Frame frame = getFrameForComponent(parentComponent);
         KDDialog dialog;
         if (frame != null) {
             dialog = new KDDialog(frame, title, true);
         } else {
             Dialog parentDialog = getDialogForComponent(parentComponent);
             dialog = new KDDialog(parentDialog, title, true);
         }
         dialog.setLocationRelativeTo(parentComponent);
         return dialog;
     }

     /**
      * Returns c itself when it is a Frame, otherwise the closest Frame among its parents, or
      * null. c must be non-null because getParent is called on it.
      */
     public static Frame getFrameForComponent(Component c) {
         if (c instanceof Frame) {
             return (Frame) c;
         }
         Container p = c.getParent();
         while (p != null) {
             if (p instanceof Frame) {
                 return (Frame) p;
             }
             p = p.getParent();
         }
         return null;
     }

     /**
      * Same ancestor walk as getFrameForComponent, looking for a Dialog instead of a Frame.
      */
     public static Dialog getDialogForComponent(Component c) {
         if (c instanceof Dialog) {
             return (Dialog) c;
         }
         Container p = c.getParent();
         while (p != null) {
             if (p instanceof Dialog) {
                 return (Dialog) p;
             }
             p = p.getParent();
         }
         return null;
     }

     /**
      * Resolves iconPath through this class's class loader and hands the ImageIcon to
      * setFrameIcon(Window, Icon). Any NullPointerException raised while resolving or loading is
      * logged, not thrown.
      */
     public static void setFrameIcon(Window window, String iconPath) {
         if (window == null || iconPath == null) {
             return;
         }
         URL iconURL = null;
         ImageIcon icon = null;

         try {
             ClassLoader loader = CtrlSwingUtilities.class.getClassLoader();
             iconURL = loader.getResource(iconPath);
             icon = new ImageIcon(iconURL);
             setFrameIcon(window, icon);
         } catch (java.lang.NullPointerException nu) {
             log.error("err", nu);
         }
     }

     /**
      * Only a JFrame receives the image. The icon must be an ImageIcon, because the cast is not
      * guarded and a ClassCastException is not caught here.
      */
     public static void setFrameIcon(Window window, Icon icon) {
         if (window == null || icon == null) {
             return;
         }
         try {
             // Dialogs are skipped on purpose and keep whatever icon they inherit.
             if (window instanceof JDialog) {
                 return;
             }

             if (window instanceof JFrame) {
                 ((JFrame) window).setIconImage(((ImageIcon) icon).getImage());
             }
         } catch (java.lang.NullPointerException nu) {
             log.error("err", nu);
         }
     }

     /**
      * Follows the same loading and NullPointerException-logging path as setFrameIcon(Window,
      * String), using the fixed path assigned below.
      */
     public static void setFrameIcon(Window window) {
         if (window == null) {
             return;
         }
         String iconPath = "";
         URL iconURL = null;
         ImageIcon icon = null;
         try {
             ClassLoader loader = CtrlSwingUtilities.class.getClassLoader();

             iconURL = loader.getResource(iconPath);
             icon = new ImageIcon(iconURL);
             setFrameIcon(window, icon);
         } catch (java.lang.NullPointerException nu) {
             log.error("err", nu);
         }
     }

     /**
      * Returns the on-screen position of c, clamped into the screen. c must not be null, which is
      * enforced with an explicit NullPointerException.
      */
     public static Point getScreenPointForComponent(Component c) {
         if (c == null) {
             throw new NullPointerException("relative component is null.");
         }
         Point screenLocation = c.getLocationOnScreen();
         if (screenLocation != null) {
             return screenLocation;
         }

         // When no screen location is available, the nearest Window or Applet ancestor becomes the
         // root that the fallback summation stops at.
         Container root = null;
         if (c instanceof Window || c instanceof Applet) {
             root = (Container) c;
         } else {
             Container parent = c.getParent();
             while (parent != null) {
                 if (parent instanceof Window || parent instanceof Applet) {
                     root = parent;
                     break;
                 }
                 parent = parent.getParent();
             }
         }

         Point invokerScreenLocation;
         // 处理applet
         if (!(root instanceof Applet)) {
             //  comp's location relative to its own window
             invokerScreenLocation = new Point(0, 0);
             // Walk up the hierarchy and convert.
             Component tc = c;
             // Adds up getLocation of c and of each parent up to and including the root. For
             // example, c at (5,5) in a panel at (20,30) in a window at (100,100) gives (125,135).
             while (tc != null) {
                 Point tcl = tc.getLocation();
                 invokerScreenLocation.x += tcl.x;
                 invokerScreenLocation.y += tcl.y;

                 if (tc == root) {
                     break;
                 }

                 tc = tc.getParent();
             }
         } else {
             invokerScreenLocation = c.getLocationOnScreen();
         }
         int dx = invokerScreenLocation.x;
         int dy = invokerScreenLocation.y;
         // 限制在屏幕范围内
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         // Negative coordinates clamp to 0, and a coordinate beyond the screen edge is pulled to 5
         // pixels inside it. For example, x 2000 on a 1920-wide screen becomes 1915, while exactly
         // 1920 is kept.
         if (dx < 0) {
             dx = 0;
         } else if (dx > screenSize.width) {
             dx = screenSize.width - 5;
         }
         if (dy < 0) {
             dy = 0;
         } else if (dy > screenSize.height) {
             dy = screenSize.height - 5;
         }
         return new Point(dx, dy);
     }

     /**
      *
      * @param w 将要定位的window
      * @param compP c的 getLocationOnScreen
      * @param c 参考控件
      * @param orientation 相对于c的方向，3 为下方，其他为上方
      */
     public static void locateWindowToComponent(
             Window w, Point compP, Component c, int orientation) {
         // Places w next to c, below when orientation is SwingConstants.BOTTOM and above
         // otherwise. Null w or c, or no location for c, leaves w unmoved.
         if (w == null || c == null) {
             return;
         }
         // compP lets callers pass a screen location they already computed. Only a null value
         // triggers the getLocationOnScreen call.
         if (compP == null) {
             compP = c.getLocationOnScreen();
         }
         if (compP == null) {
             return;
         }
         Dimension winDim = w.getSize();
         Dimension compDim = c.getSize();
         Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

         int y = 0;
         // Example for the downward case: screen height 1080, c at y 900 with height 20, window
         // height 200. y starts at 921, 921 + 200 exceeds 1030, so the window moves above to y
         // 700.
         if (orientation == SwingConstants.BOTTOM) {
             // 下方放不下时（底部留50像素）改放到上方
             y = compP.y + compDim.height + 1;
             if (y + winDim.height > screenDim.height - 50) {
                 y = compP.y - winDim.height;
                 y = (y > 0) ? y : 0;
             }
         } else { // north
             // Places the window above with a 1-pixel gap. If that reaches the top edge and the
             // window fits below, it goes 2 pixels below the component; if it fits neither way, it
             // stays above, moved down to y 2 at the top of the screen.
             y = compP.y - winDim.height - 1;
             if (y <= 0) {
                 y = compP.y + compDim.height + winDim.height;
                 if (y > screenDim.height) {
                     y = compP.y - winDim.height - 1;
                     if (y < 0) {
                         y = 2;
                     }
                 } else {
                     y = compP.y + compDim.height + 2;
                 }
             }
         }
         // If the window's right edge would pass the screen width when left-aligned with c, it is
         // right-aligned to the screen instead. For example, on a 1920 screen, c at x 1800 with a
         // 300-wide window gives x 1620.
         int x = compP.x + winDim.width;
         if (x > screenDim.width) {
             x = screenDim.width - winDim.width;
         } else {
             x = compP.x;
         }
         w.setLocation(x, y);
     }

     /**
      * 根据参考控件的位置,弹出窗口的大小,以及屏幕的大小
      * 计算弹出框的位置
      * @param c 参考控件
      * @param w 参考窗口
      * @param orientation 相对于c的方向，3 为下方，其他为上方
      * @return Point
      */
     public static Point getPointForPopup(
             Component c, Component w, int orientation) {
         // Computes the same placement as locateWindowToComponent but returns it instead of moving
         // anything. A null c or w yields this default point (2,2).
         Point p = new Point(2, 2);
         if (w == null || c == null) {
             return p;
         }
         Point compP = c.getLocationOnScreen();
         // 弹出菜单按大小为0处理，其他窗口取其实际大小
         Dimension winDim = new Dimension(0, 0);
         // Because a JPopupMenu counts as size 0, it is always placed at c's left edge, and in the
         // downward case directly below c with a 1-pixel gap.
         if (! (w instanceof JPopupMenu)) {
             winDim = w.getSize();
         }
         Dimension compDim = c.getSize();
         Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

         int y = 0;
         if (orientation == SwingConstants.BOTTOM) {
             y = compP.y + compDim.height + 1;
             // Unlike locateWindowToComponent, no 50-pixel bottom margin is reserved, so the
             // window flips above only when it would pass the real screen bottom.
             if (y + winDim.height > screenDim.height) {
                 y = compP.y - winDim.height;
                 y = (y > 0) ? y : 0;
             }
         } else { // north
             y = compP.y - winDim.height - 1;
             if (y <= 0) {
                 y = compP.y + compDim.height + winDim.height;
                 if (y > screenDim.height) {
                     y = compP.y - winDim.height - 1;
                     if (y < 0) {
                         y = 2;
                     }
                 } else {
                     y = compP.y + compDim.height + 2;
                 }
             }
         }
         int x = compP.x + winDim.width;
         if (x > screenDim.width) {
             x = screenDim.width - winDim.width;
         } else {
             x = compP.x;
         }
         p.x = x;
         p.y = y;
         return p;
     }

     // 小数位换算单位：0 -> 角，1 -> 分
     private static Properties getDecimalUnitMapping(Locale locale) {
         // Creates a new Properties on every call. Keys "0" and "1" hold the texts returned by
         // CtrlSwingMessages.getMLS for "degree" and "minute", with the given Chinese fallbacks
         // passed in.
         final Properties units = new Properties();

         units.setProperty("0", CtrlSwingMessages.getMLS("degree", "角"));
         units.setProperty("1", CtrlSwingMessages.getMLS("minute", "分"));
         return units;
     }

     /**
      * Returns a new Timestamp at local midnight of the same day, or null for null input, and
      * leaves the argument untouched.
      */
     public static Timestamp clearTime(Timestamp timestamp) {
         if (timestamp == null) {
             return null;
         }
         Calendar tempCal = Calendar.getInstance();
         tempCal.setTime(timestamp);
         tempCal.set(Calendar.HOUR_OF_DAY, 0);
         tempCal.set(Calendar.MINUTE, 0);
         tempCal.set(Calendar.SECOND, 0);
         tempCal.set(Calendar.MILLISECOND, 0);
         // Rebuilding from the Calendar drops the time of day, and setNanos(0) makes the
         // sub-millisecond part zero too. For example, 2020-05-06 14:30:12.345678 becomes
         // 2020-05-06 00:00:00.0.
         timestamp = new Timestamp(tempCal.getTime().getTime());
         timestamp.setNanos(0);
         return timestamp;
     }

     /**
      * 谨慎使用此方法，因为 Vector 在多线程下是同步的。影响效能。尤其是循环调用时
      * @param sourceVec Vector
      * @return Object[]
      */
     public static Object[] convertToArray(Vector sourceVec) {
         // Copies elements by index into a new Object[] of the same size. A null Vector gives null
         // and an empty Vector gives an empty array.
         if (sourceVec == null) {
             return null;
         }
         Object[] returnObj = new Object[sourceVec.size()];
         for (int i = 0; i < returnObj.length; i++) {
             returnObj[i] = sourceVec.elementAt(i);
         }
         return returnObj;
     }

     public static Vector convertToVector(Object[][] anArray) {
         if (anArray == null) {
             return null;
         }
         // Each row goes through convertToVector(Object[]), so a null or empty row becomes a null
         // element of the outer Vector rather than an empty Vector.
         final Vector v = new Vector(anArray.length);
         for (int i = 0; i < anArray.length; i++) {
             v.addElement(convertToVector(anArray[i]));
         }
         return v;
     }

     public static Vector convertToVector(Object[] anArray) {
         // Both a null and a zero-length array return null, not an empty Vector.
         if (anArray == null || anArray.length == 0) {
             return null;
         }
         final Vector v = new Vector(anArray.length);
         for (int i = 0; i < anArray.length; i++) {
             v.addElement(anArray[i]);
         }
         return v;
     }

     public static String getUnicode(String source) {
         StringBuilder returnUniCode = new StringBuilder();
         for (int i = 0; i < source.length(); i++) {
             returnUniCode.append("\\u" + Integer.toHexString(source.charAt(i)));
         }
         return returnUniCode.toString();
     }

     /**
      * 比较整型值是否相等
      * @param source int
      * @param toCompare int
      * @return boolean 相等 true ; 否则 false;
      */
     public static boolean judgeEquals(int source, int toCompare) {
         return source == toCompare;
     }

     /**
      * @param source Object
      * @param toCompare Object
      * @return boolean
      */
     public static boolean judgeEquals(Object source, Object toCompare) {
         if (source == null) {
             if (toCompare == null) {
                 return true;
             } else {
                 return false;
             }
         } else {
             return source.equals(toCompare);
         }
     }

     /**
      * @param source String
      * @param toCompare String
      * @return boolean
      */
     public static boolean judgeEquals(String source, String toCompare) {
         // null is treated as the empty string, so judgeEquals(null, "") is true.
         source = (source == null) ? "" : source;
         toCompare = (toCompare == null) ? "" : toCompare;
         return source.equals(toCompare);
     }

     /**
      * compareTo返回的是0，但scale如果不等，也该算成不等。
      * @param source BigDecimal
      * @param toCompare BigDecimal
      * @return boolean
      */
     public static boolean judgeEquals(BigDecimal source, BigDecimal toCompare) {
         // Two nulls are equal and one null is not. Otherwise numeric equality is required and
         // also equal scale, so 1.0 and 1.00 compare unequal even though compareTo returns 0.
         if (source == null || toCompare == null) {
             return source == toCompare;
         }
         boolean equal = (source.compareTo(toCompare) == 0);
         if (source.scale() != toCompare.scale()) {
             equal = false;
         }
         return equal;
     }

     public static boolean judgeEquals(Timestamp source, Timestamp toCompare) {
         if (source == null) {
             if (toCompare == null) {
                 return true;
             } else {
                 return false;
             }
         } else {
             if (toCompare == null) {
                 return false;
             }
         }
         // Compares only calendar fields from year down to second in the default time zone.
         // Milliseconds and nanoseconds are ignored, so 10:00:00.100 and 10:00:00.900 on the same
         // day are equal.
         Calendar cSource = Calendar.getInstance();
         Calendar cToCompare = Calendar.getInstance();
         cSource.setTime(source);
         cToCompare.setTime(toCompare);
         return (cSource.get(Calendar.YEAR) == cToCompare.get(Calendar.YEAR))
                 && (cSource.get(Calendar.MONTH) == cToCompare.
                     get(Calendar.MONTH))
                 && (cSource.get(Calendar.DAY_OF_MONTH) == cToCompare.
                     get(Calendar.DAY_OF_MONTH))
                 && (cSource.get(Calendar.HOUR_OF_DAY) == cToCompare.get(Calendar.
                                                                  HOUR_OF_DAY))
                 && (cSource.get(Calendar.MINUTE) == cToCompare.get(Calendar.
                         MINUTE))
                 && (cSource.get(Calendar.SECOND) == cToCompare.get(Calendar.
                         SECOND));
     }

     /**
      * @param source Date
      * @param toCompare Date
      * @return boolean
      */
     public static boolean judgeEquals(Date source, Date toCompare) {
         // True exactly when judgeDate returns 0, so two Timestamps must match down to the
         // nanosecond, while a mixed Date and Timestamp pair is compared in milliseconds.
         int res = judgeDate(source, toCompare);
         if (res == 0) {
             return true;
         } else {
             return false;
         }
     }

     /**
      * 两者均为日期时按日期比较，均为空时相等。
      * @param source Object
      * @param toCompare Object
      * @return boolean
      */
     public static boolean judgeEqualsDateObj(Object source, Object toCompare) {
         // Any other combination, such as one null, or a non-Date value like a String, keeps res
         // at -1 and returns false.
         int res = -1;
         if (source instanceof Date && toCompare instanceof Date) {
             res = judgeDate((Date) source, (Date) toCompare);
         } else if (source == null && toCompare == null) {
             res = 0;
         }
         if (res == 0) {
             return true;
         } else {
             return false;
         }
     }

     /**
      *
      * @param source Number
      * @param toCompare Number
      * @return int source >  toCompare  1 < -1 = 0
      */
     public static int judgeNumber(Number source, Number toCompare) {
         // Orders nulls before any number and otherwise compares doubleValue results, returning 1,
         // -1 or 0.
         if (source == null && toCompare == null) {
             return 0;
         } else if (source == null && toCompare != null) {
             return -1;
         } else if (source != null && toCompare == null) {
             return 1;
         } else { //source != null && toCompare != null
             try {
                 // Converting to double loses precision for large values. For example, the Longs
                 // 9007199254740993 and 9007199254740992 both become 9007199254740992.0 and
                 // compare as 0, and NaN on either side also yields 0.
                 final double sourceDou = source.doubleValue();
                 final double toCompareDou = toCompare.doubleValue();
                 if (sourceDou > toCompareDou) {
                     return 1;
                 } else if (sourceDou < toCompareDou) {
                     return -1;
                 } else {
                     return 0;
                 }
             } catch (Exception e) {
                 // A failing doubleValue is logged as a warning and reported as -1, the same as
                 // "less than".
                 log.warn("err", e);
                 return -1;
             }
         }
     }

     /**
      *
      * @param source Object
      * @param toCompare Object
      * @return int source >  toCompare  1 < -1 = 0
      */
     public static int judgeNumberObject(Object source, Object toCompare) {
         if (source == null && toCompare == null) {
             return 0;
         } else if (source == null && toCompare != null) {
             return -1;
         } else if (source != null && toCompare == null) {
             return 1;
         }
         // When either non-null side is not a Number, the result is -1 in both argument orders, so
         // it does not give a consistent ordering.
         if (source instanceof Number && toCompare instanceof Number) {
             return judgeNumber((Number) source, (Number) toCompare);
         } else {
             return -1;
         }
     }

     /**
      *
      * @param source Date
      * @param toCompare Date
      * @return int source >  toCompare  1 < -1 = 0
      */
     public static int judgeDate(Date source, Date toCompare) {
         int res = 0;
         if (source != null && toCompare != null) {
             // Timestamp.compareTo also compares nanoseconds, so two Timestamps in the same
             // millisecond can still differ here.
             if ((source instanceof Timestamp) && (toCompare instanceof Timestamp)) {
                 // 两者都是时间戳时，连纳秒一起比较
                 res = ((Timestamp) source).compareTo((Timestamp) toCompare);
             } else {
                 // A mixed Date and Timestamp pair, or two plain Dates, compares getTime
                 // milliseconds and returns straight away with -1, 0 or 1.
                 long thisTime = source.getTime();
                 long anotherTime = toCompare.getTime();
                 return (thisTime < anotherTime ? -1
                         : (thisTime == anotherTime ? 0 : 1));
             }
         } else if (source == null && toCompare == null) {
             // Null sorts before any date, and two nulls count as equal.
             res = 0;
         } else if (source != null && toCompare == null) {
             res = 1;
         } else if (source == null && toCompare != null) {
             res = -1;
         }
         return res;
     }

     /**
      * @param source Hashtable
      * @param toCompare Hashtable
      * @return boolean 前两个参数等于NULL时，为true
      */
     public static boolean judgeEquals(Hashtable source, Hashtable toCompare) {
         // Two nulls are equal. Otherwise Hashtable.equals compares the entries as a map, so
         // insertion order does not matter.
         if (source == null) {
             if (toCompare == null) {
                 return true;
             } else {
                 return false;
             }
         } else {
             return source.equals(toCompare);
         }
     }

     /**
      * 不计顺序地比较两个Vector的元素是否一一相等
      * @param vOne Vector
      * @param vAnother Vector
      * @return boolean
      */
     public static boolean judgeEquals(Vector vOne, Vector vAnother) {
         // Compares as multisets. Each element of vOne must consume a distinct, still-unmatched
         // equal element of vAnother. For example, [a, a, b] against [a, b, b] fails because the
         // second a finds no unmatched a.
         if (vOne == vAnother) {
             return true;
         } else if (vOne == null || vAnother == null) {
             return false;
         } else {
             if (vOne.size() != vAnother.size()) {
                 return false;
             } else {
                 // Each slot starts as its own index and is set to -1 once matched, so one element
                 // of vAnother can never satisfy two elements of vOne.
                 int[] unmatchedIndexes = new int[vAnother.size()];
                 for (int i = 0; i < unmatchedIndexes.length; i++) {
                     unmatchedIndexes[i] = i;
                 }
                 for (int i = 0; i < vOne.size(); i++) {
                     boolean equals = true;
                     for (int j = 0; j < unmatchedIndexes.length; j++) {
                         if (unmatchedIndexes[j] == -1) {
                             continue;
                         }

                         // A null element of vOne matches only a null in vAnother. Otherwise
                         // vOne's element decides through its own equals, so the check relies on
                         // equals being symmetric.
                         equals = ((vOne.elementAt(i) == null) ? vOne.elementAt
                                   (i) == vAnother.
                                   elementAt(j)
                                   : vOne.elementAt(i).
                                   equals(vAnother.elementAt(j)));
                         if (equals) {
                             // 已匹配的元素置为-1，不再参与比较
                             unmatchedIndexes[j] = -1;
                             break;
                         }
                     }
                     if (!equals) {
                         return false;
                     }
                 }
                 return true;
             }
         }
     }

     public static boolean judgeEquals(short source, short toCompare) {
         return source == toCompare;
     }

     public static boolean judgeEquals(boolean source, boolean toCompare) {
         return source == toCompare;
     }

     /**
      * 功能描述：把htAnother的所有内容放到htSource中
      * @param htSource Hashtable
      * @param htAnother Hashtable
      */
     public static void putHashtableToAnother(Hashtable htSource,
             Hashtable htAnother) {
         // Copies every entry of htAnother into htSource, overwriting values under keys both
         // tables share. htAnother must be non-null, and htSource must be non-null when htAnother
         // has entries.
         Enumeration keys = htAnother.keys();
         while (keys.hasMoreElements()) {
             Object key = keys.nextElement();
             htSource.put(key, htAnother.get(key));
         }
     }

     /**
      * 描述：去掉数组中的空的元素。
      * @param array Object[]
      * @return Object[]
      */
     public static Object[] removeNullElement(Object[] array) {
         if (array == null) {
             return null;
         }
         // Returns null both for a null array and for one holding only nulls. Otherwise the result
         // keeps the non-null elements in their original order.
         List<Object> nonNullElements = new ArrayList<>(0);
         for (int i = 0; i < array.length; i++) {
             if (array[i] != null) {
                 nonNullElements.add(array[i]);
             }
         }
         if (nonNullElements.size() == 0) {
             return null;
         }
         Object[] result;
         try {
             // The result's component type is the runtime class of the first non-null element.
             // [String "a", null] gives a String[1], while [Integer 1, String "x"] fails when
             // storing "x" and is rethrown as IllegalArgumentException.
             result = (Object[]) Array.newInstance(nonNullElements.get(0).getClass(),
                     nonNullElements.size());
             for (int i = 0; i < nonNullElements.size(); i++) {
                 result[i] = nonNullElements.get(i);
             }
         } catch (Exception e) {
             throw new IllegalArgumentException(
                     "The class type in array parameter is not same!!!", e);
         }
         return result;
     }

     /**
      * 谨慎使用此方法，因为 Vector 在多线程下是同步的。影响效能。尤其是循环调用时
      * 功能描述：
      * @param sourceVector Vector
      * @param destinationArray Object[]
      */
     public static void transferDataFromVectorToArray(Vector sourceVector,
             Object[] destinationArray) {
         if (sourceVector == null || destinationArray == null) {
             return;
         }
         // A length mismatch throws rather than copying part of the data. Null on either side
         // returns quietly without copying.
         if (sourceVector.size() != destinationArray.length) {
             throw new IllegalArgumentException(
                     "Vector.size must equals Array.lenth");
         }
         for (int i = 0; i < sourceVector.size(); i++) {
             destinationArray[i] = sourceVector.elementAt(i);
         }
     }

     public static String getDateString(Date date, String pattern, Locale locale) {
         if (date == null) {
             return null;
         }
         // The locale only chooses the default pattern: "en" gives MM/dd/yyyy and any other
         // language, or a null locale, gives yyyy-MM-dd. An explicit pattern is used as given.
         String language = "zh";
         if (locale != null) {
             language = locale.getLanguage();
         }
         if (pattern == null) {
             if (language.equals("en")) {
                 pattern = "MM/dd/yyyy";
             } else {
                 pattern = "yyyy-MM-dd";
             }
         }
         SimpleDateFormat sdf = null;

         try {
             // The formatter is built with the default locale, not the locale argument, so month
             // and day names in a pattern follow the JVM default.
             sdf = new SimpleDateFormat();
             sdf.applyPattern(pattern);
             return sdf.format(date);
         } catch (Exception e) {
             // pattern 错误时，改用 yyyy-MM-dd 格式。
             if (sdf == null) {
                 sdf = new SimpleDateFormat();
             }
             // When applyPattern rejects the pattern, the date is formatted with yyyy-MM-dd
             // instead of the exception being passed on.
             sdf.applyPattern("yyyy-MM-dd");
             return sdf.format(date);
         }

     }


     public static void configNumberFormatter(NumberFormatter formatter,
         int propertyType, Object propertyValue) {

     }

     /**
      * 运行当前焦点控件的 inputVerifier，返回焦点能否移到 comp。
      * <ul>
      * <li>comp 为空、comp 即为焦点控件、comp 不要求校验，或焦点控件没有 inputVerifier 时，返回 true</li>
      * <li>否则取 inputVerifier.shouldYieldFocus 的结果；校验不通过且焦点控件实现了
      * IAllowedMouseProcess 时，由其 shouldProcessMouseOprt 决定</li>
      * </ul>
      * @param comp JComponent
      * @return boolean
      */
     public static boolean runCtrlInputVerifier(JComponent comp) {
         if (comp == null) {
             return true;
         }
         Component focusOwner = KeyboardFocusManager.
                                getCurrentKeyboardFocusManager().getFocusOwner();

         //  focus owner is comp
         if (focusOwner == comp) {
             return true;
         }
         // comp 不要求校验时直接放行
         if (!comp.getVerifyInputWhenFocusTarget()) {
             return true;
         }

         // A focus owner that is null or not a JComponent has no InputVerifier to run, so focus is
         // allowed to move.
         if (focusOwner != null && focusOwner instanceof JComponent) {
             JComponent jFocusOwner = (JComponent) focusOwner;
             InputVerifier verifier = jFocusOwner.getInputVerifier();
             if (verifier == null) {
                return true;
             }
             boolean yieldsFocus = verifier.shouldYieldFocus(jFocusOwner);
             if (!yieldsFocus && (jFocusOwner instanceof IAllowedMouseProcess)) {
                 return ((IAllowedMouseProcess) jFocusOwner).
                        shouldProcessMouseOprt(comp);
             }
             return yieldsFocus;
         } else {
             return true;
         }
     }
     /**
      * <p>使用kd定义的辅助action，将ESC键值与window进行关联。
      * <br>w 或 key 为空，或 w 不是 JDialog/JFrame 时不做处理。
      * @param key Object 定义的关联key
      * @param w JDialog
      * @see EscCloseWindowAction
      */
     public static void putActionMap(Object key, Window w) {
         // Binds ESC in the WHEN_IN_FOCUSED_WINDOW map of the root pane, so it fires wherever
         // focus sits inside the dialog or frame. Windows that are neither JDialog nor JFrame are
         // ignored.
         if (w == null || key == null) {
             return;
         }
         JComponent rootPane = null;
         if (w instanceof JDialog) {
             rootPane = ((JDialog) w).getRootPane();
         } else if (w instanceof JFrame) {
             rootPane = ((JFrame) w).getRootPane();
         } else {
             return;
         }
         InputMap inputMap = rootPane.getInputMap(
                 JComponent.WHEN_IN_FOCUSED_WINDOW);
         ActionMap actionMap = rootPane.getActionMap();

         // Putting the same key again replaces the earlier binding, and each call installs a new
         // EscCloseWindowAction instance.
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), key);
         actionMap.put(key, new EscCloseWindowAction());
     }

     /**
      * 内部窗口暂不做处理。
      * @param key key Object 定义的关联key
      * @param w JInternalFrame
      */
     public static void putActionMapForInternalFrame(Object key, JInternalFrame
             w) {
     }

     /**
      * 工作台控制按钮的样式，只接受 2、1、3、-1
      * @param style short
      */
     public static void setGlobalTextIconStyleOnButton(short style) {
         // Only the four listed values reach KDToolBar. Anything else throws before the shared
         // toolbar style is touched.
         if (style != 2 &&
             style != 1 &&
             style != 3 &&
             style != -1) {
             throw new IllegalArgumentException("style is illegal.");
         }
         KDToolBar.setTextIconDisStyleByParent(style);
     }

     /**
      * 判断控件是否为某一组合控件的编辑控件
      * @param comp 某一组合控件的编辑控件
      * @return 客户端属性 EDITOR_MASK 为 Boolean 时返回其值，否则返回 false
      */
     public static boolean isEditorForCompositeControl(Component comp) {
         if (comp instanceof JComponent) {
             Object obj = ((JComponent) comp).getClientProperty(
                     CtrlSwingUtilities.EDITOR_MASK);

             if (obj instanceof Boolean) {
                 return ((Boolean) obj).booleanValue();
             }
         }

         return false;
     }

     /**
      * 为 rootPane 显式注册 ESC 动作。
      * @param pane JRootPane
      * @param action Action
      */
     public static void egisterEscapeAction(JRootPane pane, Action action) {
         // Uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so ESC fires only while focus is inside the
         // pane. The fixed name "esc" means a second call replaces the earlier action, and pane
         // must not be null.
         InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                      "esc");
         ActionMap actionMap = pane.getActionMap();
         actionMap.put("esc", action);
     }

     /**
      * 输出 InputMap 中的 keyStroke 明细，供调试用
      * @param map InputMap
      */
     public static void printInputMap(InputMap map) {
         SwingLogUtil.info("---inputmap---");
         // allKeys also lists bindings inherited from parent maps, and map.get resolves through
         // those parents, so the output shows the effective bindings.
         KeyStroke[] keys = map.allKeys();
         if (keys == null) {
             return;
         }
         for (int i = 0; i < keys.length; i++) {
             KeyStroke key = keys[i];
             Object actionName = map.get(key);
             SwingLogUtil.info("key:<" + key + ">\t actionname:" +
                                actionName);
         }
     }
     /**
      * comp's the action map.
      * @param map ActionMap
      */

     public static void printActionMap(ActionMap map) {
         SwingLogUtil.info("---actionmap---");
         // Prints the class name of each action. The walk stops quietly when the map reports no
         // keys.
         Object[] keys = map.allKeys();
         if (keys == null) {
             return;
         }
         for (int i = 0; i < keys.length; i++) {
             Object key = keys[i];
             Action action = map.get(key);
             SwingLogUtil.info("key:<" + key + ">\t actionname:" +
                                action.getClass().getName());
         }
     }

     /**
      *
      * @param comp JComponent
      * @return Set
      * @see KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS
      */
     public static Set getManagingFocusForwardTraversalKeys(JComponent comp) {
         // Returns the component's current forward set, which is either its own or the one it
         // inherits from its container or the focus manager.
         return comp.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
     }

     /**
      *
      * @param comp JComponent
      * @return Set
      * @see KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS
      */
     public static Set getManagingFocusBackwardTraversalKeys(JComponent comp) {
         return comp.getFocusTraversalKeys(KeyboardFocusManager.
                                           BACKWARD_TRAVERSAL_KEYS);
     }
     /**
      * @param comp JComponent
      * @param keyStroke KeyStroke
      * @see KeyboardFocusManager FORWARD_TRAVERSAL_KEYS
      */
     public static void addManagingFocusForwardTraversalKeys(JComponent comp,
             KeyStroke keyStroke) {
         if (comp == null) {
             return;
         }
         // setFocusTraversalKeys replaces the whole set, so the current keys are copied, changed
         // and set back. After the first call the component keeps its own set and no longer
         // follows inherited changes.
         Set currentKeys = getManagingFocusForwardTraversalKeys(comp);
         Set keys = new HashSet(currentKeys);
         // AWT rejects the new set with IllegalArgumentException when keyStroke is null or is
         // already one of this component's backward traversal keys.
         keys.add(keyStroke);
         comp.setFocusTraversalKeys(KeyboardFocusManager.
                                    FORWARD_TRAVERSAL_KEYS, keys);
     }

     /**
      * @param comp JComponent
      * @param keyStroke KeyStroke
      */
     public static void addManagingFocusBackwardTraversalKeys(JComponent comp,
             KeyStroke keyStroke) {
         if (comp == null) {
             return;
         }
         // Same copy, add and set-back sequence as the forward variant, applied to the backward
         // traversal set.
         Set currentKeys = getManagingFocusBackwardTraversalKeys(comp);
         Set keys = new HashSet(currentKeys);
         keys.add(keyStroke);
         comp.setFocusTraversalKeys(KeyboardFocusManager.
                                    BACKWARD_TRAVERSAL_KEYS, keys);
     }
     /**
      * @param comp JComponent
      * @param keyStroke KeyStroke
      */

     public static void removeManagingFocusForwardTraversalKeys(JComponent comp,
             KeyStroke keyStroke) {
         if (comp == null) {
             return;
         }
         Set currentKeys = getManagingFocusForwardTraversalKeys(comp);
         Set keys = new HashSet(currentKeys);
         // Removing a stroke that is not present still re-sets the set, which also stops the
         // component from inheriting.
         keys.remove(keyStroke);
         comp.setFocusTraversalKeys(KeyboardFocusManager.
                                    FORWARD_TRAVERSAL_KEYS,
                                    keys);
     }

     /**
      * @param comp JComponent
      * @param keyStroke KeyStroke
      */
     public static void removeManagingFocusBackwardTraversalKeys(JComponent
             comp, KeyStroke keyStroke) {
         if (comp == null) {
             return;
         }
         // Same copy, remove and set-back sequence as the forward removal, applied to the backward
         // traversal set.
         Set currentKeys = getManagingFocusBackwardTraversalKeys(comp);
         Set keys = new HashSet(currentKeys);
         keys.remove(keyStroke);
         comp.setFocusTraversalKeys(KeyboardFocusManager.
                                    BACKWARD_TRAVERSAL_KEYS,
                                    keys);
     }

     /**
      * @param id int
      * @param keyStroke KeyStroke
      */
     public static void addTotalDefaultFocusTraversalKeys(int id,
             KeyStroke keyStroke) {
         // Rejects ids other than forward or backward traversal before touching the global focus
         // manager.
         if (id != KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS &&
             id != KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS) {
             throw new IllegalArgumentException(
                     "id must be KeyboardFocusManager." +
                     "FORWARD_TRAVERSAL_KEYS or KeyboardFocusManager." +
                     "BACKWARD_TRAVERSAL_KEYS.");
         }

         Set set = KeyboardFocusManager.getCurrentKeyboardFocusManager().
                   getDefaultFocusTraversalKeys(id);
         // Changes the keyboard focus manager's defaults, so the stroke applies to every component
         // that has not set its own traversal keys.
         HashSet hashSet = new HashSet(set);
         hashSet.add(keyStroke);

         /*
          * 重新设置默认焦点遍历键。
          */
         KeyboardFocusManager.getCurrentKeyboardFocusManager().
                 setDefaultFocusTraversalKeys(id, hashSet);
     }

     /**
      * 重新设置焦点遍历键
      */
     public static void resetAppDefaultFocusTraversalKeys(){
         // Both UIManager values must be Sets or null, since the casts are unchecked. Each
         // direction is reset only when its entry exists, forward before backward.
         Set forwardKeys = (Set) UIManager.get("extendforwardkeys");
         Set backwardKeys = (Set)UIManager.get("extendbackwardkeys");
         int id = KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS;
         if(forwardKeys != null ){
             //先清空再设置
             KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(id,Collections.EMPTY_SET);
             KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(id,forwardKeys);
         }
         if(backwardKeys != null){
             id = KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS;
             KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(id,Collections.EMPTY_SET);
             KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalKeys(id,backwardKeys);
         }
     }
     public static void loadAllImages()
     {
         // Looks up a fixed list of UIManager icon keys and discards the results, so any loading
         // those lookups trigger happens now instead of on first use. Keys that are not defined
         // simply return null.
         UIManager.getIcon("kingdee.logo");

         // 箭头按钮
         UIManager.getIcon("ArrowButton.initIcon");
         UIManager.getIcon("ArrowButton.activieIcon");
         UIManager.getIcon("ArrowButton.deactivieIcon");
         UIManager.getIcon("ArrowButton.upInitIcon");
         UIManager.getIcon("ArrowButton.upActivieIcon");
         UIManager.getIcon("ArrowButton.upDeactivieIcon");
         UIManager.getIcon("ArrowButton.littleInitIcon");
         UIManager.getIcon("ArrowButton.littleActivieIcon");
         UIManager.getIcon("ArrowButton.littleDeactivieIcon");
         UIManager.getIcon("checkbox.icon");
         // 单选按钮
         UIManager.getIcon("RadioButton.icon");
         UIManager.getIcon("RadioButton.initIcon");
         UIManager.getIcon("RadioButton.clickIcon");
         UIManager.getIcon("RadioButton.disableIcon");
         UIManager.getIcon("RadioButton.selectedIcon");
         UIManager.getIcon("RadioButton.selectedClickIcon");
         UIManager.getIcon("RadioButton.selectedDisableIcon");
         UIManager.getIcon("LittleArrowButton.horiIcon");

         // 文件视图
         UIManager.getIcon("FileView.directoryIcon");
         UIManager.getIcon("FileView.fileIcon");
         UIManager.getIcon("FileView.computerIcon");
         UIManager.getIcon("FileView.hardDriveIcon");
         UIManager.getIcon("FileView.floppyDriveIcon");
         // 文件选择器
         UIManager.getIcon("FileChooser.detailsViewIcon");
         UIManager.getIcon("FileChooser.homeFolderIcon");
         UIManager.getIcon("FileChooser.listViewIcon");
         UIManager.getIcon("FileChooser.upFolderIcon");

         UIManager.getIcon("InternalFrame.icon");
         UIManager.getIcon("InternalFrame.paletteCloseIcon");
         UIManager.getIcon("InternalFrame.closeIcon");
         UIManager.getIcon("InternalFrame.maximizeIcon");
         UIManager.getIcon("InternalFrame.iconifyIcon");
         UIManager.getIcon("InternalFrame.minimizeIcon");

         // 滚动条
         UIManager.getIcon("ScrollBar.fillErectback");
         UIManager.getIcon("ScrollBar.fillErectback2");
         UIManager.getIcon("ScrollBar.fillAcrossback");
         UIManager.getIcon("ScrollBar.fillAcrossback2");

         UIManager.getIcon("ScrollBar.topA");
         UIManager.getIcon("ScrollBar.fillErect");
         UIManager.getIcon("ScrollBar.downA");

         UIManager.getIcon("ScrollBar.left3");
         UIManager.getIcon("ScrollBar.fillAcross3");
         UIManager.getIcon("ScrollBar.right3");

         UIManager.getIcon("ScrollBar.left2");
         UIManager.getIcon("ScrollBar.fillAcross2");
         UIManager.getIcon("ScrollBar.right2");

         UIManager.getIcon("ScrollBar.left1");
         UIManager.getIcon("ScrollBar.fillAcross");
         UIManager.getIcon("ScrollBar.right1");

         UIManager.getIcon("ScrollBar.top3");
         UIManager.getIcon("ScrollBar.fillErect3");
         UIManager.getIcon("ScrollBar.down3");

         UIManager.getIcon("ScrollBar.top2");
         UIManager.getIcon("ScrollBar.fillErect2");
         UIManager.getIcon("ScrollBar.down2");
         // 滚动条按钮
         UIManager.getIcon("ScrollBar.btntop1");
         UIManager.getIcon("ScrollBar.btntop2");
         UIManager.getIcon("ScrollBar.btntop3");
         UIManager.getIcon("ScrollBar.btntop4");

         UIManager.getIcon("ScrollBar.btndown1");
         UIManager.getIcon("ScrollBar.btndown2");
         UIManager.getIcon("ScrollBar.btndown3");
         UIManager.getIcon("ScrollBar.btndown4");

         UIManager.getIcon("ScrollBar.btnleft1");
         UIManager.getIcon("ScrollBar.btnleft2");
         UIManager.getIcon("ScrollBar.btnleft3");
         UIManager.getIcon("ScrollBar.btnleft4");

         UIManager.getIcon("ScrollBar.btnright1");
         UIManager.getIcon("ScrollBar.btnright2");
         UIManager.getIcon("ScrollBar.btnright3");
         UIManager.getIcon("ScrollBar.btnright4");

         // 页签
         UIManager.getIcon("Tab_1.label_fill_3");
         UIManager.getIcon("Tab_1.label_left_more");
         UIManager.getIcon("Tab_1.label_right_more");

         UIManager.getIcon("Tab_1.label_menubutton_1");
         UIManager.getIcon("Tab_1.label_menubutton_2");
         UIManager.getIcon("Tab_1.label_menubutton_3");

         UIManager.getIcon("Tab_1.label_closebutton_1");
         UIManager.getIcon("Tab_1.label_closebutton_2");
         UIManager.getIcon("Tab_1.label_closebutton_3");

         UIManager.getIcon("Tab_1.label_leftbutton_1");
         UIManager.getIcon("Tab_1.label_leftbutton_2");
         UIManager.getIcon("Tab_1.label_leftbutton_3");
         UIManager.getIcon("Tab_1.label_leftbutton_forbit");

         UIManager.getIcon("Tab_1.label_rightbutton_1");
         UIManager.getIcon("Tab_1.label_rightbutton_2");
         UIManager.getIcon("Tab_1.label_rightbutton_3");
         UIManager.getIcon("Tab_1.label_rightbutton_3");
         UIManager.getIcon("Tab_1.label_rightbutton_3");
         UIManager.getIcon("Tab_1.label_rightbutton_3");

         UIManager.getIcon("Tab_1.label_right_1");
         UIManager.getIcon("Tab_1.label_left_2");
         UIManager.getIcon("Tab_1.label_fill_2");
         UIManager.getIcon("Tab_1.label_right_2");
         UIManager.getIcon("Tab_1.label_closebutton_forbit");

         UIManager.getIcon("Tab_2.2label_left");
         UIManager.getIcon("Tab_2.2label_fill_3");
         UIManager.getIcon("Tab_2.2label_right");

         UIManager.getIcon("Tab_2.2label_left_more");
         UIManager.getIcon("Tab_2.2label_right_more");

         UIManager.getIcon("Tab_2.2label_menubutton_1");
         UIManager.getIcon("Tab_2.2label_menubutton_2");
         UIManager.getIcon("Tab_2.2label_menubutton_3");

         UIManager.getIcon("Tab_2.2label_leftbutton_1");
         UIManager.getIcon("Tab_2.2label_leftbutton_2");
         UIManager.getIcon("Tab_2.2label_leftbutton_3");
         UIManager.getIcon("Tab_2.2label_leftbutton_forbit");

         UIManager.getIcon("Tab_2.2label_rightbutton_1");
         UIManager.getIcon("Tab_2.2label_rightbutton_2");
         UIManager.getIcon("Tab_2.2label_rightbutton_3");
         UIManager.getIcon("Tab_2.2label_rightbutton_forbit");
         //2.2
         UIManager.getIcon("Tab_2.2label_left_1");
         UIManager.getIcon("Tab_2.2label_fill_1");
         UIManager.getIcon("Tab_2.2label_right_1");

         UIManager.getIcon("Tab_2.2label_left_2");
         UIManager.getIcon("Tab_2.2label_fill_2");
         UIManager.getIcon("Tab_2.2label_right_2");

         // 菜单
         UIManager.getIcon("Menu.checkIcon");
         UIManager.getIcon("Menu.arrowIcon");
         // 菜单项 Menu Item
         UIManager.getIcon("MenuItem.checkIcon");
         UIManager.getIcon("MenuItem.arrowIcon");
         // MessageBox 四个状态图标，Information Warning Error Question
         UIManager.getIcon("OptionPane.errorIcon");
         UIManager.getIcon("OptionPane.informationIcon");
         UIManager.getIcon("OptionPane.warningIcon");
         UIManager.getIcon("OptionPane.questionIcon");
         // 菜单项 CheckBox Menu Item
         UIManager.getIcon("CheckBoxMenuItem.checkIcon");
         UIManager.getIcon("CheckBoxMenuItem.arrowIcon");
         // 菜单项 Radio Button Menu Item
         UIManager.getIcon("RadioButtonMenuItem.checkIcon");
         UIManager.getIcon("RadioButtonMenuItem.arrowIcon");

         // 树
         UIManager.getIcon("Tree.openIcon");
         UIManager.getIcon("Tree.closedIcon");
         UIManager.getIcon("Tree.leafIcon");
         UIManager.getIcon("Tree.expandedIcon");
         UIManager.getIcon("Tree.collapsedIcon");
         UIManager.getIcon("Tree.treeTitlePic");
         UIManager.getIcon("Tree.treeTitleBg");
         UIManager.getIcon("Tree.tbtn_open_menu");
         UIManager.getIcon("Tree.tbtn_close_menu");
         UIManager.getIcon("Tree.tbtn_openlowerlever_menu");
         UIManager.getIcon("Tree.tbtn_allopen_menu");
         UIManager.getIcon("Tree.tbtn_allclose_menu");
         UIManager.getIcon("Tree.horizontalLineIcon");
         UIManager.getIcon("Tree.verticalLineIcon");

         // 日期选择器
         UIManager.getIcon("DatePicker.initIcon");
         UIManager.getIcon("DatePicker.activeIcon");
         UIManager.getIcon("DatePickerDownList.currentDateIcon");
         UIManager.getIcon("DatePickerDownList.pichonIcon");

         UIManager.getIcon("KDContainer.openIcon");
         UIManager.getIcon("KDContainer.closeIcon");
         UIManager.getIcon("KDContainer.forbitIcon");
         //日历UI按钮
         UIManager.getIcon("WorkCalendar.yearMonthIcon");
         UIManager.getIcon("WorkCalendar.buttonIcon");
         UIManager.getIcon("WorkCalendar.upArrowIcon");
         UIManager.getIcon("WorkCalendar.downArrowIcon");
         //计算器图标
         UIManager.getIcon("Calculator.calculatorIcon");
         UIManager.getIcon("Calculator.calculatorDisableIcon");
         //主界面图标
         UIManager.getIcon("Frame.Icon");

         //上下箭头按钮
         UIManager.getIcon("ImageArrowButton.northIcon");
         UIManager.getIcon("ImageArrowButton.southIcon");
         UIManager.getIcon("ImageArrowButton.westIcon");
         UIManager.getIcon("ImageArrowButton.disableNorthIcon");
         UIManager.getIcon("ImageArrowButton.disableSouthIcon");
         //search box panel
         UIManager.getIcon("eas.searchbox.icon1");
         UIManager.getIcon("eas.searchbox.icon2");
         UIManager.getIcon("eas.searchbox.icon3");
         // statusbar icon
         UIManager.getIcon("eas.statusbar.inf");
         UIManager.getIcon("eas.statusbar.msg.static");
         UIManager.getIcon("eas.statusbar.msg.dynamic");
         UIManager.getIcon("eas.statusbar.help");
         //异常提示面板关闭按钮的图片
         UIManager.getIcon("eas.infopanel.close.init");
         UIManager.getIcon("eas.infopanel.close.mouseover");
         UIManager.getIcon("eas.infopanel.close.click");
     }


    /**
     * <p>描述： 向组件追加 action.
     * <ul>
     * <li>将keyStroke以oprtStr为名绑定到condition对应的InputMap.</li>
     * <li>将action以oprtStr为key绑定到ActionMap.</li>
     * <li>如果keyStroke已有绑定，先移除原有的绑定及其action</li>
     * </ul>
     * @param target JComponent
     * @param condition int  JComponent.WHEN_FOCUSED  JComponent.WHEN_IN_FOCUSED_WINDOW
     * @param keyStroke KeyStroke
     * @param oprtStr String
     * @param action Action
     */
     public static void appendActionToComponent(
             JComponent target,
             int condition,
             KeyStroke keyStroke,
             String oprtStr,
             Action action) {
         // A null oprtStr is not rejected here. Only target, keyStroke and action are checked, and
         // the message text is shared with removeActionToComponent.
         if (target == null || keyStroke == null || action == null) {
             throw new NullPointerException("target or keyStroke or action" +
                                            " don't is null .");
         }
         InputMap inputMap = target.getInputMap(condition);
         ActionMap actionMap = target.getActionMap();
         // get also consults parent input maps, while remove touches only this map. The cast
         // requires the existing binding name to be a String.
         String oldOprtStr =  (String) inputMap.get(keyStroke);
         if (oldOprtStr != null) {
             inputMap.remove(keyStroke);
             // Removing the old name from the ActionMap also disables it for any other keystroke,
             // in any condition, that is bound to the same name.
             actionMap.remove(oldOprtStr);
         }
         inputMap.put(keyStroke, oprtStr);
         actionMap.put(oprtStr, action);
     }

     /**
      * <p>描述： 移除组件上 keyStroke 的绑定及其对应的 action.
      * @param target JComponent
      * @param condition int  JComponent.WHEN_FOCUSED  JComponent.WHEN_IN_FOCUSED_WINDOW
      * @param keyStroke KeyStroke
      */
     public static void removeActionToComponent(
             JComponent target,
             int condition,
             KeyStroke keyStroke) {
         // Mirrors the cleanup half of appendActionToComponent. A binding inherited from a parent
         // InputMap stays in that parent, although its name is still removed from this component's
         // ActionMap.
         if (target == null || keyStroke == null) {
             throw new NullPointerException("target or keyStroke or action" +
                                            " don't is null .");
         }
         InputMap inputMap = target.getInputMap(condition);
         ActionMap actionMap = target.getActionMap();
         String oldOprtStr =  (String) inputMap.get(keyStroke);
         if (oldOprtStr != null) {
             inputMap.remove(keyStroke);
             actionMap.remove(oldOprtStr);
         }
     }

     /** 清理 BasicPopupMenuUI 中 menuKeyboardHelper 缓存的 menuInputMap */
     public static void clearMenuKeyboardHelper() {
         // Reaches the private static menuKeyboardHelper of BasicPopupMenuUI by reflection and
         // nulls its menuInputMap. A missing field, a denied lookup or failed access ends the
         // method quietly.
         Field field = null;
         try {
             field =
                     BasicPopupMenuUI.class.getDeclaredField("menuKeyboardHelper");
         } catch (SecurityException | NoSuchFieldException e) {
         }
         if (field != null) {
             ReflectUtil.makeAccessible(field);
             try {
                 // get(null) reads the static field, which stays null until the popup menu UI has
                 // created its helper, and in that case nothing is cleared.
                 Object menuKeyboardHelper = field.get(null);
                 if (menuKeyboardHelper != null) {
                     try {
                         field =
                                 menuKeyboardHelper.getClass().getDeclaredField("menuInputMap");
                         ReflectUtil.makeAccessible(field);
                         // The field variable is reused for the helper's own instance field, so
                         // the outer field is no longer needed after this point.
                         field.set(menuKeyboardHelper, null);
                     } catch (SecurityException | NoSuchFieldException e) {
                     }
                 }
             } catch (IllegalArgumentException | IllegalAccessException e) {
             }
         }
     }
     /**
      * 对当前焦点所在的最外层可编辑控件（KDPromptBox、JFormattedTextField、
      * KDDatePicker、KDSpinner）提交编辑
      */
     public static void checkFocusAndCommit() throws ParseException{
         // Commits the pending edit of the editable control that contains the focus owner. Nothing
         // happens when no component has focus or none of the four control types is an ancestor.
         final Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

         Component compCommit = null;
         Component ancestor = comp;
         // The walk continues to the top and keeps the last match, so the outermost control wins.
         // For example, a JFormattedTextField inside a KDDatePicker leads to the date picker's
         // commitEdit.
         while (ancestor != null) {
             if (ancestor instanceof KDPromptBox ||
                     ancestor instanceof JFormattedTextField||
                     ancestor instanceof KDDatePicker||
                     ancestor instanceof KDSpinner) {
                 compCommit = ancestor;
             }
             ancestor = ancestor.getParent();
         }
         if (compCommit == null) {
             return;
         }

         if (compCommit instanceof KDPromptBox)
         {
             KDPromptBox promptBox = ((KDPromptBox)compCommit);
             try {
                 // A prompt box commits only when dirty and not yet committed. A ParseException
                 // here is absorbed by clearing its text, data and label text.
                 if (promptBox.isDirty() && !promptBox.isHasCommitEdit()) {
                     promptBox.commitEdit();
                 }
             } catch (ParseException e1) {
                 promptBox.setText("");
                 promptBox.setData(null);
                 promptBox.setLabelText("");
             }
         }
         else
         {
             // For the other three types a ParseException from commitEdit propagates to the
             // caller, and a date picker also hides its editor's info tip after a successful
             // commit.
             if (compCommit instanceof JFormattedTextField)
             {
                 ((JFormattedTextField)compCommit).commitEdit();
             }
             else if (compCommit instanceof KDDatePicker)
             {
                 ((KDDatePicker)compCommit).commitEdit();
                 ((KDDatePicker)compCommit).getEditor().hideInfoTip();
             }else if (compCommit instanceof KDSpinner)
             {
                 ((KDSpinner)compCommit).commitEdit();
             }
         }
     }

    /**
     * 创建加上标签的组件.
     * @param ctrl 被绑定的控件。
     * @param text 标签文本。
     * @param labelWidth 标签宽度。
     * @return 带下划线标签的 <code>KDLabelContainer</code>
     */
    public static KDLabelContainer createLabelContainer(JComponent ctrl, String text, int labelWidth) {
        // Wraps ctrl in a KDLabelContainer with an underlined label of the given text and width.
        KDLabelContainer lc = new KDLabelContainer(ctrl);
        lc.setBoundLabelText(text);
        lc.setBoundLabelLength(labelWidth);
        lc.setBoundLabelUnderline(true);
        return lc;
    }
    /**
     * toPlainString 方法只查找一次的标志
     * */
    private static int flag =0;

    /**
     * Cached result of the one-time toPlainString lookup. It stays null when the lookup failed,
     * and every later call then uses toString.
     */
    private static Method method;

    /**
	 * 转换类型参数: 当canvert为这个参数时，表示进行简体中文转换
	 */
	public static final int CONVERT_TO_SIMPLE_CHINESE = 0;
	/**
	 * 转换类型参数: 当canvert为这个参数时，表示进行繁体中文转换
	 */

	public static final int CONVERT_TO_TRADITIONAL_CHINESE = 1;
	/**
	 * 转换类型参数: 当canvert为这个参数时，默认不进行字符转换,表示原样输出
	 */
	public static final int DO_NOT_CONVERT = 2;

    /**
     * 避免非设计的科学计数，统一转成非科学计数的字符串。
     * @param number
     * @return number非科学计数的字符串
     */
    public static String bigDecimalToPlainString(BigDecimal number) {
        // 反射查找 toPlainString，找不到时退回 toString
        if(flag == 0) {
        	// The lookup runs only on the first call, keyed by that call's argument class, after
        	// which flag stays nonzero. number must not be null on that first call.
        	Class cls = number.getClass();
            try {
                method = cls.getMethod("toPlainString", null);
            } catch (SecurityException e) {
                method = null;
            } catch (NoSuchMethodException e) {
                method = null;
            }
        	++flag;
        }

        // toPlainString avoids exponent notation. For example, new BigDecimal("1E+3") gives "1000"
        // here, while toString would give "1E+3". Any reflection failure falls back to toString.
        if(method != null) {
            try {
                return (String)method.invoke(number, null);
            } catch (IllegalArgumentException e) {
                return number.toString();
            } catch (IllegalAccessException e) {
                return number.toString();
            } catch (InvocationTargetException e) {
                return number.toString();
            } 
        }
        
        return number.toString();
    }
    
    // 控件里面用来设置文本转换标志
	private static  int convertType = DO_NOT_CONVERT;

	/**
	 * 返回字符的转换标志： CONVERT_TO_SIMPLE_CHINESE ,CONVERT_TO_TRADITIONAL_CHINESE ,DO_NOT_CONVERT
	 *
	 */
	public static int getConvertType() {
		return convertType;
	}

	/**
	 * 设定字符的转换标志： CONVERT_TO_SIMPLE_CHINESE ,CONVERT_TO_TRADITIONAL_CHINESE ,DO_NOT_CONVERT
	 */
	public static void setConvertType(int type) {
		// Stores any int without checking it against the three constants. The value is static, so
		// it applies to every control that reads getConvertType.
		convertType = type;
	}
	/**
	 *
	 * 描述：投影到屏幕表面(模态窗口)
	 * @param comp
	 * @param refSys
	 */
	public static void projectToScreenSurface(Component comp, Container refSys){
	    // Moves comp onto the layered pane of a KDSkinRootPane. Nothing happens unless refSys's
	    // window is a RootPaneContainer whose root pane is a KDSkinRootPane.
	    Window window=SwingUtilities.getWindowAncestor(refSys);
        if (!(window instanceof RootPaneContainer))
        {
        	return;
        }

        JRootPane rootPane = ((RootPaneContainer)window).getRootPane();
        if (! (rootPane instanceof KDSkinRootPane))
        {
        	return;
        }
        KDSkinRootPane kdskinRootPane = (KDSkinRootPane) rootPane;
        Point p = comp.getLocation();

        // comp's current location is read as relative to refSys and converted into root-pane
        // coordinates. For example, (10,10) in a refSys sitting at (100,50) in the root pane
        // becomes (110,60).
        p = SwingUtilities.convertPoint(refSys, p, kdskinRootPane);
        // A parentless comp is added to the layered pane. When comp already has a parent it stays
        // there and only its bounds change, keeping its width and height.
        if (comp.getParent()==null)
        {
            kdskinRootPane.getLayeredPane().add(comp);
        }

        comp.setBounds(p.x, p.y, comp.getWidth(), comp.getHeight());
	}



    /**
     * <p>从图片文件中生成一个图片对象。
     *
     * <p>gif 图片没有帧频或帧频为0时，将每帧的帧频设为 time，使图片能够正常变动。
     *
     * @param sFile 图片文件全路径（包括后缀名）。
     * @param time 帧频
     * @return 生成的图片对象。
     */
	public static Image readImgFromFile(String sFile,short time) {
	    // Returns null when the path is null or the normalized file does not exist. Any exception
	    // while reading is logged and also yields null.
	    if(sFile != null && (new File(FilenameUtils.normalize(sFile))).exists()){
	        File img = new File(FilenameUtils.normalize(sFile));
	    	Image awtImg = null;
			try {
				//判断文件类型，针对以.gif为后缀的文件，进行流处理，否则按常规方法处理。
				if(sFile.substring(sFile.length() - 4).equalsIgnoreCase(".gif")) {
					//获取一个gif类型的读入流
					ImageReader irImgRead = ImageIO.getImageReadersByFormatName("gif").next();
					
					//为读入流设置数据源
					ImageInputStream firstIis = ImageIO.createImageInputStream(img);
					// The first stream is used only to read the first frame's metadata, which
					// decides whether the delays get rewritten.
					irImgRead.setInput(firstIis);
					
					//获取流中第一帧的图像元件
					IIOMetadata firstFrameMetadata = irImgRead.getImageMetadata(0);
					//创建一个默认的Toolkit 用以生成Image类型对象 
					Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
					// 定义输入源
					ImageInputStream ciis = ImageIO.createImageInputStream(img);
				  // The reader is pointed at a second stream that allows seeking backward, so
				  // getNumImages(true) can scan the whole file and frames can then be read by
				  // index.
				  irImgRead.setInput(ciis, false);
				  
				  // 读取GIF图像中的图片数
				  int frameCount = irImgRead.getNumImages(true);
				  // Only the first frame's delay is checked. A non-numeric value makes parseInt
				  // throw, which lands in the catch and returns null.
				  String delayTime = getDelayTime(firstFrameMetadata);
				  //找不到帧频标志位或帧频为0时，重写每一帧的帧频
				  if(delayTime == null || Integer.parseInt(delayTime) == 0) {
					//创建输出流写类ImageWriter
					ImageWriter iwImgWrit = ImageIO.getImageWriter(irImgRead);
					//定义一个缓存，用以储存输出流
					ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
					
					// Every frame is re-encoded into memory with the GIF writer matched to this
					// reader, copying its metadata tree with delayTime replaced by time.
					ImageOutputStream ios = ImageIO.createImageOutputStream(baoStream);
					//指定io实例
					iwImgWrit.setOutput(ios);
					//创建一个映像写入序列。    
					iwImgWrit.prepareWriteSequence(null);
					
					//遍历所有的图片帧
					for(int i = 0;i<irImgRead.getNumImages(true);i++) {
						//读出帧
						BufferedImage src = irImgRead.read(i);
						//获取帧元素
						IIOMetadata metadata = iwImgWrit.getDefaultImageMetadata(new ImageTypeSpecifier(src), null);
						//获取该帧头信息
						IIOMetadataNode root =  (IIOMetadataNode) irImgRead.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
						//设置头信息的帧频属性
						NodeList children = root.getChildNodes();  
			            for (int j = 0; j < children.getLength(); j++) {  
			                if (children.item(j).getNodeName().equals("GraphicControlExtension")) {  
			                    IIOMetadataNode gce = (IIOMetadataNode) children.item(j);  
			                    // Only the first GraphicControlExtension child is updated. A frame
			                    // without one keeps its metadata as read.
			                    gce.setAttribute("delayTime", Short.toString(time));  
			                    break;
			                }  
			            }  
			            //用修改后的节点树重新构筑帧元素
						metadata.setFromTree(metadata.getNativeMetadataFormatName(), root);  
						//创建一个包含数据帧以及图像缩略图的二维图片对象
					    IIOImage frame = new IIOImage(src, null, metadata);  
					    //写入流
					    iwImgWrit.writeToSequence(frame, iwImgWrit.getDefaultWriteParam());  
					} 
					iwImgWrit.endWriteSequence();
					ios.close();
					
					//判断图片是否是多帧图片
					if(frameCount > 1){
						// More than one frame uses Toolkit.createImage so the result can animate,
						// while a single frame is decoded into a static BufferedImage.
						awtImg = defaultToolkit.createImage(baoStream.toByteArray());
					}else{
						awtImg = ImageIO.read(new ByteArrayInputStream( baoStream.toByteArray()));
					}
				  }else{
					//判断图片是否是多帧图片
					if(frameCount > 1){
						// When the first frame already has a nonzero delay, the file is loaded
						// unchanged, again as an animatable Toolkit image for multi-frame files.
						awtImg = defaultToolkit.createImage(img.getAbsolutePath());
					}else{
						awtImg = ImageIO.read(img);
					}
				  }
				  firstIis.close();
				  ciis.close();
				  irImgRead.dispose();
			  }else { 
					// Other extensions go through ImageIO, which returns null when no registered
					// reader accepts the file.
					awtImg = ImageIO.read(ImageIO.createImageInputStream(img));
			  }
			} catch (Exception e) {
				log.error("err",e);
				awtImg = null;
			} 
	        return awtImg;
	    }else{
	        return null;
	    }

	}


	
	/**
	 * 获取帧频标志位
	 */
    private static String getDelayTime(IIOMetadata metadata) {  
        // Reads the delayTime attribute of the first GraphicControlExtension node in the native
        // GIF metadata tree, or returns null when there is no such node.
        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");  

        IIOMetadataNode gce = getGraphicControlExtensionNode(root);  
        if (gce != null) {  
            return gce.getAttribute("delayTime");  
        }  
        return null;  
    }

    /**
     * Searches only the root's direct children and returns the first node named
     * GraphicControlExtension.
     */
    private static IIOMetadataNode getGraphicControlExtensionNode(IIOMetadataNode root) {  
        NodeList nodes = root.getChildNodes();  
        for (int i = 0; i < nodes.getLength(); i++) {  
            if (nodes.item(i).getNodeName().equals("GraphicControlExtension")) {  
                return (IIOMetadataNode) nodes.item(i);  
            }  
        }  
        return null;  
    }
    /**
	 * @see CtrlSwingUtilities#readImgFromFile(String,short)
	 * @param sFile
	 * @param time
	 * @param saveFile 如果该值为空，或者该值对应的文件不存在，则自动创建
	 * @return
	 */
	public static Image readImgFromFile2(File sFile,short time,File saveFile) {
	    // Returns null for a null or missing file. Any exception during loading is logged and also
	    // yields null.
	    if(sFile != null && sFile.exists()){
	    	Image awtImg = null;
			try {
				String path = sFile.getAbsolutePath();
				// The extension is taken from the absolute path's last four characters, compared
				// case-insensitively.
				if(path.substring(path.length() - 4).equalsIgnoreCase(".gif")) {
					ImageInputStream gifInputStream = ImageIO.createImageInputStream(sFile);
					//修改帧频失败时直接按路径加载
					awtImg = setFrameForGif(gifInputStream,time,saveFile);
					// A null result from setFrameForGif means no output file could be created, so
					// the original file is loaded through the Toolkit unchanged.
					if (awtImg  == null ) {
						awtImg = Toolkit.getDefaultToolkit().createImage(path);
					}
				}else {
					awtImg = ImageIO.read(ImageIO.createImageInputStream(sFile));
			    }
				
			} catch (Exception e) {
				log.error("err",e);
				awtImg = null;
			} 
	        return awtImg;
	    }else{
	        return null;
	    }
	}
	/**
	 * 设置帧频，分块读写
	 * 
	 * @param gifInputStream
	 * @param time
	 * @return 无法创建临时文件时返回null
	 */
	private static Image setFrameForGif(ImageInputStream gifInputStream,short time,File saveFile) {
		// Copies the GIF stream into an output file in blocks of 65536 bytes, patching two bytes
		// after each 0x21 0xF9 byte pair. It then loads the copy and waits until it is fully
		// loaded.
		int blockSize = 65536;	//块大小
		Image image = null;
		ImageOutputStream outputStream = null;
		File tempFile = null;
		try {
			// A missing or null saveFile gets a fresh temporary file, while an existing saveFile
			// is overwritten.
			if (saveFile == null || (!saveFile.exists())) {
				tempFile = File.createTempFile("Temp",".gif");				
			}else {
				tempFile = saveFile;
			}
			outputStream = ImageIO.createImageOutputStream(tempFile);
			// Little-endian order on both streams matches the low-byte-first order in which the
			// patched value is written below.
			outputStream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			gifInputStream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			
			boolean isOver = false;	//文件是否读完
			long offset = 0;	//内容偏移量
			byte[] b;
			int size = 0;
			long start = System.currentTimeMillis();
			long length = gifInputStream.length();
			//标志位，是否刚读到0x21
			boolean isFirstSign = false;
			
			//以64K为单位进行处理
			while(true) {
				// Each block is 65536 bytes except the last. For example, a 150000-byte file is
				// read as 65536, 65536 and finally 18928 bytes, and that last block sets isOver.
				if(offset+blockSize>length) {
					size = (int)(length - offset);
					isOver = true;
				}else {
					size = blockSize;
				}
				b = new byte[size] ;
				gifInputStream.read(b,0,size);
				offset +=blockSize;
				//标志位，是否找到0x21 0xF9
				boolean isSign = false;
				int i = 0;
				while(true) {
					if(i<size) {
						// isFirstSign survives across blocks, so a 0x21 at the very end of one
						// block is still paired with a 0xF9 at the start of the next.
						if(isFirstSign) {
							if(b[i] == (byte)0xf9) {
								isSign = true;
							}else {
								isFirstSign = false;
							}
						}
						if(b[i] == (byte)0x21) {
							isFirstSign =true;
						}
						
						if (isSign) {
							// Patching needs i + 4 inside the block. The two bytes at offsets 3
							// and 4 after 0xF9 are rewritten only when both are zero, so nonzero
							// values are kept.
							if (i < size-4) {
								//不会到达块的尽头
								if(b[i+3] == (byte) 0x00 && b[i+4] == (byte) 0x00) {
									// time is split low byte first. For example, time 10 writes
									// 0x0A, 0x00 and time 300 writes 0x2C, 0x01.
									b[i+3] = (byte) (time >>> 0 & 0xFF);
									b[i+4] = (byte) (time >>> 8 & 0xFF);
								}
								isFirstSign = false;
								isSign = false;
								++i;
								continue;
							}else if (!isOver) {
								//会到达块的尽头,先将0x21之前的数据写到文件中，然后seek到0x21作为偏移值
								offset += i - 1 - size;
								outputStream.write(b,0,i-1);
								gifInputStream.seek(offset);
								break;
							}
						}else {
							++i;
							continue;
						}
						
					}
					// Reached once the whole block is scanned, or in the final block when a pair
					// is too close to the end, in which case the rest is copied without patching.
					outputStream.write(b,0,size);
					if (isOver) {
						// After the final block, the elapsed copy time in milliseconds is printed
						// to standard output.
						System.out.println("gif图片改变帧频使用时间：");
						System.out.print(System.currentTimeMillis()-start);
					}
					break;
				}
				if (isOver) {
					break;
				}
				
			}
		} catch (IOException e1) {
			log.error("err",e1);
		}finally {
			try {
				if (gifInputStream != null) {
					gifInputStream.close();
				}
			} catch (IOException e) {
				log.info("error", e);
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				log.info("error", e);
			}
		}
		
		// tempFile is null only when the temporary file could not be created, and the caller then
		// falls back to loading the original path.
		if(tempFile == null) {
			return null;
		}
		
		image = Toolkit.getDefaultToolkit().createImage(tempFile.getAbsolutePath());
		  // 实例化一个媒体跟踪器

		  MediaTracker tracker = new MediaTracker(new JPanel());
		  // 将Image载入媒体跟踪器
		  tracker.addImage(image, 0);
		  // wait 方法抛出InterruptedException 
		  try {
			// waitForID blocks until the image has finished loading, so the returned Image is
			// complete. An interrupt is logged and the image is returned anyway.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			 log.error("err",e);
		}
		return image	;		
	}
	/**
	 * 
	 * 描述：根据屏幕大小，对齐组件位置
	 * @param isHorizontal 水平方向
	 * @param isVertical 垂直方向
	 * @param own	
	 */
	public static void makeAlignBounds(boolean isHorizontal, boolean isVertical, Component own){
		
		// Centers own on the primary screen along each requested axis, clamps negative results to
		// 0 and keeps its width and height.
		Rectangle rc = new Rectangle(own.getBounds());
		
		Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();
		
		int x = 0;
		int y = 0;
		int width = sz.width;
		int height = sz.height;
		
		if( isHorizontal ) {
			// Example: a 1920-wide screen and an 800-wide component give x = 560, while a
			// 2000-wide component would give -40, clamped to 0.
			rc.x =  x + (width - rc.width)/2;
			if( rc.x<0 ) rc.x = 0;
		}
		
		if( isVertical   ) {
			rc.y =  y + (height- rc.height)/2;
			if( rc.y<0 ) rc.y = 0;
		}
		
		own.setBounds(rc);
	}

}
