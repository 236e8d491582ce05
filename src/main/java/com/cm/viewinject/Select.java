/*
 * Runtime-retained field annotation carrying a required selected value and an optional noSelected
 * value for a click-toggled field.
 */
package com.cm.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击控件切换type注解（组件专用）
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Select {
	public String selected();

	public String noSelected() default "";
}
