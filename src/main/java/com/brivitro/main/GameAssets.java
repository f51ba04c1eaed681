/*
 * Queues the game's skin, a generated font and three textures in an AssetManager as soon as it is
 * constructed, sizing the font from the screen. The queued assets are loaded by the AssetManager's
 * usual update or finishLoading calls; getTexture and getSkin only return them once that loading
 * is done.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class GameAssets extends AssetManager {
    public int unitSize;

    public GameAssets() {
        unitSize = 1;
        loadAssets();
    }

    public Texture getTexture(String path) {
        return get(path, Texture.class);
    }


    public void loadAssets() {
        int width = Gdx.app.getGraphics().getWidth();
        int height = Gdx.app.getGraphics().getHeight();
        // One unit is the smaller screen side divided by 11 with integer division: a 1920 by 1080
        // screen gives 98.
        unitSize = width > height ? height / 11 : width / 11;
        load("data/uiskin.json", Skin.class);
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // The FreeType loaders must be registered before the .ttf load below, or the AssetManager
        // has no loader for it.
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        FreetypeFontLoader.FreeTypeFontLoaderParameter size1Params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // The font is read from this file, while "size1.ttf" below is only the key it is stored
        // under; the key's .ttf suffix is what selects the FreeType loader.
        size1Params.fontFileName = "fonts/dep.ttf";

        // Two thirds of a unit: 65 pixels for a 98-pixel unit.
        size1Params.fontParameters.size = 2*unitSize/3;
        size1Params.fontParameters.color = Color.WHITE;
        // Adds accented Latin letters to the default character set so the generated font can
        // render them.
        size1Params.fontParameters.characters = size1Params.fontParameters.characters + "ÁÂÃ" +
                "ÈÉÊẾÌÍÒÓÔÕÙÚĂĐĨŨƠàáâãèéêìíòóôõùúăđĩũơƯ" +
                "Ă" +
                "ẠẢẤẦẨẪẬẮẰẲẴẶẸẺẼỀỀỂưă" +
                "ạảấầẩẫậắằẳẵặẹẻẽềềếểỄỆỈỊỌỎỐỒỔỖỘỚỜỞỠỢỤỦỨỪễệỉịọỏốồổỗộớờởỡợụủứừỬỮỰỲỴÝỶỸửữựỳỵýỷỹ";
        load("size1.ttf", BitmapFont.class, size1Params);
        load("images/ball.png", Texture.class);
        load("images/rope.png", Texture.class);
        load("images/bg.png", Texture.class);
    }

    public Skin getSkin() {
        return get("data/uiskin.json", Skin.class);
    }
}
