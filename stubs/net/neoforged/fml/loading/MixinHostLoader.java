// Stand-in for NeoForge's mixin-applying class loader (the loader is not on Maven Central). Installed as
// the system class loader, it defines the game and mod classes itself, passing their bytes through the
// real Mixin library with the mixin config that META-INF/neoforge.mods.toml names.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHostLoader extends ClassLoader {

    private static final String[] CHILD_FIRST = { "net.minecraft.", "com.tacz.", "dev.ryanhcode.", "com.selmerix." };

    private IMixinTransformer transformer;

    public MixinHostLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only these prefixes are defined here and pass through Mixin; other classes load from the
        // parent untransformed.
        for (String prefix : CHILD_FIRST) {
            if (name.startsWith(prefix)) {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    return c != null ? c : define(name);
                }
            }
        }
        return super.loadClass(name, resolve);
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        if (transformer == null) transformer = startMixin();
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            bytes = in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // Null bytes still go through: Mixin generates the classes that have no file, such as a mixin's
        // anonymous inner class.
        bytes = transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    // Started on the first game class, not in the constructor: the VM is still setting its loader up then.
    private static IMixinTransformer startMixin() throws ClassNotFoundException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
            Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            MixinBootstrap.init();
            // The side is always CLIENT here; NeoForge sets it from the running dist.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            while (config.find()) Mixins.addConfiguration(config.group(1));
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            return ((HostMixinService) MixinService.getService()).createTransformer();
        } catch (ReflectiveOperationException | IOException e) {
            throw new ClassNotFoundException("mixin start failed", e);
        }
    }
}
