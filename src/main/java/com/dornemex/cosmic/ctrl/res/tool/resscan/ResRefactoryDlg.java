/*
 * Implements a modal Swing dialog that turns the values from scanned CNItem entries into editable
 * resource rows, writes them out as properties resources, and rewrites the scanned source files.
 * showDlg derives a default output class path from the directory the scanned files share, fills
 * the shared MyTableModel through parseCNItem, and blocks until the dialog is hidden. Before
 * building or refactoring, the user can edit keys and English text, merge existing properties
 * files into the table, sort, search, and check for duplicate keys. The refactried and resBuiled
 * flags record which of the two final steps ran, and showDlg returns refactried to its caller.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.res.BaseResource;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * 功能:          资源重构界面
 * </p>
 */
public class ResRefactoryDlg extends JDialog {
    private static Logger logger = LogUtil.getLogger(ResRefactoryDlg.class);

    private static final long serialVersionUID = -8106850887529150742L;
    private String initialSelectionValue = "";
    /**
     * A single chooser is shared by the save and load handlers, so each dialog reopens in the
     * folder last used by either.
     */
    private JFileChooser jfc = new JFileChooser();
    // 代码是否被重构过
    private boolean refactried = false;
    // 资源文件是否被生成过
    private boolean resBuiled = false;

    /**
     * Backs the table and is the one place that holds rows. Every handler reads or changes rows
     * through it, so all edits, merges and sorts act on the same data.
     */
    private MyTableModel dm = new MyTableModel();
    // 是否进行值融合，false表示融合key！否则融合Value
    private boolean isValueUnite = false;
    /**
     * Holds the items passed to showDlg. The refactoring step later walks these to find the source
     * files it passes to CNScanner.reFile.
     */
    CNItem[] cis = null;

