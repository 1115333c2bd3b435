package org.bukkit.command;

/**
 * Stand-in for Paper's Command: a name.
 */
public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
