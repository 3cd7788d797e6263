package com.drarivel.v1.client.sound;

/**
 * Fourth-order Butterworth lowpass built as two cascaded RBJ cookbook biquad
 * sections, with separate filter state per channel for interleaved audio.
 */
public final class VacuumLowPassFilter {
	/** Default cutoff frequency in Hz. */
	public static final double CUTOFF_HZ = 250.0D;

	/**
	 * Stage Qs (RBJ cascade, two sections): the 4th-order Butterworth
	 * cascade's pair is {@code 1 / (2 cos((2k+1)π/8))}.
	 */
	private static final double[] STAGE_Q = {
		1.0D / (2.0D * Math.cos(Math.PI / 8.0D)),
		1.0D / (2.0D * Math.cos(3.0D * Math.PI / 8.0D))
	};

	private final int channels;

	private final double[][] coefficients;

	/** {@code [channel][stage][x1, x2, y1, y2]}. */
	private final double[][][] state;

	public VacuumLowPassFilter(final double sampleRate, final int channels) {
		this(sampleRate, channels, CUTOFF_HZ);
	}

	public VacuumLowPassFilter(final double sampleRate, final int channels, final double cutoffHz) {
		// Cutoff must sit strictly below Nyquist; at 48000 Hz anything at or above 24000 Hz is
		// rejected.
		if (sampleRate <= 0.0D || channels <= 0 || cutoffHz <= 0.0D || cutoffHz >= sampleRate / 2.0D) {
			throw new IllegalArgumentException("sampleRate=" + sampleRate
				+ " channels=" + channels + " cutoff=" + cutoffHz);
		}
		this.channels = channels;
		this.coefficients = new double[STAGE_Q.length][];
		final double omega = 2.0D * Math.PI * cutoffHz / sampleRate;
		final double cos = Math.cos(omega);
		final double sin = Math.sin(omega);
		for (int stage = 0; stage < STAGE_Q.length; stage++) {
			// Each stage shares the cutoff and differs only in Q, which shapes how sharp its
			// corner is.
			final double alpha = sin / (2.0D * STAGE_Q[stage]);
			final double a0 = 1.0D + alpha;
			// All coefficients are divided by a0 so the recursion in process can use a0 = 1.
			final double b0 = (1.0D - cos) / 2.0D / a0;
			final double b1 = (1.0D - cos) / a0;
			final double b2 = (1.0D - cos) / 2.0D / a0;
			final double a1 = -2.0D * cos / a0;
			final double a2 = (1.0D - alpha) / a0;
			this.coefficients[stage] = new double[] {b0, b1, b2, a1, a2};
		}
		this.state = new double[channels][STAGE_Q.length][4];
	}

	public int channels() {
		return this.channels;
	}

	/** One sample through one channel's cascade, carrying both sections' state. */
	public float process(final int channel, final float sample) {
		double value = sample;
		// channel must be in 0 to channels-1; each channel keeps its own history so interleaved
		// streams do not mix.
		final double[][] channelState = this.state[channel];
		for (int stage = 0; stage < this.coefficients.length; stage++) {
			final double[] c = this.coefficients[stage];
			final double[] s = channelState[stage];
			final double output = c[0] * value + c[1] * s[0] + c[2] * s[1]
				- c[3] * s[2] - c[4] * s[3];
			s[1] = s[0];
			s[0] = value;
			s[3] = s[2];
			s[2] = output;
			// The output of the first section is the input of the second.
			value = output;
		}
		return (float) value;
	}

	/**
	 * Filters interleaved float PCM in place.
	 *
	 * @param samples {@code frameCount * channels} interleaved samples
	 */
	public void processInterleaved(final float[] samples, final int offset, final int frames) {
		int index = offset;
		for (int frame = 0; frame < frames; frame++) {
			// samples must hold at least offset + frames * channels values; channel order follows
			// the interleave.
			for (int channel = 0; channel < this.channels; channel++) {
				samples[index] = this.process(channel, samples[index]);
				index++;
			}
		}
	}

	/** The cascade's magnitude response at a frequency, using the default cutoff. */
	public static double designMagnitude(final double sampleRate, final double frequency) {
		// Builds a throwaway filter only for its coefficients, so the default cutoff must stay
		// below half of sampleRate here too.
		final var filter = new VacuumLowPassFilter(sampleRate, 1);
		final double omega = 2.0D * Math.PI * frequency / sampleRate;
		// Evaluate H(e^jω) directly from the designed coefficients.
		final double re1 = Math.cos(omega);
		final double im1 = -Math.sin(omega);
		final double re2 = Math.cos(2.0D * omega);
		final double im2 = -Math.sin(2.0D * omega);
		double magnitude = 1.0D;
		for (final double[] c : filter.coefficients) {
			final double numRe = c[0] + c[1] * re1 + c[2] * re2;
			final double numIm = c[1] * im1 + c[2] * im2;
			final double denRe = 1.0D + c[3] * re1 + c[4] * re2;
			final double denIm = c[3] * im1 + c[4] * im2;
			// The total magnitude is the product of both sections' magnitudes; at the cutoff it is
			// about 0.707.
			magnitude *= Math.sqrt((numRe * numRe + numIm * numIm) / (denRe * denRe + denIm * denIm));
		}
		return magnitude;
	}
}
