/*
 * Downloads one remote project directory into the configured local temp directory and opens it in
 * BlueJ; it is a Runnable for use on a separate thread. The last path segment of the requested
 * name becomes the local folder name, so "work/u1/lab" is opened from tempDir + "/lab".
 * openProject is called only if getDir reports success. An empty request does nothing.
 */
package alneZo;

import bluej.extensions.BlueJ;

import java.io.File;

class RetrieveAndOpenThread
    implements Runnable {
    private String fileToOpen;
    private SftpConnection connection;
    private BlueJ bluej;
    private ConfigInfo extCfg;

    public RetrieveAndOpenThread(String file) {
        this.fileToOpen = file;
        ExtensionInformation extNfo = ExtensionInformation.getInstance();
        try {
            this.bluej = extNfo.getBlueJ();
            this.extCfg = extNfo.getConfig();
            this.connection = extNfo.getConnection();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        System.out.println("*** RetrieveAndOpenThread run() ***");
        String savePath;
        if (this.fileToOpen.equals("")) return;
        String filename;
        if (this.fileToOpen.indexOf('/') != -1) {
            filename = this.fileToOpen.substring
                (this.fileToOpen.lastIndexOf('/') + 1);
        }  else  {
            filename = this.fileToOpen;
        }

        savePath = extCfg.getTempDir();
        if (connection.getDir(fileToOpen, savePath)) {
            // Open the project after it is retrieved
            // (The directory with the correct name needs to exist!)
            bluej.openProject(new File(savePath + "/" + filename));

        }
    }
}
