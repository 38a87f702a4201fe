/*
 * Checks the mod's JSON config. Starting the client through the stubbed Fabric loader must leave
 * exactly five keys in the config folder. Loading must write a missing file with defaults, read
 * back values that are present, and fall back on defaults for unreadable JSON.
 */
package com.telneto.smartrenovation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

class SmartRenovationConfigTest {

    @Test
    void theStartLeavesTheFiveSettingsInFabricsConfigFolder() throws IOException {
        // This call only forces TestGame's static initialiser, which starts the client once. That
        // start is what writes the file read below.
        TestGame.player(0);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("smartrenovation.json");
        assertEquals(Set.of("enabled", "scanInventory", "maxPlanItems", "expandPlanByDefault", "warnAboutFutureLimit"),
                JsonParser.parseString(Files.readString(file)).getAsJsonObject().keySet());
    }

    @Test
    void defaultsAreWrittenWhenMissingAndValuesReadBack(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("config/smartrenovation.json");
        SmartRenovationConfig defaults = SmartRenovationConfig.load(file);
        assertEquals(8, defaults.maxPlanItems);
        assertTrue(Files.exists(file));

        Files.writeString(file, "{\"enabled\": false, \"maxPlanItems\": 3}");
        SmartRenovationConfig read = SmartRenovationConfig.load(file);
        assertFalse(read.enabled);
        assertEquals(3, read.maxPlanItems);
        // A key absent from the file keeps its default value.
        assertTrue(read.scanInventory);

        Files.writeString(file, "{ not json");
        // Malformed JSON must not throw; loading falls back on the default, enabled true.
        assertTrue(SmartRenovationConfig.load(file).enabled);
    }
}
