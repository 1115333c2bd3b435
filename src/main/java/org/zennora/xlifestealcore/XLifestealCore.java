/*
 * Boots and shuts down the lifesteal plugin, and holds the objects that commands, listeners and
 * the placeholder hook reach through the plugin instance. Enabling runs in a fixed order:
 * configuration, then player data storage, then the heart item helpers, then commands, listeners,
 * the placeholder hook, the optional crafting recipe and a repeating save. Disabling saves and
 * closes storage, removes the recipe and clears the static instance.
 */
package org.zennora.xlifestealcore;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.zennora.xlifestealcore.commands.LifestealCommand;
import org.zennora.xlifestealcore.commands.LifestealTabCompleter;
import org.zennora.xlifestealcore.commands.PlayerCommands;
import org.zennora.xlifestealcore.hooks.PAPIExpansion;
import org.zennora.xlifestealcore.listeners.DeathListener;
import org.zennora.xlifestealcore.listeners.HeartItemListener;
import org.zennora.xlifestealcore.listeners.PlayerJoinListener;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.storage.DataManager;
import org.zennora.xlifestealcore.util.HeartItemUtil;
import org.zennora.xlifestealcore.util.SchedulerUtil;

public class XLifestealCore extends JavaPlugin {

    /**
     * Set at the start of enabling and cleared at the end of disabling, so it is null outside that
     * span.
     */
    private static XLifestealCore instance;
    private ConfigManager configManager;
    private DataManager dataManager;
    private NamespacedKey recipeKey;
    /**
     * One plugin-wide flag with no record of which sender set it; commands read and write it
     * through the accessors at the bottom.
     */
    private boolean wipeConfirmPending = false;

    @Override
    public void onEnable() {
        instance = this;

        // Load config
        configManager = new ConfigManager(this);
        // Configuration is loaded first because storage, the recipe and the save interval all read
        // from it.
        configManager.load();

        // Init storage
        dataManager = new DataManager(this);
        dataManager.load();

        // Init heart item utilities
        HeartItemUtil.init(this);

        // Register commands
        registerCommands();

        // Register listeners
        registerListeners();

        // Register PAPI expansion
        registerPAPI();

        // Load recipe
        recipeKey = new NamespacedKey(this, "heart_recipe");
        // The key is created before this check, so unloading on disable can use it even when no
        // recipe was added.
        if (configManager.isRecipeEnabled()) {
            loadRecipe();
        }

        // Start auto save
        startAutoSave();

        // Startup log
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        getLogger().info("  xLifestealCore v" + getPluginMeta().getVersion());
        getLogger().info("  Author: SampleDev");
        getLogger().info("  Status: Enabled successfully!");
        getLogger().info("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    @Override
    public void onDisable() {
        // Save data
        if (dataManager != null) {
            // Saving comes before closing so that pending data is written while storage is still
            // open.
            dataManager.saveAll();
            dataManager.close();
            getLogger().info("All player data saved successfully.");
        }

        // Remove recipe
        unloadRecipe();

        getLogger().info("xLifestealCore disabled.");
        instance = null;
    }

    private void registerCommands() {
        LifestealCommand lsCommand = new LifestealCommand(this);
        LifestealTabCompleter tabCompleter = new LifestealTabCompleter(this);
        // One executor instance serves three commands and one tab completer serves all four, so
        // any state they keep is shared between those commands.
        PlayerCommands playerCommands = new PlayerCommands(this);

        getCommand("ls").setExecutor(lsCommand);
        getCommand("ls").setTabCompleter(tabCompleter);
        getCommand("hearts").setExecutor(playerCommands);
        getCommand("withdraw").setExecutor(playerCommands);
        getCommand("revive").setExecutor(playerCommands);
        getCommand("hearts").setTabCompleter(tabCompleter);
        getCommand("withdraw").setTabCompleter(tabCompleter);
        getCommand("revive").setTabCompleter(tabCompleter);
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new DeathListener(this), this);
        Bukkit.getPluginManager().registerEvents(new HeartItemListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);
    }

    /**
     * The expansion is registered only when PlaceholderAPI is present at this point; otherwise
     * placeholders stay unavailable and only an info line is logged.
     */
    private void registerPAPI() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PAPIExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered successfully.");
        } else {
            getLogger().info("PlaceholderAPI not found. Placeholders will not be available.");
        }
    }

    /**
     * Builds a shaped recipe whose result is a single heart item, using the shape and ingredients
     * from config. Any exception is logged as a warning so that enabling carries on.
     */
    public void loadRecipe() {
        try {
            ItemStack result = HeartItemUtil.createHeartItem(this, 1);
            ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);

            List<String> shape = configManager.getRecipeShape();
            // A wrong row count stops the method before the recipe is added, so no recipe is
            // registered at all.
            if (shape.size() != 3) {
                getLogger().warning("Invalid recipe shape in config.yml! Must have exactly 3 rows.");
                return;
            }
            recipe.shape(shape.get(0), shape.get(1), shape.get(2));

            ConfigurationSection ingredients = configManager.getRecipeIngredients();
            if (ingredients != null) {
                // Only the first character of each ingredient key is used as the shape symbol.
                for (String key : ingredients.getKeys(false)) {
                    List<Material> materials = configManager.getRecipeIngredientMaterials(key);
                    // One ingredient with no usable materials cancels the whole recipe, not just
                    // that ingredient.
                    if (materials.isEmpty()) {
                        getLogger().warning("No valid materials for recipe ingredient: " + key);
                        return;
                    }
                    // One material is set directly; two or more become a choice, so any listed
                    // material fits that slot.
                    if (materials.size() == 1) {
                        recipe.setIngredient(key.charAt(0), materials.get(0));
                    } else {
                        recipe.setIngredient(key.charAt(0), new RecipeChoice.MaterialChoice(materials));
                    }
                }
            }

            // The recipe is added only after the shape and every ingredient have been set.
            Bukkit.addRecipe(recipe);
            getLogger().info("Heart crafting recipe loaded.");
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Failed to load heart crafting recipe", e);
        }
    }

    /**
     * Exceptions are ignored, so disabling goes on even if removing the recipe fails.
     */
    public void unloadRecipe() {
        try {
            Bukkit.removeRecipe(recipeKey);
        } catch (Exception ignored) {
        }
    }

    private void startAutoSave() {
        int intervalMinutes = configManager.getAutoSaveInterval();
        // Minutes become server ticks at 20 per second, for example 5 minutes gives 5 × 60 × 20 =
        // 6000 ticks. The long literals keep the product in long arithmetic.
        long intervalTicks = intervalMinutes * 60L * 20L;
        // The first delay equals the period, so the first save happens one full interval after
        // enabling, not right away.
        SchedulerUtil.runTimerAsync(this, () -> {
            if (dataManager != null) {
                dataManager.saveAllAsync();
            }
        }, intervalTicks, intervalTicks);
    }

    // Accessors
    public static XLifestealCore getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public NamespacedKey getRecipeKey() {
        return recipeKey;
    }

    public boolean isWipeConfirmPending() {
        return wipeConfirmPending;
    }

    public void setWipeConfirmPending(boolean pending) {
        this.wipeConfirmPending = pending;
    }
}
