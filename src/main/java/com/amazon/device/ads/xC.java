package com.amazon.device.ads;

/**
 * Receives an event with no rectangle data.
 */
interface xC {
	void l(Ad adEvent);
}
