/*
 * Fits a 1440-wide virtual world to any screen. update scales the 1440 by 1846 design area so it
 * covers the real screen, keeps the world width at 1440, lets the world height grow, and records
 * the offsets that centre the design area. apply then sets the GL viewport and camera from those
 * values, so update must have run for the current screen size before offsetY, totals and scale are
 * meaningful.
 */
package com.brivitro.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * @Description
 * 		Viewport for the LibGDX game. It keeps a fixed world width
 * 		and stretches the world height to fill the screen.
 * */
public class ScaledViewport extends Viewport {

	// Values computed on each update
	public float totalWidth; // World width including both horizontal offsets
	public float totalHeight; // World height including both vertical offsets
	public float offsetX; // Horizontal offset of the nominal area in the world
	public float offsetY; // Vertical offset of the nominal area in the world
	/**
	 * Screen pixels per world unit.
	 */
	public float scale;

	public ScaledViewport() {
		setCamera(new OrthographicCamera());
		setWorldSize(1440, 1846); // Virtual screen size.
	}

	@Override
	public void apply(boolean _centerCamera) {
		// Set clipping rectangle - this is ignored when drawing to FBO
		Gdx.gl.glViewport(getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());

		// Camera viewport matches the world size
		getCamera().viewportWidth = getWorldWidth();
		getCamera().viewportHeight = getWorldHeight();

		// Center the camera on the nominal area, if required
		if (_centerCamera) {
			// Example: a world of 1440 by 3200 with offsetY 677 puts the camera at (720, 923), the
			// centre of the 1440 by 1846 design area, so world y runs from -677 to 2523.
			getCamera().position.set(-offsetX + getWorldWidth() / 2, -offsetY + getWorldHeight() / 2, 0f);
		}

		getCamera().update();
	}

	@Override
	public void update(int screenWidth, int screenHeight, boolean _centerCamera) {

		// Compute the fill size of the virtual screen
		Vector2 fullScreenSize = Scaling.fill.apply(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 1440, 1846);

		// Set Screen Bounds to be full screen
		setScreenBounds(0, 0, screenWidth, screenHeight);

		offsetX = 0;
		// 923 is half of the 1846 design height, so this is the gap below the design area once it
		// is centred vertically; for a height of 3200, 1600 - 923 = 677.
		offsetY = (fullScreenSize.y / 2) - 923;

		// World width stays fixed, height follows the fill size
		setWorldSize(1440, fullScreenSize.y);

		totalWidth = (offsetX * 2) + getWorldWidth();
		// Built from the fixed 1846; in the example it is 2 * 677 + 1846 = 3200, which matches the
		// world height.
		totalHeight = (offsetY * 2) + 1846;

		// calculate the scale
		if (offsetX < 0.01) {
			// With offsetX at 0 the width branch applies, so a 1080-pixel-wide screen gives 1080 /
			// 1440 = 0.75 pixels per world unit.
			scale = getScreenWidth() / 1440f;
		} else {
			scale = getScreenHeight() / 1846f;
		}
		apply(_centerCamera);

	}
}
