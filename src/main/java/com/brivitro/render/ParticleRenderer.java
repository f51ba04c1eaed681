/*
 * Draws a particle system as GL points. The constructor compiles the point shader and allocates a
 * mesh sized for maxParticles, and each renderParticles call uploads the system's current vertex
 * data into that mesh and draws it with blending. createMesh can be called again to resize the
 * mesh, and dispose frees both GPU objects, after which the renderer must not be used.
 */
package com.brivitro.render;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

import finnstr.libgdx.liquidfun.ParticleSystem;

/**
 * @Description
 * 		ParticleRenderer for the LibGDX game. It is used to
 * render the particles.
 * */
public class ParticleRenderer {
	/** Shader used by this renderer */
	protected ShaderProgram shader;
	/** Mesh used for rendering */
	protected Mesh mesh;

	/** Creates a particle renderer with the given color and max amount of particles to display */
	public ParticleRenderer(Color color, int maxParticles) {
		shader = createShader(color);
		createMesh(maxParticles);
	}

	/***
	 * Creates the particle shader
	 * 
	 * @param color
	 *           not used
	 * @return Generated shader
	 */
	public static final ShaderProgram createShader(Color color) {

		// Each shader source starts with a #version header chosen by platform: GLSL 120 on desktop
		// and GLSL ES 100 elsewhere. The file text follows the header.
		String vertexShader = "";
		String fragmentShader = "";
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			vertexShader += "#version 120\n";
			fragmentShader += "#version 120\n";
		} else {
			vertexShader += "#version 100\n";
			fragmentShader += "#version 100\n";
		}

		vertexShader += Gdx.files.internal("shaders/drop_pre_shader.vert").readString();
		fragmentShader += Gdx.files.internal("shaders/drop_pre_shader.frag").readString();

		// get shader
		ShaderProgram out = new ShaderProgram(vertexShader, fragmentShader);
		// A failed compile is only logged; the program is returned either way.
		if (!out.isCompiled()) {
			Gdx.app.log("ERROR", out.getLog());
		}

		return out;
	}

	/***
	 * Fetches the max amount of vertices this renderer can render
	 * 
	 * @return Max particle count this renderer supports
	 */
	public int getMaxVertices() {
		return mesh.getMaxVertices();
	}

	/***
	 * Generates a mesh that can hold the given particle count
	 * 
	 * @param maxParticles
	 *           Max particles this mesh can hold
	 */
	public void createMesh(int maxParticles) {
		// The previous mesh is disposed first so that resizing does not keep its GPU buffers.
		if (mesh != null) {
			mesh.dispose();
		}

		// A position is 2 floats and a colour is 4 unpacked floats, so each particle takes 6
		// floats. Vertex and index capacity are both maxParticles, and the attribute names must
		// match those declared in the shader files.
		mesh = new Mesh(false, maxParticles, maxParticles, new VertexAttribute(Usage.Position, 2, "a_position"), new VertexAttribute(Usage.ColorUnpacked, 4, "a_color"));
	}

	/** Frees the shader and the mesh */
	public void dispose() {
		shader.dispose();
		mesh.dispose();
	}

	/***
	 * Renders a particle system
	 * 
	 * @param system
	 *           System to render
	 * @param unit
	 *           Pixel to world units scale
	 * @param matrix
	 *           Projection matrix
	 * @param additive
	 *           True to render particles additively
	 */
	public void renderParticles(ParticleSystem system, float unit, Matrix4 matrix, boolean additive) {
		// don't do anything if we don't have a system
		if (system == null) {
			return;
		}

		Gdx.gl20.glEnable(GL20.GL_BLEND);
		// Additive mode adds the alpha-scaled source colour onto what is already drawn, so
		// overlapping particles brighten; the other mode is ordinary alpha blending.
		if (additive) {
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		} else {
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}

		// Lets the vertex shader set each point's size, which the particlesize and scale uniforms
		// feed.
		Gdx.gl20.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
		Gdx.gl20.glEnable(0x8861); // GL_POINT_SPRITE

		// tell the shader the current particle size, the world scale and the render matrix
		shader.begin();
		shader.setUniformf("particlesize", system.a());
		// The shader gets twice the pixel-to-world unit; for a unit of 0.5 it receives 1.0.
		shader.setUniformf("scale", unit * 2f);
		shader.setUniformMatrix("u_projTrans", matrix);

		// update mesh with particle positions
		mesh.setVertices(system.a(true));

		// fetch particle count and render system
		mesh.render(shader, GL20.GL_POINTS, 0, system.b());
		shader.end();

		Gdx.gl20.glDisable(0x8861); // GL_POINT_SPRITE
		// Blending is switched off afterwards whatever its state was before, so later draws that
		// need it must enable it again.
		Gdx.gl20.glDisable(GL20.GL_BLEND);
	}
}
