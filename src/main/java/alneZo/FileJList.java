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
 * This is a JList that handles the display of files on a remote server.
 */
public class FileJList extends SelectionJList {

	/**
	 * This single instance is matched by identity (jp == dotDot) in the click and menu handlers,
	 * so it must not be replaced by a new label on each refresh.
	 */
	FileJLabel dotDot = new FileJLabel("..", goUpIcon, SwingConstants.LEFT,
			true);

	public FileJList(SelectSingleFileDialog parentClass, JLabel currentDir,
			JButton accButton) {
		super();
		try {
			ExtensionInformation extNfo = ExtensionInformation.getInstance();
			connection = extNfo.getConnection();
			extCfg = extNfo.getConfig();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		parent = parentClass;
		curDir = currentDir;
		acceptButton = accButton;
		// Seeds currentPath from the label text; the first refresh then overwrites it with the
		// server's working directory.
		currentPath = curDir.getText();
		setCellRenderer(new CustomCellRenderer());
		addMouseListener(new DirectoryMouseAdapter(this));
		// The refresh is only queued, so the list is still empty when the constructor returns.
		updateList();
	}

	/**
	 * @return The current path.
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * This is used to print out the names of different directory entries.
	 */
	public class FileJLabel extends JLabel {
		/**
		 * If isFolder is set to true, this label represents a folder.
		 */
		public static final boolean IS_FOLDER = true;

		private boolean isFolder = false;

		/**
		 * FileJLabel constructor for a FileJLabel that contains a icon, text,
		 * and an alignment.
		 * 
		 * @param txt
		 *            The String to display.
		 * @param ico
		 *            The Icon to show next to the text.
		 * @param hAlign
		 *            The horizontal location of the value and icon.
		 * @param isFolder
		 *            Is this FileJLabel representing a folder in the list.
		 */
		FileJLabel(String txt, Icon ico, int hAlign, boolean isFolder) {
			super();
			this.isFolder = isFolder;
			this.setHorizontalAlignment(hAlign);
			this.setText(txt);
			if (ico != null) {
				this.setIcon(ico);
			}
		}

		/**
		 * Is this FileJLabel representing a folder in the list.
		 */
		public boolean isFolderLabel() {
			return isFolder;
		}
	}

	/**
	 * Refresh the list of directories/files in the display. This method starts
	 * a new UpdateListThread and invokes it later.
	 */
	public void updateList() {
		// The task runs on the Swing event thread, so the remote ls and pwd calls happen there.
		// Callers get no signal when it has finished.
		SwingUtilities.invokeLater(new UpdateListThread(this));
	}

	/**
	 * Creates a list of files to display in the FileJlist, and then set the
	 * label that displays the current directory.
	 */
	private class UpdateListThread implements Runnable {
		JList list;

		// Compares SftpFiles by their file names.
		public class SftpFileComparator implements Comparator {
			/**
			 * Plain String order is case-sensitive, so "Zoo" sorts before "apple".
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
			// currentPath always ends up as the server's pwd, whatever the handlers built up
			// locally.
			foundSftpFiles = connection.ls();
			currentPath = connection.pwd();

			// On a failed listing the old list data and label stay as they were.
			if (foundSftpFiles == null) {
				ErrorWindow.display("No Files Found");
				return;
			}

			// Convert the ArrayList to an Array.
			SftpFile[] foundList = (SftpFile[]) foundSftpFiles
					.toArray(new SftpFile[foundSftpFiles.size()]);

			ArrayList filesToList = new ArrayList();

			/*
			 * Add '..' if traversal above home is allowed, if the current user
			 * is an instructor, or if the current directory is neither the root
			 * directory, the start directory below the root, nor the example
			 * directory.
			 */
			if (extCfg.getAllowHomeUpTraversal()
					|| extCfg.getUserIsInstructor()
					|| (!currentPath.equals(connection.getRootDir())
							&& !currentPath
									.equals(connection.getRootDir()
											+ extCfg.getStartDir()) && !currentPath
								.equals(extCfg.getExampleDir()))) {
				filesToList.add(dotDot);
			}
			// Sort the files so the are in alphabetical order.
			Arrays.sort(foundList, new SftpFileComparator());

			// Add every file and every directory not starting with '.' to the
			// filesToList, each with its matching icon.
			for (int i = 0; i < foundList.length; i++) {
				String dirName = foundList[i].getFilename();
				if (foundList[i].isDirectory()
						&& foundList[i].getFilename().charAt(0) != '.') {
					filesToList.add(new FileJLabel(dirName, folderIcon,
							SwingConstants.LEFT, FileJLabel.IS_FOLDER));
				} else {
					if (!foundList[i].isDirectory()) {
						filesToList.add(new FileJLabel(dirName, fileIcon,
								SwingConstants.LEFT, false));
					}
				}
			}

			// Populate the displayed items with the sorted, enhanced array.
			list.setListData(filesToList.toArray());

			// Finally, update the label at the top of the directory list.
			updateLabel();
		}
	}

	/**
	 * Change the displayed currently open directory. Only the last 30
	 * characters of the path are considered, shown from the first '/' among
	 * them (whole when there is none) and prefixed with "..".
	 */
	private void updateLabel() {
		// Example: "/home/students/projects/lab1/src" (32 chars) keeps
		// "me/students/projects/lab1/src", cuts to "/students/projects/lab1/src", and shows
		// "../students/projects/lab1/src". A path of 30 chars or less is kept whole but still gets
		// the ".." prefix.
		if (curDir != null) {
			String newLabel = currentPath.substring(Math.max(currentPath
					.length() - MAX_PATH_LENGTH, 0));
			newLabel = newLabel.substring(Math.max(newLabel.indexOf('/'), 0));
			newLabel = ".." + newLabel;
			curDir.setText(newLabel);
		}
	}

	/**
	 * Helper method to simply help with rendering and the enablement settings.
	 */
	class CustomCellRenderer implements ListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The list items are themselves the JLabels that get painted, so every item must be a
			// JLabel. The colours set here stay on the item between paints.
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
			// A JLabel is transparent by default, so without this the background colour set above
			// would not be painted.
			component.setOpaque(true);
			return component;
		}
	}

	/**
	 * The menu items and their listeners are created once per adapter and reused by every popup,
	 * so listeners do not pile up.
	 */
	class DirectoryMouseAdapter extends MouseAdapter {
		private JList list;
		final JMenuItem prjImportItem = new JMenuItem("Import File");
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
		 * Create the ActionListeners for the different popup menu items.
		 */
		public void createPopupActionListeners() {

			abortMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					parent.cancelAction();
				}
			});

			refreshMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					updateList();
				}
			});

			renameMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Acts on the entry showPopup selected. The label text is passed to the server
					// as a name relative to the current directory.
					FileJLabel jp = (FileJLabel) dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					int choice = JOptionPane.showConfirmDialog(dirList,
							"Rename file '" + selectedFolder + "'?", "Rename File?",
							JOptionPane.YES_NO_OPTION);

					if (choice == JOptionPane.YES_OPTION) {
						String newFilename = JOptionPane.showInputDialog(
								dirList, "Enter new filename: ");
						// A cancelled input dialog returns null and leaves the file alone. The
						// list only refreshes when the server reports success.
						if (newFilename != null
								&& connection
										.rename(selectedFolder, newFilename)) {
							updateList();
						}
					}
				}
			});

			deleteMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					FileJLabel jp = (FileJLabel) dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					int choice = JOptionPane.showConfirmDialog(dirList,
							"Delete '" + selectedFolder + "'?", "Delete File/Folder?",
							JOptionPane.YES_NO_OPTION);

					if (choice == JOptionPane.YES_OPTION) {
						if (connection.remove(selectedFolder)) {
							updateList();
						}
					}
				}
			});

			// Cannot create directory at the root.
			newDirMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					System.out.println("New Folder Button Pressed");
					// Creating a folder is refused while the connection reports being in the root
					// directory.
					if (!connection.inRootDir()) {
						String newFolder = JOptionPane
								.showInputDialog("Please enter name for new directory");

						// If name is invalid, user cancelled the operation.
						if (newFolder != null && !newFolder.equals("")) {
							if (connection.mkdir(newFolder)) {
								updateList();
							}
						}
					} else {
						ErrorWindow
								.display("Cannot create new folder in root directory.");
					}
				}
			});

			prjImportItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					parent.okAction();
				}
			});

			dirOpenMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Get the selected item from the JList
					FileJLabel jp = (FileJLabel) dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					System.out.println("Selected Folder: " + selectedFolder);

					// If the '..' (dotdot) was clicked, try to go up one
					// directory.
					if (jp == dotDot) {

						// The label text ".." is sent to cd. On success the last segment is
						// trimmed locally, e.g. "/a/b" becomes "/a", though the refresh then
						// resets currentPath from pwd.
						if (connection.cd(selectedFolder)) {

							currentPath = currentPath.substring(0, currentPath
									.lastIndexOf("/"));
							updateList();
						}

						// Otherwise add the selected folder to the path
						// and get new list.
					} else if (jp.isFolderLabel()) {
						// Example: "/a" plus folder "lab1" gives "/a/lab1".
						if (connection.cd(selectedFolder)) {
							currentPath = currentPath.concat("/" + selectedFolder);
							updateList();
						}
					}
				}
			});
		}

		/**
		 * The popup trigger is checked on both press and release, because platforms differ on
		 * which event carries it.
		 */
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		/**
		 * Returns the item under the mouse and scrolls it into view.
		 */
		private FileJLabel getSelected(MouseEvent e) {
			// locationToIndex returns the nearest item, so a click below the last entry acts on
			// the last entry.
			int index = list.locationToIndex(e.getPoint());
			if (index == -1) return null;
			ListModel dlm = list.getModel();
			Object item = dlm.getElementAt(index);
			list.ensureIndexIsVisible(index);
			FileJLabel jp = (FileJLabel) item;
			return jp;
		}

		/**
		 * Display the popup menu.
		 */
		public void showPopup(MouseEvent e) {

			FileJLabel jp = getSelected(e);
			if (jp == null) return;
			JPopupMenu popup = new JPopupMenu();
			// The entry under the mouse is selected first, because the menu actions read dirList's
			// selection, not the clicked point.
			dirList.setSelectedValue(jp, true);

			// Folders, including '..', offer Enter Folder. Files offer Import instead.
			if (jp.isFolderLabel()) {
				popup.add(dirOpenMenuItem);
			} else {
				popup.add(prjImportItem);
			}

			popup.add(new JSeparator());
			popup.add(renameMenuItem);
			popup.add(deleteMenuItem);
			popup.add(refreshMenuItem);
			popup.add(new JSeparator());
			popup.add(newDirMenuItem);
			popup.add(new JSeparator());
			popup.add(abortMenuItem);

			// Forces a heavyweight popup window, so the menu can appear over heavyweight
			// components.
			popup.setLightWeightPopupEnabled(false);
			popup.show(dirList, e.getX(), e.getY());
			dirList.repaint();
		}

		public void mouseClicked(MouseEvent e) {
			FileJLabel jp = getSelected(e);
			if (jp == null) return;
			String selectedFolder = jp.getText();
			int buttonClicked = e.getButton();

			// Popup-trigger clicks are left to showPopup.
			if (buttonClicked == MouseEvent.BUTTON1 && !e.isPopupTrigger()) {

				switch (e.getClickCount()) {

				// The accept button is only enabled while a file, not a folder, is chosen.
				case 1: // click
					if (jp != null) {
						if (!jp.isFolderLabel()) {
							acceptButton.setEnabled(true);
						} else {
							acceptButton.setEnabled(false);
						}
					}
					break;

				case 2: // double click
					if (jp != null) {

						// If it's the '..' (dotdot), try to go up one
						// directory.
						if (jp == dotDot) {

							if (connection.cd(selectedFolder)) {
								currentPath = currentPath.substring(0,
										currentPath.lastIndexOf("/"));
								updateList();
							}

						} else if (jp.isFolderLabel()) {
							if (connection.cd(selectedFolder)) {
								currentPath = currentPath.concat("/" + selectedFolder);
								updateList();
							}
						} else {
							// Double-clicking a file does the same as the Import File menu item.
							parent.okAction();
						}
					}
					break;
				}
			}
		}
	}
}
