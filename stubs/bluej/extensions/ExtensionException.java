/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

public class ExtensionException extends Exception {
    public ExtensionException(String message) {
        super(message);
    }
}
