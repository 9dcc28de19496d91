// Stand-in for Bukkit's PluginManager: loads plug-ins with their commands and permissions, enables
// and disables them, and passes events to their listeners.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private record Handler(Plugin plugin, Listener listener, Method method) {
	}

	private final List<Plugin> enabled = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Set<String> defaultPermissions = new HashSet<>();

	/**
	 * Creates the main class that the loader's plugin.yml names, registers its commands and
	 * permissions, and enables it.
	 */
	public Plugin load(ClassLoader loader) throws ReflectiveOperationException, IOException {
		PluginDescriptionFile description;
		try(Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
			description = new PluginDescriptionFile(reader);
		}
		JavaPlugin plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).getConstructor().newInstance();
		plugin.init(description, loader);
		description.getCommands().forEach((name, aliases) -> {
			PluginCommand command = new PluginCommand(name, plugin);
			commands.put(name, command);
			aliases.forEach(alias -> commands.put(alias, command));
		});
		defaultPermissions.addAll(description.getDefaultPermissions());
		enabled.add(plugin);
		Bukkit.getConsoleSender().sendMessage("[INFO] Enabling " + description.getName());
		// Bukkit's loadPlugin only loads, and enabling is its own enablePlugin call; this stub
		// enables at once.
		plugin.onEnable();
		return plugin;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public Set<String> getDefaultPermissions() {
		return defaultPermissions;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for(Method method : listener.getClass().getMethods()) {
			// Any public method with the annotation is kept, whatever its parameters, and handlers
			// run in registration order; Bukkit takes only methods with a single event parameter
			// and orders handlers by priority.
			if(method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Handler(plugin, listener, method));
			}
		}
	}

	/**
	 * Runs each handler that takes the event; one that throws is logged and the others still run.
	 */
	public void callEvent(Object event) {
		for(Handler handler : new ArrayList<>(handlers)) {
			if(!handler.method().getParameterTypes()[0].isInstance(event)) {
				continue;
			}
			try {
				handler.method().invoke(handler.listener(), event);
			} catch(InvocationTargetException e) {
				e.getCause().printStackTrace();
				Bukkit.getConsoleSender().sendMessage("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
			} catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Calls onDisable, then drops the plug-in's tasks, listeners and commands.
	 */
	public void disablePlugin(Plugin plugin) {
		if(!enabled.remove(plugin)) {
			return;
		}
		plugin.onDisable();
		Bukkit.getScheduler().cancelTasks(plugin);
		handlers.removeIf(handler -> handler.plugin() == plugin);
		commands.values().removeIf(command -> command.getPlugin() == plugin);
	}

	public void disablePlugins() {
		for(Plugin plugin : new ArrayList<>(enabled)) {
			disablePlugin(plugin);
		}
	}
}
