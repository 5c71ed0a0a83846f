/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package com.mojang.math;

import org.joml.Vector3f;

public record Axis(Vector3f direction) {
    public static final Axis XP = new Axis(new Vector3f(1, 0, 0));
    public static final Axis YP = new Axis(new Vector3f(0, 1, 0));
    public static final Axis ZP = new Axis(new Vector3f(0, 0, 1));
}
