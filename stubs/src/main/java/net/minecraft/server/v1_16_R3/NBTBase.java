// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

/** A tag value; the plug-in reaches these classes by reflection only. */
public abstract class NBTBase {
    public abstract NBTBase clone();
}
