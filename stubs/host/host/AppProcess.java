package host;

import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowConstants;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The end of the app's process. On a phone each run of the app starts in a new process, with the
 * app's static fields fresh; under Robolectric the tests of one JVM share the app's classes. At
 * the end of a test the host runs the static initialisers of the app's loaded classes again
 * (HostBase instruments the app's packages so that Robolectric keeps them callable), so the next
 * test's app starts from fresh statics.
 */
final class AppProcess {

    static final String[] PACKAGES = {"cn.quavero.cubinote", "jp.obmenix"};

    private static List<String> classNames;

    private AppProcess() {
    }

    static void end() throws Exception {
        ClassLoader loader = AppProcess.class.getClassLoader();
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        // A class loaded but not initialised yet is left alone: touching it would run its
        // initialiser now, not at its first use.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method notInitialised = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
        for (String name : appClasses()) {
            Class<?> c = (Class<?>) findLoaded.invoke(loader, name);
            if (c != null && !c.isInterface() && !(Boolean) notInitialised.invoke(unsafe, c)) {
                fresh(c);
            }
        }
    }

    /**
     * The class's static fields as a new process has them: back to their defaults, then set by the
     * class's static initialiser, when it has one. An initialiser that needs the running app (it
     * fails here, between two tests) leaves the fields as they were.
     */
    private static void fresh(Class<?> c) throws Exception {
        boolean initialiser = false;
        for (Method m : c.getDeclaredMethods()) {
            initialiser |= m.getName().equals(ShadowConstants.STATIC_INITIALIZER_METHOD_NAME);
        }
        Map<Field, Object> before = new HashMap<>();
        for (Field f : c.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.isSynthetic()) {
                f.setAccessible(true);
                before.put(f, f.get(null));
                f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            }
        }
        if (initialiser) {
            try {
                RobolectricInternals.performStaticInitialization(c);
            } catch (Exception e) {
                for (Map.Entry<Field, Object> f : before.entrySet()) {
                    f.getKey().set(null, f.getValue());
                }
            }
        }
    }

    /** The app's class names, read from the folder the app's classes were compiled into. */
    private static synchronized List<String> appClasses() throws Exception {
        if (classNames == null) {
            String probe = "cn/quavero/cubinote/BaseApplication.class";
            Path root = new File(ClassLoader.getSystemResource(probe).toURI()).toPath()
                    .getParent().getParent().getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                classNames = files.map(p -> root.relativize(p).toString())
                        .filter(p -> p.endsWith(".class"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .filter(AppProcess::isApp)
                        .collect(Collectors.toList());
            }
        }
        return classNames;
    }

    private static boolean isApp(String name) {
        for (String p : PACKAGES) {
            if (name.startsWith(p + ".")) {
                return true;
            }
        }
        return false;
    }
}
