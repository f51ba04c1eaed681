/*
 * Runs the game: a Box2D world whose ball hangs from a rope, a HUD with plus and minus buttons and
 * a score label, and brick walls that alternate sides and grow. Each frame pushes the ball
 * sideways with a force of 20 times swing, checks whether the current wall is down, steps the
 * physics, acts both stages and draws them. Heart-rate readings passed to onHeartRate set swing
 * from where the reading sits among recent ones, the buttons nudge it, and horizontal swipes are
 * reported to the listener as "Previous" or "Next".
 */
package com.brivitro.main;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;

public class Game2 extends ApplicationAdapter implements InputProcessor {
    float speed;
    private Button plusButton;
    private Button minusButton;
    private ScoreLabel scoreLabel;
    private Stage stage, hudStage;
    private FitViewport worldViewport, hudViewport;
    /**
     * Sign and size of the sideways push applied to the ball each frame; negative values push
     * left.
     */
    private int swing;
    private World world;
    private Ball ball;
    private FloorBodyHolder ground;
    private BrickWall wall1, wall2;
    /**
     * True while a wall change is scheduled, so the 3-second delay in breakWall is not scheduled
     * again every frame.
     */
    private boolean wallBreaking;
    /**
     * Which wall is current: the one whose collapse starts the next change.
     */
    private boolean useFirstWall;
    private int wallsBroken;
    private float touchDownX;
    private float touchUpX;

    // inputMultiplexer allows multiple input processors working together: HUD, World
    private InputMultiplexer inputMultiplexer;

    private int minHeartRate;
    private int maxHeartRate;
    private int heartRate;
    private int baseSwing;
    /**
     * Ring buffer: slot 0 holds the last written index, slots 1..7 the last seven readings, 0
     * meaning not yet filled.
     */
    private int[] heartRates;

    public ValueListener listener;

    public Game2 (ValueListener listener) {
        this.listener = listener;
    }

    private void updatePhysics() {
        // The push is applied every frame, so swing acts as a steady force rather than a single
        // kick.
        pushBall();

        // wallsBroken > 0 holds off the check until the first scheduled task has built a wall;
        // before that both walls are null.
        if (wallsBroken > 0 && ((useFirstWall && wall1.isDestroyed()) || (!useFirstWall && wall2.isDestroyed()) ) && !wallBreaking) {
            Gdx.app.log("wall","is broken");
            breakWall();
        }
        // Each step advances the world by half the real frame time, so the simulation runs at half
        // speed.
        world.step(Gdx.graphics.getRawDeltaTime()/2, 150, 30, 0);
        // update the stage to refresh the transform on the bodies
        hudStage.act();
        stage.act();
    }

