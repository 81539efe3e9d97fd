/*
 * Stand-in for Android-Binding's gueei.binding.Binder (no registry serves that library). It
 * inflates a layout as the activity's content view and binds the one attribute this app uses:
 * binding:background on the root view names a public Observable field of the model, whose value
 * becomes the root's background.
 */
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The background is read from the model only once, during inflation, so a later set on that
 * Observable leaves the view unchanged here, unlike Android-Binding, which updates bound views
 * when the value changes.
 */
public class Binder {
	private static final String NAMESPACE = "http://www.gueei.com/android-binding/";

	public static View setAndBindContentView(Activity activity, int layoutId, Object model) {
		final String[] backgroundField = new String[1];
		LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
		inflater.setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				if (parent == null) {
					backgroundField[0] = attrs.getAttributeValue(NAMESPACE, "background");
				}
				return null;
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		View root = inflater.inflate(layoutId, null);
		if (backgroundField[0] != null) {
			try {
				Observable<?> value = (Observable<?>) model.getClass().getField(backgroundField[0]).get(model);
				root.setBackground((Drawable) value.get());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("No public field " + backgroundField[0] + " to bind", e);
			}
		}
		activity.setContentView(root);
		return root;
	}
}
