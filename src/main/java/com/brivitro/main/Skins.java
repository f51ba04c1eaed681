/*
 * Holds the UI and world skins in static fields, each built from its JSON file and texture atlas
 * at the Constants paths. loadSkins must run before anything reads these fields.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Skins {

    static Skin uiSkin, worldSkin;

    static void loadSkins() {
        uiSkin = new Skin(Gdx.files.internal(Constants.uiSkinPath),
                new TextureAtlas(Gdx.files.internal(Constants.uiAtlasPath)));
        worldSkin = new Skin(Gdx.files.internal(Constants.worldSkinPath),
                new TextureAtlas(Gdx.files.internal(Constants.worldAtlasPath)));
    }

    static void disposeSkins() {
        // Skin.dispose also releases the atlas the skin was built with.
        uiSkin.dispose();
        worldSkin.dispose();
    }
}
