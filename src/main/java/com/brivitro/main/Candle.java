/*
 * Draws a candle that shortens as it burns, a fixed base image under it, and two flame particle
 * emitters riding on its top. level sets both the burn speed and the emission scale; act lowers
 * flameHeight by burnRate times delta each frame, resizes the actor and crops the candle texture
 * to match, and once the height reaches zero marks the candle burned out and lets the flame effect
 * finish. reset restores full height and leaves the level at 0, where act does not burn, until
 * setLevel is given a positive level.
 */
package com.brivitro.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Candle extends Actor {
    private TextureRegion flameRegion;
    private final Texture flameTexture;
    private final int textureWidth;
    private final int textureHeight;
    private final float pixelScale;

    private final float baseHeight;
    private final float maxFlameHeight;
    private final float flameMargin;

    private float flameHeight;
    private float level;
    private float remainingTime;
    private float burnRate;
    private boolean burnedOut;
    private boolean flameOn;
    private boolean started;

    private ScalableParticleEffect flameEffect;
    private ParticleEmitter leftEmitter;
    private ParticleEmitter rightEmitter;

    private final Texture bottomTexture;
    private final TextureRegion bottomRegion;
    private final float bottomWidth;
    private final float bottomHeight;
    private final float bottomX;
    private final float bottomY;

    public Candle() {
        setPosition(5.0f,0.6f);
        flameTexture = new Texture(Gdx.files.internal("candle.png"));
        textureWidth = flameTexture.getWidth();
        textureHeight = flameTexture.getHeight();
        // Height is 7 world units and width keeps the texture's aspect ratio.
        setSize((float)flameTexture.getWidth() / flameTexture.getHeight() * 7.0f,7.0f);
        // Texture pixels per world unit, used by updateRegion to crop the texture without
        // stretching it.
        pixelScale = textureHeight/getHeight();
        updateRegion();

        baseHeight = 7.0f;
        // The burnable part is 92% of the full height; the remaining 8% margin stays as the stub
        // the candle never burns below.
        maxFlameHeight = baseHeight * 0.92f;
        flameMargin = baseHeight * 0.08f;

        flameEffect = new ScalableParticleEffect();
        flameEffect.load(Gdx.files.internal("flame3"), Gdx.files.internal(""));

        // The effect file is expected to hold at least two emitters; they are updated, positioned
        // and drawn one by one instead of through the whole effect.
        leftEmitter = flameEffect.getEmitters().get(0);
        rightEmitter = flameEffect.getEmitters().get(1);

        reset();

        bottomTexture = new Texture(Gdx.files.internal("bottom.png"));
        bottomRegion = new TextureRegion(bottomTexture);
        float aspect = (float)bottomTexture.getHeight()/bottomTexture.getWidth();
        // The base is 1.5 units wider than the candle, keeps its image's aspect ratio and is
        // centred on the candle's start position; it is computed once, so it does not move with
        // the actor.
        bottomWidth = getWidth() + 1.5f;
        bottomHeight = bottomWidth*aspect;
        bottomX = getX() - bottomWidth/2 + 0.05f;
        bottomY = getY() - bottomHeight/2;
    }

    private void updateEmitters(float delta) {
        rightEmitter.update(delta);
        leftEmitter.update(delta);
        updateEmitterPositions();
    }

    private void drawEmitters(Batch batch) {
        leftEmitter.draw(batch);
        rightEmitter.draw(batch);
    }

    private float computeBurnRate() {
        // Seconds for a full burn: level 1 gives 17*9 + 26.5 = 179.5, level 10 gives 26.5.
        // Dividing the burnable height by it gives a constant rate that empties a full candle in
        // that time.
        float targetBurnTime = 17.0f * (10 - level) + 26.5f;
        return maxFlameHeight / targetBurnTime;
    }

    private void completeFlame() {
        flameEffect.allowCompletion();
        flameOn = false;
    }

    private void resetFlame() {
        flameEffect.reset();
        flameOn = true;
    }

    private void updateHeight() {
        setHeight(flameHeight + flameMargin);
    }

    private void updateRegion() {
        // Keeps the top rows of the texture in proportion to the current height: at full height
        // 6.44 + 0.56 = 7 units all rows are kept, at half burn 3.22 + 0.56 = 3.78 units about 54%
        // are.
        int newHeight = Math.round((flameHeight + flameMargin)*pixelScale);
        flameRegion = new TextureRegion(flameTexture, 0, 0, textureWidth, newHeight);
    }

    private void updateEmitterPositions() {
        // Emitters follow the current height, so the flame drops as the candle shortens.
        float newX = getX() + 0.05f;
        float newY = getHeight() -0.03f;
        rightEmitter.setPosition(newX, newY);
        leftEmitter.setPosition(newX, newY);
    }

    private void updateEmissionRate() {
        // Scale grows with level: 4/9/50 (about 0.0089) at level 0 and 6/9/50 (about 0.0133) at
        // level 10.
        float scale = (4 + level/5)/9/50;
        flameEffect.scaleEmitters(scale);
    }

    private void updateRemainingTime() {
        // Seconds left at the current rate; act sets it to 0 on burn-out.
        remainingTime = flameHeight/burnRate;
    }

    public void reset() {
        // Restores full height and rebuilds the region before the level and burn rate are set, so
        // the first act after a reset starts from a full candle.
        setHeight(baseHeight);
        flameHeight = maxFlameHeight;
        updateRegion();
        level = 1.0f;
        burnRate = computeBurnRate();
        burnedOut = false;
        started = true;
        updateEmitterPositions();
        updateEmissionRate();
        flameEffect.reset();
        flameEffect.start();
        // Level is set to 1 first so that setLevel(0) is not skipped as unchanged. If the flame is
        // already on, setLevel(0) lets it complete and sets the level to 0.
        setLevel(0);
    }

    public void setLevel(int level) {
        // Calls are ignored until reset has run once.
        if (!started) return;
        // Level 0 on a lit flame lets the effect finish and stops the burning.
        if (level == 0 && flameOn) {
            completeFlame();
            flameOn = false;
            this.level = 0;
            return;
        }
        // The int level is widened to float and compared with the stored level, so repeating the
        // current level changes nothing.
        float newLevel = level;
        if (newLevel == this.level)
            return;

        // A positive level relights a flame that was completed, restarting the effect.
        if (!flameOn) {
            resetFlame();
            flameOn = true;
        }
        this.level = newLevel;
        Gdx.app.log("Level", ""+this.level);
        // A level change takes effect from the current height: the new rate applies to what is
        // left, not to a full candle.
        burnRate = computeBurnRate();
        updateEmissionRate();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!burnedOut && level > 0.0f) {
            // The last step can take flameHeight slightly below zero; the next frame then sees it
            // as not positive and marks the candle burned out.
            if (flameHeight > 0.0f) {
                flameHeight -= burnRate*delta;
                updateHeight();
                updateRegion();
                updateRemainingTime();
            } else {
                burnedOut = true;
                remainingTime = 0.0f;
                completeFlame();
            }
        }
        // Emitters keep updating after burn-out or at level 0, so a completing flame can play out.
        updateEmitters(delta);
    }

    public boolean isBurnedOut() {
        return burnedOut;
    }

    /**
     * Releases the effect and both textures; the owner has to call this, as removing the actor
     * from a stage does not.
     */
    public void dispose() {
        flameEffect.dispose();
        flameTexture.dispose();
        bottomTexture.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a);

        if (isVisible()) {
            // The candle image is centred horizontally on the actor's x and grows up from its y;
            // the base is drawn over it and the emitters last, on top.
            batch.draw(flameRegion,
                    getX() - getWidth()/2,
                    getY(),
                    getOriginX(),
                    getOriginY(),
                    getWidth(),
                    getHeight(),
                    getScaleX(),
                    getScaleY(),
                    getRotation());
            batch.draw(
                    bottomRegion,
                    bottomX,
                    bottomY,
                    getOriginX(),
                    getOriginY(),
                    bottomWidth,
                    bottomHeight,
                    getScaleX(),
                    getScaleY(),
                    getRotation()
            );
            drawEmitters(batch);
        }
    }

}
