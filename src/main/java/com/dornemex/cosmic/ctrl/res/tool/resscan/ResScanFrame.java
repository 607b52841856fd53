/*
 * Command-line start of the resource tool. It scans the given folder with CNScanner, prints how
 * many files hold Chinese literals, and runs ResRefactoryDlg on the Swing event thread, waiting
 * for it to finish before exiting. setFont applies one font to a whole component tree.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Start of the resource refactoring tool: scans the Java sources under the folder given as
 * argument for Chinese string literals and opens ResRefactoryDlg on them.
 */
public class ResScanFrame {
    /**
     * A font requested by a family name that is missing falls back to a default font.
     */
    private static final Font FONT = new Font("微软雅黑", Font.PLAIN, 15);

    public static void main(String[] args) throws Exception {
        if(args.length != 1) {
            System.out.println("usage: ResScanFrame <source folder>");
            return;
        }
        File root = new File(args[0]).getAbsoluteFile();
        List items = new ArrayList();
        CNScanner.scan(root, items);
        // The raw list holds only CNItem objects, since scan adds nothing else.
        CNItem[] cis = (CNItem[]) items.toArray(new CNItem[items.size()]);
        System.out.println(cis.length + " file(s) with Chinese literals under " + root);
        SwingUtilities.invokeAndWait(() -> {
            ResRefactoryDlg dlg = new ResRefactoryDlg(null);
            dlg.showDlg(root.getPath(), cis);
            dlg.dispose();
        });
        // Exiting ends the process even if Swing threads are still alive after the dialog returns.
        System.exit(0);
    }

    /** Gives the container and everything in it the tool's font. */
    public static void setFont(Container c) {
        c.setFont(FONT);
        Component[] children = c.getComponents();
        for(int i = 0; i < children.length; i++) {
            // Containers recurse and set their own font at the start of the call; every Swing
            // component is a Container, so the else branch covers only plain AWT components.
            if(children[i] instanceof Container) {
                setFont((Container) children[i]);
            } else {
                children[i].setFont(FONT);
            }
        }
    }
}
