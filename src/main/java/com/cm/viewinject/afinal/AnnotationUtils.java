package com.cm.viewinject.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.cm.Util.LogUtil;
import com.cm.viewinject.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 注解控件绑定工具
 *
 */
public class AnnotationUtils {
	private static final String TAG = "AnnotationUtils";

	/**
	 * Binds every @ViewInject field declared between the host's class and stopClass. Views not in
	 * the current layout leave their field as it is, so a later call can bind them.
	 */
	public static void initInjectedView(Activity host, Class<?> stopClass) {
		// This starts at the runtime class. stopClass and its ancestors are skipped; if stopClass
		// isn't an ancestor, the walk goes up to Object.
		for (Class<?> c = host.getClass(); c != null && c != stopClass; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = host.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					// This is needed for private fields.
					field.setAccessible(true);
					field.set(host, view);
				} catch (Exception e) {
					LogUtil.e(TAG, e, field.getName());
					// A field that can't be set gets no click binding.
					continue;
				}
				setClick(host, view, inject.click());
			}
		}
	}

	private static void setClick(final Activity host, View view, String click) {
		// AdapterViews take item listeners in code; setOnClickListener throws on them.
		if (click.length() == 0 || view instanceof AdapterView) {
			return;
		}
		// The method lookup ignores stopClass. When no method matches, no listener is set.
		final Method method = findMethod(host.getClass(), click);
		if (method == null) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(host, v);
				} catch (Exception e) {
					// Errors from the handler are rethrown unchecked so they are not lost.
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Method findMethod(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
