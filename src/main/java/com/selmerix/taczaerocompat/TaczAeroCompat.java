/*
 * Mod entry point: defines the mod ID and the shared logger that the bridge and mixins write to,
 * and logs once on construction.
 */
package com.selmerix.taczaerocompat;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TaczAeroCompat.MOD_ID)
public final class TaczAeroCompat {

    public static final String MOD_ID = "tacz_aero_compat";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public TaczAeroCompat(IEventBus modBus) {
        LOGGER.info("[{}] loaded", MOD_ID);
    }
}
