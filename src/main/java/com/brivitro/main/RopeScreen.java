package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Random;

/**
 * The screen that shows ropes and bodies, with handling for touch input and a
 * swipe-left/right callback to trigger navigation changes.
 */
public class RopeScreen implements InputProcessor, Screen {
    private Joint ropeJoint; // the joint that ties the ball to the last rope segment

    private Body anchorBody; // the last rope segment, the ball is jointed to it
    private float ropeOffset; // horizontal offset applied to the ball's joint anchor
    public Vector2 screenSize; // the screen size in pixels
    private Array<Body> ropeBodies; // this is an array of the bodies that make up the rope
    private GameAssets assets; // asset loader wrapper
    private World world; // the world where all bodies are to be created
    private SpriteBatch batch; // sprite batch for the background and the rope
    private Body floorBody; // the static body the rope hangs from
    private Body ballBody; // the ball's physics body
    private OrthographicCamera camera; // the camera for this scene
    private Matrix4 projection; // projection scaled to physics units

    private TextureRegion ropeRegion; // used to draw each rope segment
    private Texture background; // use for the background image
    private InputMultiplexer inputMux; // to funnel inputs to this and the scene2d UI

    private Stage stage; // used to draw and manage the UI on this screen
    private Skin skin; // the skin used by the UI controls

    private Image ballImage; // UI image drawn at the ball's position
    /**
     * Pixel x of the latest touch down; all pointers share it, so a second finger overwrites the
     * first.
     */
    private float downX;
    private float upX;

    private float ballRadius = 10f; // ball radius, recomputed in physics units once the ball image is loaded
    private boolean initialized = false; // prevents from drawing and from update if there's no assets and/or physics

    private Random random = new Random(); // default rnd generator
    /**
     * With 30, createRope makes 29 segment bodies, and only the first 28 of them are drawn.
     */
    private int ropeSegments = 30; // number of rope segments

    private Vector2 gravity = new Vector2(0f, -50f); // world gravity

    private Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer(); // physics debug renderer, currently not drawn

    private float chainOffsetX = 0f; // reset whenever the rope is built
    private float chainOffsetY = 0f;
    BiofeedbackGame game;

    public RopeScreen(BiofeedbackGame game) {
        this.game = game;
    }

    private void createFloor() { // this is the body that will receive one end of the rope
        PolygonShape shape = new PolygonShape();
        // Half-extents 5 x 0.25 units, which is 100 x 5 pixels.
        shape.setAsBox(5f, .25f);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody; // it's static, the rope hangs from it
        // On an 800 x 480 screen this puts the floor at (40, 40).
        bodyDef.position.set((screenSize.x / 2 / 10f), (screenSize.y / 10f) * 5f / 6f); // centered horizontally, at
                                                                                        // 5/6 of the height,
                                                                                        // in physics units

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        floorBody = world.createBody(bodyDef);
        floorBody.createFixture(fixtureDef);
        shape.dispose();
    }

    /**
     * Reads ballRadius, so buildUi must set it first; the start position is replaced when
     * createRope moves the ball.
     */
    private void createBall() { // a circle body whose position drives the ball image
        CircleShape shape = new CircleShape();
        shape.setRadius(ballRadius);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(0, 0);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = .3f;

        ballBody = world.createBody(bodyDef);
        ballBody.createFixture(fixtureDef);
        ballBody.setFixedRotation(true);
        shape.dispose();
    }

