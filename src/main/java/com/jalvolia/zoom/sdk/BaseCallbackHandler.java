package com.jalvolia.zoom.sdk;

/**
 * A default implementation of the FrameProcessor.Code contract with empty callbacks. Only onEvent() can be overridden.
 */
abstract class BaseCallbackHandler implements FrameProcessor.Code {
	/**
	 * Declared final so subclasses cannot override this lifecycle callback; only onEvent is meant
	 * to be overridden.
	 */
	@Override
	public final void onDestroy() {
	}

	/**
	 * Does nothing by default, so a subclass only needs to override this.
	 */
	@Override
	public void onEvent(FaceResult result, FaceStatus status){
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
	}
}
