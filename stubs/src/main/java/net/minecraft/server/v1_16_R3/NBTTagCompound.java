// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named tags; an absent key reads as false or "". */
public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public NBTBase set(String key, NBTBase value) {
        return map.put(key, value);
    }

    public NBTBase get(String key) {
        return map.get(key);
    }

    public void setBoolean(String key, boolean value) {
        map.put(key, new NBTTagByte((byte) (value ? 1 : 0)));
    }

    public boolean getBoolean(String key) {
        NBTBase value = map.get(key);
        // Only a byte tag reads as true here; the server's compound reads any numeric tag by its
        // byte value, so a nonzero short or int is true there.
        return value instanceof NBTTagByte && ((NBTTagByte) value).data != 0;
    }

    public void setString(String key, String value) {
        map.put(key, new NBTTagString(value));
    }

    public String getString(String key) {
        NBTBase value = map.get(key);
        return value instanceof NBTTagString ? ((NBTTagString) value).data : "";
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : map.entrySet())
            copy.map.put(entry.getKey(), entry.getValue().clone());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && map.equals(((NBTTagCompound) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString().replace('=', ':');
    }
}
