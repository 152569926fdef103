/*
 * Stand-in for a chat text's style: its colour as 0xRRGGBB, null when none is set.
 */
package net.minecraft.network.chat;

public record Style(Integer color) {
	public static final Style EMPTY = new Style(null);

	public Style withColor(int color) {
		return new Style(color);
	}
}
