// Stand-in for Minecraft's RenderType: only the members Cherry calls; a name and its setup, drawing nothing.
package net.minecraft.client.renderer.rendertype;

/** How geometry is drawn: a named setup. */
public class RenderType {
	private final String name;
	private final RenderSetup setup;

	protected RenderType(String name, RenderSetup setup) {
		this.name = name;
		this.setup = setup;
	}

	public static RenderType create(String name, RenderSetup setup) {
		return new RenderType(name, setup);
	}

	public String name() {
		return name;
	}

	public RenderSetup setup() {
		return setup;
	}

	@Override
	public String toString() {
		return name;
	}
}
