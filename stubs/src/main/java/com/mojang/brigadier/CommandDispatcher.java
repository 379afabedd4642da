// Stand-in for Brigadier's CommandDispatcher: parses a command line word by word and runs the matching command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * register returns nothing in this stub, unlike Brigadier, where it builds the tree node and
     * returns a LiteralCommandNode; here the builder itself is kept as a root.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public List<ArgumentBuilder<S, ?>> getRoots() {
        return roots;
    }

    /** Runs one command line (without a leading slash) and returns what its command returns. */
    public int execute(String input, S source) throws CommandSyntaxException {
        if (input.isBlank()) throw new CommandSyntaxException("Empty command");
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        String read = "";
        for (String word : input.trim().split("\\s+")) {
            node = match(children, word, read, arguments);
            children = node.getArguments();
            read = read.isEmpty() ? word : read + " " + word;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(children.isEmpty() ? "Command '" + read + "' cannot be run"
                    : "Incomplete command '" + read + "': expected " + usage(children));
        }
        // The source passed to execute never reaches the command in this stub, while Brigadier's
        // CommandContext carries it for getSource.
        return node.getCommand().run(new CommandContext<>(arguments));
    }

    /** Literals win over arguments; the first argument that reads the word takes it. */
    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, String read,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) return child;
        }
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!(child instanceof RequiredArgumentBuilder<?, ?> argument)) continue;
            try {
                arguments.put(argument.getName(), argument.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = new CommandSyntaxException(argument.getUsageText() + ": " + e.getMessage());
            }
        }
        if (failure != null) throw failure;
        String after = read.isEmpty() ? "" : " after '" + read + "'";
        throw new CommandSyntaxException(children.isEmpty() ? "Unexpected '" + word + "'" + after
                : "Unknown word '" + word + "'" + after + ": expected " + usage(children));
    }

    private String usage(List<ArgumentBuilder<S, ?>> children) {
        return children.stream().map(ArgumentBuilder::getUsageText).collect(Collectors.joining(", "));
    }
}
