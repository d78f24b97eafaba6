/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

import java.io.File;

/** A project open in the stand-in host: a folder with one package. */
public class BProject {
    private final BlueJ bluej;
    private final File dir;
    final BPackage[] packages;
    private boolean open = true;

    BProject(BlueJ bluej, File dir) {
        this.bluej = bluej;
        this.dir = dir;
        packages = new BPackage[] { new BPackage(this) };
    }

    String dirName() {
        return dir.getName();
    }

    void checkOpen() throws ProjectNotOpenException {
        if (!open) {
            throw new ProjectNotOpenException("Project " + dir + " is closed");
        }
    }

    public String getName() throws ProjectNotOpenException {
        checkOpen();
        return dir.getName();
    }

    public File getDir() throws ProjectNotOpenException {
        checkOpen();
        return dir;
    }

    /** The stand-in has no editors, so there is nothing to write. */
    public void save() throws ProjectNotOpenException {
        checkOpen();
    }

    /** Fires packageClosing for the package, then drops the project. */
    public void close() throws ProjectNotOpenException {
        checkOpen();
        bluej.closing(this);
        open = false;
    }

    public BPackage[] getPackages() throws ProjectNotOpenException {
        checkOpen();
        return packages;
    }
}
