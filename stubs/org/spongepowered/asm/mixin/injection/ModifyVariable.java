// Stand-in for Mixin's @ModifyVariable: only the elements Cherry's mixins use.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
	String[] method();

	At at();

	/** Only the target method's arguments are candidates. */
	boolean argsOnly() default false;

	/** Which of the candidates of the handler's type is modified; -1 when only one fits. */
	int ordinal() default -1;
}
