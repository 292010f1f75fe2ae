/*
 * Named easing curves, each mapping a progress value t to eased progress through its own override
 * of ease. The curve constants delegate to the static easeIn, easeOut and easeInOut methods of the
 * matching easing class, always with the same trailing arguments 0f, 1f and 1f. They therefore
 * share one calling convention, and any one can replace another in AnimatedButton, which feeds t
 * as frame over frame count.
 */
package app.gltext;

import easing.Back;
import easing.Bounce;
import easing.Circ;
import easing.Cubic;
import easing.Elastic;
import easing.Expo;
import easing.Quad;
import easing.Quart;
import easing.Quint;
import easing.Sine;

public enum Easing {

		/**
		 * Ignores t and always returns 0, so in AnimatedButton the size stays at its start until
		 * the final frame forces progress to 1.
		 */
		ZERO {
			@Override
			public float ease(float t) {
				return 0;
			}
		},
		
		/**
		 * Ignores t and returns 1, so AnimatedButton jumps to the target size on the first frame.
		 */
		FULL {
			@Override
			public float ease(float t) {
				return 1;
			}
		},
		
		/**
		 * Identity curve: progress equals t, e.g. 0.5 at frame 15 of 30.
		 */
		LINEAR {
			@Override
			public float ease(float t) {
				return t;
			}
		},
		
		/**
		 * From here on, each constant is a one-line delegation, and only the easing class and
		 * method differ.
		 */
		IN_SINE {
			@Override
			public float ease(float t) {
				return Sine.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_SINE {
			@Override
			public float ease(float t) {
				return Sine.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_SINE {
			@Override
			public float ease(float t) {
				return Sine.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_QUAD {
			@Override
			public float ease(float t) {
				return Quad.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_QUAD {
			@Override
			public float ease(float t) {
				return Quad.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_QUAD {
			@Override
			public float ease(float t) {
				return Quad.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_CUBIC {
			@Override
			public float ease(float t) {
				return Cubic.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_CUBIC {
			@Override
			public float ease(float t) {
				return Cubic.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_CUBIC {
			@Override
			public float ease(float t) {
				return Cubic.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_QUART {
			@Override
			public float ease(float t) {
				return Quart.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_QUART {
			@Override
			public float ease(float t) {
				return Quart.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_QUART {
			@Override
			public float ease(float t) {
				return Quart.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_QUINT {
			@Override
			public float ease(float t) {
				return Quint.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_QUINT {
			@Override
			public float ease(float t) {
				return Quint.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_QUINT {
			@Override
			public float ease(float t) {
				return Quint.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_EXPO {
			@Override
			public float ease(float t) {
				return Expo.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_EXPO {
			@Override
			public float ease(float t) {
				return Expo.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_EXPO {
			@Override
			public float ease(float t) {
				return Expo.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_CIRC {
			@Override
			public float ease(float t) {
				return Circ.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_CIRC {
			@Override
			public float ease(float t) {
				return Circ.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_CIRC {
			@Override
			public float ease(float t) {
				return Circ.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_BACK {
			@Override
			public float ease(float t) {
				return Back.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_BACK {
			@Override
			public float ease(float t) {
				return Back.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_BACK {
			@Override
			public float ease(float t) {
				return Back.easeInOut(t, 0f, 1f, 1f);
			}
		},

		IN_ELASTIC {
			@Override
			public float ease(float t) {
				return Elastic.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_ELASTIC {
			@Override
			public float ease(float t) {
				return Elastic.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_ELASTIC {
			@Override
			public float ease(float t) {
				return Elastic.easeInOut(t, 0f, 1f, 1f);				
			}
		},

		IN_BOUNCE {
			@Override
			public float ease(float t) {
				return Bounce.easeIn(t, 0f, 1f, 1f);
			}
		},

		OUT_BOUNCE {
			@Override
			public float ease(float t) {
				return Bounce.easeOut(t, 0f, 1f, 1f);
			}
		},

		IN_OUT_BOUNCE {
			@Override
			public float ease(float t) {
				return Bounce.easeInOut(t, 0f, 1f, 1f);
			}
		},

		/**
		 * Makes the same call as OUT_ELASTIC under a separate name. AnimatedButton uses it by
		 * default, so changing it changes every button's press and release motion without
		 * affecting code that uses OUT_ELASTIC.
		 */
		BUTTON_PUSH {
			@Override
			public float ease(float t) {
				return Elastic.easeOut(t, 0f, 1f, 1f);
			}
		};
		
		/**
		 * Every constant must override this. t normally runs from 0 to 1, though AnimatedButton
		 * also passes 31/30 on its last frame and then discards the result.
		 */
		public abstract float ease(float t);
}
