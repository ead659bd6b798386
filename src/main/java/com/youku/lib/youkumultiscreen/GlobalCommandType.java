/*
 * Maps the command names that multiscreen messages carry to enum constants, each of which keeps
 * its wire name. Lookup by name is a linear scan over values(), so a new constant needs no other
 * change.
 */
package com.youku.lib.youkumultiscreen;

/**
 * Multiscreen commands the app handles whatever screen is open; a command's "method" extra carries
 * the name.
 */
public enum GlobalCommandType {
	/** A phone connected or left: extras notify_type (UPDATE, CLOSE) and device_info. */
	ACT_DEVICE_NOTIFY("act_device_notify"),
	ACT_EXIT_YOUKU("act_exit_youku"),
	ACT_VOL_DECRE("act_vol_decre"),
	ACT_VOL_INCRE("act_vol_incre"),
	ACT_VOL_MUTE("act_vol_mute"),
	/** Unmute. */
	ACT_VOL_OPEN("act_vol_open"),
	/** Switch channel: extras cid, mtype, cname. */
	ACT_SWITCH("act_switch"),
	/** Search: extra keyword. */
	ACT_SEARCH("act_search");

	private final String name;

	private GlobalCommandType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The command with this name, or null if none has it. */
	public static GlobalCommandType parseNameToCommandType(String name) {
		// A null or unknown name matches nothing, because equals is never true for null, and the
		// method returns null; callers must check for it.
		for (GlobalCommandType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
