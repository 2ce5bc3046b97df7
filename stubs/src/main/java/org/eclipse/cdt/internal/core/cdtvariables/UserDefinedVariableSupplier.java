// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier (plain host).
package org.eclipse.cdt.internal.core.cdtvariables;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * User-defined build variables: the workspace's in the instance preferences (node
 * <code>org.eclipse.cdt.core</code>, key <code>workspaceBuildVariables</code>); a configuration's with
 * its configuration description.
 */
public class UserDefinedVariableSupplier implements IUserVarSupplier {

    private static final UserDefinedVariableSupplier INSTANCE = new UserDefinedVariableSupplier();
    private static final String KEY = "workspaceBuildVariables";

    private StorableCdtVariables workspace;

    public static UserDefinedVariableSupplier getInstance() {
        return INSTANCE;
    }

    private synchronized StorableCdtVariables workspace() {
        if (workspace == null) {
            workspace = new StorableCdtVariables();
            String xml = InstanceScope.INSTANCE.getNode(CCorePlugin.PLUGIN_ID).get(KEY, null);
            try {
                if (xml != null)
                    workspace.read(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml))).getDocumentElement());
            } catch (Exception e) {
                CCorePlugin.log(e);
            }
        }
        return workspace;
    }

    private static StorableCdtVariables of(ICConfigurationDescription cfg) {
        return ((CConfigurationDescription) cfg).getMacros();
    }

    @Override
    public ICdtVariable[] getMacros(ICConfigurationDescription contextData) {
        return contextData == null ? workspace().getMacros() : of(contextData).getMacros();
    }

    @Override
    public ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription contextData) {
        if (contextData != null)
            return of(contextData).createMacro(name, type, value);
        StorableCdtVariables vars = new StorableCdtVariables(workspace());
        ICdtVariable v = vars.createMacro(name, type, value);
        try {
            setWorkspaceVariables(vars);
        } catch (CoreException e) {
            CCorePlugin.log(e);
        }
        return v;
    }

    @Override
    public IStorableCdtVariables getWorkspaceVariablesCopy() {
        return new StorableCdtVariables(workspace());
    }

    @Override
    public synchronized boolean setWorkspaceVariables(IStorableCdtVariables vars) throws CoreException {
        StorableCdtVariables copy = new StorableCdtVariables(vars);
        if (copy.key().equals(workspace().key()))
            return false;
        workspace = copy;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("macros"));
            copy.write(doc.getDocumentElement());
            StringWriter w = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(CCorePlugin.PLUGIN_ID);
            prefs.put(KEY, w.toString());
            prefs.flush();
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, "Cannot store the workspace build variables", e));
        }
        return true;
    }
}
