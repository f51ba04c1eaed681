package com.brivitro.main;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * Screen for the balance game: two balls ride on a plank that tips over a fixed pivot ball. The
 * left ball is driven back and forth by a kinematic slider, and the right ball is pulled toward an
 * X taken from the heart rate or the buttons. The screen is also its own input processor, for
 * swipes.
 */
public class BalanceGameScreen extends ApplicationAdapter implements InputProcessor {

    private Texture rightBallTexture;
    private Texture lineTexture;
    private Texture leftBallTexture;
    private Texture leftBallTextureCopy;

    private Texture plusTexture;
    private Texture plusPressedTexture;
    private Texture minusTexture;
    private Texture minusPressedTexture;
    private Texture randomButtonTexture;
    private Texture randomButtonPressedTexture;

    // Box2D
    private World world;
    private Body leftBall;
    private Body rightBall;
    private Body lineBody;
    private Body sliderBody;
    private Body carriageBody;
    /**
     * Kept so the same definition can be reused each time the right ball is joined to the carriage
     * again.
     */
    private WheelJointDef wheelJointDef;
    private Joint wheelJoint;
    private Timer.Task jointDestroyTask;
    private Box2DDebugRenderer debugRenderer;


    private ScoreTimer gameLogic;

    private Button plusButton;
    private Button minusButton;
    private Button randomButton;
    private Button plusHeartButton;
    private Button minusHeartButton;

    private float downX;
    private float upX;
    private InputMultiplexer inputMultiplexer;

    private float speed;
    private boolean directionRight;
    private float targetX;
    private boolean movingCar;
    private boolean movingRight;

    private boolean gameRunning;

    private int minHR;
    private int maxHR;
    private int heartRate;
    private int targetScore;
    /**
     * Slot 0 is the write index and slots 1..7 hold the latest heart-rate readings; 0 marks an
     * empty slot.
     */
    private int[] lastReceivedHRs;

    private BodySprite leftBallSprite;
    private BodySprite rightBallSprite;
    private BodySprite lineSprite;
    private TimeLabel speedLabel;
    private TimeLabel timerLabel;
    private TimeLabel topLabel;
    private TimeLabel statusLabel;

    private Stage worldStage;
    private Stage uiStage;
    private FitViewport worldViewport;
    private FitViewport uiViewport;

    public ValueListener navigator;

    public BalanceGameScreen(ValueListener navigator) {
        this.navigator = navigator;
    }