    /**
     * Needs floorBody and ballBody to exist; builds top-down so each segment's position comes from
     * the one above.
     */
    private void createRope() { // place the rope bodies and tie each segment to its neighbor, 1st to floor
        DistanceJointDef djd = new DistanceJointDef();
        Body prevBD = floorBody;

        PolygonShape ropeSegment = new PolygonShape();
        ropeSegment.setAsBox(0.25f, 0.5f);

        Body chainBD;

        chainOffsetX = 0f;
        chainOffsetY = 0f;

        // Starts at 1, so ropeSegments - 1 bodies are created.
        for (int i = 1; i < ropeSegments; i++) {
            BodyDef chainBDD = new BodyDef();
            chainBDD.type = BodyDef.BodyType.DynamicBody;
            chainBDD.position.set(prevBD.getPosition().x, prevBD.getPosition().y - 1f); // each segment starts one
                                                                                        // unit below the previous

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = ropeSegment;
            fixtureDef.density = 5f;

            chainBD = world.createBody(chainBDD);
            // The last body is the ball's anchor; leaving it out of ropeBodies keeps render from
            // drawing it.
            if (i < ropeSegments - 1)
                ropeBodies.add(chainBD); // avoid adding the last rope segment to the array

            chainBD.createFixture(fixtureDef);

            // initialize takes the current anchor distance as the joint length: 1 - 1/6 - 1/6 =
            // 2/3 unit between neighbours.
            djd.initialize(prevBD, chainBD, prevBD.getWorldCenter().add(0f, -1f / 6f),
                    chainBD.getWorldCenter().add(0f, 1f / 6f));
            // the -1f/6f and +1/6f are there to carry the offsets on the joint of the rope
            // bodies
            world.createJoint(djd);
            Gdx.app.log("ropelog", "create body: " + i + ", vi tri: " + chainBDD.position.toString());
            prevBD = chainBD;
        }

        // After this move both anchors are the same point, so the ball's joint starts at length 0.
        ballBody.setTransform(prevBD.getWorldCenter(), 0f); // move the ball to the last rope segment
        djd.initialize(prevBD, ballBody, prevBD.getWorldCenter(), ballBody.getWorldCenter());
        ropeJoint = world.createJoint(djd);

        ropeSegment.dispose();
        // The PLUS, MINUS, A and D handlers re-joint the ball to this body.
        anchorBody = prevBD;

    }

