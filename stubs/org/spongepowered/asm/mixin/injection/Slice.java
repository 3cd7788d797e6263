// Stand-in for Mixin's @Slice: no mixin of Cherry uses it, but MixinExtras's @ModifyReturnValue names it.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Slice {
}
