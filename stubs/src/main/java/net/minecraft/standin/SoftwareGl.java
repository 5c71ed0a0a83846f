/*
 * Stand-in for the game's host (see README): the example console's GL context. The game presents
 * each frame on the window's GL context; the console has no window, so it makes an OpenGL context
 * current through EGL with no surface (Mesa's software renderer; run with
 * EGL_PLATFORM=surfaceless) and presents its frames there.
 */
package net.minecraft.standin;

import static org.lwjgl.egl.EGL10.EGL_NONE;
import static org.lwjgl.egl.EGL10.EGL_NO_CONTEXT;
import static org.lwjgl.egl.EGL10.EGL_NO_SURFACE;
import static org.lwjgl.egl.EGL10.EGL_PBUFFER_BIT;
import static org.lwjgl.egl.EGL10.EGL_SURFACE_TYPE;
import static org.lwjgl.egl.EGL10.eglChooseConfig;
import static org.lwjgl.egl.EGL10.eglCreateContext;
import static org.lwjgl.egl.EGL10.eglGetDisplay;
import static org.lwjgl.egl.EGL10.eglGetError;
import static org.lwjgl.egl.EGL10.eglInitialize;
import static org.lwjgl.egl.EGL10.eglMakeCurrent;
import static org.lwjgl.egl.EGL12.EGL_RENDERABLE_TYPE;
import static org.lwjgl.egl.EGL12.eglBindAPI;
import static org.lwjgl.egl.EGL14.EGL_DEFAULT_DISPLAY;
import static org.lwjgl.egl.EGL14.EGL_OPENGL_API;
import static org.lwjgl.egl.EGL14.EGL_OPENGL_BIT;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.MemoryStack;

final class SoftwareGl {
    private SoftwareGl() {
    }

    /** Makes an OpenGL context current on the calling thread, or fails the start. */
    static void makeCurrent() {
        // GL functions are looked up through EGL, the API that made the context.
        Configuration.OPENGL_CONTEXT_API.set("EGL");
        long display = eglGetDisplay(EGL_DEFAULT_DISPLAY);
        int[] major = new int[1], minor = new int[1];
        check(eglInitialize(display, major, minor), "eglInitialize");
        EGL.createDisplayCapabilities(display, major[0], minor[0]);
        check(eglBindAPI(EGL_OPENGL_API), "eglBindAPI");
        long context;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer config = stack.mallocPointer(1);
            IntBuffer found = stack.mallocInt(1);
            check(eglChooseConfig(display, stack.ints(EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_BIT, EGL_NONE),
                    config, found) && found.get(0) > 0, "eglChooseConfig");
            context = eglCreateContext(display, config.get(0), EGL_NO_CONTEXT, stack.ints(EGL_NONE));
        }
        check(context != EGL_NO_CONTEXT, "eglCreateContext");
        check(eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, context), "eglMakeCurrent");
        GL.createCapabilities();
    }

    private static void check(boolean done, String call) {
        if (!done) throw new IllegalStateException(call + " failed: EGL error 0x" + Integer.toHexString(eglGetError()));
    }
}
