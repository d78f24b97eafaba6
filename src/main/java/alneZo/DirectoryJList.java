/*
 * Shows the subdirectories of the current SFTP directory as labelled rows and lets the user
 * navigate, open folders that hold a package, and create, rename or delete folders from a popup
 * menu. The constructor fetches the shared connection and configuration, then schedules a refresh;
 * each refresh lists the working directory, keeps only non-hidden directories in name order,
 * checks each one for a ".pkg" entry to pick its icon, and rebuilds both the list and the path
 * label. Mouse clicks and menu actions call cd, mkdir, rename or remove on the connection and then
 * schedule another refresh. currentPath is shared between the handlers and the refresh, which
 * resets it from pwd. The selection-based menu actions read dirList's selected value, which
 * showPopup sets first.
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
import javax.swing.ImageIcon;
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
 * DirectoryJList displays a list of directories on the server. 
 */
public class DirectoryJList extends SelectionJList {
	
	private Icon goUpIcon = new ImageIcon(getClass().getResource("/icons/goUpIcon.gif"));
	private Icon folderIcon = new ImageIcon(getClass().getResource("/icons/folderIcon.gif"));
	private Icon packageIcon = new ImageIcon(getClass().getResource("/icons/packageIcon.gif"));
	/**
	 * Single shared ".." row; the handlers recognise the parent-directory entry by identity with
	 * this instance, and it is never marked as holding a package.
	 */
	DirectoryJLabel dotDot = new DirectoryJLabel("..", goUpIcon, SwingConstants.LEFT, false);
	SftpConnection connection;
	JLabel curDir;
	/**
	 * Working directory path, seeded from the label text, replaced by connection.pwd() on every
	 * refresh and adjusted by the navigation handlers in between.
	 */
	String currentPath;
	JButton acceptButton;
	JList dirList;
	ConfigInfo extCfg;
	List foundSftpFiles;
	SelectServerFolderDialog parent;
	
	/**
	 * Call to create a new directory JList.
	 */
	public DirectoryJList(SelectServerFolderDialog parentClass, JLabel currentDir, JButton accButton) {
		
		super();
		dirList = this;
		// If the extension information is not ready, the exception is printed and connection and
		// extCfg stay null.
		try {
			ExtensionInformation extNfo = ExtensionInformation.getInstance();
			connection = extNfo.getConnection();
			extCfg = extNfo.getConfig();
		} catch (IllegalStateException e) { e.printStackTrace(); }
		parent = parentClass;
		curDir = currentDir;
		acceptButton = accButton;
		currentPath = curDir.getText();
		this.setCellRenderer(new CustomCellRenderer());
		this.addMouseListener(new DirectoryMouseAdapter(this));
		updateList();   // create the contents.      
	}
	
	public String getCurrentPath() {
		
		return currentPath;
	}
	
	/**
	 * DirectoryJLabel is a subclass of JLabel. It contains extra fields to support
	 * package objects. 
	 */
	public class DirectoryJLabel extends JLabel {
		
		public static final boolean CONTAINS_PKG = true;
		private boolean containsPackage = false;
		
		DirectoryJLabel(String txt, Icon ico, int hAlign, boolean containsPkg) {
			
			super();
			containsPackage = containsPkg;
			this.setHorizontalAlignment(hAlign);
			this.setText(txt);
			if ( ico != null ) {
				this.setIcon(ico);
			}
		}
		
		public boolean hasPackage() {
			
			return containsPackage;
		}
	}
	
	/**
	 * Instructs the DirectoryJList to execute a method to update the contents from
	 * the server.  
	 */
	public void updateList() {
		
		// The list is not rebuilt here: the work, including every server call, is queued to run on
		// the Swing event thread after pending events, so callers still see the old contents when
		// this returns.
		SwingUtilities.invokeLater(new UpdateListThread(this));
	}
	
	/**
	 * UpdateListThread populates the DirectoryJList with new contents from the server
	 */
	private class UpdateListThread implements Runnable {
		
		JList list;
		
		/**
		 * SftpFileComparator is used to sort the filenames in the DirectoryJList so that they can be 
		 * added in the correct order. 
		 */
		public class SftpFileComparator implements Comparator {
			
