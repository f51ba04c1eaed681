/*
 * Application entry that creates a LiquidStage in create, then each frame steps it by the frame
 * delta and draws it. resetScreen and handleTouch do nothing until create has run.
 */
package com.brivitro.main;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;

public class GameLauncher extends ApplicationAdapter {

  private LiquidStage screen;
  public ValueListener navigator;
  
  public GameLauncher (ValueListener navigator) {
    this.navigator = navigator;
  }
  
  public void resetScreen() {
    if (screen != null) {
      screen.reset();
    }
  }

  public void handleTouch(float radius, float x) {
    if (screen != null) {
      screen.onTouch(radius, x);
    }
  }
  
	@Override
	public void create () {
	  screen = new LiquidStage(navigator);

	}

	@Override
	public void render () {
	  screen.act(Gdx.graphics.getDeltaTime());
    screen.draw();
	}

	@Override
	public void dispose () {
	  // The stage is only created in create, so it is disposed here rather than in the
	  // constructor.
	  screen.dispose();
	}
}
