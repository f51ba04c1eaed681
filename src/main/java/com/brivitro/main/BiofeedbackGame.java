/*
 * Game entry point: keeps the ValueListener it is given and opens a RopeScreen on itself in
 * create().
 */
package com.brivitro.main;

import com.badlogic.gdx.Game;

public class BiofeedbackGame extends Game {
    public ValueListener navigator;
    public BiofeedbackGame(ValueListener navigator) {

       this.navigator=navigator;
    }

    @Override
    public void create() {
      setScreen(new RopeScreen(this));
    }
}