			// ** custom comparator for SftpFile objects. Returns in alphabetical order by filename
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
			// A currentPath set by a handler before scheduling this refresh is overwritten here by
			// the server's pwd.
			foundSftpFiles = connection.ls();
			currentPath = connection.pwd();
			// On a null listing an error dialog is shown and the list keeps its previous contents.
			if ( foundSftpFiles == null ) {
				ErrorWindow.display("No Files Found");
				return;
			}
			SftpFile foundList[] = (SftpFile[]) foundSftpFiles.toArray( new SftpFile[foundSftpFiles.size()] );
			ArrayList filesToList = new ArrayList();
			// The ".." row goes first and appears when up-traversal is allowed, for instructors,
			// or whenever the path is none of the root, the root plus the start directory, or the
			// example directory; a student at the root without up-traversal gets no "..".
			if ( extCfg.getAllowHomeUpTraversal() ||
				 extCfg.getUserIsInstructor() ||
				 (!currentPath.equals(connection.getRootDir()) &&
				  !currentPath.equals(connection.getRootDir()+extCfg.getStartDir()) &&
				  !currentPath.equals(extCfg.getExampleDir())) ) {
				filesToList.add(dotDot);
			}
			// Sorting before filtering keeps the surviving rows in name order.
			Arrays.sort(foundList, new SftpFileComparator());
			for (int i = 0; i < foundList.length; i++) {
				if (foundList[i].isDirectory()) {   // filter out non-directories
					if (foundList[i].getFilename().charAt(0) != '.') {   // filter out files that begin with '.'
						boolean hasPackage = false;
						String dirName = foundList[i].getFilename();
						// Each directory is listed again to look for an entry whose name contains
						// ".pkg" anywhere, so "a.pkg.bak" counts too; a directory whose listing
						// returns null is left out of the list entirely.
						List contents = connection.ls(dirName);
						if( contents != null ) {
							SftpFile contentsList[] = (SftpFile[]) contents.toArray( new SftpFile[contents.size()] );
							for (int j = 0; j < contentsList.length; j++) {
								if (contentsList[j].getFilename().indexOf(".pkg") != NO_SUBSTRING_FOUND) {
									hasPackage = true;
								}
							}
							if (hasPackage) {
								filesToList.add(new DirectoryJLabel(dirName, packageIcon, SwingConstants.LEFT, hasPackage));
							} else {
								filesToList.add(new DirectoryJLabel(dirName, folderIcon, SwingConstants.LEFT, hasPackage));
							}					
						}
					}
				}
			}
			// Replaces the whole model, which also clears any selection.
			list.setListData( filesToList.toArray() );
			updateLabel();
		}
	}
	
	/**
	 * Updates the current-directory label to show the tail of the current path.
	 */
	private void updateLabel() {
		
		if( curDir != null ) {
			// Keeps at most the last 30 characters, then cuts to the first '/', if any. For
			// "/a/bbbbbbbbbb/cccccccccc/dddddddddd" (35 chars) the tail is
			// "bbbbbbbb/cccccccccc/dddddddddd" and the label becomes "../cccccccccc/dddddddddd".
			String newLabel = currentPath.substring(Math.max(currentPath.length()-MAX_PATH_LENGTH,0));
			newLabel = newLabel.substring(Math.max(newLabel.indexOf('/'),0));
			// ".." is prepended even when nothing was cut, so "/home" becomes "../home".
			newLabel = "..".concat(newLabel);
			curDir.setText(newLabel);
		}   
	}
	
	/**
	 * CustomCellRenderer is used in the DirectoryJList. 
	 */
	class CustomCellRenderer implements ListCellRenderer {
		
