// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

public class NBTTagString extends NBTBase {
    final String data;

    public NBTTagString(String data) {
        this.data = data;
    }

    @Override
    public NBTBase clone() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && data.equals(((NBTTagString) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return '"' + data + '"';
    }
}
