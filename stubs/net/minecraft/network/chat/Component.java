// Stand-in for Minecraft's Component: literal or translated text. Translations come from the
// assets/<namespace>/lang/en_us.json files of every registered namespace.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Plain strings without styles; Minecraft's Component is an interface with styled parts.
 */
public final class Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static int loadedNamespaces;
    private final String key;
    private final Object[] args;
    private final boolean literal;

    private Component(String key, Object[] args, boolean literal) { this.key = key; this.args = args; this.literal = literal; }
    public static Component literal(String text) { return new Component(text, new Object[0], true); }
    public static Component translatable(String key, Object... args) { return new Component(key, args, false); }

    public String getKey() { return key; }

    /** The text as shown: a translation with %s and %n$s filled in, or the raw key if none exists. */
    public String getString() {
        if (literal) return key;
        String format = language().getOrDefault(key, key);
        Matcher m = ARGUMENT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            // Also fills %d, which Minecraft's translatable text does not accept.
            String value = m.group(2).equals("%") ? "%"
                    : String.valueOf(argument(m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++));
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }
    private Object argument(int index) {
        Object arg = index < args.length ? args[index] : "";
        return arg instanceof Component c ? c.getString() : arg;
    }
    @Override public String toString() { return getString(); }

    /**
     * Only en_us from the classpath, reread whenever the count of registry namespaces changes; the
     * game loads the chosen language from resource packs.
     */
    private static synchronized Map<String, String> language() {
        TreeSet<String> namespaces = new TreeSet<>();
        BuiltInRegistries.REGISTRIES.values().forEach(r -> r.keySet().forEach(id -> namespaces.add(id.getNamespace())));
        if (namespaces.size() != loadedNamespaces) {
            loadedNamespaces = namespaces.size();
            for (String ns : namespaces) {
                try (InputStream in = Component.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return LANGUAGE;
    }
}
