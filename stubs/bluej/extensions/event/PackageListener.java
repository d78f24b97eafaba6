/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions.event;

public interface PackageListener {
    void packageOpened(PackageEvent event);

    void packageClosing(PackageEvent event);
}
