// Stand-in for gdx-liquidfun's finnstr.libgdx.liquidfun.f, the particle group definition.
package finnstr.libgdx.liquidfun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;

/**
 * Lacks LiquidFun's angle, strength and group flags.
 */
public class f {
    /** The particles' flags. */
    public final Array<d.a> a = new Array<d.a>();
    /** Where the group's shape is centred. */
    public final Vector2 c = new Vector2();
    /** The particles' starting velocity. */
    public final Vector2 e = new Vector2();
    /** The particles' colour. */
    public final Color g = new Color();
    /** The shape the particles fill. */
    public Shape i;
}
