/*
 * Abstract file list shown inside SelectionDialog's scroll pane; subclasses fill it from the
 * shared SftpConnection, and the dialog calls updateList after each directory change.
 */
package alneZo;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

public abstract class SelectionJList extends JList {

	public final static int NO_SUBSTRING_FOUND = -1;
	public final static int MAX_PATH_LENGTH = 30;
	
	protected Icon goUpIcon = new ImageIcon(this.getClass().getResource("/icons/goUpIcon.gif"));
	protected Icon folderIcon = new ImageIcon(this.getClass().getResource("/icons/folderIcon.gif"));
	protected Icon packageIcon = new ImageIcon(this.getClass().getResource("/icons/packageIcon.gif"));
	protected Icon fileIcon = new ImageIcon(this.getClass().getResource("/icons/fileIcon.gif"));
	protected SftpConnection connection;
	
	protected JLabel curDir;
	protected String currentPath;
	protected JButton acceptButton;
	/**
	 * Holds a reference to this same list.
	 */
	protected JList dirList = this;

	protected ConfigInfo extCfg;
	protected List foundSftpFiles;
	protected SelectionDialog parent;
	
	/**
	 * Called by SelectionDialog after a successful cd, mkdir or cdRoot, so it must reload the
	 * listing for the connection's current directory.
	 */
	public abstract void updateList();
	
	public abstract String getCurrentPath();
}
