/*
 * Mod entry point that FML constructs on load. It sets up both trait registries, the packet
 * channel and the trait event handler, then subscribes itself so that trait commands are added
 * when commands are registered.
 */
package net.ellazo;

import net.ixtero.PacketHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.oblafen.TraitCommand;
import net.renvotor.TraitEventHandler;
import net.welnofen.PhysicalTraitRegistry;
import net.welnofen.TraitRegistry;

@Mod(JJCLibrary.MODID)
public class JJCLibrary {

    public static final String MODID = "jjclibrary";

    public JJCLibrary() {
        TraitRegistry.init();
        PhysicalTraitRegistry.init();
        PacketHandler.register();
        MinecraftForge.EVENT_BUS.register(new TraitEventHandler());
        // This is what lets onRegisterCommands receive RegisterCommandsEvent.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        TraitCommand.register(event.getDispatcher());
    }
}
