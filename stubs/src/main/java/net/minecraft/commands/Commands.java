/* Stand-in for Minecraft (see README): only the members this mod and the example console call. */
package net.minecraft.commands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;

    public Commands(MinecraftServer server) {
        this.server = server;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Prints and runs one command line; "function" runs a datapack function's lines as the same source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        System.out.println("[command] " + source.getTextName() + ": " + line);
        try {
            // The game registers function as an ordinary command and reads functions when
            // datapacks load; this stub finds and reads the file on each call.
            if (line.startsWith("function ")) runFunction(source, line.substring(9).trim());
            else dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            exception.printStackTrace(System.out);
        }
    }

    private void runFunction(CommandSourceStack source, String name) throws CommandSyntaxException {
        Identifier id = Identifier.parse(name);
        Path packs = server.getWorldPath(LevelResource.ROOT).resolve("datapacks");
        Path file = null;
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                // Packs are scanned in file-name order and the last match wins, in place of the
                // game's order of enabled packs.
                for (Path pack : list.sorted().toList()) {
                    Path candidate = pack.resolve("data").resolve(id.getNamespace()).resolve("function").resolve(id.getPath() + ".mcfunction");
                    if (Files.isRegularFile(candidate)) file = candidate;
                }
            } catch (IOException exception) {
                throw new CommandSyntaxException("Could not read datapacks: " + exception.getMessage());
            }
        }
        if (file == null) throw new CommandSyntaxException("Unknown function " + id);
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException exception) {
            throw new CommandSyntaxException("Could not read function " + id + ": " + exception.getMessage());
        }
        for (String line : lines) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty() && !trimmed.startsWith("#")) performPrefixedCommand(source, trimmed);
        }
    }
}
