package com.syneno.ui.view;

/**
 * The seek bar callbacks under the name some screens implement.
 */
public interface SeekBarChangeListener extends OnNumSeekBarChangeListener {
}
