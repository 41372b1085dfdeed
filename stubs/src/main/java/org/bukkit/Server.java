/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionBrewer;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: one world, its players, the plug-ins' commands, recipes and brewing mixes,
 * and a tick counter. The host side (join, quit, tick, craft) drives it as a real server would.
 */
public final class Server {
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("Server");
    private final World world = new World(this);
    private final List<Player> online = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<PluginCommand> commands = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PotionBrewer potionBrewer = new PotionBrewer(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private volatile int currentTick;
    private Consumer<String> messageOutput = line -> {};

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public File getPluginsFolder() { return pluginsFolder; }
    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PotionBrewer getPotionBrewer() { return potionBrewer; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public int getCurrentTick() { return currentTick; }
    public List<World> getWorlds() { return List.of(world); }
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }

    public Player getPlayer(UUID id) {
        return online.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Host side: every message a player or the console receives, with its receiver, goes to the output. */
    public void setMessageOutput(Consumer<String> output) { messageOutput = output; }

    public void showMessage(String receiver, String message) { messageOutput.accept("[" + receiver + "] " + message); }

    /** A recipe whose key is taken is refused, as the server refuses a duplicate. */
    public boolean addRecipe(Recipe recipe) {
        if (recipe instanceof Keyed keyed && recipes.stream().anyMatch(other -> other instanceof Keyed taken
                && taken.getKey().equals(keyed.getKey()))) throw new IllegalStateException("Duplicate recipe " + keyed.getKey());
        return recipes.add(recipe);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.removeIf(recipe -> recipe instanceof Keyed keyed && keyed.getKey().equals(key));
    }

    /** Host side: a player joins at the world's spawn; the same name always has the same id. */
    public Player join(String name, boolean op) {
        Player player = new Player(new Location(world, 0, 64, 0), name, op);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.leaveVehicle();
        player.getPassengers().forEach(passenger -> passenger.leaveVehicle());
        online.remove(player);
        player.remove();
    }

    /** Host side: one tick, running the scheduled tasks that are due and ageing the entities. */
    public void tick() {
        currentTick++;
        scheduler.tick(currentTick);
        world.getEntities().forEach(entity -> entity.tick());
    }

    /** Host side for commands: registered by plug-ins that declare them. */
    public void register(PluginCommand command) { commands.add(command); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split(" +");
        for (PluginCommand command : commands) {
            if (command.getName().equalsIgnoreCase(words[0]) && command.getPlugin().isEnabled()) {
                return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * Host side: a 3x3 crafting grid, row by row. The first shaped recipe that the grid matches
     * gives the result, which the PrepareItemCraftEvent handlers may change; null is no result.
     */
    public ItemStack craft(ItemStack... matrix) {
        Recipe recipe = recipes.stream().filter(candidate -> candidate instanceof ShapedRecipe shaped && shaped.matches(matrix))
                .findFirst().orElse(null);
        CraftingInventory inventory = new CraftingInventory(matrix, recipe == null ? null : recipe.getResult().clone());
        pluginManager.callEvent(new PrepareItemCraftEvent(inventory, recipe));
        return inventory.getResult();
    }
}
