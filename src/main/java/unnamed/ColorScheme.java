/*
 * Holds preset colour parameters as three-entry float arrays: two tints and a weight triple. The
 * getters read index 0 as red, 1 as green and 2 as blue. The constructor fills both tints with
 * 0.0, 0.5, 1.0 and the weights with 0.24, 0.52, 0.24. The static block then builds each preset by
 * overwriting two or three tint entries through the private setters.
 */
package unnamed;

public final class ColorScheme {
	/**
	 * Initialised before the static block, which later rewrites DEFAULT's tints in place, leaving
	 * tintA at 0.35, 1.0, 1.0 and tintB at 0.55, 0.74, 1.0.
	 */
	public static final ColorScheme DEFAULT = new ColorScheme();

	public static final ColorScheme WARM;
	public static final ColorScheme BLUE;
	public static final ColorScheme GREEN;
	public static final ColorScheme RED;

	public static final ColorScheme ORANGE;

	final float[] tintA = new float[3];
	final float[] tintB = new float[3];
	final float[] weights = new float[3];
	boolean enabled = true;

	ColorScheme() {
		setRampDefaults(tintA);
		setRampDefaults(tintB);
		initWeights();
	}

	private static void setTintBRedGreen(ColorScheme scheme) {
		scheme.tintB[0] = 0.55f;
		scheme.tintB[1] = 0.74f;
	}

	private static void setTintBGreenBlue(ColorScheme scheme) {
		scheme.tintB[1] = 0.26f;
		scheme.tintB[2] = 0.45f;
	}

	private static void setTintARedGreen(ColorScheme scheme) {
		scheme.tintA[0] = 0.35f;
		scheme.tintA[1] = 1.0f;
	}

	private static void setTintBFull(ColorScheme scheme) {
		scheme.tintB[0] = 0.3f;
		scheme.tintB[1] = 0.5f;
		scheme.tintB[2] = 0.7f;
	}

	private static void setTintAGreenBlue(ColorScheme scheme) {
		scheme.tintA[1] = 0.3f;
		scheme.tintA[2] = 0.4f;
	}

	private static void setRampDefaults(float[] info) {
		info[0] = 0.0f;
		info[1] = 0.5f;
		info[2] = 1.0f;
	}

	private void initWeights() {
		weights[0] = 0.24f;
		weights[1] = 0.52f;
		weights[2] = 0.24f;
	}

	public float getTintABlue() {
		return tintA[2];
	}

	public float getTintAGreen() {
		return tintA[1];
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Divides each positive weight by the sum of the positive weights, so 1, 2, 1 becomes 0.25,
	 * 0.5, 0.25; zero and negative entries stay as they are, and with no positive entry nothing
	 * changes.
	 */
	void normalizeWeights() {
		int i = 0;
		float[] info = weights;
		int length = info.length;

		int index;
		float total = 0.0F;
		for (index = 0; index < length; ++index) {
			float weight = info[index];
			if (weight > 0.0F) {
				total += weight;
			}
		}

		if (total != 0.0F) {
			info = weights;
			length = info.length;

			for (index = i; index < length; ++index) {
				if (info[index] > 0.0F) {
					info[index] /= total;
				}
			}

		}
	}

	public float getWeightRed() {
		return weights[0];
	}

	public float getTintBBlue() {
		return tintB[2];
	}

	public float getTintBRed() {
		return tintB[0];
	}

	public float getWeightGreen() {
		return weights[1];
	}

	public float getWeightBlue() {
		return weights[2];
	}

	public float getTintBGreen() {
		return tintB[1];
	}

	public float getTintARed() {
		return tintA[0];
	}

	static {

		// Entries a setter skips keep the constructor ramp, so BLUE ends with tintB 0.0, 0.26,
		// 0.45.
		BLUE = new ColorScheme();
		setTintBGreenBlue(BLUE);
		setTintARedGreen(BLUE);

		GREEN = new ColorScheme();
		setTintBRedGreen(GREEN);
		setTintAGreenBlue(GREEN);

		RED = new ColorScheme();
		setTintBFull(RED);
		setTintAGreenBlue(RED);
		setTintBRedGreen(DEFAULT);
		setTintARedGreen(DEFAULT);

		WARM = new ColorScheme();
		setTintBFull(WARM);
		setTintARedGreen(WARM);

		ORANGE = new ColorScheme();
		setTintBGreenBlue(ORANGE);
		setTintAGreenBlue(ORANGE);
	}
}
