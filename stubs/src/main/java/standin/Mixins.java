// Stand-in for the Mixin transformer, which needs the mod launcher: reads the mixin configs that
// jar manifests name under MixinConfigs and applies them to the host stand-in procedures. A
// procedure asks redirect() for each call a @Redirect may replace (matched through the refmap) and
// calls atReturn() after its body, where the @Inject handlers at TAIL or RETURN run.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private record Handler(Method method, String target) {}

    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    public static void load() throws IOException, ClassNotFoundException {
        HANDLERS.clear();
        ClassLoader loader = Mixins.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs == null) continue;
                for (String config : configs.split(",")) apply(loader, config.trim());
            }
        }
    }

    private static void apply(ClassLoader loader, String config) throws IOException, ClassNotFoundException {
        JsonObject json = json(loader, config);
        JsonObject refmap = json.has("refmap") ? json(loader, json.get("refmap").getAsString()).getAsJsonObject("mappings") : new JsonObject();
        // Only the mixins array is applied; the client and server arrays that real Mixin applies
        // on the matching side are skipped.
        for (JsonElement entry : json.getAsJsonArray("mixins")) {
            String name = json.get("package").getAsString() + "." + entry.getAsString();
            JsonObject mappings = refmap.has(name.replace('.', '/')) ? refmap.getAsJsonObject(name.replace('.', '/')) : new JsonObject();
            List<String> hosts = targets(loader, name);
            for (Method method : Class.forName(name, true, loader).getDeclaredMethods()) {
                Redirect redirect = method.getAnnotation(Redirect.class);
                if (redirect == null && !method.isAnnotationPresent(Inject.class)) continue;
                // Unlike real Mixin, a redirect ignores its method attribute, and an @Inject
                // ignores its at, so every inject runs in atReturn even if it names another point.
                String target = redirect == null ? null : redirect.at().target();
                if (target != null && mappings.has(target)) target = mappings.get(target).getAsString();
                method.setAccessible(true);
                for (String host : hosts) HANDLERS.computeIfAbsent(host, k -> new ArrayList<>()).add(new Handler(method, target));
            }
        }
    }

    private static JsonObject json(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new FileNotFoundException(resource);
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** @Mixin is kept in the class file only, so its targets are read with ASM. */
    private static List<String> targets(ClassLoader loader, String mixin) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!"value".equals(annotation.values.get(i))) continue;
                // Class names given as strings in @Mixin's targets are not read, unlike real
                // Mixin.
                for (Object type : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) type).getClassName());
            }
        }
        return targets;
    }

    /** What a redirect handler gives for the call, else the call's own result. */
    public static Object redirect(Class<?> host, String target, Supplier<?> call, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(host.getName(), List.of())) {
            if (target.equals(handler.target)) return invoke(handler.method, args);
        }
        return call.get();
    }

    public static void atReturn(Class<?> host, Object... args) {
        Object[] withInfo = Arrays.copyOf(args, args.length + 1);
        withInfo[args.length] = new CallbackInfo("execute", false);
        for (Handler handler : HANDLERS.getOrDefault(host.getName(), List.of())) {
            if (handler.target == null) invoke(handler.method, withInfo);
        }
    }

    private static Object invoke(Method method, Object[] args) {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
