/*
 * Holds one pooled particle and the pool operations around it. createPool fills an array once,
 * spawn reuses the first inactive entry, and update runs once per frame to advance the frame
 * counter and recompute position, scale, rotation and alpha. A particle goes inactive when its
 * duration ends and stays so until spawn takes it again.
 */
package app.gltext;

public class Particle {
	public boolean active;
	/**
	 * False during the start delay, while x and y are not yet computed, so the particle is not
	 * drawn then.
	 */
	public boolean started;

	public float originX;
	public float originY;
	public float originWidth;
	public float originHeight;

	private float startX;
	private float startY;
	public float x;
	public float y;

	public float scale;
	private float deltaX;
	private float deltaY;
	private float scaleStep;

	private int scaleDelay;

	public float rotation;
	private float rotationStep;
	private Easing xEasing = Easing.FULL;
	private Easing yEasing = Easing.FULL;

	public float red;
	public float green;
	public float blue;
	public float alpha;
	private Easing alphaInEasing = Easing.LINEAR;
	private Easing alphaOutEasing = Easing.LINEAR;
	private float peakAlpha = 1.0f;

	private int frame;
	private int duration;

	// origin : 파티클의 모양 정보
	// delta : 파티클이 시작 위치로부터 얼마만큼 움직이는지 (목표위치가 아님)
	// step : 크기, 회전은 speed나 acceleration이 아닌 "변화량"만 기록 (실제 적용은 매프레임 연산에 의해서만 가능함)
	public static boolean spawn(final Particle[] particles, final float originX, final float originY, final float originWidth, final float originHeight
			, final float startX, final float startY, final float startScale
			, final Easing xEasing, final Easing yEasing, final float deltaX, final float deltaY
			, final float scaleStep, final int scaleDelay
			, final float startRotation, final float rotationStep
			, final Easing alphaInEasing, final Easing alphaOutEasing, final float red, final float green, final float blue, final float startAlpha
			, final int frameDelay
			, final int alphaDuration) {
		// Takes the first inactive particle; returns false and changes nothing when every particle
		// is active.
		for(Particle particle : particles) {
			if(particle.active) continue;

			// origin - 이미지정보가 건너오면 무조건 저장
			particle.originX = originX;
			particle.originY = originY;
			particle.originWidth = originWidth;
			particle.originHeight = originHeight;

			// position - 초기 위치는 무조건 저장
			particle.startX = startX;
			particle.startY = startY;
			particle.scale = startScale;

			particle.xEasing = xEasing;
			particle.yEasing = yEasing;
			particle.deltaX = deltaX;
			particle.deltaY = deltaY;

			particle.scaleStep = scaleStep;

			particle.scaleDelay = scaleDelay;

			particle.rotation = startRotation;
			particle.rotationStep = rotationStep;

			particle.alphaInEasing = alphaInEasing;
			particle.alphaOutEasing = alphaOutEasing;
			particle.red = red;
			particle.green = green;
			particle.blue = blue;
			particle.peakAlpha = startAlpha;

			particle.started = false;
			particle.active = true;
			// update increments before testing, so frameDelay 0 starts on the first update and
			// frameDelay 2 starts on the third.
			particle.frame = - frameDelay - 1;
			particle.duration = alphaDuration;
			return true;
		}
		return false;
	}

	public static boolean spawnInRect(final Particle[] particles, final TextureRegion textureRegion, final float startX, final float startY, final float startScale
			, final Easing xEasing, final Easing yEasing, final float deltaX, final float deltaY
			, final float scaleStep, final int scaleDelay
			, final float startRotation, final float rotationStep
			, final Easing alphaInEasing, final Easing alphaOutEasing, final float red, final float green, final float blue, final float startAlpha
			, final int frameDelay
			, final int alphaDuration) {
		// The region's u, v, uWidth and vHeight become the particle's origin rectangle.
		return spawn(particles, textureRegion.u, textureRegion.v, textureRegion.uWidth, textureRegion.vHeight, startX, startY, startScale, xEasing, yEasing, deltaX, deltaY, scaleStep, scaleDelay, startRotation, rotationStep, alphaInEasing, alphaOutEasing, red, green, blue, startAlpha, frameDelay, alphaDuration);
	}

	public static Particle[] createPool(int count) {
		Particle[] particles = new Particle[count];
		for(int i = 0; i < count; i++) {
			particles[i] = new Particle();
		}
		return particles;
	}

	public static void releaseAll(Particle[] particles) {
		for(Particle particle : particles) {
			particle.active = false;
		}
	}

	public void update() {
		frame++;
		if(frame < 0) return;
		started = true;
		// Live for frames 0 through duration, so duration 30 gives 31 drawn updates.
		if(frame > duration) {
			this.active = false;
			return;
		}
		if(frame >= scaleDelay) {
			// Scale grows geometrically: from 1.0 with scaleStep 1.1, two scaled frames give 1.21,
			// and a step below 1 shrinks it.
			scale = scale * scaleStep ;
		}
		// Rotation adds rotationStep on every started frame, regardless of scaleDelay.
		rotation = rotation + rotationStep;

		// 0.0~1.0 프로그레스 하나만 입력하면, 사용자가 정해놓은 easing에 맞춰서 필요한 변화값들을 계산한다
		final float progress = (float)frame / (float) duration;

		// 알파값은 중간에 최대값을 만들어야 하므로 easing을 둘로 나눈다 (듀얼 제작)
		if(progress <= 0.5f) {
			// With duration 20, frame 5 gives progress 0.25 and eases alphaIn at 0.5, while frame
			// 15 gives progress 0.75 and eases alphaOut at 0.5.
			alpha = alphaInEasing.ease(progress * 2f);
		} else {
			alpha = alphaOutEasing.ease(1 - (progress - 0.5f) * 2f);
		}
		alpha = alpha * peakAlpha;

		// 최초 위치에 더한다
		x = startX + deltaX * xEasing.ease(progress);
		// Recomputed from the start point each frame rather than accumulated, so delta is scaled
		// by the eased progress, not added per frame.
		y = startY + deltaY * yEasing.ease(progress);
	}
}
