/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

public class PackageNotFoundException extends ExtensionException {
    public PackageNotFoundException(String message) {
        super(message);
    }
}
