// Stand-in for the Eclipse CDT type org.eclipse.cdt.internal.core.cdtvariables.UserDefinedVariableSupplier: plain host, only the members the project uses.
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
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * User-defined build variables: the workspace's are kept in the workspace preferences (node
 * <code>org.eclipse.cdt.core</code>, key <code>workspaceBuildVariables</code>, so they survive a
 * restart); a configuration's with its configuration description (saved in <code>.cproject</code>
 * when the description is).
 */
public class UserDefinedVariableSupplier implements IUserVarSupplier {

    public static final String PREF_KEY = "workspaceBuildVariables"; //$NON-NLS-1$

    private static final UserDefinedVariableSupplier INSTANCE = new UserDefinedVariableSupplier();

    private StorableCdtVariables workspaceVars;

    public static UserDefinedVariableSupplier getInstance() {
        return INSTANCE;
    }

    private static IEclipsePreferences prefs() {
        return InstanceScope.INSTANCE.getNode(CCorePlugin.PLUGIN_ID);
    }

    /** @return the workspace variables, read from the preferences on first use */
    public synchronized StorableCdtVariables getWorkspaceVariables() {
        if (workspaceVars == null) {
            workspaceVars = new StorableCdtVariables();
            try {
                String xml = prefs().get(PREF_KEY, null);
                if (xml != null) {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(xml)));
                    workspaceVars.read(doc.getDocumentElement());
                }
            } catch (Exception e) {
                CCorePlugin.log(e);
            }
            workspaceVars.setChanged(false);
        }
        return workspaceVars;
    }

    private synchronized void storeWorkspaceVariables() throws CoreException {
        try {
            Document doc = CStorage.newDocument();
            Element root = doc.createElement("macros"); //$NON-NLS-1$
            doc.appendChild(root);
            getWorkspaceVariables().write(root);
            StringWriter w = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
            IEclipsePreferences p = prefs();
            p.put(PREF_KEY, w.toString());
            p.flush();
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID,
                    "Cannot store the workspace build variables", e)); //$NON-NLS-1$
        }
    }

    private static StorableCdtVariables vars(ICConfigurationDescription cfg) {
        return ((CConfigurationDescription) cfg).getMacros();
    }

    private static void changed(ICConfigurationDescription cfg) {
        ((CProjectDescription) cfg.getProjectDescription()).setModified();
    }

    @Override
    public ICdtVariable[] getMacros(ICConfigurationDescription contextData) {
        return contextData == null ? getWorkspaceVariables().getMacros() : vars(contextData).getMacros();
    }

    @Override
    public ICdtVariable getMacro(String name, ICConfigurationDescription contextData) {
        return contextData == null ? getWorkspaceVariables().getMacro(name) : vars(contextData).getMacro(name);
    }

    @Override
    public ICdtVariable createMacro(String name, int type, String value, ICConfigurationDescription contextData) {
        if (contextData == null) {
            ICdtVariable v = getWorkspaceVariables().createMacro(name, type, value);
            store();
            return v;
        }
        changed(contextData);
        return vars(contextData).createMacro(name, type, value);
    }

    @Override
    public ICdtVariable createMacro(String name, int type, String[] value, ICConfigurationDescription contextData) {
        if (contextData == null) {
            ICdtVariable v = getWorkspaceVariables().createMacro(name, type, value);
            store();
            return v;
        }
        changed(contextData);
        return vars(contextData).createMacro(name, type, value);
    }

    @Override
    public ICdtVariable deleteMacro(String name, ICConfigurationDescription contextData) {
        if (contextData == null) {
            ICdtVariable v = getWorkspaceVariables().deleteMacro(name);
            store();
            return v;
        }
        changed(contextData);
        return vars(contextData).deleteMacro(name);
    }

    @Override
    public void deleteAll(ICConfigurationDescription contextData) {
        if (contextData == null) {
            getWorkspaceVariables().deleteAll();
            store();
        } else {
            changed(contextData);
            vars(contextData).deleteAll();
        }
    }

    private void store() {
        try {
            storeWorkspaceVariables();
        } catch (CoreException e) {
            CCorePlugin.log(e);
        }
    }

    @Override
    public synchronized IStorableCdtVariables getWorkspaceVariablesCopy() {
        StorableCdtVariables copy = new StorableCdtVariables(getWorkspaceVariables());
        copy.setChanged(false);
        return copy;
    }

    @Override
    public synchronized boolean setWorkspaceVariables(IStorableCdtVariables vars) throws CoreException {
        StorableCdtVariables newVars = new StorableCdtVariables();
        for (ICdtVariable v : vars.getMacros())
            try {
                if (org.eclipse.cdt.core.cdtvariables.CdtVariable.isListType(v.getValueType()))
                    newVars.createMacro(v.getName(), v.getValueType(), v.getStringListValue());
                else
                    newVars.createMacro(v.getName(), v.getValueType(), v.getStringValue());
            } catch (CoreException e) {
                CCorePlugin.log(e);
            }
        if (newVars.sameAs(getWorkspaceVariables()))
            return false;
        newVars.setChanged(false);
        workspaceVars = newVars;
        storeWorkspaceVariables();
        return true;
    }
}
