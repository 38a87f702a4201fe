// Stand-in for Fabric Loader: its config folder, and the start of the client entrypoints; not part of the mod.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder {@code config} under the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /**
     * What the game does when it starts: reads fabric.mod.json from the class path, creates each
     * class named as a {@code client} entrypoint and calls its {@code onInitializeClient()}.
     */
    public void startClient() throws IOException, ReflectiveOperationException {
        try (Reader reader = new InputStreamReader(
                FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonElement mod = JsonParser.parseReader(reader);
            for (JsonElement name : mod.getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ClientModInitializer entrypoint = (ClientModInitializer) Class.forName(name.getAsString())
                        .getDeclaredConstructor().newInstance();
                entrypoint.onInitializeClient();
            }
        }
    }
}
