// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

public class NBTTagByte extends NBTBase {
    final byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    @Override
    public NBTBase clone() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagByte && data == ((NBTTagByte) o).data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
