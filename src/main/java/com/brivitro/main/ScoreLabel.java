/*
 * Label using the default LabelStyle of Skins.uiSkin, positioned, sized and aligned at
 * construction, so Skins must be loaded first.
 */
package com.brivitro.main;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ScoreLabel extends Label {

    ScoreLabel(String labelString, float x, float y, float width, float height, int alignment) {
        super(labelString, Skins.uiSkin.get(LabelStyle.class));
        setPosition(x, y);
        setSize(width,height);
        setAlignment(alignment);

    }

}
