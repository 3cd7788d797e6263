// Stand-in for the texture filter mode: only the constants Cherry uses.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
	NEAREST,
	LINEAR
}
