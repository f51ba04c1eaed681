/*
 * Keeps two wall-clock timers: a 120-second countdown that advances only between startTimer and
 * pauseTimer, and a scoring stopwatch that adds up the spans between startScoring and stopScoring.
 * Remaining time is recomputed and expiry checked only in tick(), which callers must invoke
 * regularly. At zero, tick stops scoring, pauses the countdown and clamps it to 0.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import java.text.DecimalFormat;

public class ScoreTimer
  {
  private long accumulatedMillis;
  private long resumeMillis;
  private long scoreStartMillis;
  private long remainingMillis;
  private boolean running = false;
  private boolean scoring = false;
  private DecimalFormat formatter = new DecimalFormat("##0.0");
  private final long totalMillis;

  /**
   * The reset, start, tick, pause sequence leaves about the full 120 s remaining, with the
   * countdown paused.
   */
  public ScoreTimer()
    {
    this.totalMillis = 120000;
    reset();
    startTimer();
    tick();
    Gdx.app.log("end", "start");
    pauseTimer();
    }

  private long scoreElapsed()
    {
    return TimeUtils.timeSinceMillis(scoreStartMillis);
    }

  private void updateRemaining()
    {
    // Measured from the last startTimer(), which moves resumeMillis back by the time already
    // used, so a resume continues the countdown.
    remainingMillis = totalMillis - TimeUtils.timeSinceMillis(resumeMillis);

    }

  private float remainingSeconds()
    {
    return remainingMillis / 1000f;
    }

  private long now()
    {
    return TimeUtils.millis();
    }

  private void checkExpired()
    {
    if (remainingMillis <= 0L)
      {
      stopScoring();
      pauseTimer();
      remainingMillis = 0L;

      }
    }

  public void startTimer()
    {
    // With 90,000 ms left, resumeMillis = now − 30,000, so the next tick again gives 90,000.
    resumeMillis = now() - (totalMillis - remainingMillis);
    running = true;
    }

  public void pauseTimer()
    {
    running = false;
    }

  public void reset()
    {
    scoring = false;
    running = false;
    accumulatedMillis = 0;
    this.remainingMillis = totalMillis;

    }

  public void startScoring()
    {
    if (scoring)
      return;
    scoreStartMillis = now();
    scoring = true;
    Gdx.app.log("Scoring", "Start");
    }

  public void stopScoring()
    {
    // The guards make repeated starts or stops do nothing, so each closed span is added to
    // accumulatedMillis exactly once.
    if (!scoring)
      return;
    scoring = false;
    accumulatedMillis += scoreElapsed();
    Gdx.app.log("Scoring", "Stop");
    }

  public void tick()
    {
    if (running)
      updateRemaining();
    checkExpired();
    }

  public long getScoreMillis()
    {
    return accumulatedMillis + (scoring ? scoreElapsed() : 0);
    }

  public String formatRemaining()
    {

    return formatter.format(remainingSeconds());

    }

  public boolean isStopped()
    {
    return !running;
    }
  }
