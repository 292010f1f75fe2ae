package app.effects;

import app.gltext.Particle;

/** The one particle pool shared by the dialogs and boards (one dialog shows its particles at a time). */
public final class Effects {

    /**
     * 260 particles in all; one dialog uses them at a time, so clear them before a new burst.
     */
    public static final ParticlePool pool = new ParticlePool(260);

    private Effects() {
    }

    public static final class ParticlePool {
        private final Particle[] particles;

        ParticlePool(int size) {
            particles = Particle.createPool(size);
        }

        public Particle[] getParticles() {
            // The pool's own array: a change by one caller is seen by every user.
            return particles;
        }

        /** Ends every particle, so a new burst does not mix with the last one. */
        public void clear() {
            Particle.releaseAll(particles);
        }
    }
}
