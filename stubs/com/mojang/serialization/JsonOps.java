// Stand-in for DataFixerUpper's JsonOps: names Gson JSON, the one format the stand-in codecs read and write.
package com.mojang.serialization;

/**
 * Unlike DataFixerUpper's JsonOps, this one has no operations, and the codecs here never call into
 * it.
 */
public final class JsonOps {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {
	}
}