    private void breakWall() {
        wallBreaking = true;
        // The wall change runs 3 seconds after the collapse is seen. Each change counts one more
        // broken wall, switches sides, destroys the old wall on the side being rebuilt and builds
        // a new one there with wallsBroken columns of 24 bricks.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                wallsBroken++;
                if (useFirstWall) {
                    useFirstWall = false;
                    if (wall2 != null) wall2.removeBricks();
                    // Mirrors the left wall about the 21-unit-wide world: for wallsBroken = 1 the
                    // wall starts at 16.2 and ends at 16.8, 4.2 from the right edge, as the left
                    // wall starts 4.2 from the left edge.
                    float left = 21f - (4.2f + 0.6f*wallsBroken);
                    wall2 = new BrickWall(world, stage, left, 2f, wallsBroken, 24);

                } else {
                    useFirstWall = true;
                    if (wall1 != null) wall1.removeBricks();
                    wall1 = new BrickWall(world, stage, 4.2f, 2f, wallsBroken, 24);
                }
                wallBreaking = false;
            }
        }, 3);
    }

    private void decreaseSwing() {
        // With maxSwing at 0 any positive swing falls back to baseSwing; zero or negative swing is
        // left as is.
        if (swing > Constants.maxSwing) {
            swing= baseSwing;
        }

    }
    private void increaseSwing() {
        // Adds 5 while below the limit: 0 becomes 5 and then 10, where it stops; a swing of 8
        // would become 13.
        if (swing < Constants.swingLimit) {
            swing += 5;
        }
    }



    private void pushBall() {
        ball.body.applyForce(new Vector2(20*swing, 0), ball.body.getWorldCenter(), true);
    }

    private void resetSwing() {
        // Starts the game: applies the initial push and schedules the first wall, which lands on
        // the right because useFirstWall starts true.
        swing = Constants.initialSwing;
        pushBall();
        wallBreaking = true;
        breakWall();
    }

    public void onHeartRate(int heartRate) {
        this.heartRate = heartRate;

        // Readings before create has built the buffer and ball are stored in heartRate but
        // otherwise ignored.
        if (heartRates == null) return;
        if (ball == null) return;

        // Advances the write index through 1..7 and wraps back to 1 after 7, so only the last
        // seven readings count.
        heartRates[0] += 1;
        if (heartRates[0] >= 8) heartRates[0] = 1;
        heartRates[heartRates[0]] = this.heartRate;
        // Empty slots (0) are left out of the minimum; the maximum needs no such check since
        // readings are not expected to be below 0.
        minHeartRate = 100000;
        maxHeartRate = 0;
        for (int i = 1; i < 8; i++) {
            int v = heartRates[i];
            if (v < minHeartRate && v > 0) minHeartRate = v;
            if (v > maxHeartRate) maxHeartRate = v;
        }
        // Maps the reading between the recent minimum and maximum onto 0..10 with integer
        // division, then shifts it to -5..5: with min 60 and max 80, a reading of 70 gives
        // 10*10/20 = 5, so swing 0, and 80 gives swing 5. With no spread the result is 10/2 - 5 =
        // 0.
        baseSwing = maxHeartRate>minHeartRate? Math.round((Constants.swingLimit*(this.heartRate-minHeartRate))/(maxHeartRate - minHeartRate)):Constants.swingLimit/2;
        baseSwing -= 5;
        swing = baseSwing;
        // An extra push on top of the per-frame one, at the new swing.
        ball.body.applyForce(new Vector2(20*swing, 0), ball.body.getWorldCenter(), true);
        Gdx.app.log("Ballone", "heartrate" + this.heartRate + " Swing " + swing);



    }

    @Override
    public void create () {
        wallBreaking = false;
        useFirstWall = true;
        wallsBroken = 0;
        heartRates = new int[8];
        // skins
        Skins.loadSkins();

        // HUD
        // minus button
        minusButton = new Button(Skins.uiSkin.get("ButtonMinus", Button.ButtonStyle.class));
        // HUD positions and sizes are in the 1194.67 by 1024 units of hudViewport.
        minusButton.setSize(68.26667f,68.26667f);
        minusButton.setPosition(460.8f,34.133333f);
        minusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                decreaseSwing();
            }
        });

        //plus button
        plusButton = new Button(Skins.uiSkin.get("ButtonPlus", Button.ButtonStyle.class));
        plusButton.setSize(68.26667f,68.26667f);
        plusButton.setPosition(665.6f,34.133333f);
        plusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                increaseSwing();
            }
        });

        //Score counter
        scoreLabel = new ScoreLabel("5000", 529.06665f, 34.133335f, 136.53334f, 68.26667f, Align.center);

        //stage games
        worldViewport = new FitViewport(21.0f, 18.0f);
        stage = new Stage(worldViewport);

        hudViewport = new FitViewport(1194.6666f, 1024.0f);
        hudStage = new Stage(hudViewport);
        hudStage.addActor(minusButton);
        hudStage.addActor(plusButton);
        hudStage.addActor(scoreLabel);

        // Events go to the world stage first, then the HUD, then this class; a processor that
        // returns true stops the rest from getting that event.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(hudStage);
        inputMultiplexer.addProcessor(this);

        Gdx.input.setInputProcessor(inputMultiplexer);

        // The second argument lets resting bodies sleep.
        world = new World(new Vector2(0,-98.0f), true);
        ball = new Ball(world, stage);
        Rope rope = new Rope(world, stage);
        // Ball must exist before the rope is attached, since attachTo moves the ball under the
        // rope's end and joins them.
        rope.attachTo(ball.body);
        ground = new FloorBodyHolder(world);
        // Runs after the world, ball and rope are built, since it pushes the ball and schedules a
        // wall that is added to the world.
        resetSwing();
        speed = 0.1f;


    }



    @Override
    public void dispose () {

        stage.dispose();
        hudStage.dispose();
        Skins.disposeSkins();
        world.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public void render () {
        // update the world forces
        updatePhysics();

        // Physics is updated before clearing so this frame draws the new positions.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // render the stage
        stage.draw();
        hudStage.draw();

    }

@Override
    public void resize (int width, int height) {
    // Both viewports fit the same screen; the world keeps its 21 by 18 units and the HUD its own
    // coordinates.
    worldViewport.update(width, height);
    hudViewport.update(width, height);
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Records the press so touchUp can measure the swipe; returning true claims touches the
        // stages did not handle.
        touchDownX = screenX;
        Gdx.app.log("WhiteBallxx", "downX = "+touchDownX);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        touchUpX = screenX;
        Gdx.app.log("WhiteBalxx", "upX = "+touchUpX);
        // Screen pixels: a finger moving right makes the distance negative and reports "Previous",
        // moving left reports "Next"; moves of 200 pixels or less are ignored.
        float distanceX = touchDownX - touchUpX;
        if (Math.abs(distanceX)>200.0f) {
            if (distanceX < 0.0f)
                listener.setLabel("Previous");
            else if (distanceX > 0.0f)
                listener.setLabel("Next");
        }
        return true;

    }

}
