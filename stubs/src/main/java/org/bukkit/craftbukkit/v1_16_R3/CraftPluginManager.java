// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plugins by their plugin.yml, enables them soft dependencies first, and passes events to their handlers. */
public class CraftPluginManager implements PluginManager {
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, List<String>> softDepends = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    CraftPluginManager(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** A plugin jar, as an admin installs it; its classes can see those of the other plugin jars. */
    public Plugin loadPlugin(File jar) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), getClass().getClassLoader());
        return loadPlugin(loader.findResource("plugin.yml"), loader);
    }

    /** The plugin that the plugin.yml at descriptor names, its classes from loader; config.yml is read beside it. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(URL descriptor, ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        // Nothing here checks that name, main or version are present, whereas Bukkit rejects such
        // a plugin.yml with an InvalidDescriptionException; version and api-version are not read
        // at all.
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).newInstance();
        call(JavaPlugin.class, "init", new Class<?>[] {String.class, File.class, URL.class}, plugin, name, new File(pluginsFolder, name), descriptor);
        plugins.put(name, plugin);
        softDepends.put(name, description.getStringList("softdepend"));
        // Only each command's own name is registered, and aliases in plugin.yml are ignored,
        // unlike Bukkit.
        if (description.get("commands") instanceof Map)
            for (Object command : ((Map<String, Object>) description.get("commands")).keySet())
                commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), plugin));
        if (description.get("permissions") instanceof Map)
            for (Map.Entry<String, Object> permission : ((Map<String, Object>) description.get("permissions")).entrySet())
                permissionDefaults.put(permission.getKey(), String.valueOf(((Map<String, Object>) permission.getValue()).get("default")).toLowerCase());
        return plugin;
    }

    /** Enables each plugin after the soft dependencies that are present. */
    public void enablePlugins() {
        Set<String> done = new HashSet<>();
        // Only softdepend orders enabling here, and depend and loadbefore are ignored, so a plugin
        // whose depend is missing still enables, where Bukkit refuses to load it.
        while (done.size() < plugins.size()) {
            for (String name : plugins.keySet()) {
                if (!done.contains(name) && softDepends.get(name).stream().allMatch(dependency -> done.contains(dependency) || !plugins.containsKey(dependency))) {
                    done.add(name);
                    setEnabled(plugins.get(name), true);
                }
            }
        }
    }

    public void disablePlugins() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        // Only each plugin's own disable runs: unlike Bukkit, its scheduled tasks are not
        // cancelled and its listeners stay registered.
        for (int i = list.size() - 1; i >= 0; i--)
            setEnabled(list.get(i), false);
    }

    private void setEnabled(JavaPlugin plugin, boolean enabled) {
        try {
            call(JavaPlugin.class, "setEnabled", new Class<?>[] {boolean.class}, plugin, enabled);
        } catch (Throwable t) {
            System.out.println("Error occurred while " + (enabled ? "enabling " : "disabling ") + plugin.getName());
            (t instanceof InvocationTargetException ? t.getCause() : t).printStackTrace(System.out);
        }
    }

    private static void call(Class<?> owner, String name, Class<?>[] types, Object target, Object... args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, args);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Each handler of the event's class or a superclass of it, LOWEST to MONITOR; a handler that throws is reported. */
    @Override
    public void callEvent(Event event) {
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners()) {
            try {
                registered.callEvent(event);
            } catch (Throwable t) {
                System.out.println("Could not pass event " + event.getEventName() + " to " + registered.getPlugin().getName());
                (t.getCause() instanceof InvocationTargetException ? t.getCause().getCause() : t).printStackTrace(System.out);
            }
        }
    }

    /** Each @EventHandler method goes into the handler list of the class that declares getHandlerList for its event. */
    @Override
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // There is no check that the plugin is enabled, whereas Bukkit throws
        // IllegalPluginAccessException for a disabled one.
        Set<Method> methods = new HashSet<>();
        for (Method method : listener.getClass().getMethods())
            methods.add(method);
        for (Method method : listener.getClass().getDeclaredMethods())
            methods.add(method);
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                continue;
            Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            getHandlerList(eventClass).register(new RegisteredListener(listener, (owner, event) -> {
                if (!eventClass.isInstance(event))
                    return;
                try {
                    method.invoke(owner, event);
                } catch (Exception e) {
                    throw new EventException(e);
                }
            }, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    private static HandlerList getHandlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (ReflectiveOperationException e) {
                // look further up
            }
        }
        // Bukkit throws IllegalPluginAccessException here rather than IllegalArgumentException.
        throw new IllegalArgumentException("No getHandlerList for " + eventClass.getName());
    }

    /** A plugin jar's loader that also finds the classes of the other plugin jars, as plugins depending on others need. */
    static class PluginClassLoader extends URLClassLoader {
        private static final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();

        PluginClassLoader(URL jar, ClassLoader parent) {
            super(new URL[] {jar}, parent);
            loaders.add(this);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    try {
                        if (other != this)
                            return other.findOwnClass(name);
                    } catch (ClassNotFoundException notThere) {
                        // try the next jar
                    }
                }
                throw e;
            }
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }
}
