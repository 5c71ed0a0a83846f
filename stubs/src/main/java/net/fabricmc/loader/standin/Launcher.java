/*
 * Stand-in for Fabric Loader: the program's main class. Reads fabric.mod.json, starts the real
 * Mixin library with the transforming loader, applies every mixin at start, then runs the example
 * console, which calls the entrypoints through entrypoints(kind).
 */
package net.fabricmc.loader.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static final String CONSOLE = "net.minecraft.standin.Console";

    private static JsonObject mod;
    private static TransformingLoader loader;

    private Launcher() {}

    public static void main(String[] args) {
        Class<?> console;
        try {
            console = start();
        } catch (Throwable e) {
            System.err.println("[loader] start failed: " + e);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                System.err.println("[loader]   caused by: " + cause);
            }
            System.exit(1);
            return;
        }
        try {
            console.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            System.err.print("Exception in thread \"" + Thread.currentThread().getName() + "\" ");
            cause.printStackTrace();
            System.exit(1);
        }
    }

    /** The transforming class loader that defines every game and mod class. */
    public static ClassLoader loader() {
        if (loader == null) throw new IllegalStateException("the stand-in loader has not started");
        return loader;
    }

    /**
     * Creates each class listed under entrypoints.&lt;kind&gt; in fabric.mod.json, in file order,
     * and calls onInitialize() ("main") or onInitializeClient() ("client").
     */
    public static void entrypoints(String kind) {
        // Only "main" and "client" are accepted. Fabric Loader also runs "server" entrypoints and
        // lets mods look up custom kinds, which throw here.
        String method = switch (kind) {
            case "main" -> "onInitialize";
            case "client" -> "onInitializeClient";
            default -> throw new IllegalArgumentException("unknown entrypoint kind: " + kind);
        };
        ClassLoader classes = loader();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return;
        // Each entry must be a plain class-name string. Fabric Loader also accepts objects with an
        // adapter and a value, and Class::member references, which fail here.
        for (JsonElement entry : all.getAsJsonArray(kind)) {
            String name = entry.getAsString();
            System.out.println("[loader] entrypoint " + kind + ": " + name);
            try {
                Object instance = Class.forName(name, true, classes).getDeclaredConstructor().newInstance();
                // The method is found by name on the instance, so the class need not implement
                // ModInitializer or ClientModInitializer, as Fabric Loader requires.
                instance.getClass().getMethod(method).invoke(instance);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException runtime) throw runtime;
                if (cause instanceof Error error) throw error;
                throw new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("entrypoint " + kind + " " + name + ": " + e, e);
            }
        }
    }

    private static Class<?> start() throws Exception {
        ClassLoader app = Launcher.class.getClassLoader();
        mod = readJson(app, "fabric.mod.json");
        loader = new TransformingLoader(classPath(), app);

        MixinBootstrap.init();
        List<String> configs = new ArrayList<>();
        if (mod.has("mixins")) {
            // Each config entry is read as a plain string. Fabric Loader also accepts objects
            // naming a config and an environment, which getAsString rejects here.
            for (JsonElement config : mod.getAsJsonArray("mixins")) configs.add(config.getAsString());
        }
        for (String config : configs) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (StandinMixinService.transformerFactory == null) {
            throw new IllegalStateException("Mixin offered no transformer factory to the stand-in service");
        }
        loader.transformer = StandinMixinService.transformerFactory.createTransformer();
        Thread.currentThread().setContextClassLoader(loader);

        // Loading the console is the first transformed class, which selects the configs; the
        // audit then loads every remaining target, so each mixin applies (or fails) now. A mixin
        // counts as applied once its merged code is in a class the loader defined.
        Class<?> console = Class.forName(CONSOLE, false, loader);
        MixinEnvironment.getCurrentEnvironment().audit();

        Set<String> applied = loader.appliedMixins();
        Set<String> missing = new LinkedHashSet<>();
        for (String config : configs) missing.addAll(declaredMixins(config));
        missing.removeAll(applied);
        if (!missing.isEmpty()) throw new IllegalStateException("mixins not applied: " + String.join(", ", missing));

        List<String> names = new ArrayList<>();
        for (String name : applied) names.add(name.substring(name.lastIndexOf('.') + 1));
        System.out.println("[loader] mixins applied: " + applied.size() + " (" + String.join(", ", names) + ")");
        return console;
    }

    /** Mixin class names a config lists for this side: its "mixins" and "client" lists. */
    private static List<String> declaredMixins(String config) throws IOException {
        JsonObject json = readJson(loader, config);
        String pkg = json.get("package").getAsString();
        List<String> names = new ArrayList<>();
        for (String list : new String[] {"mixins", "client"}) {
            if (!json.has(list)) continue;
            for (JsonElement name : json.getAsJsonArray(list)) names.add(pkg + "." + name.getAsString());
        }
        return names;
    }

    private static JsonObject readJson(ClassLoader from, String resource) throws IOException {
        try (InputStream in = from.getResourceAsStream(resource)) {
            if (in == null) throw new IOException(resource + " not found on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static URL[] classPath() throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) urls.add(Paths.get(entry).toUri().toURL());
        }
        return urls.toArray(new URL[0]);
    }
}
