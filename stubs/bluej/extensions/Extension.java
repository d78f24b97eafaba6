/* Stand-in for BlueJ's extension API (no registry serves BlueJ); not part of the extension jar. */
package bluej.extensions;

import java.net.URL;

/** The class named by an extension jar's Main-Class; the host instantiates it. */
public abstract class Extension {
    public abstract void startup(BlueJ bluej);

    public abstract boolean isCompatible();

    public abstract String getVersion();

    public abstract String getName();

    /** Called when the host quits. */
    public void terminate() {
    }

    public String getDescription() {
        return null;
    }

    public URL getURL() {
        return null;
    }
}
