/*
 * Copies each emitter's ranges once, right after loading, and rescales from that copy on demand.
 * Because scaleEmitters always multiplies the cached originals, calls don't compound: scaling by 2
 * and then by 3 leaves values at three times the loaded ones, not six. The cache exists only after
 * load, and before load emitterCount is 0, so scaleEmitters then does nothing.
 */
package com.brivitro.main;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

/**
 * A particle effect that can be scaled. It stores the initial values of each
 * emitter when the effect is loaded and then, when scaleEmitters(float factor)
 * is called, sets them to the cached values multiplied by the factor.
 */
public class ScalableParticleEffect extends ParticleEffect {
    /**
     * Emitter count captured at load time. scaleEmitters walks only this many emitters, so
     * emitters added to the effect afterwards are left unscaled.
     */
    private int emitterCount;

    /**
     * The six ranged arrays hold four floats per emitter from index e*4: high min, high max, low
     * min, low max. For example, emitter 2's velocity high max sits at index 9.
     */
    private float[] scaleValues;
    private float[] velocityValues;
    private float[] gravityValues;
    private float[] windValues;
    private float[] spawnWidthValues;
    private float[] spawnHeightValues;
    /**
     * Offsets keep two floats per emitter from index e*2, low min and low max, because only the
     * low range is read and written back.
     */
    private float[] xOffsetValues;
    private float[] yOffsetValues;

    /**
     * Allocates fresh arrays sized from emitterCount, replacing any earlier cache, then copies the
     * current ranges of each emitter. With zero emitters the arrays are empty and scaling has
     * nothing to change.
     */
    private void cacheEmitterValues() {
        this.scaleValues = new float[emitterCount * 4];
        this.velocityValues = new float[emitterCount * 4];
        this.gravityValues = new float[emitterCount * 4];
        this.windValues = new float[emitterCount * 4];
        this.spawnWidthValues = new float[emitterCount * 4];
        this.spawnHeightValues = new float[emitterCount * 4];
        this.xOffsetValues = new float[emitterCount * 2];
        this.yOffsetValues = new float[emitterCount * 2];
        for (int e = 0; e < emitterCount; e++) {
            ParticleEmitter emitter = getEmitters().get(e);
            scaleValues[e * 4] = emitter.getScale().getHighMin();
            scaleValues[e * 4 + 1] = emitter.getScale().getHighMax();
            scaleValues[e * 4 + 2] = emitter.getScale().getLowMin();
            scaleValues[e * 4 + 3] = emitter.getScale().getLowMax();
            velocityValues[e * 4] = emitter.getVelocity().getHighMin();
            velocityValues[e * 4 + 1] = emitter.getVelocity().getHighMax();
            velocityValues[e * 4 + 2] = emitter.getVelocity().getLowMin();
            velocityValues[e * 4 + 3] = emitter.getVelocity().getLowMax();
            gravityValues[e * 4] = emitter.getGravity().getHighMin();
            gravityValues[e * 4 + 1] = emitter.getGravity().getHighMax();
            gravityValues[e * 4 + 2] = emitter.getGravity().getLowMin();
            gravityValues[e * 4 + 3] = emitter.getGravity().getLowMax();
            windValues[e * 4] = emitter.getWind().getHighMin();
            windValues[e * 4 + 1] = emitter.getWind().getHighMax();
            windValues[e * 4 + 2] = emitter.getWind().getLowMin();
            windValues[e * 4 + 3] = emitter.getWind().getLowMax();
            spawnWidthValues[e * 4] = emitter.getSpawnWidth().getHighMin();
            spawnWidthValues[e * 4 + 1] = emitter.getSpawnWidth().getHighMax();
            spawnWidthValues[e * 4 + 2] = emitter.getSpawnWidth().getLowMin();
            spawnWidthValues[e * 4 + 3] = emitter.getSpawnWidth().getLowMax();
            spawnHeightValues[e * 4] = emitter.getSpawnHeight().getHighMin();
            spawnHeightValues[e * 4 + 1] = emitter.getSpawnHeight().getHighMax();
            spawnHeightValues[e * 4 + 2] = emitter.getSpawnHeight().getLowMin();
            spawnHeightValues[e * 4 + 3] = emitter.getSpawnHeight().getLowMax();
            // Only the low range of the offsets is read, matching the setLow calls in
            // scaleEmitters.
            xOffsetValues[e * 2] = emitter.getXOffsetValue().getLowMin();
            xOffsetValues[e * 2 + 1] = emitter.getXOffsetValue().getLowMax();
            yOffsetValues[e * 2] = emitter.getYOffsetValue().getLowMin();
            yOffsetValues[e * 2 + 1] = emitter.getYOffsetValue().getLowMax();
        }
    }

