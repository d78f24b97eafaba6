package alneZo;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.ConfigurationLoader;


import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SftpConnection {
	
	// Attributes of login dialog box
  	private static final int LOGIN_DIALOG_HEIGHT = 115;
  	private static final int LOGIN_DIALOG_WIDTH = 220;
  	
	private boolean connectionActive;
	
	private JTextField userField = new JTextField(15);
	private JPasswordField passField = new JPasswordField(15);
		
	private int PORT = 22;		// Default Port
	private String rootDir;
	
	private SshClient ssh;
	private SftpClient sftp;
	private String server = "";
		
	private int loginAttempts;
	private int directoriesRetrieved;
		
	private DirTransitHistory fileHistory = DirTransitHistory.getInstance();
	
	private JDialog loginDialog;
	private Thread actionThread;

	public class LoginKeyListener extends KeyAdapter {
		
		public void keyPressed(KeyEvent evt) {

				if(evt.getKeyChar() == '\n') {
					// Enter in either field or on OK goes through the same listener; the event is
					// passed as null and never read.
					acceptAndLoginListener.actionPerformed(null);
				}
			}
	}
	
	private ActionListener acceptAndLoginListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			
			/**  Both user and password entries must be non-zero in length  **/
			if((userField.getText().length() > 0)	&& (passField.getText().length() > 0)) {	

				loginDialog.setVisible(false);
				loginDialog.dispose();
				
				// A Thread can be started only once, so each loginDialog call needs a fresh action
				// thread.
				actionThread.start();
			}
			else
				ErrorWindow.display("This funciton requires both a name and password.");
		}
	};

	/**
	 * constructor, initializes counters and login dialog components
	 */
	public SftpConnection(String serv) {
		
		server = serv;
		loginAttempts = 0;
		directoriesRetrieved = 0;
		
		/********** Setup Login Dialog Box Actions **********/
		userField.addKeyListener(new LoginKeyListener());
		passField.addKeyListener(new LoginKeyListener());
	}
	
	/**
	 * return the root directory, which was retrieved
	 * at connection
	 * @return the root directory
	 */
	public String getRootDir() {
		return rootDir;
	}
	
	public void setRootDir(String newRoot) {
		rootDir = newRoot;
	}
	
	/**
	 * Returns true is the server connection is active
	 * false otherwise.
	 * @return true if connected
	 */
	public boolean isActive() {
		
		return connectionActive;
	}
	
	/**
	 * Returns the number of directories that have been
	 * recieved by this connection
	 * @return number of retrieved directories
	 */
	public int getDirectoriesRetrieved() {
		
		return directoriesRetrieved;
	}
	
	/**
	 * 
	 * @return true if current directory is root directory
	 */
	public boolean inRootDir() {
		String currentDir;
		
		try {
			currentDir = sftp.pwd();
		} catch (Exception e) {

			ErrorWindow.display("Problem getting current directory.");
			return false;
		}

		// Exact string match against the directory recorded at login; a failed pwd counts as not
		// in root.
		return currentDir.equals(rootDir);
	}
	
	/**
	 * Connect SFTP to the target server + CD to start location 
	 * @return True if sucessful, false otherwise.
	 */
	public boolean connect(String startingDir)  {
		// Already connected: nothing is redone and true is returned.
		if(!connectionActive) {		
			if(server.equals("")) {		
		
				// No server found   -  Port is defaulted to 22
				ErrorWindow.display("No Server Selected.\nSee properties file.");
				return false;
			}
		
			if(userField.getText().equals("")) {
				ErrorWindow.display("No Username Specified.\nTry Again.");
				return false;
			}
		
			try {		
				ConfigurationLoader.initialize(false);
		
				ssh = new SshClient();
							
				// Connect to the host
				ssh.connect(server, PORT);
			
				// Setup a password authentication instance
				PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
				pwd.setUsername(userField.getText());
				pwd.setPassword(new String(passField.getPassword()));
			
				int result = ssh.authenticate(pwd);		
				// Counts every authentication attempt for this object and is never reset, so the
				// warnings escalate across retries.
				loginAttempts++;
	
				// Fields are cleared whatever the result, so each retry needs the name and
				// password re-entered.
				userField.setText("");
				passField.setText("");
				pwd.setUsername("");
				pwd.setPassword("");
				
				if(result == AuthenticationProtocolState.COMPLETE) {
					sftp = ssh.openSftpClient();
					// Root is the login directory, recorded before moving to the start location.
					rootDir = sftp.pwd();
					// Prefixing "." makes the start location relative to the login directory, e.g.
					// "/proj" becomes "./proj".
					sftp.cd("." + startingDir);
				} else {
				
					switch (loginAttempts) {
	
						case 0:
							ErrorWindow.display("Login Not Accepted.\nCheck Username and Password.");
							break;
						case 1:
						case 2:
							ErrorWindow.display("Login Not Accepted.\nCheck Username and Password.\n" +
													"\nLogin Attempts: " + loginAttempts + "\n");						
							break;
						default:
							ErrorWindow.display("Login Not Accepted.\nCheck Username and Password." +
												"\n\nLogin Attempts: " + loginAttempts + "\n\n" +
												"Continuing to incorrectly login will result\n" +
												"in your account being blocked.  If you need\n" +
												"help logging in please contact your network\n" +
												"administrator\n");

							break;
		
					}	
					ssh.disconnect();
					return false;
				}
			}						
			catch(Exception e) {			
				// Error during connection
				e.printStackTrace();
				if(ssh != null)
					ssh.disconnect();
				ErrorWindow.display("Could not authenticate connection.");
				return false;
			}			
			// Set only after authentication and the initial cd succeed; any exception above leaves
			// the connection inactive.
			connectionActive = true;
		} 
		
		return true;
	}
	
	/**
	 * Prints the working directory
	 * 
	 * @return string containing path info
	 */	
	public String pwd() {
		// Requires an earlier successful connect, since sftp is created only there.
		return sftp.pwd();
	}
	
	/**
	 * Removes the specified file by name 
	 * @param fileToDelete file name
	 * @return true if successful, false otherwise
	 */
	public boolean remove(String fileToDelete) {
		
		try {
			sftp.rm(fileToDelete, true, true);
		} catch(Exception e) {
			ErrorWindow.display("Problem removing '" + fileToDelete + ".'");
			
			return false;
		} 
			return true;
	}
	
	/**
	 * Renames the specified source file with the new destination filename
	 * @param fileToRename source filename
	 * @param newFilename destination filename
	 * @return true if succesful, false otherwise
	 */
	public boolean rename(String fileToRename, String newFilename) {
		
		try {
			sftp.rename(fileToRename, newFilename);
		} catch(Exception e) {
			ErrorWindow.display("Problem renaming '" + fileToRename + "' " + 
									"to '" + newFilename + ".'");
			return false;
		}
		
		return true;
	}
		
	/**
	 * Sets present working directory to root
	 * (pwd at connect)
	 * @return rootDir path
	 */
	public String cdRoot() {

		try {
			// Returns "" when not connected or no root is known. If the cd fails, the current
			// directory is returned instead.
			if(!connectionActive || rootDir == null)
				return "";
			
			sftp.cd(rootDir);
		} catch(Exception e) {
			ErrorWindow.display("Problem with CD to root directory.");
		}
		
		return sftp.pwd();
		
	}

	
	/** 
	 * Create a directory on the server with the specified path
	 * @param dirName specified path
	 * @return boolean, true if successful, false otherwise.
	 */
	public boolean mkdir(String dirName) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return false;
		}	
		
		try {
			sftp.mkdir(dirName);
			return true;
		} catch (IOException e) {			

			ErrorWindow.display("Cannot create remote directory: " + dirName);
			e.printStackTrace();
			return false;
		}
	}
	
	/** 
	 * Changes directory to the one specified name
	 * @param dirName specified path
	 * @return boolean, true if successful, false otherwise.
	 */
	public boolean cd(String dirName) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return false;
		}	
		
		try {
			sftp.cd(dirName);
			return true;
		} 
		catch (FileNotFoundException e) {			
			ErrorWindow.display("File " + dirName + " Not Found");
			return false;
		} 
		catch (IOException e) {			
			ErrorWindow.display("File " + dirName + " - I/O Exception");
			e.printStackTrace();
			return false;
		}
	}
	
	/** 
	 * Puts the filename argument to the current ssh-ftp
	 * directory
	 * @param filename system dependent path, eg C:\foo.txt or /home/someone/foo.txt
	 * @return a boolean, true if successful, false otherwise
	 */
	public boolean put(String filename) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return false;
		}			
		
		try { 
			// Uploads into the current remote directory. The send time is recorded only after the
			// upload succeeds.
			sftp.put(filename);
						
			/** Store the time that this file was last sent **/
			File fileSent = new File(filename);
			if(fileSent != null)
				fileHistory.storeSentFileTime(fileSent);
		} catch (IOException e) {
			
			ErrorWindow.display("Problem transfering file: " + filename);
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Puts the localPath argument to ssh-ftp directory specified with remotePath
	 * 
	 * @param localPath system dependent path, eg C:\foo.txt or /home/someone/foo.txt
	 * @param remotePath ssh-ftp server dependent path 
	 * @return a boolean, true if successful, false otherwise
	 */
	public boolean put(String localPath, String remotePath) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return false;
		}	
		
		try {
			sftp.put(localPath, remotePath);
			
			/** Store the time that this file was last sent **/
			File fileSent = new File(localPath);
			if(fileSent != null)
				fileHistory.storeSentFileTime(fileSent);
			
			
			
		} catch (IOException e) {
			
			ErrorWindow.display("Problem transfering file: \n" + localPath);
			e.printStackTrace();
			return false;
		}
		
		return true;	
	}
	
	/**
	 * Recursively creates directories and sends files maintaining directory structure
	 * Assumes starting postion is base directory to be recursed
	 * @param currentFile local file or directory to send
	 * @return true if successful, false otherwise
	 */
	public boolean recursiveSend(File currentFile) {
		boolean ret = true;
		
		if(!connectionActive)
			return false;

		// Directories are mirrored under the current remote directory: mkdir, cd in, send the
		// children, then cd "..". An early failure leaves the remote directory inside the
		// subfolder.
		if(currentFile.isDirectory()) { 
			File[] directoryFiles = currentFile.listFiles();
			
			if(!(mkdir(currentFile.getName())))
				return false;
			
			if(!(cd(currentFile.getName())))
				return false;
			
			for(int i = 0; i < directoryFiles.length; i++) {
				
				if(!recursiveSend(directoryFiles[i]))
					return false;
			}			
			if(!(cd(".."))) {
				ErrorWindow.display("Cannot return to base directory.");
				return false;
			}
		}

		else {
			// A failed file upload is reported by put; the caller stops at the first failure.
			if(!(put(currentFile.getAbsolutePath()))) {
				ret = false;
			}
		}
		
		return ret;
	}

	/**
	 * Copies a remote directory to a local directory
	 * @param remotePath source path or filename on remote host
	 * @param localPath aboslute path and new filename on local machine 
	 * @return true if successful, false otherwise
	 */
	public boolean getDir(String remotePath, String localPath) {

		try {
			// Unlike the upload methods, this does not check connectionActive first.
			sftp.copyRemoteDirectory(remotePath, localPath, 
					true, true, true, null);

			/** Count the retrieved directory **/
			directoriesRetrieved++;



		} catch (IOException e) {

			String filename = "";
			
			// Only the last path segment is shown, e.g. "a/b/c.txt" gives "c.txt".
			if(remotePath.indexOf("/") != -1) {
				filename = remotePath.substring(remotePath.lastIndexOf("/")+1);
				} else {
					filename = remotePath;
				}
			ErrorWindow.display("Problem transfering file: " + filename);
			e.printStackTrace();
			return false;			
		}				

		return true;
	}
	
	/**
	 * Gets the remotePath argument from the ssh-ftp directory and stores in localPath specified
	 * 
	 * 
	 * @param localPath system dependent path, eg C:\foo.txt or /home/someone/foo.txt
	 * @param remotePath ssh-ftp server dependent path
	 * @return a boolean, true if successful, false otherwise
	 */
	public boolean getFile(String remotePath, String localPath) {
		try {

			sftp.get(remotePath, localPath);

		} catch (IOException e) {

			String filename = "";
			
			if(remotePath.indexOf("/") != -1) {
			filename = remotePath.substring(remotePath.lastIndexOf("/")+1);
			} else {
				filename = remotePath;
			}
			ErrorWindow.display("Problem transfering file: " + filename);
			e.printStackTrace();
			return false;			
		}				

		return true;
	}
	
	/**
	 * Checks if the specified path exists on the remote host
	 * @param path remote path to check
	 * @return true if path is valid, false otherwise
	 */
	public boolean checkIfExists(String path) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return false;
		}	
		
		try {
			// Any I/O error, including a missing path, is treated as not existing.
			if(sftp.ls(path) == null) {
				return false;
			} else {
				return true;
			}
		} catch(IOException e) {
			return false;
		} 
				
	} 
	
	/**
	 * Retrieves the files in sftp currently set cd'd directory.
	 * @return a list of files in the directory
	 */
	public List ls() {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return null;
		}		
		
		try {
			// Returns null when not connected or on error, so callers must handle null.
			return sftp.ls();
		} catch (IOException e) {
			
			ErrorWindow.display("Problem reading files from server.");
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Retrieves the files from the specified path
	 * @param path to file
	 * @return List containing contents of directory or null if failed
	 */
	public List ls(String path) {
		
		if(!connectionActive) {
			ErrorWindow.display("Not Connected to a Server.");
			return null;
		}		
		
		try {
			return sftp.ls(path);
		} catch (IOException e) {
			
			ErrorWindow.display("Problem reading files from server.");
			e.printStackTrace();
		}
		
		return null;
	}
	
	/** 
	 * Disconnect SFTP from the current server
	 *
	 */
	public void disconnect() {				
		try {
			if(connectionActive) {
				sftp.quit();
				ssh.disconnect();
				connectionActive = false;
			}
		} catch(IOException e) {
			ErrorWindow.display("Problem Disconnecting.");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The field objects persist across calls. Cancel clears only the password, so the username is
	 * kept for the next prompt.
	 */
	public void loginDialog(String serverDesc, Thread action) {
		
		this.actionThread = action;

		loginDialog = new JDialog(ExtensionInformation.getInstance().getBlueJ().getCurrentFrame(), 
				serverDesc + " Login", true);
		loginDialog.setSize(LOGIN_DIALOG_WIDTH, LOGIN_DIALOG_HEIGHT);
		loginDialog.setResizable(false);
		Container container = loginDialog.getContentPane();
		container.setLayout(new BorderLayout());
		
		// Create a panel containing user name and password entry areas
		JPanel inputPanel = new JPanel(new GridLayout(2,1));
		JPanel userLine = new JPanel(new BorderLayout());
		JPanel passLine = new JPanel(new BorderLayout());

		JLabel userLabel = new JLabel("    Username:");
		JLabel passLabel = new JLabel("    Password:");
					
		userLine.add(userLabel,BorderLayout.WEST);
		userLine.add(userField,BorderLayout.EAST);

		inputPanel.add(userLine);

		passLine.add(passLabel,BorderLayout.WEST);			
		passLine.add(passField,BorderLayout.EAST);

		inputPanel.add(passLine);
		container.add(inputPanel,BorderLayout.CENTER);

		// Create a panel containing OK and Cancel buttons
		JPanel buttonPanel = new JPanel(new FlowLayout());

		JButton okButton = new JButton("OK");
		okButton.addKeyListener(new LoginKeyListener());
		okButton.addActionListener(acceptAndLoginListener);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				loginDialog.setVisible(false);
				loginDialog.dispose();
				passField.setText("");
			}
		});

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		container.add(buttonPanel, BorderLayout.SOUTH);
	
		loginDialog.setLocation(100,100);
		// Modal, so this blocks until OK with both fields filled or Cancel disposes the dialog.
		loginDialog.setVisible(true);
	}
}
