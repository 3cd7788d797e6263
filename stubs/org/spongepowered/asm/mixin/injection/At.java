// Stand-in for Mixin's @At: only the injection point name Cherry's mixins give.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface At {
	/** The injection point, e.g. {@code HEAD}, {@code RETURN} or {@code TAIL}. */
	String value();
}
