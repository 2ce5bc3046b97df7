package com.ti.ccstudio.project.core.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;

import stubs.host.Host;

/**
 * Runs a test class inside the host: the framework is booted once on a fresh workspace and the test class is
 * loaded through the plug-in bundle (the test classes are a fragment of it).
 */
public class HostRunner extends Runner {

    /** The workspace folder of the test run. */
    public static final File WORKSPACE = new File("target/workspace");

    private static boolean booted;

    private final Runner delegate;

    public HostRunner(Class<?> testClass) throws Exception {
        boot();
        delegate = new BlockJUnit4ClassRunner(Host.loadClass(testClass.getName()));
    }

    private static synchronized void boot() throws Exception {
        if (!booted) {
            delete(WORKSPACE.toPath());
            Host.boot(WORKSPACE);
            booted = true;
        }
    }

    /**
     * Deletes a folder tree.
     */
    public static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> walk = Files.walk(path)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Override
    public Description getDescription() {
        return delegate.getDescription();
    }

    @Override
    public void run(RunNotifier notifier) {
        delegate.run(notifier);
    }
}
