/*
 * Static settings shared by the game: swing bounds used by Game2 and the skin and atlas paths
 * Skins loads from; maxSwing and initialSwing have no initializer, so they are 0 unless assigned.
 */
package com.brivitro.main;

public class Constants {
     static int maxSwing;
     static int swingLimit = 10;
     static int initialSwing;
    static String uiSkinPath = "skins/ui-skin.json";
    static String worldSkinPath = "skins/world-skin.json";
    static String uiAtlasPath = "atlases/ui.atlas";
    static String worldAtlasPath = "atlases/world.atlas";
}