    /**
     * Passing true to the superclass makes the dialog modal. This is what lets showDlg block on
     * setVisible(true) and then return the result.
     */
    public ResRefactoryDlg(JFrame frame) {
        super(frame, true);
        try {
            // jbInit must run before init, because init sets the font on titledBorder1, and that
            // border only exists once jbInit has created it.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        // Enabling window events routes closing through the overridden processWindowEvent, so the
        // confirmation in onClose can run.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = new Dimension(800, 600);
        this.setSize(frameSize);
        this.setResizable(true);
        // Centres an 800x600 window on the screen and then shifts it 50 pixels right and 50 up. On
        // a 1920x1080 screen it lands at (610, 190).
        this.setLocation((screenSize.width - frameSize.width) / 2 + 50,
            (screenSize.height - frameSize.height) / 2 - 50);
        this.setTitle("资源重构");
        ResScanFrame.setFont(this);
        tblRes.getTableHeader().setFont(new Font("微软雅黑", Font.PLAIN, 15));
        titledBorder1.setTitleFont(new Font("微软雅黑", Font.PLAIN, 15));
        
        // This text stands until showDlg replaces it with a path derived from the scanned files.
        jtBosFile.setText("W:\\workspace\\ctrl\\Ctrl-Common\\src\\com.dornemex.cosmic.ctrl.common.tool.res.test.MyResource");
        
        tblRes.setModel(dm);
        tblRes.setRowHeight(25);
        // With auto-resize off, each column keeps the 120-pixel width set below, and the scroll
        // pane shows a horizontal bar when the columns are wider than the view.
        tblRes.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tblRes.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        int PW = 120;
        int columnCount = tblRes.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
            tblRes.getColumnModel().getColumn(i).setPreferredWidth(PW);
        }
        jmEdit.setMnemonic('E');
        jmFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
            InputEvent.CTRL_DOWN_MASK));
        jmFindNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

        this.setJMenuBar(jMenuBar1);
    }

    //Component initialization
    private void jbInit() throws Exception {
        // The border is created here, not where the field is declared, so it exists before jPanel1
        // and init use it.
        titledBorder1 = new TitledBorder("");
        this.getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jPanel2.setLayout(borderLayout3);
        jLabel1.setText("生成属性资源");
        jbRefactory.setText("重构代码");
        jbRefactory.addActionListener(new ResRefactoryDlg_jbRefactory_actionAdapter(this));
        
        jtBosFile.setPreferredSize(new Dimension(300, 25));
        jtBosFile.setText("");
        titledBorder1.setTitle("资源属性");

        jScrollPane1.setBorder(null);
        jPanel1.setBorder(titledBorder1);
        jbLoad.setText("融合资源文件...");
        jbLoad.addActionListener(new ResRefactoryDlg_jbLoad_actionAdapter(this));
        jbBuildRes.setActionCommand("");
        jbBuildRes.setText("生成资源");
        jbBuildRes.addActionListener(new ResRefactoryDlg_jbBuildRes_actionAdapter(this));

        jbSort.setText("按资源键排序");
        jbSort.addActionListener(new ResRefactoryDlg_jbSort_actionAdapter(this));

        jPanel6.setLayout(gridBagLayout1);
        jPanel8.setLayout(gridBagLayout3);

        jmEdit.setText("编辑");
        jmFind.setText("查找");
        jmFind.addActionListener(new ResRefactoryDlg_jmFind_actionAdapter(this));
        jmFindNext.setText("查找下一个");
        jmFindNext.addActionListener(new ResRefactoryDlg_jmFindNext_actionAdapter(this));

        jbCheck.setText("检测");
        jbCheck.addActionListener(new ResRefactoryDlg_jbCheck_actionAdapter(this));
        // 控件位置摆放
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jScrollPane1, BorderLayout.CENTER);
        jPanel1.add(jPanel8, BorderLayout.SOUTH);
        // jPanel8 holds the sort, merge and check buttons in grid columns 1 to 3. Only the check
        // button has weightx 1.0, so it takes all the spare width and the buttons stay packed to
        // the left.
        jPanel8.add(jbSort, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
            5, 5, 0), 0, 0));
        jPanel8.add(jbLoad, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
            5, 0), 0, 0));
        jPanel8.add(jbCheck, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
            0, 0), 0, 0));
        jScrollPane1.getViewport().add(tblRes, null);

        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(jPanel6, BorderLayout.NORTH);
        // jPanel6 places, in grid columns 0 to 3, the label, the output path field, the build
        // button and the refactor button. The field alone has weightx 1.0, so it stretches with
        // the dialog.
        jPanel6.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10,
            5, 5), 0, 0));
        jPanel6.add(jtBosFile, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
            5, 0), 0, 0));
        jPanel6.add(jbRefactory, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0,
            5, 10), 0, 0));
        jPanel6.add(jbBuildRes, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5),
            0, 0));
        // The west, east and north regions get panels that have no children.
        this.getContentPane().add(jPanel3, BorderLayout.WEST);
        this.getContentPane().add(jPanel4, BorderLayout.EAST);
        this.getContentPane().add(jPanel5, BorderLayout.NORTH);
        jMenuBar1.add(jmEdit);
        jmEdit.add(jmFind);
        jmEdit.add(jmFindNext);
    }

    //Overridden so closing the window asks for confirmation and then hides the dialog
    protected void processWindowEvent(WindowEvent e) {
        // A close request skips the superclass on purpose, so JDialog's default hide-on-close does
        // not run. The dialog is hidden only when onClose agrees; otherwise it stays open.
        if(e.getID() == WindowEvent.WINDOW_CLOSING) {
            if(onClose()) {
                setVisible(false);
            }
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * Returns true at once when both steps have run. Otherwise it asks the user and names the
     * missing steps. If neither step ran, the prompt starts with the resource message, then the
     * source message, then the question.
     */
    private boolean onClose() {
        if(refactried && resBuiled) {
            return true;
        }
        String info = ((resBuiled)?"":"资源文件尚未生成,")
                        +((refactried)?"":"源代码尚未重构,");
        if(JOptionPane.showConfirmDialog(this, info + "确定退出吗？", "关闭", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first repeated key in column 0, tells the user its 1-based row and
     * scrolls the table to it. An empty table passes. jbCheck_actionPerformed lists every
     * duplicate instead of stopping at the first.
     */
    private boolean checkResKey() {
        int dataSize = dm.data.size();
        Set keys = new HashSet(dataSize);
        for(int i = 0, n = dataSize; i < n; i++) {
            String key = (String) dm.getValueAt(i, 0);
            if(!keys.add(key)) {
                JOptionPane.showMessageDialog(this, "资源键重复：" + key + " row_num=" + (i+1) + "，不能重构。");
                tblRes.scrollRectToVisible(tblRes.getCellRect(i, 0, true));
                return false;
            }
        }
        return true;
    }

    /**
     * The path field holds the output class path, optionally followed by '#' and a lookup method.
     * For "C:\src\com.a.AResource#Foo.bar" this returns "C:\src\com.a.AResource". With no '#', it
     * returns the whole trimmed text.
     */
    private String getOutResFileString() {
        String text = jtBosFile.getText().trim();
        int hashIndex = text.indexOf('#');
        if(hashIndex != -1) {
            return text.substring(0, hashIndex);
        } else {
            return text;
        }
    }

    /**
     * Returns the text after the first '#', so "C:\src\com.a.AResource#Foo.bar" gives "Foo.bar".
     * It returns null when there is no '#', and the refactoring step then falls back to a
     * getString call on the output class.
     */
    private String getGetSpecialResMethodString() {
        String text = jtBosFile.getText().trim();
        int hashIndex = text.indexOf('#');
        if(hashIndex != -1) {
            return text.substring(hashIndex + 1);
        }
        return null;
    }

    void jbRefactory_actionPerformed(ActionEvent e) {
        // The prompt depends on whether resources were built in this session. Answering anything
        // but YES in either prompt leaves the files untouched.
        if(!resBuiled) {
            if(JOptionPane.showConfirmDialog(this, "[信息]资源属性文件尚未生成，确定重构代码吗？", "重构",JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
                return;
            }
        } else if(JOptionPane.showConfirmDialog(this, "确定开始重构代码吗？(请确保资源属性修改完毕、资源文件名定义正确)", "重构",JOptionPane.YES_NO_OPTION)
            != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // The button is disabled while files are processed, and the finally block enables it
            // again on both success and failure.
            this.jbRefactory.setEnabled(false);
            String outClass = getOutResFileString();
            // Keeps only the simple class name, so "C:\src\com.a.AResource" gives "AResource".
            int dot = outClass.lastIndexOf('.');
            if(dot != -1) {
                outClass = outClass.substring(dot + 1);
            }
            String addedImportClass = BaseResource.class.getName();
            String addedImportClass2 = null;
            String method = getGetSpecialResMethodString();
            // Without a '#' method, the second import is the text after the last slash once
            // backslashes become '/'. For "C:\src\com.a.AResource" that is "com.a.AResource", and
            // the call template becomes AResource.getString("${key}").
            if(method == null) {
                method = getOutResFileString();
                String buf = method.replace('\\', '/');
                addedImportClass2 = buf.substring(buf.lastIndexOf('/')+1);
                method = outClass + ".getString(\"${key}\")";
            } else {
                // With a method such as "Foo.bar", the import is everything before its last dot,
                // here "Foo". A method with no dot gives lastIndexOf -1, and substring then
                // throws, which ends in the catch below.
                dot = method.lastIndexOf('.');
                addedImportClass2 = method.substring(0, dot);
            }

            // l2map
            Map L2Map = dm.toL2Map();

            int count = cis.length;
            for(int i = 0; i < count; i++) {
                String file = cis[i].getFile();
                // Each file path is passed as both the input and the output argument, together
                // with the call template, the two imports and the value-to-key map.
                CNScanner.reFile(method, new String[]{addedImportClass, addedImportClass2}, file, file, L2Map);
            }
            // Setting the flag before hiding matters: hiding releases the blocked showDlg call,
            // which then returns true.
            refactried = true;
            JOptionPane.showMessageDialog(this, "重构完毕！", "重构", JOptionPane.INFORMATION_MESSAGE);
            this.hide();
            System.out.println("refactory complete, refresh selected node for rescan.");

        } catch(Exception ex) {
            System.out.println("[Error]");
            ex.printStackTrace();
        } finally {
            this.jbRefactory.setEnabled(true);
        }

    }

    public boolean showDlg(String rootPath, CNItem[] cnItems) {
        // Both flags are reset so each showing starts fresh. Because the dialog is modal, the
        // value returned at the end reflects only what happened during this showing.
        refactried = false;
        resBuiled = false;
        cis = cnItems;
        try {
            StringBuffer path = new StringBuffer();

            StringBuilder commonPath = new StringBuilder();
            // Finds the longest character prefix shared by every item's file path. For
            // "C:\src\com\a\b\X.java" and "C:\src\com\a\c\Y.java" that is "C:\src\com\a\".
            if(cnItems != null && cnItems.length > 0) {
                CNItem item = cnItems[0];
                char[] chars = item.getFile().toCharArray();
                boolean end = false;
                int n = chars.length;
                for(int i = 0; i < n; i++) {
                    char c = chars[i];

                    int m = cnItems.length;
                    for(int j = 0; j < m; j++) {
                        String buf = cnItems[j].getFile();
                        if(buf.length() < i+1 || buf.charAt(i) != c) {
                            end = true;
                            break;
                        }
                    }
                    if(end) {
                        break;
                    } else {
                        commonPath.append(c);
                    }
                }
                rootPath = commonPath.toString();
                // remove last separator
                if(rootPath.endsWith("\\")) {
                    rootPath = rootPath.substring(0, rootPath.length() - 1);
                }
                // 公共前缀可能止于某个文件名的中间，此时退回到上一级目录
                if(!item.getFile().startsWith(rootPath + '\\')) {
                    // If the prefix stops inside a name, it is cut back to the last backslash. For
                    // "C:\p\Ab.java" and "C:\p\Ac.java", the prefix "C:\p\A" becomes "C:\p".
                    rootPath = rootPath.substring(0, rootPath.lastIndexOf('\\'));
                }
                String buf;
                // Keeps the directory part up to and including the backslash before "com" and
                // turns the rest into a dotted package. "C:\src\com\a" becomes "C:\src\com.a".
                int comTagIndex = rootPath.indexOf("\\com\\");
                if(comTagIndex != -1) {
                    path.append(rootPath.substring(0,comTagIndex+1)).append(rootPath.substring(comTagIndex+1).replace('\\', '.'));
                } else {
                    path.append(rootPath);
                }
                buf = path.toString();
                // Takes the last package segment, or else the last directory name, capitalises its
                // first letter with a fixed locale, and appends "Resource". "C:\src\com.a" ends as
                // "C:\src\com.a.AResource".
                int upperPos = buf.lastIndexOf('.');
                if(upperPos == -1) {
                    upperPos = buf.lastIndexOf('\\');
                }
                buf = buf.substring(upperPos+1);
                buf = buf.substring(0,1).toUpperCase(Locale.ENGLISH) + buf.substring(1) + "Resource";
                path.append('.').append(buf);
            } else {
                path.append(rootPath).append("\\com.dornemex.cosmic.ctrl.common.tool.res.MyResource");
            }
            jtBosFile.setText(path.toString());

        } catch(Exception ex) {
        } // ignore exception

        if(cnItems != null) {
            parseCNItem(cnItems);
        }
        // For this modal dialog, the call blocks until the dialog is hidden, either by a confirmed
        // close or after a finished refactor.
        super.setVisible(true);
        return refactried;
    }
    /**
     * 对于每个资源，由一个字符串数组描述，这四个字符串分别为：
     * 0 res_Key(key), 1 zh_CN(value), 2 zh_TW(tValue), 3 en(eValue)
     * @param cnItems
     */
    private void parseCNItem(CNItem[] cnItems) {
        // Rows are rebuilt from scratch. Each distinct value becomes one row with a generated key
        // res_1, res_2 and so on, in order of first appearance, and "E" in the English column.
        // Repeated values in later items are skipped and use up no key number.
        dm.clear();
        Set keySet = new HashSet();
        int index = 0;
        int itemCount = cnItems.length;
        for(int cnIndex = 0; cnIndex < itemCount; cnIndex++) {
            int n = cnItems[cnIndex].getItemCount();
            for(int i = 0; i < n; i++) {
                ItemEntity ie = cnItems[cnIndex].getItem(i);
                if(!keySet.contains(ie.getValue())) {
                    keySet.add(ie.getValue());
                    dm.addRow(new String[]{"res_" + (++index), ie.getValue(), LocateCode.traditionalized(ie.getValue()), "E"});
                }
            }
        }
        // The model fires no change events, so the table is refreshed by hand after every change
        // to the rows.
        tblRes.updateUI();
    }

    // TableModel
    static class MyTableModel
        implements TableModel {
        String[] header = new String[] {"资源键", "简体中文", "繁體中文", "English"};
        List data = new ArrayList();
        /**
         * Maps each resource key to its English value. The merge uses it to carry English text
         * over onto matching keys.
         */
        public Map getL3Map() {
            int dataSize = data.size();
            Map resMap = new HashMap(dataSize);
            for(int i = 0, n = dataSize; i < n; i++) {
                String[] buf = (String[]) data.get(i);
                resMap.put(buf[0], buf[3]);
            }
            return resMap;
        }
        /**
         * Inverse lookup from simplified value to key. If two rows share a value, the later row
         * overwrites the earlier one.
         */
        public Map toL2Map() {
            int dataSize = data.size();
            Map resMap = new HashMap(dataSize);
            for(int i = 0, n = dataSize; i < n; i++) {
                String[] buf = (String[]) data.get(i);
                resMap.put(buf[1], buf[0]);
            }
            return resMap;
        }
        /**
         * Sorts the row list in place by the natural String order of the key. A null key would
         * throw NullPointerException.
         */
        public void sortByResKey() {
            Collections.sort(data, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return ((String[])o1)[0].compareTo(((String[])o2)[0]);
                }
            });
        }
        /**
         * { key = (String[]) value = { L3, L2, zh_TW } ...}
         */
        public Map toResMap() {
            int dataSize = data.size();
            Map resMap = new HashMap(dataSize);
            for(int i = 0, n = dataSize; i < n; i++) {
                String[] buf = (String[]) data.get(i);
                resMap.put(buf[0], new String[]{buf[3], buf[1], buf[2]});
            }
            return resMap;
        }
        /**
         * 按简体中文值查找行，更新该行的资源键、繁体与英文值。
         * @param L2
         * @param resKey
         * @param L1
         * @param L3
         */
        public boolean setValueByL2(String L2, String resKey, String L1, String L3) {
            for(int i = 0, n = data.size(); i < n; i++) {
                String[] buf = (String[]) data.get(i);
                if(L2.equals(buf[1])) {
                    buf[0] = resKey;
                    buf[2] = L1;
                    buf[3] = L3;
                    return true;
                }
            }
            return false;
        }
        public void clear() {
            data.clear();
        }
        public void addRow(String[] row) {
            data.add(row);
        }
        public int getColumnCount() {
            return header.length;
        }
        public int getRowCount() {
            return data.size();
        }
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // 只允许编辑资源键栏与英文栏
            return columnIndex == 0 || columnIndex == 3;
        }
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }
        public Object getValueAt(int rowIndex, int columnIndex) {
            return ((String[])data.get(rowIndex))[columnIndex];
        }
        /**
         * Stores into the shared row array, so edits reach all maps built from the model
         * afterwards.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            ((String[])data.get(rowIndex))[columnIndex] = (String) aValue;
        }
        public String getColumnName(int columnIndex) {
            return header[columnIndex];
        }
        public void addTableModelListener(TableModelListener l) {}
        public void removeTableModelListener(TableModelListener l) {}
    }

    /**
     * Writes one tab-separated line per row, in the order key, simplified, traditional, English,
     * to a user-chosen file. Any error is shown in a message box.
     */
    void jbSave_actionPerformed(ActionEvent e) {
        if(JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this) ) {
            File f = jfc.getSelectedFile();
            try {
                saveRes(f);
                JOptionPane.showMessageDialog(this, "保存完毕！");
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }
    }

    void jbLoad_actionPerformed(ActionEvent e) {
        // Turns the dotted class path back into a file path. It preselects the "_zh_CN.properties"
        // file if it exists, otherwise the plain ".properties" file, and otherwise leaves the
        // chooser's previous selection.
        String out = getOutResFileString().replace('.','\\');
        File defaultFile = new File(FilenameUtils.normalize(out+"_zh_CN.properties"));
        if(defaultFile.exists()) {
            jfc.setSelectedFile(defaultFile);
        } else {
            defaultFile = new File(FilenameUtils.normalize(out+".properties"));
            if(defaultFile.exists()) {
                jfc.setSelectedFile(defaultFile);
            }
        }
        if(JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this) ) {
            File f = jfc.getSelectedFile();
            try {
                mergeRes(f);
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }
    }

    private void saveRes(File f) throws Exception {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
            for(int i = 0, n = dm.data.size(); i < n; i++) {
                String[] row = (String[]) dm.data.get(i);
                bw.write(row[0]);
                bw.write('\t');
                bw.write(row[1]);
                bw.write('\t');
                bw.write(row[2]);
                bw.write('\t');
                // An empty English value is replaced by a single space, and the row itself is
                // changed, so the table shows the space afterwards.
                if(row[3].length() == 0) {
                    row[3] = " ";
                }
                bw.write(row[3]);
                bw.write('\n');
            }
            bw.flush();
        }
    }

    /**
     * Removes the language suffix to get the base name. "_zh_CN" and "_zh_TW" have the same
     * length, so one length serves both: "X_zh_TW.properties" gives "X". Any other name is treated
     * as a plain properties file, so "X.properties" gives "X".
     */
    private void mergeRes(File f) throws Exception {
        String proterties = f.getAbsolutePath();
        boolean mergeNormalPros = false;
        if(proterties.endsWith("_en.properties")) {
            proterties = proterties.substring(0, proterties.length() - "_en.properties".length());
        } else if(proterties.endsWith("_zh_CN.properties") || proterties.endsWith("_zh_TW.properties")) {
            proterties = proterties.substring(0, proterties.length() - "_zh_CN.properties".length());
        } else {
            mergeNormalPros = true;
            proterties = proterties.substring(0, proterties.length() - ".properties".length());
        }
        
        Map enMap = null;
        Map zhCnMap = null;
        Map zhTwMap = null;
        // For a plain file, simplified values come from the file itself. English is taken from the
        // current table row with the same key, or is "E" if there is none. Traditional text is
        // derived from the simplified value.
        if(mergeNormalPros) {
            // zhCnMap
            zhCnMap = loadProsMap(proterties, null);
            
            // enMap,zhTwMap
            enMap = new HashMap(zhCnMap.size());
            zhTwMap = new HashMap(zhCnMap.size());

            Map L3Map = dm.getL3Map();
            for(Iterator iter = zhCnMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                String eValue = (String) L3Map.get(key);
                enMap.put(key, (eValue == null)?"E":eValue);
                zhTwMap.put(key, LocateCode.traditionalized(value));
            }
        } else {
            // A missing language file yields an empty map, so the values for that language read as
            // null in the rows built below.
            enMap = loadProsMap(proterties, "en");
            zhCnMap = loadProsMap(proterties, "zh_CN");
            zhTwMap = loadProsMap(proterties, "zh_TW");
        }

        // 是否进行值融合，false表示融合key！否则融合Value
        if(isValueUnite) {
            System.out.println(ResRefactoryDlg.class + "进行值融合！");
            Map cnToKey = new HashMap(zhCnMap.size());
            for(Iterator it = zhCnMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                cnToKey.put(entry.getValue(), entry.getKey());
            }
            Map L2Map = dm.toL2Map();
            int addCount = 0;
            int editCount = 0;
            for(Iterator iter = cnToKey.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String cnValue = (String) entry.getKey();
                String resKey = (String) entry.getValue();
                if(L2Map.containsKey(cnValue)) {
                    dm.setValueByL2(cnValue, resKey, (String) zhTwMap.get(resKey), (String)enMap.get(resKey));
                    editCount++;
                } else {
                    dm.addRow(new String[]{resKey, cnValue, (String) zhTwMap.get(resKey), (String)enMap.get(resKey)});
                    addCount++;
                }
            }
            tblRes.updateUI();
            JOptionPane.showMessageDialog(this, "融合完毕("+(addCount+editCount)+")：\n    融合键="+editCount+"\n    加入键="+addCount, "融合资源文件", JOptionPane.INFORMATION_MESSAGE);
        } else {
            System.out.println(ResRefactoryDlg.class + "不进行值融合！");
            // L2Map is a snapshot taken before the loop. A row added during the loop is not
            // matched by a later entry, so two keys with the same new value each add a row.
            Map L2Map = dm.toL2Map();
            int addCount = 0;
            int editCount = 0;
            for(Iterator iter = zhCnMap.keySet().iterator(); iter.hasNext();) {
                String resKey = (String) iter.next();
                String cnValue = (String) zhCnMap.get(resKey);
                // A row whose simplified value matches is updated with the file's key, traditional
                // text and English text. Any other value is appended as a new row. The message
                // then reports both counts and their sum.
                if(L2Map.containsKey(cnValue)) {// 不进行值融合时，出现同L2的，用新融合的资源覆盖老资源！
                    dm.setValueByL2(cnValue, resKey, (String) zhTwMap.get(resKey), (String)enMap.get(resKey));
                    editCount++;
                } else {
                    dm.addRow(new String[]{resKey, cnValue, (String) zhTwMap.get(resKey), (String)enMap.get(resKey)});
                    addCount++;
                }
            }
            tblRes.updateUI();
            JOptionPane.showMessageDialog(this, "融合完毕("+(addCount+editCount)+")：\n    融合键="+editCount+"\n    加入键="+addCount, "融合资源文件", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Builds the file name from the base and the optional language. A null or empty lang means the
     * plain "base.properties". A missing file gives an empty map instead of an error.
     */
    private Map loadProsMap(String properties, String lang) throws Exception {
        String f = null;
        boolean noLang = false;
        if(lang == null || lang.length() == 0) {
            f = properties + ".properties";
            noLang = true;
        } else {
            f = properties + '_' + lang + ".properties";
        }
        if(!(new File(f)).exists()) {
            return new HashMap();
        }
        Properties ps = new Properties();
        try (InputStream is = new FileInputStream(f)) {
            ps.load(is);
        } catch (IOException e) {
            logger.error("", e);
            return ps;
        }
        if(noLang) {
            // 无语言后缀的属性文件按GBK重新解码
            Map map = new HashMap();
            for(Iterator iter = ps.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                try {
                    // Properties.load reads its stream as ISO-8859-1. Taking those bytes back out
                    // and decoding them as GBK recovers the Chinese text stored in a GBK-encoded
                    // plain file. Suffixed files are returned without this step.
                    map.put(key, new String(ps.getProperty(key).getBytes("ISO8859-1"), "GBK"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return map;
        }
        return ps;
    }

    void jbBuildRes_actionPerformed(ActionEvent e) {
        // Duplicate keys stop the build, because toResMap would keep only one row per key.
        if(!checkResKey()) {
            return;
        }
        try {
            String outRes = getOutResFileString();
            Map resMap = dm.toResMap();
            // The row map and the output class path go to the builder, which returns the path of
            // what it wrote. resBuiled is set only if this call does not throw.
            String path = CNScanner.buildProperties(resMap, outRes);
            resBuiled = true;
            String msg = "资源文件创建完毕，路径：" + path;
            System.out.println(msg);
            // Runs the Windows shell "start" command on the returned path with backslash
            // separators.
            Runtime.getRuntime().exec("cmd /c start " + path.replace('/', '\\'));
            JOptionPane.showMessageDialog(this, msg, "创建", JOptionPane.INFORMATION_MESSAGE);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),"创建", JOptionPane.ERROR_MESSAGE);
            System.out.println("[Error]");
            ex.printStackTrace();
        }
    }

    /**
     * With nothing selected, it searches all rows. Otherwise it searches the rows after the
     * selection and then wraps from the top through the selected row. With 10 rows and row 5
     * selected, it checks 6 to 9, then 0 to 5.
     */
    private void doSearchNext() {
        int i = tblRes.getSelectedRow();
        int total = tblRes.getRowCount();
        if(i == -1) {
            i = 0;
            _doSearchNext(0, total);
        } else if(!_doSearchNext(i + 1, total)){
            _doSearchNext(0, i+1);
        }
    }
        
    private boolean _doSearchNext(int fromIndex, int to) {
        // The search text is used as a regular expression. String.matches must match the whole
        // cell, so it is wrapped in ".*" on both sides. An invalid pattern throws
        // PatternSyntaxException.
        String keyPattern = ".*" + initialSelectionValue + ".*";
        TableModel tm = tblRes.getModel();
        for(int i = fromIndex; i < to; i++) {
            int columnCount = tm.getColumnCount();
            String v;
            for(int j = 0; j < columnCount; j++) {
                v = String.valueOf(tm.getValueAt(i, j));
                // Cells are checked row by row and left to right. The first match selects its row,
                // scrolls it into view and ends the search.
                if(v.matches(keyPattern)) {
                    tblRes.scrollRectToVisible(tblRes.getCellRect(i, j, true));
                    tblRes.setRowSelectionInterval(i, i);
                    return true;
                }
            }
        }
        return false;
    }

    void jbSort_actionPerformed(ActionEvent e) {
        ((MyTableModel)tblRes.getModel()).sortByResKey();
        tblRes.updateUI();
    }

    void jmFind_actionPerformed(ActionEvent e) {
        // The prompt is prefilled with the last pattern. Cancel or blank input keeps the old
        // pattern and does not search.
        String input = JOptionPane.showInputDialog(this, "请输入关键字(匹配正则表达式)：", initialSelectionValue);
        if(input != null && (input.trim()).length() > 0) {
            initialSelectionValue = input;
            doSearchNext();
        }
    }

    /**
     * Repeats the search with the stored pattern. If no search has run yet, the empty pattern
     * ".*.*" matches the first cell scanned.
     */
    void jmFindNext_actionPerformed(ActionEvent e) {
        doSearchNext();
    }

    /**
     * Reports the row count and every repeated key with its 1-based row number, and changes no
     * data.
     */
    void jbCheck_actionPerformed(ActionEvent e) {
        int dataSize = dm.data.size();
        Set keys = new HashSet(dataSize);
        StringBuilder info = new StringBuilder();
        info.append("资源记录＝").append(dataSize);
        for(int i = 0, n = dataSize; i < n; i++) {
            String key = (String) dm.getValueAt(i, 0);
            if(!keys.add(key)) {
                info.append("\n资源键重复：").append(key).append("  row_num=").append(i+1);
            }
        }
        info.append("\n==end==\n");
        JOptionPane.showMessageDialog(this, info.toString(), "检测", JOptionPane.INFORMATION_MESSAGE);
    }

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable tblRes = new JTable();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanel6 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField jtBosFile = new JTextField();
    JButton jbRefactory = new JButton();
    TitledBorder titledBorder1;
    JPanel jPanel8 = new JPanel();
    JButton jbLoad = new JButton();
    JButton jbBuildRes = new JButton();
    JButton jbSort = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jmEdit = new JMenu();
    JMenuItem jmFind = new JMenuItem();
    JMenuItem jmFindNext = new JMenuItem();
    JButton jbCheck = new JButton();
}

/**
 * Each adapter holds the dialog and forwards its ActionEvent to the package-private handler with
 * the matching name. jbInit registers one adapter per button or menu item.
 */
class ResRefactoryDlg_jbRefactory_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jbRefactory_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbRefactory_actionPerformed(e);
    }
}


/**
 * Forwards the merge button to jbLoad_actionPerformed.
 */
class ResRefactoryDlg_jbLoad_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jbLoad_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbLoad_actionPerformed(e);
    }
}


/**
 * Forwards the build button to jbBuildRes_actionPerformed.
 */
class ResRefactoryDlg_jbBuildRes_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jbBuildRes_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbBuildRes_actionPerformed(e);
    }
}


/**
 * Forwards the sort button to jbSort_actionPerformed.
 */
class ResRefactoryDlg_jbSort_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jbSort_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbSort_actionPerformed(e);
    }
}


/**
 * Forwards the Find menu item to jmFind_actionPerformed; the item is also reached with Ctrl+F.
 */
class ResRefactoryDlg_jmFind_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jmFind_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jmFind_actionPerformed(e);
    }
}


/**
 * Forwards the Find Next menu item to jmFindNext_actionPerformed; the item is also reached with
 * F3.
 */
class ResRefactoryDlg_jmFindNext_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jmFindNext_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jmFindNext_actionPerformed(e);
    }
}


/**
 * Forwards the check button to jbCheck_actionPerformed.
 */
class ResRefactoryDlg_jbCheck_actionAdapter
    implements ActionListener {
    private ResRefactoryDlg adaptee;
    ResRefactoryDlg_jbCheck_actionAdapter(ResRefactoryDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jbCheck_actionPerformed(e);
    }
}
