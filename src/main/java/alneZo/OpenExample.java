package alneZo;

import javax.swing.Action;

/**
 * OpenExample. Retrieves and opens an example project.
 */
class OpenExample extends OpenProject {
	/**
	 * These two fields carry the state to restore from the selecting thread to the retrieval
	 * thread.
	 */
	private String currentLocation;

	private String oldRootDirectory;

	/**
	 * Constructor for opening an example from a local or remote Sftp server.
	 */
	public OpenExample() {
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		try {
			bluej = extNfo.getBlueJ();
			extCfg = extNfo.getConfig();
			connection = extNfo.getConnection();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		putValue(Action.NAME, extCfg.getOpenExampleDesc());
	}

	/**
	 * Launch a new SelectExampleAndOpenThread.
	 */
	protected void selectProjectAndOpen() {
		Thread t = new Thread(new SelectExampleAndOpenThread());
		t.start();
	}

	class SelectExampleAndOpenThread implements Runnable {
		public void run() {
			// Saved before the cd below so that both the cancel path and the retrieval thread can
			// restore them.
			oldRootDirectory = connection.getRootDir();
			currentLocation = connection.pwd();

			if (!connection.cd(extCfg.getExampleDir())) {
				ErrorWindow.display("Problem going to Example Directory.");
				return;
			}

			// Makes the example directory the root while the folder dialog is open.
			connection.setRootDir(connection.pwd());

			SelectServerFolderDialog dialog = new SelectServerFolderDialog(true);
			String selection = dialog.getSelection();

			if (selection != null && !selection.equals("")) {
				Thread t = new Thread(new RetrieveAndOpenExampleThread(
						selection));
				t.start();
				// Returning here skips the restore below; RetrieveAndOpenExampleThread restores
				// the state after retrieving.
				return;
			}
			connection.cd(currentLocation);
			connection.setRootDir(oldRootDirectory);
		}
	}

	/**
	 * This needs to wrap the RetrieveAndOpenThread so we can catch when it's
	 * finished and go back to the currentLocation and reset the rootDirectory
	 * to what it was before.
	 */
	protected class RetrieveAndOpenExampleThread extends RetrieveAndOpenThread {
		public RetrieveAndOpenExampleThread(String file) {
			super(file);
		}
		/**
		 * The directory and root are restored only after super.run has returned.
		 */
		public void run() {
			super.run();
			connection.cd(currentLocation);
			connection.setRootDir(oldRootDirectory);
		}
	}
}