    /**
     * Scales the effect's cached defaults (the params from the .p file the effect
     * was loaded from) by the given factor to inflate or deflate the particle
     * effect.
     */
    public void scaleEmitters(float factor) {
        // Each call starts from the cached loaded values, so factor 1 restores the loaded effect.
        // At factor 0.5, a cached velocity high of 100 to 200 becomes 50 to 100.
        for (int e = 0; e < emitterCount; e++) {
            ParticleEmitter emitter = getEmitters().get(e);
            // setHigh and setLow take min then max, so each cached pair is passed back in the
            // order it was read.
            emitter.getScale().setHigh(scaleValues[e * 4] * factor, scaleValues[e * 4 + 1] * factor);
            emitter.getScale().setLow(scaleValues[e * 4 + 2] * factor, scaleValues[e * 4 + 3] * factor);
            emitter.getVelocity().setHigh(velocityValues[e * 4] * factor,
                    velocityValues[e * 4 + 1] * factor);
            emitter.getVelocity().setLow(velocityValues[e * 4 + 2] * factor,
                    velocityValues[e * 4 + 3] * factor);
            emitter.getGravity().setHigh(gravityValues[e * 4] * factor, gravityValues[e * 4 + 1] * factor);
            emitter.getGravity().setLow(gravityValues[e * 4 + 2] * factor, gravityValues[e * 4 + 3] * factor);
            emitter.getWind().setHigh(windValues[e * 4] * factor, windValues[e * 4 + 1] * factor);
            emitter.getWind().setLow(windValues[e * 4 + 2] * factor, windValues[e * 4 + 3] * factor);
            emitter.getSpawnWidth().setHigh(spawnWidthValues[e * 4] * factor, spawnWidthValues[e * 4 + 1] * factor);
            emitter.getSpawnWidth().setLow(spawnWidthValues[e * 4 + 2] * factor, spawnWidthValues[e * 4 + 3] * factor);
            emitter.getSpawnHeight().setHigh(spawnHeightValues[e * 4] * factor,
                    spawnHeightValues[e * 4 + 1] * factor);
            emitter.getSpawnHeight().setLow(spawnHeightValues[e * 4 + 2] * factor,
                    spawnHeightValues[e * 4 + 3] * factor);
            // Scaling the offsets keeps the emitter's displacement from the effect position in
            // proportion: at factor 2, a cached x offset of 10 becomes 20.
            emitter.getXOffsetValue().setLow(xOffsetValues[e * 2] * factor, xOffsetValues[e * 2 + 1] * factor);
            emitter.getYOffsetValue().setLow(yOffsetValues[e * 2] * factor, yOffsetValues[e * 2 + 1] * factor);
        }
    }

    @Override
    public void load(FileHandle effectFile, FileHandle imagesDir) {
        // The cache must be taken after super.load has parsed the file. Taken earlier, it would
        // capture the previous emitter set, or none.
        super.load(effectFile, imagesDir);
        emitterCount = getEmitters().size;
        cacheEmitterValues();
    }
}
