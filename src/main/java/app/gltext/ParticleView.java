package app.gltext;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a shared particle pool with one texture and additive blending. Each draw call first
 * advances every active particle by one frame, so particle motion follows the draw rate; particles
 * still in their start delay are skipped.
 */
public class ParticleView extends GlView {
	private final Particle[] particles;

	public ParticleView(final BitmapRes bitmapRes, final Particle[] particles) {
		super(null, bitmapRes);
		this.particles = particles;
	}

	@Override
	protected void draw(GL10 gl) {
		for(Particle particle : particles) {
			if(particle.active) {
				particle.update();
			}
		}

		gl.glEnable(GL10.GL_BLEND);
		// GL_SRC_ALPHA with GL_ONE adds each particle's alpha-weighted color onto what is already
		// drawn.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		for(Particle particle : particles) {
			if(particle.active && particle.started) {
				GlRenderHelper.drawRotatedTexture(gl, particle.x, particle.y, particle.scale, particle.scale, particle.rotation, elements[0].getTextureId(), particle.originX, particle.originY, particle.originWidth, particle.originHeight, particle.red, particle.green, particle.blue, particle.alpha * getAlpha());
			}
		}
		gl.glDisable(GL10.GL_BLEND);
	}
}
