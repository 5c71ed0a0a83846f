/*
 * Detects the platform once, on the first presented frame, and caches the result in two static
 * flags. On matching systems it then clears the default framebuffer's alpha after every
 * presentation, saving and restoring the clear colour around that clear.
 */
package studio.fendavel.mixin;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps swapchain alpha opaque without disabling blending during normal
 * gameplay. The clear is limited to the alpha channel only immediately
 * after presentation and executed only on Windows ARM with a Mesa D3D12
 * renderer.
 */
@Mixin(targets = "com.mojang.renderpearl.backend.opengl.GlCommandEncoder", remap = false)
public abstract class PresentationAlphaMixin {
    /**
     * Set on the first call, so detection, including its console line, happens only once per run.
     */
    @Unique private static boolean astro$checkedPresentation;
    @Unique private static boolean astro$opaquePresentation;

    @Inject(method = "presentTexture(JLcom/mojang/renderpearl/api/textures/GpuTextureView;II)V", at = @At("RETURN"))
    private void astro$opaquePresentation(long opaquePointer, GpuTextureView view, int width, int height, CallbackInfo callback) {
        // Detection runs inside the presentation hook, where GL queries such as glGetString have a
        // current context to read from.
        if (!astro$checkedPresentation) {
            astro$checkedPresentation = true;
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
            String renderer = GL11C.glGetString(GL11C.GL_RENDERER);
            String version = GL11C.glGetString(GL11C.GL_VERSION);
            // All four conditions must hold: a Windows OS name, an ARM64 architecture under either
            // spelling, and renderer and version strings containing D3D12 and Mesa. A null string
            // from the driver counts as no match.
            astro$opaquePresentation = os.startsWith("windows")
                && (arch.equals("aarch64") || arch.equals("arm64"))
                && renderer != null && renderer.contains("D3D12")
                && version != null && version.contains("Mesa");
            System.out.println("ASTRO_PRESENTATION_ALPHA enabled=" + astro$opaquePresentation
                + ", os=" + os + ", arch=" + arch + ", renderer=" + renderer);
        }
        // Only the default framebuffer, binding 0, is touched. If another framebuffer is bound,
        // nothing is cleared for that call.
        if (!astro$opaquePresentation || GL11C.glGetInteger(GL30C.GL_FRAMEBUFFER_BINDING) != 0) return;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer previousColor = stack.mallocFloat(4);
            // The current clear colour is saved in four stack-allocated floats so that later
            // clears by other code are unaffected.
            GL11C.glGetFloatv(GL11C.GL_COLOR_CLEAR_VALUE, previousColor);
            // With red, green and blue masked off, the clear below writes alpha only and leaves
            // the presented image's colours untouched.
            GL11C.glColorMask(false, false, false, true);
            try {
                GL11C.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT);
            } finally {
                // The finally block restores the saved clear colour and reopens all four channels
                // even if the clear throws.
                GL11C.glClearColor(previousColor.get(0), previousColor.get(1), previousColor.get(2), previousColor.get(3));
                GL11C.glColorMask(true, true, true, true);
            }
        }
    }
}
