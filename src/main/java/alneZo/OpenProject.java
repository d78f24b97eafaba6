package alneZo;

import bluej.extensions.BlueJ;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * OpenProject. Connects to the remote Sftp server if needed and opens a
 * project from it.
 */
class OpenProject extends AbstractAction {
	protected SftpConnection connection;

	protected BlueJ bluej;

	protected ConfigInfo extCfg;

	/**
	 * Constructor for opening a project from a local or remote Sftp
	 * server.
	 */
	public OpenProject() {
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		try {
			bluej = extNfo.getBlueJ();
			extCfg = extNfo.getConfig();
			connection = extNfo.getConnection();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		putValue(Action.NAME, extCfg.getOpenProjectDesc());
	}

	public void actionPerformed(ActionEvent anEvent) {
		openProject();
	}

	/**
	 * If we are not connected, then connect and call select project and
	 * open.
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
			selectProjectAndOpen();
		}
	}

	/**
	 * Log in if needed, then let the user select a project directory and
	 * retrieve and open it.
	 */
	protected void openProject() {
		// With an active session the login step is skipped.
		if (connection.isActive()) {
			selectProjectAndOpen();
		} else {
			connection.loginDialog(extCfg.getServerName(), new Thread(
					new ConnectAndOpenThread()));
		}
	}

	/**
	 * Launch a new SelectProjectAndOpenThread.
	 */
	protected void selectProjectAndOpen() {
		Thread t = new Thread(new SelectProjectAndOpenThread());
		t.start();
	}

	class SelectProjectAndOpenThread implements Runnable {
		public void run() {
			SelectServerFolderDialog dialog = new SelectServerFolderDialog(true);
			String selection = dialog.getSelection();

			// A null or empty selection leaves nothing to retrieve.
			if (selection != null && !selection.equals("")) {
				Thread t = new Thread(new RetrieveAndOpenThread(selection));
				t.start();
				return;
			}
		}
	}
}
