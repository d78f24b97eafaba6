/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

public class ProjectNotOpenException extends ExtensionException {
    public ProjectNotOpenException(String message) {
        super(message);
    }
}
