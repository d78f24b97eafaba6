package alneZo;

import bluej.extensions.BProject;
import bluej.extensions.BlueJ;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * ImportFileThread. Downloads a single remote file into an open project.
 */
class ImportFileThread implements Runnable {

	private String fileToOpen;

	private SftpConnection connection;

	private BlueJ bluej;

	private ConfigInfo extCfg;

	/**
	 * Class used in determining which open project we are going to choose
	 * if there are multiple open projects.
	 */
	public class ProjectToOpen {
		/**
		 * toString returns the project name so the choice dialog lists names. If reading the
		 * project fails, the fields stay null.
		 */
		private String dirPath;
		private String name;
		private BProject project;

		/**
		 * @param projectToOpen
		 *            The project to import into.
		 */
		public ProjectToOpen(BProject projectToOpen) {
			try {
				project = projectToOpen;
				dirPath = projectToOpen.getDir().getAbsolutePath();
				name = projectToOpen.getName();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorWindow.display("Problem with open projects.");
			}
		}

		/**
		 * @return The directory path where this project is located.
		 */
		public String getDirPath() {
			return dirPath;
		}

		/**
		 * @return The name of this project.
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return The name of this project.
		 */
		public String toString() {
			return name;
		}

		/**
		 * After the file has been imported we need to reopen the project.
		 */
		public void reopen() {
			// The project is closed and reopened so BlueJ loads the file just downloaded into its
			// directory.
			try {
				project.close();
				bluej.openProject(new File(dirPath));
			} catch (Exception e) {
				e.printStackTrace();
				ErrorWindow.display("Problem reopening file.");
			}
		}
	}

	/**
	 * @param file
	 *            The path of the remote file to import.
	 */
	public ImportFileThread(String file) {
		fileToOpen = file;
		ExtensionInformation extNfo = ExtensionInformation.getInstance();
		try {
			bluej = extNfo.getBlueJ();
			extCfg = extNfo.getConfig();
			connection = extNfo.getConnection();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		System.out.println("*** ImportFileThread run() ***");

		if (fileToOpen.equals(""))
			return;

		// Create a list of choices if there are multiple projects open.
		BProject[] ArrayOfprojects = bluej.getOpenProjects();

		// If we have a list of choices to pick then do it.
		// Otherwise, just use the one open project.
		if (ArrayOfprojects != null) {
			if (ArrayOfprojects.length > 1) {

				// Create the options for our list of choices.
				ArrayList openProjects = new ArrayList();
				for (int i = 0; i < ArrayOfprojects.length; i++) {
					openProjects.add(new ProjectToOpen(ArrayOfprojects[i]));
				}

				// Now display the available projects and let the user choose.
				Object[] openProjectsArray = openProjects.toArray();
				Object project = JOptionPane.showInputDialog(null,
						"Choose a project to import into.", "Choose Project",
						JOptionPane.INFORMATION_MESSAGE, null,
						openProjectsArray, openProjectsArray[0]);

				// If a project was chosen, download the file into it.
				if (project != null
						&& connection.getFile(fileToOpen,
								((ProjectToOpen) project).getDirPath() + "/"
										+ fileToOpen.substring(fileToOpen.lastIndexOf('/') + 1))) {
					((ProjectToOpen) project).reopen();
				}

				// If there is only one project open, download the file into it.
			} else {
				ProjectToOpen project = new ProjectToOpen(ArrayOfprojects[0]);
				if (connection.getFile(
					fileToOpen, project.getDirPath() + "/" +
					fileToOpen.substring(fileToOpen.lastIndexOf('/') + 1))) {
					project.reopen();
				}
			}
		}
	}
}
