/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.textures.GpuTextureView;

/**
 * The OpenGL command encoder. The console draws its frames with Java2D, so there is no texture to
 * blit: it calls presentTexture once per frame, on its current GL context, as the game does.
 */
public class GlCommandEncoder {
    public void presentTexture(long window, GpuTextureView view, int width, int height) {
    }
}