    @Override
    public void create() {
        debugRenderer = new Box2DDebugRenderer();
        gameLogic = new ScoreTimer();
        DialogSkins.init();
        lastReceivedHRs = new int[8];
        // The +/- buttons keep speed between 4 and 8 in steps of 0.5.
        speed = 6f;
        // UI positions are in the 1024x1024 virtual space of uiViewport, e.g. 675.84 is 0.66 ×
        // 1024 and 204.8 is 0.2 × 1024.
        speedLabel = new TimeLabel("", DialogSkins.timeSkin.get("LabelStyleNumbers", Label.LabelStyle.class),
                0, 675.84f, 1024, 204.8f, Align.center);
        pulseSpeedLabel();
        updateSpeedLabel();
        timerLabel = new TimeLabel("5000", DialogSkins.timeSkin.get("LabelStyleWhite", Label.LabelStyle.class),
                853.3333f, 853.3333f, 170.66667f, 56.88889f, Align.right);
        topLabel = new TimeLabel("0", DialogSkins.timeSkin.get("LabelStyleYellow", Label.LabelStyle.class),
                682.6666f, 910.2222f, 341.33334f, 113.77778f, Align.right, 1.6f);
        statusLabel = new TimeLabel("0", DialogSkins.timeSkin.get("LabelStyleYellow", Label.LabelStyle.class),
                0, 0, 341.33334f, 113.77778f, Align.left, 1.6f);

        leftBallTexture = new Texture(Gdx.files.internal("ball-left.png"));
        leftBallTextureCopy = new Texture(Gdx.files.internal("ball-left.png"));
        lineTexture = new Texture(Gdx.files.internal("line.png"));
        lineTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        rightBallTexture = new Texture(Gdx.files.internal("ball-right.png"));
        plusTexture = new Texture(Gdx.files.internal("plus.png"));
        plusPressedTexture = new Texture(Gdx.files.internal("plus-pressed.png"));
        minusTexture = new Texture(Gdx.files.internal("minus.png"));
        minusPressedTexture = new Texture(Gdx.files.internal("minus-pressed.png"));
        randomButtonTexture = new Texture(Gdx.files.internal("button-random-number.png"));
        randomButtonPressedTexture = new Texture(Gdx.files.internal("button-random-number-pressed.png"));

        // Actors
        leftBallSprite = new BodySprite(1, 1, new TextureRegion(leftBallTexture));
        leftBallSprite.setPosition(2f, 5.1f);
        leftBallSprite.updateSprite();

        lineSprite = new BodySprite(9.933333f, 0.1f, new TextureRegion(lineTexture));
        lineSprite.setPosition(0.033333335f, 5);
        lineSprite.updateSprite();

        rightBallSprite = new BodySprite(1, 1, new TextureRegion(rightBallTexture));
        rightBallSprite.setPosition(7f, 5.1f);
        rightBallSprite.updateSprite();

        // Buttons skin
        TextureRegionDrawable plusDrawable = new TextureRegionDrawable(new TextureRegion(plusTexture));
        TextureRegionDrawable plusPressedDrawable = new TextureRegionDrawable(new TextureRegion(plusPressedTexture));
        TextureRegionDrawable minusDrawable = new TextureRegionDrawable(new TextureRegion(minusTexture));
        TextureRegionDrawable minusPressedDrawable = new TextureRegionDrawable(new TextureRegion(minusPressedTexture));

        // These styles are reused for the small heart buttons, so both sizes show the same images.
        final Button.ButtonStyle minusButtonStyle = new Button.ButtonStyle(minusDrawable, minusPressedDrawable, minusDrawable);
        final Button.ButtonStyle plusButtonStyle = new Button.ButtonStyle(plusDrawable, plusPressedDrawable, plusDrawable);
        minusButton = new Button(minusButtonStyle);
        minusButton.setSize(153.6f, 153.6f);
        minusButton.setPosition(204.79999f, 204.79999f);
        minusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                decreaseSpeed();
                updateSpeedLabel();
                pulseSpeedLabel();
                // Reapplies the slider velocity at once, so the new speed takes effect now rather
                // than at the next turnaround.
                moveSliderTowardsDirection();
            }
        });

        plusButton = new Button(plusButtonStyle);
        plusButton.setSize(153.6f, 153.6f);
        plusButton.setPosition(665.6f, 204.79999f);
        plusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                increaseSpeed();
                updateSpeedLabel();
                pulseSpeedLabel();
                moveSliderTowardsDirection();
            }
        });

        TextureRegionDrawable randomButtonDrawable = new TextureRegionDrawable(new TextureRegion(randomButtonTexture));
        TextureRegionDrawable randomButtonPressedDrawable = new TextureRegionDrawable(new TextureRegion(randomButtonPressedTexture));
        final Button.ButtonStyle randomButtonStyle = new Button.ButtonStyle(randomButtonDrawable, randomButtonPressedDrawable, randomButtonDrawable);

        randomButton = new Button(randomButtonStyle);
        randomButton.setPosition(921.6f, 802.1333f);
        randomButton.setSize(51.2f, 51.2f);
        randomButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                refreshTarget();
            }
        });

        minusHeartButton = new Button(minusButtonStyle);
        minusHeartButton.setSize(51.2f, 51.2f);
        minusHeartButton.setPosition(870.39996f, 802.1333f);
        minusHeartButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                decreaseRandomly();
            }
        });

        plusHeartButton = new Button(plusButtonStyle);
        plusHeartButton.setSize(51.2f, 51.2f);
        plusHeartButton.setPosition(972.8f, 802.1333f);
        plusHeartButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                increaseRandomly();
            }
        });

        // The 10x10 viewport matches the Box2D coordinates used below, so one world unit is one
        // body unit.
        worldViewport = new FitViewport(10, 10);
        worldStage = new Stage(worldViewport);

        worldStage.addActor(leftBallSprite);
        worldStage.addActor(rightBallSprite);
        worldStage.addActor(lineSprite);

        uiViewport = new FitViewport(1024, 1024);
        uiStage = new Stage(uiViewport);
        uiStage.addActor(speedLabel);
        uiStage.addActor(minusButton);
        uiStage.addActor(plusButton);
        uiStage.addActor(timerLabel);
        uiStage.addActor(randomButton);
        uiStage.addActor(minusHeartButton);
        uiStage.addActor(plusHeartButton);
        uiStage.addActor(topLabel);
        uiStage.addActor(statusLabel);

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(uiStage); // HUD Scene is closer to the user than Game Scene, so I put it first.
        inputMultiplexer.addProcessor(this); // Game Scene.
        // The stage comes first, so touches on buttons are consumed before they reach the swipe
        // handling in touchDown/touchUp.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Create a physics world, the heart of the simulation.  The gravity vector is a acceleration value, not a force vector, in m/s^2
        world = new World(new Vector2(0, -98f), true);
        // Balls (category 0x0008, mask 0x0007) hit the outer edges (0x0001), the middle edge
        // (0x0002) and the plank (0x0004). A ball's bottom at 5.55 − 0.5 = 5.05 meets the plank's
        // top at 5 + 0.05.
        leftBall = createBall(2.5f, 5.55f, 0.5f, BodyType.DynamicBody, 0.125f, 1f, (short)0x0008, (short)0x0007);
        directionRight = true;
        rightBall = createBall(7.5f, 5.55f, 0.5f, BodyType.DynamicBody, 0.125f, 1f, (short)0x0008, (short)0x0007);
        createLine("Line");
        // The outer edges (0x0001, mask 0x000C) touch only the plank and the balls. The floor at y
        // ≈ 3.95 is where the pivot ball's bottom sits: 4.45 − 0.5.
        createEdge(0, 3.9499998f, 10, 3.9499998f, (short)0x0001, (short)0x000C, "EdgeBottom");
        createEdge(0, 10, 0, 3.9499998f, (short)0x0001, (short)0x000C, "EdgeLeft");
        // Only the balls hit the middle wall (mask 0x0008), so the plank passes through it while
        // each ball stays in its own half.
        createEdge(5, 10, 5, 3.9499998f, (short)0x0002, (short)0x0008, "EdgeMiddle");
        createEdge(10, 10, 10, 3.9499998f, (short)0x0001, (short)0x000C, "EdgeRight");

        // The carriage is kinematic: only velocities set in code move it, and gravity and joints
        // do not.
        BodyDef mCarBodyDef = new BodyDef();
        mCarBodyDef.type = BodyType.KinematicBody;
        mCarBodyDef.position.set(7.5f,2);
        carriageBody = world.createBody(mCarBodyDef);

        //WheelDef

        wheelJointDef = new WheelJointDef();
        wheelJointDef.bodyA = carriageBody;
        wheelJointDef.bodyB = rightBall;
        // With axis (0,1) the right ball is free to move vertically and to rotate relative to the
        // carriage, but its X follows the carriage.
        wheelJointDef.localAxisA.set(0,1);

        // The same definition is reused, so the slider is also kinematic, at y = 2 under the left
        // ball.
        mCarBodyDef.position.set(2.5f,2);
        sliderBody = world.createBody(mCarBodyDef);

        // A dynamic helper body at the left ball's centre ties the left ball to the slider.
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DynamicBody;
        bodyDef.position.set(2.5f, 5.55f);
        Body ground = world.createBody(bodyDef);

        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        // Pins the left ball to the helper at its centre while leaving it free to spin.
        revoluteJointDef.initialize(leftBall, ground, leftBall.getPosition());
        revoluteJointDef.collideConnected = false;
        world.createJoint(revoluteJointDef);

        final PrismaticJointDef prismaticWithoutRotationJointDef = new PrismaticJointDef();
        // With axis (0,1) the helper, and with it the left ball, can move only vertically relative
        // to the slider and cannot turn with respect to it, so the left ball's X tracks the
        // slider.
        prismaticWithoutRotationJointDef.initialize(sliderBody, ground, sliderBody.getPosition(), new Vector2(0, 1));
        world.createJoint(prismaticWithoutRotationJointDef);

        // Static pivot ball (category 0x0010, mask 0x0004) that touches only the plank. Its top at
        // 4.45 + 0.5 = 4.95 meets the plank's bottom at 5 − 0.05, which puts the fulcrum at x = 5.
        createBall(5, 4.45f, 0.5f, BodyType.StaticBody, 1f, 0, (short)0x0010, (short)0x0004);

        LineContactListener contactListener = new LineContactListener(gameLogic, lineSprite);
        world.setContactListener(contactListener);

        // Reset comes before start, because resetGame sets the score and body positions that the
        // running timer and the first step rely on.
        resetGame();
        startGame();
    }

    /***
     * Aligns the carriage vertically with the rightBall's current X position
     * and keeps it fixed at y=2 units, ready to move horizontally.
     */
    private void alignCarriageToRightBall() {
        carriageBody.setTransform(rightBall.getPosition().x, 2, 0);
    }

    /***
     * Checks whether the rightBall is close enough to the target X position
     * (within a 0.1 unit tolerance).
     *
     * @return true if the rightBall's X is within 0.1 of targetX; false otherwise
     */
    private boolean isRightBallAtTarget() {
        return Math.abs(rightBall.getPosition().x - targetX) < 0.1f;
    }

    /***
     * Updates the direction flag (movingRight) based on where the carriage
     * currently sits relative to the targetX. If its X is less than targetX,
     * the carriage should move right; otherwise, move left.
     */
    private void updateCarriageDirection() {
        movingRight = isCarriageLeftOfTarget();
    }

    /***
     * Determines whether the carriage's X is left of targetX.
     *
     * @return true if carriageBody.getPosition().x < targetX; false otherwise
     */
    private boolean isCarriageLeftOfTarget() {
        return carriageBody.getPosition().x < targetX;
    }

    /***
     * Applies a velocity vector to the carriageBody to move it in the correct
     * horizontal direction toward targetX. The speed is computed
     * from getSliderSpeed(), and the direction comes from updateCarriageDirection().
     */
    private void moveCarriage() {
        updateCarriageDirection();
        // The carriage moves ten times faster than the slider: at speed 6 that is 10 × 1.6 = 16
        // units per second.
        carriageBody.setLinearVelocity((movingRight ? 1 : -1) * 10.0f * getSliderSpeed(), 0);
    }

    /***
     * Checks if the carriage has reached or passed the target.
     * If arrived, stops the carriage and sets movingCar = false.
     */
    private void stopCarriageIfArrived() {
        if (hasArrivedAtTarget()) {
            stopCarriage();
            movingCar = false;
        }
    }

    /***
     * Checks if the carriage is close enough to the targetX
     * OR if it has already passed the targetX.
     *
     * @return true if within 0.1 units of target or beyond it; false otherwise
     */
    private boolean hasArrivedAtTarget() {
        // The second test catches an overshoot. If the carriage crossed targetX within one step,
        // the side of the target it is on no longer matches the direction it was sent.
        return Math.abs(carriageBody.getPosition().x - targetX) < 0.1f
                || isCarriageLeftOfTarget() != movingRight;
    }

    /***
     * Immediately sets the carriage body's linear velocity to zero,
     * effectively stopping its motion.
     */
    private void stopCarriage() {
        carriageBody.setLinearVelocity(0, 0);
    }

    private void updateLabels() {
        updateScoreLabel();
        updateStatusLabel();
    }

    private void updateScoreLabel() {
        topLabel.setText(gameLogic.getScoreMillis() + "");
    }

    private void updateStatusLabel() {
        statusLabel.setText(gameLogic.formatRemaining());
    }

    private void startGame() {
        gameRunning = true;
        gameLogic.startTimer();
        enableButtons();

    }

    private void stopGame() {
        gameRunning = false;
        gameLogic.pauseTimer();
        disableButtons();
    }

    private void resetGame() {
        minHR = 10000;
        maxHR = 0;
        targetScore = 0;

        // Clearing the window also puts slot 0 (the write index) back to 0, so the next reading
        // lands in slot 1.
        for (int i = 0; i < 8; i++) {
            lastReceivedHRs[i] = 0;
        }

        lineSprite.setColor(ThemeColors.highlightColor);
        gameLogic.reset();
        gameLogic.startScoring();
        targetScore = 6666;

        onBodiesReset();
        resetBodyPositions();
        // Starts the left ball moving right; updateSliderDirection() reverses it at the bounds.
        moveSliderRight();
    }

    private void showGameOver() {
        // Stopping first sets gameRunning to false; otherwise update() would open another dialog
        // on every following frame while the timer stays stopped.
        stopGame();

        new MessageDialog("Game Over").setMessage("Your scores: " + gameLogic.getScoreMillis() + ".\nPress button to restart the game.").addButton("Restart", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("Button", "Pressed");
                resetGame();
                startGame();
                return false;
            }
        }).show(uiStage);
    }

    private void enableButtons() {
        minusButton.setDisabled(false);
        plusButton.setDisabled(false);
        randomButton.setDisabled(false);
        minusHeartButton.setDisabled(false);
        plusHeartButton.setDisabled(false);
    }

    private void disableButtons() {
        minusButton.setDisabled(true);
        plusButton.setDisabled(true);
        randomButton.setDisabled(true);
        minusHeartButton.setDisabled(true);
        plusHeartButton.setDisabled(true);
    }

    private void resetBodyPositions() {
        // These are the same coordinates as in create(), so a restart puts the plank level on the
        // pivot with the balls and their drivers lined up.
        lineBody.setTransform(5f, 5f, 0);
        rightBall.setTransform(7.5f, 5.55f, 0);
        leftBall.setTransform(2.5f, 5.55f, 0);
        sliderBody.setTransform(2.5f, 2f, 0);
        carriageBody.setTransform(7.5f, 2f, 0);
    }

    /***
     * Creates a circular body with the given parameters.
     *
     * @param x Initial X position of the ball's center.
     * @param y Initial Y position of the ball's center.
     * @param r Radius of the circle shape.
     * @param type Body type (e.g. DynamicBody or StaticBody).
     * @param density Fixture density (affects mass).
     * @param friction Fixture friction coefficient.
     * @return The newly created Body.
     */
    private Body createBall(float x, float y, float r, BodyDef.BodyType type, float density, float friction, short category, short mask) {
        // First we create a body definition
        BodyDef bodyDef = new BodyDef();
        // Set the body type given by the caller
        bodyDef.type = type;
        // Set our body's starting position in the world
        bodyDef.position.set(x, y);

        // Create our body in the world using our body definition
        Body body = world.createBody(bodyDef);

        // Create a circle shape with the given radius
        CircleShape circle = new CircleShape();
        circle.setRadius(r);

        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.filter.categoryBits = category;
        fixtureDef.filter.maskBits = mask;

        // Create our fixture and attach it to the body
        body.createFixture(fixtureDef);

        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        circle.dispose();

        return body;
    }

    /***
     * Creates a static edge (line) in the Box2D world.
     *
     * @param x1 Starting X coordinate of the edge in world units.
     * @param y1 Starting Y coordinate of the edge in world units.
     * @param x2 Ending X coordinate of the edge in world units.
     * @param y2 Ending Y coordinate of the edge in world units.
     * @param catBits Collision category bits for this edge.
     * @param mask Collision mask bits defining which categories this edge
     *             can collide with.
     * @param userData Arbitrary string to attach as user data,
     *                   e.g. to identify the edge in collision callbacks.
     */
    private void createEdge(float x1, float y1, float x2, float y2, short catBits, short mask, String userData){
        // First we create a body definition
        BodyDef bodyDef = new BodyDef();
        // We set our body to static, for something like ground which doesn't move
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // Create our body in the world using our body definition
        Body body = world.createBody(bodyDef);

        // Create edge
        EdgeShape edge = new EdgeShape();
        edge.set(x1, y1, x2, y2);

        // Create a fixture definition to apply our shape to
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = edge;
        fixtureDef.friction = 0;
        fixtureDef.filter.categoryBits = catBits;
        fixtureDef.filter.maskBits = mask;

        // Create our fixture and attach it to the body
        body.createFixture(fixtureDef);

        // Remember to dispose of any shapes after you're done with them!
        // BodyDef and FixtureDef don't need disposing, but shapes do.
        edge.dispose();
        body.setUserData(userData);
    }

    private void createLine(String userData){
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(5, 5);
        lineBody = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // setAsBox takes half sizes, so the plank is 9.9333 × 0.1, matching lineSprite. It spans x
        // 0.0333..9.9667, between the outer walls at 0 and 10.
        shape.setAsBox(9.933333f / 2f, 0.1f / 2f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 1;
        fixtureDef.density = 1;
        fixtureDef.filter.categoryBits = 0x0004;
        // Mask 0x0019 covers the outer edges (0x0001), the balls (0x0008) and the pivot (0x0010);
        // the middle edge (0x0002) is left out.
        fixtureDef.filter.maskBits = 0x0019;

        lineBody.createFixture(fixtureDef);

        // We're done with the shape
        shape.dispose();
        lineBody.setUserData(userData);
    }

    private void increaseSpeed(){
        // Steps up by 0.5; the second check clamps any value pushed past 8 back to 8.
        if(speed < 8){
            speed += 0.5f;
        }
        if(speed > 8){
            speed = 8;
        }
    }

    private void decreaseSpeed(){
        if(speed > 4){
            speed -= 0.5f;
        }
        if(speed < 4){
            speed = 4;
        }
    }

    private void updateSpeedLabel(){
        speedLabel.setText(speed + "");
    }

    private void pulseSpeedLabel(){
        // Clears any running fade so that repeated presses restart the pulse instead of queuing
        // it. The fade-in lasts 0.5 s and the fade-out 1 s, so the label shows only briefly.
        speedLabel.clearActions();
        speedLabel.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(0), Actions.fadeOut(1)));
    }

    private void syncSpritesToBodies() {
        leftBallSprite.setOrigin(GeometryUtils.getActorOrigin(leftBall, leftBallSprite));
        rightBallSprite.setOrigin(GeometryUtils.getActorOrigin(rightBall, rightBallSprite));
        lineSprite.setOrigin(GeometryUtils.getActorOrigin(lineBody, lineSprite));
    }

    private void syncSpriteRotations(){
        leftBallSprite.setRotation(GeometryUtils.toDegrees(leftBall.getAngle()));
        rightBallSprite.setRotation(GeometryUtils.toDegrees(rightBall.getAngle()));
        lineSprite.setRotation(GeometryUtils.toDegrees(lineBody.getAngle()));
    }

    private void updateSliderDirection(){
        float x = sliderBody.getPosition().x;
        // The slider bounces between x 0.5 and 4.5, which keeps the left ball (radius 0.5) between
        // the left wall at 0 and the middle wall at 5. Velocity is set only on a turnaround;
        // inside the bounds the current velocity is kept.
        if(x < 0.5f){
            directionRight = true;
            moveSliderRight();
        }else if(x > 4.5f){
            directionRight = false;
            moveSliderLeft();
        }else{
            return;
        }
    }

    private void moveSliderTowardsDirection() {
        if(directionRight){
            moveSliderRight();
        }else{
            moveSliderLeft();
        }
        // Rechecks the bounds so that a slider already past a limit is turned back at once.
        updateSliderDirection();
    }

    private void moveSliderRight(){
        sliderBody.setLinearVelocity(getSliderSpeed(), 0);
    }

    private void moveSliderLeft(){
        sliderBody.setLinearVelocity(-getSliderSpeed(), 0);
    }

    private float getSliderSpeed() {
        // Maps speed 4..8 to a slider velocity of 16·speed/60, e.g. 6 → 1.6 units per second, 4 →
        // about 1.07 and 8 → about 2.13.
        return (16f * speed) / 60f;
    }

    private void refreshTarget() {
        beforeUpdate();
        updateTarget();
    }

    private void updateTarget() {
        onBodiesReset();
        computeTargetX();
        if (isRightBallAtTarget()) {
            // When the ball is already at the target, the joint exists only briefly: the timer
            // removes it 0.1 s later.
            attachCarriage();
        } else {
            detachCarriage();
        }
    }

    private void attachCarriage() {
        // The WheelJointDef anchors stay at the body origins, so the carriage is moved under the
        // ball first; creating the joint then does not drag the ball sideways.
        alignCarriageToRightBall();
        createWheelJoint();
        scheduleJointDestroy();
    }

    private void detachCarriage() {
        stopCarriage();
        alignCarriageToRightBall();
        // The joint stays after arrival; stopCarriageIfArrived() in update() halts the carriage,
        // which then holds the ball at targetX.
        movingCar = true;
        createWheelJoint();
        moveCarriage();
    }

    private void beforeUpdate() {}

    private void onBodiesReset(){

    }

    /**
     * Maps targetScore (0..10000) to the X position the right ball should reach.
     */
    private void computeTargetX() {
        // targetScore 0..10000 gives x 5.5..9.5, e.g. 6666 → 5.5 + 2.6664 = 8.1664. That range
        // leaves room for the ball's radius between the middle wall at 5 and the right wall at 10.
        targetX = 5.5f + targetScore * 0.0004f;
    }

    private void decreaseRandomly() {
        int decrease = randomOffset();
        // The clamp keeps targetX within 5.5..9.5.
        targetScore = MathUtils.clamp(targetScore - decrease, 0, 10000);
        updateTarget();
        Gdx.app.log("minus", targetScore + "");
    }

    private void increaseRandomly() {
        int increase = randomOffset();
        targetScore = MathUtils.clamp(targetScore + increase, 0, 10000);
        updateTarget();
        Gdx.app.log("plus", targetScore + "");
    }

    private int randomOffset() {
        // The bound is inclusive, so this returns 0..3001.
        return MathUtils.random(3001);
    }

    /**
     * Counting joints works only while the revolute and prismatic joints from create() are the
     * only other joints; any joint added elsewhere would be taken for a wheel joint.
     */
    private boolean hasWheelJoint() {
        return world.getJointCount() > 2; //The revolute and prismatic joints are always present
    }

    private void createWheelJoint() {
        // A removal still pending from attachCarriage() must not take the new joint.
        if (jointDestroyTask != null) jointDestroyTask.cancel();
        if (hasWheelJoint()) {
            destroyWheelJoint();
        }
        // Any existing wheel joint is replaced first, so at most one exists.
        wheelJoint = world.createJoint(wheelJointDef);
    }

    private void destroyWheelJoint() {
        if(hasWheelJoint()){
            world.destroyJoint(wheelJoint);
        }
    }

    private void scheduleJointDestroy() {
        jointDestroyTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The count check in destroyWheelJoint() makes this do nothing if no wheel joint
                // is left.
                destroyWheelJoint();
            }
        }, 0.1f);
    }

    public void update() {
        if(gameRunning){
            //Box2D
            world.step(Gdx.graphics.getDeltaTime() / 3f, 8, 3, 0);
            if(movingCar) {
                stopCarriageIfArrived();
            }
            updateSliderDirection();
            syncSpritesToBodies();
            syncSpriteRotations();

            //Game logic
            gameLogic.tick();
            updateLabels();

            //Stage
            worldStage.act();
        }
        // The UI stage acts even while the game is stopped, so the dialog and the label fades keep
        // animating.
        uiStage.act();
        // This check comes after the tick and the label update, so the final score is shown before
        // the dialog opens.
        if (gameRunning && gameLogic.isStopped()) {
            showGameOver();
        }
    }


    /**
     * This may be called before create(); the null checks below skip readings until the window and
     * the bodies exist.
     */
    public void onHeartRate(int heartRate) {
        this.heartRate = heartRate;

        if(lastReceivedHRs != null){
            if (leftBall == null) return;

            // Slot 0 holds the index of the last written slot (1..7)
            lastReceivedHRs[0]++;
            // The index cycles 1..7 and wraps back to 1, so a reading never overwrites slot 0.
            if (lastReceivedHRs[0] >= 8) lastReceivedHRs[0] = 1;
            lastReceivedHRs[lastReceivedHRs[0]] = this.heartRate;

            minHR = 100000;
            maxHR = 0;

            for (int i = 1; i < 8; ++i) {
                int value = lastReceivedHRs[i];

                // Empty slots (0) are left out of the minimum, and they cannot raise the maximum.
                if (value < minHR && value > 0) minHR = value;
                if (value > maxHR) maxHR = value;
            }

            // Scales the newest reading within the window's min..max, e.g. min 60, max 100 and
            // reading 80 give 10000 × 20 / 40 = 5000. The integer division truncates before
            // rounding. If max equals min, the score is the midpoint 5000.
            targetScore = Math.round(maxHR > minHR ? (10000 * (this.heartRate - minHR)) / (maxHR - minHR) : 5000.0f);

            timerLabel.setText("LOC" + String.valueOf(targetScore) + " HR" + String.valueOf(heartRate) + " " + String.valueOf(minHR) + " " + String.valueOf(maxHR));
            targetX = 5.5f + targetScore * 0.0004f;

            // Creates the wheel joint only if it is missing; an existing one is kept, and so is not
            // left to a pending removal.
            if (jointDestroyTask != null) jointDestroyTask.cancel();
            if (world.getJointCount() <= 2)
                wheelJoint = world.createJoint(wheelJointDef);

            carriageBody.setTransform(rightBall.getPosition().x, 2, 0);

            // When the ball is already within 0.1 of the target, the carriage is placed under it
            // and left still.
            if (Math.abs(rightBall.getPosition().x - targetX) < 0.1f)
                return;

            // The same steps as detachCarriage(): stop, set movingCar so update() checks for
            // arrival, then head toward targetX.
            carriageBody.setLinearVelocity(0, 0);
            movingCar = true;
            movingRight = carriageBody.getPosition().x < targetX;
            carriageBody.setLinearVelocity((movingRight ? 1 : -1) * 10.0f * getSliderSpeed(), 0);
        }
    }

    @Override
    public void dispose() {
        DialogSkins.dispose();
        // Disposing the world also frees its bodies and joints.
        world.dispose();
        rightBallTexture.dispose();
        lineTexture.dispose();
        leftBallTexture.dispose();
        leftBallTextureCopy.dispose();
        minusTexture.dispose();
        minusPressedTexture.dispose();
        plusTexture.dispose();
        plusPressedTexture.dispose();
        randomButtonTexture.dispose();
        randomButtonPressedTexture.dispose();
        debugRenderer.dispose();
        worldStage.dispose();
        uiStage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        downX = screenX;
        Gdx.app.log("WhiteBall", "downX = " + downX);
        // Returning true makes this processor receive the matching touchUp as well.
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        upX = screenX;
        Gdx.app.log("WhiteBall", "upX = " + upX);
        float deltaX = (downX - upX);

        // Only a swipe of more than 200 screen pixels counts. A finger moved right (down − up < 0)
        // means "Previous" and one moved left means "Next".
        if(Math.abs(deltaX) > 200){
            if(deltaX < 0){
                Gdx.app.log("WhiteBall", "deltaX = " + deltaX);
                navigator.setLabel("Previous");
            }else if(deltaX > 0){
                Gdx.app.log("WhiteBall", "deltaX = " + deltaX);
                navigator.setLabel("Next");
            }
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(int amount) {
        return false;
    }

    @Override
    public void render() {
        // Update world
        update();

        // Clear screen
        Gdx.gl.glClearColor(0.0f, 0f, 0.0f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Only the Box2D debug view and the UI stage are drawn here.
        debugRenderer.render(world, worldViewport.getCamera().combined);

        //Draw stage
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        worldViewport.update(width, height);
        uiViewport.update(width, height);
    }

}
