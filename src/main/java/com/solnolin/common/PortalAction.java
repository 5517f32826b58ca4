/*
 * Describes what a portal does, as one of four kinds. The constructor is private, so instances
 * come only from the static factories. A world action carries a world name plus optional
 * coordinates and rotation, and the other kinds leave those null. The command factories strip a
 * leading slash, and parseType turns text into a kind.
 */
package com.solnolin.common;

import java.util.Locale;
import java.util.Objects;

public final class PortalAction {
    public enum Type {
        WORLD,
        COMMAND,
        PLAYER_COMMAND,
        SERVER
    }

    private final Type type;
    private final String value;
    /**
     * These are boxed so null can mean "not given". Only world() can set them.
     */
    private final Double x;
    private final Double y;
    private final Double z;
    private final Float yaw;
    private final Float pitch;

    private PortalAction(Type type, String value, Double x, Double y, Double z, Float yaw, Float pitch) {
        this.type = Objects.requireNonNull(type, "type");
        this.value = Objects.requireNonNull(value, "value");
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * The world name becomes value and must be non-null. Each coordinate and angle is stored as
     * passed, including null.
     */
    public static PortalAction world(String world, Double x, Double y, Double z, Float yaw, Float pitch) {
        return new PortalAction(Type.WORLD, world, x, y, z, yaw, pitch);
    }

    public static PortalAction command(String command) {
        return new PortalAction(Type.COMMAND, stripSlash(command), null, null, null, null, null);
    }

    public static PortalAction playerCommand(String command) {
        return new PortalAction(Type.PLAYER_COMMAND, stripSlash(command), null, null, null, null, null);
    }

    /**
     * Unlike the command factories, this keeps the server name untrimmed.
     */
    public static PortalAction server(String server) {
        return new PortalAction(Type.SERVER, server, null, null, null, null, null);
    }

    public Type type() {
        return type;
    }

    public String value() {
        return value;
    }

    public Double x() {
        return x;
    }

    public Double y() {
        return y;
    }

    public Double z() {
        return z;
    }

    public Float yaw() {
        return yaw;
    }

    public Float pitch() {
        return pitch;
    }

    /**
     * " player_command " yields PLAYER_COMMAND. An unknown name makes valueOf throw
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static Type parseType(String raw) {
        return Type.valueOf(raw.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Trimming happens first, then at most one slash is removed. For example, " /spawn " becomes
     * "spawn" and "//wand" becomes "/wand".
     */
    private static String stripSlash(String command) {
        String clean = Objects.requireNonNull(command, "command").trim();
        return clean.startsWith("/") ? clean.substring(1) : clean;
    }
}
