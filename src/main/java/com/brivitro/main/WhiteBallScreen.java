/*
 * Shows a Candle actor on a 10 × 10 FitViewport stage and an elapsed-seconds TimeLabel on a 1024 ×
 * 1024 one. create() builds both stages, chains input through a multiplexer and starts the first
 * round. Each render then updates the label until the Candle reports isBurnedOut; the label is
 * then hidden and the seconds go to navigator.setIndex. resetTimer starts a new round, and
 * horizontal swipes over 200 px send "Previous" or "Next".
 */
package com.brivitro.main;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class WhiteBallScreen extends ApplicationAdapter implements InputProcessor
  {

  private Stage uiStage;
  private Stage timerStage;
  private FitViewport uiViewport, timerViewport;
  private Candle playfield;
  private TimeLabel timerLabel;
  private boolean timing;
  private long startMillis;
  private String recordedTime;

  private InputMultiplexer inputMux;

  public ValueListener navigator;

  private float touchDownX;
  private float touchUpX;

  public WhiteBallScreen(ValueListener navigator)
    {
    this.navigator = navigator;
    }

  /**
   * Clearing timing on burnout makes navigator.setIndex fire once per round; recordedTime keeps
   * the label text as it was at that moment.
   */
  private void updateFrame()
    {
    if (timing)
      {
      int elapsedSec = (int) (TimeUtils.timeSinceMillis(startMillis) / 1000);
      timerLabel.setTime(elapsedSec);
      if (playfield.isBurnedOut())
        {
        recordedTime = timerLabel.getText().toString();
        timerLabel.setVisible(false);
        timing = false;
        navigator.setIndex(elapsedSec);
        }
      }
    timerStage.act();
    uiStage.act();
    }


  /**
   * Restarts the round: shows the label, resets the Candle and takes a new start time.
   */
  private void startTiming()
    {
    timerLabel.setVisible(true);
    playfield.reset();
    timing = true;
    startMillis = TimeUtils.millis();
    }

  //external call to signal timer restart
  public void resetTimer()
    {
    startTiming();
    }

  /**
   * Calls made before create() find no Candle yet and are ignored.
   */
  public void setFireLevel(int level)
    {
    if (playfield != null)
      playfield.setLevel(level);

    }

  @Override
  public void create()
    {
    DialogSkins.init();
    // The label sits at 82% of the 1024-unit timer stage height.
    timerLabel = new TimeLabel("01 : 30", DialogSkins.timeSkin.get("LabelStyleTime", Label.LabelStyle.class), 0f, 0.82f * 1024f, 1024f, 122.880005f, Align.center, 1.2f);
    playfield = new Candle();
    uiViewport = new FitViewport(10f, 10f);
    uiStage = new Stage(uiViewport);
    timerViewport = new FitViewport(1024f, 1024f);
    timerStage = new Stage(timerViewport);
    uiStage.addActor(playfield);
    timerStage.addActor(timerLabel);
    // Order matters: InputMultiplexer stops at the first processor that returns true, so the swipe
    // handlers here see a touch only when neither stage has consumed it.
    inputMux = new InputMultiplexer();
    inputMux.addProcessor(uiStage);
    inputMux.addProcessor(timerStage);
    inputMux.addProcessor(this);

    Gdx.input.setInputProcessor(inputMux);
    startTiming();
    }

  @Override
  public void dispose()
    {
    playfield.dispose();
    uiStage.dispose();
    timerStage.dispose();
    }

  @Override
  public boolean keyDown(int keycode)
    {
    return false;
    }

  @Override
  public boolean keyTyped(char character)
    {
    return false;
    }

  @Override
  public boolean keyUp(int keycode)
    {
    return false;
    }

  @Override
  public boolean mouseMoved(int screenX, int screenY)
    {
    return false;
    }

  @Override
  public void render()
    {


    updateFrame();

    // Clear screen
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    uiStage.draw();
    timerStage.draw();
    }

  @Override
  public void resize(int width, int height)
    {
    uiViewport.update(width, height);
    timerViewport.update(width, height);
    }

  @Override
  public boolean scrolled(int amount)
    {
    return false;
    }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
    touchDownX = screenX;
    Gdx.app.log("WhiteBall", "downX = " + touchDownX);
    return true; // true to indicate the event was handled
    }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer)
    {
    return false;
    }

  /**
   * deltaX is down minus up. Down 900 and up 600 gives 300 and "Next"; the reverse gives -300 and
   * "Previous"; 200 px or less does nothing.
   */
  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
    touchUpX = screenX;

    Gdx.app.log("WhiteBall", "upX = " + touchUpX);
    float deltaX = touchDownX - touchUpX;

    if (Math.abs(deltaX) > 200f)
      {
      if (deltaX < 0)
        {
        Gdx.app.log("WhiteBall", "deltaX = " + deltaX);
        navigator.setLabel("Previous");

        }
      else if (deltaX > 0)
        {
        Gdx.app.log("WhiteBall", "deltaX = " + deltaX);
        navigator.setLabel("Next");
        }
      }
    return true;
    }


  }
