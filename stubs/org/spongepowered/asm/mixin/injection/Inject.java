// Stand-in for Mixin's @Inject: the elements Cherry's mixins use, plus slice (see there).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Inject {
	String[] method();

	At[] at();

	boolean cancellable() default false;

	/**
	 * Not set by Cherry's mixins. Declared so that javac enters {@link Slice}, which MixinExtras's
	 * {@code @ModifyReturnValue} names, before it checks that annotation (javac fails on it otherwise).
	 */
	Slice[] slice() default {};
}
