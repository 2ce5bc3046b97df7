// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener: plain host, only the members the project uses.
package org.eclipse.cdt.core.settings.model;

/**
 * Listens to project description events (registered by
 * <code>CoreModel.addCProjectDescriptionListener(listener, eventTypes)</code>).
 */
public interface ICProjectDescriptionListener {

    void handleEvent(CProjectDescriptionEvent event);
}
