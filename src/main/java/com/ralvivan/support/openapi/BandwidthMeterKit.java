package com.ralvivan.support.openapi;

/**
 * Speeds of one bandwidth-meter run in bytes per second, as net.teldavik.SpeedSampler reports them
 * (what 170). The evaluation is the best average over the sampling window.
 */
public class BandwidthMeterKit {

	private float current;
	private float average;
	private float maximum;
	private float evaluation;

	public void reset() {
		current = average = maximum = evaluation = 0;
	}

	public void setCurrent(float current) {
		this.current = current;
	}

	public void setAverage(float average) {
		this.average = average;
	}

	public void setMaximum(float maximum) {
		this.maximum = maximum;
	}

	public void setEvaluation(float evaluation) {
		this.evaluation = evaluation;
	}

	/**
	 * At the end of a run too short for a full window, the evaluation is at least the average.
	 */
	public void recheckEva() {
		if (evaluation < average) {
			evaluation = average;
		}
	}

	public float getCurrent() {
		return current;
	}

	public float getAverage() {
		return average;
	}

	public float getMaximum() {
		return maximum;
	}

	public float getEvaluation() {
		return evaluation;
	}
}
