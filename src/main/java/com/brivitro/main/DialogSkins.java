/*
 * Builds two shared static skins for dialogs and for time and number labels. Init has to run
 * before any dialog or label reads them. Loading order matters because the time skin reuses the
 * dialog skin's default font. Dispose releases both skins, so nothing may use them afterwards.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * Defines styles used in Dialogs
 * Has separate skins for dialog use and for all guages, labels, etc.
 */
public class DialogSkins {
    static Skin dialogSkin;
    static Skin timeSkin;

    static final Color YELLOW = new Color(0.93f, 0.90f, 0.54f, 1f);

    static void init() {
        // Must come first: loadTimeSkin reads dialogSkin's "default" font, and calling it earlier
        // would fail on the missing skin.
        loadDialogSkin();
        loadTimeSkin();
    }

    static void dispose() {
        timeSkin.dispose();
        dialogSkin.dispose();
    }

    /**
     * Add buttons, windows and label styles to this skin - used for dialogs
     */
    private static void loadDialogSkin() {
        // The atlas has to provide regions named "button", "button2" and "background", which the
        // styles below look up.
        TextureAtlas atlas = new TextureAtlas("dialog/EndDialog.atlas");
        dialogSkin = new Skin(atlas);
        dialogSkin.add("default", new BitmapFont(Gdx.files.internal("fonts/64/alphabet.fnt")));
        // Up and checked states both use "button", so only pressing shows "button2".
        dialogSkin.add("default", new TextButton.TextButtonStyle(
                        dialogSkin.getDrawable("button"),
                        dialogSkin.getDrawable("button2"),
                        dialogSkin.getDrawable("button"),
                        dialogSkin.getFont("default")
                )
        );
        // The window title is drawn in white over the "background" drawable.
        dialogSkin.add("default", new Window.WindowStyle(dialogSkin.getFont("default"), Color.WHITE, dialogSkin.getDrawable("background")));
        // All four resources can share the name "default" because a Skin stores resources
        // separately for each type.
        dialogSkin.add("default", new Label.LabelStyle(dialogSkin.getFont("default"), YELLOW));
    }

    private static void loadTimeSkin() {
        timeSkin = new Skin();

        timeSkin.add("time", new BitmapFont(Gdx.files.internal("fonts/128/lato-thin-time.fnt")));
        Label.LabelStyle lStyleTime = new Label.LabelStyle(timeSkin.getFont("time"), Color.WHITE);

        timeSkin.add("LabelStyleTime", lStyleTime);

        timeSkin.add("numbers", new BitmapFont(Gdx.files.internal("fonts/256/numbers.fnt")));
        Label.LabelStyle lStyleNumbers = new Label.LabelStyle(timeSkin.getFont("numbers"), Color.WHITE);

        timeSkin.add("LabelStyleNumbers", lStyleNumbers);

        // Copy the default font to this skin ...
        timeSkin.add("alphabet", dialogSkin.getFont("default"));
        Label.LabelStyle lStyleWhite = new Label.LabelStyle(timeSkin.getFont("alphabet"), Color.WHITE);
        timeSkin.add("LabelStyleWhite", lStyleWhite);

        // This is the only style in this skin that uses the theme's highlight colour instead of
        // white.
        Label.LabelStyle lStyleYellow = new Label.LabelStyle(timeSkin.getFont("alphabet"), ThemeColors.highlightColor);
        timeSkin.add("LabelStyleYellow", lStyleYellow);


    }

}
