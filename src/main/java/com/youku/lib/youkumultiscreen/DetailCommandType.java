/*
 * Names the multiscreen commands of the detail page and turns a received method string back into a
 * constant by exact, case-sensitive comparison with each constant's name.
 */
package com.youku.lib.youkumultiscreen;

/**
 * Multiscreen commands the detail page handles; a command's "method" extra carries the name.
 */
public enum DetailCommandType {
	/** Play the show open on the detail page. */
	ACT_PLAY_LOCAL("act_play_local");

	private final String name;

	private DetailCommandType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The command with this name, or null if none has it. */
	public static DetailCommandType parseNameToCommandType(String name) {
		for (DetailCommandType type : values()) {
			// A null or unknown name matches no constant, so the method returns null.
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}
}
