/*
 * Stacks a grid of bricks column by column and later reports whether the wall has been knocked
 * down. The constructor keeps each brick and its body in column-major arrays, index
 * i*rowsPerColumn+j, and records a height and a horizontal span that isDestroyed compares brick
 * positions against.
 */
package com.brivitro.main;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class BrickWall {
    private World world;
    private float top, left, right;
    private int columns, rowsPerColumn;
    private Brick[] bricks;
    private Body[] bodies;
    private boolean intact;
    private boolean hit;

    public BrickWall(World world, Stage stage,float x, float y, int columns, int rowsPerColumn) {
        this.world = world;
        // Mid-height of the stack: 24 rows at y = 2 make a stack 7.2 high, so top is 5.6. left and
        // right widen the span x .. x+0.6*columns by one brick width on each side, e.g. 3.6 .. 5.4
        // for one column at x = 4.2.
        top = (rowsPerColumn * 0.3f)/2f + y;
        left = x-0.6f;
        right = (columns+1)*0.6f + x;
        this.columns = columns;
        this.rowsPerColumn = rowsPerColumn;
        int numBricks = columns * rowsPerColumn;
        bricks = new Brick[numBricks];
        bodies = new Body[numBricks];
        intact = true;
        hit = false;
        // Bricks are placed by their centres, half a brick in from x and y, and each column stacks
        // upward in 0.3 steps.
        float offsetY = y+0.15f;
        float offsetX = x+0.3f;
        int bodyCount = 0;
        for (int i = 0; i < columns; i++) {
            float rowY = offsetY;
            for (int j = 0; j < rowsPerColumn; j++) {
                Brick brick = new Brick(world, stage, offsetX, rowY);
                bricks[bodyCount] = brick;
                brick.setWall(this);
                bodies[bodyCount] = brick.body;
                bodyCount++;
                rowY += 0.3f;
            }
            offsetX += 0.6f;
        }
    }
    public boolean isDestroyed () {
        // Only the upper half of each column is checked (rows 12..23 of 24); the wall counts as
        // destroyed once none of those bricks remains above top and inside the span.
        for (int i = 0; i < columns; i++)
        for (int j = rowsPerColumn/2; j < rowsPerColumn; j++) {
            int bodyIndex = i*rowsPerColumn+j;
            Vector2 pos = bodies[bodyIndex].getPosition();
            if (pos.y > top && pos.x > left && pos.x < right) {
                return false;
            }
        }
        return true;
        }

    public void removeBricks() {
        // Destroys each brick, taking its body out of the world and its sprite off the stage.
        for (Brick brick:bricks) {
            brick.destroy();
        }
    }

}
