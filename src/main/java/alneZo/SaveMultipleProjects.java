/*
 * A menu action that uploads every package of every open BlueJ project into one server folder
 * chosen through SelectServerFolderDialog. actionPerformed checks that a project and a current
 * package exist, then either starts SaveOpenProjectsThread at once or passes it to loginDialog
 * when no session is active. The thread connects if still needed and calls sendMultipleProjects,
 * which saves each package locally and sends its directory with the SaveSingleProject methods.
 */
package alneZo;

import bluej.extensions.BPackage;
import bluej.extensions.BProject;
import bluej.extensions.PackageNotFoundException;
import bluej.extensions.ProjectNotOpenException;

import java.awt.event.ActionEvent;

class SaveMultipleProjects extends SaveSingleProject {
    public SaveMultipleProjects() {
        ExtensionInformation extNfo = ExtensionInformation.getInstance();
        try {
            this.bluej = extNfo.getBlueJ();
            this.extCfg = extNfo.getConfig();
            this.connection = extNfo.getConnection();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The menu label is read from configuration when the action is constructed.
        this.putValue(NAME, extCfg.getSaveMultipleProjectDesc()); // the menu item name
    }

    class SaveOpenProjectsThread
        implements Runnable {
        public SaveOpenProjectsThread() {}

        public void run() {
            // If connection isn't active, prompt to log in
            if (!connection.isActive()) {
                // A failed connect ends the thread without a message and nothing is uploaded.
                if (!connection.connect(extCfg.getStartDir())) {
                    return;
                }
            }
            sendMultipleProjects();
        }
    }

    /** Save all open projects when the command is invoked */
    public void actionPerformed(ActionEvent anEvent) {
        performAction();
    }

    /*
     * Method that checks package status and invokes actions accordingly
     */
    private void performAction() {
        if (bluej.getOpenProjects().length == 0) {
            ErrorWindow.display("There are no projects currently open.");
        } else if (bluej.getCurrentPackage() == null) {
            ErrorWindow.display("Project currently not open.");
        } else {
            if (connection.isActive()) {
                Thread t = new Thread(new SaveOpenProjectsThread());
                t.start();
            } else {
                // Without an active session the thread is not started here; it is handed, already
                // named, to loginDialog together with the server name.
                connection.loginDialog(extCfg.getServerName(),
                                       new Thread(new SaveOpenProjectsThread(), "Save Open Projects Thread"));
            }
        }
    }

    protected void sendMultipleProjects() {
        BProject[] selectedProjects = bluej.getOpenProjects();
        SelectServerFolderDialog dialog = new SelectServerFolderDialog(
            false);
        // A null or empty selection, such as from a cancelled dialog, returns before any cd.
        String destination = dialog.getSelection();
        // Do nothing if dialog returns destination
        // null or empty
        if (destination == null || destination.equals(""))  {
            return;
        }
        // If the connection was able to
        // traverse to provided directory
        if (connection.cd(destination)) {
            for (int i=0; i < selectedProjects.length; i++) {
                try {
                    BPackage[] openPackages = selectedProjects[i].getPackages();
                    for (int j=0; j < openPackages.length; j++) {
                        try {
                            // Each package is saved locally before its directory is sent. An
                            // exception for one package is reported and the loop continues with
                            // the next; the boolean from sendSingleProject is not checked.
                            saveLocally(openPackages[j]);
                            sendSingleProject(openPackages[j].getDir());
                        } catch (ProjectNotOpenException e) {
                            ErrorWindow.display("Project not found!");
                            e.printStackTrace();
                        } catch (PackageNotFoundException e) {
                            ErrorWindow.display("Package not found!");
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            ErrorWindow.display("Security Exception!");
                            e.printStackTrace();
                        }
                    }
                } catch (ProjectNotOpenException err) {
                    ErrorWindow.display("Project not open!");
                }
            }
        } else {
            ErrorWindow.display("Traversal to selected directory failed!");
        }
    }
}
