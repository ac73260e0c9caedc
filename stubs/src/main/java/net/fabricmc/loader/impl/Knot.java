/*
 * Fabric Loader stand-in: the Knot launcher, a class loader that passes game and mod classes through
 * the real Mixin's transformer, with the mixin configs of the fabric.mod.json files on the class path.
 */
package net.fabricmc.loader.impl;

import com.google.gson.*;
import java.io.*;
import java.net.URL;
import java.util.*;
import org.junit.platform.launcher.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.logging.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Here Knot is itself the class loader, unlike Fabric Loader, where Knot is the launcher and
 * KnotClassLoader loads the classes.
 */
public final class Knot extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.", "com.google.", "org.apache.logging.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire.", "net.fabricmc.loader.impl.");
    private static final ClassLoader PARENT = Knot.class.getClassLoader();
    private static Knot loader;
    private static IConsumer<Phase> phase;
    private IMixinTransformer transformer;

    private Knot() {
        super(PARENT);
    }

    /** Runs the main class named by the first argument, else the game's, with the other arguments. */
    public static void main(String[] args) throws Throwable {
        // Taking the main class from the first argument is particular to this stub; Fabric's Knot
        // launches the game through its game provider.
        Thread.currentThread().setContextClassLoader(init());
        List<String> rest = new ArrayList<>(List.of(args));
        String main = rest.isEmpty() ? "net.minecraft.client.main.Main" : rest.remove(0);
        Class.forName(main, true, loader).getMethod("main", String[].class).invoke(null, (Object) rest.toArray(new String[0]));
    }

    /** The strings under keys in every fabric.mod.json on the class path. */
    public static List<String> fromMods(String... keys) {
        List<String> values = new ArrayList<>();
        try {
            for (URL url : Collections.list(PARENT.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
                    JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                    for (String key : keys) {
                        JsonElement value = mod.has(key) ? mod.get(key) : new JsonArray();
                        for (JsonElement string : value.isJsonArray() ? value.getAsJsonArray() : List.of(value)) {
                            values.add(string.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    /** Bootstraps Mixin on the first call; returns the transforming class loader. */
    public static synchronized ClassLoader init() {
        if (loader == null) {
            loader = new Knot();
            MixinBootstrap.init();
            fromMods("mixins").forEach(Mixins::addConfiguration);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            phase.accept(Phase.DEFAULT);
            loader.transformer = ((Service) MixinService.getService()).transformer();
        }
        return loader;
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (transformer == null || PARENT_FIRST.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, bytes(name));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            return loaded;
        }
    }

    private static byte[] bytes(String name) throws ClassNotFoundException {
        try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** The Mixin service of this launcher, and its global properties. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
        private final Map<IPropertyKey, Object> properties = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        private IMixinTransformer transformer() { return getInternal(IMixinTransformerFactory.class).createTransformer(); }

        public String getName() { return "Knot"; }

        public boolean isValid() { return true; }

        public IClassProvider getClassProvider() { return this; }

        public IClassBytecodeProvider getBytecodeProvider() { return this; }

        public ITransformerProvider getTransformerProvider() { return null; }

        public IClassTracker getClassTracker() { return null; }

        public IMixinAuditTrail getAuditTrail() { return null; }

        public Collection<String> getPlatformAgents() { return List.of(); }

        public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

        public InputStream getResourceAsStream(String name) { return PARENT.getResourceAsStream(name); }

        protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }
        public void wire(Phase initial, IConsumer<Phase> phaseConsumer) {
            super.wire(initial, phaseConsumer);
            phase = phaseConsumer;
        }

        public URL[] getClassPath() { return null; }

        public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

        public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }

        public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

        public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true); }

        public ClassNode getClassNode(String name, boolean transform) throws ClassNotFoundException { return getClassNode(name, transform, ClassReader.EXPAND_FRAMES); }

        /**
         * transform is ignored and the class-path bytes are always read untransformed, unlike
         * Fabric's Mixin service, which passes the flag on so that it can return transformed
         * bytes.
         */
        public ClassNode getClassNode(String name, boolean transform, int flags) throws ClassNotFoundException {
            ClassNode node = new ClassNode();
            new ClassReader(bytes(name)).accept(node, flags);
            return node;
        }

        public IPropertyKey resolveKey(String name) { return new Key(name); }

        public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }

        public void setProperty(IPropertyKey key, Object value) { properties.put(key, value); }

        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T value) { return (T) properties.getOrDefault(key, value); }

        public String getPropertyString(IPropertyKey key, String value) { return Objects.toString(properties.get(key), value); }
    }

    /** Bootstraps when a JUnit session opens, and lets the tests load through the class loader. */
    public static final class JUnit implements LauncherSessionListener {
        public void launcherSessionOpened(LauncherSession session) {
            Thread.currentThread().setContextClassLoader(init());
        }
    }
}