    private void buildUi() { // should be called only after assets are loaded and arranges all this
                             // screen's elements
        skin = assets.getSkin();

        final TextButton btnPlus = new TextButton("PLUS", skin);
        btnPlus.setSize(screenSize.x / 2, screenSize.x / 8);
        btnPlus.setPosition(0, 0);
        btnPlus.getLabel().setFontScale(2f);

        final TextButton btnMinus = new TextButton("MINUS", skin);
        btnMinus.setSize(screenSize.x / 2, screenSize.x / 8);
        btnMinus.getLabel().setFontScale(2f);
        btnMinus.setPosition(btnPlus.getX() + btnPlus.getWidth(), 0);

        ropeRegion = new TextureRegion(assets.getTexture("images/rope.png"));
        ballImage = new Image(assets.getTexture("images/ball.png"));
        background = assets.getTexture("images/bg.png");

        ballImage.setSize(ballImage.getWidth() * 2, ballImage.getHeight() * 2); // double the ball image size
        ballImage.setOrigin(Align.top);
        // Pixels to physics units; a 32 px image doubled to 64 gives radius 3.2.
        ballRadius = (ballImage.getWidth() / 2) / 10f;

        // Order matters: createBall reads ballRadius set above, and createRope hangs from the
        // floor and moves the ball.
        createFloor(); // place the only non movable body..
        createBall(); // place the ball
        createRope(); // build the rope and attach the ball to it

        btnPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DistanceJointDef djd = new DistanceJointDef();

                float rotation = ballBody.getAngle(); // let's try to keep ball rotation

                // ropeJoint must hold the one live joint; every handler destroys it before
                // creating the replacement.
                world.destroyJoint(ropeJoint); // lose the rope joint for now

                // nextInt(100) + 1 is 1..100, so the offset runs from a hundredth of the radius to
                // the whole radius; it replaces any value built up with A and D.
                ropeOffset = (ballRadius / 100f) * (random.nextInt(100) + 1); // random offset up to the ball radius
                ballBody.setTransform(anchorBody.getWorldCenter(), 0); // reset the rotation of the ball for a while
                djd.initialize(anchorBody, ballBody, anchorBody.getWorldCenter(),
                        ballBody.getWorldCenter().add(ropeOffset, 0f));
                // With length 0 the joint pulls the point ropeOffset right of the ball centre onto
                // the anchor, leaving the ball ropeOffset to its left.
                djd.length = 0f;

                ropeJoint = world.createJoint(djd);
                // The angle saved before the reset is put back; the position is unchanged.
                ballBody.setTransform(ballBody.getPosition(), rotation);
            }
        });

        btnMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) { // same as the PLUS listener, with a negative
                                                                      // offset
                super.clicked(event, x, y);
                DistanceJointDef djd = new DistanceJointDef();

                float rotation = ballBody.getAngle();

                world.destroyJoint(ropeJoint);

                ropeOffset = (ballRadius / 100f) * (random.nextInt(100) + 1);
                ballBody.setTransform(anchorBody.getWorldCenter(), 0);
                djd.initialize(anchorBody, ballBody, anchorBody.getWorldCenter(),
                        ballBody.getWorldCenter().add(-ropeOffset, 0f));
                djd.length = 0f;

                ropeJoint = world.createJoint(djd);
                ballBody.setTransform(ballBody.getPosition(), rotation);
            }
        });

        stage.addActor(btnPlus);
        stage.addActor(btnMinus);
        stage.addActor(ballImage);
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
    public void show() { // initialize the screen when it is shown
        assets = new GameAssets(); // create the assets bundler

        ropeBodies = new Array<Body>(); // create the array here
        // Gravity of -50 units/s² is 500 px/s² at 10 px per unit; bodies may sleep.
        world = new World(gravity, true); // create the physics world

        screenSize = new Vector2();
        screenSize.set(Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());

        camera = new OrthographicCamera(screenSize.x, screenSize.y); // create an orthographic camera sized to the
                                                                     // screen size
        projection = new Matrix4();

        camera.position.set(screenSize.x / 2, screenSize.y / 2, 0f); // position the camera in the middle of the scene

        batch = new SpriteBatch();

        stage = new Stage(); // create the stage for this screen
        stage.setViewport(new ScreenViewport(camera));

        inputMux = new InputMultiplexer();
        // A touch that lands on a button is handled by the stage and does not reach the swipe
        // detection below.
        inputMux.addProcessor(stage); // the stage gets input first
        inputMux.addProcessor(this); // this class gets touch and key input events
        Gdx.input.setInputProcessor(inputMux); // set the multiplexer as the input processor

    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        downX = screenX;
        Gdx.app.log("downX", "downX = " + downX);
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        upX = screenX;
        Gdx.app.log("upX", "upX = " + upX);
        float deltaX = downX - upX;
        // Only moves over 200 pixels count: a finger moving right gives a negative deltaX and
        // reports Previous, moving left reports Next.
        if (Math.abs(deltaX) > 200) {
            if (deltaX < 0) {
                Gdx.app.log("deltaX", "deltaX = " + deltaX);
                game.navigator.setLabel("Previous");
            } else if (deltaX > 0) {
                Gdx.app.log("deltaX", "deltaX = " + deltaX);
                game.navigator.setLabel("Next");
            }
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (!initialized) // the ball and its joint exist only once the UI is built
            return false;
        DistanceJointDef djd = new DistanceJointDef();

        if (keycode == Keys.SPACE) {
            // wake is false, so a sleeping ball gets no impulse; returning false leaves the key
            // for other processors.
            ballBody.applyLinearImpulse(new Vector2(500f, 10f), ballBody.getWorldCenter(), false);
            return false;
        }

        // check if we wish to increase the rope offset
        if (keycode == Keys.A) {
            float rotation = ballBody.getAngle();
            world.destroyJoint(ropeJoint); // drop the joint before changing the offset

            // A and D add to the current ropeOffset rather than replacing it; D can push it
            // negative, putting the offset on the other side. With radius 3.2 each press moves it
            // 0.64.
            ropeOffset = ropeOffset + (ballRadius * 2f / 10f); // step by a fifth of the ball radius
            ballBody.setTransform(anchorBody.getWorldCenter(), 0); // reset rotation while re-jointing
            djd.initialize(anchorBody, ballBody, anchorBody.getWorldCenter(),
                    ballBody.getWorldCenter().add(ropeOffset, 0f)); // joint anchored at the new offset
            djd.length = 0f;

            ropeJoint = world.createJoint(djd); // create a joint with new length
            ballBody.setTransform(ballBody.getPosition(), rotation); // restore rotation
            return false;
        }
        // check if we wish to decrease the rope offset
        else if (keycode == Keys.D) {
            float rotation = ballBody.getAngle();
            world.destroyJoint(ropeJoint);

            ropeOffset = ropeOffset - (ballRadius * 2f / 10f);
            ballBody.setTransform(anchorBody.getWorldCenter(), 0);
            djd.initialize(anchorBody, ballBody, anchorBody.getWorldCenter(),
                    ballBody.getWorldCenter().add(ropeOffset, 0f));
            djd.length = 0f;

            ropeJoint = world.createJoint(djd);
            ballBody.setTransform(ballBody.getPosition(), rotation);
        }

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
    public void render(float delta) { // this is the drawing part of the loop, it's called each frame
        Gdx.gl20.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT); // prepare the canvas first thing

        // assets.update() returns true once loading is done; the initialized check keeps buildUi
        // to a single call per show.
        if (assets.update() && !initialized) { // buildUI only when all assets are loaded
            buildUi();
            initialized = true;
            return; // start drawing from the next frame
        }

        if (!initialized) // no need to paint anything if not initialized
            return;

        // delta is ignored: each frame steps 1/45 s, so at 60 fps about 1.33 s of physics pass per
        // real second.
        world.step(1 / 45f, 6, 2, 0); // advance the physics by 1/45 s

        camera.update(); // update the camera if required, refresh the projection matrix

        batch.begin(); // start off drawing images
        batch.draw(background, (screenSize.x / 2) - background.getWidth() / 2,
                (screenSize.y / 2) - background.getHeight() / 2); // background, centered
        // Integer division on the region size: a 30 px texture gives 7, not 7.5.
        float w = ropeRegion.getRegionWidth() / 4; // rope segments are drawn at a quarter of the texture size
        float h = ropeRegion.getRegionHeight() / 4;

        for (Body b : ropeBodies) { // just iterate over the bodies and feed each location and angle to the batch draw
                                    // call
            batch.draw(ropeRegion, b.getPosition().x * 10f - w / 2, b.getPosition().y * 10f - h, w / 2,
                    h, w, h, 1f, 1f, b.getAngle() * MathUtils.radiansToDegrees);
        }

        batch.end(); // end drawing

        projection = batch.getProjectionMatrix().cpy().scale(10f, 10f, 0f); // projection scaled to physics units
        // Centres the image on the ball body, in pixels.
        ballImage.setPosition(ballBody.getPosition().x * 10f - ballImage.getWidth() / 2,

                ballBody.getPosition().y * 10f - ballImage.getHeight() / 2);

        ballImage.setRotation(ballBody.getAngle() * 90f / 3.14f);

        stage.act(); // update the stage
        stage.draw(); // draw the stage
    }

    /**
     * Floor, rope and button positions were set from screenSize in buildUi and do not move here.
     */
    @Override
    public void resize(int width, int height) {
        camera.setToOrtho(false, width, height);
        screenSize.set(width, height); // update the screen size
        stage.getViewport().update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        world.dispose();
        batch.dispose();
        stage.dispose();
        assets.dispose();
        initialized = false; // the next show builds the UI and the bodies again
    }

    @Override
    public void dispose() {
        debugRenderer.dispose();
    }
}
