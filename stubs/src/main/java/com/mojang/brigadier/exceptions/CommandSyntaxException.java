/* Stand-in for Brigadier (see README): only the members this mod and the example console call. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
