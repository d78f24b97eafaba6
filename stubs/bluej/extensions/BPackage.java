/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

import java.io.File;

/** The one package of a stand-in project: the project folder itself. */
public class BPackage {
    private final BProject project;

    BPackage(BProject project) {
        this.project = project;
    }

    public BProject getProject() throws ProjectNotOpenException {
        project.checkOpen();
        return project;
    }

    public File getDir() throws ProjectNotOpenException, PackageNotFoundException {
        return project.getDir();
    }
}
