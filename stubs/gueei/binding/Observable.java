/*
 * Stand-in for Android-Binding's gueei.binding.Observable (no registry serves that library):
 * a typed value holder that Binder reads when it binds a layout.
 */
package gueei.binding;

/**
 * Here set notifies no observers, unlike Android-Binding's Observable.
 */
public class Observable<T> {
	private final Class<T> type;
	private T value;

	public Observable(Class<T> type) {
		this.type = type;
	}

	public void set(T newValue) {
		value = type.cast(newValue);
	}

	public T get() {
		return value;
	}
}
