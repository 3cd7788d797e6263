// Stand-in for Mixin's @At: only the injection point parts Cherry's mixins give.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface At {
	/** The injection point, e.g. {@code HEAD}, {@code RETURN} or {@code TAIL}. */
	String value();

	/** For {@code INVOKE}: the method whose call is the point. */
	String target() default "";

	/** Where the handler goes relative to the point. */
	Shift shift() default Shift.NONE;

	// Only NONE and AFTER, while Mixin's Shift also has BEFORE and BY.
	enum Shift {
		NONE,
		AFTER
	}
}
