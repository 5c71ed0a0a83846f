/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package com.mojang.renderpearl.api.textures;

public class GpuTextureView {
}
