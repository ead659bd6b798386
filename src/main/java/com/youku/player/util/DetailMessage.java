package com.youku.player.util;

/**
 * Marks classes that share message ids with the detail page. The player uses none of them.
 */
public interface DetailMessage {
}
