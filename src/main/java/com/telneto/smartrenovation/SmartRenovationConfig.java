/*
 * Holds the mod's user settings as public fields and shares one lazily created instance of them.
 * On its first call, get() builds the file path in Fabric's config directory and hands it to load.
 * load returns either the parsed file or a fresh object with the field initializers. A missing
 * file is created with those defaults, while an empty or unreadable one only logs a warning and
 * falls back to them.
 */
package com.telneto.smartrenovation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.telneto.smartrenovation.anvil.RepairPlanner;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Настройки мода: smartrenovation.json в папке конфигов Fabric. Читаются один раз; если файла
 * нет, он записывается со значениями по умолчанию.
 */
public final class SmartRenovationConfig {

    /**
     * Pretty printing keeps the written defaults readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static SmartRenovationConfig instance;

    public boolean enabled = true;
    public boolean scanInventory = true;
    /**
     * Defaults to one below the planner's MAX_ITEMS; the advisor test counts the anvil's own right
     * item among these.
     */
    public int maxPlanItems = RepairPlanner.MAX_ITEMS - 1;
    public boolean expandPlanByDefault = false;
    public boolean warnAboutFutureLimit = true;

    public static SmartRenovationConfig get() {
        if (instance == null) {
            instance = load(FabricLoader.getInstance().getConfigDir().resolve(SmartRenovationClient.MOD_ID + ".json"));
        }
        return instance;
    }

    /** Reads the file, or writes the defaults to it when it is missing; an unreadable file gives the defaults. */
    static SmartRenovationConfig load(Path file) {
        SmartRenovationConfig defaults = new SmartRenovationConfig();
        try {
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(defaults));
                return defaults;
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                // Gson gives null for a file with no JSON in it, which falls through to the
                // warning below.
                SmartRenovationConfig read = GSON.fromJson(reader, SmartRenovationConfig.class);
                if (read != null) {
                    return read;
                }
            }
            SmartRenovationClient.LOGGER.warn("Файл настроек {} пуст, берутся значения по умолчанию", file);
        } catch (IOException | JsonParseException e) {
            SmartRenovationClient.LOGGER.warn("Не удалось прочитать или записать настройки {}, берутся значения по умолчанию", file, e);
        }
        return defaults;
    }
}
