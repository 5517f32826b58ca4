/*
 * Stand-in for Bukkit's PersistentDataType: only BYTE.
 */
package org.bukkit.persistence;

public record PersistentDataType<T>(Class<T> type) {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
