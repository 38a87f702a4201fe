// Stand-in for the game's text component; not part of the mod.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A literal text, or a translation key with arguments. A key is looked up in
 * assets/&lt;namespace&gt;/lang/en_us.json on the class path, the namespace being its first segment;
 * an unknown key reads as the key itself.
 */
public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    private final String text;
    /** Null for a literal. */
    private final List<Object> args;

    private Component(String text, List<Object> args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, List.of(args));
    }

    /** The text, with a translation's arguments put in at its %s in order. */
    public String getString() {
        if (args == null) {
            return text;
        }
        String pattern = language(text.split("\\.")[0]).getOrDefault(text, text);
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = pattern.indexOf("%s", from);
            if (at < 0) {
                break;
            }
            out.append(pattern, from, at).append(arg);
            from = at + 2;
        }
        return out.append(pattern.substring(from)).toString();
    }

    private static Map<String, String> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            InputStream in = Component.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json");
            if (in == null) {
                return Map.of();
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Component other && text.equals(other.text) && Objects.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, args);
    }
}
