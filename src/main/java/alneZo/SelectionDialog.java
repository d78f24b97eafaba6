package alneZo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class SelectionDialog {

	
	public static final boolean ENABLE_SELECTION_FILTER = true;

	
	protected final int FILE_DIALOG_WIDTH = 400;
	protected final int FILE_DIALOG_HEIGHT = 400;
	
	protected final int BUTTON_PANE_HEIGHT = 70;
	protected final int LOCATION_LABEL_HGT = 5;
	
	protected final int SCROLL_PANE_WIDTH = FILE_DIALOG_WIDTH;
	/**
	 * 400 - (70 + 5) = 325 pixels left for the file list.
	 */
	protected final int SCROLL_PANE_HEIGHT = FILE_DIALOG_HEIGHT - (BUTTON_PANE_HEIGHT + LOCATION_LABEL_HGT);
	
	protected final int ICON_WIDTH = 20;
	protected final int ICON_HEIGHT = 20;
	protected final Dimension iconSize = new Dimension(ICON_WIDTH, ICON_HEIGHT);
	
	boolean useSelectionFilter = ENABLE_SELECTION_FILTER;
	
	protected Icon newFolderIcon = new ImageIcon(getClass().getResource("/icons/newFolderIcon.gif"));
	protected Icon goHomeIcon = new ImageIcon(getClass().getResource("/icons/goHomeIcon.gif"));
	protected Icon chgDirIcon = new ImageIcon(getClass().getResource("/icons/chgDirIcon.gif"));
	protected Icon goUpIcon = new ImageIcon(getClass().getResource("/icons/goUpIcon.gif"));
	
	/**
	 * The selected filename to put/send/get from list.
	 */
	protected String selection;
	
	protected SftpConnection connection;
	/**
	 * Modal dialog owned by the current BlueJ frame.
	 */
	protected JDialog selectionDialog = new JDialog(ExtensionInformation.getInstance().getBlueJ().getCurrentFrame(), "", true);
	
	protected static final JLabel description = new JLabel("Location: ");
	
	/**
	 * Content Pane is divided into 3 regions.
	 * 1 - Name and current path display (North Edge) (topPane)
	 * 2 - File listing (Center) (spane)
	 * 3 - Misc, Ok and Cancel Buttons (South Edge) (bottomPane)
	 */
	protected Container container;
	
	/**
	 * North Edge - contains current folder
	 * description, current location, and the
	 * icon buttons (goUp, newFolder, goHome, chgDir).
	 */
	protected JPanel topPane;
	
	/**
	 * contains miscellaneous buttons (if any) and okCanButtons
	 */
	protected JPanel bottomPane;
	
	/**
	 * South edge - contains ok and cancel buttons
	 */
	protected JPanel okCanButtons;		// OK and Cancel Buttons
	
	/**
	 * next to okCanButtons - with miscellaneous buttons -
	 * placed in West of bottomPane. 
	 */
	protected JPanel miscButtons;
	/**
	 * East of topPane - GoUp, NewFolder, GoHome, ChgDir
	 */
	protected JPanel iconButtons;
	
	/**
	 * West of topPane - current location
	 */
	protected JPanel curDirPane;
	
	protected JPanel buttons;
	
	protected JLabel currentDir;	// Current Folder Location
	protected JButton okButton = new JButton("OK");			//Ok Button in south region
	protected JButton cancelButton;		//Cancel Button in south region
	protected JButton goUpButton;
	protected JButton chgDirButton;
	protected JButton goHomeButton;
	protected JButton newFolderButton;
	protected JButton cdStudentButton;
	
	protected ScrollPane spane; 		//File Listing

	protected ConfigInfo extCfg;

	/**
	 * displays list of file names (inserted into spane) in a scrollable area
	 */
	protected SelectionJList selectionList;
	
	public SelectionDialog(boolean useSelectionFilter) {
		
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		connection = extNfo.getConnection();
		extCfg = extNfo.getConfig();
		
		this.useSelectionFilter = useSelectionFilter;
		
		container = selectionDialog.getContentPane();
		topPane = new JPanel(new BorderLayout());
		bottomPane = new JPanel(new BorderLayout());
		iconButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		curDirPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		okCanButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		miscButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		spane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);		
		currentDir = new JLabel(connection.pwd());
		
		/**
		 * Display Characteristics
		 */
		selectionDialog.setSize(FILE_DIALOG_WIDTH, FILE_DIALOG_HEIGHT);
		selectionDialog.setResizable(false);
		selectionDialog.setModal(true);
		spane.setSize(SCROLL_PANE_WIDTH, SCROLL_PANE_HEIGHT);
		curDirPane.setSize(FILE_DIALOG_WIDTH, LOCATION_LABEL_HGT);
		container.setLayout(new BorderLayout());
		
		
		
	}
	
	protected class ShowSelectionDialogThread implements Runnable {
		
		public void run() {
			try {
				showDialog();
			} catch (Exception e) {
				
				e.printStackTrace();
			} 
			
		}
	}
	
	/*
	 * NOTES: The dialog is shown on the AWT Thread to prevent threading
	 * issues and locks. 
	 */

	public String getSelection() {

		String selected = "";
		selection = null;
		
		/**
		 * invokeAndWait must be used instead of invokeLater
		 * because the Swing thread must wait for the ok/cancel
		 * button to be pressed before continuing.  The 'selection'
		 * specifies which action to take by either setting a 
		 * filename or an empty string (in the case of cancel). 
		 */
		
		try {
			// Must be called off the event dispatch thread, because invokeAndWait refuses to run
			// from it. The call returns only after the modal dialog is disposed by OK or Cancel.
			SwingUtilities.invokeAndWait(new ShowSelectionDialogThread());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// Result is null if the dialog closed without OK or Cancel setting it, "" on Cancel, or
		// whatever okAction stored. It is reset afterwards so a stale choice never leaks into the
		// next call.
		selected = selection;
		selection = null;
		System.out.println("selected: " + selected);
		return selected;
	}
	
	abstract public void showDialog() throws Exception; 
	abstract protected void okAction();
	
	
	public void showDialog(SelectionJList listing) throws Exception {
		
		okButtonActionListener onOK = new okButtonActionListener();
		
		// The label is static and shared by every dialog. Adding it here moves it out of any
		// earlier dialog's panel.
		curDirPane.add(description);
		curDirPane.add(currentDir);
		
		// With the filter on, OK starts disabled and cannot accept anything until something
		// enables it.
		okButton.setEnabled(!useSelectionFilter);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent event) {

					cancelAction();

			}
		});
				
		selectionList = listing;		
		spane.add(selectionList);

		addIconButtons();
		addMiscButtons();
		
		okButton.addActionListener(onOK);
		
		okCanButtons.add(okButton);
		okCanButtons.add(cancelButton);

		topPane.add(curDirPane,BorderLayout.WEST);
		bottomPane.add(okCanButtons, BorderLayout.EAST);
		
		bottomPane.add(miscButtons, BorderLayout.WEST);
		
		container.add(topPane,BorderLayout.NORTH);
		container.add(spane,BorderLayout.CENTER);
		container.add(bottomPane,BorderLayout.SOUTH);
		
		addToolTips();
		
		selectionDialog.setLocation(100, 100);
		// The dialog is modal, so this blocks until dispose; the event thread keeps pumping button
		// events meanwhile.
		selectionDialog.setVisible(true);
	}
	
	/**
	 * adds miscellaneous buttons depending on if the user is 
	 * an instructor or student
	 */
	protected void addMiscButtons() {
		
		/**
		 * IF USER IS INSTRUCTOR THEN ALLOW STUDENT 
		 * DIRECTORY SELECTION BUTTON
		 */
		if(extCfg.getUserIsInstructor()) {
			
			cdStudentButton = new JButton("To Student");
			cdStudentButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent event) {
					
					String mainDir = extCfg.getMainStudentDir();
					String workingDir = extCfg.getStudentWorkingDir();
					
					// The prompt is shown before the main-directory check, so a missing main dir
					// is reported even if the prompt is cancelled.
					String studentID = JOptionPane.showInputDialog("Please Enter Student ID");
					
					/**
					 * a student main directory is required
					 */
					
					if(mainDir == null || mainDir.equals("")) {
						ErrorWindow.display("No Student Main Dir. Specified."); 
					}
					
					/**
					 * change to the student's directory, and into the
					 * working directory if one is configured
					 */
					else {
						
						// A cancelled or empty ID ends quietly without changing directory.
						if(studentID == null || studentID.equals(""))
							return;
						
						if(workingDir == null || workingDir.equals("")) {
							
							// Path is mainDir/ID, or mainDir/ID/workingDir when a working dir is
							// set. The list refreshes only if cd succeeds.
							if(connection.cd(extCfg.getMainStudentDir() +
									"/" + studentID)) {
								selectionList.updateList();
							}
						} else {
							
							if(connection.cd(extCfg.getMainStudentDir() +
									"/" + studentID +
									"/" + extCfg.getStudentWorkingDir())) {
												 selectionList.updateList(); 
							}

						}
					}
					
				}});
			
			miscButtons.add(cdStudentButton);
		}
		
	}
	
	protected void addIconButtons() {
		
		/**
		 * GO BACK/UP ONE DIRECTORY BUTTON
		 */
		goUpButton = (goUpIcon == null) ? new JButton() : new JButton(goUpIcon);
		goUpButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				
				if(connection.cd("..")) {
					selectionList.updateList();
				}

			}
		});
		goUpButton.setPreferredSize(iconSize);
		iconButtons.add(goUpButton);
		
		/**
		 * NEW FOLDER BUTTON
		 */
		newFolderButton = (newFolderIcon == null) ? new JButton() : new JButton(newFolderIcon);
		newFolderButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				
				System.out.println("New Folder Button Pressed");
				
				// New folders are refused at the root unless the config allows them.
				if(connection.inRootDir() && (!extCfg.getAllowNewFolder())) {
					ErrorWindow.display("Cannot create new folder in root directory.");
				}
				else {
					String newFolder = JOptionPane.showInputDialog("Please enter name for new directory");
					
					if(newFolder != null && !(newFolder.equals(""))) {

						if(connection.mkdir(newFolder)) {
							selectionList.updateList();
						}	
					}
				}
			}
		});
		newFolderButton.setPreferredSize(iconSize);
		iconButtons.add(newFolderButton);
		
		/**
		 * GO HOME BUTTON
		 */
		goHomeButton = (goHomeIcon == null) ? new JButton() : new JButton(goHomeIcon);
		goHomeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.out.println("Home Button Pressed");
				// inRootDir returns false when pwd fails, so a failed check still attempts cdRoot.
				if(!connection.inRootDir()) {
					connection.cdRoot();
					selectionList.updateList();
				}
			}
		});
		goHomeButton.setPreferredSize(iconSize);
		iconButtons.add(goHomeButton);

		/**
		 * 'CHANGE DIRECTORY' BUTTON
		 */
		chgDirButton = (chgDirIcon == null) ? new JButton() : new JButton(chgDirIcon);
		chgDirButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				
				String newFolder = JOptionPane.showInputDialog("Please enter destination", 
						connection.pwd());
				
				if(newFolder != null && !(newFolder.equals(""))) {
					if(connection.cd(newFolder)) {
						selectionList.updateList();
					}
				} 
			}
		});
		chgDirButton.setPreferredSize(iconSize);
		
		// The button is always created but shown only to instructors or when the config enables
		// it.
		if(extCfg.getUserIsInstructor() || extCfg.getShowCdButton())
			iconButtons.add(chgDirButton);
		
		topPane.add(iconButtons,BorderLayout.EAST);
	}
	
	/**
	 * adds tooltip text to buttons, labels, and list
	 */
	protected void addToolTips() {
		description.setToolTipText("Displays Current Location on Server");
		currentDir.setToolTipText("Displays Current Location on Server");
		selectionList.setToolTipText("Displays Contents of Current Location");
		goUpButton.setToolTipText("Go Back/Up One Directory");
		goHomeButton.setToolTipText("Go to Home Directory");
		newFolderButton.setToolTipText("Create a New Folder in Current Directory");
		okButton.setToolTipText("Selects Highlighted File or Working Directory for Selected Action");
		cancelButton.setToolTipText("Cancels Selected Action");
		
		if (chgDirButton != null)
			chgDirButton.setToolTipText("Changes to Specified Directory");
		
		// Only instructors get this button; for others it stays null.
		if(cdStudentButton != null)
			cdStudentButton.setToolTipText("Changes to Student Directory");
	}
	
	
	void cancelAction() {
		
		// An empty string, not null, marks an explicit cancel so callers can tell it from a closed
		// window.
		selection = "";
		selectionDialog.setVisible(false);
		// Disposing releases the modal setVisible call, which lets getSelection continue.
		selectionDialog.dispose();
	}
	
	protected class okButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			okAction();
		}		
	}
	
}
