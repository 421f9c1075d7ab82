package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowConstants;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A new process for the app. On a phone each run of the app starts in a new process, with the
 * app's static fields fresh; under Robolectric the tests of one JVM share the app's classes. So at
 * the start of a test, once Robolectric has made the test's Application, the host puts the static
 * fields of each app class already initialised back as a new process has them (their defaults,
 * then the class's static initialiser, which HostBase's instrumentation keeps callable), and runs
 * the Application's onCreate again on those fresh statics. An initialiser that needs what onCreate
 * sets (e.g. GlobalInfo's context) runs again after it. When the app's process ends within a test
 * (the app closed, or System.exit), {@link #restart} makes the next one.
 */
final class AppProcess {

    static final String[] PACKAGES = {"cn.quavero.cubinote", "jp.obmenix"};

    private static List<String> classNames;

    private AppProcess() {
    }

    static void start() throws Exception {
        ClassLoader loader = AppProcess.class.getClassLoader();
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        // A class loaded but not initialised yet is left alone: its initialiser runs at its first use.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Method notInitialised = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
        List<Class<?>> again = new ArrayList<>();
        // Every app class already loaded and initialised has its initialiser run here, before
        // onCreate and in the order the folder walk lists the classes. In a new process each
        // initialiser would run only at its first use, so initialisers that depend on one another
        // may run in a different order here.
        for (String name : appClasses()) {
            Class<?> c = (Class<?>) findLoaded.invoke(loader, name);
            if (c != null && !c.isInterface() && !(Boolean) notInitialised.invoke(unsafe, c)) {
                clear(c);
                if (!initialise(c)) {
                    again.add(c);
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        for (Class<?> c : again) {
            RobolectricInternals.performStaticInitialization(c);
        }
    }

    /**
     * A new process after the app's process ended within the test: no receiver the old one
     * registered, the Application's own fields as a new instance has them (the Application object
     * is Robolectric's for the whole test), then what {@link #start} does.
     */
    static void restart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearRegisteredReceivers();
        Application fresh = app.getClass().getDeclaredConstructor().newInstance();
        for (Class<?> c = app.getClass(); isApp(c.getName()); c = c.getSuperclass()) {
            Class<?> compiled = Class.forName(c.getName(), false, ClassLoader.getSystemClassLoader());
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !declares(compiled, f)) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(fresh);
                if (value != null && isApp(value.getClass().getName())) {
                    // an inner object a field's initialiser made (a callback) belongs to the app's Application
                    for (Field outer : value.getClass().getDeclaredFields()) {
                        outer.setAccessible(true);
                        if (outer.isSynthetic() && !Modifier.isStatic(outer.getModifiers()) && outer.get(value) == fresh) {
                            outer.set(value, app);
                        }
                    }
                }
                f.set(app, value);
            }
        }
        start();
    }

    private static boolean declares(Class<?> compiled, Field f) {
        try {
            compiled.getDeclaredField(f.getName());
            return true;
        } catch (NoSuchFieldException e) {
            return false; // a field of Robolectric's own
        }
    }

    /**
     * The class's static fields back to their defaults, but for the constants (static final
     * primitives and strings in the class as compiled: Robolectric's copy drops the final), which
     * no initialiser sets again.
     */
    private static void clear(Class<?> c) throws Exception {
        Class<?> compiled = Class.forName(c.getName(), false, ClassLoader.getSystemClassLoader());
        for (Field f : c.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || constant(compiled, f)) {
                continue;
            }
            f.setAccessible(true);
            f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
        }
    }

    private static boolean constant(Class<?> compiled, Field f) {
        try {
            Field original = compiled.getDeclaredField(f.getName());
            return Modifier.isFinal(original.getModifiers())
                    && (f.getType().isPrimitive() || f.getType() == String.class);
        } catch (NoSuchFieldException e) {
            return true; // a field of Robolectric's own
        }
    }

    /** Runs the class's static initialiser, if it has one; false when it needs onCreate first. */
    private static boolean initialise(Class<?> c) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(ShadowConstants.STATIC_INITIALIZER_METHOD_NAME)) {
                try {
                    RobolectricInternals.performStaticInitialization(c);
                } catch (InvocationTargetException e) {
                    return false;
                }
            }
        }
        return true;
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
