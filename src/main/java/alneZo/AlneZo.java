/*
 * Runs as a BlueJ extension. On startup it builds the configuration, one SftpConnection and the
 * menu, and stores them in the ExtensionInformation singleton so other classes can read them. It
 * then offers to reopen any projects left in the local temp directory. The package listener
 * callbacks record each opened project directory, and when a package closes while the connection
 * is active they offer to upload it on a background worker. At shutdown, with an active
 * connection, it checks each recorded directory with sameAsLastSent, offers to save the ones that
 * fail, and then deletes or keeps the temp directory depending on whether any save failed; the
 * connection is disconnected last.
 */
package alneZo;

import bluej.extensions.BlueJ;
import bluej.extensions.Extension;
import bluej.extensions.ExtensionException;
import bluej.extensions.event.PackageEvent;
import bluej.extensions.event.PackageListener;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AlneZo extends Extension implements PackageListener  {
    private ConfigInfo extCfg;                // ref to configuration obj
    private SftpConnection connection;  // Manages server connection, transfers, etc...
    // local temporary directory holding retrieved projects
    private String tempDir = "";
    private BlueJ bluej; // ref to bluej obj

    // Extension Basic Info
    public static String VERSION = "1.0.4";
    public static String EXTNAME = "Remote File Manager by Sam Example";
    public static String EXTDESC = "Remote File Manager\nAllows SFTP opening/saving service.";
    public static String EXTURL = "http://remotefiles.example/";

    public static String LOGNAME = "AlneZo.log";

    private static final int ERR_LINE_LEN = 50;
    private static final int ITEM_NOT_FOUND = -1;


    /**
     * Holds project directories as File objects, appended on every packageOpened event. terminate
     * casts each element back to File, so nothing else may be added. A project whose packages open
     * separately is added once per package, so the same directory can appear more than once.
     */
    private Vector projectsOpened = new Vector();

    private Object threadLock = new Object();

    /** Called when BlueJ is started. */
    public void startup(BlueJ bluejRef) {
        // Everything printed from here on shows in the Debug Log window and goes to LOGNAME.
        new DebugWindow(System.out, 500, 400, LOGNAME);
        // Initialize configuration information object
        extCfg = new ConfigInfo(bluejRef);
        // The connection is created once, with the configured server address. It must exist before
        // packageClosing or terminate run, since both call connection.isActive() without a null
        // check.
        connection = new SftpConnection(extCfg.getServerAddr());
        // ProjectJList, RetrieveAndOpenThread and SaveMultipleProjects read these three objects
        // back from the singleton and catch IllegalStateException when it cannot supply them, so
        // they are stored before the menu is installed.
        ExtensionInformation extNfo = ExtensionInformation.getInstance();
        extNfo.setValue(bluejRef);
        extNfo.setValue(connection);
        extNfo.setValue(extCfg);
        // Instantiate the menu on startup
        bluejRef.setMenuGenerator(new MenuBuilder());
        // Registering makes BlueJ call packageOpened and packageClosing on this instance.
        bluejRef.addPackageListener(this);
        // bluej must be assigned before checkTempDir, which uses it for the dialog's parent frame
        // and to reopen projects.
        bluej = bluejRef;
        checkTempDir();
    }
    /*
     * Package event
     */
    public void packageOpened(PackageEvent ev) {
        try {
            System.out.println("Project " + ev.getPackage().getProject().getName() + " opened in: " + ev.getPackage().getProject().getDir().getAbsolutePath() );
            // The project directory of each opened package is remembered for the save check in
            // terminate.
            projectsOpened.add(ev.getPackage().getProject().getDir());
        }
        catch (ExtensionException e)  {
            // The BlueJ getters above throw ExtensionException, which is reported as the project
            // having been closed, and nothing is recorded.
            ErrorWindow.display("Project closed by BlueJ");
        }

    }

    public void packageClosing(PackageEvent ev)  {
        // No save is offered unless a server session is active.
        if (connection.isActive()) {
            try {
                final File projectPath = ev.getPackage().getProject().getDir();
                DirTransitHistory fileTransit = DirTransitHistory.getInstance();
                // The prompt appears only when sameAsLastSent returns false for the project
                // directory.
                if (!fileTransit.sameAsLastSent(projectPath))  {
                    // Ask user if file should be saved if it hasn't been already
                    int choice = JOptionPane.showConfirmDialog(null, "Save Project \""
                                                               +        projectPath.getName()
                                                               + "\" to " + extCfg.getServerName() + "?",
                                                               "Save Work to Server?", JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION)  {
                        // The upload runs in a SwingWorker, so packageClosing returns without
                        // waiting for the transfer. The worker's result is a placeholder object
                        // and finished does nothing, so success or failure is not reported back
                        // here.
                        SwingWorker worker = new SwingWorker() {
                                public Object construct() {
                                    new SaveSingleProject().saveProject(projectPath);
                                    return new Object(); }
                                public void finished() {}};
                        worker.start();
                    }
                }
            } catch (Exception e) {ErrorWindow.display("Problem accessing package.");}
        }
    }

    /** Is this extension compatible with the current version of BlueJ? */
    public boolean isCompatible() {
        return true;
    }

    /** What version of the extension is this? */
    public String getVersion() {
        return VERSION;
    }

    /** What is the name of this extension? */
    public String getName() {
        return EXTNAME;
    }

    /*
     * Implement recursive delete operation
     */
    private static boolean deleteDir(File dir, boolean root) {
        // Deletes children depth-first, because File.delete fails on a non-empty directory. A
        // failed child deletion raises a dialog only in non-root calls, naming the directory that
        // held the child. Example: if tempDir/proj/a cannot be removed, the call for proj shows
        // "proj", and the root call stays silent. The return value says only whether this
        // directory itself was deleted.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]), false);
                if (!success) {
                    if (!root)  {
                        String errorMsg = "Problems Erasing:\n\n";
                        String[] pathLines = ErrorWindow.processPath(dir.getName());
                        for (int j=0; j < pathLines.length; j++)  {
                            errorMsg = errorMsg.concat(pathLines[j] + '\n');
                        }
                        errorMsg = errorMsg.concat("\nPlease perform manual deletion to prevent\n");
                        errorMsg = errorMsg.concat("others from having access to files upon\n");
                        errorMsg = errorMsg.concat("BlueJ's next start");
                        ErrorWindow.display(errorMsg);
                    }
                }
            }
        }
        return dir.delete();
    }

    /** BlueJ is shutting down. */
    public void terminate() {
        DirTransitHistory fileTransitHistory = DirTransitHistory.getInstance();
        // Set by a failed upload or a failed cd into the typed folder. It decides at the end
        // whether the temp directory is kept for recovery.
        boolean errorDuringSave = false;

        if (connection.isActive()) {
            if (JOptionPane.showConfirmDialog(null, "Check if any files need saving?", "Check files to save?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                int projectsFoundToBeSaved = 0;
                // Each recorded directory is checked in turn. One for which sameAsLastSent is
                // false counts as unsaved and gets its own yes/no prompt, even if the user then
                // declines.
                for (int i=0; i < projectsOpened.size(); i++) {
                    File projectDir = (File) projectsOpened.get(i);
                    String packageName = projectDir.getName();
                    if (!fileTransitHistory.sameAsLastSent(projectDir)) {
                        projectsFoundToBeSaved++;
                        if (JOptionPane.showConfirmDialog(null, "Save Project \""  + packageName + "\" to the server?", "Found Project \"" + packageName + "\".", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            // The destination is resolved from the root: cdRoot first, then cd
                            // into "./" plus the typed folder, whose default text is the
                            // configured start directory. Cancelling the input dialog returns null
                            // and skips that project without marking an error.
                            connection.cdRoot();
                            String destination = JOptionPane.showInputDialog(null, "Server Folder to Save in: ", extCfg.getStartDir());
                            if (destination != null) {
                                // A failed cd also sets errorDuringSave, so the temp directory
                                // survives.
                                if (connection.cd("./" + destination)) {
                                    boolean saveResult = new SaveSingleProject().sendSingleProject(projectDir);
                                    if (!saveResult) {
                                        errorDuringSave = true;
                                    } else {
                                        JOptionPane.showMessageDialog(null, "Project \""
                                                                      + packageName + "\" was saved successfully.");
                                    }
                                } else { errorDuringSave = true; }
                            }
                        }
                    }
                }
                // The "none found" message appears only when every recorded directory passed
                // sameAsLastSent.
                if (projectsFoundToBeSaved < 1) {
                    JOptionPane.showMessageDialog(null, "No UnSaved Projects Found.");
                }
            }
            // This runs whether or not the user agreed to check files, as long as the connection
            // was active.
            tempDir = extCfg.getTempDir();
            if (errorDuringSave) {
                JOptionPane.showMessageDialog(null, "An Error was detected during saving.\n\n"
                                              + "Temp directory: \n\n" + tempDir + "\n"
                                              + "\nwas not erased so that project may be recovered"
                                              + "\nMake sure you erase it manually at some"
                                              + "\npoint for security.  Ask instructor if you"
                                              + "\nneed help");
            } else {
                // Passing root=true suppresses the dialog for failures among the temp directory's
                // direct entries.
                deleteDir(new File(tempDir), true);
            }
        }
        if (connection.isActive()) {
            connection.disconnect();
        }
    }

    public String getDescription() { return EXTDESC; }
    public URL getURL() {
        try {
            // A malformed EXTURL makes the constructor throw; the catch shows the message and
            // returns null.
            return new URL(EXTURL);
        }
        catch (Exception e) {
            ErrorWindow.display("Simple extension: getURL: Exception=" + e.getMessage());
            return null;
        }
    }

    /** Check for projects that are open specified temp dir */
    public void checkTempDir() {
        // This local File shadows the tempDir field.
        File tempDir = new File(extCfg.getTempDir());
        if (tempDir.exists())  { // If app just started, tempDir should be empty
            // Any leftover entry, file or directory, triggers the prompt, but only directories are
            // passed to openProject.
            File [] dirFiles = tempDir.listFiles();
            if (dirFiles.length > 0) {
                // Ask user if he wants to open files
                int choice = JOptionPane.showConfirmDialog(bluej.getCurrentFrame(),
                                                           "A previously opened session has been detected.\nDo you wish to reopen found projects?",
                                                           "Open Projects", JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.YES_OPTION) {
                    for (int i=0; i < dirFiles.length; i++) {
                        if (dirFiles[i].isDirectory()) {
                            try {
                                // A NullPointerException from openProject is swallowed, so one
                                // folder that fails to open does not stop the rest.
                                bluej.openProject(dirFiles[i]);
                            } catch (NullPointerException e) {
                                // If opening fails, just leave project closed
                            }
                        }
                    }
                }
            }
        } else {
            // A missing temp directory is created together with its parents, so later downloads
            // into getTempDir() have a target.
            tempDir.mkdirs();
        }
    }
}
