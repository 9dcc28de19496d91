// Stand-in for Bukkit's Location: where a sound is played; the stand-in has no world to place it in.
package org.bukkit;

public class Location {
}
