/*
 * Stand-in for the game's registry access handed to command registration; no registries stand in
 * here, so the start hands none.
 */
package net.minecraft.commands;

public interface CommandBuildContext {
}
