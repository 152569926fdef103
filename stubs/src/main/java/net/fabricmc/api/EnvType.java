/*
 * Stand-in for the Fabric loader's physical sides.
 */
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
