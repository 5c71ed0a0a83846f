/*
 * Stand-in for Fabric Loader: the child-first class loader that defines game and mod classes
 * through Mixin's transformer. Only the JDK, Mixin, ASM, Gson, Guava, SLF4J and this package
 * come from the parent.
 */
package net.fabricmc.loader.standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingLoader extends URLClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "com.google.gson.", "com.google.common.", "org.slf4j.", "net.fabricmc.loader.standin."
    };
    /** Mixin marks each method it merges from a mixin into a target with this annotation. */
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    /** Set once Mixin's transformer exists; no class is defined before that. */
    volatile IMixinTransformer transformer;

    /** Mixin classes whose code is in a class this loader defined (read from the defined bytes). */
    private final Set<String> appliedMixins = new TreeSet<>();

    TransformingLoader(URL[] classPath, ClassLoader parent) {
        super("standin-transforming", classPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) type = define(name);
            if (resolve) resolveClass(type);
            return type;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        IMixinTransformer mixins = transformer;
        if (mixins == null) throw new ClassNotFoundException(name + " (the Mixin transformer is not ready yet)");
        URL url = findResource(name.replace('.', '/') + ".class");
        byte[] bytes = null;
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        // With null bytes Mixin may still generate a synthetic class; otherwise null comes back.
        bytes = mixins.transformClassBytes(name, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        Class<?> type = defineClass(name, bytes, 0, bytes.length);
        recordMixins(bytes);
        return type;
    }

    /** Notes the mixin named by each @MixinMerged method in the class as it was defined. */
    private void recordMixins(byte[] bytes) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (!MERGED.equals(annotation)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if (key.equals("mixin")) {
                                    synchronized (appliedMixins) {
                                        appliedMixins.add((String) value);
                                    }
                                }
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    /** The mixin classes applied so far, sorted by name. */
    Set<String> appliedMixins() {
        synchronized (appliedMixins) {
            return new TreeSet<>(appliedMixins);
        }
    }
}
