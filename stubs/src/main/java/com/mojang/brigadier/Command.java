/*
 * Stand-in for Brigadier's command callback (not served by any registry here): what a literal runs.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
	int run(CommandContext<S> context);
}
