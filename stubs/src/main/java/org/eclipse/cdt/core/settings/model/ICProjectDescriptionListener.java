// Stand-in for the Eclipse CDT type org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener (plain host).
package org.eclipse.cdt.core.settings.model;

/** Listens to project description events (CoreModel.addCProjectDescriptionListener). */
public interface ICProjectDescriptionListener {

    void handleEvent(CProjectDescriptionEvent event);
}
