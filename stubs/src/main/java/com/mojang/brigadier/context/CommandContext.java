// Stand-in for Brigadier's CommandContext: only the members the mod calls.
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Only parsed arguments are kept, with no getSource as in Brigadier.
 */
public class CommandContext<S> {

    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!type.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getSimpleName() + ", not " + type.getSimpleName());
        return type.cast(value);
    }
}
