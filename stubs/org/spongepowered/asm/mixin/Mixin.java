// Stand-in for Mixin's @Mixin: only the elements Cherry's mixins use; the stand-in host applies no mixin.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mixin {
	/** The classes the mixin targets. */
	Class<?>[] value();
}
