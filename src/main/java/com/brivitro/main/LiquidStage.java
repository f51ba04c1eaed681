/*
 * Runs a LiquidFun water scene as a scene2d Stage. The constructor builds a Box2D world with
 * gravity, a floor and side walls, a wide bottom strip, a static bowl and a particle system, then
 * loads the drop shader and a frame buffer. Each spawnDrop reshapes the one shared particle
 * definition and hands it to particleSystem.a, until particleSystem.b() reaches dropLimit;
 * finishGame then freezes the elapsed seconds and reports them through the navigator. draw() steps
 * the physics, paints the bowl and actors, and renders particles through the frame buffer.
 * Horizontal swipes send "Previous" or "Next".
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import com.brivitro.render.ParticleRenderer;
import com.brivitro.render.ScaledViewport;
import finnstr.libgdx.liquidfun.ParticleSystem;

public class LiquidStage
  extends Stage implements InputProcessor
  {


  private ParticleSystem particleSystem;
  private finnstr.libgdx.liquidfun.f particleDef;
  private Body bowlBody;
  private FixtureDef bowlFixture;
  private CircleShape dropShape;
  private float touchDownX;
  private float touchUpX;
  protected ScaledViewport viewport = new ScaledViewport();
  /**
   * Radius in pixel units; each use multiplies it by 0.01, so 20 becomes a 0.2 world-unit radius.
   */
  private float dropRadius = 20f;
  /**
   * Compared with particleSystem.b() in emitParticle; once reached, the round ends instead of
   * emitting.
   */
  private int dropLimit = 3553;
  /**
   * While true, spawnDrop does nothing and act leaves the timer label alone; only reset clears it.
   */
  private boolean dropped = false;
  private FishActor scorer = new FishActor();
  public ValueListener navigator;

  private World world;
  ParticleRenderer particleRenderer;
  private OrthographicCamera camera;
  private SpriteBatch batch;
  private SpriteBatch bowlBatch;
  private TimeLabel timerLabel;
  private long startMillis;
  private Texture bowlTexture;

  private Texture waterTexture;

  private ParticleRenderer particleCounter;
  private FrameBuffer frameBuffer;
  private TextureRegion frameRegion;

  /**
   * Order matters: createParticleSystem must run before particleCounter is sized from
   * particleSystem.b(), and the camera is attached to the viewport before the viewport is updated.
   * Setting Gdx.input here replaces whatever input processor was active.
   */
  public LiquidStage(ValueListener navigator)
    {
    DialogSkins.init();
    this.navigator = navigator;
    world = new World(new Vector2(0f, -9.8f), false);
    particleRenderer = new ParticleRenderer(Color.RED, 100000);
    camera = new OrthographicCamera(4.8f, 4.8f);

    camera.position.set(2.4f, 2.4f, 0f);

    viewport.setCamera(camera);

    viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

    camera.update();


    Gdx.input.setInputProcessor(this);

    batch = new SpriteBatch();
    bowlBatch = new SpriteBatch();

    timerLabel = new TimeLabel("01 : 30", DialogSkins.timeSkin.get("LabelStyleTime", Label.LabelStyle.class), 0f, 0f, 1024f, 122.880005f, Align.center, 1.2f);
    startMillis = TimeUtils.millis();
    addActor(timerLabel);
    // startMillis was set just above, so the label starts at 0 seconds.
    timerLabel.setTime(elapsedSeconds());
    timerLabel.setVisible(true);
    bowlTexture = new Texture(Gdx.files.internal("bowl.png"));
    bowlTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    waterTexture = new Texture(Gdx.files.internal("watertexture.png"));
    waterTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


    // Layouts are given in pixels and each builder scales them by 0.01, so 1440 × 1846 becomes
    // 14.4 × 18.46 world units.
    createWalls(1440f, 1846f);

    createBottomEdge(1440f * 5, 1846f);

    createBowl();

    createParticleSystem(1440f, 1846f);

    particleCounter = new ParticleRenderer(Color.RED, particleSystem.b());

    String vertexShader = Gdx.files.internal("shaders/drop_shader.vert").readString();
    String fragmentShader = Gdx.files.internal("shaders/drop_shader.frag").readString();
    ShaderProgram shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
    // A failed compile only prints the log; the shader is still installed on batch.
    if (!shaderProgram.isCompiled())
      {
      System.out.println(shaderProgram.getLog());
      }
    batch.setShader(shaderProgram);

    frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) viewport.getWorldWidth(), (int) viewport.getWorldHeight(), false);
    frameRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
    frameRegion.flip(false, true); // Flip y axis of the frame buffer for correct rendering


    // Centres the 1024-wide label and lifts it to 80% of the stage height; a 1440-wide stage gives
    // x = 208.
    timerLabel.setPosition((int) ((getWidth() - 1024f) / 2f), 0.8f * getHeight());
    }

  /**
   * A static body, so particles never move it. Only the material (density 30, friction 25.4,
   * restitution 0.6) is set here; BowlLoader attaches the fixture under the "bowl" key at scale
   * 9.3.
   */
  private void createBowl()
    {
    BowlLoader bowlLoader = new BowlLoader(Gdx.files.internal("bowl1.json"));
    BodyDef bowlDef = new BodyDef();
    bowlDef.type = BodyDef.BodyType.StaticBody;
    bowlDef.position.set(2.5f, 0.51f);
    bowlBody = world.createBody(bowlDef);
    bowlFixture = new FixtureDef();
    bowlFixture.density = 30f;
    bowlFixture.friction = 25.4f;
    bowlFixture.restitution = 0.6f;
    bowlLoader.attachFixture(bowlBody, "bowl", bowlFixture, 9.3f);
    }

  /**
   * With the call's 7200 × 1846, bodyWidth is 72 and bodyHeight 0.3692, so the body sits at (-36,
   * 0.1846). setAsBox takes half-extents and is given 72, making the strip 144 units wide (x from
   * -108 to 36) and 0.03692 tall.
   */
  private void createBottomEdge(float width, float height)
    {
    final float SCALE = 0.01f;

    // height of the edge from the bottom of the screen
    final float BASE_HEIGHT = 0.02f;

    // height of the edge's collision box, relative to the screen height
    final float SKIRT_HEIGHT = 0.002f;

    float x, y, bodyWidth, bodyHeight;

    // Create the base of the walls
    bodyWidth = width * SCALE;
    bodyHeight = height * BASE_HEIGHT * SCALE;
    x = -bodyWidth / 2;
    y = bodyHeight / 2;

    BodyDef groundBodyDef = new BodyDef();
    groundBodyDef.type = BodyDef.BodyType.StaticBody;
    groundBodyDef.position.set(x, y);
    Body groundBody = world.createBody(groundBodyDef);
    PolygonShape shape = new PolygonShape();
    shape.setAsBox(bodyWidth, height * SKIRT_HEIGHT * SCALE / 2);
    FixtureDef groundFixtureDef = new FixtureDef();
    groundFixtureDef.friction = 0.2f;
    groundFixtureDef.shape = shape;
    groundBody.createFixture(groundFixtureDef);
    // createFixture copies the shape into the fixture, so the native shape can be disposed
    // straight away.
    shape.dispose();

    groundBody.setUseParticleBodyContactListener(true);
    world.setParticleBodyContactListener(new finnstr.libgdx.liquidfun.b()
    {
    @Override
    public void a(long contactAddress, int particleIndex)
      {
      // If the dropped object hits the floor, stop and free up the memory
      particleSystem.a(particleIndex);
      }
    });


    }

  /**
   * Whole seconds since startMillis become the score (83,400 ms gives 83). The label stays at that
   * value because dropped stops act from updating it, and navigator.setCount receives the same
   * number.
   */
  private void finishGame()
    {
    dropped = true;
    int score = (int) (TimeUtils.timeSinceMillis(startMillis) / 1000);
    timerLabel.setTime(score);
    navigator.setCount(score);
    }

  /**
   * With 1440 × 1846, the floor sits at (7.2, 0.1846) with half-extents (7.2, 0.01846), spanning x
   * from 0 to 14.4. Each side wall is 0.288 wide and 18.46 tall, centred at x 0.144 and 14.256 and
   * at y 9.23.
   */
  private void createWalls(float width, float height)
    {
    final float SCALE = 0.01f;

    // height of the edge from the bottom of the screen
    final float BASE_HEIGHT = 0.02f;

    // height of the floor's collision box, relative to the screen height
    final float SKIRT_HEIGHT = 0.002f;

    // width of the edges
    final float SIDE_WIDTH = 0.02f;
    float x, y, bodyWidth, bodyHeight;

    // Create the base of the walls
    bodyWidth = width * SCALE;
    bodyHeight = height * BASE_HEIGHT * SCALE;
    x = bodyWidth / 2;
    y = bodyHeight / 2;

    BodyDef groundBodyDef = new BodyDef();
    groundBodyDef.type = BodyDef.BodyType.StaticBody;
    groundBodyDef.position.set(x, y);
    Body groundBody = world.createBody(groundBodyDef);
    PolygonShape shape = new PolygonShape();
    shape.setAsBox(bodyWidth / 2, height * SKIRT_HEIGHT * SCALE / 2);
    FixtureDef groundFixtureDef = new FixtureDef();
    groundFixtureDef.friction = 0.2f;
    groundFixtureDef.shape = shape;
    groundBody.createFixture(groundFixtureDef);
    shape.dispose();

    // Second, create the left and right side walls
    bodyWidth = width * SIDE_WIDTH * SCALE;
    bodyHeight = height * SCALE;
    x = bodyWidth / 2;
    y = bodyHeight / 2;

    //create a body defn for walls
    BodyDef wallBodyDef = new BodyDef();
    wallBodyDef.type = BodyDef.BodyType.StaticBody;
    wallBodyDef.position.set(x, y);
    Body leftWallBody = world.createBody(wallBodyDef);
    wallBodyDef.position.set(width * SCALE - x, y);
    Body rightWallBody = world.createBody(wallBodyDef);
    PolygonShape wallShape = new PolygonShape();
    wallShape.setAsBox(bodyWidth / 2, bodyHeight / 2);
    // Reusing the floor's FixtureDef gives the walls its 0.2 friction, and one shape serves both
    // fixtures before it is disposed.
    groundFixtureDef.shape = wallShape;
    leftWallBody.createFixture(groundFixtureDef);
    rightWallBody.createFixture(groundFixtureDef);
    wallShape.dispose();
    }

  private int elapsedSeconds()
    {
    return (int) (TimeUtils.timeSinceMillis(startMillis) / 1000);
    }


  /**
   * The first position is (7.2, 14.768): half of 1440 and 80% of 1846, times 0.01. The first
   * particleSystem.a call comes before setRadius, so only later uses of dropShape get the 0.2
   * radius.
   */
  private void createParticleSystem(float width, float height)
    {

    finnstr.libgdx.liquidfun.g particleSystemDef = new finnstr.libgdx.liquidfun.g();
    particleSystemDef.e = 0.099999994f;

    particleSystem = new ParticleSystem(world, particleSystemDef);

    particleSystem.b(1.3f);

    particleDef = new finnstr.libgdx.liquidfun.f();

    particleDef.g.set(Color.RED);
    particleDef.a.add(finnstr.libgdx.liquidfun.d.a.b2_waterParticle);
    particleDef.c.set(width / 2f * 0.01f, (height * 8f / 10f) * 0.01f);
    dropShape = new CircleShape();
    particleDef.i = dropShape;
    particleSystem.a(particleDef);
    dropShape.setRadius(dropRadius * 0.01f);


    particleDef.i = dropShape;
    particleDef.e.set(new Vector2(0, 0));

    }

  /**
   * The limit test comes before emitting, so the call that finds b() at 3553 or more ends the
   * round without adding anything. After each emission the counter's capacity is checked.
   */
  private void emitParticle()
    {

    Gdx.app.log("mParticleSystem.getParticleCount()", "" + particleSystem.b());
    if (particleSystem.b() >= dropLimit && dropped == false)
      {

      dropped = true;
      finishGame();
      return;

      }
    particleSystem.a(particleDef);
    growCounterCapacity();

    }

  /**
   * For example, b() = 5200 against a 5000-vertex mesh recreates the mesh for 6200.
   */
  private void growCounterCapacity()
    {
    if (particleSystem.b() > particleCounter.getMaxVertices())
      {
      //add headroom for 1000 more particles
      int increasedCapacity = particleSystem.b() + 1000;
      particleCounter.createMesh(increasedCapacity);
      }
    }

  /**
   * Works in two passes: particles are rendered into frameBuffer over a transparent clear, then
   * batch, carrying the drop shader, draws that texture to the screen. The clear colour is set
   * before begin so the buffer's glClear uses transparent black, and it is set to white
   * afterwards.
   */
  public void drawScene()
    {



    // Generate the frame buffer containing the drop animations
    Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    frameBuffer.begin();
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    particleRenderer.renderParticles(particleSystem, 666.6666f, camera.combined.cpy().scale(100f, 100f, 1f), true);

    frameBuffer.end();



    // Switch to the screen buffer, post process the frame buffer and draw the result
    batch.begin();

    batch.draw(frameRegion, -viewport.offsetX, -viewport.offsetY, viewport.getWorldWidth(), viewport.getWorldHeight());


    batch.end();

    Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

    }


  public void onTouch(float radius, float x)
    {
    spawnDrop(radius, x);

    }

  /**
   * The label tracks elapsed seconds only while the round runs; after finishGame it keeps the
   * final score.
   */
  @Override
  public void act(float delta)
    {
    super.act(delta);

    if (!dropped)
      {
      int timeSec = (int) (TimeUtils.timeSinceMillis(startMillis) / 1000);

      timerLabel.setTime(timeSec);


      }
    }

  /**
   * Passes each index below particleSystem.b() to particleSystem.a, re-reading the bound on every
   * pass. It then restores particleDef.c to (7.2, 14.768), sets particleDef.e to (0, -10) and the
   * radius to 10, and restarts the clock; clearing dropped lets spawnDrop work again.
   */
  public void reset()
    {
    for (int i = 0; i < particleSystem.b(); i++)
      {
      particleSystem.a(i);
      }

    particleDef.c.set(7.2f, 14.768001f);
    particleDef.e.set(new Vector2(0, -10f));
    dropRadius = 10f;

    startMillis = TimeUtils.millis();
    dropped = false;
    }

  /**
   * For x = 0.5: (int)(0.5 × 1440 / 4) = 180, so dropX = 720 plus a jitter in [-0.25, 0.25). With
   * radius 20, particleDef.c becomes (about 7.2, 18.86), which is 0.4 above the top of the
   * 18.46-high walls.
   */
  public void spawnDrop(float radius, float x)
    {
    if (!dropped)
      {
      CircleShape dropShape = new CircleShape();

      dropRadius = radius;
      dropShape.setRadius(dropRadius * 0.01f);
      // The previous shape is disposed before it is replaced, so particleDef.i holds a single live
      // CircleShape for dispose() to free.
      particleDef.i.dispose();
      particleDef.i = dropShape;
      Math.random();
      particleDef.g.set(0, 0, 1f, 1f);
      float dropX = 540f + (int) ((x) * 1440f / 4f) + (float) Math.random() / 2f - 0.25f;
      particleDef.c.set(dropX * 0.01f, (1846f + dropRadius * 2f) * 0.01f);

      emitParticle();
      }
    }

  /**
   * The shader is fetched before batch.dispose and freed separately; the world goes after the
   * particle renderers, and super.dispose runs last.
   */
  @Override
  public void dispose()
    {
    batch.getShader().dispose();
    batch.dispose();
    bowlBatch.dispose();
    bowlTexture.dispose();
    waterTexture.dispose();
    frameBuffer.dispose();
    particleRenderer.dispose();
    particleCounter.dispose();
    scorer.fishSprite.getTexture().dispose();
    particleDef.i.dispose();
    world.dispose();
    DialogSkins.dispose();
    super.dispose();
    }

  /**
   * Physics advance here, once per draw, by the frame delta with 10 and 6 iterations plus the
   * value of particleSystem.a(delta). The bowl, the stage's actors and the particle pass are then
   * painted in that order, so particles are drawn over everything else.
   */
  @Override
  public void draw()
    {
    // Draw stuff

    Matrix4 v = camera.combined.cpy();
    bowlBatch.setProjectionMatrix(v);
    batch.setProjectionMatrix(v);

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    world.step(Gdx.graphics.getDeltaTime(), 10, 6, particleSystem.a(Gdx.graphics.getDeltaTime()));

    bowlBatch.begin();
    // Integer division centres the texture in a 1440-wide frame; a 1024-wide texture lands at x =
    // 208.
    bowlBatch.draw(bowlTexture, (1440 - bowlTexture.getWidth()) / 2, 0);
    bowlBatch.end();
    super.draw();
    drawScene();

    }

  /**
   * These overrides replace Stage's own input dispatch, so actors on this stage get no key, scroll
   * or touch events through it.
   */
  @Override
  public boolean keyDown(int keyCode)
    {
    return false;
    }

  @Override
  public boolean keyTyped(char c)
    {
    return false;
    }

  @Override
  public boolean keyUp(int keyCode)
    {
    return false;
    }

  @Override
  public boolean mouseMoved(int x, int y)
    {
    return false;
    }

  @Override
  public boolean scrolled(int amount)
    {
    return false;
    }

  @Override
  public boolean touchDown(int x, int y, int pointer, int button)
    {
    touchDownX = x;

    return true; // true to indicate the event was handled
    }

  @Override
  public boolean touchDragged(int x, int y, int pointer)
    {
    return false;
    }

  /**
   * deltaX is down minus up. A rightward swipe (down 500, up 800) gives -300 and sends "Previous";
   * a leftward one sends "Next"; a move of 200 px or less is ignored.
   */
  @Override
  public boolean touchUp(int x, int y, int pointer, int button)
    {
    touchUpX = x;

    float deltaX = touchDownX - touchUpX;

    if (Math.abs(deltaX) > 200f)
      {
      if (deltaX < 0)
        {

        navigator.setLabel("Previous");

        }
      else if (deltaX > 0)
        {

        navigator.setLabel("Next");
        }
      }
    return true;
    }

  }
