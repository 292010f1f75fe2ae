/*
 * Measures and draws the frame rate. update samples the clock every 15 frames and stores the rate
 * in fps. draw renders that value with the digit set, with blending on only around its own
 * drawing.
 */
package app.gltext;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class FpsCounter extends GlView {
                    private long lastTime;
                    private float fps;
                    private int frameCount;
                    private final GlRenderHelper.DigitSet mNumberSet;

                    public FpsCounter(Context context, GlRenderHelper.DigitSet numberSet) {
                        super(context, numberSet.texture);
                        this.mNumberSet = numberSet;
                    }

                    // Recomputes the frame rate every 15 frames
                    @Override
                    public void update() {
                        // True on frames 0, 15, 30 and so on. The rate is 15 frames over the
                        // elapsed time: 250 ms gives 1000/(250/15) = 60 fps. lastTime starts at 0,
                        // so the first sample is near zero.
                        if (frameCount % 15.0f == 0.0f) {
                            long currentTimeMillis = System.currentTimeMillis();
                            this.fps = 1000.0f / (((float) (currentTimeMillis - this.lastTime)) / 15.0f);
                            this.lastTime = currentTimeMillis;
                        }
                        frameCount++;
                    }

                    @Override
                    protected void draw(GL10 gl) {
                        gl.glEnable(GL10.GL_BLEND);
                        // GL_ONE for the source factor blends as if the digit texture's colours
                        // are already multiplied by alpha.
                        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        float f = 0.0f;
                        // Negative rates are clamped to zero before drawing.
                        if (0.0f > this.fps) {
                            this.fps = 0.0f;
                        } else {
                            f = this.fps;
                        }
                        this.fps = f;
                        // Draws at (30, 100) with the shared digit set; blending is disabled again
                        // afterwards so later views start without it.
                        GlRenderHelper.drawDecimalNumber(gl, 30.0f, 100.0f, 30.0f, 30.0f, this.mNumberSet, this.fps, 2, -0.38f, false, GlRenderHelper.NumberAlign.LEFT, false, 0.5f, 0.5f, 1.0f, 0.7f);
                        gl.glDisable(GL10.GL_BLEND);
                    }
                }
