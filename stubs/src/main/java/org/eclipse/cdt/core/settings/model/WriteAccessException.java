// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.WriteAccessException: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

/**
 * Thrown when a read-only description is changed.
 */
public class WriteAccessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WriteAccessException() {
        super();
    }

    public WriteAccessException(String message) {
        super(message);
    }
}
