/*
 * Shows the current remote directory as a list of sub-folders, each a DirectoryJLabel. A folder
 * gets a package icon and becomes acceptable as a project when one of its entries has ".pkg" in
 * its name. updateList queues UpdateListThread on the Swing event thread; it lists the
 * connection's working directory, sorts by name, possibly prepends "..", probes each sub-folder
 * with a second listing, replaces the list data and rewrites the path label. Clicks and a
 * right-click popup drive navigation, accept, rename, delete, new folder, refresh and cancel, and
 * each successful server change ends in another updateList. currentPath is updated by hand on each
 * cd and then replaced by the server's pwd on the next refresh.
 */
package alneZo;

import com.sshtools.j2ssh.sftp.SftpFile;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Server directory list that marks folders
 * containing a BlueJ package as projects
*/
public class ProjectJList extends SelectionJList {
    /**
     * A single shared ".." entry. Navigation code tests the selected label against it with ==, so
     * each refresh reuses this instance instead of building a new label with the same text. It
     * never has a package, so its popup always offers "Enter Folder".
     */
    DirectoryJLabel dotDot =
        new DirectoryJLabel("..", goUpIcon,
                            SwingConstants.LEFT, false);

    /**
     * @param parentClass reference to parent that contains objects
     * @param currentDir parameter to allow the label to be updated
     * @param acceptButton the button that is disabled until
     * a project is selected
    */
    public ProjectJList(SelectServerFolderDialog parentClass,
                        JLabel currentDir, JButton acceptButton) {
        super();
        // If ExtensionInformation cannot supply the connection or config, the exception is only
        // printed and construction continues without those fields being set here.
        try {
            ExtensionInformation extNfo = ExtensionInformation.getInstance();
            connection = extNfo.getConnection();
            extCfg = extNfo.getConfig();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        this.parent = parentClass;
        this.curDir = currentDir;
        this.acceptButton = acceptButton;
        // The starting path is taken from the label's text; the first refresh replaces it with the
        // server's pwd.
        currentPath = curDir.getText();
        setCellRenderer(new CustomCellRenderer());
        this.addMouseListener(new DirectoryMouseAdapter(this));
        // The first listing is only queued, so the list stays empty until the event thread runs
        // it.
        updateList();
    }
        public String getCurrentPath() {
        return currentPath;
    }

    /**
     * A list entry that is also the rendered cell: the renderer returns this label object itself.
     * containsPackage decides whether selecting the entry can enable the accept button and whether
     * a double click accepts instead of entering.
     */
    public class DirectoryJLabel extends JLabel {
        private boolean containsPackage = false;
        public final static boolean CONTAINS_PKG = true;

        DirectoryJLabel(String txt, Icon ico, int hAlign, boolean containsPkg) {
            super();
            containsPackage = containsPkg;
            this.setHorizontalAlignment(hAlign);
            this.setText(txt);
            if (ico != null)
                this.setIcon(ico);
        }

        public boolean hasPackage() {
            return containsPackage;
        }
    }

    public void updateList() {
        // invokeLater runs the refresh on the event thread after pending events, so callers return
        // before the list or currentPath change.
        SwingUtilities.invokeLater(new UpdateListThread(this));
    }

    private class UpdateListThread implements Runnable {
        JList list;

        /**
         * Inner class used to sort SftpFiles by file name
         */
        public class SftpFileComparator implements Comparator {
            /**
             * Uses String.compareTo, so ordering is case-sensitive, and "Zeta" sorts before
             * "alpha" because uppercase letters have lower code points.
             */
            public int compare(Object o1, Object o2) {
                SftpFile obj1 = (SftpFile) o1;
                SftpFile obj2 = (SftpFile) o2;
                return obj1.getFilename().compareTo(obj2.getFilename());
            }
        }

        public UpdateListThread(JList lst) {
            list = lst;
        }

        public void run() {
            System.out.println("*** UpdateListThread run() ***");
            // ls and pwd are read in the same pass, so currentPath ends each refresh as the path
            // the server reports, overriding the hand-made update from navigation.
            foundSftpFiles = connection.ls();
            currentPath = connection.pwd();
            // A null listing shows an error and returns early, leaving the previous list contents
            // and label as they were.
            if (foundSftpFiles == null) {
                ErrorWindow.display("No Files Found");
                return;
            }
            // Take found SftpFiles as new list
            SftpFile[] foundList = (SftpFile[]) foundSftpFiles.toArray(
                new SftpFile[foundSftpFiles.size()]);

            ArrayList filesToList = new ArrayList();
            // If use is an Instructor or home uptraversal is allowed
            // If not instructor and exampleDirs are not preventing
            // traversal, add the .. to enter parent directory
            // At the moment, dotdot is needed when
            // 1. When allowed go up from home
            // 2. When user traverses down into home from above home
            // 3. NOT when user is allowed in example directory area.
            if (extCfg.getAllowHomeUpTraversal()
                    || extCfg.getUserIsInstructor()
                    || !(currentPath.equals(connection.getRootDir())
                         || currentPath.equals(connection.getRootDir()
                         + extCfg.getStartDir())
                         || currentPath.equals(extCfg.getExampleDir()))) {
                filesToList.add(dotDot);
            }

            // Sort the found SftpFiles by name
            Arrays.sort(foundList, new SftpFileComparator());

            for (int i = 0; i < foundList.length; i++) {
                if (foundList[i].isDirectory()) {
                    // Skip every entry starting with a dot, including "." and ".."
                    if (!(foundList[i].getFilename().charAt(0) == '.')) {
                        boolean hasPackage = false;
                        String dirName = foundList[i].getFilename();
                        // Contents list is only used to decide
                        // if a package is contained inside
                        List contents = connection.ls(dirName);
                        if (contents != null) {
                            SftpFile[] contentsList =
                                (SftpFile[]) contents.toArray(
                                    new SftpFile[contents.size()]);
                            // search directory for packages and add it if one exists
                            for (int j = 0;  j < contentsList.length; j++) {
                                // Any entry whose name contains ".pkg" anywhere, such as
                                // "bluej.pkg" or "a.pkgx", marks the folder as a project. The loop
                                // keeps scanning after the first hit, which does not change the
                                // result.
                                if (contentsList[j].getFilename().indexOf(".pkg") != NO_SUBSTRING_FOUND) {
                                    hasPackage = true;
                                }
                            }
                            // Add either a folder or package
                            if (hasPackage) {
                                filesToList.add(new DirectoryJLabel(
                                                    dirName, packageIcon,
                                                    SwingConstants.LEFT, hasPackage));
                            } else {
                                filesToList.add(new DirectoryJLabel(
                                                    dirName, folderIcon,
                                                    SwingConstants.LEFT, hasPackage));
                            }
                        }
                    }
                }
            }
            // setListData installs a new model, and JList clears its selection when the model
            // changes, so nothing stays selected after a refresh.
            list.setListData(filesToList.toArray());
            updateLabel();
        }
    }

    /**
     * update the label to reflect the parent directory name
     * makes the label appear in reverse order where
     * the tail of the directory remains visible
    */
    private void updateLabel() {
        // When no label was supplied, currentPath is still tracked but nothing is displayed.
        if (curDir != null) {
            // Keeps at most the last 30 characters, then cuts to the first '/' so no partial
            // folder name shows. A 38-char "/aaaa/bbbbbbbbbb/cccccccccc/dddddddddd" becomes
            // "../cccccccccc/dddddddddd". A tail with no '/' is kept whole.
            String newLabel = currentPath.substring
                (Math.max((currentPath.length() - MAX_PATH_LENGTH), 0));
            newLabel = newLabel.substring(Math.max(newLabel.indexOf('/'), 0));
            // The ".." prefix is added even when the whole path fits, so a short path such as
            // "/home/u1" is shown as "../home/u1".
            newLabel = ("..").concat(newLabel);
            curDir.setText(newLabel);
        }
    }


    /**
     * Returns the model's own label rather than a shared component, so the selection colours are
     * written onto the stored labels at each paint. setOpaque(true) is needed for the background
     * colour to be drawn at all.
     */
    class CustomCellRenderer implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            JLabel component = (JLabel) value;
            component.setEnabled(list.isEnabled());
            component.setFont(list.getFont());

            if (isSelected) {
                component.setForeground(list.getSelectionForeground());
                component.setBackground(list.getSelectionBackground());
            } else {
                component.setForeground(list.getForeground());
                component.setBackground(list.getBackground());
            }

            component.setOpaque(true);
            return component;
        }
    }

    /**
     * The menu items are created once per adapter and get their listeners once, in the
     * constructor. showPopup builds a fresh popup each time and re-adds the same items, so
     * listeners never accumulate.
     */
    class DirectoryMouseAdapter extends MouseAdapter {
        private JList list;

        //right click menu
        final JMenuItem prjOpenMenuItem = new JMenuItem("Open Project");
        final JMenuItem dirOpenMenuItem = new JMenuItem("Enter Folder");
        final JMenuItem deleteMenuItem = new JMenuItem("Delete");
        final JMenuItem renameMenuItem = new JMenuItem("Rename");
        final JMenuItem refreshMenuItem = new JMenuItem("Refresh");
        final JMenuItem newDirMenuItem = new JMenuItem("New Folder");
        final JMenuItem abortMenuItem = new JMenuItem("Cancel Selection");

        public DirectoryMouseAdapter(JList l) {
            list = l;
            createPopupActionListeners();
        }

        /**
         * called by constructor, allows reuse of listeners
         */
        public void createPopupActionListeners() {
            abortMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        parent.cancelAction();
                    }
                });
            refreshMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        ProjectJList.this.updateList();
                    }
                });
            renameMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Every popup action reads dirList's selected value, which showPopup sets
                        // to the right-clicked entry before the menu appears.
                        DirectoryJLabel jp =
                            (DirectoryJLabel) dirList.getSelectedValue();
                        String selectedFolder = jp.getText();
                        int choice = JOptionPane.showConfirmDialog
                            (dirList, "Rename file '"
                             + selectedFolder + "'?",
                             "Rename File?",
                             JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.YES_OPTION) {
                            String newFilename = JOptionPane.showInputDialog
                                (dirList, "Enter new filename: ");
                            if (newFilename != null) {
                                // The list is refreshed only when the server reports the rename
                                // succeeded; a failed rename leaves the list unchanged without any
                                // message here.
                                if (connection.rename(selectedFolder, newFilename)) {
                                    updateList();
                                }
                            }
                        }
                    }
                });
            deleteMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        DirectoryJLabel jp =
                            (DirectoryJLabel) dirList.getSelectedValue();
                        String selectedFolder = jp.getText();
                        int choice = JOptionPane.showConfirmDialog
                            (dirList, "Delete '"
                             + selectedFolder + "'?",
                             "Delete File/Folder?",
                             JOptionPane.YES_NO_OPTION);
                        if (choice == JOptionPane.YES_OPTION) {
                            if (connection.remove(selectedFolder))
                                updateList();
                        }
                    }
                });
            newDirMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        System.out.println("New Folder Button Pressed");
                        // Folder creation is refused while inRootDir() is true. A cancelled dialog
                        // (null) or an empty name does nothing, and mkdir is not called for
                        // either.
                        if (!connection.inRootDir()) {
                            String newFolder =
                                JOptionPane.showInputDialog(
                                    "Please enter name for new directory");
                            if (newFolder != null && !newFolder.equals("")
                                && connection.mkdir(newFolder)) {
                                updateList();
                            }
                        } else {
                            ErrorWindow.display(
                                "Cannot create new folder in root directory.");
                        }
                    }
                });
            prjOpenMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        parent.okAction();
                    }
                });
            dirOpenMenuItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        DirectoryJLabel jp =
                            (DirectoryJLabel) dirList.getSelectedValue();
                        String selectedFolder = jp.getText();
                        System.out.println("Selected Folder: " + selectedFolder);
                        // Going up cuts currentPath at its last "/", so "/home/u1/lab" becomes
                        // "/home/u1". Going down appends "/" plus the name. In both cases the
                        // queued refresh then replaces the value with pwd.
                        if (jp == dotDot) {
                            if (connection.cd(selectedFolder)) {
                                currentPath = currentPath.substring(0,
                                                                    currentPath.lastIndexOf("/"));
                                updateList();
                            }
                        } else {
                            if (connection.cd(selectedFolder)) {
                                currentPath = currentPath.concat("/" + selectedFolder);
                                updateList();
                            }
                        }
                    }
                });
        }

        /**
         * The popup test runs on both press and release because platforms differ on which of the
         * two events reports isPopupTrigger.
         */
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopup(e);
        }

        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger())
                showPopup(e);
        }

        /**
         * locationToIndex returns the nearest cell, not -1, for a point below the last entry of a
         * non-empty list, so a click in empty space resolves to the last entry. It returns -1 only
         * when the list is empty.
         */
        private DirectoryJLabel getSelected(MouseEvent e) {
            int index = list.locationToIndex(e.getPoint());
            if (index == -1) return null;
            ListModel dlm = list.getModel();
            Object item = dlm.getElementAt(index);
            list.ensureIndexIsVisible(index);
            DirectoryJLabel jp = (DirectoryJLabel) item;
            return jp;
        }

        public void showPopup(MouseEvent e) {
            DirectoryJLabel jp = getSelected(e);
            if (jp == null) return;
            // create new menu
            JPopupMenu popup = new JPopupMenu();
            // select the jlabel
            dirList.setSelectedValue(jp, true);

            // Project folders get "Open Project", which accepts through okAction. Plain folders
            // and ".." get "Enter Folder".
            if (jp.hasPackage()) {
                popup.add(prjOpenMenuItem);
            } else {
                popup.add(dirOpenMenuItem);
            }
            popup.add(new JSeparator());
            popup.add(renameMenuItem);
            popup.add(deleteMenuItem);
            popup.add(refreshMenuItem);
            popup.add(new JSeparator());
            popup.add(newDirMenuItem);
            popup.add(new JSeparator());
            popup.add(abortMenuItem);
            popup.setLightWeightPopupEnabled(false);
            popup.show(dirList, e.getX(), e.getY());
            dirList.repaint();
        }

        /**
         * Only plain left clicks act. A double click first delivers an event with click count 1,
         * so the accept button is set for the entry before the count-2 event either accepts a
         * package folder or enters another folder, including "..". Click counts above 2 do
         * nothing.
         */
        public void mouseClicked(MouseEvent e) {
            DirectoryJLabel jp = getSelected(e);
            if (jp == null) return;
            String selectedFolder = jp.getText();
            int buttonClicked = e.getButton();

            // Do nothing if it is a right click (popup)
            if (buttonClicked == MouseEvent.BUTTON1 && !e.isPopupTrigger()) {
                switch (e.getClickCount()) {
                case 1:
                    if (jp != null) {
                        if (acceptButton != null) {
                            // only folders containing a package can be accepted
                            if (jp.hasPackage()) {
                                acceptButton.setEnabled(true);
                            } else {
                                acceptButton.setEnabled(false);
                            }
                        }
                    }
                    break;
                case 2:
                    if (jp != null) {
                        if (jp.hasPackage()) {
                            // Double click on a project accepts it
                            parent.okAction();
                        } else {
                            if (jp == dotDot) {
                                if (connection.cd(selectedFolder)) {
                                    currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                                    updateList();
                                }
                            } else {
                                if (connection.cd(selectedFolder)) {
                                    currentPath = currentPath.concat("/" + selectedFolder);
                                    updateList();
                                }
                            }
                        }
                    }
                    break;
                default: break;
                } // end case
            }
        }
    }
}
