/*
 * Callbacks a CustomNumSeekBar listener gets when tracking starts, when progress changes (flagged
 * when the user caused it), and when tracking stops.
 */
package com.syneno.ui.view;

public interface OnNumSeekBarChangeListener {

	void onStartTrackingTouch(CustomNumSeekBar seekBar);

	void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);

	void onStopTrackingTouch(CustomNumSeekBar seekBar);
}
