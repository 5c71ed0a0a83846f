/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.textures.GpuTextureView;

/**
 * The OpenGL command encoder. Presenting needs a GL context, which nothing here has: the body is
 * empty and the stand-in host never calls presentTexture.
 */
public class GlCommandEncoder {
    public void presentTexture(long window, GpuTextureView view, int width, int height) {
    }
}
