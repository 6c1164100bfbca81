package fensaro.wxManager.annotation;

import android.view.View;

import java.lang.reflect.Field;

public class AnnotateUtil {

	/**
	 * Sets each field of target that carries @BindView to the view of that id in sourceView.
	 */
	public static void initBindView(Object target, View sourceView) {
		for (Field field : target.getClass().getDeclaredFields()) {
			BindView bindView = field.getAnnotation(BindView.class);
			if (bindView != null) {
				field.setAccessible(true);
				try {
					field.set(target, sourceView.findViewById(bindView.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