		/* Return a component that has been configured to display the
		 * specified value.
		 */
		public Component getListCellRendererComponent(
										   JList list,
										   Object value, // value to display
										   int index, // cell index
										   boolean isSelected, // is the cell selected
										   boolean cellHasFocus) {
			// Each model element is itself a DirectoryJLabel, so the renderer restyles and returns
			// that same label; it is made opaque so the selection background actually paints.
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
	 * DirectoryMouseAdapter is used to listen for mouse events on DirectoryJLabels
	 */
	class DirectoryMouseAdapter extends MouseAdapter {
		
		private JList list; // the JList associated with this mouse listener
		
		/**
		 * Built once per adapter and reused; showPopup chooses which items to add each time.
		 */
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
		 * Called once, from the constructor; calling it again would attach duplicate listeners and
		 * run every action twice per click.
		 */
		public void createPopupActionListeners() {
			
			abortMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){ parent.cancelAction(); }
			});
			
			
			refreshMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){ updateList(); }
			});
			renameMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){		   	
					// Acts on the list's current selection, which showPopup sets to the
					// right-clicked row before the menu appears.
					DirectoryJLabel jp = (DirectoryJLabel)dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					
					// Confirm Rename
					int choice = JOptionPane.showConfirmDialog(dirList, "Rename file '" + selectedFolder + "'?", "Rename File?" , JOptionPane.OK_OPTION);
					// Proceeds only on an OK result and a non-null name (a cancelled input dialog
					// gives null); the list refreshes only when the connection reports success.
					if( choice == JOptionPane.OK_OPTION ) {
						String newFilename = JOptionPane.showInputDialog(dirList, "Enter new filename: ");
						if ( newFilename != null ) {
							// Rename Directory
							if ( connection.rename(selectedFolder,newFilename) ) {
								updateList(); // update the dir list
							}
						}
					}
				}
			});
			deleteMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){
					DirectoryJLabel jp = (DirectoryJLabel)dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					
					// Confirm Delete
					int choice = JOptionPane.showConfirmDialog(dirList, "Delete file '" + selectedFolder + "'?", "Delete File?" , JOptionPane.OK_OPTION);
					if( choice == JOptionPane.OK_OPTION ) {
						// Delete Directory
						if ( connection.remove(selectedFolder) ) {
							updateList(); // update the dir list
						}
					}
				}
			});
			
			newDirMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					
					System.out.println("New Folder Button Pressed");
					// Creation is refused while the connection reports being in the root
					// directory; an empty or cancelled name does nothing.
					if ( !connection.inRootDir() ) {
						String newFolder = JOptionPane.showInputDialog("Please enter name for new directory");
						if( newFolder != null && !newFolder.equals("") ) { // only mkdir() if filename is valid
							if ( connection.mkdir(newFolder) ) {
								updateList(); // update the dir list
							}
						}
					} else {
						ErrorWindow.display("Cannot create new folder in root directory.");
					}
				}
			});
			prjOpenMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){ parent.okAction(); }
			});
			dirOpenMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent event){
					DirectoryJLabel jp = (DirectoryJLabel)dirList.getSelectedValue();
					String selectedFolder = jp.getText();
					System.out.println("Selected Folder: "+selectedFolder);
					// Identity check against the shared ".." label; after cd(".."), currentPath is
					// trimmed at its last '/', so "/home/u/a" becomes "/home/u", while entering
					// folder "b" gives "/home/u/a/b".
					if( jp == dotDot ) {
						if ( connection.cd(selectedFolder) ) {
							// go to parent directory
							currentPath = currentPath.substring(0,currentPath.lastIndexOf("/"));
							updateList(); // update the dir list 					
						}
					} else {
						if ( connection.cd(selectedFolder) ) {
							currentPath = currentPath.concat("/"+selectedFolder);
							updateList(); // update the dir list 					
						}
					}
				}
			});
		}
		
		/**
		 * Checked on both press and release because platforms differ in which of the two reports
		 * the popup trigger.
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
		 * locationToIndex returns the nearest row, so a click below the last item picks that item;
		 * -1 comes back only for an empty list. The row is also scrolled into view.
		 */
		private DirectoryJLabel getSelected(MouseEvent e) {
			
			int index = list.locationToIndex(e.getPoint());
			if ( index == -1 ) return null;
			ListModel dlm = list.getModel();
			Object item = dlm.getElementAt(index);
			list.ensureIndexIsVisible(index);
			DirectoryJLabel jp = (DirectoryJLabel) item;
			return jp;
		}
		
		/**
		 * Selects the row first so the menu actions, which read dirList's selection, work on it;
		 * package folders get "Open Project" instead of "Enter Folder".
		 */
		public void showPopup(MouseEvent e) {
			
			DirectoryJLabel jp = getSelected(e);
			if ( jp == null ) return;
			JPopupMenu popup = new JPopupMenu();
			dirList.setSelectedValue(jp,true);
			if ( jp.hasPackage() ) { // *.pkg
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
			// Forces a heavyweight popup window.
			popup.setLightWeightPopupEnabled(false);
			popup.show(dirList, e.getX(), e.getY());
			dirList.repaint();
		}
		
		public void mouseClicked(MouseEvent e) {
			
			DirectoryJLabel jp = getSelected(e);
			if ( jp == null ) return;
			String selectedFolder = jp.getText();
			int buttonClicked = e.getButton();
			
			// Right clicks are not handled here; they reach the popup through mousePressed and
			// mouseReleased.
			if ( buttonClicked != MouseEvent.BUTTON1 ) // only left-click events
				return;
			
			boolean isPopUp = e.isPopupTrigger();
			if ( isPopUp == false ) {
				// A single click enables the accept button only for package folders; a double
				// click opens a package through the parent dialog, or otherwise changes directory
				// exactly as "Enter Folder" does.
				switch(e.getClickCount()) {
					
					case 1:
						if ( jp != null ) {
							if( acceptButton != null ) {
								if ( jp.hasPackage() ) {
									acceptButton.setEnabled(true);
								} else {
									acceptButton.setEnabled(false);
								}
							}
						}
						break;
					case 2:
						if ( jp != null ) {
							if ( jp.hasPackage() ) {
								parent.okAction();
							} else if( jp == dotDot ) {
								if ( connection.cd(selectedFolder) ) {
									// go to parent directory
									currentPath = currentPath.substring(0,currentPath.lastIndexOf("/"));
									updateList(); // update the dir list 					
								}
							} else {
								if ( connection.cd(selectedFolder) ) {
									currentPath = currentPath.concat("/"+selectedFolder);
									updateList(); // update the dir list 					
								}
							}
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
