/* Stand-in for Brigadier (see README): only the members this mod and the example console call. */
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses space-separated literals down the registered tree and runs the last node's command. */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        LiteralArgumentBuilder<S> old = roots.get(command.getLiteral());
        if (old == null) roots.put(command.getLiteral(), command);
        else {
            command.getChildren().values().forEach(old::then);
            if (command.getCommand() != null) old.executes(command.getCommand());
        }
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        LiteralArgumentBuilder<S> node = roots.get(words[0]);
        // Only literal words are matched against child names; real Brigadier also parses argument
        // nodes, which this stub never tries.
        for (int i = 1; node != null && i < words.length; i++) node = node.getChildren().get(words[i]);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
