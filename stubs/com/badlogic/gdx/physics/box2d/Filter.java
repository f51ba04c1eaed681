// Stand-in for gdx-liquidfun's com.badlogic.gdx.physics.box2d.Filter (libGDX Box2D API): a fixture's collision bits.
package com.badlogic.gdx.physics.box2d;

/**
 * libGDX's Filter also has groupIndex; it is absent here, so no group index reaches JBox2D.
 */
public class Filter {
    public short categoryBits = 0x0001;
    public short maskBits = -1;
}
