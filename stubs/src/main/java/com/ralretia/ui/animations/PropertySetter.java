/*
 * Stand-in for the framework's ui.animations PropertySetter: a timing target that sets a property of an object
 * ("alpha" calls setAlpha) to values interpolated between key values (getTargetTo starts from the property's
 * value when the animation begins). Setters taking primitives get the boxed values converted.
 */
package com.ralretia.ui.animations;

import java.lang.reflect.Method;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.KeyFrames;
import org.jdesktop.core.animation.timing.TimingTarget;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;

public class PropertySetter {

	@SafeVarargs
	public static <T> TimingTarget getTarget(Object object, String property, T... values) {
		return new Target<T>(object, property, values, false);
	}

	@SafeVarargs
	public static <T> TimingTarget getTargetTo(Object object, String property, T... values) {
		return new Target<T>(object, property, values, true);
	}

	private static String accessor(String prefix, String property) {
		return prefix + Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	private static Method find(Class<?> c, String name, int params) {
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == params) {
				return m;
			}
		}
		throw new IllegalArgumentException("no " + name + " in " + c.getName());
	}

	private static Object convert(Object value, Class<?> type) {
		if (value instanceof Number) {
			Number n = (Number)value;
			if (type == float.class || type == Float.class) {
				return n.floatValue();
			}
			if (type == double.class || type == Double.class) {
				return n.doubleValue();
			}
			if (type == int.class || type == Integer.class) {
				return (int)Math.round(n.doubleValue());
			}
			if (type == long.class || type == Long.class) {
				return Math.round(n.doubleValue());
			}
		}
		return value;
	}

	private static final class Target<T> extends TimingTargetAdapter {
		private final Object fObject;
		private final Method fSetter;
		private final Method fGetter;
		private final T[] fValues;
		private final boolean fTo;
		private KeyFrames<T> fFrames;

		Target(Object object, String property, T[] values, boolean to) {
			fObject = object;
			fSetter = find(object.getClass(), accessor("set", property), 1);
			fGetter = to ? find(object.getClass(), accessor("get", property), 0) : null;
			fValues = values;
			fTo = to;
			if (!to) {
				fFrames = frames(null);
			}
		}

		@SuppressWarnings("unchecked")
		private KeyFrames<T> frames(Object start) {
			KeyFrames.Builder<T> b = start != null ? new KeyFrames.Builder<T>((T)convert(start, fValues[0].getClass())) : new KeyFrames.Builder<T>();
			for (T v : fValues) {
				b.addFrame(v);
			}
			return b.build();
		}

		@Override
		public void begin(Animator source) {
			if (fTo) {
				try {
					fFrames = frames(fGetter.invoke(fObject));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			set(source.getCurrentDirection() == Animator.Direction.FORWARD ? 0.0 : 1.0);
		}

		@Override
		public void timingEvent(Animator source, double fraction) {
			set(fraction);
		}

		private void set(double fraction) {
			try {
				fSetter.invoke(fObject, convert(fFrames.getInterpolatedValueAt(fraction), fSetter.getParameterTypes()[0]));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
