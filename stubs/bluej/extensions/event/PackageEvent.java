/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions.event;

import bluej.extensions.BPackage;

public class PackageEvent {
    private final BPackage pkg;

    public PackageEvent(BPackage pkg) {
        this.pkg = pkg;
    }

    public BPackage getPackage() {
        return pkg;
    }
}
