// Host launcher (stand-in for the IDE that loads the plug-in): boots the real Equinox framework with the Eclipse
// platform bundles, the CDT stand-in bundle and the plug-in bundle found on the class path, on a given workspace.
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots the host once per JVM and runs classes inside it.
 * <p>
 * Usage: {@code Host <workspace dir> <class> [args...]} runs {@code <class>.main(args)} loaded through the plug-in
 * bundle (a fragment on the class path, e.g. the test classes directory, provides it).
 */
public final class Host {

    /** Symbolic name of the plug-in bundle that loads the classes to run. */
    public static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

    /** Declarative services, started first: the platform's content type manager is one of its components. */
    private static final String SCR = "org.apache.felix.scr"; //$NON-NLS-1$

    /** Bundles started when the framework comes up, after declarative services. */
    private static final List<String> STARTED = Arrays.asList("org.eclipse.core.runtime", "org.eclipse.core.resources", //$NON-NLS-1$ //$NON-NLS-2$
            "org.eclipse.cdt.stubs", PLUGIN_ID); //$NON-NLS-1$

    private static BundleContext context;

    private Host() {
    }

    /**
     * Boots the framework on the given workspace folder, unless it is already up.
     *
     * @param workspace The workspace folder (created when missing).
     * @return The system bundle context.
     */
    public static synchronized BundleContext boot(File workspace) throws Exception {
        if (context != null) {
            return context;
        }
        StringBuilder bundles = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
            String name = symbolicName(new File(entry));
            if (name == null || name.equals("org.eclipse.osgi")) { //$NON-NLS-1$
                continue;
            }
            if (bundles.length() > 0) {
                bundles.append(',');
            }
            bundles.append("reference:").append(new File(entry).getAbsoluteFile().toURI()); //$NON-NLS-1$
            if (name.equals(SCR)) {
                bundles.append("@2:start"); //$NON-NLS-1$
            }
            else if (STARTED.contains(name)) {
                bundles.append("@start"); //$NON-NLS-1$
            }
        }
        workspace.mkdirs();
        File configuration = Files.createTempDirectory("host-configuration").toFile(); //$NON-NLS-1$
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("osgi.bundles", bundles.toString()); //$NON-NLS-1$
        properties.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
        properties.put("osgi.configuration.area", configuration.toURI().toString()); //$NON-NLS-1$
        properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*,junit.*"); //$NON-NLS-1$ //$NON-NLS-2$
        EclipseStarter.setInitialProperties(properties);
        context = EclipseStarter.startup(new String[0], null);
        return context;
    }

    /**
     * Loads a class through the plug-in bundle.
     */
    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        for (Bundle bundle : context.getBundles()) {
            if (PLUGIN_ID.equals(bundle.getSymbolicName())) {
                return bundle.loadClass(className);
            }
        }
        throw new ClassNotFoundException(PLUGIN_ID + " is not installed"); //$NON-NLS-1$
    }

    /**
     * Saves the workspace and stops the framework.
     */
    public static synchronized void shutdown() throws Exception {
        if (context != null) {
            Class<?> plugin = loadClass("org.eclipse.core.resources.ResourcesPlugin"); //$NON-NLS-1$
            Object workspace = plugin.getMethod("getWorkspace").invoke(null); //$NON-NLS-1$
            Class<?> monitor = loadClass("org.eclipse.core.runtime.IProgressMonitor"); //$NON-NLS-1$
            workspace.getClass().getMethod("save", boolean.class, monitor).invoke(workspace, true, null); //$NON-NLS-1$
            EclipseStarter.shutdown();
            context = null;
        }
    }

    /**
     * Runs {@code args[1]}'s main inside the framework booted on the workspace folder {@code args[0]}.
     */
    public static void main(String[] args) throws Exception {
        int status = 0;
        try {
            boot(new File(args[0]));
            Method main = loadClass(args[1]).getMethod("main", String[].class); //$NON-NLS-1$
            main.invoke(null, (Object)Arrays.copyOfRange(args, 2, args.length));
        }
        catch (Throwable t) {
            t.printStackTrace();
            status = 1;
        }
        finally {
            shutdown();
        }
        System.exit(status);
    }

    private static String symbolicName(File entry) {
        Manifest manifest = null;
        try {
            if (entry.isDirectory()) {
                File file = new File(entry, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
                if (file.isFile()) {
                    try (InputStream in = Files.newInputStream(file.toPath())) {
                        manifest = new Manifest(in);
                    }
                }
            }
            else if (entry.isFile()) {
                try (JarFile jar = new JarFile(entry)) {
                    manifest = jar.getManifest();
                }
            }
        }
        catch (IOException e) {
            return null;
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
        return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
    }
}
