// Stand-in for Bukkit's Sound: the sounds that config.yml names.
package org.bukkit;

public enum Sound {

	BLOCK_NOTE_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO;
}
