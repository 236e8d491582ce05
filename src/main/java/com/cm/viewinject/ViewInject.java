/*
 * Kept at runtime and allowed only on fields, so reflection can read each field's view id and
 * click method name.
 */
package com.cm.viewinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件绑定注解：id 为控件id，click 为点击时调用的方法名（参数为View）
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	public int id();

	public String click() default "";
}
