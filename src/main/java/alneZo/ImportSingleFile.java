package alneZo;

import bluej.extensions.BlueJ;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * ImportSingleFile
 */
class ImportSingleFile extends AbstractAction {
	protected SftpConnection connection;

	protected BlueJ bluej;

	protected ConfigInfo extCfg;

	/**
	 * Constructor for opening a single file from a remote Sftp server.
	 */
	public ImportSingleFile() {
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		try {
			bluej = extNfo.getBlueJ();
			extCfg = extNfo.getConfig();
			connection = extNfo.getConnection();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// The menu text comes from the configuration.
		putValue(Action.NAME, extCfg.getSingleFileDesc());
	}

	public void actionPerformed(ActionEvent anEvent) {
		// If there are no open projects display an error message.
		// Open projects are needed in order to be able to import files.
		if (!(bluej.getOpenProjects() != null && bluej.getOpenProjects().length > 0)) {
			JOptionPane.showMessageDialog(null,
					"You need to open a project first.", "Warning",
					JOptionPane.WARNING_MESSAGE);
		} else {
			checkConnectAndRetrieveFile();
		}
	}

	/**
	 * If we are not connected, then connect and call retrieve file.
	 */
	class ConnectAndOpenThread implements Runnable {
		public ConnectAndOpenThread() {
		}

		public void run() {
			System.out.println("*** ConnectAndOpenThread run() ***");
			if (!connection.isActive()) {
				if (!connection.connect(extCfg.getStartDir())) {
					ErrorWindow.display("Couldn't Connect to Server.");
					return;
				}
			}
			retrieveFile();
		}
	}

	/**
	 * Log in if needed, then pop up an 'Import Single File' dialog.
	 */
	protected void checkConnectAndRetrieveFile() {
		// In both branches the connect-and-retrieve work runs on a separate thread. When no
		// session is active, the login dialog is handed that thread unstarted.
		if (connection.isActive()) {
			Thread t = new Thread(new ConnectAndOpenThread());
			t.start();
		} else {
			connection.loginDialog(extCfg.getServerName(), new Thread(
					new ConnectAndOpenThread()));
		}
	}

	/**
	 * Actually retrieve the file.
	 */
	protected void retrieveFile() {
		SelectSingleFileDialog dialog = new SelectSingleFileDialog(false);
		String selection = dialog.getSelection();

		// A null or empty selection means nothing is imported. The download runs on its own
		// thread.
		if (selection != null && !selection.equals("")) {
			Thread t = new Thread(new ImportFileThread(selection));
			t.start();
		}
	}
}
